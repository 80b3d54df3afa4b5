/*
 * Backs a list of downloadable music materials, some of whose rows are replaced by native ad
 * items, and drives each row's download, pause, resume and update actions. getView binds a
 * recycled row through a ViewHolder. It reads the material's download state from the
 * application-wide material state map and task list, and tags the download button with that
 * holder. onClick reads the holder back from the button and, depending on its state, either
 * resumes or pauses a task through MaterialDownloader and the download manager, or starts a worker
 * thread that posts message 1 to the handler. The handler then calls downloadMaterial, which packs
 * the material into a SiteInfoBean and starts the download, and switches the row to its progress
 * display only when that start reports success.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MaterialDetailActivity;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMaterialList;
import com.obsavel.videoeditor.ads.PingStartUtilAdMaterialListSolo;
import com.obsavel.videoeditor.audio.AudioPlayTask;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.materialdownload.MaterialDownloader;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * Acts both as the list adapter and as the click listener shared by every row's download button;
 * the button's tag, not its position, tells onClick which row was tapped.
 */
public class MaterialMusicAdapter extends BaseAdapter implements
		OnClickListener {
	private Context context;
	private List<Material> materials;
	private Handler handler;
	private LayoutInflater inflater;
	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	/**
	 * Fixed prefix of every download URL. The query parameters appended later begin with an
	 * ampersand, so a URL reads like downloadMaterial.htm?&lang=...&osType=1&materialId=...
	 */
	private String downloadUrlBase;
	/**
	 * When true, each download that starts successfully is also reported to Umeng analytics as
	 * coming from a push message.
	 */
	private Boolean fromPush = false;
	/**
	 * Zero shows the download-done icon with no click action; any other value shows an add icon
	 * whose tap reports the material to listener.
	 */
	private int downloadMode;// 0-素材库管理模式,1-单素材选择模式
	private MaterialItemClickListener listener;
	/**
	 * Keyed by Material, so lookups in getView depend on Material's equals and hashCode; a task
	 * found there receives the row's sound icon.
	 */
	private Map<Material,AudioPlayTask> materialAds;

	/**
	 * Delegates to getMaterial, so an out-of-range position throws just as List.get does.
	 */
	public Object getItem(int position) {
		return getMaterial(position);
	}

	/**
	 * Must be called on a thread that has a Looper, because the Handler built here binds to the
	 * calling thread's Looper and handles message 1 there.
	 */
	public MaterialMusicAdapter(Context context,Boolean fromPush,int downloadMode, MaterialItemClickListener listener) {
		this.context = context;
		this.downloadMode = downloadMode;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
		materials = new ArrayList<Material>();

		// Shows the photo drawable while loading, for an empty URI and on failure. It resets the
		// view before loading so a recycled row never briefly shows the previous cover, and
		// decodes as RGB_565, which takes 2 bytes per pixel instead of 4.
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo)
				.showImageOnFail(R.drawable.photo).resetViewBeforeLoading(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.cacheInMemory(true).build();
		
		// Read once at construction, so a later change to the zone URL does not reach an existing
		// adapter.
		downloadUrlBase = ConfigServer.getZoneUrl() + "/musicClient/downloadMaterial.htm?";
		this.fromPush = fromPush;
		
		// Message 1 starts the download on the UI thread. It carries oldVerCode in its data and
		// the tapped row's holder as its object.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// The holder's item is read here, when the message is handled, not when the click
				// happened; whatever material the holder is bound to at this moment is the one
				// downloaded.
				ViewHolder holder1 = (ViewHolder) msg.obj;
				switch (msg.what) {
				case 1:
					// Zero for a fresh download; onClick's update branch puts the installed
					// version code here.
					int oldVerCode = msg.getData().getInt("oldVerCode", 0);
					// Passes the row's current state, so a state of 4 marks the bean as an update
					// inside downloadMaterial.
					if (downloadMaterial(holder1.item, holder1.item.getMaterial_name(),
							holder1.state, oldVerCode)) {
						if (MaterialMusicAdapter.this.fromPush) {
							com.umeng.analytics.MobclickAgent.onEvent(MaterialMusicAdapter.this.context,
									"MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
						}
						// The row switches to state 1 with a 0% label only after a successful
						// start; on failure it keeps its previous state and labels.
						holder1.state = 1;
						holder1.downloadStateButton.setVisibility(View.VISIBLE);
						holder1.processText.setVisibility(View.VISIBLE);
						holder1.processText.setText("0%");
					}
					break;
				}
			}
		};
		materialAds = new HashMap<Material, AudioPlayTask>();
	}
	
	/**
	 * Implemented by the host to receive the material whose add icon was tapped while downloadMode
	 * is not 0.
	 */
	public interface MaterialItemClickListener {
		public void onActionClick(MaterialMusicAdapter t,Material material);
	}

	/**
	 * Adds all Material in the List to the Adapter's list of Materials.
	 * 
	 * @param moreMaterials
	 *            , an ArrayList of Material
	 */
	public void addMaterials(ArrayList<Material> moreMaterials, boolean rebind) {
		// Null or empty input is ignored entirely, including the notify. With rebind false, the
		// caller must call notifyDataSetChanged itself for the appended rows to appear.
		if ((moreMaterials != null) && (moreMaterials.size() > 0)) {
			materials.addAll(moreMaterials);
			LogUtil.debug("MaterialMusicAdapter", "setList() materialLst.size()" + materials.size());
			if (rebind) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sets the list of Material, or appends to it if one already exists.
	 * 
	 * @param morePhotos
	 *            , an ArrayList of Material
	 */
	public void setMaterials(ArrayList<Material> morePhotos) {
		// Null is ignored. A non-null list is appended and the view refreshed; the passed list
		// itself is adopted by reference only when materials is null.
		if (morePhotos != null) {
			if (materials == null) {
				materials = morePhotos;
				notifyDataSetChanged();
			} else {
				materials.addAll(morePhotos);
				LogUtil.debug("MaterialMusicAdapter", "setList() materialLst.size()" + materials.size());
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Removes all Material
	 */
	public void clear() {
		// Does not call notifyDataSetChanged, so the list view keeps its old rows until the caller
		// refreshes it.
		materials.clear();
	}

	public int getCount() {
		// Treats a null list as empty.
		return (materials != null) ? materials.size() : 0;
	}

	public Material getMaterial(int position) {
		return materials.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so the same id can name a different material after the list is
		// cleared and refilled.
		return position;
	}

	/**
	 * Rows are recycled, so every view whose look depends on the material is set on each call. Ad
	 * rows return early and skip the state, tag, click and sound-icon binding below.
	 */
	public View getView(final int position, View v, ViewGroup parent) {
		int i = 0;
		final Material material = getMaterial(position);//获取material实体
		if (v == null) {
			v = inflater.inflate(R.layout.material_listview_audio, parent,false);
		}
		
		// The holder travels as the row view's tag. A freshly inflated view has none, so the child
		// lookups below run once per inflated view.
		ViewHolder holder1 = (ViewHolder) v.getTag();
		
		if (holder1 == null) {
			
			holder1 = new ViewHolder();
			holder1.itemLayout = (FrameLayout) v
					.findViewById(R.id.fl_material_material_item);
			holder1.coverImage = (ImageView) v
					.findViewById(R.id.iv_cover_material_item);
			holder1.nameText = (TextView) v
					.findViewById(R.id.tv_name_material_item);
			holder1.downloadButton = (Button) v
					.findViewById(R.id.btn_download_material_item);
			// Every row shares this adapter as the download button's listener; onClick tells rows
			// apart by the holder set as the button's tag further down.
			holder1.downloadButton.setOnClickListener(this);
			holder1.completeIcon = (ImageView) v
					.findViewById(R.id.iv_complete_material_item);
			holder1.newIcon = (ImageView) v
					.findViewById(R.id.iv_new_material_item);
			holder1.newNameIcon = (ImageView) v
					.findViewById(R.id.iv_new_material_item_name);
			holder1.processText = (TextView) v
					.findViewById(R.id.tv_process_material_item);
			holder1.downloadStateButton = (Button) v
					.findViewById(R.id.btn_download_state_material_item);
			holder1.soundIcon=(ImageView) v.findViewById(R.id.iv_sound);
			holder1.adLayout=(FrameLayout) v
					.findViewById(R.id.fl_ad_material_item);
			holder1.adRelativeLayout=(RelativeLayout) v
				.findViewById(R.id.rl_ad);
			holder1.adCover=(ImageView) v
					.findViewById(R.id.iv_ad_cover_material_item);
			holder1.adName=(TextView) v
					.findViewById(R.id.tv_ad_name_material_item);
			holder1.adPaper=(TextView) v
					.findViewById(R.id.tv_ad_paper_material_item);
			holder1.adAction=(Button) v
					.findViewById(R.id.btn_ad_action_material_item);
		} else {
			holder1.dirty = false;
		}
		
		// A null material skips all binding below, and the row keeps whatever the recycled view
		// last showed.
		if (material != null) {
			//广告显示
			if (material.getAdType()==1) {//广告类型为facebook广告
				// Every type-1 row shows the same shared native ad instance from
				// FaceBookNativeAdForMaterialList, and each bind replaces its listener, which only
				// logs and counts clicks.
				NativeAd ad=FaceBookNativeAdForMaterialList.getInstace().ad;
				
				ad.setAdListener(new AdListener(){

					@Override
					public void onError(Ad arg0, AdError arg1) {
						// Ad error callback
						LogUtil.info("MaterialMusicAdapter", "Ad failed to load");
					}

					@Override
					public void onAdLoaded(Ad arg0) {
						// Ad loaded callback
						LogUtil.info("MaterialMusicAdapter", "Ad onAdLoaded");
					}

					@Override
					public void onAdClicked(Ad arg0) {
						// Ad clicked callback
						LogUtil.info("MaterialMusicAdapter", "Ad Clicked");
						com.umeng.analytics.MobclickAgent.onEvent(context, "CLICK_FACEBOOK_NATIVEAD_IN_AUDIO_DOWNLOAD");
					}

				});
				
				holder1.itemLayout.setVisibility(View.GONE);
				holder1.adLayout.setVisibility(View.VISIBLE);
				holder1.adName.setText(ad.getAdTitle());
				holder1.adPaper.setText(ad.getAdBody());
				holder1.adAction.setText(ad.getAdCallToAction());
				NativeAd.downloadAndDisplayImage(ad.getAdIcon(), holder1.adCover);
				// Registers the ad layout with the shared ad so that taps on it are handled by the
				// ad SDK.
				FaceBookNativeAdForMaterialList.getInstace().ad.registerViewForInteraction(holder1.adLayout);
				
				// The holder is stored even for ad rows, so a later reuse of this view for a
				// normal material skips the lookups.
				v.setTag(holder1);
				return v;
			}else if (material.getAdType()==2) {//广告类型为第三方广告
				// Type-2 rows likewise share one ad item, here from
				// PingStartUtilAdMaterialListSolo, registered through its nativeAdsManager.
				com.dorlelor.adsdk.click.AdItem ad=PingStartUtilAdMaterialListSolo.getInstace().ad;
				holder1.itemLayout.setVisibility(View.GONE);
				holder1.adLayout.setVisibility(View.VISIBLE);
				ad.loadIcon(holder1.adCover);
				holder1.adName.setText(ad.getTitle());
				holder1.adPaper.setText(ad.getBody());
				holder1.adAction.setText(ad.getCallToAction());
				PingStartUtilAdMaterialListSolo.getInstace().nativeAdsManager.registerNativeView(
						ad, holder1.adLayout);
				v.setTag(holder1);
				return v;
			}
			//普通素材显示
			holder1.itemLayout.setVisibility(View.VISIBLE);
			// Both layouts are set every time because a normal row may be reusing a view that last
			// showed an ad.
			holder1.adLayout.setVisibility(View.GONE);
			holder1.nameText.setText(material.getMaterial_name());
			
			holder1.icon = material.getMaterial_icon();
			

			// force_load records that the new badge went on the cover, so the name badge is hidden
			// and the badge never appears twice.
			boolean force_load = false;
			// Only an icon string containing http gets a cover image; otherwise the cover and its
			// badge are hidden and a new material is marked by the name badge. For example, is_new
			// 1 with an http icon shows newIcon and hides newNameIcon, while is_new 1 with no icon
			// shows only newNameIcon.
			if ((holder1.icon != null) && (holder1.icon.contains("http"))) {
				holder1.coverImage.setVisibility(View.VISIBLE);
				if (material.getIs_new() == 1) {
					holder1.newIcon.setVisibility(View.VISIBLE);
					force_load = true;
				} else {
					holder1.newIcon.setVisibility(View.GONE);
				}
				VideoEditorApplication.getInstance().displayImage(
						holder1.icon, holder1.coverImage, displayOptions);
			} else {
				holder1.coverImage.setVisibility(View.GONE);
				holder1.newIcon.setVisibility(View.GONE);
			}
			if (force_load) {
				holder1.newNameIcon.setVisibility(View.GONE);
			} else {
				if(material.getIs_new() == 1){
					holder1.newNameIcon.setVisibility(View.VISIBLE);
				}else{
					holder1.newNameIcon.setVisibility(View.GONE);
				}
			}
			
			// Reset first so a recycled holder never keeps the previous material's state; the
			// state-6 pause branch of case 1 leaves it at 0.
			holder1.state = 0;
			
			// Download state comes from the application-wide map keyed by material id, so every
			// list showing the material agrees; an absent entry counts as 0, not downloaded.
			Integer id = VideoEditorApplication.getInstance().getMaterialStateMap()
					.get(material.getId());
			int j = 0;
			if (id != null) {
				j = id.intValue();
				LogUtil.debug("MaterialMusicAdapter", "not null   getMaterial_name" + material.getMaterial_name()+";   material_id"+material.getId()+";  i"+j);
			} else {
				j = 0;
				LogUtil.debug("MaterialMusicAdapter", "null   getMaterial_name" + material.getMaterial_name()+";   material_id"+material.getId()+";  i"+j);
			}
			// Each case sets the status views it depends on, since the row may have shown another
			// state before. Values 2 and 3 both show the done icon; unknown values fall to
			// default, which also shows the done icon but keeps the download button visible and
			// sets state 3.
			switch (j) {
			// 未下载，显示下载按钮
			case 0:
				LogUtil.debug("MaterialMusicAdapter", "case0   iv_new     holder.state = 0  itemposition为"+position);
				holder1.downloadButton.setVisibility(View.GONE);
				holder1.downloadButton.setVisibility(View.VISIBLE);
				holder1.downloadStateButton.setText("");
				holder1.completeIcon.setVisibility(View.GONE);
				holder1.downloadStateButton.setVisibility(View.VISIBLE);
				holder1.processText.setVisibility(View.VISIBLE);
				holder1.processText.setText(context.getResources().getString(
						R.string.material_downlaod_state));
				holder1.state = 0;
				break;

			case 4: // 4是更新
				// 如果是更新
				holder1.downloadButton.setVisibility(View.GONE);
				holder1.downloadButton.setVisibility(View.VISIBLE);
				holder1.downloadStateButton.setVisibility(View.VISIBLE);
				holder1.downloadStateButton.setText("");
				holder1.state = 4;
				holder1.completeIcon.setVisibility(View.GONE);
				holder1.processText.setVisibility(View.VISIBLE);
				holder1.processText.setText(context.getResources().getString(
						R.string.material_updtae_state));
				break;

			case 1:// 1是正在下载中
				// A task whose own state is 6 is shown with the pause label. holder.state stays 0,
				// but onClick checks the task's state 6 before holder.state, so a tap resumes that
				// task rather than starting a new one.
				if (VideoEditorApplication.getInstance().taskList.get(material.getId()) != null &&VideoEditorApplication.getInstance().taskList.get(material.getId()).state == 6) {
					// 暂停状态
					LogUtil.debug("MaterialMusicAdapter", "taskList state=6");
					holder1.downloadButton.setVisibility(View.VISIBLE);
					holder1.downloadButton.setVisibility(View.VISIBLE);
					holder1.completeIcon.setVisibility(View.GONE);
					holder1.downloadStateButton.setVisibility(View.VISIBLE);
					holder1.downloadStateButton.setText("");
					holder1.processText.setVisibility(View.VISIBLE);
					holder1.processText.setText(context.getResources().getString(
							R.string.material_pause_state));
					SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(material.getId());
				} else {
					// 下载状态
					//加载按钮
					holder1.downloadButton.setVisibility(View.VISIBLE);
					
					holder1.completeIcon.setVisibility(View.GONE);
					holder1.downloadButton.setVisibility(View.GONE);
					LogUtil.debug("MaterialMusicAdapter", "case1   iv_loading     holder.state = 1   itemposition为"+position);
					holder1.downloadStateButton.setVisibility(View.VISIBLE);
					holder1.downloadStateButton.setText("");
					holder1.state = 1;
					holder1.processText.setVisibility(View.VISIBLE);
					SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(material.getId());
					int intPercentage = 0;
					if (siteInfoBean != null) {
						// Progress prefers the partial file's size on disk and falls back to the
						// task's recorded downloadLength when the file is absent.
						File f = new File(siteInfoBean.sFilePath + File.separator
								+ siteInfoBean.sFileName);
						long fileLengthLong = 0;
						if (f.exists()) {
							fileLengthLong = f.length();
						} else {
							fileLengthLong = siteInfoBean.downloadLength;
						}
						// Computed in tenths of a percent, floored, then integer-divided by 10:
						// 512 of 2048 bytes gives 250, shown as 25%, and 2047 of 2048 gives 999,
						// shown as 99%. A fileSize of 0 makes the float quotient infinite or NaN,
						// which the int cast turns into Integer.MAX_VALUE or 0.
						float floatPercentage = (float) fileLengthLong
								/ siteInfoBean.fileSize * 1000;
						intPercentage = (int) Math.floor(floatPercentage);
						holder1.processText.setText(intPercentage / 10 + "%");
					} else {
						holder1.processText.setText("0%");
					}
				}
				break;
			// 已下载完成
			case 2:
				LogUtil.debug("MaterialMusicAdapter", "case1   View.GONE holder.state = 2  itemposition为"+position);
				//普通状态
				holder1.state = 2;
				holder1.downloadButton.setVisibility(View.GONE);
				holder1.completeIcon.setVisibility(View.VISIBLE);
				holder1.downloadStateButton.setVisibility(View.GONE);
				holder1.processText.setVisibility(View.GONE);
				holder1.downloadButton.setVisibility(View.GONE);
				break;
			// 已下载完成
			case 3:
				holder1.state = 3;
				holder1.downloadButton.setVisibility(View.GONE);
				holder1.completeIcon.setVisibility(View.VISIBLE);
				holder1.downloadStateButton.setVisibility(View.GONE);
				holder1.downloadButton.setVisibility(View.GONE);
				holder1.processText.setVisibility(View.GONE);
				break;
			// Paused through onClick; holder.state 5 makes the next tap resume the task from the
			// task list.
			case 5:
				// 加载按钮
				holder1.downloadButton.setVisibility(View.VISIBLE);
				LogUtil.debug("MaterialMusicAdapter", "case1  iv_pause     holder.state = 5  itemposition为"+position);

				holder1.downloadButton.setVisibility(View.VISIBLE);
				holder1.downloadStateButton.setText("");
				holder1.downloadStateButton.setVisibility(View.VISIBLE);
				holder1.processText.setText(context.getResources().getString(
						R.string.material_pause_state));
				holder1.state = 5;
				holder1.completeIcon.setVisibility(View.GONE);
				holder1.processText.setVisibility(View.VISIBLE);
				SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(material.getId());
				break;

			default:
				holder1.downloadButton.setVisibility(View.VISIBLE);
				LogUtil.debug("MaterialMusicAdapter", "default  View.GONE    holder.state = 3    itemposition为"+position);
				holder1.downloadStateButton.setVisibility(View.GONE);
				holder1.processText.setVisibility(View.GONE);
				holder1.state = 3;
				holder1.completeIcon.setVisibility(View.VISIBLE);
				break;
			}
			i = position;

			// The material and position stored here are what onClick and the handler act on later,
			// so they must be refreshed on every bind.
			holder1.item = material;
			holder1.position = i;
			holder1.coverImage.setTag(holder1);
			// These three views get string tags built from the material id, such as state12,
			// play12 and process12 for material 12, while the cover and the download button carry
			// the holder itself.
			holder1.downloadStateButton.setTag("state" + material.getId());
			holder1.downloadButton.setTag(holder1);
			holder1.completeIcon.setTag("play" + material.getId());
			holder1.processText.setTag("process" + material.getId());
			v.setTag(holder1);
		}
		
		// Runs for every non-ad row, including one whose material is null.
		if(downloadMode == 0) {
			holder1.completeIcon.setImageResource(R.drawable.ic_audio_download_ok);
		} else {
			holder1.completeIcon.setImageResource(R.drawable.bt_audio_add);
		}
		
		
		// A new listener is made on each bind and captures this call's material, so a recycled
		// icon always reports the material it currently shows.
		holder1.completeIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downloadMode != 0) {
					// The icon is disabled while the callback runs synchronously and is enabled
					// right after, so it is usable again once the listener returns.
					v.setEnabled(false);
					if(listener != null) {
						listener.onActionClick(MaterialMusicAdapter.this,material);
					}
					v.setEnabled(true);
				}
				
				
			}
		});
		
		// Hidden on each bind. An AudioPlayTask stored for this material gets the icon as its
		// target, and the icon's tag points back to that task.
		holder1.soundIcon.setVisibility(View.GONE);
		
		AudioPlayTask task = materialAds.get(material);
		
		holder1.soundIcon.setTag(task);
		
		if(task != null) {
			task.setSoundIcon(holder1.soundIcon);
		}
		
		return v;
	}

	/**
	 * Only the download button is handled here; the complete icon has its own listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_download_material_item:
			// Keeps the tapped row in a local that the worker thread and the handler message carry.
			final ViewHolder holder = (ViewHolder) v.getTag();

			// The shared task list is created here if absent, so the lookups below never hit a
			// null table.
			if (VideoEditorApplication.getInstance().taskList == null) {
				VideoEditorApplication.getInstance().taskList = new Hashtable<Integer,SiteInfoBean>();
			}

			if (VideoEditorApplication.getInstance().taskList.get(holder.item.getId()) != null) {
				LogUtil.debug("MaterialMusicAdapter", "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state"+VideoEditorApplication.getInstance().taskList.get(holder.item.getId()).state);
			}
			// A task paused with state 6 takes priority over holder.state, except when the row is
			// in state 3; in every other case the holder's state chooses the action.
			if ((VideoEditorApplication.getInstance().taskList.get(holder.item.getId()) != null)&&(VideoEditorApplication.getInstance().taskList.get(holder.item.getId()).state == 6) && (holder.state != 3)){
				// material_pause_state:"继续"
				
				LogUtil.debug("MaterialMusicAdapter", "holder1.item.getId()"+holder.item.getId());
				LogUtil.debug("MaterialMusicAdapter", "holder1.state"+holder.state);
				LogUtil.debug("MaterialMusicAdapter", "state == 6");
				if (NetworkUtil.isNetworkAvailable(context)) {
					SiteInfoBean bean =VideoEditorApplication.getInstance().taskList.get(holder.item.getId());
					// The state map is set to 1 before resuming, so any rebind during the download
					// already shows progress.
					VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialID, 1);// 1是正在下载中
					MaterialDownloader.resumeDownload(bean, context);
					
					holder.state = 1;
					holder.downloadStateButton.setVisibility(View.VISIBLE);
					holder.downloadStateButton.setText("");
					holder.processText.setVisibility(View.VISIBLE);
					holder.processText.setText(bean.getProgressText() + "%");
				} else {
					ToastUtil
							.show(R.string.network_connect_error,-1,Toast.LENGTH_SHORT);
				}
			} else {
				// For state 0, the URL is built on a worker thread and the download is started
				// through message 1, so downloadMaterial and the view updates run on the handler's
				// thread. With materialId 12 and ver_code 3, the query ends
				// &materialId=12&verCode=0&newVerCode=3.
				if (holder.state == 0 ) {
					if (NetworkUtil.isNetworkAvailable(context)) {
						new Thread(new Runnable() {
							public void run() {
								try {
									holder.downloadUrl =  downloadUrlBase + "&lang=" + VideoEditorApplication.language + "&osType=1"
											+ "&materialId=" + holder.item.getId() 
											+ "&verCode=" + 0
											+ "&newVerCode=" + holder.item.getVer_code();
									
									android.os.Message msg = android.os.Message.obtain();
									msg.what = 1;
									msg.obj = holder;
									Bundle b = new Bundle();
									b.putInt("oldVerCode", 0);
									msg.setData(b);
									handler.sendMessage(msg);
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						ToastUtil.show(R.string.network_bad,-1,Toast.LENGTH_SHORT);
					}
				} else if (holder.state == 4) { // "更新"
					if (NetworkUtil.isNetworkAvailable(context)) {
						LogUtil.debug("MaterialMusicAdapter","holder1.item.getId()"+holder.item.getId());
						// The installed version comes from the stored site info; with none on
						// record, oldVerCode is 0, as for a fresh download. An installed version 3
						// and a new version 5 give &verCode=3&newVerCode=5.
						final SiteInfoBean bean =
								VideoEditorApplication.getInstance().getDownloadManager().siteInfoDao.getSiteInfo(holder.item.getId());
						int updateOldMaterialVerCode = 0;
						if (bean != null) {
							updateOldMaterialVerCode = bean.materialVerCode;
						}
						final int oldVerCode = updateOldMaterialVerCode;

						new Thread(new Runnable() {
							public void run() {
								try {
									holder.downloadUrl =  downloadUrlBase + "&lang=" + VideoEditorApplication.language + "&osType=1"
											+ "&materialId=" + holder.item.getId() 
											+ "&verCode=" + oldVerCode
											+ "&newVerCode=" + holder.item.getVer_code();
									
									android.os.Message msg = android.os.Message.obtain();
									msg.what = 1;
									msg.obj = holder;
									Bundle b = new Bundle();
									b.putInt("oldVerCode", oldVerCode);
									msg.setData(b);
									handler.sendMessage(msg);
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						ToastUtil.show(R.string.network_bad,-1,Toast.LENGTH_SHORT);
					}
					
				} else if (holder.state == 1) {
					// material_pause_state:"继续"由下载状态变成暂停状态
					LogUtil.debug("MaterialMusicAdapter", "设置holder1.state = 5");
					LogUtil.debug("MaterialMusicAdapter", "holder1.item.getId()"+holder.item.getId());
					// Pausing moves the holder, the download manager and the state map to 5, so a
					// rebind through getView shows the pause label through case 5.
					holder.state = 5;
					holder.downloadStateButton.setVisibility(View.VISIBLE);
					holder.downloadStateButton.setText(context.getResources()
							.getString(R.string.material_pause_state));
					holder.processText.setVisibility(View.INVISIBLE);
					holder.processText.setText(context.getResources().getString(
							R.string.material_pause_state));
					SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(holder.item.getId());
					LogUtil.debug("MaterialMusicAdapter", "siteInfoBean" + siteInfoBean);
					if (siteInfoBean!=null) {
						LogUtil.debug("MaterialMusicAdapter", "siteInfoBean.materialID " + siteInfoBean.materialID);
						LogUtil.debug("MaterialMusicAdapter", "siteInfoBean.state " + siteInfoBean.state);
					}
					VideoEditorApplication.getInstance().getDownloadManager().pauseDownload(siteInfoBean);
					// 下载暂停5
					VideoEditorApplication.getInstance().getMaterialStateMap().put(holder.item.getId(), 5);
				} else if (holder.state == 5) {
					if (NetworkUtil.isNetworkAvailable(context)) {
						// A resume happens only while a task for the material is still listed;
						// otherwise the tap changes nothing.
						if (VideoEditorApplication.getInstance().taskList.get(holder.item.getId()) != null) {
							holder.state = 1;
							holder.downloadStateButton.setVisibility(View.VISIBLE);
							holder.downloadStateButton.setText("");
							holder.processText.setVisibility(View.VISIBLE);
							SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(holder.item.getId());
							holder.processText
									.setText(siteInfoBean.getProgressText() + "%");
							VideoEditorApplication.getInstance().getMaterialStateMap()
									.put(holder.item.getId(), 1);
							MaterialDownloader.resumeDownload(VideoEditorApplication
									.getInstance().taskList.get(holder.item.getId()), context);
						}
					} else {
						ToastUtil.show(R.string.network_connect_error,-1,Toast.LENGTH_SHORT);
					}
				
				} else if (holder.state == 2) {
					// Tapping a downloaded row only reports an analytics event.
					holder.state = 2;
					com.umeng.analytics.MobclickAgent.onEvent(context,
							"DOWNLOAD_AUDIO_SUCCESS");
				} else if (holder.state == 3) {
					// State 3 rows open the detail screen, with the material passed as the extra
					// named material.
					Intent intent = new Intent(context, MaterialDetailActivity.class);
					intent.putExtra("material", holder.item);
					context.startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the versioned download URL, copies the material's metadata into a SiteInfoBean aimed
	 * at the music download folder and hands it to MaterialDownloader.startDownload. Returns true
	 * only when the second element of the result is the string 0.
	 */
	private boolean downloadMaterial(Material item, String material_name, int state, int oldVerCode) {
		//下载素材需要的信息加入众多数据列表中
		String downloadUrl = downloadUrlBase + "&lang=" + VideoEditorApplication.language + "&osType=1"
				+ "&materialId=" + item.getId() 
				+ "&verCode=" + oldVerCode
				+ "&newVerCode=" + item.getVer_code();

		String sPath = FileManager.getMusicDownloadDir() ;
		String path = sPath;
		String materialID = "" + item.getId();
		String materialName = item.getMaterial_name();
		String materialIcon = item.getMaterial_icon();
		int materialId = item.getId();
		int materialType = item.getMaterial_type();
		int materialVerCode = item.getVer_code();
		int fileSize = item.getFile_size();
		double price = item.getPrice();
		String materialPaper = item.getMaterial_paper();
		String materialDetail = item.getMaterial_detail();
		String materailPubTime = item.getPub_time();
		int isNew = item.getIs_new();
		String materailPic = item.getMaterial_pic();
		int materialSort = item.getMaterial_sort();
		// The material's item list is stored as a JSON string; a blank result cancels the download
		// with a retry toast and returns false before any bean is built.
		String itemList = new Gson().toJson(item.getItemlist());
		LogUtil.info("MaterialMusicAdapter", "itemList为"+itemList);
		if(itemList == null || itemList.trim().length() <= 0){
			ToastUtil.show(R.string.download_fail_try_again ,-1,Toast.LENGTH_SHORT);
			return false;
		}
		
		String siteExisted = "";
		// 判断是更新：已安装,则提示更新
		if(state == 4) {
			siteExisted = "supdate";
		}
		SiteInfoBean siteInfoBean = new SiteInfoBean(downloadUrl, path,
				materialID, 0, materialName, materialIcon, materialId, item.music_id,
				materialType, oldVerCode, materialVerCode, price, materialPaper, materialDetail,
				materailPubTime, isNew,materailPic,materialSort,itemList, fileSize, 
				state, 1, null, null, null, siteExisted);
		String[] r = MaterialDownloader.startDownload(siteInfoBean, context);
		// A null second element, or any value other than 0, counts as a failed start.
		if (r[1] != null) {
			if (r[1].equals("0")) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Per-row cache of child views plus the bound material and its state; getView, onClick and the
	 * handler all read and write the same instance.
	 */
	public class ViewHolder {
		public ImageView coverImage;
		public Button downloadButton;
		public TextView nameText;
		public ImageView soundIcon;
		public ImageView completeIcon;
		public Button downloadStateButton;
		public Material item;
		public ImageView newIcon;
		public ImageView newNameIcon;
		public String icon;
		public int position;
		/**
		 * Mirrors the row's download state: 0 not downloaded, 1 downloading, 2 and 3 downloaded, 4
		 * update available, 5 paused.
		 */
		public int state = 0;/* 0为未下载状态 */
		public String downloadUrl;
		public TextView processText;
		public FrameLayout itemLayout;
		public FrameLayout adLayout;
		public RelativeLayout adRelativeLayout;
		public ImageView adCover;
		public TextView adName;
		public TextView adPaper;
		public Button adAction;
		public boolean dirty = false;
	}
}
