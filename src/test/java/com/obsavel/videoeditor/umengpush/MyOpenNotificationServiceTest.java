package com.obsavel.videoeditor.umengpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.activity.PushEventActivity;
import com.videomaker.videomusic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push message that names a screen posts a notification; its tap opens that screen with the
 * message's extras.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOpenNotificationServiceTest {

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	@Test
	public void aPushTapOpensItsContent() {
		Application app = RuntimeEnvironment.getApplication();
		String page = "http://127.0.0.1:1/event.html";
		Intent push = new Intent(app, MyPushIntentService.class);
		push.putExtra("body", "{\"msg_id\":\"m1\",\"body\":{\"title\":\"Event\",\"text\":\"New\","
				+ "\"activity\":\"com.obsavel.videoeditor.activity.PushEventActivity\"},"
				+ "\"extra\":{\"url\":\"" + page + "\"}}");
		Robolectric.buildIntentService(MyPushIntentService.class, push).create().handleIntent();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		Robolectric.buildService(MyOpenNotificationService.class, tap).create().startCommand(0, 1);

		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(PushEventActivity.class.getName(), opened.getComponent().getClassName());
		PushEventActivity event = Robolectric.buildActivity(PushEventActivity.class, opened).setup().get();
		WebView web = (WebView) event.findViewById(R.id.webview);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void anEarlierPushStillOpensItsOwnScreenAfterAWebPush() {
		Application app = RuntimeEnvironment.getApplication();
		String[] bodies = { "\"activity\":\"com.obsavel.videoeditor.activity.PushEventActivity\"",
				"\"url\":\"http://ads.example/offer\"" };
		for (String body : bodies) {
			Intent push = new Intent(app, MyPushIntentService.class);
			push.putExtra("body", "{\"msg_id\":\"m\",\"body\":{\"title\":\"T\"," + body + "}}");
			Robolectric.buildIntentService(MyPushIntentService.class, push).create().handleIntent();
		}

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent tap = shadowOf(shadowOf(manager).getNotification(1001).contentIntent).getSavedIntent();
		Robolectric.buildService(MyOpenNotificationService.class, tap).create().startCommand(0, 1);
		assertEquals(new ComponentName(app, PushEventActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
	}
}
