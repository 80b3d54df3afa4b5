/*
 * Stand-in for the app's servers: the config/ads server, the material store, the community zone
 * (themes, sounds, music) and the font service. A small local HTTP server bound to 127.0.0.1 that
 * answers from the data under stubs/server-data (catalog.json, package folders zipped on request,
 * resource files). The app finds it through ConfigServer (system property "videoeditor.server",
 * default http://127.0.0.1:8765). Start: java -cp <classes>:<gson> stubs.server.LocalServer [port] [dataDir]
 * More services: add a handler class in its own file and one addHandler line in registerHandlers().
 */
package stubs.server;

import app.security.crypto.des.DesCrypto;
import app.security.crypto.des.KeyHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class LocalServer {

	public static final int DEFAULT_PORT = 8765;
	public static final String DATA_PROPERTY = "videoeditor.server.data";
	/** Seed of the community request key; the app's VSAsyncRequestEntity uses the same one. */
	static final String REQUEST_KEY_SEED = "YOUR_REQUEST_KEY_SEED";
	static final int PAGE_SIZE = 20;

	private final HttpServer server;
	private final MaterialCatalog catalog;

	private LocalServer(int port, File dataDir) throws IOException {
		catalog = new MaterialCatalog(dataDir);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		registerHandlers();
		server.start();
	}

	/** Starts a server on port (0 picks a free one) serving dataDir (null: the default dir). */
	public static LocalServer start(int port, File dataDir) throws IOException {
		return new LocalServer(port, dataDir != null ? dataDir : defaultDataDir());
	}

	public static File defaultDataDir() {
		return new File(System.getProperty(DATA_PROPERTY, "stubs/server-data"));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		LocalServer s = start(port, args.length > 1 ? new File(args[1]) : null);
		System.out.println("Local server on " + s.getBaseUrl());
	}

	private void registerHandlers() {
		addHandler("/material/api", new MaterialApiHandler());
		addHandler("/zone/", new ZoneHandler());
		addHandler("/res/", new ResourceHandler("res"));
		addHandler("/gif/", new ResourceHandler("gif"));
		addHandler("/ads/api", new AdsApiHandler());
		addHandler("/api/v1/medium/", new MediumHandler());
		addHandler("/download/", new AppListHandler());
		addHandler("/glispa/appwall/", new AppWallHandler());
		addHandler("/adsdk/", new AdSdkHandler());
		FontHandler.register(this);
	}

	public void addHandler(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public String getResourceUrl() {
		return getBaseUrl() + "/res/";
	}

	public MaterialCatalog getCatalog() {
		return catalog;
	}

	public void stop() {
		server.stop(0);
	}

	// ---- helpers for handlers ----

	public static Map<String, String> query(HttpExchange ex) {
		Map<String, String> map = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	public static byte[] readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The JSON request of a body that is plain JSON or DES-encrypted JSON; {} when empty. */
	public static JsonObject readRequest(HttpExchange ex) throws IOException {
		byte[] body = readBody(ex);
		if (body.length == 0) {
			return new JsonObject();
		}
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (!text.startsWith("{")) {
			try {
				String key = KeyHelper.generateKey(REQUEST_KEY_SEED, 3, "UTF-8");
				text = new String(DesCrypto.decrypt(key.getBytes("UTF-8"), body), StandardCharsets.UTF_8);
			} catch (Exception e) {
				throw new IOException("Undecodable request", e);
			}
		}
		return JsonParser.parseString(text).getAsJsonObject();
	}

	public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void sendJson(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** Sends bytes, honouring a "Range: bytes=N-" request with a 206 answer. */
	public static void sendBytes(HttpExchange ex, String type, byte[] data) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			from = Integer.parseInt(range.substring(6, range.length() - 1));
		}
		if (from <= 0 || from >= data.length) {
			send(ex, 200, type, data);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(206, data.length - from);
		OutputStream out = ex.getResponseBody();
		out.write(data, from, data.length - from);
		out.close();
	}

	private static int intOf(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}

	private static int intOf(JsonObject o, String name, int def) {
		try {
			return o.has(name) ? o.get(name).getAsInt() : def;
		} catch (Exception e) {
			return def;
		}
	}

	private void sendZip(HttpExchange ex, int id) throws IOException {
		byte[] zip = catalog.zip(id);
		if (zip == null) {
			send(ex, 404, "text/plain", "No such material".getBytes(StandardCharsets.UTF_8));
		} else {
			sendBytes(ex, "application/zip", zip);
		}
	}

	/** A page of materials after startId, for the zone's list actions. */
	private JsonObject zonePage(List<JsonObject> all, int startId) {
		JsonArray page = new JsonArray();
		int next = startId;
		for (JsonObject m : all) {
			int id = m.get("id").getAsInt();
			if (id > startId && page.size() < PAGE_SIZE) {
				page.add(m);
				next = id;
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("retCode", 1);
		out.addProperty("nextStartId", next);
		out.addProperty("resource_url", getResourceUrl());
		out.add("materiallist", page);
		return out;
	}

	/** /material/api?act=getMaterialList|downMaterialItem|getMaterialVer&... */
	private class MaterialApiHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			Map<String, String> q = query(ex);
			String act = q.get("act");
			JsonObject out = new JsonObject();
			if ("getMaterialList".equals(act)) {
				List<JsonObject> all = catalog.materials(intOf(q.get("materialType"), 1), 0);
				int item = Math.max(1, intOf(q.get("item"), PAGE_SIZE));
				int first = (Math.max(1, intOf(q.get("page"), 1)) - 1) * item;
				JsonArray page = new JsonArray();
				for (int i = first; i < all.size() && i < first + item; i++) {
					page.add(all.get(i));
				}
				out.addProperty("ret", 1);
				out.addProperty("resource_url", getResourceUrl());
				out.add("materiallist", page);
			} else if ("downMaterialItem".equals(act)) {
				sendZip(ex, intOf(q.get("materialId"), 0));
				return;
			} else if ("getMaterialVer".equals(act)) {
				out.addProperty("ret", 1);
				out.addProperty("material_type", intOf(q.get("materialType"), 1));
				out.addProperty("ver_code", catalog.versions().get("stickerVerCode").getAsInt());
			} else {
				out.addProperty("ret", 0);
			}
			sendJson(ex, out.toString());
		}
	}

	/** /zone/<client>/<action>.htm: community actions, with plain or encrypted JSON bodies. */
	private class ZoneHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			String action = ex.getRequestURI().getPath().substring("/zone".length());
			if (action.endsWith("/downloadMaterial.htm")) {
				sendZip(ex, intOf(query(ex).get("materialId"), 0));
				return;
			}
			JsonObject req;
			try {
				req = readRequest(ex);
			} catch (Exception e) {
				send(ex, 400, "text/plain", "Bad request".getBytes(StandardCharsets.UTF_8));
				return;
			}
			int startId = intOf(req, "startId", 0);
			JsonObject out;
			if (action.equals("/themeClient/getThemes.htm")) {
				out = zonePage(catalog.materials(5, 0), startId);
			} else if (action.equals("/soundClient/getSounds.htm")) {
				out = zonePage(catalog.materials(4, 0), startId);
			} else if (action.equals("/musicClient/getMusics.htm")) {
				out = zonePage(catalog.materials(7, intOf(req, "typeId", 0)), startId);
			} else if (action.equals("/musicClient/getMusicTypeList.htm")) {
				out = new JsonObject();
				JsonArray categories = new JsonArray();
				int next = startId;
				for (com.google.gson.JsonElement e : catalog.musicCategories(getResourceUrl())) {
					int id = e.getAsJsonObject().get("id").getAsInt();
					if (id > startId && categories.size() < PAGE_SIZE) {
						categories.add(e);
						next = id;
					}
				}
				out.addProperty("retCode", 1);
				out.addProperty("nextStartId", next);
				out.add("musicTypelist", categories);
			} else if (action.equals("/materialClient/getMaterialVer.htm")) {
				out = catalog.versions();
				out.addProperty("retCode", 1);
			} else if (action.endsWith("/downloadSuccess.htm")) {
				out = new JsonObject();
				out.addProperty("retCode", 1);
			} else {
				out = new JsonObject();
				out.addProperty("retCode", 0);
				out.addProperty("retMsg", "Unknown action " + action);
			}
			sendJson(ex, out.toString());
		}
	}

	/** /res/<path>: icons, posters and previews of the materials; /gif/<name>: the editing tips' GIFs. */
	private class ResourceHandler implements HttpHandler {
		private final String folder;

		ResourceHandler(String folder) {
			this.folder = folder;
		}

		@Override
		public void handle(HttpExchange ex) throws IOException {
			File root = new File(catalog.getDataDir(), folder).getCanonicalFile();
			File f = new File(root, ex.getRequestURI().getPath().substring(folder.length() + 2)).getCanonicalFile();
			if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String name = f.getName();
			String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : name.endsWith(".mp3") ? "audio/mpeg"
					: name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
			sendBytes(ex, type, Files.readAllBytes(f.toPath()));
		}
	}

	/** catalog.json's "apps" with their image URLs made absolute. */
	private JsonArray apps() {
		JsonArray apps = catalog.list("apps");
		for (com.google.gson.JsonElement e : apps) {
			JsonObject a = e.getAsJsonObject();
			a.addProperty("imageurl", getResourceUrl() + a.get("imageurl").getAsString());
		}
		return apps;
	}

	/** /ads/api?act=...: home adverts (catalog.json's "adverts"), device reports, unlock queries (never unlocked), help page. */
	private class AdsApiHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			readBody(ex);
			String act = query(ex).get("act");
			if ("getSettingHelp".equals(act)) {
				send(ex, 200, "text/html; charset=utf-8", ("<html><body><h2>Help</h2><p>Pick clips, edit them and"
						+ " export the video. Materials come from the store.</p></body></html>").getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonObject out = new JsonObject();
			out.addProperty("ret", 1);
			if ("homeTopAdvert".equals(act)) {
				JsonArray adverts = catalog.list("adverts");
				for (com.google.gson.JsonElement e : adverts) {
					JsonObject a = e.getAsJsonObject();
					a.addProperty("pic_url", getResourceUrl() + a.get("pic_url").getAsString());
					if (a.get("advert_url").getAsString().length() > 0) {
						a.addProperty("advert_url", getBaseUrl() + "/" + a.get("advert_url").getAsString());
					}
				}
				out.add("advertlist", adverts);
			} else if ("queryUnlockerTime".equals(act)) {
				out.addProperty("is_unlocker", 0);
				out.addProperty("is_lite_unlocker", 0);
			} else if (!"reportDevice".equals(act)) {
				out.addProperty("ret", 0);
			}
			sendJson(ex, out.toString());
		}
	}

	/**
	 * /api/v1/medium/<type>.json?page=N lists page N (PAGE_SIZE a page, none past the last) of the
	 * shared videos of catalog.json's "videos"; .../like_media likes one.
	 */
	private class MediumHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			readBody(ex);
			String path = ex.getRequestURI().getPath();
			if (path.endsWith("/like_media")) {
				JsonObject out = new JsonObject();
				out.addProperty("liked", true);
				sendJson(ex, out.toString());
			} else if (path.endsWith(".json")) {
				JsonArray media = new JsonArray();
				JsonArray videos = catalog.list("videos");
				int first = (Math.max(1, intOf(query(ex).get("page"), 1)) - 1) * PAGE_SIZE;
				for (int i = first; i < videos.size() && i < first + PAGE_SIZE; i++) {
					JsonObject v = videos.get(i).getAsJsonObject();
					JsonObject m = new JsonObject();
					m.addProperty("id", v.get("id").getAsString());
					m.addProperty("link", getResourceUrl() + v.get("link").getAsString());
					m.addProperty("created_time", v.get("created_time").getAsLong());
					m.add("likes", single("count", v.get("likes").getAsString()));
					m.add("videos", single("low_resolution", single("url", getResourceUrl() + v.get("video").getAsString())));
					m.add("images", single("low_resolution", single("url", getResourceUrl() + v.get("image").getAsString())));
					JsonObject user = v.getAsJsonObject("user");
					user.addProperty("profile_picture", getResourceUrl() + user.get("profile_picture").getAsString());
					m.add("user", user);
					media.add(m);
				}
				sendJson(ex, media.toString());
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static JsonObject single(String name, Object value) {
		JsonObject o = new JsonObject();
		if (value instanceof JsonObject) {
			o.add(name, (JsonObject) value);
		} else {
			o.addProperty(name, String.valueOf(value));
		}
		return o;
	}

	/** /download/playlist*.txt: the recommended apps, {"applist": [{title, imageurl, apkurl, info}]}. */
	private class AppListHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			readBody(ex);
			String name = ex.getRequestURI().getPath().substring("/download/".length());
			if (!name.startsWith("playlist") || !name.endsWith(".txt")) {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonObject out = new JsonObject();
			out.add("applist", apps());
			send(ex, 200, "text/plain; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** /glispa/appwall/<wall id>: the app wall page, one row per recommended app. */
	private class AppWallHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			readBody(ex);
			StringBuilder html = new StringBuilder("<html><body>");
			for (com.google.gson.JsonElement e : apps()) {
				JsonObject a = e.getAsJsonObject();
				html.append("<p><a href=\"").append(a.get("apkurl").getAsString()).append("\"><img src=\"")
						.append(a.get("imageurl").getAsString()).append("\" width=\"48\"> <b>")
						.append(a.get("title").getAsString()).append("</b></a><br>")
						.append(a.get("info").getAsString()).append("</p>");
			}
			send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** /adsdk/platform/config: the own ad network first; /adsdk/v3/api/nativeads: the recommended apps as ads. */
	private class AdSdkHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			readBody(ex);
			String path = ex.getRequestURI().getPath();
			JsonArray ads = new JsonArray();
			if (path.endsWith("/platform/config")) {
				JsonObject own = new JsonObject();
				own.addProperty("platform", "pingstart");
				own.addProperty("weight", 1);
				own.add("adsId", new JsonObject());
				ads.add(own);
			} else if (path.endsWith("/v3/api/nativeads")) {
				for (com.google.gson.JsonElement e : apps()) {
					JsonObject a = e.getAsJsonObject();
					JsonObject ad = new JsonObject();
					ad.addProperty("title", a.get("title").getAsString());
					ad.addProperty("description", a.get("info").getAsString());
					ad.addProperty("click_url", a.get("apkurl").getAsString());
					ad.addProperty("icon_url", a.get("imageurl").getAsString());
					ad.addProperty("coverimage_url", a.get("imageurl").getAsString());
					ad.addProperty("packagename", a.get("apkurl").getAsString().replaceFirst(".*id=", ""));
					ad.addProperty("calltoaction", "Install");
					ads.add(ad);
				}
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonObject out = new JsonObject();
			out.add("ads", ads);
			sendJson(ex, out.toString());
		}
	}
}
