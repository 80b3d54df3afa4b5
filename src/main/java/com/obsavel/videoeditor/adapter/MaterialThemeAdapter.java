/*
 * Shows a list of theme materials, with native ad rows mixed in, and drives each material's
 * download from taps on its row. getView reads the app-wide material state map and task list to
 * decide which buttons and progress text a row shows, and stores the row's ViewHolder in its
 * button tags. onClick recovers that holder into currentHolder and then opens the buy dialog,
 * applies a finished theme, or runs handleDownloadClick to pause, resume or queue a download. New
 * downloads and updates go from a worker thread to downloadHandler, which calls startDownload to
 * build the request and pass a SiteInfoBean to MaterialDownloader. currentHolder is shared by all
 * of these steps, so it always refers to the row that was tapped last.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.ActivityStack;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorChooseActivityNew;
import com.obsavel.videoeditor.activity.MaterialActivity;
import com.obsavel.videoeditor.activity.MaterialCategoryActivity;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMaterialList;
import com.obsavel.videoeditor.ads.PingStartUtilAdMaterialListSolo;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloader;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.MaterialDialogs;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;

import org.dradelor.videoeditor.database.ConfigServer;

public class MaterialThemeAdapter extends BaseAdapter implements View.OnClickListener{
	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	private LayoutInflater inflater;
	/**
	 * Declared as Object, but getView casts every entry to Material, so only Material instances
	 * may be added, and ad rows are Materials marked by their ad type. setList is the only shown
	 * way to fill it.
	 */
	private ArrayList<Object> items;
	private Context context;
	private SuperListview listView;
	/**
	 * Holder of the row that was tapped most recently. onClick and downloadHandler set it, and
	 * handleDownloadClick reads it, so onClick must assign it before handleDownloadClick runs.
	 */
	private ViewHolder currentHolder;
	/**
	 * Base address built once from the zone URL. It ends in "?", and startDownload appends the
	 * query parameters straight after it.
	 */
	private String downloadUrl;

	/**
	 * When true, a download that starts successfully is also reported as a push-message download
	 * event.
	 */
	private Boolean fromPushMessage = false;

	/**
	 * The inflater is picked in order: the given one, else one from the context, else one from the
	 * application instance, so a null inflater or a null context still gives a working adapter.
	 */
	public MaterialThemeAdapter(LayoutInflater inflater, Context context, SuperListview listView,Boolean fromPushMessage){
		this.context=context;
		this.listView=listView;
		if (inflater != null) {
			this.inflater = inflater;
		} else {
			if (context != null) {
				this.inflater = LayoutInflater.from(context);
			} else {
				this.inflater = LayoutInflater.from(VideoEditorApplication
						.getInstance());
			}
		}
		items = new ArrayList<Object>();
		// The same placeholder drawable is shown while loading, for an empty URI and on failure.
		// resetViewBeforeLoading clears a recycled ImageView so it does not keep another row's
		// cover. RGB_565 uses two bytes per pixel instead of four.
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo)
				.showImageOnFail(R.drawable.photo)
				.resetViewBeforeLoading(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).cacheInMemory(true).build();
		downloadUrl = 
				ConfigServer.getZoneUrl() +
				"/themeClient/downloadMaterial.htm?";
		this.fromPushMessage = fromPushMessage;		
	}
	/**
	 * Appends rather than replaces, so repeated calls (for example one per page) build up the
	 * list. A null or empty list is ignored and triggers no refresh. A false flag skips
	 * notifyDataSetChanged, which lets the caller batch several appends and refresh once.
	 */
	public void setList(ArrayList<Material> searchTagLst,boolean flag){
		if(searchTagLst!= null && searchTagLst.size()>0){
			items.addAll(searchTagLst);
			LogUtil.debug("ThemeListViewAdapter", "setList() materialLst.size()"+items.size());
			if(flag){
				super.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Does not notify the list view, so the caller has to trigger a refresh afterwards, for
	 * example through setList with flag true.
	 */
	public void clearList(){
		items.clear();
	}
	@Override
	public int getCount() {
		return items!=null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids are not stable when rows are appended or cleared.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Throws ClassCastException if an entry is not a Material.
		Material item = (Material) getItem(position);
		// A recycled row view is reused as is. Only a missing view is inflated.
		if (view == null) {
			view = inflater.inflate(R.layout.material_theme_listview_item, parent, false);
		}
		// A freshly inflated view has no tag yet, so its child views are looked up once here. Each
		// bind branch below stores the holder back as the tag.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();

			holder.itemLayout = (FrameLayout) view.findViewById(R.id.fl_material_material_item);
			holder.coverImage = (ImageView) view.findViewById(R.id.iv_cover_material_item);
			holder.nameText = (TextView) view.findViewById(R.id.tv_name_material_item);
			holder.paperText = (TextView) view.findViewById(R.id.tv_paper_material_item);
			holder.downloadButton = (Button) view.findViewById(R.id.btn_download_material_item);
			// This adapter listens to both buttons of every row. onClick tells them apart by view
			// id and finds the row through the holder stored in the button's tag.
			holder.downloadButton.setOnClickListener(this);
			holder.completeButton = (Button) view.findViewById(R.id.button_complete_material_item);
			holder.completeButton.setOnClickListener(this);
			holder.updateIcon = (ImageView) view.findViewById(R.id.iv_update_material_item);
			holder.newIcon = (ImageView) view.findViewById(R.id.iv_new_material_item);
			holder.progressText = (TextView) view.findViewById(R.id.tv_process_material_item);
			holder.downloadStateButton = (Button) view.findViewById(R.id.btn_download_state_material_item);

			holder.adContainer = (FrameLayout) view.findViewById(R.id.fl_ad_material_item);
			holder.adLayout = (RelativeLayout) view.findViewById(R.id.rl_ad);
			holder.adCover = (ImageView) view.findViewById(R.id.iv_ad_cover_material_item);
			holder.adTitle = (TextView) view.findViewById(R.id.tv_ad_name_material_item);
			holder.adBody = (TextView) view.findViewById(R.id.tv_ad_paper_material_item);
			holder.adActionButton = (Button) view.findViewById(R.id.btn_ad_action_material_item);

		}else{
			holder.reused = false;
		}
		if(item != null){
			// Ad types 1 and 2 hide the material layout and fill adContainer instead. Any other
			// value is drawn as a material row.
			if(item.getAdType()==1){
				//Facebook Native Ad
				NativeAd ad = FaceBookNativeAdForMaterialList.getInstace().ad;
				ad.setAdListener(new AdListener() {
					@Override
					public void onError(Ad ad, AdError adError) {
						// Ad error callback
						LogUtil.debug("ThemeListViewAdapter", "Ad failed to load");
					}

					@Override
					public void onAdLoaded(Ad ad) {
						// Ad loaded callback
						LogUtil.debug("ThemeListViewAdapter", "Ad onAdLoaded");
					}

					@Override
					public void onAdClicked(Ad ad) {
						// Ad clicked callback
						LogUtil.debug("ThemeListViewAdapter", "Ad Clicked");
						com.umeng.analytics.MobclickAgent.onEvent(context,"CLICK_FACEBOOK_NATIVEAD_IN_THEMEDOWNLOAD");
					}

				});

				holder.itemLayout.setVisibility(View.GONE);
				holder.adContainer.setVisibility(View.VISIBLE);

				holder.adTitle.setText(ad.getAdTitle());
				holder.adBody.setText(ad.getAdBody());
				holder.adActionButton.setText(ad.getAdCallToAction());

				NativeAd.downloadAndDisplayImage(ad.getAdIcon(), holder.adCover);

				// Once the container is registered with the Facebook SDK, ad clicks reach
				// onAdClicked above, which records an analytics event.
				FaceBookNativeAdForMaterialList.getInstace().ad.registerViewForInteraction(holder.adContainer);

				view.setTag(holder);

			}else if(item.getAdType()==2){
				//pingstart native ad
				com.dorlelor.adsdk.click.AdItem ad = PingStartUtilAdMaterialListSolo.getInstace().ad;

				holder.itemLayout.setVisibility(View.GONE);
				holder.adContainer.setVisibility(View.VISIBLE);

				ad.loadIcon(holder.adCover);
				holder.adTitle.setText(ad.getTitle());
				holder.adBody.setText(ad.getBody());
				holder.adActionButton.setText(ad.getCallToAction());

				// Binds the ad to this row's container through the ad manager held by the same
				// singleton.
				PingStartUtilAdMaterialListSolo.getInstace().nativeAdsManager.registerNativeView(ad,holder.adContainer);

				view.setTag(holder);

			}else{
				holder.itemLayout.setVisibility(View.VISIBLE);
				holder.adContainer.setVisibility(View.GONE);

				holder.nameText.setText(item.getMaterial_name());
				holder.paperText.setText(item.getMaterial_paper());
				
				// The icon URL is kept on the holder and passed to the image loader below.
				holder.iconUrl = item.getMaterial_icon();
				
				// The pro badge takes priority over the new badge, so an item that is both pro and
				// new shows only the pro badge.
				if (item.getIs_pro() == 1) {
					holder.newIcon.setImageResource(R.drawable.bg_pro_material_icon);
					holder.newIcon.setVisibility(View.VISIBLE);
				} else if(item.getIs_new() == 1){
					holder.newIcon.setImageResource(R.drawable.bg_new_version_mark);
					holder.newIcon.setVisibility(View.VISIBLE);
				}else {
					holder.newIcon.setVisibility(View.GONE);
				}
				
				//download imageview
				VideoEditorApplication.getInstance().displayImage(holder.iconUrl, holder.coverImage, displayOptions);
				//download button
				
				
				holder.state = 0;
				// Download state code for this material. A missing map entry means 0. The switch
				// below treats 0 as not downloaded, 1 as downloading, 2 as all controls hidden, 3
				// as done, 4 as update available and 5 as paused; any other code is shown like 3.
				int i = 0;
				if (VideoEditorApplication.getInstance().getMaterialStateMap().get(item.getId()) != null) {
					i = VideoEditorApplication.getInstance().getMaterialStateMap().get(item.getId());
					LogUtil.debug("ThemeListViewAdapter","not null   getMaterial_name"+item.getMaterial_name()+";   material_id"+item.getId()+";  i"+i);
				} else {
					LogUtil.debug("ThemeListViewAdapter","null   getMaterial_name"+item.getMaterial_name()+";   material_id"+item.getId()+";  i"+i);
				}
				// Hidden first so a recycled row does not keep the icon. Only case 4 turns it back
				// on.
				holder.updateIcon.setVisibility(View.GONE);
				// Each case also sets holder.state, which handleDownloadClick reads to choose its
				// action, so the visible buttons and the stored state must agree.
				switch (i) {
					case 0:
						LogUtil.debug("ThemeListViewAdapter","case0   iv_new     holder.state = "+0+"  itemposition为"+position);
						holder.downloadButton.setVisibility(View.VISIBLE);
						holder.downloadStateButton.setText("");
						holder.completeButton.setVisibility(View.GONE);
						holder.downloadStateButton.setVisibility(View.VISIBLE);
						holder.progressText.setVisibility(View.VISIBLE);
						holder.progressText.setText(context.getResources()
								.getString(
										R.string.material_downlaod_state));
						holder.state = 0;
						break;
					case 1:
						// For a task whose bean state is 6, the row shows the pause text. The
						// break leaves the whole switch, so holder.state keeps the 0 set above and
						// no progress is computed. A later tap then goes to the state 6 resume
						// branch in handleDownloadClick.
						if(VideoEditorApplication.getInstance().taskList.get(
								item.getId()) != null){
							SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(item.getId());
							if(siteInfoBean.state == 6){
								LogUtil.debug("ThemeListViewAdapter","taskList state=6");
								holder.downloadButton.setVisibility(View.VISIBLE);
								holder.completeButton.setVisibility(View.GONE);
								holder.downloadStateButton.setVisibility(View.VISIBLE);
								holder.downloadStateButton.setText("");
								holder.progressText.setVisibility(View.VISIBLE);
								holder.progressText.setText(context.getResources()
										.getString(
												R.string.material_pause_state));
								SiteInfoBean siteInfoBeanPause = VideoEditorApplication.getInstance().taskList.get(item.getId());
								break;
							}
				        }
						holder.downloadButton.setVisibility(View.VISIBLE);
						holder.completeButton.setVisibility(View.GONE);
						LogUtil.debug("ThemeListViewAdapter","case1   iv_loading     holder.state = "+1+"   itemposition为"+position);
						holder.downloadStateButton.setVisibility(View.VISIBLE);
						holder.downloadStateButton.setText("");
						holder.state = 1;
						holder.progressText.setVisibility(View.VISIBLE);
						// Uses the file's length on disk when the file exists, and the recorded
						// downloadLength otherwise. With no task at all the row shows 0%.
						SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(item.getId());
						if (siteInfoBean != null) {
							File file = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
							long currentSize = siteInfoBean.downloadLength;
							if (file.exists()) {
								currentSize = file.length();
							}			
							// The fraction is scaled to per-mille, floored, and integer-divided by
							// 10, giving a whole percent rounded down. For example, 512 of 1024
							// bytes gives 0.5 × 1000 = 500, then 50, shown as "50%". 1023 of 1024
							// gives 999.02, then 999, then 99, so 100% appears only once the file
							// is complete.
							float currentSizeFloat = (((float) currentSize) / siteInfoBean.fileSize) * 1000f;							
							int progress = (int) Math.floor(currentSizeFloat) / 10;
							holder.progressText.setText(progress + "%");
						} else {
							holder.progressText.setText("0%");
						}
						break;
					case 2:
						// State 2 hides every control. The matching branch in handleDownloadClick
						// does nothing.
						LogUtil.debug("ThemeListViewAdapter","case1   View.GONE holder.state = "+2+"  itemposition为"+position);
						holder.state = 2;
						holder.downloadButton.setVisibility(View.GONE);
						holder.completeButton.setVisibility(View.GONE);
						holder.downloadStateButton.setVisibility(View.GONE);
						holder.progressText.setVisibility(View.GONE);
						break;
					case 3:
						holder.state = 3;
						// Shows only the complete button, whose tap in onClick applies the theme.
						holder.completeButton.setVisibility(View.VISIBLE);
						holder.downloadStateButton.setVisibility(View.GONE);
						holder.downloadButton.setVisibility(View.GONE);
						holder.progressText.setVisibility(View.GONE);
						break;
					case 4:
						holder.completeButton.setVisibility(View.GONE);
						// Update available: the update icon and the download button appear
						// together, and a tap in state 4 starts the update path that sends the
						// installed version code.
						holder.updateIcon.setVisibility(View.VISIBLE);
						holder.downloadButton.setVisibility(View.VISIBLE);
						holder.downloadStateButton.setVisibility(View.VISIBLE);
						holder.downloadStateButton.setText("");
						holder.state = 4;
						holder.progressText.setVisibility(View.VISIBLE);
						holder.progressText.setText(context.getResources()
								.getString(R.string.material_updtae_state));
						break;
					case 5:
						LogUtil.debug("ThemeListViewAdapter","case1  iv_pause     holder.state = "+5+"  itemposition为"+position);
						holder.completeButton.setVisibility(View.GONE);
						holder.downloadButton.setVisibility(View.VISIBLE);
						holder.downloadStateButton.setText("");
						holder.downloadStateButton.setVisibility(View.VISIBLE);
						// Paused: the download button stays visible so a tap can resume through
						// the state 5 branch.
						holder.progressText.setText(context.getResources()
								.getString(R.string.material_pause_state));
						holder.state = 5;
						holder.progressText.setVisibility(View.VISIBLE);
						SiteInfoBean siteInfoBean1 = VideoEditorApplication.getInstance().taskList.get(item.getId());
						break;
					default:
						// Unknown codes are treated as done and show the complete button.
						LogUtil.debug("ThemeListViewAdapter","default  View.GONE    holder.state = "+3+"    itemposition为"+position);
						holder.downloadStateButton.setVisibility(View.GONE);
						holder.progressText.setVisibility(View.GONE);
						holder.state = 3;
						holder.completeButton.setVisibility(View.VISIBLE);
						break;
				}
				// The holder is wired only after the state is known. The buttons and cover carry
				// the holder, so onClick gets this row's material, position and state. The state
				// button and progress text get string tags keyed by material id, such as "state42"
				// and "process42" for id 42, which View.findViewWithTag can look up.
				holder.material = item;
				holder.position = position;
				holder.coverImage.setTag(holder);
				holder.downloadStateButton.setTag("state" + item.getId());
				holder.downloadButton.setTag(holder);
				holder.completeButton.setTag(holder);
				holder.progressText.setTag("process" + item.getId());
				view.setTag(holder);
			}
		}
		return view;
	}
	/**
	 * Caches one row's child views and ties the row to its material, position and state code. One
	 * instance exists per row view and is stored as that view's tag.
	 */
	public class ViewHolder {
		public FrameLayout itemLayout;
		public FrameLayout adContainer;
		public RelativeLayout adLayout;
		public String iconUrl;
		public int position;
		public TextView nameText;
		public TextView paperText;
		public ImageView coverImage;
		public Button downloadButton;
		public Button completeButton;
		public ImageView updateIcon;
		public ImageView newIcon;
		public TextView progressText;
		public Button downloadStateButton;
		public Material material;
		
		public ImageView adCover;
		public TextView adTitle;
		public TextView adBody;
		public Button adActionButton;

		/**
		 * The code that the row's download button acts on. getView sets it again from the shared
		 * state map on each bind, while click handling changes it directly.
		 */
		public int state = 0;
		public boolean reused = false;
		
	}
/**
 * This Handler is bound to the looper of the thread that builds the adapter. The worker threads in
 * handleDownloadClick post here, so startDownload and the row updates run on that thread. Each
 * message carries the holder of the row that was tapped.
 */
private Handler downloadHandler = new Handler() {
		// Only message 1 is handled. Its Bundle holds oldVerCode, which is 0 for a first download
		// and the installed version for an update.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = null;
			switch (msg.what) {
				case 1:
					data = msg.getData();
					// Taken from the message rather than from the field, so the download starts
					// for the row whose tap posted this message.
					currentHolder = (ViewHolder) msg.obj;
					LogUtil.debug("ThemeListViewAdapter", "msg.getData().getIntoldVerCode" + data.getInt("oldVerCode", 0));
					LogUtil.debug("ThemeListViewAdapter", "holder1.state" + currentHolder.state);
					boolean ret = startDownload(currentHolder.material, currentHolder.material.getMaterial_name(),
							currentHolder.state, data.getInt("oldVerCode", 0));
					// Only a successful start moves the row to state 1 with 0%. On failure the row
					// keeps its earlier look and state.
					if (ret) {
						if (fromPushMessage) {
							com.umeng.analytics.MobclickAgent.onEvent(context,
									"MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
						}
						currentHolder.state = 1;
						currentHolder.downloadStateButton.setVisibility(View.VISIBLE);
						currentHolder.progressText.setVisibility(View.VISIBLE);
						currentHolder.progressText.setText("0%");
					}
					break;
				default:
					break;
			}
		}
	};
	boolean isDownloadPending = false;
	boolean isUpdatePending = false;
	Dialog dialog = null;

	/**
	 * Both buttons store their row's holder as a tag in getView, and that tag is the only way the
	 * row's material and state are found here.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_download_material_item:
			currentHolder = (ViewHolder) view.getTag();
			// A pro material for a non-pro user that is not downloaded (state 0) or needs an
			// update (state 4) opens the buy dialog instead. Pausing, resuming and applying are
			// not gated.
			if(currentHolder.material.getIs_pro()==1&&!VideoEditorApplication.isProUser()
					&&(currentHolder.state == 0 || currentHolder.state == 4)){
				//pro客户端的付费素材在不能免费使用的情况下如果是未下载或者更新状态显示回购买界面
				com.umeng.analytics.MobclickAgent.onEvent(context,
						"DOWNLOAD_THEME_CLICK_BUY_PRO");
				showBuyProDialog(context);
			}
			else{
				handleDownloadClick();
			}
			break;
		case R.id.button_complete_material_item:
			currentHolder = (ViewHolder) view.getTag();
			// Coming from the edit page, the theme id goes back with result code 14 and this
			// screen closes. Otherwise the editor chooser opens with the theme id, and both this
			// screen and MaterialActivity are finished.
			if (MaterialCategoryActivity.isFromEditPage) {
				//如果是从编辑页进入的主题素材列表
				Intent intent = new Intent();
				intent.putExtra("apply_new_theme_id", currentHolder.material.getId());
				((Activity) context).setResult(14, intent);
				((Activity) context).finish();
			} else {
				//如果不是从编辑页进入的主题素材列表，则进入视频编辑主页
				Intent intent = new Intent();
				intent.setClass(context, EditorChooseActivityNew.class);
				intent.putExtra("type", "input");
				intent.putExtra("load_type", "image/video");
				intent.putExtra("bottom_show", "true");
				intent.putExtra("editortype", "editor_video");
				intent.putExtra("apply_new_theme_id", currentHolder.material.getId());
				((Activity) context).startActivity(intent);
				((Activity) context).finish();
				ActivityStack.getInstance().finishActivity(MaterialActivity.class);
			}
			break;
		}
	}

	/**
	 * The message joins three strings, and the middle one is included only when FxConfig.loopAnim
	 * is set. The OK button opens the purchase flow. The dialog's OK label and cancel colour are
	 * then changed on the returned dialog.
	 */
	public void showBuyProDialog(final Context activity) {
		String content = activity.getString(R.string.buy_pro_tip_content_new)+
				(FxConfig.loopAnim? activity.getString(R.string.buy_pro_tip_content_new_2):"")+
				activity.getString(R.string.buy_pro_tip_content_new_water);

		Dialog dialog = DialogUtils.showTipDialog(activity, activity.getString(R.string.setting_pay),
				content, true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						VideoEditorApplication.openProPurchase(activity,
								"utm_source=vungle&utm_medium=banner&utm_campaign=vungle");
					}
				});
		Button btnOK = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		btnOK.setText(R.string.setting_purchase);
		Button btnCancel = (Button) dialog
				.findViewById(R.id.bt_dialog_cancel);
		btnCancel.setTextColor(activity.getResources().getColor(
				R.color.bt_dialog_cancel_color));
	}

	/**
	 * The holder is copied into a final local so the worker threads below post the tapped row even
	 * if currentHolder changes meanwhile. A forced app update is checked first. Next, a task with
	 * bean state 6 on a row that is not done is resumed before any row-state branch, so such a row
	 * (drawn in state 0 by getView) resumes instead of starting over.
	 */
	private void handleDownloadClick() {
		final ViewHolder holder = currentHolder;
		if (currentHolder.material.getIs_ver_update() == 1) {
			//强制要求版本升级
			MaterialDialogs.showUpdateAppDialog(context);
		} else {

			if(VideoEditorApplication.getInstance().taskList
					.get(currentHolder.material.getId())!=null){
				LogUtil.debug("ThemeListViewAdapter", "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state"+
						VideoEditorApplication.getInstance().taskList.get(currentHolder.material.getId()).state);
			}
			if (VideoEditorApplication.getInstance().taskList
					.get(currentHolder.material.getId()) != null && VideoEditorApplication.getInstance().taskList.get(currentHolder.material.getId()).state == 6&&currentHolder.state!=3){
				LogUtil.debug("ThemeListViewAdapter", "holder1.item.getId()"+currentHolder.material.getId());
				LogUtil.debug("ThemeListViewAdapter", "holder1.state"+currentHolder.state);
				LogUtil.debug("ThemeListViewAdapter", "state == 6");
				//开始下载素材
				if (NetworkUtil.isNetworkAvailable(context)) {
					SiteInfoBean sb = VideoEditorApplication.getInstance().taskList
							.get(currentHolder.material.getId());
					// The state map is set to 1 before resuming, so the next rebind draws the row
					// as downloading.
					VideoEditorApplication.getInstance().getMaterialStateMap().put(sb.materialID, 1);
					MaterialDownloader.resumeDownload(sb, context);
					currentHolder.state = 1;
					currentHolder.downloadStateButton.setVisibility(View.VISIBLE);
					currentHolder.downloadStateButton.setText("");
					currentHolder.progressText.setVisibility(View.VISIBLE);
					currentHolder.progressText.setText(sb.getProgressText() + "%");
				} else {
					ToastUtil.show(R.string.network_connect_error,
							-1, 0);
				}
			} else if (currentHolder.state == 0) {
				// 正常状态-单个下载
				if (NetworkUtil.isNetworkAvailable(context)) {
					// 在子线程中启动下载
					new Thread(new Runnable() {
						// The thread only builds and posts the message. startDownload itself runs
						// later on the handler's thread.
						public void run() {
							try {
								Message message = Message.obtain();
								message.what = 1;
								message.obj = holder;
								Bundle data = new Bundle();
								data.putInt("oldVerCode", 0);
								message.setData(data);
								downloadHandler.sendMessage(message);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}).start();
				} else {
					ToastUtil.show(R.string.network_bad, -1,
							0);
				}
			} else if (currentHolder.state == 4) {
				// 更新素材
				if (NetworkUtil.isNetworkAvailable(context)) {
					// 在子线程中启动下载
					LogUtil.debug("ThemeListViewAdapter", "holder1.item.getId()"+currentHolder.material.getId());
					// Reads the stored version code of the installed copy, or 0 when there is no
					// record. It is sent as verCode so the request names both the old and the new
					// version.
					SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getDownloadManager().siteInfoDao.getSiteInfo(currentHolder.material.getId());
					final int oldVerCode = siteInfoBean != null ? siteInfoBean.materialVerCode : 0;
					new Thread(new Runnable() {
						public void run() {
							try {
								Message message = Message.obtain();
								message.what = 1;
								message.obj = holder;
								Bundle data = new Bundle();
								data.putInt("oldVerCode", oldVerCode);
								message.setData(data);
								downloadHandler.sendMessage(message);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}).start();
				} else {
					ToastUtil.show(R.string.network_bad, -1, 0);
				}
			} else if (currentHolder.state == 1) {
				// 正在下载状态（点击后暂停下载）
				LogUtil.debug("ThemeListViewAdapter","设置holder1.state = 5");
				LogUtil.debug("ThemeListViewAdapter", "holder1.item.getId()"+currentHolder.material.getId());
				// Pause: the row is set to 5 before pauseDownload, and the map is set to 5 so any
				// later rebind keeps showing it paused.
				currentHolder.state = 5;
				currentHolder.downloadStateButton.setVisibility(View.VISIBLE);
				currentHolder.downloadStateButton.setText(context.getResources().getString(R.string.material_pause_state));
				currentHolder.progressText.setVisibility(View.INVISIBLE);
				currentHolder.progressText.setText(context.getResources().getString(R.string.material_pause_state));
				SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get(currentHolder.material.getId());
				LogUtil.debug("ThemeListViewAdapter", "siteInfoBean"+bean);
				if(bean!=null){
					LogUtil.debug("ThemeListViewAdapter", "siteInfoBean.materialID "+bean.materialID);
					LogUtil.debug("ThemeListViewAdapter", "siteInfoBean.state "+bean.state);
				}

				VideoEditorApplication.getInstance().getDownloadManager()
						.pauseDownload(bean);

				VideoEditorApplication.getInstance().getMaterialStateMap().put(currentHolder.material.getId(),
						5);
			} else if (currentHolder.state == 5) {
				//暂停下载状态下的下载开始重新下载
				if (NetworkUtil.isNetworkAvailable(context)) {
					// Resumes only when the task is still in taskList. Otherwise the tap does
					// nothing, and without a network it shows a toast.
					if (VideoEditorApplication.getInstance().taskList
							.get(currentHolder.material.getId()) != null) {
						currentHolder.state = 1;
						currentHolder.downloadStateButton.setVisibility(View.VISIBLE);
						currentHolder.downloadStateButton.setText("");
						currentHolder.progressText.setVisibility(View.VISIBLE);
						SiteInfoBean sb = VideoEditorApplication.getInstance().taskList.get(currentHolder.material.getId());
						currentHolder.progressText.setText(sb.getProgressText() + "%");
						VideoEditorApplication.getInstance().getMaterialStateMap().put(currentHolder.material.getId(), 1);
						MaterialDownloader.resumeDownload(VideoEditorApplication
								.getInstance().taskList
								.get(currentHolder.material.getId()),context);
					}
				} else {
					ToastUtil.show(R.string.network_connect_error,-1, 0);
				}
			} else if (currentHolder.state == 2) {
				currentHolder.state = 2;
			} else if (currentHolder.state == 3) {
				//点击已完成下载状态的素材
			}
		}
	}

	/**
	 * Builds the request for one material and hands it to MaterialDownloader. type is the row
	 * state (0 or 4) and is passed into the bean, and 4 also adds the "supdate" marker. It returns
	 * true only when the downloader reports success.
	 */
	private boolean startDownload(Material material, String errorMsg,
			int type, int oldVerCode) {
		boolean state = true;

		// For example, id 42 with old version 0 and new version 3 gives
		// "...downloadMaterial.htm?lang=<language>&osType=1&materialId=42&verCode=0&newVerCode=3".
		// The isMusic flag is appended below.
		String bundleUrl = downloadUrl + "lang=" + VideoEditorApplication.language
				+ "&osType=1&materialId=" + material.getId()
				+ "&verCode=" + oldVerCode
				+ "&newVerCode=" + material.getVer_code();
		String musicFlag = "0";
		// isMusic is 1 when the theme has music and no usable record of it exists. It is 0 when
		// there is no music or the music file is already recorded.
		if (material.music_id > 0) {
			//有音乐素材
			SiteInfoBean musicSiteInfoBean = VideoEditorApplication.getInstance().getDownloadManager().siteInfoDao
					.getSiteInfo(material.music_id);
			if (musicSiteInfoBean != null) {
				//音乐素材已存在，判断是否文件已被删除
				if (TextUtils.isEmpty(musicSiteInfoBean.getMusicPath())) {
					//音乐素材文件已被删除,并标识需要重新下载
					musicFlag = "1";
					// A record with an empty music path is deleted, so the music downloaded with
					// this theme can be recorded afresh.
					VideoEditorApplication.getInstance().getDownloadManager().siteInfoDao
							.deleteSiteInfo(material.music_id);
				} else {
					//音乐素材存在，下载主题时不携带音乐素材下载信息
					musicFlag = "0";
				} 
			} else {
				//没有音乐素材，标识需要下载音乐素材
				musicFlag = "1";
			}
		} 
		
		bundleUrl = bundleUrl + "&isMusic=" + musicFlag;
		
		String materialPath = FileManager.getThemeDir();
		// Themes of type 5 are stored in a separate directory.
		if (material.getMaterial_type() == 5) {
			materialPath = FileManager.getThemeNewDir();
		}
		String materialID = "" + material.getId();
		String fileName = material.getMaterial_name();
		String iconUrl = material.getMaterial_icon();
		int id = material.getId();
		int materialType = material.getMaterial_type();
		int materialVerCode = material.getVer_code();
		int downloadFileSize = material.getFile_size();
		double materialPrice = material.getPrice();
		String materialPaper = material.getMaterial_paper();
		String materialDetail = material.getMaterial_detail();
		String pubTime = material.getPub_time();
		int isNew = material.getIs_new();
		String materialPic = material.getMaterial_pic();
		int materialSort = material.getMaterial_sort();

		// The material's item list is passed to the bean as a JSON string.
		String itemList = new Gson().toJson(material.getItemlist());

		LogUtil.debug("ThemeListViewAdapter","itemList为"+itemList);

		if (itemList != null && itemList.trim().length()>0) {
			SiteInfoBean siteInfoBean = new SiteInfoBean(bundleUrl, materialPath, materialID, 0,
					fileName, iconUrl, id, material.music_id, materialType, oldVerCode,
					materialVerCode, materialPrice, materialPaper, materialDetail, pubTime,
					isNew, materialPic, materialSort, itemList, downloadFileSize, type, 1,
					null, null, null, 
					type == 4?"supdate":"");
			// Only index 1 of the returned array equal to "0" counts as success. A null or any
			// other value returns false, and downloadHandler then leaves the row unchanged.
			String[] taskState = MaterialDownloader.startDownload(siteInfoBean, context);
			if (taskState[1] == null || !taskState[1].equals("0")) {
				state = false;
			}

		} else {
			// A blank item list shows a retry toast and reports failure.
			ToastUtil.show(R.string.download_fail_try_again, -1, 0);
			state = false;
		}
		return state;
	}

}
