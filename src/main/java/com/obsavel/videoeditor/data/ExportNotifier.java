/*
 * Shows, updates and removes one custom progress notification for an export.
 * showExportNotification stores the context, manager and Notification in static fields, so it must
 * run before updateExportProgress or cancelNotification, which read them. Each update builds a
 * fresh RemoteViews and re-posts the same Notification under the same id, which replaces what is
 * shown.
 */
package com.obsavel.videoeditor.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.tool.LogUtil;

public class ExportNotifier {
	/**
	 * These statics hold only the most recently shown notification, so updates for any appId reuse
	 * that one Notification object.
	 */
	private static NotificationManager notificationManager;
	private static Notification notification;
	private static Context appContext;
	public static void showExportNotification(String appName, int appId, Context context) {
		appContext = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.main_title_save;
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.export_notification_layout);
		contentView.setProgressBar(R.id.notification_progress, 100, 0, false);
		contentView.setTextViewText(R.id.notification_textview, context.getResources().getString(R.string.export_output_init));
		contentView.setTextViewText(R.id.notification_app_name, appName);
		notification.contentView = contentView;
		LogUtil.debug("cxs", "class name = " + context.getClass());
		// Tapping the notification relaunches the class of the passed context as a MAIN launcher
		// intent, with appId as the string extra "app_id".
		Intent intent = new Intent(appContext, context.getClass());
		intent.setData(Uri.parse("package:"));
		intent.putExtra("app_id", "" + appId);
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// appId is also the request code, and FLAG_UPDATE_CURRENT replaces the extras of a
		// matching PendingIntent, so a repeat call for the same id carries the new extra.
		notification.contentIntent = PendingIntent.getActivity(context, appId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationManager.notify(appId, notification);
	}

	public static void updateExportProgress(String appName, int appId, int progress) {
		RemoteViews contentView = new RemoteViews(appContext.getPackageName(), R.layout.export_notification_layout);
		contentView.setProgressBar(R.id.notification_progress, 100, progress, false);
		contentView.setTextViewText(R.id.notification_app_name, appName);
		// Progress at or above 100 shows the success text and -1 shows the failure text. Any other
		// value shows the number with a percent sign; for example, 42 sets the bar to 42 of 100
		// and the text to "42%".
		if (progress >= 100) {
			contentView.setTextViewText(R.id.notification_textview, appContext.getResources().getString(R.string.export_output_success));
			notification.icon = R.drawable.main_title_save;
		}
		else if(progress == -1){
			contentView.setTextViewText(R.id.notification_textview, appContext.getResources().getString(R.string.export_output_faild));
		}else {
			contentView.setTextViewText(R.id.notification_textview, progress + "%");
			LogUtil.debug("cxs", "progress update=" + progress);
		}
		notification.contentView = contentView;
		notificationManager.notify(appId, notification);
	}

	public static void cancelNotification(int appId) {
		notificationManager.cancel(appId);
	}
}
