/*
 * Binds a list of Material entries and inline ad entries to list rows, and turns taps into
 * download, pause, resume, update or detail actions. getView reads each material's download state
 * from the application-wide state map, keyed by id, and stores it on the row's view holder; the
 * holder is also set as the cover image's tag. onClick reads that holder back from the tapped
 * view's tag and keeps it in currentHolder. For a new download or an update, it builds the request
 * on a worker thread and posts message 1 to downloadHandler. The handler calls downloadMaterial,
 * which packs the material into a SiteInfoBean and hands it to MaterialDownloader; materialBaseUrl
 * and currentHolder are shared across these steps.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MaterialDetailActivity;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMaterialList;
import com.obsavel.videoeditor.ads.PingStartUtilAdMaterialListSolo;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloader;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.MaterialDialogs;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;

import java.io.File;
import java.util.ArrayList;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * Rows come in three kinds, chosen by Material.getAdType(): 1 and 2 fill the ad frame from a
 * shared ad instance, and any other value fills the material frame.
 */
public class MaterialListViewAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Used for network checks, dialogs, analytics and starting the detail screen; when null, the
	 * constructor builds the inflater from the application instance instead.
	 */
	private Context context;
	/**
	 * Request prefix for downloads: onClick overwrites it per material type before each download,
	 * and downloadMaterial uses whatever value it holds when the handler runs.
	 */
	private String materialBaseUrl;
	private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
	private ArrayList<Object> materialList;
	private LayoutInflater inflater;
	/**
	 * Holder of the most recently tapped row. The worker thread and downloadHandler read it when
	 * they run, not when the tap happened, so a later tap in between sends them to the newer row.
	 */
	private MaterialViewHolder currentHolder;
	// 为ListView的item定义viewHolder，提高效率
	public class MaterialViewHolder {
		public FrameLayout flMaterialItem;
		public ImageView ivCover;
		public TextView tvName;
		public TextView tvPaper;
		public ImageView ivComplete;
		public ImageView ivUpdate;
		public ImageView ivNew;
		public FrameLayout flAd;

		public RelativeLayout rlAd;
		public ImageView ivAdCover;
		public TextView tvAdName;
		public TextView tvAdPaper;
		public Button btnAdAction;

		/**
		 * Download state copied from the state map in getView and then moved by onClick: 1 becomes
		 * 5 on pause, 5 becomes 1 on resume, and 1 is set after a download starts.
		 */
		public int state = 0;
		/**
		 * Cleared each time a recycled holder is rebound.
		 */
		public boolean needsRefresh = false;
		public int position;
		/**
		 * Filled by the worker thread in onClick; downloadMaterial builds its own URL from
		 * materialBaseUrl.
		 */
		public String downloadUrl;
		public String iconUrl;
		/**
		 * Material bound to this row; onClick reads its id, pro flag, type and version from here.
		 */
		public Material item;
	}

	private SuperListview listView;
	/**
	 * When true, each download that starts successfully also logs an analytics event for the
	 * push-message origin.
	 */
	private Boolean fromPushMessage = false;
/**
 * The inflater comes from the argument, else from context, else from the application instance. The
 * image options show the same placeholder while loading, for empty URIs and on failure, decode as
 * RGB_565, and cache in memory and on disk.
 */
public MaterialListViewAdapter(LayoutInflater inflater, Context context,
			SuperListview listView, Boolean fromPushMessage) {
		this.context = context;
		this.listView = listView;
		if (inflater != null) {
			this.inflater = inflater;
		} else if (context != null) {
			this.inflater = LayoutInflater.from(context);
		}else{
			this.inflater=LayoutInflater.from(VideoEditorApplication
					.getInstance());
		}
		materialList = new ArrayList<Object>();
		// 对显示图片配置项进行初始化
		imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo)
				.showImageOnFail(R.drawable.photo)
				.resetViewBeforeLoading(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisk(true).cacheInMemory(true).build();
		// 网络请求地址前缀
		materialBaseUrl = ConfigServer.getMaterialUrl() + "downMaterialItem&";
		this.fromPushMessage = fromPushMessage;
	}

	/**
	 * Appends rather than replaces. A null or empty list is ignored entirely, including the
	 * notification, and notifyDataSetChanged runs only when the flag asks for it, so callers can
	 * batch appends.
	 */
	public void setList(ArrayList<Material> materialLst,
			boolean isNotifyDataSetChanged) {
		if (materialLst != null && materialLst.size() > 0) {
			this.materialList.addAll(materialLst);
			LogUtil.debug("MaterialListViewAdapter",
					"setList() materialLst.size()" + this.materialList.size());
			if (isNotifyDataSetChanged) {
				notifyDataSetChanged();
			}
		}

	}

	/**
	 * Does not notify, so the list keeps showing old rows until a later notification.
	 */
	public void clear() {
		this.materialList.clear();
	}

	@Override
	public int getCount() {
		return (this.materialList != null) ? this.materialList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.materialList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after clear.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// 复用convertView
		MaterialViewHolder viewHolder;
		// Every element is cast to Material, including ad rows, which are Materials whose
		// getAdType() is 1 or 2.
		final Material m = (Material) getItem(position);

		if (v == null) {
			// 设置item根view
			v = inflater.inflate(R.layout.material_sticker_listview_item,
					parent, false);
		}
		// 通过getTag重新获取viewHolder
		viewHolder = (MaterialViewHolder) v.getTag();
		// A new holder is filled from the view's children. A recycled view already carries a
		// holder from an earlier bind of any row kind, because every branch below stores it with
		// setTag.
		if (viewHolder == null) {
			viewHolder = new MaterialViewHolder();

			// 为viewHolder的控件赋值
			viewHolder.flMaterialItem = (FrameLayout) v
					.findViewById(R.id.fl_material_material_item);
			viewHolder.ivCover = (ImageView) v
					.findViewById(R.id.iv_cover_material_item);
			viewHolder.tvName = (TextView) v
					.findViewById(R.id.tv_name_material_item);
			viewHolder.tvPaper = (TextView) v
					.findViewById(R.id.tv_paper_material_item);
			viewHolder.ivComplete = (ImageView) v
					.findViewById(R.id.iv_complete_material_item);
			viewHolder.ivUpdate = (ImageView) v
					.findViewById(R.id.iv_update_material_item);
			viewHolder.ivNew = (ImageView) v
					.findViewById(R.id.iv_new_material_item);
			viewHolder.flAd = (FrameLayout) v
					.findViewById(R.id.fl_ad_material_item);

			viewHolder.rlAd = (RelativeLayout) v.findViewById(R.id.rl_ad);
			viewHolder.ivAdCover = (ImageView) v
					.findViewById(R.id.iv_ad_cover_material_item);
			viewHolder.tvAdName = (TextView) v
					.findViewById(R.id.tv_ad_name_material_item);
			viewHolder.tvAdPaper = (TextView) v
					.findViewById(R.id.tv_ad_paper_material_item);
			viewHolder.btnAdAction = (Button) v
					.findViewById(R.id.btn_ad_action_material_item);
		} else {
			// 默认不需要刷新
			viewHolder.needsRefresh = false;
		}

		// A null entry returns the view unchanged, keeping whatever its last bind left.
		if(m==null)
		{
			return v;
		}
		// 数据为直接广告对象
		if (m.getAdType() == 1) {
			// FB广告
			final NativeAd ad = FaceBookNativeAdForMaterialList.getInstace().ad;
			// The ad object is a shared instance, so each bind of an ad row replaces its listener;
			// only clicks are reported to analytics.
			ad.setAdListener(new AdListener() {

				@Override
				public void onError(Ad ad, AdError error) {
					LogUtil.debug("MaterialListViewAdapter", "Ad failed to load");
				}

				@Override
				public void onAdLoaded(Ad ad) {
					LogUtil.debug("MaterialListViewAdapter", "Ad onAdLoaded");
				}

				@Override
				public void onAdClicked(Ad ad) {
					LogUtil.debug("MaterialListViewAdapter", "Ad Clicked");
					com.umeng.analytics.MobclickAgent.onEvent(context,
							"CLICK_FACEBOOK_NATIVEAD_IN_STICKERDOWNLOAD");
				}
			});
			// Ad rows hide the material frame and show the ad frame, and material rows do the
			// reverse; both are set because views are recycled across row kinds.
			viewHolder.flMaterialItem.setVisibility(View.GONE);
			viewHolder.flAd.setVisibility(View.VISIBLE);
			viewHolder.tvAdName.setText(ad.getAdTitle());
			viewHolder.tvAdPaper.setText(ad.getAdBody());
			viewHolder.btnAdAction.setText(ad.getAdCallToAction());
			NativeAd.downloadAndDisplayImage(ad.getAdIcon(),
					viewHolder.ivAdCover);
			// Ties taps on the whole ad frame to the shared ad.
			FaceBookNativeAdForMaterialList.getInstace().ad
					.registerViewForInteraction(viewHolder.flAd);
			v.setTag(viewHolder);
		} else if (m.getAdType() == 2) {
			// PingStart广告
			final com.dorlelor.adsdk.click.AdItem ad = PingStartUtilAdMaterialListSolo.getInstace().ad;
			viewHolder.flMaterialItem.setVisibility(View.GONE);
			viewHolder.flAd.setVisibility(View.VISIBLE);
			ad.loadIcon(viewHolder.ivAdCover);
			viewHolder.tvAdName.setText(ad.getTitle());
			viewHolder.tvAdPaper.setText(ad.getBody());
			viewHolder.btnAdAction.setText(ad.getCallToAction());
			// Registers the ad frame with the ad manager so its taps go to this ad item.
			PingStartUtilAdMaterialListSolo.getInstace().nativeAdsManager
					.registerNativeView(ad, viewHolder.flAd);
			v.setTag(viewHolder);
		} else {

			viewHolder.flMaterialItem.setVisibility(View.VISIBLE);
			viewHolder.flAd.setVisibility(View.GONE);

			// 实体对象赋值到hodler关联对象
			viewHolder.tvName.setText(m.getMaterial_name());
			viewHolder.tvPaper.setText(m.getMaterial_paper());

			String iconUrl;
			iconUrl = m.getMaterial_icon();
			viewHolder.iconUrl = iconUrl;
			// The pro badge wins over the new badge: a material with both flags shows only the pro
			// icon.
			if (m.getIs_pro() == 1) {
				viewHolder.ivNew.setImageResource(R.drawable.bg_pro_material_icon);
				viewHolder.ivNew.setVisibility(View.VISIBLE);
			} else if (m.getIs_new() == 1) {
				viewHolder.ivNew.setImageResource(R.drawable.bg_new_version_mark);
				viewHolder.ivNew.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivNew.setVisibility(View.GONE);
			}

			VideoEditorApplication.getInstance().displayImage(iconUrl,
					viewHolder.ivCover, imageOptions);
			// A missing map entry counts as state 0. The holder state is reset first so that a
			// recycled holder never keeps another row's state.
			int i = 0;
			viewHolder.state = 0;
			if (VideoEditorApplication.getInstance().getMaterialStateMap()
					.get(m.getId()) != null) {
				i = VideoEditorApplication.getInstance().getMaterialStateMap()
						.get(m.getId());
				LogUtil.debug("MaterialListViewAdapter", "not null"+"   getMaterial_name"
						+ m.getMaterial_name() + ";   material_id" + m.getId()
						+ ";  i" + i);
			} else {
				LogUtil.debug("MaterialListViewAdapter", "null"
						+ "   getMaterial_name" + m.getMaterial_name()
						+ ";   material_id" + m.getId() + ";  i0");
			}
			// Hidden before the switch, so only case 4 shows the update mark on a recycled row.
			viewHolder.ivUpdate.setVisibility(View.GONE);
			switch (i) {
			case 0:
				LogUtil.debug("MaterialListViewAdapter", 
						"case0   iv_new     holder.state = 0  itemposition"
								+ "为" + position);

				viewHolder.ivComplete.setVisibility(View.GONE);
				viewHolder.state = 0;
				break;
			case 1:// 显示下载中（loading button）
				// 获取下载中的实体
				if (VideoEditorApplication.getInstance().taskList
						.get(m.getId()) != null
						&& VideoEditorApplication.getInstance().taskList
								.get(m.getId()).state == 6) {
					LogUtil.debug("MaterialListViewAdapter", "taskList state=6");
					viewHolder.ivComplete.setVisibility(View.GONE);
					SiteInfoBean bean = VideoEditorApplication.getInstance()
							.taskList.get(m.getId());
					break;

				}
				viewHolder.ivComplete.setVisibility(View.GONE);
				LogUtil.debug("MaterialListViewAdapter", 
						"case1   iv_loading     holder.state = 1   itemposition"
								+ "为" + position);

				viewHolder.state = 1;
				SiteInfoBean bean = VideoEditorApplication.getInstance()
						.taskList.get(m.getId());
				if (bean != null) {
					int progress = 0;

					// Percent with truncation. Bytes come from the file on disk if it exists, else
					// from the bean's recorded length; for example, 2567 of 10000 bytes gives
					// floor(256.7) = 256, and integer division by 10 gives 25.
					File file = new File(bean.sFilePath + File.separator
							+ bean.sFileName);
					progress = (int) Math
							.floor(((float) (file.exists() ? file.length()
									: bean.downloadLength) / (float) bean.fileSize) * 1000) / 10;
				}
				break;
			case 2:
				LogUtil.debug("MaterialListViewAdapter", 
						"case1   View.GONE holder.state = 2  itemposition"
								+ "为" + position);
				viewHolder.state = 2;
				viewHolder.ivComplete.setVisibility(View.GONE);
				break;
			case 3:// 显示查看按钮（新查看按钮）
				viewHolder.state = 3;
				viewHolder.ivComplete.setVisibility(View.VISIBLE);
				break;

			case 4: // 显示查看更新按钮
				viewHolder.ivComplete.setVisibility(View.GONE);
				viewHolder.ivUpdate.setVisibility(View.VISIBLE);
				viewHolder.state = 4;
				break;
			case 5:
				LogUtil.debug("MaterialListViewAdapter", 
						"case1  iv_pause     holder.state = 5  itemposition"
								+ "为" + position);

				viewHolder.ivComplete.setVisibility(View.GONE);

				viewHolder.state = 5;
				SiteInfoBean bean1 = VideoEditorApplication.getInstance()
						.taskList.get(m.getId());
				break;
			// Any state outside 0 to 5 is shown as complete and stored as 3.
			default:
				LogUtil.debug("MaterialListViewAdapter", 
						"default  View.GONE    holder.state = 3    itemposition"
								+ "为" + position);
				viewHolder.state = 3;
				viewHolder.ivComplete.setVisibility(View.VISIBLE);
			}
			viewHolder.item = m;
			viewHolder.position = position;

			// onClick takes the holder from the tapped view's tag, which ties the tap back to this
			// row's material and state.
			viewHolder.ivCover.setTag(viewHolder);
			// Tagged with play followed by the id, for example play12 for id 12.
			viewHolder.ivComplete.setTag("play" + m.getId());

			v.setTag(viewHolder);
		}

		return v;
	}

	/**
	 * Acts only for views whose id is -1 (View.NO_ID), and their tag must hold a
	 * MaterialViewHolder. Any other id falls to default and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case -1:
			currentHolder = (MaterialViewHolder) v.getTag();
			//当前取出的素材为pro素材，非购买用户且非开启pro素材使用
			if(currentHolder.item.getIs_pro()==1&&!VideoEditorApplication.isProUser()){
				MaterialDialogs.showBuyProDialog(context);
				break;
			}
			// Type 5 materials use a different host and path from the rest. The choice is stored
			// in the shared field that downloadMaterial reads later.
			if (currentHolder.item.getMaterial_type() == 5) {
				materialBaseUrl = ConfigServer.getZoneUrl()
						+ "/themeClient/downloadMaterial.htm?";
			} else {
				materialBaseUrl = ConfigServer.getMaterialUrl()
						+ "downMaterialItem&";
			}
			if (VideoEditorApplication.getInstance().taskList
					.get(currentHolder.item.getId()) != null) {
				LogUtil.debug("MaterialListViewAdapter", 
						"VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state"
								+ VideoEditorApplication.getInstance()
										.taskList
										.get(currentHolder.item.getId()).state);
			}
			// Checked first: a task with state 6 is resumed whatever the holder state is, except
			// 3. Its map entry is set to 1 before the resume call, and without network only a
			// toast appears.
			if (VideoEditorApplication.getInstance().taskList
					.get(currentHolder.item.getId()) != null
					&& VideoEditorApplication.getInstance().taskList
							.get(currentHolder.item.getId()).state == 6
					&& currentHolder.state != 3) {
				LogUtil.debug("MaterialListViewAdapter", 
						"holder1.item.getId()" + currentHolder.item.getId());
				LogUtil.debug("MaterialListViewAdapter", 
						"holder1.state" + currentHolder.state);
				LogUtil.debug("MaterialListViewAdapter", "state == 6");
				if (NetworkUtil.isNetworkAvailable(context)) {
					final SiteInfoBean bean = VideoEditorApplication
							.getInstance().taskList
							.get(currentHolder.item.getId());
					VideoEditorApplication.getInstance().getMaterialStateMap()
							.put(bean.materialID, 1);
					MaterialDownloader.resumeDownload(bean, context);
					currentHolder.state = 1;
				} else {
					ToastUtil.show(R.string.network_connect_error, -1, 0);
				}
			} else if (currentHolder.state == 0) {
				// New download: the URL is built off the main thread, and message 1 carries
				// oldVerCode 0 to the handler, which starts the download.
				if (NetworkUtil.isNetworkAvailable(context)) {// 调用系统网络判断接口
					// 添加下载任务

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {

								int oldVerCode = 0;
								// For example, id 12, version 3 and language en give the prefix
								// plus lang=en&osType=1&materialId=12&verCode=0&newVerCode=3,
								// followed by &pkgname= and the package name.
								currentHolder.downloadUrl = materialBaseUrl
										+ "lang="
										+ VideoEditorApplication.language
										+ "&osType=1&materialId="
										+ currentHolder.item.getId()
										+ "&verCode="
										+ oldVerCode
										+ "&newVerCode="
										+ currentHolder.item.getVer_code()
										+ "&pkgname="
										+ VideoEditorApplication.packageName;
								Message message = Message.obtain();
								message.what = 1;
								Bundle b = new Bundle();
								b.putInt("oldVerCode", oldVerCode);
								message.setData(b);
								downloadHandler.sendMessage(message);
							} catch (Exception e) {
								e.printStackTrace();

							}

						}

					}).start();

				} else {
					ToastUtil.show(R.string.network_bad, -1, 0);
				}
			} else if (currentHolder.state == 4) {

				// 获取本地素材版本
				if (NetworkUtil.isNetworkAvailable(context)) {// 调用系统网络判断接口
					// 添加下载任务
					LogUtil.debug("MaterialListViewAdapter", 
							"holder1.item.getId()" + currentHolder.item.getId());
					// Update: the installed version comes from the stored download record, or 0
					// when there is none. It goes into the URL and into the message, so the
					// handler passes it on as verCode.
					SiteInfoBean siteInfoBean = VideoEditorApplication
							.getInstance().getDownloadManager()
							.siteInfoDao
							.getSiteInfo(currentHolder.item.getId());
					final int oldVerCode;
					if (siteInfoBean != null) {
						oldVerCode = siteInfoBean.materialVerCode;
					} else {
						oldVerCode = 0;
					}

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								currentHolder.downloadUrl = materialBaseUrl
										+ "lang="
										+ VideoEditorApplication.language
										+ "&osType=1&materialId="
										+ currentHolder.item.getId()
										+ "&verCode="
										+ oldVerCode
										+ "&newVerCode="
										+ currentHolder.item.getVer_code();
								Message message = Message.obtain();
								message.what = 1;
								Bundle b = new Bundle();
								b.putInt("oldVerCode", oldVerCode);
								message.setData(b);
								downloadHandler.sendMessage(message);
							} catch (Exception e) {
								e.printStackTrace();

							}

						}

					}).start();

				} else {
					ToastUtil.show(R.string.network_bad, -1, 0);
				}
			} else if (currentHolder.state == 1) {
				LogUtil.debug("MaterialListViewAdapter", "设置holder1.state = 5");
				LogUtil.debug("MaterialListViewAdapter", 
						"holder1.item.getId()" + currentHolder.item.getId());
				// Pausing moves both the holder and the map entry to 5, so the next tap or rebind
				// sees the paused state.
				currentHolder.state = 5;

				SiteInfoBean siteInfoBean = VideoEditorApplication
						.getInstance().taskList
						.get(currentHolder.item.getId());
				LogUtil.debug("MaterialListViewAdapter", "siteInfoBean" + siteInfoBean);
				if (siteInfoBean != null) {
					LogUtil.debug("MaterialListViewAdapter", 
							"siteInfoBean.materialID " + siteInfoBean.materialID);
					LogUtil.debug("MaterialListViewAdapter", 
							"siteInfoBean.state " + siteInfoBean.state);
				}

				VideoEditorApplication
						.getInstance()
						.getDownloadManager()
						.pauseDownload(
								VideoEditorApplication.getInstance()
										.taskList
										.get(currentHolder.item.getId()));
				VideoEditorApplication
						.getInstance()
						.getMaterialStateMap()
						.put(currentHolder.item.getId(), 5);
			} else if (currentHolder.state == 5) {
				// Resumes only when a task entry exists; otherwise the tap does nothing. Without
				// network, only the toast appears.
				if (NetworkUtil.isNetworkAvailable(context)) {
					if (VideoEditorApplication.getInstance().taskList
							.get(currentHolder.item.getId()) != null) {
						currentHolder.state = 1;
						SiteInfoBean bean1 = VideoEditorApplication
								.getInstance().taskList
								.get(currentHolder.item.getId());
						VideoEditorApplication.getInstance()
								.getMaterialStateMap()
								.put(currentHolder.item.getId(), 1);
						MaterialDownloader
								.resumeDownload(VideoEditorApplication.getInstance()
										.taskList
										.get(currentHolder.item.getId()),
										context);
					}
				} else {
					ToastUtil.show(R.string.network_connect_error, -1, 0);
				}
			} else if (currentHolder.state == 2) {
				// Taps on state 2 change nothing.
				currentHolder.state = 2;
			} else if (currentHolder.state == 3) {// 查看子项目
				// State 3 opens the detail screen, passing the material under the extra key
				// material.
				Intent intent = new Intent(context, MaterialDetailActivity.class);
				intent.putExtra("material", currentHolder.item);
				context.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created without an explicit Looper, so it runs on the Looper of the thread that built the
	 * adapter. It reads currentHolder when the message is handled; on a successful start it sets
	 * that holder's state to 1 and logs the push event if fromPushMessage is set.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				LogUtil.debug("MaterialListViewAdapter", "msg.getData().getIntoldVerCode"
						+ msg.getData().getInt("oldVerCode", 0));
				LogUtil.debug("MaterialListViewAdapter", "holder1.state"
						+ currentHolder.state);
				if (downloadMaterial(currentHolder.item,
						currentHolder.item.getMaterial_name(),
						currentHolder.state,
						msg.getData().getInt("oldVerCode", 0))) {
					if (fromPushMessage) {
						com.umeng.analytics.MobclickAgent
								.onEvent(
										context,
										"MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
					}
					currentHolder.state = 1;
				}
				break;
			}
		}
	};

	/**
	 * Returns true only when MaterialDownloader reports the string 0 in result[1]. The URL has the
	 * same shape as in onClick, without the package name, and uses materialBaseUrl as it stands at
	 * call time.
	 */
	private boolean downloadMaterial(Material materialItem, String materialName,
			int state, int materialVerCode) {
		String materialUrl = materialBaseUrl + "lang="
				+ VideoEditorApplication.language + "&osType=1&materialId="
				+ materialItem.getId() + "&verCode=" + materialVerCode
				+ "&newVerCode=" + materialItem.getVer_code();

		String sSavePath = FileManager.getMaterialDir();
		// Type 5 files go to the theme directory; all other types go to the material directory.
		if (materialItem.getMaterial_type() == 5) {
			sSavePath = FileManager.getThemeNewDir();
		}

		String orderId = "" + materialItem.getId();
		String materialType;
		// materialType holds the material name, not its type; the numeric type travels as
		// materialType1.
		materialType = materialItem.getMaterial_name();
		String iconUrl, pubTime, materialPaper, materialDetail;
		iconUrl = materialItem.getMaterial_icon();
		int material_id = materialItem.getId();
		int materialType1 = materialItem.getMaterial_type();
		int materialVerCode1 = materialItem.getVer_code();
		int fileSize = materialItem.getFile_size();
		double priceD = materialItem.getPrice();
		materialPaper = materialItem.getMaterial_paper();
		materialDetail = materialItem.getMaterial_detail();
		pubTime = materialItem.getPub_time();
		int isNewI = materialItem.getIs_new();
		String material_mid = materialItem.getMaterial_pic();
		int material_big_type = materialItem.getMaterial_sort();
		Gson gson = new Gson();
		// The item list reaches the bean as JSON text.
		String itemList = gson.toJson(materialItem.getItemlist());
		LogUtil.debug("MaterialListViewAdapter", "itemList为" + itemList);

		// A blank serialized list stops here with a retry toast and returns false.
		if (itemList != null && itemList.trim().length() > 0) {
			// The holder state is passed through; state 4 tags the bean with supdate, and every
			// other state with an empty string.
			SiteInfoBean bean = new SiteInfoBean(materialUrl, sSavePath,
					orderId, 0, materialType, iconUrl, material_id,
					materialItem.music_id, materialType1, materialVerCode,
					materialVerCode1, priceD, materialPaper,
					materialDetail, pubTime, isNewI, material_mid,
					material_big_type, itemList, fileSize, state,
					1, null, null, null, state == 4 ? "supdate" : "");

			String result[] = MaterialDownloader.startDownload(bean, context);
			if (result[1] != null && result[1].equals("0")) // 下载任务添加成功
				return true;
		} else {
			ToastUtil.show(R.string.download_fail_try_again, -1, 0);

		}

		return false;
	}
}
