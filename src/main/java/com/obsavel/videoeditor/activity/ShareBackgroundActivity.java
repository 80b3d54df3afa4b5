/*
 * Acts as a short-lived step that turns an exported video path into a share intent for the channel
 * chosen by its caller, then reacts when the user comes back. onCreate reads shareChannel (default
 * 1) and path from the intent and hands off to shareByChannel. That method builds an ACTION_SEND
 * intent for the channel, usually aimed at one component taken from a ResolveInfo extra or named
 * in the code, and starts it in a new task. Channel 6, and channel 7 for one package, register the
 * file with MediaStore and pass a content URI, using queryVideoUri when the insert returns
 * nothing. When the activity restarts after the share, onRestart replaces any open
 * MyStudioActivity with a fresh one carrying the share details, then finishes itself.
 */
package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.io.File;

/**
 * 分享到各个界面的中转界面
 */
public class ShareBackgroundActivity extends BaseActivity {
	private Context context;
	private int shareChannel;
	private String sharePath;
	/**
	 * Sent as EXTRA_TEXT on channels 5, 6, 7, 8, 9 and 11.
	 */
	String shareText = "#videoshowapp make by @videoshowapp";
	public static boolean isSharing=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_messenager_background);
		context = this;
		// A channel with no branch, including the default 1, starts nothing and leaves this screen
		// showing.
		shareChannel = getIntent().getIntExtra("shareChannel", 1);
		sharePath = getIntent().getStringExtra("path");
		shareByChannel();
	}

	/**
	 * Each branch starts at most one activity. A missing file or media row ends the call without
	 * finishing this screen.
	 */
	private void shareByChannel() {
		// Channels 2, 3 and 4 send a file URI only when sharePath names an existing regular file;
		// otherwise nothing is started.
		if (shareChannel == 2) {  // WeChat share
			Intent enterWeixiIntent = new Intent();  
			ComponentName commponentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
			enterWeixiIntent.setComponent(commponentName);  
			enterWeixiIntent.setAction(Intent.ACTION_SEND);  
			enterWeixiIntent.setType("video/*");
			enterWeixiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			File file=new File(sharePath);
			if(file!=null&&file.exists()&&file.isFile()){ 
				enterWeixiIntent.setType("video/*");
				enterWeixiIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				this.startActivity(enterWeixiIntent);
			}
		} else if (shareChannel == 3) {
			// Channels 3 and 4 build the same intent, aimed at the component in the
			// paramResolveInfo extra.
			ResolveInfo resolveInfo = (ResolveInfo) getIntent()
					.getParcelableExtra("paramResolveInfo");
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			ComponentName componentName = new ComponentName(
					activityInfo.applicationInfo.packageName,
					activityInfo.name);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("video/*");
			intent.setComponent(componentName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			File file = new File(sharePath);
			if (file != null && file.exists() && file.isFile()) {
				intent.setType("video/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				this.startActivity(intent);
			}
		} else if (shareChannel == 4) {
			ResolveInfo resolveInfo = (ResolveInfo) getIntent()
					.getParcelableExtra("paramResolveInfo");

			Intent enterWeixiIntent = new Intent();
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			enterWeixiIntent.setComponent(new ComponentName(
					activityInfo.applicationInfo.packageName,
					activityInfo.name));
			enterWeixiIntent.setAction(Intent.ACTION_SEND);
			enterWeixiIntent.setType("video/*");
			enterWeixiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			File file = new File(sharePath);
			if (file != null && file.exists() && file.isFile()) {
				enterWeixiIntent.setType("video/*");
				enterWeixiIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				this.startActivity(enterWeixiIntent);
			}
		} else if (shareChannel ==5 ) {
			ResolveInfo resolveInfo = (ResolveInfo) getIntent()
					.getParcelableExtra("paramResolveInfo");

			// Channels 5, 8 and 9 parse sharePath as a URI without any existence check. A plain
			// file path is turned into a file URI.
			Uri uri = Uri.parse(sharePath);
			if (uri.getScheme() == null) uri = Uri.fromFile(new File(sharePath));
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			ComponentName componentName = new ComponentName(
					activityInfo.applicationInfo.packageName,
					activityInfo.name);

			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("video/*");
			intent.setComponent(componentName);
			intent.putExtra(Intent.EXTRA_TITLE, "Title");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
			intent.putExtra(
					Intent.EXTRA_TEXT,
					shareText);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}else if (shareChannel ==6 ) {
			// The video is registered in the external video store with its path, its MIME type and
			// DATE_ADDED in seconds (12,345 ms gives 12). If the insert returns null, the code
			// looks up an existing row for the same path instead.
			ContentValues values = new ContentValues(4);
			long current = System.currentTimeMillis();
			values.put(MediaStore.Video.Media.DATE_ADDED, current / 1000);
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			LogUtil.debug("cxs", "share path = " + sharePath);
			values.put(MediaStore.Video.Media.DATA, sharePath);
			ContentResolver contentResolver = context.getContentResolver();
			Uri uri = contentResolver.insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

			// The share stops only when both the insert and the lookup fail, with an error toast
			// and a failure event.
			if(uri == null){
				String videoUri = queryVideoUri(context, sharePath);
				if(videoUri == null){
					ToastUtil.show(context.getResources().getString(R.string.share_info_error), -1, 1);
					MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
					return;
				}
				uri = Uri.parse(videoUri);
			}

			ResolveInfo resolveInfo = (ResolveInfo) getIntent()
					.getParcelableExtra("paramResolveInfo");

			ActivityInfo activityInfo = resolveInfo.activityInfo;
			ComponentName componentName = new ComponentName(
					activityInfo.applicationInfo.packageName,
					activityInfo.name);

			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("video/*");
			intent.setComponent(componentName);
			intent.putExtra(Intent.EXTRA_TITLE, "Title");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
			intent.putExtra(
					Intent.EXTRA_TEXT,
					shareText);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}else if (shareChannel ==8 ) {// LINE
			Uri uri = Uri.parse(sharePath);
			if (uri.getScheme() == null) uri = Uri.fromFile(new File(sharePath));

			// The target activity is named in the code, so channels 8 and 9 never read
			// paramResolveInfo.
			ComponentName componentName = new ComponentName("jp.naver.line.android","jp.naver.line.android.activity.selectchat.SelectChatActivity");
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("video/*");
			intent.setComponent(componentName);
			intent.putExtra(Intent.EXTRA_TITLE, "Title");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
			intent.putExtra(
					Intent.EXTRA_TEXT,
					shareText);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else if (shareChannel ==9 ) {// WhatsApp
			Uri uri = Uri.parse(sharePath);
			if (uri.getScheme() == null) uri = Uri.fromFile(new File(sharePath));
			ComponentName componentName = new ComponentName("com.whatsapp","com.whatsapp.ContactPicker");
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("video/*");
			intent.setComponent(componentName);
			intent.putExtra(Intent.EXTRA_TITLE, "Title");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
			intent.putExtra(
					Intent.EXTRA_TEXT,
					shareText);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else if (shareChannel == 10) {
			// Channels 10 and 13 name no component, so the system chooses the receiver. The file
			// name and a localized message go in the "subject" and "body" extras.
			File share_video = new File(sharePath);
			String message = "";
			android.content.Intent smsIntent = new android.content.Intent(
					Intent.ACTION_SEND, Uri.parse("smsto:"));
			smsIntent.putExtra("subject", share_video.getName());
			smsIntent.setType("video/*"); // share videos
			message = context.getResources().getString(
					R.string.send_to_friend_sms);
			smsIntent.putExtra("body", message);
			smsIntent
					.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(share_video));
			smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(smsIntent);
		} else if (shareChannel == 11) { 
			ResolveInfo resolveInfo = (ResolveInfo) getIntent()
					.getParcelableExtra("paramResolveInfo");
			// Channel 11 sends a file URI to the picked component with the share text, but with no
			// title or subject.
			Uri uri = Uri.fromFile(new File(sharePath));
			// 发送至指定应用
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			ComponentName componentName = new ComponentName(
					activityInfo.applicationInfo.packageName,
					activityInfo.name);
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("video/*");
			intent.setComponent(componentName);
			intent.putExtra(
					Intent.EXTRA_TEXT,
					shareText);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else if (shareChannel == 14) {
			MessengerUtils.shareToMessenger(
			        this,
			        1,
			        ShareToMessengerParams.newBuilder(Uri.parse("file://"+sharePath), "video/mp4")
			                .setMetaData("{ \"video\" : \"video\" }")
			                .build());
		} else if (shareChannel == 13) {
			File share_video = new File(sharePath);
			String message = "";
			android.content.Intent smsIntent = new android.content.Intent(Intent.ACTION_SEND);
			smsIntent.putExtra("subject", share_video.getName());
			smsIntent.setType("video/*"); // share videos
			message = context.getResources().getString(
					R.string.send_to_friend_sms);
			smsIntent.putExtra("body", message);
			smsIntent
					.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(share_video));
			smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(smsIntent);
		} else if (shareChannel == 7) {
			ResolveInfo resolveInfo = (ResolveInfo) getIntent()
					.getParcelableExtra("paramResolveInfo");
			Uri uri = Uri.fromFile(new File(sharePath));
			
			// Only the package checked here gets a MediaStore content URI, built as in channel 6.
			// Any other picked app gets the plain file URI built above.
			if (resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {// 判断是否分享到YOUTUBE
				
				ContentValues values = new ContentValues(4);
				long current = System.currentTimeMillis();
				values.put(MediaStore.Video.Media.DATE_ADDED, current / 1000);
				values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
				LogUtil.debug("cxs", "share path = " + sharePath);
				values.put(MediaStore.Video.Media.DATA, sharePath);
				ContentResolver contentResolver = context.getContentResolver();
				Uri videoUri = contentResolver.insert(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

				if(videoUri == null){
					String videoUriStr = queryVideoUri(context, sharePath);
					if(videoUriStr==null){
						ToastUtil.show(context.getResources().getString(R.string.share_info_error), -1, 1);
						MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
						return;
					}
					videoUri = Uri.parse(videoUriStr);
				}
				
				ActivityInfo activityInfo = resolveInfo.activityInfo;
				ComponentName componentName = new ComponentName(
						activityInfo.applicationInfo.packageName,
						activityInfo.name);

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("video/*");
				intent.setComponent(componentName);
				intent.putExtra(Intent.EXTRA_TITLE, "Title");
				intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
				intent.putExtra(
						Intent.EXTRA_TEXT,
						shareText);
				intent.putExtra(Intent.EXTRA_STREAM, videoUri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				
			} else {
				LogUtil.info("shareDefault", "packageName"+resolveInfo.activityInfo.packageName+"name"+resolveInfo.activityInfo.name);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("video/*");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				intent.setComponent(new ComponentName(
						resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}

	}

	/**
	 * Finds the external video row whose DATA column matches videoPath and returns its content URI
	 * as a string, or null when no row matches. The row id is appended to the base URI, so id 42
	 * gives the base followed by /42. On an exception from the query or the cursor, it shows the
	 * share error toast, logs the failure event and returns null.
	 */
	public static String queryVideoUri(Context context, String videoPath) {
		
		String videoUriStr = null;
		
		ContentResolver mContentResolver = context.getContentResolver();

		try {
			Uri mBaseUri = MediaStore.Video.Media.getContentUri("external");
			String[] cols = new String[] { MediaStore.Video.Media._ID };

			Cursor cursor = mContentResolver.query(mBaseUri, cols,
					MediaStore.Video.Media.DATA + " LIKE ?",
					new String[] { videoPath }, null);
			// moveToFirst runs before the count check. With zero rows, the method returns null
			// before any value is read.
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(cols[0]);
			LogUtil.info("cxs","columnIndex="+columnIndex);
			if (cursor.getCount() == 0) {
				return null;
			}
			long videoId = cursor.getLong(columnIndex);

			cursor.close();
			// A videoId of -1 is treated as no match.
			if (videoId != -1) {
		    	videoUriStr = mBaseUri.toString() + "/" + videoId;
		    } else {
		    	videoUriStr = null;
		    }
			LogUtil.debug("cxs", "videoUriStr="+ videoUriStr);
			return videoUriStr;
		} catch (Exception e) {
			ToastUtil.show(context.getResources().getString(R.string.share_info_error), -1, 1);
			MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
		}
		
		return videoUriStr;
	}

	/**
	 * Runs when the user returns after the share target has covered this activity. isRestarting is
	 * set before the old MyStudioActivity instance is finished. A new one then opens with
	 * export2share true and the same channel and path, and outputFilePath is cleared last.
	 */
	@Override
	protected void onRestart(){
		super.onRestart();
		MyStudioActivity.isRestarting=true;
		if(MyStudioActivity.instance!=null){
			MyStudioActivity.instance.finish();
		}
		
		Intent msIntent=new Intent();
		msIntent.setClass(this,MyStudioActivity.class);
		msIntent.putExtra("shareChannel",shareChannel);
		msIntent.putExtra("export2share",true);
		msIntent.putExtra("path",sharePath);
		startActivity(msIntent);
		
		finish();
		VideoCreator.outputFilePath=null;
	}
}
