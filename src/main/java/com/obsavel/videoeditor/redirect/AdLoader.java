package com.obsavel.videoeditor.redirect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obsavel.videoeditor.bean.MobvistaCampaignEntity;

import org.dradelor.videoeditor.database.ConfigServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads campaigns from the Mobvista ad API on a worker thread:
 * GET ConfigServer base + "/mobvista/ads?app_id=&api_key=&ad_num=&package=", reply
 * {"ads":[{"id","title","desc","package_name","icon_url","click_url","impression_url",
 * "notice_url","preclick"}]}. The provider hears of the result on the main thread; when no ad
 * server answers it gets OnLoadError.
 */
public class AdLoader {
	private Context context;
	private String appId;
	private String apiKey;
	private int adNum;
	private Handler handler = new Handler(Looper.getMainLooper());

	public AdLoader(Context context, String appId, String apiKey, int adNum) {
		this.context = context;
		this.appId = appId;
		this.apiKey = apiKey;
		this.adNum = adNum;
	}

	public void load(final int selectWall, final AdProvider provider) {
		provider.OnLoadStart(selectWall);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<MobvistaCampaignEntity> campaigns = parse(fetch());
					handler.post(new Runnable() {
						@Override
						public void run() {
							provider.OnLoadFinish(selectWall, campaigns);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							provider.OnLoadError(selectWall, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}

	private String fetch() throws Exception {
		String url = ConfigServer.getBaseUrl() + "/mobvista/ads?app_id=" + URLEncoder.encode(appId, "UTF-8")
				+ "&api_key=" + URLEncoder.encode(apiKey, "UTF-8") + "&ad_num=" + adNum
				+ "&package=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != 200) {
				throw new IllegalStateException("ad server answered " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static List<MobvistaCampaignEntity> parse(String body) throws Exception {
		List<MobvistaCampaignEntity> list = new ArrayList<MobvistaCampaignEntity>();
		JSONArray ads = new JSONObject(body).getJSONArray("ads");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject o = ads.getJSONObject(i);
			MobvistaCampaignEntity c = new MobvistaCampaignEntity();
			c.setId(o.optLong("id"));
			c.setTitle(o.optString("title"));
			c.setAppDesc(o.optString("desc"));
			c.setPackageName(o.optString("package_name"));
			c.setIconUrl(o.optString("icon_url"));
			c.setClickUrl(o.optString("click_url"));
			c.setImpressionUrl(o.optString("impression_url"));
			c.setNoticeUrl(o.optString("notice_url"));
			c.setPreClick(o.optBoolean("preclick"));
			list.add(c);
		}
		return list;
	}
}
