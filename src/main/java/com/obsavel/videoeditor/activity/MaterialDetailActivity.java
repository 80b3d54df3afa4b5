/*
 * Shows one downloadable material passed in as the serialized "material" intent extra: its icon,
 * picture, name, date and price, a status text, and a single button. The button's meaning comes
 * from downloadState, which refreshDownloadState derives from the application-wide material state
 * map and task list. Clicks start a download (via handler message 1 and startDownload), pause it,
 * resume it, or return the material id to the caller with result code 6. The activity registers as
 * the download listener, and its onProgress, onError and onFinish callbacks post handler messages
 * 5, 6 and 4. Those messages update the button and the status text.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.videomaker.videomusic.R;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.helper.ActivityHelper;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloader;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.MaterialDialogs;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.ConfigServer;

public class MaterialDetailActivity extends BaseActivity implements
		OnClickListener, MaterialDownloadListener {

	/**
	 * Filled from the intent extra in onCreate and dereferenced everywhere without null checks, so
	 * callers must always supply the "material" extra.
	 */
	private Material material = null;
	private RelativeLayout backLayout = null;
	private TextView titleView = null;
	private TextView processText = null;

	/**
	 * Built with no placeholders, so the icon and the picture stay blank while loading and on
	 * failure; initViews uses these options for both images.
	 */
	private DisplayImageOptions picOptions = null;
	private DisplayImageOptions iconOptions = null;
	/**
	 * Base URL chosen in onCreate by material type; startDownload appends "lang=..." directly, so
	 * the base already ends in '?' or '&'.
	 */
	private String downloadUrl = null;
	private ImageView picView = null;
	private Button downloadButton = null;

	private Context context = null;

	// /// 广告相关
	private FrameLayout adLayout = null;
	private ImageView ivAdIcon = null;
	private ImageView shuffleIcon = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_detail);
		context = this;
		material = (Material) getIntent().getSerializableExtra("material");
		picOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(null)
				.showImageOnFail(null)
				.showImageOnLoading(null)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型//
				.considerExifParams(true)
				.build(); // 构建完成

		// Type 5 uses the theme zone endpoint; startDownload also stores type 5 files in the theme
		// directory instead of the material directory.
		if (material.getMaterial_type() == 5) {
			downloadUrl = ConfigServer.getZoneUrl() + "/themeClient/"
					+ "downloadMaterial.htm?";
		} else {
			downloadUrl = ConfigServer.getMaterialUrl() + "downMaterialItem&";
		}
		iconOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.materialdetailactivity_defult_icon)
				.showImageOnFail(R.drawable.materialdetailactivity_defult_icon)
				.showImageOnLoading(R.drawable.materialdetailactivity_defult_icon)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型//
				.considerExifParams(true)
				.build(); // 构建完成
		// The activity receives callbacks for every download, so each callback below filters on
		// the material id before touching the UI.
		VideoEditorApplication.getInstance().downloadListener = this;
		initViews();
		// Must run after initViews, because it writes to downloadButton and processText, which
		// initViews looks up.
		refreshDownloadState();
		//友盟统计
		if (!VideoEditorApplication.language.equals("zh-CN")) {
			MobclickAgent.onEvent(context, "INTO_MATERIAL_DETAIL_PAGE");
		}
	}
	private ActivityHelper activityHelper = new ActivityHelper(this);
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void initAdViews() {
		adLayout = (FrameLayout) findViewById(R.id.fr_app_ad_material);
		ivAdIcon = (ImageView) findViewById(R.id.iv_ad_read_material);
		shuffleIcon = (ImageView) findViewById(R.id.iv_shuffle_icon_material);
		// ivAdIcon is looked up before this check, so onResume can safely set its visibility even
		// when the ad frame is hidden here.
		if (!VideoEditorApplication.adEnabled) {
			adLayout.setVisibility(View.GONE);
		} else if (VideoEditorApplication.isWipeoffAd) {
			adLayout.setVisibility(View.GONE);
		} else {
			adLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//友盟统计
					MobclickAgent.onEvent(context,
							"STICKERPAGE_CLICK_SHUFFLE_ICON");
					AdTrafficControl.getInstace().onClickAd(
							MaterialDetailActivity.this, "STICKER");
				}
			});
			String defultAppIconPath = VsCommunityKeySharedPreferences.get(
					this, "xvideoshoweditor_stickerdefulticon");
			// An empty stored path means no custom icon, so the bundled default drawable is used;
			// the same drawable is the fallback when no bitmap can be loaded from a stored path.
			if (defultAppIconPath.equals("")) {
				shuffleIcon
						.setImageResource(R.drawable.materialdetailactivity_defult_icon);
			} else {
				Bitmap bitmap = AdTrafficControl.getInstace().getBitmapByPath(defultAppIconPath);
				if (bitmap!=null) {
					shuffleIcon.setImageBitmap(bitmap);
				}else{
					shuffleIcon
							.setImageResource(R.drawable.materialdetailactivity_defult_icon);
				}
			}
			if (AdTrafficControl.getInstace().isShowTips()) {
				ivAdIcon.setVisibility(View.VISIBLE);
			} else {
				ivAdIcon.setVisibility(View.GONE);
			}
		}

	}

	private void initViews() {

		initAdViews();

		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(material.getMaterial_name());
		ImageView iconView = (ImageView) findViewById(R.id.iv_material_icon_emoji_detail);
		VideoEditorApplication.getInstance().displayImage(material.getMaterial_icon(),
				iconView, picOptions);
		TextView nameView = (TextView) findViewById(R.id.tv_material_name_emoji_detail);
		nameView.setText(material.getMaterial_name());
		TextView timeView = (TextView) findViewById(R.id.tv_material_pub_time_emoji_detail);
		timeView.setText(material.getPub_time());
		TextView priceView = (TextView) findViewById(R.id.tv_emoji_price_emoji_detail);
		// A price of exactly 0 shows the localized free label; any other price is prefixed with
		// "$" and formatted with the pattern "#0.00".
		if (material.getPrice() == 0) {
			priceView.setText(context.getResources().getString(
					R.string.material_free_price));
		} else {
			priceView.setText("$"
					+ SystemUtility.formatDoublePrice(material.getPrice(),
							"#0.00"));
		}
		processText = (TextView) findViewById(R.id.tv_process_material_materail_detail);

		picView = (ImageView) findViewById(R.id.iv_material_pic);
		VideoEditorApplication.getInstance().displayImage(material.getMaterial_pic(),
				picView, picOptions);
		// Hidden until onWindowFocusChanged has a measured height and has resized the view, so the
		// unscaled image never flashes on screen.
		picView.setVisibility(View.INVISIBLE);

		downloadButton = (Button) findViewById(R.id.btn_emoji_download_materail_detail);
		downloadButton.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-evaluated on every return to the foreground, so the tips marker reflects the current
		// ad state rather than the state at creation.
		if (VideoEditorApplication.adEnabled) {
			AdTrafficControl.getInstace().showTips(this, "STICKER");
			if (AdTrafficControl.getInstace().isShowTips()) {
				ivAdIcon.setVisibility(View.VISIBLE);
			} else {
				ivAdIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * firstFocus makes the resize run only on the first focus change; layoutRetryCount bounds how
	 * often the resize re-polls for a non-zero height.
	 */
	private boolean firstFocus = true;
	private int layoutRetryCount = 0;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (firstFocus) {
			firstFocus = false;
			// The first check runs 50 ms after first focus. While the height is still 0, it
			// reposts itself with delays of 50*(n+1) ms: 50, 100, … 1000. After 20 retries, about
			// 10.55 s of waiting in total, it gives up and the picture stays invisible.
			handler.postDelayed(new Thread() {
				@Override
				public void run() {
					int picHeight = picView.getHeight();
					LogUtil.debug("MaterialDetailActivity", "ivMaterialPic picHeight:" + picHeight);
					if (picHeight > 0) {
						// 这里可以取得PICVIEW的高度和宽度
						int picWidth = picView.getWidth();
						LogUtil.debug("MaterialDetailActivity", "ivMaterialPic picWidth:" + picWidth);
						LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(
								picWidth,
								(int) (picHeight * (picWidth / 600f)));
						paras.gravity = Gravity.CENTER_HORIZONTAL;
						// setMargins takes raw pixels, so the 10 px vertical gap is not
						// density-scaled.
						paras.setMargins(0, 10, 0, 10);
						picView.setLayoutParams(paras);
						picView.setScaleType(ScaleType.FIT_CENTER);
						picView.setVisibility(View.VISIBLE);
					} else {
						if (layoutRetryCount < 20) {
							handler.postDelayed(this,
									50 * (layoutRetryCount + 1));
							layoutRetryCount++;
						}
					}
				}
			}, 50);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	// 刷新素材下载状态
	private void refreshDownloadState() {
		// Reset first, so a material with no entry in the state map falls through as 0 (not
		// downloaded).
		downloadState = 0;
		int i = 0;
		if (VideoEditorApplication.getInstance().getMaterialStateMap()
				.get(material.getId()) != null) {
			i = VideoEditorApplication.getInstance().getMaterialStateMap()
				.get(material.getId());
			LogUtil.info("MaterialDetailActivity", "not null   getMaterial_name"+material.getMaterial_name()+";   material_id"+material.getId()+";  i"+i);
		}else{
			LogUtil.info("MaterialDetailActivity", "null   getMaterial_name"+material.getMaterial_name()+";   material_id"+material.getId()+";  i"+"0");
		}
		// Map values give these UI states: 0 download, 1 in progress, 2 done and applied (button
		// disabled), 3 done and ready to apply, 4 update available, 5 paused, and anything else
		// hides the controls.
		switch (i) {
		case 0:
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.setText("");
			processText.setText(context.getResources().getString(
					R.string.material_downlaod_state));
			downloadState = 0;
			break;
		case 1:
			// A task in state 6 is shown like a fresh download while downloadState stays 0;
			// onClick checks for state 6 first and resumes that task instead of starting a new
			// one.
			if (VideoEditorApplication.getInstance().taskList.get(material.getId()) != null
					&& VideoEditorApplication.getInstance().taskList
							.get(material.getId()).state == 6) {
				LogUtil.info("MaterialDetailActivity", "taskList state=6");
				downloadButton.setVisibility(View.VISIBLE);
				downloadButton.setText("");
				processText.setVisibility(View.VISIBLE);
				processText.setText(context.getResources().getString(
						R.string.material_downlaod_state));
				SiteInfoBean siteinfoBean = VideoEditorApplication.getInstance().taskList
						.get(material.getId());
			} else {
				downloadButton.setVisibility(View.VISIBLE);
				downloadButton.setText("");
				downloadState = 1;
				processText.setVisibility(View.VISIBLE);
				SiteInfoBean siteinfoBean = VideoEditorApplication.getInstance().taskList
						.get(material.getId());
				if (siteinfoBean != null) {
					File divxFile = new File(siteinfoBean.sFilePath
							+ File.separator + siteinfoBean.sFileName);
					int progress = 0;
					// Progress is read from the partial file size on disk when the file exists,
					// otherwise from the task's downloadLength. Both are floored to tenths of a
					// percent and then integer-divided by 10. For example, 2,345 of 10,000 bytes
					// gives 234 / 10 = 23%.
					if (divxFile.exists()) {
						progress = (int) Math.floor(divxFile.length() * 1.0F
								/ siteinfoBean.fileSize * 1000f) / 10;
					} else {
						progress = (int) Math.floor(siteinfoBean
								.downloadLength
								* 1.0F
								/ siteinfoBean.fileSize * 1000f) / 10;
					}
					processText.setText(progress + "%");
				} else {
					processText.setText("0%");
				}
			}
			break;
		case 2:
			downloadState = 2;
			processText.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton
					.setText(context.getResources().getString(
							R.string.material_complete_state));
			downloadButton.setEnabled(false);
			downloadButton
					.setBackgroundResource(R.drawable.btn_download_complete_material);
			break;
		case 3:
			downloadState = 3;
			processText.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.setText(context.getResources().getString(
					R.string.material_apply));
			downloadButton
					.setBackgroundResource(R.drawable.btn_apply_material);
			break;
		case 4:
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.setText("");
			processText.setVisibility(View.VISIBLE);
			processText.setText(context.getResources().getString(
					R.string.material_updtae_state));
			downloadState = 4;
			break;
		case 5:
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.setText("");
			processText.setVisibility(View.VISIBLE);
			processText.setText(context.getResources().getString(
					R.string.material_pause_state));
			downloadState = 5;
			SiteInfoBean siteinfoBean = VideoEditorApplication.getInstance()
					.taskList.get(material.getId());
			break;
		default:
			downloadButton.setVisibility(View.GONE);
			processText.setVisibility(View.GONE);
			// The default branch hides both controls but records state 3, so no click can reach
			// the apply path while they are hidden.
			downloadState = 3;
			break;
		}
	}

	// 开始下载素材
	private boolean startDownload(Material material, int state, int oldVerCode) {
		if (material == null) {
			return false;
		}
		// Example: base + "lang=en&osType=1&materialId=12&verCode=0&newVerCode=3&pkgname=...".
		// verCode is the locally stored version, and newVerCode is the server version.
		String urlstr = downloadUrl + "lang=" + VideoEditorApplication.language
				+ "&osType=1&materialId=" + material.getId() + "&verCode="
				+ oldVerCode + "&newVerCode=" + material.getVer_code()
				+ "&pkgname=" + VideoEditorApplication.packageName;
		String filePath = "";
		if (material.getMaterial_type() == 5) {
			filePath = FileManager.getThemeNewDir();
		} else {
			filePath = FileManager.getMaterialDir();
		}
		// The download is saved under the material id as its file name, inside the theme or
		// material directory chosen above.
		String fileName = "" + material.getId();
		int materialVerCode = oldVerCode;
		Gson gson = new Gson();
		String itemList = gson.toJson(material.getItemlist());
		LogUtil.info("MaterialDetailActivity", "itemList为" + itemList);
		// The item list is serialized with Gson and passed along; a blank result aborts with a
		// retry toast.
		if (itemList == null || itemList.trim().length() <= 0) {
			ToastUtil.show(R.string.download_fail_try_again, -1, 0);
			return false;
		}
		SiteInfoBean siteInfoBean = new SiteInfoBean(urlstr, filePath, fileName,
				0, material.getMaterial_name(),
				material.getMaterial_icon(), material.getId(),
				material.getMusic_id(),
				material.getMaterial_type(), materialVerCode,
				material.getVer_code(), material.getPrice(),
				material.getMaterial_paper(),
				material.getMaterial_detail(),
				material.getPub_time(), material.getIs_new(),
				material.getMaterial_pic(),
				material.getMaterial_sort(), itemList,
				material.getFile_size(), state, 1, null, null, null,
				(state == 4) ? "supdate" : "");
		String[] str = MaterialDownloader.startDownload(siteInfoBean, this);
		if (str[1] != null && str[1].equals("0")) {
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Besides the codes listed, 5 means paused; the click handler, the handler messages and
	 * refreshDownloadState all read and write this field.
	 */
	private int downloadState = 0; // 默认未下载状态为0、1为下载中、2为下载完成已应用、3为下载完成点击应用、4为点击更新

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_emoji_download_materail_detail:
			// Pro-only materials open the purchase dialog for non-pro users, and nothing else
			// happens on that click.
			if (material.getIs_pro() == 1 && !VideoEditorApplication.isProUser()) {
				MaterialDialogs.showBuyProDialog(context);
				break;
			}
			if (VideoEditorApplication.getInstance().taskList.get(material.getId()) != null) {
				LogUtil.info("MaterialDetailActivity",
						"VideoEditorApplication.getInstance().taskList.get(material.getId()).state"
								+ VideoEditorApplication.getInstance().taskList
										.get(material.getId()).state);
			}
			// A task already in state 6 takes priority over downloadState, except when the
			// material is ready to apply (3). It is resumed, and the state map is set to 1 first
			// so other screens see it as downloading.
			if (VideoEditorApplication.getInstance().taskList.get(material.getId()) != null
					&& VideoEditorApplication.getInstance().taskList
							.get(material.getId()).state == 6
					&& downloadState != 3) {
				LogUtil.info("MaterialDetailActivity", "material.getId()"+material.getId());
				LogUtil.info("MaterialDetailActivity", "state"+downloadState);
				LogUtil.info("MaterialDetailActivity", "state == 6");
				if (NetworkUtil.isNetworkAvailable(MaterialDetailActivity.this)) {
					SiteInfoBean siteInfoBean = VideoEditorApplication
							.getInstance().taskList.get(material.getId());
					VideoEditorApplication.getInstance().getMaterialStateMap()
							.put(siteInfoBean.materialID, 1);
					MaterialDownloader.resumeDownload(siteInfoBean, this);

					downloadState = 1;
					downloadButton.setVisibility(View.VISIBLE);
					downloadButton.setText("");
					processText.setVisibility(View.VISIBLE);
					processText.setText(siteInfoBean.getProgressText() + "%");
					break;
				} else {
					ToastUtil.show(
							R.string.network_connect_error,
							-1, 0);
					break;
				}
			}
			// States 0 and 4 start a download. The previous version code comes from the stored
			// site info (0 if none). The start goes through handler message 1 so startDownload
			// runs in handleMessage, which passes it the current downloadState.
			if (downloadState == 0 || downloadState == 4) {
				// 点击下载
				if (!NetworkUtil.isNetworkAvailable(MaterialDetailActivity.this)) {
					ToastUtil.show(R.string.network_bad,
							-1, 0);
					break;
				}
				SiteInfoBean oldSiteInfo = VideoEditorApplication
						.getInstance().getDownloadManager().siteInfoDao.getSiteInfo(material.getId());
				int oldVerCode = 0;
				if (oldSiteInfo != null) {
					oldVerCode = oldSiteInfo.materialVerCode;
				}
				try {
					if (NetworkUtil.isNetworkAvailable(context)) {
						Message message = Message.obtain();
						message.what = 1;
						Bundle bundle = new Bundle();
						bundle.putInt("oldVerCode", oldVerCode);
						message.setData(bundle);
						handler.sendMessage(message);
					} else {
						ToastUtil.show(R.string.network_bad,
								-1, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			} else if (downloadState == 1) {
				// 修改为暂停下载
				// 设置状态成功后改变界面
				LogUtil.info("MaterialDetailActivity", "设置state = 5");
				LogUtil.info("MaterialDetailActivity", "material.getId()"+material.getId());
				downloadState = 5;
				downloadButton.setVisibility(View.VISIBLE);
				downloadButton.setText(context.getResources().getString(
						R.string.material_pause_state));
				processText.setVisibility(View.INVISIBLE);
				processText.setText(context.getResources().getString(
						R.string.material_pause_state));

				VideoEditorApplication.getInstance().getMaterialStateMap()
						.put(material.getId(), 5);
				SiteInfoBean pausedSiteInfoBean = VideoEditorApplication
						.getInstance().taskList.get(material.getId());

				LogUtil.info("MaterialDetailActivity", "siteInfoBean"+pausedSiteInfoBean);
				if (pausedSiteInfoBean != null) {
					LogUtil.info("MaterialDetailActivity", "siteInfoBean.materialID "+pausedSiteInfoBean.materialID);
					LogUtil.info("MaterialDetailActivity", "siteInfoBean.state "+pausedSiteInfoBean.state);
				}
				VideoEditorApplication.getInstance().getDownloadManager().pauseDownload(pausedSiteInfoBean);
				break;
			} else if (downloadState == 5) {
				if (NetworkUtil.isNetworkAvailable(MaterialDetailActivity.this)) {
					SiteInfoBean siteinfoBean = VideoEditorApplication
							.getInstance().taskList.get(material.getId());
					if (VideoEditorApplication.getInstance().taskList.get(material.getId()) != null) {
						// 继续下载中
						// 设置状态成功后改变界面
						downloadState = 1;
						processText.setVisibility(View.VISIBLE);
						downloadButton.setVisibility(View.VISIBLE);
						downloadButton.setText("");
						processText.setText(siteinfoBean.getProgressText()
								+ "%");
						VideoEditorApplication.getInstance()
								.getMaterialStateMap()
								.put(material.getId(),
										1);
						MaterialDownloader
								.resumeDownload(VideoEditorApplication
										.getInstance()
										.taskList
										.get(material.getId()), this);
					}
					break;
				} else {
					ToastUtil.show(
							R.string.network_connect_error,
							-1, 0);
					break;
				}
			} else if (downloadState == 2) {
				downloadState = 2;
				break;
			} else if (downloadState == 3) {
				intent = new Intent();
				intent.putExtra("apply_new_sticker_id", material.getId()); 
				((Activity) context).setResult(6, intent); 
				((Activity) context).finish();
				break;
			}
			break;
		case R.id.rl_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Created on the main thread with the activity, so messages from the download callbacks update
	 * views on the main looper.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 下载
				LogUtil.info("MaterialDetailActivity", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0 ));
				LogUtil.info("MaterialDetailActivity", "state" + downloadState);
				// downloadState is still 0 or 4 here, which decides whether startDownload tags the
				// task as an update.
				if (startDownload(material, downloadState, msg.getData()
						.getInt("oldVerCode", 0))) {
					downloadState = 1;
					downloadButton.setVisibility(View.VISIBLE);
					processText.setVisibility(View.VISIBLE);
					processText.setText("0%");
				}
				break;
			case 4:
				// 下载完成
				downloadState = 3;
				processText.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);
				downloadButton.setText(context.getResources().getString(
						R.string.material_apply));
				downloadButton
						.setBackgroundResource(R.drawable.btn_apply_material);
				break;
			case 5:
				// 下载进度
				if (downloadState != 5) {
					int pos = msg.getData().getInt("process");
					downloadButton.setText("");
					processText.setVisibility(View.VISIBLE);
					processText.setText(pos + "%");
				}
				break;
			case 6:
				// 下载出错
				downloadButton.setText("");
				processText.setText(context.getResources().getString(
						R.string.material_pause_state));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onProgress(Object result) {
		SiteInfoBean siteinfoBean = (SiteInfoBean) result;
		if (siteinfoBean != null
				&& siteinfoBean.materialID == material.getId()) {
			// getProgress is on a 0–1000 scale, so integer division by 10 yields a whole percent;
			// for example, 457 becomes 45.
			int pos = siteinfoBean.getProgress() / 10; // 得到下载0~100之间的数
			Message message = handler.obtainMessage();
			message.getData().putInt("process", pos);
			message.what = 5;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onError(Exception e, String materialID, Object result) {
		SiteInfoBean siteinfoBean = (SiteInfoBean) result;
		if (siteinfoBean != null
				&& siteinfoBean.materialID == material.getId()) {
			handler.sendEmptyMessage(6);
		}
	}

	@Override
	public void onFinish(Object result) {
		SiteInfoBean siteinfoBean = (SiteInfoBean) result;
		if (siteinfoBean != null
				&& siteinfoBean.materialID == material.getId()) {
			handler.sendEmptyMessage(4);
		}
	}
}
