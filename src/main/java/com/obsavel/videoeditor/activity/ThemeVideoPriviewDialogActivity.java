/*
 * Previews a downloadable material (usually a theme) in a dialog-style window and lets the user
 * download, pause, resume or apply it. onCreate reads the Material from the intent and picks the
 * download endpoint. It registers the activity as the application-wide download listener, restores
 * the button from the shared state map and task list, and autoplays the preview video. Button taps
 * in onClick move downloadState through its values and hand work to MaterialDownloader or the
 * download manager. Downloader callbacks are filtered by material id and posted to the handler,
 * which updates the button and percentage text.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloader;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheel;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.MaterialDialogs;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.view.TextureVideoView;

import java.io.File;

import hl.productor.fxlib.FxConfig;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * Used as the click listener for the download button and as the listener for download progress,
 * error and finish callbacks.
 */
public class ThemeVideoPriviewDialogActivity extends BaseActivity implements View.OnClickListener, MaterialDownloadListener {
	private Context context;
	private Material material;
	private String materialUrl;

	private ImageButton closeButton;
	private ImageView previewIcon;
	private TextureVideoView videoView;
	private ProgressWheel progressWheel;
	private TextView processText;
	private Button downloadButton;
	/**
	 * 0 means nothing downloaded, 1 downloading, 2 complete with the button disabled, 3 ready to
	 * apply, 4 update available and 5 paused; other values are mapped to 3 in
	 * refreshDownloadState.
	 */
	private int downloadState = 0;
	private String pageName;



	/**
	 * Message codes are 1 to start a download, 4 for finished, 5 for progress with a "process"
	 * percentage and 6 for an error; the no-argument Handler binds to the looper of the thread
	 * that creates the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1://开始下载
					LogUtil.debug("ThemeVideoPriviewDialogActivity", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode",0));
					LogUtil.debug("ThemeVideoPriviewDialogActivity", "state" + downloadState);
					// The current downloadState is passed as the task's state, and a missing
					// "oldVerCode" reads as 0.
					boolean flag = startDownload(material, downloadState, msg.getData().getInt("oldVerCode", 0));
					if (flag) {
						// The state switches to downloading, and 0% is shown, only when the
						// downloader reports success.
						downloadState = 1;
						downloadButton.setVisibility(View.VISIBLE);
						processText.setVisibility(View.VISIBLE);
						processText.setText("0%");
					}
					break;
				case 4://下载完成
					// A finished download goes straight to the apply state, so the next button tap
					// returns the material id to the caller.
					downloadState = 3;
					processText.setVisibility(View.GONE);
					downloadButton.setVisibility(View.VISIBLE);
					downloadButton.setText(getResources().getString(R.string.material_apply));
					downloadButton.setBackgroundResource(R.drawable.btn_apply_material);
					break;
				case 5:
					// Progress is ignored while paused, so a late callback cannot overwrite the
					// pause label.
					if (downloadState != 5) {
						int process = msg.getData().getInt("process");
						// Clamps overshoot: a raw progress of 1050 becomes 105 after the divide in
						// onProgress, and is shown as 100%.
						if (process > 100) {
							process = 100;
						}
						downloadButton.setText("");
						processText.setVisibility(View.VISIBLE);
						processText.setText(process + "%");
					}
					break;
				case 6:
					// Only the labels change here; downloadState keeps its previous value.
					downloadButton.setText("");
					processText.setText(getResources().getString(R.string.material_pause_state));
					break;
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_video_preview);

		pageName = getIntent().getStringExtra("pageName");
		// Pins the window to the top of the screen with a vertical margin of 15% of the screen
		// height.
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.gravity = Gravity.TOP;
		p.verticalMargin = (float) 0.15;
		p.horizontalMargin = (float) 0.0;
		getWindow().setAttributes(p);

		context = this;
		// The caller must put a Material under "material"; its picture URL is also used as the
		// preview video source.
		material = (Material) getIntent().getSerializableExtra("material");
		final String picUrl = material.getMaterial_pic();
		// Type 5 uses the theme endpoint, and every other type uses the material endpoint; both
		// bases end in "?" or "&" because startDownload appends the query directly.
		if (material.getMaterial_type() ==  5) {
			materialUrl =  ConfigServer.getZoneUrl()+ "/themeClient/downloadMaterial.htm?";
		} else {
			materialUrl = ConfigServer.getMaterialUrl() + "downMaterialItem&";
		}
		// Progress, error and finish callbacks for every download reach this screen, so each
		// callback checks the material id first.
		VideoEditorApplication.getInstance().downloadListener = this;
		initViews();

		// Must run after initViews, because it writes to the button and the progress text.
		refreshDownloadState();
		videoView.setListener(new TextureVideoView.PlayerStateListener() {
			@Override
			public void onPrepared() {
				LogUtil.info("11111", "setOnPreparedListener \u5f00\u59cb\u64ad\u653e");
				// Should we loop for this video?
				videoView.setLooping(false);
				videoView.start();
				previewIcon.setVisibility(View.INVISIBLE);
				progressWheel.setVisibility(View.GONE);
				// Once playback is running, a tap on the video pauses it and brings back the
				// preview icon.
				videoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						videoView.pause();
						LogUtil.info("11111", "videofm \u70b9\u51fb\u6682\u505c");
						previewIcon.setVisibility(View.VISIBLE);
						progressWheel.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onCompletion() {
				LogUtil.info("11111", "setOnCompletionListener \u64ad\u653e\u5b8c\u6210");
				// Rewinds to the start and leaves the player paused, ready for the icon to restart
				// it.
				videoView.seekTo(0);
				videoView.start();
				videoView.pause();
				previewIcon.setVisibility(View.VISIBLE);
				progressWheel.setVisibility(View.GONE);
				// Removes the pause-on-tap handler, so only the preview icon restarts playback.
				videoView.setOnClickListener(null);

			}

			@Override
			public void onError() {
				// On a playback error the wheel is hidden and the icon shown again, so the user
				// can retry through the icon.
				progressWheel.setVisibility(View.GONE);
				previewIcon.setVisibility(View.VISIBLE);
				videoView.setOnClickListener(null);

				ToastUtil.show(R.string.recomment_video_play_error);
			}
		});

		// Shared by the preview icon: it sets the data source only once, starts playback and shows
		// the wheel until onPrepared hides it.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!videoView.hasDataSource()) {
					videoView.setDataSource(picUrl);
				}
				videoView.start();
				previewIcon.setVisibility(View.INVISIBLE);
				progressWheel.setVisibility(View.VISIBLE);
				// When the player is already prepared, onPrepared is not awaited and the wheel is
				// hidden at once.
				if (videoView.isPrepared()) {
					progressWheel.setVisibility(View.GONE);
				}
				// Puts the pause-on-tap handler back, because onCompletion and onError clear it.
				videoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						videoView.pause();
						LogUtil.info("11111", "videofm \u70b9\u51fb\u6682\u505c");
						previewIcon.setVisibility(View.VISIBLE);
						progressWheel.setVisibility(View.GONE);
					}
				});
			}
		};

		previewIcon.setOnClickListener(onClickListener);
		// Autoplays on open with the same steps as an icon tap; the pause-on-tap handler is
		// installed later, in onPrepared.
		if (!videoView.hasDataSource()) {
			videoView.setDataSource(picUrl);
		}
		videoView.start();
		previewIcon.setVisibility(View.INVISIBLE);
		progressWheel.setVisibility(View.VISIBLE);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Looks up the views from activity_theme_video_preview; taps on the download button are routed
	 * to onClick.
	 */
	private void initViews() {
		processText = (TextView) findViewById(R.id.tv_process_material_materail_detail);
		downloadButton = (Button) findViewById(R.id.btn_emoji_download_materail_detail);
		downloadButton.setOnClickListener(this);
		closeButton = (ImageButton) findViewById(R.id.ib_close_shuffle_page);
		videoView = (TextureVideoView) findViewById(R.id.video_view);
		previewIcon = (ImageView) findViewById(R.id.videopreicon);
		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Playback is stopped each time the activity is paused.
		if (null != videoView) {
			videoView.stopPlayback();
		}
	}


	/**
	 * 刷新下载状态
	 */
	private void refreshDownloadState() {
		//当前常见状态
		downloadState = 0;
		// Stays 0 when the shared state map has no entry for this material, which shows the plain
		// download label.
		int i = 0;

		if (VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId()) != null) {
			i = VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId());
			LogUtil.debug("ThemeVideoPriviewDialogActivity", "not null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);
		} else {

			LogUtil.debug("ThemeVideoPriviewDialogActivity", "null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + 0);
		}
		// Rebuilds the button, the text and downloadState from the shared map, so reopening the
		// preview shows the current progress of a running download.
		switch (i) {
			case 0:
				//none
				downloadButton.setVisibility(View.VISIBLE);
				downloadButton.setText("");
				processText.setText(getResources().getString(R.string.material_downlaod_state));

				downloadState = 0;
				break;
			case 1:
				//如果是下载的中状态
				if (VideoEditorApplication.getInstance().taskList.get(material.getId()) != null
						&& VideoEditorApplication.getInstance().taskList.get(material.getId()).state == 6) {
					LogUtil.debug("ThemeVideoPriviewDialogActivity", "taskList state=6");
					downloadButton.setVisibility(View.VISIBLE);
					downloadButton.setText("");
					processText.setVisibility(View.VISIBLE);
					processText.setText(getResources().getString(R.string.material_downlaod_state));
					SiteInfoBean taskInfo = VideoEditorApplication.getInstance().taskList.get(material.getId());

				} else {
					downloadButton.setVisibility(View.VISIBLE);
					downloadButton.setText("");
					downloadState = 1;
					processText.setVisibility(View.VISIBLE);

					SiteInfoBean taskInfo = VideoEditorApplication.getInstance().taskList.get(material.getId());
					if (taskInfo != null) {
						// The progress comes from the partial file on disk when it exists, and
						// otherwise from the length the task has recorded.
						File sfsf = new File(taskInfo.sFilePath
								+ File.separator + taskInfo.sFileName);
						long finishedLength = 0;
						if (sfsf.exists()) {
							finishedLength = sfsf.length();
						} else {
							finishedLength = taskInfo.downloadLength;
						}
						// Scaled to tenths of a percent and floored, then divided by 10: 450 of
						// 1000 bytes gives 450.0, then 450, then 45%.
						float percent = (float) finishedLength / taskInfo.fileSize
								* 1000;
						float percentJ = (float) Math.floor(percent);
						int progress = (int) percentJ;
						progress = progress / 10;
						processText.setText(progress + "%");

					} else {
						processText.setText("0%");
					}
				}
				break;
			case 2:

				// A complete download disables the button, so clicks never reach onClick in this
				// state.
				downloadState = 2;


				processText.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);
				downloadButton.setText(getResources().getString(R.string.material_complete_state));
				downloadButton.setEnabled(false);
				downloadButton.setBackgroundResource(R.drawable.btn_download_complete_material);
				break;
			case 3:

				//如果下载完成，设置为应用状态
				downloadState = 3;


				processText.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);
				downloadButton.setText(getResources().getString(R.string.material_apply));
				downloadButton.setBackgroundResource(R.drawable.btn_apply_material);
				break;
			case 4:
				downloadButton.setVisibility(View.VISIBLE);
				downloadButton.setText("");
				processText.setVisibility(View.VISIBLE);
				processText.setText(getResources().getString(R.string.material_updtae_state));
				downloadState = 4;
				break;
			case 5:
				downloadButton.setVisibility(View.VISIBLE);
				downloadButton.setText("");
				processText.setVisibility(View.VISIBLE);
				processText.setText(getResources().getString(R.string.material_pause_state));
				downloadState = 5;
				SiteInfoBean taskInfo = VideoEditorApplication.getInstance().taskList.get(material.getId());
				break;
			default:
				// Unknown states hide the controls and count as applicable.
				downloadButton.setVisibility(View.GONE);
				processText.setVisibility(View.GONE);
				downloadState = 3;
		}
	}

	/**
	 * 启动下载
	 *
	 * @param material 材料
	 * @return 是否成功位启动下载
	 */
	private boolean startDownload(Material material, int state, int oldVerCode) {
		// Returns false for a null material; otherwise success depends on the downloader's reply.
		if (material == null) {
			return false;
		}
		String materialType = "materialId=";

		// Sends the language, osType=1, the material id, the installed version code as verCode and
		// the server version as newVerCode.
		String siteUrl = materialUrl
				+ "lang=" + VideoEditorApplication.language + "&osType=1&"
				+ materialType + material.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + material.getVer_code()
				+ "&pkgname=" + VideoEditorApplication.packageName;
		String fileDir = null;
		// Themes (type 5) are stored in the theme directory and other materials in the material
		// directory; the file is named after the material id.
		if (material.getMaterial_type() == 5) {
			fileDir = FileManager.getThemeNewDir();
		} else {
			fileDir = FileManager.getMaterialDir();
		}

		int materialId = material.getId();
		String fileName = "" + materialId;
		String showName = material.getMaterial_name();
		String groupName = material.getMaterial_icon();
		int groupId = material.getId();
		int groupCategory = material.getMaterial_type();
		int materialVerCode = material.getVer_code();
		int fileSize = material.getFile_size();
		double price = material.getPrice();
		String material_paper = material.getMaterial_paper();
		String material_detail = material.getMaterial_detail();
		String pub_time = material.getPub_time();
		int is_new = material.getIs_new();
		String material_pic = material.getMaterial_pic();
		int material_sort = material.getMaterial_sort();
		// The item list is sent to the downloader as JSON; an empty serialization aborts with a
		// retry toast.
		String itemList = new Gson().toJson(material.getItemlist());
		LogUtil.debug("ThemeVideoPriviewDialogActivity", "itemList\u4e3a" + itemList);
		if (itemList==null||itemList.trim().length()<=0) {
			ToastUtil.show(R.string.download_fail_try_again, -1, 0);
			return false;
		}
		// The task carries the caller's state, and it gets the "supdate" tag only when that state
		// is 4, the update case.
		SiteInfoBean taskInfo = new SiteInfoBean(siteUrl, fileDir,
				fileName, 0, showName, groupName, groupId, material.getMusic_id(),
				groupCategory, oldVerCode, materialVerCode, price, material_paper, material_detail,
				pub_time, is_new, material_pic, material_sort, itemList, fileSize, state, 1, null, null, null, state == 4 ? "supdate" : "");

		String[] msg = MaterialDownloader.startDownload(taskInfo,
				this);
		boolean suc = false;
		// The second element of the downloader's reply must be "0" for a success; null or any
		// other value counts as failure.
		if (msg[1] != null) {
			if (msg[1].equals("0")) {
				suc = true;
			}
		}

		return suc;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back: {
				this.finish();
			}
			break;

			case R.id.btn_emoji_download_materail_detail:
				// In the apply state the activity returns result code 5 with the material id under
				// "apply_new_theme_id" and closes.
				if (downloadState == 3) {

					Intent intent = new Intent();
					intent.putExtra("apply_new_theme_id", material.getId());
					setResult(5, intent);
					finish();
				} else {
					// A pro-only material is blocked for users who are not pro, and the purchase
					// dialog is shown instead.
					if (material.getIs_pro() == 1
							&& !VideoEditorApplication.isProUser()) {
						showProDialog(context);
					} else {
						// A material flagged with is_ver_update == 1 cannot be downloaded, and the
						// app-update dialog is shown.
						if (material.getIs_ver_update() == 1) {
							//如果不是最新apk，不能下载
							MaterialDialogs.showUpdateAppDialog(context);
							return;
						} else {
							if (VideoEditorApplication.getInstance().taskList.get(material.getId()) != null)
								LogUtil.debug("ThemeVideoPriviewDialogActivity",
										"VideoEditorApplication.getInstance().taskList.get(material.getId()).state"
												+ VideoEditorApplication.getInstance()
												.taskList.get(material.getId()).state);
							// An existing task in state 6 is resumed rather than restarted; this
							// branch is checked before the downloadState branches.
							if (VideoEditorApplication.getInstance().taskList.get(material.getId()) != null
									&& VideoEditorApplication.getInstance().taskList.get(material.getId()).state == 6
									&& downloadState != 3) {
								LogUtil.debug("ThemeVideoPriviewDialogActivity", "material.getId()" + material.getId());
								LogUtil.debug("ThemeVideoPriviewDialogActivity", "state" + downloadState);
								LogUtil.debug("ThemeVideoPriviewDialogActivity", "state == 6");
								boolean flag = NetworkUtil.isNetworkAvailable(this);

								if (flag) {
									SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(material.getId());
									// The shared map is marked as downloading before resuming, so
									// other screens and refreshDownloadState see state 1.
									VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
									MaterialDownloader.resumeDownload(siteInfoBean, this);
									downloadState = 1;
									downloadButton.setVisibility(View.VISIBLE);
									downloadButton.setText("");
									processText.setVisibility(View.VISIBLE);
									processText.setText(siteInfoBean.getProgressText() + "%");
								} else {
									ToastUtil.show(R.string.network_connect_error, -1, 0);
								}
							} else if (downloadState == 0
									|| downloadState == 4) {
								if (NetworkUtil.isNetworkAvailable(this)) {

									// The stored version code of any earlier download is sent so
									// the server can tell a new install from an update; it stays 0
									// when no record exists.
									int oldVerCode = 0;
									SiteInfoBean sitetemp = VideoEditorApplication.getInstance()
											.getDownloadManager().siteInfoDao.getSiteInfo(material.getId());
									if (sitetemp != null) {
										oldVerCode = sitetemp.materialVerCode;
									}
									try {
										if (NetworkUtil.isNetworkAvailable(context)) {
											Message msg = Message.obtain();
											msg.what = 1;
											Bundle bundle = new Bundle();
											bundle.putInt("oldVerCode", oldVerCode);
											msg.setData(bundle);
											// Starting goes through message 1, so startDownload
											// and the state change to 1 run inside the handler.
											handler.sendMessage(msg);
										} else {
											ToastUtil.show(R.string.network_bad, -1, 0);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								} else {
									ToastUtil.show(R.string.network_bad, -1, 0);
								}
							} else if (downloadState == 1) {
								LogUtil.debug("ThemeVideoPriviewDialogActivity", "\u8bbe\u7f6estate = 5");
								LogUtil.debug("ThemeVideoPriviewDialogActivity", "material.getId()" + material.getId());
								// Pausing writes 5 to the shared map, so reopening the preview
								// restores the paused label.
								downloadState = 5;
								downloadButton.setVisibility(View.VISIBLE);
								downloadButton.setText(getResources().getString(R.string.material_pause_state));
								processText.setVisibility(View.INVISIBLE);
								processText.setText(getResources().getString(R.string.material_pause_state));
								VideoEditorApplication.getInstance().getMaterialStateMap().put(material.getId(), 5);

								SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(material.getId());
								LogUtil.debug("ThemeVideoPriviewDialogActivity", "siteInfoBean" + siteInfoBean);
								if (siteInfoBean != null) {
									LogUtil.debug("ThemeVideoPriviewDialogActivity", "siteInfoBean.materialID " + siteInfoBean.materialID);
									LogUtil.debug("ThemeVideoPriviewDialogActivity", "siteInfoBean.state " + siteInfoBean.state);
								}
								VideoEditorApplication.getInstance().getDownloadManager().pauseDownload(siteInfoBean);
							} else if (downloadState == 5) {
								boolean flag1 = NetworkUtil.isNetworkAvailable(this);

								if (flag1) {
									// Resuming from pause needs the existing task; without one the
									// tap does nothing.
									if (VideoEditorApplication.getInstance().taskList.get(material.getId()) != null) {
										downloadState = 1;
										processText.setVisibility(View.VISIBLE);
										downloadButton.setVisibility(View.VISIBLE);
										downloadButton.setText("");

										SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(material.getId());
										processText.setText(siteInfoBean.getProgressText() + "%");
										VideoEditorApplication.getInstance().getMaterialStateMap().put(material.getId(), 1);
										MaterialDownloader.resumeDownload(VideoEditorApplication.getInstance().taskList.get(material.getId()), this);
									}
								} else {
									ToastUtil.show(R.string.network_connect_error, -1, 0);

								}
							} else if (downloadState == 2) {

								downloadState = 2;
							} else if (downloadState == 3) {

							}
						}
					}
				}
				break;
		}

	}


	@Override
	public void onProgress(Object object) {
		SiteInfoBean sitetemp = (SiteInfoBean) object;

		if (sitetemp != null) {
			if (sitetemp.materialID == material.getId()) {
				int progress = sitetemp.getProgress();
				// getProgress is divided by 10, the same tenths-of-a-percent scale used in
				// refreshDownloadState: 734 becomes 73%.
				progress = progress / 10;
				Message message = handler.obtainMessage();
				// obtainMessage gives a message whose getData creates the bundle on first use, so
				// putInt can be called directly.
				message.getData().putInt("process", progress);
				message.what = 5;
				handler.sendMessage(message);
			}
		}
	}


	// 自定义对话框
	public static void showProDialog(final Context context) {
		String msg = context.getString(R.string.buy_pro_tip_content_new);
		if (FxConfig.showProTipExtra) {
			msg += context.getString(R.string.buy_pro_tip_content_new_2);
		}
		msg += context.getString(R.string.buy_pro_tip_content_new_water);

		Dialog dialog = DialogUtils.showTipDialog(context, context.getString(R.string.setting_pay), msg,
				true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
						VideoEditorApplication
								.openProPurchase(
										context,
										"utm_source%3Dvideoshow%2520main%2520Sticker%2520Shop%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520sticker%2520shop%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520Sticker%2520Shop%26utm_campaign%3Dvideoshowapp%2520sticker%2520shop");
					}
				});
		// Relies on the dialog layout of showTipDialog having bt_dialog_ok and bt_dialog_cancel,
		// so that the buttons can be relabeled and recolored.
		Button btnDialogOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		btnDialogOk.setText(R.string.setting_purchase);
		Button btnDialogCancel = (Button) dialog
				.findViewById(R.id.bt_dialog_cancel);
		btnDialogCancel.setTextColor(context.getResources().getColor(
				R.color.bt_dialog_cancel_color));
	}


	@Override
	public void onError(Exception e, String error_msg, Object object) {
		// Only errors for this material post message 6, which switches the text to the pause
		// label.
		SiteInfoBean sitetemp = (SiteInfoBean) object;
		if (sitetemp != null) {
			if (sitetemp.materialID == material.getId()) {
				handler.sendEmptyMessage(6);
			}
		}
	}

	@Override
	public void onFinish(Object object) {
		// Only this material's completion posts message 4, which moves the screen to the apply
		// state.
		SiteInfoBean sitetemp = (SiteInfoBean) object;
		if (sitetemp != null) {
			if (sitetemp.materialID == material.getId()) {
				handler.sendEmptyMessage(4);
			}
		}
	}
}
