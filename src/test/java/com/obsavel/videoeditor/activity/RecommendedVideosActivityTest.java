package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.model.RecommendVideo;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;
import com.videomaker.videomusic.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LocalServerRule;

/**
 * The recommended videos screen loads its feed when it opens, shows each video's date, and
 * scrolled to the end asks for the next page, which past the last adds nothing. A row shows the
 * video's like count, one more once a like is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendedVideosActivityTest {

	@Rule
	public LocalServerRule server = new LocalServerRule();

	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
		ConfigServer.token = "";
	}

	/** The screen's list, once its first page has arrived. */
	private static ListView loadedFeed(RecommendedVideosActivity activity) throws InterruptedException {
		ListView list = ((SuperListview) activity.findViewById(R.id.recommendvideo_listview)).getList();
		for (int i = 0; i < 1000 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	@Test
	public void theFeedShowsRealDatesAndEachVideoOnceAfterAScrollToTheEnd() throws Exception {
		RecommendedVideosActivity activity = Robolectric.buildActivity(RecommendedVideosActivity.class)
				.setup().get();
		ListView list = loadedFeed(activity);
		ListAdapter adapter = list.getAdapter();
		TextView time = (TextView) adapter.getView(0, null, list).findViewById(R.id.time);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1767225600000L)),
				time.getText().toString());

		// Scrolled to the end, the list asks for page 2: past the last, the app says so. The list's
		// load-more progress shows while a page loads.
		list.setSelection(adapter.getCount() - 1);
		String end = activity.getString(R.string.recomment_video_no_more_videos);
		View more = ((SuperListview) activity.findViewById(R.id.recommendvideo_listview)).getChildAt(1);
		for (int i = 0; i < 1000 && !(end.equals(ShadowToast.getTextOfLatestToast()) && more.getVisibility() == View.GONE); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, adapter.getCount());
		assertEquals("9001", ((RecommendVideo) adapter.getItem(0)).videoInfo.getId());
		assertEquals("9002", ((RecommendVideo) adapter.getItem(1)).videoInfo.getId());
	}

	@Test
	public void aRowShowsTheServersLikesAndOneMoreAfterALike() throws Exception {
		// A user logged in before: the screen loads the saved token.
		RuntimeEnvironment.getApplication().getSharedPreferences("ins_login", Context.MODE_PRIVATE).edit()
				.putString("access_token", "user-token").commit();
		RecommendedVideosActivity activity = Robolectric.buildActivity(RecommendedVideosActivity.class)
				.setup().get();
		ListView list = loadedFeed(activity);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("12 likes", ((TextView) row.findViewById(R.id.tx_video_like)).getText().toString());

		row.findViewById(R.id.bt_video_like_layout).performClick();
		String liked = activity.getString(R.string.recomment_video_like_successful);
		for (int i = 0; i < 1000 && !liked.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		row = list.getAdapter().getView(0, null, list);
		assertEquals("13 likes", ((TextView) row.findViewById(R.id.tx_video_like)).getText().toString());
	}
}
