/*
 * Receives a video handed over by another app and forwards it to TrimActivity. onCreate first
 * calls parseIntentPath, which fills filePath from a SEND, SEND_MULTIPLE, EDIT or VIEW intent. It
 * then checks the file in stages: supported extension, DeviceUtil.isVideoValid, pixel count
 * against the FxConfig cache size, and, for non-pro users, the short side against the pro limit.
 * Each rejection shows a toast, logs a MobclickAgent event and closes the activity, except the
 * short-side case, which opens a purchase dialog whose buttons decide when to close. On success
 * the single path is passed on and this activity finishes.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.videomaker.videomusic.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;

import org.melvetor.danmaku.helper.SystemUtility;

/**
 * 处理外部命令进入编辑界面
 * */
public class TrimFastViewActivity extends BaseActivity {

	/**
	 * Stays empty until parseIntentPath writes a resolved path; onCreate runs that method before
	 * its isEmpty check reads this field.
	 */
	private String filePath = "";

	private final String editorType = "trim";

	private Context context;

	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;

		if (parseIntentPath() && !TextUtils.isEmpty(filePath)) {

			// Title is the text after the last slash, e.g. "/sdcard/DCIM/a.mp4" gives "a.mp4"; a
			// path without a slash gives lastIndexOf -1, so the whole path is kept.
			String title = filePath.substring(filePath.lastIndexOf("/") + 1,
					filePath.length());
			if (!SystemUtility.isSupVideoFormatPont(title)) {
				ToastUtil.show(getResources().getString(R.string.unregnizeformat),
						-1, 1);
				MobclickAgent.onEvent(this, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
						title);
				VideoEditorApplication.closeActivity(activity);
			} else {
				// FxConfig is initialised here when its state is 0, before its cache and pro
				// limits are read below.
				if (FxConfig.initState == 0) {
					((VideoEditorApplication) this.getApplicationContext())
							.initFxConfig();
				}
				boolean isMp3 = DeviceUtil.isVideoValid(filePath);
				if (!isMp3) {
					ToastUtil.show(R.string.too_big_video,
							-1, 1);
					VideoEditorApplication.closeActivity(activity);
					MobclickAgent.onEvent(this, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
							"VIDEO_IS_SUPPORTED_OR_NOTBMP");
				} else {
					// The library is loaded before getVideoRealWidthHeight, whose first two
					// entries are multiplied below as the frame size.
					Tools.loadFfmpegLibrary();
					int[] data = Tools.getVideoRealWidthHeight(filePath);
					// Rejects when the product of the first two entries exceeds the cache size
					// padded by 8 on each side; with a 1920 by 1080 cache the limit is 1928 x 1088
					// = 2,097,664, so a 1920 by 1088 video (2,088,960) passes.
					if (data[0] * data[1] > (FxConfig.maxCacheWidth + 8)
							* (FxConfig.maxCacheHeight + 8)) {
						ToastUtil.show(R.string.too_big_video,
								-1, 1);
						VideoEditorApplication.closeActivity(activity);
						MobclickAgent.onEvent(this, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
								"TOO_BIG_VIDEO");
					} else {
						// Non-pro users get the purchase dialog when the smaller of the two
						// entries exceeds proShortSideLimit; a 3840 by 2160 video is judged by
						// 2160. The activity stays open while the dialog shows.
						if (!VideoEditorApplication.isProUser()
								&& Math.min(data[0], data[1]) > FxConfig.proShortSideLimit) {
							show4kProDialog();
						} else {
							if ("trim".equals(editorType)) {
								// TrimActivity receives a one-entry playlist with index 0 plus the
								// file's name and path; finish afterwards removes this activity,
								// so going back from the trim screen does not land here.
								Intent intent = new Intent(
										TrimFastViewActivity.this,
										TrimActivity.class);
								ArrayList<String> playlist = new ArrayList<String>();
								playlist.add(filePath);
								intent.putExtra("editor_type", "trim");
								intent.putExtra("selected", 0);
								intent.putExtra("playlist", playlist);
								intent.putExtra("name", title);
								intent.putExtra("path", filePath);
								startActivity(intent);
								MobclickAgent.onEvent(this,"TRIM_FAST_ACTIVITY_ACTION_VIEW");
								finish();
							} else if ("trim".equals("mp3")) {
								if(data[4]==0){
									ToastUtil.show(R.string.mp4_noaudio_notsupport, -1, 1);
								}else{
									Intent intent = new Intent(
											TrimFastViewActivity.this,
											TrimActivity.class);
									ArrayList<String> playlist = new ArrayList<String>();
									playlist.add(filePath);
									intent.putExtra("editor_type", "trim");
									intent.putExtra("selected", 0);
									intent.putExtra("playlist", playlist);
									intent.putExtra("name", title);
									intent.putExtra("path", filePath);
									intent.putExtra("trimaudio", 1);
									MobclickAgent.onEvent(this,"TRIM_MP3_ACTIVITY_ACTION_VIEW");
									startActivity(intent);
									finish();
								}
							} else if ("trim".equals("compress")) {
								Intent intent = new Intent(
										TrimFastViewActivity.this,
										TrimActivity.class);
								ArrayList<String> playlist = new ArrayList<String>();
								playlist.add(filePath);
								intent.putExtra("editor_type", "trim");
								intent.putExtra("selected", 0);
								intent.putExtra("playlist", playlist);
								intent.putExtra("name", title);
								intent.putExtra("path", filePath);
								startActivity(intent);
								MobclickAgent.onEvent(this,"TRIM_COMPRESS_ACTIVITY_ACTION_VIEW");
								finish();
							} else if ("trim".equals("compress_send")) {
								Intent intent = new Intent(
										TrimFastViewActivity.this,
										TrimActivity.class);
								ArrayList<String> playlist = new ArrayList<String>();
								playlist.add(filePath);
								intent.putExtra("editor_type", "trim");
								intent.putExtra("selected", 0);
								intent.putExtra("playlist", playlist);
								intent.putExtra("name", title);
								intent.putExtra("path", filePath);
								startActivity(intent);
								MobclickAgent.onEvent(this,"TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
								finish();
							}
						}
					}
				}
			}
		} else {
			// Reached when no usable path was found; parseIntentPath has already shown a toast
			// except when the intent had no action.
			MobclickAgent.onEvent(this, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
			finish();
		}
	}

	/**
	 * 处理外部命令的消息
	 * @return 是否取得视频路径
	 */
	protected boolean parseIntentPath() {
		Intent intent = getIntent();
		String action = intent.getAction();

		// An intent without an action is rejected without any toast.
		if (action == null) {
			return false;
		}

		// The send and edit actions carry the file as EXTRA_STREAM: a list for SEND_MULTIPLE, one
		// Uri otherwise.
		if (action.equals(Intent.ACTION_SEND)
				|| action.equals(Intent.ACTION_SEND_MULTIPLE)
				|| action.equals("android.intent.action.EDIT")) {
			Bundle extras = intent.getExtras();

			if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
				try {
					@SuppressWarnings("unchecked")
					ArrayList<Uri> files = new ArrayList<Uri>();

					if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
						// 发送多个文件
						files = extras
								.getParcelableArrayList(Intent.EXTRA_STREAM);
					} else {
						// 发送单个文件
						Uri imageUri = (Uri) extras
								.getParcelable(Intent.EXTRA_STREAM);
						if (imageUri != null) {
							files.add(imageUri);
						}
					}
					if (files == null || files.size() == 0) {
						return false;
					}
					// Each Uri overwrites filePath, so with several files only the last one's path
					// is kept.
					for (Uri uri : files) {
						filePath = FileUtil.getPathFromUri(context, uri);
						LogUtil.debug("VIDEO EDITOR", "sendPath-->" + filePath);
					}
					// A null path or a thrown exception falls through to the unavailable-video
					// toast and false; an empty list already returned false above without a toast.
					if (filePath != null) {
						return true;
					}

				} catch (Exception e) {
					Log.e("VIDEO EDITOR", e.toString());
				}
			} else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
			}

			ToastUtil.show(getResources().getString(R.string.unvailable_video),
					-1, 1);
			return false;
		}
		// VIEW intents carry the file as the intent's data Uri; any other action, or a null path
		// here, ends at the toast below.
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			filePath = FileUtil.getPathFromUri(context, uri);

			if ((filePath != null)) {
				return true;
			}
		}
		ToastUtil.show(getResources().getString(R.string.unvailable_video),
				-1, 1);
		return false;
	}

	/*
	 * 开通所有视频支持超清视频的提示
	 */
	public void show4kProDialog() {

		MobclickAgent.onEvent(this, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
		String title = this.getString(R.string.choose_4k_buypro_title);
		String msg = this.getString(R.string.choose_4k_buypro_content);
		String buyPro = this.getString(R.string.setting_purchase);
		Dialog dialogBuyPro;
		// The confirm listener opens the purchase screen and leaves this activity open; the cancel
		// listener and any key event on the dialog close the activity, the key listener returning
		// false so the event is not consumed.
		dialogBuyPro = DialogUtils.showFullTipsDialog(this, title, msg, true,
				false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
						VideoEditorApplication.openProPurchase(context,
								"utm_source%3D4kbanner%26utm_medium%3Dbanner");
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VideoEditorApplication.closeActivity(activity);
					}
				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						VideoEditorApplication.closeActivity(activity);
						return false;
					}
				}, false);
		// Button text and colour are set after the dialog is built, since the buttons exist only
		// in its inflated view.
		Button btOK = (Button) dialogBuyPro.findViewById(R.id.bt_dialog_ok);
		btOK.setText(buyPro);
		Button btCancel = (Button) dialogBuyPro
				.findViewById(R.id.bt_dialog_cancel);
		btCancel.setTextColor(this.getResources().getColor(
				R.color.bt_dialog_cancel_color));
	}

	@Override
	public void onBackPressed() {
		// Back closes through VideoEditorApplication.closeActivity, the same call the rejections
		// in onCreate use.
		VideoEditorApplication.closeActivity(activity);
	}
}
