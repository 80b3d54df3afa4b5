package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.videomaker.videomusic.R;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The recommended videos screen loads its feed when it opens and shows each video's date.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendedVideosActivityTest {

	/** One video as the feed sends it; created_time is in seconds (2016-01-01 12:00 UTC). */
	private static final String FEED = "[{\"id\":\"v1\",\"link\":\"http://127.0.0.1/v1\","
			+ "\"created_time\":\"1451649600\",\"videos\":{\"low_resolution\":{\"url\":\"http://127.0.0.1/v1.mp4\"}},"
			+ "\"images\":{\"low_resolution\":{\"url\":\"http://127.0.0.1/v1.jpg\"}},\"likes\":{\"count\":3},"
			+ "\"user\":{\"username\":\"ann\",\"profile_picture\":\"http://127.0.0.1/a.jpg\","
			+ "\"full_name\":\"Ann\",\"id\":\"u1\"}}]";

	@Test
	public void theFeedLoadsWhenTheScreenOpensAndShowsRealDates() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/v1/medium/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] body = FEED.getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.setProperty(ConfigServer.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			RecommendedVideosActivity activity = Robolectric.buildActivity(RecommendedVideosActivity.class)
					.setup().get();
			ListView list = ((SuperListview) activity.findViewById(R.id.recommendvideo_listview)).getList();
			for (int i = 0; i < 1000 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			ListAdapter adapter = list.getAdapter();
			TextView time = (TextView) adapter.getView(0, null, list).findViewById(R.id.time);
			assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1451649600000L)),
					time.getText().toString());
		} finally {
			System.clearProperty(ConfigServer.SERVER_PROPERTY);
			server.stop(0);
		}
	}
}
