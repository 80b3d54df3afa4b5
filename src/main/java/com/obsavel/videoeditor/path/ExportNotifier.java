/*
 * Shows and updates a status bar notification that tracks a video export. The outer class gets the
 * NotificationManager and builds one inner holder, which creates a Notification with a launcher
 * icon, a tap intent back to the calling Activity, and a custom RemoteViews layout. notifyExport
 * passes each progress bean to the holder, which fills in the title, tip, percent text and
 * progress bar and then posts the notification; with cancel set it removes it instead. The id used
 * for both notify and cancel is refCount.
 */
package com.obsavel.videoeditor.path;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.ExportNotifyBean;

public class ExportNotifier {

	private ExportNotification notificationHolder = null;
	private NotificationManager notificationManager;
	/**
	 * A per-instance counter that the constructor raises from 0 to 1, so every instance posts
	 * under id 1.
	 */
	private int refCount = 0;
	private Context context = null;

	public ExportNotifier(Context context) {
		this.context = context;
		refCount++;
		// Both checks are always true here, because a new instance starts with null fields.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (notificationHolder == null) {
			notificationHolder = new ExportNotification(context);
		}
	}


	public void notifyExport(ExportNotifyBean bean, boolean cancel) {
		notificationHolder.update(bean, refCount, cancel);
	}

	class ExportNotification {
		private Notification notification;
		private RemoteViews remoteViews;
		private Context context;
		/**
		 * Holds the last class name passed to createIntent; update compares against it to decide
		 * whether to rebuild the tap intent.
		 */
		private String clsName;

		public ExportNotification(Context context) {
			this.context = context;
			buildNotification();
		}

		private void buildNotification() {
			notification = new Notification();
			if (VideoEditorApplication.isBetaVersion()) {
				notification.icon = R.drawable.ic_launcher_beta;
			} else if (VideoEditorApplication.isProUser()) {
				notification.icon = R.drawable.ic_launcher_pro;
			} else {
				notification.icon = R.drawable.ic_launcher;
			}
			// The context must be an Activity, or the cast throws; its local class name picks the
			// screen that a tap reopens.
			PendingIntent pendingIntent = createIntent(context, ((Activity) context).getLocalClassName());
			notification.contentIntent = pendingIntent;

			remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_export_video_notify_view);
			notification.contentView = remoteViews;
		}

		/**
		 * A name that already contains the package prefix is used as is; any other is prefixed, so
		 * "EditorActivity" becomes "com.obsavel.videoeditor.EditorActivity". The auto-cancel flag
		 * makes a tap dismiss the notification.
		 */
		public PendingIntent createIntent(Context context, String clsName) {
			this.clsName = clsName;
			Intent intent = new Intent();
			if (clsName.contains("com.obsavel.videoeditor")) {
				intent.setComponent(new ComponentName(context.getPackageName(), clsName));
			} else {
				intent.setComponent(new ComponentName(context.getPackageName(), "com.obsavel.videoeditor." + clsName));
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// The uptime is used as the request code so each call yields a distinct PendingIntent.
			// FLAG_UPDATE_CURRENT replaces the extras of a matching one.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			return pendingIntent;
		}

		/**
		 * 更新状态
		 * 
		 * @param cancel 为true时取消通知
		 */
		public void update(ExportNotifyBean bean, int refCount, boolean cancel) {
			// Cancelling ignores the bean; outside a cancel, a null bean leaves the notification
			// untouched.
			if (cancel) {
				cancel(refCount);
			} else {
				if (bean == null) {
					return;
				}
				remoteViews.setTextViewText(R.id.tv_export_video_notify_name, bean.title);
				remoteViews.setTextViewText(R.id.tv_export_video_notify_speed, bean.tip);
				// A progress of 42 shows "42%" and fills 42 of 100 on the bar, which is
				// determinate.
				remoteViews.setTextViewText(R.id.tv_export_video_notify_progress, bean.progress + "%");
				remoteViews.setImageViewResource(R.id.iv_export_video_notify_icon, notification.icon);
				remoteViews.setProgressBar(R.id.pb_export_video_notify_progress_datalen, 100, bean.progress, false);
				notification.tickerText = bean.title;

				// The tap intent is rebuilt only when both names are known and differ;
				// createIntent then stores the new name.
				if (bean.clsName != null && clsName != null && !clsName.equals(bean.clsName)) {
					PendingIntent pendingIntent = createIntent(context, bean.clsName);
					notification.contentIntent = pendingIntent;
				}

				show(refCount);
			}
		}

		/**
		 * 显示
		 * 
		 * @param refCount
		 */
		private void show(int refCount) {
			// Posting again with the same id replaces the shown notification instead of adding
			// another.
			notificationManager.notify(refCount, notification);
		}

		/**
		 * 取消一个Notification
		 * 
		 * @param refCount
		 */
		private void cancel(int refCount) {
			notificationManager.cancel(refCount);
		}
	}

}
