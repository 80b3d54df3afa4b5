/*
 * Lets the user pick an audio clip and hands its file path back to the caller. Each resume reloads
 * type-4 materials from the local database on a worker thread. The load callback posts to the main
 * thread through handler, which dismisses the loading dialog and fills the adapter. A clip is
 * chosen either through the adapter's add callback or through a path returned from the material
 * category screen. Both routes end in finishWithResult, which sets result code 1 with the path
 * under "extra_data"; any other exit keeps the cancelled result set in onCreate.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.AudioPickerAdapter;
import com.obsavel.videoeditor.data.StartConfigLoader;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AudioPickerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AudioPickerAdapter.OnAddClickListener {
	
	private AudioPickerAdapter adapter;
	private ListView audioListView;
	
	private RelativeLayout backLayout;
	private TextView titleView;
	private View moreView;
	private List<Material> materials = new ArrayList<Material>();
	
	/**进度条*/
	private ProgressWheelDialog loadingDialog=null;
	private Activity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_audio_picker);
		// Sets a cancelled result first, so any exit other than finishWithResult, such as the back
		// row or system back, reports no selection to the caller.
		setResult(RESULT_CANCELED);
		initViews();
	}
	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		
		moreView = findViewById(R.id.ln_picker_more);
		moreView.setOnClickListener(this);

		audioListView = (ListView) findViewById(R.id.audio_picker_listview);
		audioListView.setOnItemClickListener(this);
		// The adapter starts with no data; materials arrive later from loadMaterials, which
		// onResume starts.
		adapter = new AudioPickerAdapter(this, null);
		adapter.setListener(this);
		audioListView.setAdapter(adapter);
		// The dialog is only dismissed in the load callbacks; the back key can cancel it, but a
		// touch outside it cannot.
		loadingDialog = ProgressWheelDialog.create(activity);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the category screen or from another app reloads
		// the list from the database.
		loadMaterials(new StartConfigLoader.ConfigCallback() {
			@Override
			public void onSuccess(final Object obj) {
				// The callback is invoked on the worker thread started in loadMaterials, so UI
				// work is posted to handler, which was created on the main thread as a field of
				// this activity.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (activity != null && !activity.isFinishing()&&loadingDialog!=null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// Unchecked cast: onSuccess receives the List<Material> from
						// getMaterialsByType typed as Object.
						materials = (List<Material>) obj;
						if (materials != null && adapter!=null) {
							adapter.setMaterials(materials);
						}
					}
				});
			}
			
			@Override
			public void onFailed(final String msg) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (activity != null && !activity.isFinishing()&&loadingDialog!=null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						ToastUtil.show(msg, -1, 1);
					}
				});
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			// Stops any preview the adapter is playing, so audio does not go on while the screen
			// is hidden.
			adapter.stopPlaying();
		}
	}
	
	/**
	 * Has no message cases; it serves only as the target for the Runnables posted from the load
	 * callbacks.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}
	};
	private void loadMaterials(final StartConfigLoader.ConfigCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Queries materials of type 4 off the main thread. A null result becomes onFailed
				// with the fixed text "error", and an empty list goes to onSuccess like any other
				// list.
				List<Material> result = VideoEditorApplication.getInstance().getDbHelper().materialDao.getMaterialsByType(4);
				if (result != null) {
					callback.onSuccess(result);
				}else {
					callback.onFailed("error");
				}
			}
		}).start();
	}
	

	@Override
	public void onAddClick(AudioPickerAdapter adapter, Material material) {
		finishWithResult(material.getAudioPath());
	}
	private void finishWithResult(String audioPath) {
		Intent data = new Intent();
		data.putExtra("extra_data", audioPath);
		// Uses result code 1 rather than RESULT_OK (-1), so callers must check for 1;
		// onActivityResult below expects the same code from the category screen.
		setResult(1, data);
		finish();
	}
	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.ln_picker_more:
			Bundle bundle = new Bundle();
			bundle.putInt("categoryIndex", 3);
			bundle.putString ("categoryTitle", getString(R.string.material_category_audio));
			bundle.putInt("category_type", 1);
			// Request code 0; the category screen's answer comes back through onActivityResult.
			ActivityLauncher.openMaterialCategoryForResult(this, bundle, 0);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled: its path under "extra_data" is forwarded unchanged to
		// this activity's own caller, and any other result leaves this screen open.
		switch (resultCode) {
		case 1:
			String path = data.getStringExtra("extra_data");
			finishWithResult(path);
			break;
		}
	};
}
