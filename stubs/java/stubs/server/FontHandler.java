/*
 * Stand-in for the font service the font SDK (com.torberio.fontsdk) talks to: part of the local
 * test server (see LocalServer; protocol in the font SDK's FontConfig/FontManager). Serves the
 * fonts held under <data dir>/fonts: fonts.json lists the categories and fonts, and each font's
 * folder <icon>/ holds its <fontName>-zh.ttf and <fontName>-en.ttf, sent zipped.
 *   GET  /cdndata/sdkapi/appAllFont?app_key=&country=&type=zip  the font list
 *   GET  /fonts/<icon>.zip   the font archive (honours "Range: bytes=a-b")
 *   GET  /fonts/<icon>.png   a thumbnail
 *   POST /api.php            usage reports, answered "success"
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class FontHandler implements HttpHandler {

	private final LocalServer server;
	private final File fontDir;

	public FontHandler(LocalServer server) {
		this.server = server;
		this.fontDir = new File(server.getCatalog().getDataDir(), "fonts");
	}

	/** Puts the font service's paths on the server. */
	public static void register(LocalServer server) {
		FontHandler handler = new FontHandler(server);
		server.addHandler("/cdndata/", handler);
		server.addHandler("/fonts/", handler);
		server.addHandler("/api.php", handler);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/cdndata/sdkapi/appAllFont")) {
			LocalServer.sendJson(ex, fontList().toString());
		} else if (path.startsWith("/fonts/") && path.endsWith(".zip")) {
			byte[] zip = zip(path.substring("/fonts/".length(), path.length() - 4));
			if (zip == null) {
				LocalServer.send(ex, 404, "text/plain", "No such font".getBytes(StandardCharsets.UTF_8));
			} else {
				sendRange(ex, zip);
			}
		} else if (path.startsWith("/fonts/") && path.endsWith(".png")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", out);
			LocalServer.send(ex, 200, "image/png", out.toByteArray());
		} else if (path.equals("/api.php")) {
			LocalServer.readBody(ex);
			LocalServer.send(ex, 200, "text/plain", "success".getBytes(StandardCharsets.UTF_8));
		} else {
			LocalServer.send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** {"error_msg":"success","data":[category with its fonts, urls and sizes filled in]} */
	private JsonObject fontList() throws IOException {
		JsonObject catalog = JsonParser.parseString(
				new String(Files.readAllBytes(new File(fontDir, "fonts.json").toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		JsonArray categories = catalog.getAsJsonArray("categories");
		for (JsonElement c : categories) {
			JsonArray fonts = c.getAsJsonObject().getAsJsonArray("fonts");
			c.getAsJsonObject().addProperty("count", fonts.size());
			for (JsonElement f : fonts) {
				JsonObject font = f.getAsJsonObject();
				String icon = font.get("icon").getAsString();
				byte[] zip = zip(icon);
				font.addProperty("fontSize", zip == null ? 0 : zip.length);
				font.addProperty("downloadUrl", server.getBaseUrl() + "/fonts/" + icon + ".zip");
				font.addProperty("thumbnailUrl", server.getBaseUrl() + "/fonts/" + icon + ".png");
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("error_msg", "success");
		out.add("data", categories);
		return out;
	}

	/** The ttf files of the font's folder, zipped flat; null for an unknown font. */
	private byte[] zip(String icon) throws IOException {
		File dir = new File(fontDir, icon);
		File[] files = dir.listFiles();
		if (icon.contains("/") || icon.contains("..") || files == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		java.util.Arrays.sort(files);
		for (File f : files) {
			zip.putNextEntry(new ZipEntry(f.getName()));
			zip.write(Files.readAllBytes(f.toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	/** 200 with all bytes, or 206 with bytes a..min(b, last) for "Range: bytes=a-b" / "bytes=a-". */
	private static void sendRange(HttpExchange ex, byte[] data) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			LocalServer.send(ex, 200, "application/zip", data);
			return;
		}
		String[] parts = range.substring(6).split("-", -1);
		int from = Integer.parseInt(parts[0].trim());
		int to = parts[1].trim().isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(parts[1].trim()), data.length - 1);
		if (from >= data.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			LocalServer.send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/zip");
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		ex.sendResponseHeaders(206, to - from + 1);
		OutputStream out = ex.getResponseBody();
		out.write(data, from, to - from + 1);
		out.close();
	}
}
