/*
 * Builds request URLs for the app's content and advert servers, sends them and hands the results
 * to StartConfigLoader.ConfigCallback. fetchMediumList and fetchHomeAdverts open an
 * HttpURLConnection on a new thread, so their callbacks run off the caller's thread. likeMedium
 * hands off to HttpClient2.post with a response callback. reportDevice, queryUnlockerTime,
 * reportDownloadSuccess and fetchZoneData call HttpClient2 on the caller's thread and read the
 * stream with readStreamToString. ConfigServer supplies the host URLs and the access token that
 * several requests append.
 */
package com.obsavel.videoeditor.data;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.HomeAdvViewBean;
import com.obsavel.videoeditor.model.RecommendVideo;
import com.obsavel.videoeditor.http.JsonParams;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.UrlUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

public class ServerApi {
    /**
     * Rewritten by each likeMedium call; it holds the last like URL built.
     */
    static String likeUrl = "";
    static ServerApi instance = new ServerApi();
    /**
     * Connect timeout of 10 000 ms, used by the two HttpURLConnection requests.
     */
    private static int connectTimeout = 10 * 1000;// 连接超时时间（毫秒）

    public static void fetchMediumList(final int page, final String type,
            final StartConfigLoader.ConfigCallback cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // For example, page 2 and type "popular" give host +
                // "/api/v1/medium/popular.json?page=2&osType=1&lang=" followed by the language.
                String httpUrl = ConfigServer.getHostUrl()
                        + "/api/v1/medium/" + type + ".json?page=" + page
                        + "&osType=" + "1" + "&lang="
                        + VideoEditorApplication.language;
                // The token is added only when it is non-empty, and it is URL-encoded so reserved
                // characters survive in the query string.
                if (ConfigServer.token != null && ConfigServer.token.length() > 0) {
                    httpUrl += "&access_token="
                            + URLEncoder.encode(ConfigServer.token);
                }

                try {
                    URL url = new URL(httpUrl);
                    final HttpURLConnection urlConn = (HttpURLConnection) url
                            .openConnection();
                    urlConn.setConnectTimeout(connectTimeout);
                    urlConn.setRequestMethod("GET");
                    // Only status 200 is parsed, and any other status reports failure. Any
                    // exception, including a JSON error while parsing or one thrown from
                    // cb.onSuccess itself, lands in the catch and calls cb.onFailed with its
                    // message.
                    if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = urlConn.getInputStream();
                        cb.onSuccess(parseMediumList(is));
                    } else {
                        cb.onFailed("网络请求失败");
                    }
                } catch (Exception e) {
                    cb.onFailed(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Expects a top-level JSON array. Each element's nested objects are read with getString and
     * parsed again, and any missing key throws, which discards the whole list.
     */
    private static List<RecommendVideo> parseMediumList(InputStream is)
            throws Exception {
        List<RecommendVideo> videoList = new ArrayList<RecommendVideo>();
        byte[] data = readAllBytes(is);
        // new String(data) decodes with the platform default charset.
        String jstring = new String(data);
        LogUtil.debug("cxs", "json=" + jstring);

        JSONArray array = new JSONArray(jstring);
        for (int i = 0; i < array.length(); i++) {
            RecommendVideo video = new RecommendVideo();
            JSONObject jmedium = array.getJSONObject(i);
            JSONObject jVideos = new JSONObject(jmedium.getString("videos"));
            JSONObject jVideo = new JSONObject(
                    jVideos.getString("low_resolution"));
            video.videoInfo.setVideoUrl(jVideo.getString("url"));

            JSONObject jImages = new JSONObject(jmedium.getString("images"));
            JSONObject jImage = new JSONObject(
                    jImages.getString("low_resolution"));
            video.videoInfo.setThumbnailUrl(jImage.getString("url"));
            video.videoInfo.setTime(jmedium.getLong("created_time") * 1000); // seconds to ms
            video.videoInfo.setId(jmedium.getString("id"));
            video.videoInfo.setWebSite(jmedium.getString("link"));
            JSONObject jLikes = new JSONObject(jmedium.getString("likes"));
            video.videoInfo.setLikeCount(jLikes.getString("count"));

            JSONObject jUser = new JSONObject(jmedium.getString("user"));
            video.userInfo.setName(jUser.getString("username"));
            video.userInfo.setAvatarUrl(jUser.getString("profile_picture"));
            video.userInfo.setFullName(jUser.getString("full_name"));
            video.userInfo.setUserId(jUser.getString("id"));
            videoList.add(video);
        }
        return videoList;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes it, so the caller's
     * stream is used up after this call.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = inputStream.read(buf)) != -1) {
            baos.write(buf, 0, len);
        }
        inputStream.close();
        return baos.toByteArray();
    }

    public static void likeMedium(final String medium_id,
            final StartConfigLoader.ConfigCallback callback) {
        likeUrl = ConfigServer.getHostUrl() + "/api/v1/medium/" + medium_id
                + "/like_media";

        // Token, language and OS type go in the JSON request body rather than in the URL.
        JsonParams params = new JsonParams();
        params.addParam("access_token", ConfigServer.token);
        params.addParam("lang", VideoEditorApplication.language);
        params.addParam("osType", "1");

        com.obsavel.videoeditor.http.HttpClient2.post(likeUrl, params,
                new HttpResponseCallback() {
                    @Override
                    public void onResponse(int responseCode, byte[] data) {
                        LogUtil.debug("cxs", "responseCode=" + responseCode);
                        // Status codes 200 through 300 inclusive count as success. The body must
                        // parse as a JSON object, but onSuccess receives the unparsed string.
                        if (responseCode >= 200 && responseCode <= 300) {
                            String jstring = new String(data);
                            LogUtil.debug("cxs", "jstring=" + jstring);
                            try {
                                new JSONObject(jstring);
                            } catch (JSONException e) {
                                callback.onFailed("数据解析错误");
                                e.printStackTrace();
                                return;
                            }
                            callback.onSuccess(jstring);
                        } else {
                            callback.onFailed("请求失败");
                        }
                    }
                });
    }

    public static void fetchHomeAdverts(final int page, final int item,
            final StartConfigLoader.ConfigCallback cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String httpUrl = ConfigServer.getAdsUrl() + "homeTopAdvert";
                try {
                    String wipeoffAd = "0";
                    // wipeoffAd is sent as "1" when VideoEditorApplication.isWipeoffAd is set, and
                    // as "0" otherwise.
                    if (VideoEditorApplication.isWipeoffAd) {
                        wipeoffAd = "1";
                    }
                    // The parameters are joined with "&" directly onto the ads URL, and
                    // UrlUtil.doubleUrlEncode encodes the version name twice. If building this
                    // string throws, httpUrl keeps only the base address and the request still
                    // goes out without these parameters.
                    httpUrl += "&page=" + page + "&item=" + item + "&osType="
                            + "1" + "&lang="+ VideoEditorApplication.language
                            + "&versionCode=" + VideoEditorApplication.versionCode
                            + "&versionName="
                            + UrlUtil.doubleUrlEncode(VideoEditorApplication.versionName)
                            + "&pkgname=" + VideoEditorApplication.packageName
                            + "&screenResolution="
                    		+ VideoEditorApplication.screenWidth
                            + "*"
                            + VideoEditorApplication.screenHeight
                            + "&wipeoffAd=" + wipeoffAd;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ConfigServer.token != null && ConfigServer.token.length() > 0) {
                    httpUrl += "&access_token="
                            + URLEncoder.encode(ConfigServer.token);
                }

                try {
                    URL url = new URL(httpUrl);
                    final HttpURLConnection urlConn = (HttpURLConnection) url
                            .openConnection();
                    urlConn.setConnectTimeout(connectTimeout);
                    urlConn.setRequestMethod("GET");
                    if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = urlConn.getInputStream();
                        cb.onSuccess(parseHomeAdverts(is));
                    } else {
                        cb.onFailed("网络请求失败");
                    }
                } catch (Exception e) {
                    cb.onFailed(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Only a top-level "ret" of 1 reads "advertlist"; any other value returns an empty list, and a
     * missing key throws to the caller.
     */
    private static List<HomeAdvViewBean> parseHomeAdverts(InputStream is)
            throws Exception {
        List<HomeAdvViewBean> advList = new ArrayList<HomeAdvViewBean>();
        String jstring = readStreamToString(is);
        JSONObject jObj = new JSONObject(jstring);
        int ret = jObj.getInt("ret");
        if (ret == 1) {
            JSONArray array = jObj.getJSONArray("advertlist");
            for (int i = 0; i < array.length(); i++) {
                HomeAdvViewBean savBean = new HomeAdvViewBean();
                JSONObject jItem = array.getJSONObject(i);
                savBean.id = jItem.getInt("id");
                savBean.name = jItem.getString("name");
                savBean.type = jItem.getInt("type");
                savBean.advert_activity = jItem.getString("advert_activity");
                savBean.advert_url = jItem.getString("advert_url");
                savBean.pic_url = jItem.getString("pic_url");

                advList.add(savBean);
            }
        }

        return advList;
    }

    /**
     * Reads the stream as UTF-8 line by line and appends "\n" after every line, so "a\r\nb"
     * becomes "a\nb\n". Returns null when the stream is null or reading throws, and any partial
     * text is dropped.
     */
    private static String readStreamToString(InputStream in) {
        String out = null;
        if (in != null) {
            try {
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                out = builder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    /**
     * Runs on the caller's thread. Any non-null response text, even an empty one, counts as
     * success.
     */
    public static void reportDevice(final String body,
            final StartConfigLoader.ConfigCallback cb) {
        String httpUrl = ConfigServer.getAdsUrl() + "reportDevice";
        LogUtil.debug("cxs", "path=" + httpUrl);
        if (ConfigServer.token != null && ConfigServer.token.length() > 0) {
            httpUrl += "&access_token="
                    + URLEncoder.encode(ConfigServer.token);
        }
        InputStream is = com.obsavel.videoeditor.http.HttpClient2
                .get(httpUrl, body);
        String jstring = readStreamToString(is);
        if (jstring != null) {
            cb.onSuccess(jstring);
        } else {
            cb.onFailed("Http request fail");
        }
    }

    public static void queryUnlockerTime(final String body, int unlockerType,
            final StartConfigLoader.ConfigCallback cb) {
        try {
            String httpUrl = ConfigServer.getAdsUrl() + "queryUnlockerTime" + "&unlockerType=" + unlockerType;
            LogUtil.debug("xxw", "reqUnlockerTime url=" + httpUrl);
            InputStream is = com.obsavel.videoeditor.http.HttpClient2.get(
                    httpUrl, body);
            String jstring = readStreamToString(is);
            if (jstring != null) {
                JSONObject jObj = new JSONObject(jstring);
                boolean unlocker = false;
                // unlockerType 2 reads "is_lite_unlocker" and any other type reads "is_unlocker";
                // only the value 1 gives true, so {"is_unlocker":1} with type 1 passes true to
                // onSuccess.
                if (unlockerType == 2) {
                    unlocker = jObj.getInt("is_lite_unlocker") == 1;
                } else {
                    unlocker = jObj.getInt("is_unlocker") == 1;
                }
                cb.onSuccess(unlocker);
                // Returning here skips the shared failure call below. That call runs for a null
                // body or for any exception, including one thrown by onSuccess.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cb.onFailed("Http request fail");
    }

    public static void reportDownloadSuccess(int adType, final String body,
            final StartConfigLoader.ConfigCallback cb) {
        String path = "";
        // adType 5 and 6 share the theme endpoint, 7 uses the music one and 4 the sound one; any
        // other adType leaves path empty, and that empty path is still posted.
        if (adType == 5 || adType == 6) {
            path = ConfigServer.getZoneUrl() + "/themeClient/downloadSuccess.htm";
        } else if (adType == 7) {
            path = ConfigServer.getZoneUrl() + "/musicClient/downloadSuccess.htm";
        } else if (adType == 4) {
            path = ConfigServer.getZoneUrl() + "/soundClient/downloadSuccess.htm";
        }
        LogUtil.debug("cxs", "path=" + path);
        InputStream is = com.obsavel.videoeditor.http.HttpClient2.post(path,
                body);
        String jstring = readStreamToString(is);
        if (jstring != null) {
            cb.onSuccess(jstring);
        } else {
            cb.onFailed("Http request fail");
        }
    }

    /**
     * Appends path to the zone URL, posts body and returns the response text, or null when
     * readStreamToString yields null.
     */
    public static String fetchZoneData(String path, final String body) {
        path = ConfigServer.getZoneUrl() + path;
        LogUtil.debug("cxs", "path=" + path);
        InputStream is = com.obsavel.videoeditor.http.HttpClient2.post(path,
                body);
        String jstring = readStreamToString(is);
        return jstring;
    }
}
