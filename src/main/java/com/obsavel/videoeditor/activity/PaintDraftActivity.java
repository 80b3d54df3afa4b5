/*
 * Shows saved paint drafts in a grid, lets the user pick one to return to the caller, or
 * long-press to enter a multi-select mode for deleting drafts. PaintDraftLoadTask loads the drafts
 * off the UI thread. It reads every draft name from the PaintDraftHandler, builds the entities,
 * sorts them and trims the list to FxConfig.volumeLevel entries; the trimmed drafts' files are
 * then deleted on a plain thread. Selection is kept in two places that must change together:
 * selectedDrafts holds the entities and the adapter holds the selected positions as strings. The
 * adapter is created in onCreate right after the task starts, and onPostExecute runs on the UI
 * thread only after onCreate returns, so the adapter exists when the data arrives.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.PaintDraftAdapter;
import com.obsavel.videoeditor.comparator.DraftOrderComparator;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dradelor.videoeditor.database.PaintDraftEntity;
import org.dradelor.videoeditor.database.PaintDraftHandler;
import org.dradelor.videoeditor.database.PaintDraftLoadImage;

public class PaintDraftActivity extends BaseActivity implements OnClickListener,OnItemClickListener,OnItemLongClickListener {
	
	private PaintDraftAdapter adapter;
	private GridView gridView;
	/**
	 * Filled by the background task, then given to the adapter; grid positions in the click
	 * handlers index straight into this list.
	 */
	private List<PaintDraftEntity> allDrafts;
	private List<PaintDraftEntity> selectedDrafts=new ArrayList<PaintDraftEntity>();
	/**
	 * Scratch list used only while trimming; it is emptied again before the task returns.
	 */
	private List<PaintDraftEntity> firstPageDrafts=new ArrayList<PaintDraftEntity>();
	/**
	 * Drafts past the cap; their files are deleted after loading finishes.
	 */
	private List<PaintDraftEntity> overflowDrafts=new ArrayList<PaintDraftEntity>();
	private int screenWidth;
	private int screenHeight;
	private ProgressBar progressBar;
	/**
	 * Set by the first long press and cleared by Back; while true, item clicks toggle selection
	 * instead of opening a draft.
	 */
	private boolean isSelectedMode=false;
	private RelativeLayout backLayout;
	private RelativeLayout deleteLayout;
	private TextView titleView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paintdraft);
		allDrafts=new ArrayList<PaintDraftEntity>();
		DisplayMetrics metrics= new DisplayMetrics();
		// screenWidth must be read before initViewsAndLoad, because initViews sizes the grid
		// columns from it.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth=metrics.widthPixels;
		screenHeight=metrics.heightPixels;
		initViewsAndLoad();
		adapter=new PaintDraftAdapter(this,screenWidth,screenHeight);
		gridView.setAdapter(adapter);
	}
	private void initViewsAndLoad(){
		initViews();
		loadDrafts();
	}
	private void initViews(){
		backLayout=(RelativeLayout) this.findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		deleteLayout=(RelativeLayout) this.findViewById(R.id.rl_next);
		deleteLayout.setOnClickListener(this);
		this.findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		this.findViewById(R.id.iv_next_delete).setVisibility(View.VISIBLE);
		titleView=(TextView) this.findViewById(R.id.tv_title);
		titleView.setText(this.getResources().getText(R.string.paintdraft));
		gridView=(GridView) this.findViewById(R.id.gv_paintdraft);
		progressBar=(ProgressBar) this.findViewById(R.id.pb_load_paintdraft);
		// Column width is 4/9 of the screen width and row spacing is 1/30 of it; e.g. a 1080 px
		// wide screen gives 480 px columns and 36 px spacing.
		gridView.setColumnWidth(4*screenWidth/9);
		gridView.setVerticalSpacing(1*screenWidth/30);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
	}
	private void loadDrafts(){
		progressBar.setVisibility(View.VISIBLE);
		new PaintDraftLoadTask().execute();
	}
	@Override
	public void onClick(View v) {
		if (v==backLayout) {
			this.finish();
		}else if (v==deleteLayout) {
			// With nothing selected, a toast is shown and no dialog opens.
			if (selectedDrafts.isEmpty()||selectedDrafts.size()==0) {
				ToastUtil.show(this.getResources().getString(R.string.paintdraft_no_select),-1, 1);
			}else {
				// Files are deleted only from the dialog's confirm callback.
				DialogUtils.showTipDialog(this,
						getString(R.string.editor_exit_title), 
						getString(R.string.paintpad_draft_delete), true, new OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteSelectedDrafts();
								
							}
						});
			}
		}
		
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		boolean toReturn=false;
		PaintDraftEntity draft= allDrafts.get(position);
		PaintDraftAdapter.PaintDraftViewHolder holder=(PaintDraftAdapter.PaintDraftViewHolder) view.getTag();
		// Only the long press that enters selection mode is consumed (returns true); once the mode
		// is on, this returns false and changes nothing.
		if (!isSelectedMode) {
			isSelectedMode=true;
			deleteLayout.setVisibility(View.VISIBLE);
			holder.selectedMark.setVisibility(View.VISIBLE);
			// The adapter keys selection by the position as a string, e.g. "3", while this
			// activity keys it by entity.
			adapter.addSelected(position+"");
			selectedDrafts.add(draft);
			toReturn=true;
		}
		return toReturn;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PaintDraftEntity draft= allDrafts.get(position);
		PaintDraftAdapter.PaintDraftViewHolder holder=(PaintDraftAdapter.PaintDraftViewHolder) view.getTag();
		if (isSelectedMode) {
			// A second click on a selected draft unselects it, and the view mark, adapter key and
			// list entry are all reverted together.
			if (selectedDrafts.contains(draft)) {
				holder.selectedMark.setVisibility(View.GONE);
				adapter.removeSelected(position+"");
				selectedDrafts.remove(draft);
			}else {
				holder.selectedMark.setVisibility(View.VISIBLE);
				adapter.addSelected(position+"");
				selectedDrafts.add(draft);
			}
		}else {
			Intent intent=new Intent();
			// The chosen draft goes back to the caller as the "paintDraft" extra with RESULT_OK.
			intent.putExtra("paintDraft",draft);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
	}
	private void deleteSelectedDrafts() {
		for (PaintDraftEntity draft:selectedDrafts) {
			// The database entry is removed first, then up to three image files, each only if it
			// exists; a background path of "transparent" marks a draft with no background file.
			VideoEditorApplication.getInstance().getPaintDraftHandler().deletePaintDraftFullPath(draft.getPaintDraftPath());
			//删除三个存放图片路径的文件
			if (FileUtil.exists(draft.getFroegroundPciturePath())) {
				FileUtil.deleteFile(draft.getFroegroundPciturePath());
			}
			if (!draft.getBackgroundPicturePath().equals("transparent")) {
				if (FileUtil.exists(draft.getBackgroundPicturePath())) {
					FileUtil.deleteFile(draft.getBackgroundPicturePath());
				}
			}
			if (FileUtil.exists(draft.getThumbnailPciturePath())) {
				FileUtil.deleteFile(draft.getThumbnailPciturePath());
			}
		}
		// The grid is updated from the same selectedDrafts list that drove the deletions.
		adapter.removeItems(selectedDrafts);
	}
	
	class PaintDraftLoadTask extends AsyncTask<Object, PaintDraftLoadImage, Boolean>
	{
		@Override
		protected Boolean doInBackground(Object... params)
		{
			return loadInBackground(params);
		}
		@Override
		protected  void onPostExecute(Boolean result)
		{
			onDraftsLoaded(result);
		}
		@Override
		public  void onProgressUpdate(PaintDraftLoadImage... values)
		{
			onImageProgress(values);
		}
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
		protected  Boolean loadInBackground(Object... params)
		{
			//获取数据库操作类
			PaintDraftHandler helper=VideoEditorApplication.getInstance().getPaintDraftHandler();
			//找到数据库中所有的画画草稿
			List<String> listfile = helper.getPaintDraftAllFilesName(true);
			// listfile may be null, in which case a size of 0 is logged.
			LogUtil.debug(null, "listfile.size()"+(listfile == null ? 0 : listfile.size()));
			if (listfile != null && listfile.size() > 0) {
				// Names are walked from last to first, and nulls returned for unreadable drafts
				// are skipped.
				for (int i = listfile.size() - 1; i >= 0; i--) {
					//拿到单个草稿对象
					PaintDraftEntity paintDraftData=helper.getPaintDraftData(listfile.get(i),true);
					if (paintDraftData!=null) {
						allDrafts.add(paintDraftData);
					}
				}
			}
			//草稿列表排序
			if (allDrafts!=null) {
				try {
					// On a sort failure the trace is printed and the list stays in load order.
					Collections.sort(allDrafts,new DraftOrderComparator(-1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			boolean toContinue=true;
			// E.g. with 25 drafts and a cap of 20, indexes 0–19 stay in allDrafts and 20–24 go to
			// overflowDrafts.
			if (allDrafts.size()>FxConfig.volumeLevel) {
				//如果草稿数目超过上限,则只保留上限以内的草稿
				for (int i=0;i<allDrafts.size();i++) {
					PaintDraftEntity draft=allDrafts.get(i);
					if (i<FxConfig.volumeLevel) {
						firstPageDrafts.add(draft);
					}else {
						overflowDrafts.add(draft);
					}
				}
				allDrafts.clear();
				allDrafts.addAll(firstPageDrafts);
				firstPageDrafts.clear();
				toContinue=false;
			}
			// True means no draft was trimmed; false means overflowDrafts holds the extras.
			return toContinue;
		}
		public  void onImageProgress(PaintDraftLoadImage... values){
			
		}
		protected void onDraftsLoaded(Boolean toContinue) {
			if (toContinue) {
				//如果草稿数目未超过上限,显示所有草稿即可
				adapter.setData(allDrafts);
			}else {
				//如果草稿数目超过上限,显示上限以内的草稿
				adapter.setData(allDrafts);
			}
			progressBar.setVisibility(View.GONE);
			//删除超出上限的草稿文件
			if (overflowDrafts!=null && overflowDrafts.size()>0) {
				// Deletes run on their own thread so the UI is not blocked, and each draft has its
				// own try so one failure does not stop the rest.
				new Thread(new Runnable() {
					public void run() {
						for(int i=0;i<overflowDrafts.size();i++){
							try{
								FileUtil.deleteFile(overflowDrafts.get(i).getPaintDraftPath());
							if (!overflowDrafts.get(i).getBackgroundPicturePath().equals("transparent")) {
								FileUtil.deleteFile(overflowDrafts.get(i).getBackgroundPicturePath());
							}
							FileUtil.deleteFile(overflowDrafts.get(i).getFroegroundPciturePath());
							FileUtil.deleteFile(overflowDrafts.get(i).getThumbnailPciturePath());
							}catch(Exception e)
								{
								e.printStackTrace();
								}
						}
					}
				}).start();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean toReturn=false;
		// Back first leaves selection mode and clears both selection stores; only when not
		// selecting does it reach the default handling.
		if (isSelectedMode && keyCode==KeyEvent.KEYCODE_BACK) {
			isSelectedMode=false;
			deleteLayout.setVisibility(View.GONE);
			selectedDrafts.clear();
			adapter.clearSelected();
		}else {
			toReturn=super.onKeyDown(keyCode, event);
		}
		return toReturn;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter!=null) {
			// The adapter is released only if onCreate got far enough to create it.
			adapter.recycle();
		}
	}
	
	
	
}
