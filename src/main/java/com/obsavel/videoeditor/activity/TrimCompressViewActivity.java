/*
 * Opens a video delivered by a VIEW, SEND, SEND_MULTIPLE or EDIT intent, resolves it to a file
 * path, and forwards it to TrimActivity with editor_type compress. parseSendIntent fills
 * videoPath. onCreate then filters the video by name format, validity, pixel area against
 * FxConfig's cache size, and, for non-pro users, its shorter side. Format, validity and area
 * failures show a toast, call closeActivity and log a MobclickAgent event. A short side over the
 * limit opens showProDialog and keeps the activity alive. A video passing every check is handed
 * on, and this activity finishes.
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
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.umeng.analytics.MobclickAgent;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;

import org.melvetor.danmaku.helper.SystemUtility;

public class TrimCompressViewActivity extends BaseActivity {

    /**
     * activity and context both point at this instance. They are set first in onCreate so
     * parseSendIntent and the anonymous dialog listeners can use them.
     */
    private Activity activity;
    private Context context;
    /**
     * 压缩
     */
    private final String editorType = "compress";

    /**
     * Overwritten by parseSendIntent. A non-null but empty result still makes that method return
     * true, hence the extra TextUtils.isEmpty test in onCreate.
     */
    private String videoPath = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        // context must already be set here, since parseSendIntent resolves the Uri with it. This
        // failure exits with finish() and an event without a detail label, unlike the later
        // checks.
        if (!parseSendIntent() || TextUtils.isEmpty(videoPath)) {
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
        } else {
            // The name is the substring after the last slash: /storage/emulated/0/Movies/trip.mov
            // gives trip.mov. A path with no slash gives lastIndexOf -1, so the full path becomes
            // the name.
            int start = videoPath.lastIndexOf("/");
            int end = videoPath.length();
            final String videoName = videoPath.substring(start + 1, end);
            // Only videoName reaches this format test, so it can reject a file before any decoding
            // work is done.
            if (!SystemUtility.isSupVideoFormatPont(videoName)) {
                ToastUtil.show(
                        getResources().getString(R.string.unregnizeformat), -1, 1
                );
                MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", videoName);
                VideoEditorApplication.closeActivity(activity);
            } else {
                // Runs the app's FxConfig setup once while initState is still 0, ahead of the
                // reads of maxCacheWidth, maxCacheHeight and proShortSideLimit.
                if (FxConfig.initState == 0) {
                    VideoEditorApplication app = (VideoEditorApplication) getApplicationContext();
                    app.initFxConfig();
                }
                // A false result shows the same too_big_video toast as the area check, but its
                // analytics label differs.
                boolean isSupported = com.obsavel.videoeditor.util.DeviceUtil.isVideoValid(videoPath);
                if (!isSupported) {
                    ToastUtil.show(R.string.too_big_video, -1, 1);
                    VideoEditorApplication.closeActivity(activity);
                    MobclickAgent.onEvent(
                            context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
                            "VIDEO_IS_SUPPORTED_OR_NOTBMP"
                    );
                } else {
                    // The ffmpeg library must be loaded before the dimension query on the next
                    // line.
                    Tools.loadFfmpegLibrary();
                    int[] videoWh = Tools.getVideoRealWidthHeight(videoPath);
                    // Area test with 8 added to each cache side. With limits of 1280 and 720 the
                    // bound is 1288 * 728 = 937,664. A 1280x720 video (921,600) passes, while
                    // 1920x1080 (2,073,600) is rejected.
                    if (videoWh[0] * videoWh[1] > ((FxConfig.maxCacheWidth + 8) * (FxConfig.maxCacheHeight + 8))) {
                        ToastUtil.show(R.string.too_big_video, -1, 1);
                        VideoEditorApplication.closeActivity(activity);
                        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
                    } else if (!VideoEditorApplication.isProUser()
                            && Math.min(videoWh[0], videoWh[1]) > FxConfig.proShortSideLimit) {
                        // Only reached once the area test passes, so pro status never lets an
                        // oversized video through. For a non-pro user, a shorter side above
                        // proShortSideLimit shows the upgrade dialog: 3840x2160 against a limit of
                        // 1080 qualifies. The activity then waits on the dialog instead of
                        // forwarding.
                        showProDialog();
                    } else {
                        // 表示是从快捷裁剪进行跳转的
                        if (editorType.equals("trim")) {
                            Intent intent = new Intent(TrimCompressViewActivity.this,
                                    TrimActivity.class);
                            ArrayList<String> arrayList = new ArrayList<String>();
                            arrayList.add(videoPath);
                            intent.putExtra("editor_type", editorType);
                            intent.putExtra("selected", 0);
                            intent.putExtra("playlist", arrayList);
                            intent.putExtra("name", videoName);
                            intent.putExtra("path", videoPath);
                            startActivity(intent);
                            MobclickAgent.onEvent(context, "TRIM_FAST_ACTIVITY_ACTION_VIEW");
                            finish();
                            // 表示是从快捷提取音乐进行跳转的
                        } else if (editorType.equals("mp3")) {
                            if (videoWh[4] == 0) {
                                ToastUtil.show(R.string.mp4_noaudio_notsupport, -1,
                                        1);
                            } else {
                                Intent intent = new Intent(TrimCompressViewActivity.this,
                                        TrimActivity.class);
                                ArrayList<String> arrayList = new ArrayList<String>();
                                arrayList.add(videoPath);
                                intent.putExtra("editor_type", editorType);
                                intent.putExtra("selected", 0);
                                intent.putExtra("playlist", arrayList);
                                intent.putExtra("name", videoName);
                                intent.putExtra("path", videoPath);
                                intent.putExtra("trimaudio", 1);
                                MobclickAgent.onEvent(context, "TRIM_MP3_ACTIVITY_ACTION_VIEW");
                                startActivity(intent);
                                finish();
                            }
                        } else if (editorType.equals("compress")) {
                            // With editorType fixed at compress this branch is the one taken, and
                            // TrimActivity receives compress as editor_type.
                            Intent intent = new Intent(TrimCompressViewActivity.this,
                                    TrimActivity.class);
                            // The single path goes in as a one-element playlist selected at index
                            // 0, and again as path and name extras.
                            ArrayList<String> arrayList = new ArrayList<String>();
                            arrayList.add(videoPath);
                            intent.putExtra("editor_type", editorType);
                            intent.putExtra("selected", 0);
                            intent.putExtra("playlist", arrayList);
                            intent.putExtra("name", videoName);
                            intent.putExtra("path", videoPath);
                            startActivity(intent);
                            MobclickAgent.onEvent(context, "TRIM_COMPRESS_ACTIVITY_ACTION_VIEW");
                            // finish() after startActivity removes this pass-through activity, so
                            // leaving TrimActivity does not return to it.
                            finish();
                        } else if (editorType.equals("compress_send")) {
                            Intent intent = new Intent(TrimCompressViewActivity.this,
                                    TrimActivity.class);
                            ArrayList<String> arrayList = new ArrayList<String>();
                            arrayList.add(videoPath);
                            intent.putExtra("editor_type", editorType);
                            intent.putExtra("selected", 0);
                            intent.putExtra("playlist", arrayList);
                            intent.putExtra("name", videoName);
                            intent.putExtra("path", videoPath);
                            startActivity(intent);
                            MobclickAgent.onEvent(context, "TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
                            finish();
                        }
                    }
                }

            }
        }
    }

    /**
     * Sets videoPath and returns true when a non-null path is resolved. A null action or an empty
     * stream list returns false silently. Unhandled actions, missing extras, a null last path or a
     * caught exception end at the unvailable_video toast with false.
     */
    protected boolean parseSendIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action == null) {
            return false;
        }
        if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE)
                || action.equals(Intent.ACTION_EDIT)) {
            Bundle b = intent.getExtras();
            if (b != null && b.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    // SEND_MULTIPLE swaps in the extra's own list, which may be null and is
                    // checked just below. The other two actions add the single Uri only when it is
                    // not null.
                    ArrayList<Uri> sendPaths = new ArrayList<Uri>();
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        sendPaths = b.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Uri uri = b.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null) {
                            sendPaths.add(uri);
                        }
                    }
                    if (sendPaths == null || sendPaths.size() == 0) {
                        return false;
                    }
                    // with several streams the last one wins
                    for (Uri uri : sendPaths) {
                        videoPath = FileUtil.getPathFromUri(context, uri);
                        LogUtil.debug("VIDEO EDITOR", "sendPath-->" + videoPath);
                    }

                    // The loop leaves only the last stream's path, so a null there fails this test
                    // even if earlier streams resolved.
                    if (videoPath != null) {
                        return true;
                    }
                } catch (Exception e) {
                    // Logged only; execution continues to the toast and returns false.
                    Log.e("VIDEO EDITOR", e.toString());
                }
            } else if (b != null && b.containsKey(Intent.EXTRA_TEXT)) {
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            // For VIEW the Uri comes from the intent data, not from EXTRA_STREAM.
            Uri data = intent.getData();
            videoPath = com.obsavel.videoeditor.util.FileUtil.getPathFromUri(context, data);
            if (videoPath != null) {
                return true;
            }
        }
        ToastUtil
                .show(getResources().getString(R.string.unvailable_video), -1, 1);
        return false;
    }

    /**
     * 显示支持4K的对话框
     */
    public void showProDialog() {
        // Records the show event, then asks DialogUtils for a tips dialog wired to purchase,
        // cancel and key listeners.
        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        String upgradeBtn = getString(R.string.setting_purchase);
        Dialog dialog = DialogUtils.showFullTipsDialog(this, getString(R.string.choose_4k_buypro_title),
                getString(R.string.choose_4k_buypro_content), true, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                        // Purchase launches the purchase flow with a URL-encoded utm referrer and
                        // leaves this activity open.
                        VideoEditorApplication.openProPurchase(context, "utm_source%3D4kbanner%26utm_medium%3Dbanner");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel gives up on this video and closes the activity.
                        VideoEditorApplication.closeActivity(activity);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                        // Any key event on the dialog closes the activity; false is returned, so
                        // the event is not consumed.
                        VideoEditorApplication.closeActivity(activity);
                        return false;
                    }
                }, false
        );
        // Depends on the dialog layout containing bt_dialog_ok and bt_dialog_cancel. OK gets the
        // setting_purchase label read before the dialog was created, and cancel gets its own text
        // color.
        Button purchaseButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        purchaseButton.setText(upgradeBtn);
        Button cancelButton = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    @Override
    public void onBackPressed() {
        // Back uses VideoEditorApplication.closeActivity, matching the failure exits, instead of
        // the default super.onBackPressed.
        VideoEditorApplication.closeActivity(activity);
    }
}
