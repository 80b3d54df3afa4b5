/*
 * Binds a list of string maps to rows of a studio list, where each map supplies path, name,
 * lastmodified, size and adType. The ViewMode fixed at construction picks one of two row layouts
 * and holders. In Normal mode a row shows a saved video with play, share and delete icons, or a
 * native ad when adType is "1" or "2". In ClientShare mode tapping a row returns its file URI as
 * the host Activity's result. Click listeners read the row path and position back from view tags
 * that getView refreshes on every bind.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMyVideoList;
import com.obsavel.videoeditor.ads.PingStartUtilAdStudioListSolo;
import com.obsavel.videoeditor.material.ExportFragment;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.data.MediaScanner;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;

import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyStudioAdapter extends BaseAdapter {   
	
	private LayoutInflater inflater;
	
	/**
	 * Loads thumbnails for both modes; release() clears its cache.
	 */
	public ImageLoader dataManager;
	Context context;
	/**
	 * Formats lastmodified, read as epoch milliseconds, for the time text in both modes.
	 */
	SimpleDateFormat fullDateFormat = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private List<HashMap<String,String>> items;
	
	/**
	 * Host for the share screen; only the four-argument constructor assigns it, so share clicks
	 * need that constructor.
	 */
	ExportFragment launcher;
	
	/**
	 * Fixed for the adapter's life, so a recycled view always carries the holder type of the
	 * current mode.
	 */
	private ViewMode mode;
	
	/**
	 * 视图类型（分享和普通视图）
	 */
	public enum ViewMode{
		
		/**
		 * A row tap hands the chosen file back to the calling Activity.
		 */
		ClientShare,
		/**
		 * Video rows with play, share and delete icons, or ad rows.
		 */
		Normal,
	}
	
	/**
	 * Leaves launcher null, so it fits ClientShare mode, where no share icon is wired.
	 */
	public MyStudioAdapter(Context context, List<HashMap<String,String>> items,
			ViewMode mode) {
		inflater = LayoutInflater.from(context);
		dataManager = new ImageLoader(context);
		this.items = items;
		this.context = context;
		this.mode = mode;
	}
	
	public MyStudioAdapter(Context context, List<HashMap<String,String>> items,
			ExportFragment launcher, ViewMode mode) {
		inflater = LayoutInflater.from(context);
		dataManager = new ImageLoader(context);
		this.items = items;
		this.context = context;		
		this.launcher = launcher;
		this.mode = mode;
	}
	
	/**
	 * Swaps the list by reference, then redraws the visible rows.
	 */
	public void setItems(List<HashMap<String,String>> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return items == null ? 0 : items.size();
	}
	
	@Override
	public Object getItem(int position) {		
		// Not bounds- or null-checked, unlike getCount and removeItem.
		return items.get(position);
	}
	
	public void removeItem(int position) {		
		// Ignores stale positions, such as one captured before an earlier delete shifted the rows.
		if(position>=0 && position<items.size()) {
			items.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {		
		return 0;
	}
	
	/**
	 * 设置视频缩略图，时间，以及标题
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<String,String> map = items.get(position);
		final String path = map.get("path");
		final String name = map.get("name");
		final String lastmodified = map.get("lastmodified");
		final String size = map.get("size");
		// "1" and "2" select an ad row; null or any other value shows a video row.
		final String adType = map.get("adType");
		
		//设置缩略图，时间，标题（普通模式）
		NormalHolder normalholder = null;
		// First bind in Normal mode: inflate, build the holder and attach listeners once; later
		// binds only refresh the tags.
		if (convertView == null && mode ==ViewMode.Normal) {
			convertView = inflater.inflate(
					R.layout.mystudio_listview_item, null);
			normalholder = new NormalHolder();
			
			normalholder.studioLayout = (LinearLayout)convertView.findViewById(R.id.ll_my_studo);
			normalholder.thumbLayout = (RelativeLayout)convertView.findViewById(R.id.rela_thumb);
			
			normalholder.thumbView = (ImageView) convertView
					.findViewById(R.id.iv_thumb);
			// Resource ids serve only as tag keys; each listener must read the same key that is
			// set here.
			normalholder.thumbView.setTag(R.id.iv_state_icon, path);
			normalholder.thumbView.setOnClickListener(new ItemClickListener());
			
			normalholder.stateIcon = (ImageView) convertView
					.findViewById(R.id.iv_state_icon);
			normalholder.stateIcon.setTag(R.id.iv_state_icon, path);
			normalholder.stateIcon.setOnClickListener(new ItemClickListener());
			
			normalholder.deleteIcon = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			normalholder.deleteIcon.setTag(R.id.iv_delete, path);
			// Position goes under the iv_share key on the delete icon, while the share icon uses
			// iv_state_icon for position; DeleteClickListener and ShareClickListener read these
			// crossed keys.
			normalholder.deleteIcon.setTag(R.id.iv_share,position);
			normalholder.deleteIcon.setOnClickListener(new DeleteClickListener());
			
			normalholder.shareIcon = (ImageView) convertView.findViewById(R.id.iv_share);
			normalholder.shareIcon.setVisibility(View.VISIBLE);
			normalholder.shareIcon.setTag(R.id.iv_share, path);
			normalholder.shareIcon.setTag(R.id.iv_state_icon, position);		
			normalholder.shareIcon.setOnClickListener(new ShareClickListener());
			
			normalholder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);
			
			normalholder.timeView = (TextView) convertView
					.findViewById(R.id.tv_time);
			
			
			
			//NativeAd相关
			normalholder.adContainer = (FrameLayout)convertView.findViewById(R.id.fl_ad);

			normalholder.adLayout =  (RelativeLayout)convertView.findViewById(R.id.rl_ad);
			//设置封面
			normalholder.adCover = (ImageView)convertView.findViewById(R.id.iv_ad_cover);
			//设置Ad名字
			normalholder.adNameView = (TextView)convertView.findViewById(R.id.tv_ad_name);
			//设置ad描述的文本
			normalholder.adBodyView = (TextView)convertView.findViewById(R.id.tv_ad_paper);
			//设置点击按钮
			normalholder.adActionButton = (Button)convertView.findViewById(R.id.btn_ad_action);
			convertView.setTag(normalholder);
		}
		else if(convertView !=null && mode ==ViewMode.Normal){

			// A recycled row keeps its listeners, so the path and position tags must be reset here
			// or a click would act on the row that first used this view.
			normalholder = (NormalHolder) convertView.getTag();
			normalholder.thumbLayout = (RelativeLayout)convertView.findViewById(R.id.rela_thumb);
			normalholder.thumbView.setTag(R.id.iv_state_icon, path);
			normalholder.stateIcon.setTag(R.id.iv_state_icon, path);
			normalholder.deleteIcon.setTag(R.id.iv_delete, path);
			normalholder.deleteIcon.setTag(R.id.iv_share,position);
			normalholder.shareIcon.setVisibility(View.VISIBLE);
			normalholder.shareIcon.setTag(R.id.iv_share, path);
			normalholder.shareIcon.setTag(R.id.iv_state_icon, position);
		}
		
		//设置缩略图，时间，标题（分享模式）
		ClientShareHolder clientShareholder = null;
		if (convertView == null && mode ==ViewMode.ClientShare) {
			convertView = inflater.inflate(
					R.layout.share_tutorail_item, null);
			clientShareholder = new ClientShareHolder();
			// The whole row is clickable here; ItemClickListener finds the path through the holder
			// stored as the view's tag.
			convertView.setOnClickListener(new ItemClickListener());
			clientShareholder.thumb = (ImageView) convertView
					.findViewById(R.id.iv_thumb_Content);
			clientShareholder.nameView = (TextView) convertView
					.findViewById(R.id.sharevideo_name);
			clientShareholder.sizeView = (TextView) convertView.findViewById(R.id.sharevideo_Size);
			clientShareholder.timeView = (TextView) convertView
					.findViewById(R.id.sharevideo_CreateTime);
			clientShareholder.path = path;
			convertView.setTag(clientShareholder);
		}
		else if(convertView !=null && mode ==ViewMode.ClientShare) {
			// Only the path changes per bind; it is what the row click returns.
			clientShareholder = (ClientShareHolder) convertView.getTag();
			clientShareholder.path = path;			

		}
		
		if(mode ==ViewMode.Normal){
			// Ad rows reuse the Normal holder, hiding the video layout and showing the ad
			// container.
			if(adType !=null && adType.equals("1")){
				NativeAd currNativeAd = FaceBookNativeAdForMyVideoList.getInstace().ad;
				//收藏页面的线性布局隐藏。
				normalholder.studioLayout.setVisibility(View.GONE);
				//显示广告布局
				normalholder.adContainer.setVisibility(View.VISIBLE);			
				normalholder.adNameView.setText(currNativeAd.getAdTitle());
				normalholder.adBodyView.setText(currNativeAd.getAdBody());
				normalholder.adActionButton.setText(currNativeAd.getAdCallToAction());
				NativeAd.downloadAndDisplayImage(currNativeAd.getAdIcon(), normalholder.adCover);
				// Binds the shared ad object to this row's container so taps on it are handled by
				// the ad.
				FaceBookNativeAdForMyVideoList.getInstace().ad.registerViewForInteraction(normalholder.adContainer);
				convertView.setTag(normalholder);
			}else if(adType !=null && adType.equals("2")){
				
				// Takes the ad held by the PingStartUtilAdStudioListSolo singleton; it is not
				// checked for null.
				com.dorlelor.adsdk.click.AdItem ad = PingStartUtilAdStudioListSolo.getInstace().ad;
				//收藏页面的线性布局隐藏。
				normalholder.studioLayout.setVisibility(View.GONE);
				//显示广告布局
				normalholder.adContainer.setVisibility(View.VISIBLE);
				ad.loadIcon(normalholder.adCover);
				normalholder.adNameView.setText(ad.getTitle());
				normalholder.adBodyView.setText(ad.getBody());
				normalholder.adActionButton.setText(ad.getCallToAction());
												
				PingStartUtilAdStudioListSolo.getInstace().nativeAdsManager.registerNativeView(ad,normalholder.adContainer);			
				
				convertView.setTag(normalholder);
				
				
			}else{//收藏页面的视频列表。
				// Both layouts are set on every bind, since a recycled view may last have shown an
				// ad.
				normalholder.studioLayout.setVisibility(View.VISIBLE);
				normalholder.adContainer.setVisibility(View.GONE);
				
				dataManager.displayImage(path, normalholder.thumbView, "my_studio_videos");
				
				// lastmodified must be a numeric string; a missing or non-numeric value throws
				// here.
				long createTime = Long.parseLong(lastmodified);
				Date date = new Date(createTime);
				normalholder.timeView.setText(fullDateFormat.format(date));
				
				normalholder.titleView.setText(name);
			}
		}else if(mode == ViewMode.ClientShare){
			// Alternates backgrounds: odd positions get the first color, even ones white.
			if (position % 2 != 0) {
				convertView.setBackgroundColor(0xfff9f9f9);
			} else {
				convertView.setBackgroundColor(0xffffffff);
			}
			dataManager.displayImage(path, clientShareholder.thumb, "video");
			clientShareholder.nameView.setText(name);
			clientShareholder.sizeView.setText(size);
			long createTime = Long.parseLong(lastmodified);
			Date date = new Date(createTime);
			clientShareholder.timeView.setText(fullDateFormat.format(date));
		}
		return convertView;
	}
	
	// 建立item点击事件监听器
	class ItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// In Normal mode only ImageView clicks, the thumbnail and state icon, open the file.
			if (mode ==ViewMode.Normal ) {
				if(v instanceof ImageView){

					
					// Releases the app's media player off the UI thread before handing the file to
					// an external player.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							MediaPin.releaseMediaPlayer();
						}
					}).start();
					
					String path = (String) v.getTag(R.id.iv_state_icon);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String type = "";
					int mediaType = Tools.getMediaType(path);
					if (mediaType == 0) {
						type = "video/*";
					} else {
						type = "audio/*";
					}
					intent.setDataAndType(Uri.parse("file://" + path), type);
					context.startActivity(intent);
				}
				
			}

			if (mode ==ViewMode.ClientShare ) {
				Bundle bundle = new Bundle();
				bundle.putString("results", "Thanks Thanks");
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				// The host must be an Activity, since this casts the context to set the result and
				// finish it.
				mIntent.setData(Uri.parse("file://" + ((ClientShareHolder) v.getTag()).path));
				((Activity) context).setResult(Activity.RESULT_OK, mIntent);
				((Activity) context).finish();
			}
			
		}
	}
	
	// 建立item分享图标事件监听器
	class ShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			com.umeng.analytics.MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
			
			// Path and position come from the keys set in getView for the share icon.
			String path = (String) ((ImageView)view).getTag(R.id.iv_share);
			int position = (Integer) ((ImageView)view).getTag(R.id.iv_state_icon);
			Intent intent = new Intent();
			intent.setClass(context, ShareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("tag", 4);
			bundle.putString("path", path);
			bundle.putString("exporttype", "3");
			bundle.putString("path", path);
			bundle.putInt("position", position);
			bundle.putBoolean("enableads", false);
			bundle.putBoolean("export2share", false);
			intent.putExtras(bundle);
			
			// Resets the app's exporting state before the share screen opens.
			VideoEditorApplication.exportingState =0;
			launcher.launchForResult(intent);
			
		}
	}

	// 建立item删除图标事件监听器
	class DeleteClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {

			// Reads the path under iv_delete and the position under iv_share, matching the delete
			// icon's tags.
			String path = (String)((ImageView)view).getTag(R.id.iv_delete);
			int position = (Integer)((ImageView)view).getTag(R.id.iv_share);
			showDeleteConfirm(context, position, path, MyStudioAdapter.this);
		}
	}
	
	/**
	 * Asks for confirmation; on confirm it deletes the file, drops the row, rescans the file and
	 * resets MainActivity's launch state.
	 */
	public void showDeleteConfirm(final Context context, final int position, final String path, final MyStudioAdapter adapter) {
		
		DialogUtils.showTipDialog(context, 
				context.getString(R.string.sure_delete), 
				context.getString(R.string.sure_delete_file), false, 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FileUtil.deleteFile(path);
						// Uses the position captured at bind time; removeItem skips it if it is
						// now out of range.
						adapter.removeItem(position);	
						// Scans the deleted path so the media store stops listing it.
						new MediaScanner(context, new File(path));
						MainActivity.isFirstLaunch = true;
						MainActivity.currentTag = "";
					}
				});
		
	}
	
	/**
	 * Call when the list is discarded to free cached thumbnails.
	 */
	public void release() {
		if(dataManager!=null) {
			dataManager.clearCache();
		}
	}
	
	/**
	 * Holds both the video-row views and the ad views of one Normal row, so a single layout serves
	 * either row kind.
	 */
	class NormalHolder {
		public LinearLayout studioLayout;
		public RelativeLayout thumbLayout;

		public ImageView thumbView;
		public ImageView stateIcon;
		public ImageView deleteIcon;
		public ImageView shareIcon;
		public TextView titleView;
		public TextView timeView;
		
		//ad_controls
		public FrameLayout adContainer;
		public RelativeLayout adLayout;

		public ImageView adCover;//广告封面
		public TextView adNameView;//广告的名字
		public TextView adBodyView;//广告描述文本内容
		public Button adActionButton;//按钮			
	}
	
	class ClientShareHolder {
		public ImageView thumb;
		public TextView nameView;
		public TextView sizeView;
		public TextView timeView;
		/**
		 * Updated on each bind and returned by the row click.
		 */
		public String path;
	}
}
