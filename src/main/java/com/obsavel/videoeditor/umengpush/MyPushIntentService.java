/*
 * Turns each incoming push message into a system notification whose tap and dismiss actions both
 * go to MyOpenNotificationService. onMessage checks the user's push switch and parses the "body"
 * JSON. It then picks a custom type from the message URL, the activity or the "customType" extra,
 * and picks a title and a text with fallbacks. It either posts a plain notification at once or
 * starts an image download whose callback posts a custom-layout notification later, from the
 * download thread. Two instance fields are shared by these paths: notificationId must be set
 * before a show method runs, and lastNotifyTime throttles sound and vibration across both
 * builders.
 */
package com.obsavel.videoeditor.umengpush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengBaseIntentService;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.data.StartConfigLoader;
import com.obsavel.videoeditor.data.StartConfigLoader.ConfigCallback;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {

	private static final String logTag = MyPushIntentService.class.getName();
	/**
	 * Maps the "customType" extra to a switch case: "material" and "emoji" share case 1, and an
	 * unknown or absent value leaves the type at 0.
	 */
	private static Map<String, Integer> customTypeMap = new HashMap<String, Integer>();
	static {

		
		customTypeMap.put("main", 0);
		customTypeMap.put("material", 1);
		customTypeMap.put("emoji", 1);
		customTypeMap.put("url", 2);
		customTypeMap.put("activity", 3);

	}
	/**
	 * Set by onMessage before each show call: 1002 for web-page messages and 1001 otherwise. A
	 * newer message therefore replaces the shown notification with the same id, and the value also
	 * seeds the PendingIntent request codes.
	 */
	private int notificationId = 1001;
	/**
	 * Time in ms of the last notification that was given sound and vibration; it starts at 0, so
	 * the first notification inside the allowed hours always qualifies.
	 */
	private long lastNotifyTime = 0;

	/**
	 * 处理收到的推送消息并显示通知
	 * 
	 * @param context
	 *            上下文
	 * @param intent
	 *            携带推送消息的intent
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		LogUtil.info(logTag, "onMessage()");
		try {
			// Recorded for every arrival, before the settings switch is checked.
			MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_SUCCESS");
			// 判断设置中心开关
			if (!VideoEditorPrefs.isPushMessage(context)) {
				// With push turned off in settings, only this event is recorded and nothing is
				// shown.
				MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_SEETING_CLOSE");
				return;
			} else {

				// 获取到显示在通知栏的消息
				String message = intent.getStringExtra("body");
				// A null or malformed "body" makes this throw; the catch at the end logs it and no
				// notification appears.
				com.umeng.message.entity.UMessage uMessage = new com.umeng.message.entity.UMessage(new JSONObject(message));
				LogUtil.info(logTag, "message=" + message);
				LogUtil.info(logTag, "custom=" + uMessage.custom);
				// 获取到自定义的消息内容
				Map<String, String> uMap = uMessage.extra;
				// An empty map lets the later lookups return null instead of failing when the
				// message has no extras.
				if (uMap == null) {
					uMap = new HashMap<String, String>();
				}
				String uUrl = null;
				int customType = 0;
				if (uMessage.url != null && uMessage.url.toLowerCase().startsWith("http://ads")) {
					customType = 2;
					uUrl = uMessage.url;
				} else if (uMessage.activity != null && uMessage.activity.startsWith("com.obsavel.videoeditor.activity")) {
					customType = 3;
					uUrl = uMessage.activity;
				} else if (uMap.containsKey("customType") && customTypeMap.containsKey(uMap.get("customType"))) {
					customType = customTypeMap.get(uMap.get("customType"));
				}

				String title = "";
				// The message title is used when non-empty, otherwise the "title" extra, otherwise
				// an empty string.
				if (uMessage.title != null && !uMessage.title.equals("")) {
					title = uMessage.title;
				} else if (uMap.get("title") != null) {
					title = uMap.get("title");
				}

				String content = "";
				// The message text is used when non-empty, otherwise the raw custom payload, which
				// may itself be empty.
				if (uMessage.text != null && !uMessage.text.equals("")) {
					content = uMessage.text;
				} else if (uMessage.custom != null) {
					content = uMessage.custom;
				}

				// Sent when the user dismisses the notification; uActionType 0 marks a dismiss,
				// while the tap intents below use 1.
				Intent deleteIntent = new Intent(context, MyOpenNotificationService.class);
				deleteIntent.putExtra("uCustomType", customType);
				deleteIntent.putExtra("uActionType", 0);
				deleteIntent.putExtra("uMessage", message);

				// Lowercased, so both "IMG" and "img" select the image layout.
				String templateType = uMap.get("templateType") == null ? "" : uMap.get("templateType").toLowerCase();
				Intent intent2;
				switch (customType) {
				case 0: // 主页面
					notificationId = 1001;
					intent2 = new Intent(context, MyOpenNotificationService.class);
					intent2.putExtra("uCustomType", customType);
					intent2.putExtra("uActionType", 1);
					intent2.putExtra("uMessage", message);
					// With the image template, a non-empty "customImg" extra replaces the
					// message's own image URL, and "customContent" fills the extra text line.
					if (templateType.equals("img")) {
						String customImg = uMap.get("customImg");
						if(!TextUtils.isEmpty(customImg)){
							uMessage.img = customImg;
						}
						String customContent = uMap.get("customContent");
						showCustomNotification(intent2, deleteIntent, title, content, customContent, uMessage);
					} else {
						showNotification(intent2, deleteIntent, title, content);
					}

					break;
				case 1: // 素材商店
					notificationId = 1001;
					intent2 = new Intent(context, MyOpenNotificationService.class);
					intent2.putExtra("uCustomType", customType);
					intent2.putExtra("uActionType", 1);
					intent2.putExtra("uMessage", message);
					if (templateType.equals("img")) {
						String customImg = uMap.get("customImg");
						if(!TextUtils.isEmpty(customImg)){
							uMessage.img = customImg;
						}
						String customContent = uMap.get("customContent");
						showCustomNotification(intent2, deleteIntent, title, content, customContent, uMessage);
					} else {
						showNotification(intent2, deleteIntent, title, content);
					}
					break;
				case 2: // 网页
					// When type 2 came from the "customType" extra rather than the URL, the target
					// falls back to the "url" extra, which may be null.
					if (uUrl == null) {
						uUrl = uMap.get("url");
					}
					// The web-page id differs from the others, so such a notification does not
					// replace the main-page one.
					notificationId = 1002;
					intent2 = new Intent(context, MyOpenNotificationService.class);
					intent2.putExtra("uCustomType", customType);
					intent2.putExtra("uActionType", 1);
					intent2.putExtra("uMessage", message);
					intent2.putExtra("browserUrl", uUrl);
					if (templateType.equals("img")) {
						String customImg = uMap.get("customImg");
						if(!TextUtils.isEmpty(customImg)){
							uMessage.img = customImg;
						}
						String customContent = uMap.get("customContent");
						showCustomNotification(intent2, deleteIntent, title, content, customContent, uMessage);
					} else {
						showNotification(intent2, deleteIntent, title, content);
					}
					break;
				case 3: // 跳转Activity
					// When type 3 came from the "customType" extra, the target falls back to the
					// "activity" extra.
					if (uUrl == null) {
						uUrl = uMap.get("activity");
					}
					notificationId = 1001;
					intent2 = new Intent(context, MyOpenNotificationService.class);
					intent2.putExtra("uCustomType", customType);
					intent2.putExtra("uActionType", 1);
					intent2.putExtra("uMessage", message);
					intent2.putExtra("activity", uUrl);
					if (templateType.equals("img")) {
						String customImg = uMap.get("customImg");
						if(!TextUtils.isEmpty(customImg)){
							uMessage.img = customImg;
						}
						String customContent = uMap.get("customContent");
						showCustomNotification(intent2, deleteIntent, title, content, customContent, uMessage);
					} else {
						showNotification(intent2, deleteIntent, title, content);
					}
					break;
				default:
					notificationId = 1001;
					intent2 = new Intent(context, MyOpenNotificationService.class);
					intent2.putExtra("uCustomType", customType);
					intent2.putExtra("uActionType", 1);
					intent2.putExtra("uMessage", message);
					if (templateType.equals("img")) {
						String customImg = uMap.get("customImg");
						if(!TextUtils.isEmpty(customImg)){
							uMessage.img = customImg;
						}
						String customContent = uMap.get("customContent");
						showCustomNotification(intent2, deleteIntent, title, content, customContent, uMessage);
					} else {
						showNotification(intent2, deleteIntent, title, content);
					}
					break;

				}
				// For the image template this is recorded before the notification exists, because
				// posting waits for the download thread.
				MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_SUCCESS_NOTIFICATION");
			}

		} catch (Exception e) {
			// Any failure, such as bad JSON, is only logged, so the message is dropped without a
			// notification.
			LogUtil.error(logTag, e.getMessage());
		}

	}
	
	/**
	 * Posts under the current notificationId, replacing any visible notification that has the same
	 * id.
	 */
	public void showNotification(Intent intent, Intent deleteIntent, String title, String content){
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = buildNotification(this, intent, deleteIntent, title, content);
		notificationManager.notify(notificationId, notification);
	}

	/*
	 * 创建默认的通知
	 */
	private Notification buildNotification(final Context context, Intent intent, final Intent deleteIntent,
			String massage, String content) {
		// Builds the notification with the older Notification fields and setLatestEventInfo; the
		// parameter massage carries the title.
		int icon = R.drawable.ic_launcher; // 通知图标

		if (content == null) {
			content = "";
		}

		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, content, when);
		// 点击通知后自动取消
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The ticker shows the title, while the content text was given to the constructor.
		notification.tickerText = massage;

		// Sound and vibration are added only from 9:00 to 20:59 and only when more than 1000 ms
		// have passed since the last alerting notification. For example, a message at hour 21
		// stays silent, and a second message 500 ms after an alerting one also stays silent.
		int H = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		if (H < 9 || H > 20) {

		} else {
			if (when - lastNotifyTime > 1000) {
				lastNotifyTime = when;
				notification.defaults |= Notification.DEFAULT_SOUND; // 使用默认声音
				notification.defaults |= Notification.DEFAULT_VIBRATE; // 使用默认震动
			}
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// Request codes derived from the notification id keep the tap and delete PendingIntents
		// apart for each notification; UPDATE_CURRENT makes the newest message's extras replace the
		// previous ones under the same code.
		PendingIntent contentIntent = PendingIntent.getService(context, notificationId * 2, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		deleteIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// With id 1002, the tap intent uses request code 2004 and the delete intent uses 2005;
		// with id 1001 they use 2002 and 2003.
		PendingIntent deleteContentIntent = PendingIntent.getService(context, notificationId * 2 + 1, deleteIntent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		notification.deleteIntent = deleteContentIntent;
		try {
			// Catching Throwable also covers errors such as NoSuchMethodError on platforms that
			// lack this method; the notification is still returned and posted in that case.
			notification.setLatestEventInfo(context, massage, content, contentIntent);
		} catch (Throwable e1) {
			e1.printStackTrace();
		}

		return notification;
	}
	
	public void showCustomNotification(Intent intent, Intent deleteIntent, String title, String content, String customContent, com.umeng.message.entity.UMessage uMessage){
		
		// Returns right after starting the download; the notification is posted later from the
		// download thread.
		loadPushImage(this, intent, deleteIntent, title, content, customContent, uMessage);
	}
	
	public void loadPushImage(final Context context, final Intent intent, final Intent deleteIntent, String title, String content, String customContent, final com.umeng.message.entity.UMessage uMessage) {
	
		try {
			// Both branches post a notification, so the text still appears when the image fails. A
			// failed decode gives onSuccess a null bitmap, which falls back to the launcher icon.
			ConfigCallback callback = new StartConfigLoader.ConfigCallback() {
				
				@Override
				public void onSuccess(Object result) {
					LogUtil.debug("xxw", "getPushImgData onSuccess =" + result);
					showImageNotification(context, intent, deleteIntent, title, content, customContent, uMessage, (Bitmap) result);
				}

				@Override
				public void onFailed(String result) {
					LogUtil.debug("xxw", "getPushImgData onFailed =" + result);
					showImageNotification(context, intent, deleteIntent, title, content, customContent, uMessage, null);
				}
			};
			// A null or non-http image URL makes the download report failure at once.
			this.downloadImage(uMessage.img, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	public void showImageNotification(Context context, Intent intent, Intent deleteIntent, String title, String content, String customContent, com.umeng.message.entity.UMessage uMessage, Bitmap result){
		
		
		// The layout shows the title, the current time as HH:mm, the message, the custom line, the
		// launcher icon and the pushed image.
		RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_img_view);
		view.setTextViewText(R.id.notification_title, title);
		view.setTextViewText(R.id.notification_time,
				new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
		view.setTextViewText(R.id.notification_msg, content == null ? "" : content);
		view.setTextViewText(R.id.notification_custom_msg, customContent == null ? "" : customContent);
		view.setImageViewResource(R.id.notification_large_icon, R.drawable.ic_launcher);
		if(result==null){
			view.setImageViewResource(R.id.notification_img, R.drawable.ic_launcher);
		}else{
			view.setImageViewBitmap(R.id.notification_img, result);
		}
		
		long when = System.currentTimeMillis();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// Uses the same request-code scheme as buildNotification, so both builders share the
		// PendingIntent slots for a given id.
		PendingIntent contentIntent = PendingIntent.getService(context, notificationId * 2, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		deleteIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		PendingIntent deleteContentIntent = PendingIntent.getService(context, notificationId * 2 + 1, deleteIntent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		
		 NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			builder.setContent(view)
					.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
					.setContentIntent(contentIntent)
					.setWhen(System.currentTimeMillis()).setTicker(title)
					// 设置点击后自动销毁
					.setAutoCancel(true)
					.setPriority(NotificationCompat.PRIORITY_DEFAULT)
					.setSmallIcon(R.drawable.ic_launcher)
					.setDeleteIntent(deleteContentIntent);

		Notification notification = builder.build();
			try {
				// Above API 16 the same view is also used as the expanded layout; any failure here
				// only loses the expanded form.
				if (Build.VERSION.SDK_INT > 16) {
					notification.bigContentView = view;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// On API 10 and lower, the view is also set directly as the content view.
			if (Build.VERSION.SDK_INT <= 10) {
				notification.contentView = view;
			}

			// The same quiet-hours and 1000 ms rule as in buildNotification applies, and both
			// share lastNotifyTime, which is updated here from the download thread.
			int H = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

			if (H < 9 || H > 20) {

			} else {
				if (when - lastNotifyTime > 1000) {
					lastNotifyTime = when;
					notification.defaults |= Notification.DEFAULT_SOUND; // 使用默认声音
					notification.defaults |= Notification.DEFAULT_VIBRATE; // 使用默认震动
				}
			}

			notification.contentIntent = contentIntent;
			notification.deleteIntent = deleteContentIntent;

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// notificationId is read when the download finishes, not when the message arrived.
			notificationManager.notify(notificationId, notification);
	}
	
	
	/**
	 * Starts one new thread per call and calls the callback on that thread. Only URLs beginning
	 * with "http", which includes https, are fetched, with a 10 s connect timeout, and only a 200
	 * response is decoded. Success returns before the failure call, and every other path,
	 * including exceptions, ends in onFailed(null).
	 */
	private void downloadImage(final String url, final ConfigCallback callback) {
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				HttpURLConnection conn = null;
				
				try {
			    	if(url!=null && url.startsWith("http")){
			    		URL mURL = new URL(url);
						conn = (HttpURLConnection) mURL.openConnection();
						conn.setConnectTimeout(10000);
						conn.setRequestMethod("GET");
				        int responseCode = conn.getResponseCode();
				        if(responseCode == 200){
				        	InputStream inputStream = conn.getInputStream();
				        	Bitmap mBitmap = BitmapFactory.decodeStream(inputStream);
				        	inputStream.close();
				        	if(callback!=null){
				        		callback.onSuccess(mBitmap);
				        		return;
				        	}
				        }
			    	}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Runs on every path, including after the early return on success.
					if(conn!=null){
						conn.disconnect();
					}
				}
				if(callback!=null){
	        		callback.onFailed(null);
	        	}
			}
		}).start();
	}
	
	
	/**
	 * These lifecycle overrides only delegate to the base service; onDestroy also writes a log
	 * line.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return super.onBind(arg0);
	}

	@Override
	public void onStart(Intent arg0, int arg1) {
		super.onStart(arg0, arg1);
	}

	@Override
	public int onStartCommand(Intent arg0, int arg1, int arg2) {
		return super.onStartCommand(arg0, arg1, arg2);
	}

	@Override
	public void onDestroy() {
		LogUtil.info(logTag, "onDestroy()");
		super.onDestroy();
	}

}
