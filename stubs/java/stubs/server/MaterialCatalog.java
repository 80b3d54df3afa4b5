/*
 * Stand-in for the app's material store data: part of the local test server (see LocalServer).
 * Reads catalog.json and the package folders under the server data dir, answers list queries and
 * builds each material's zip from its package folder.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MaterialCatalog {

	private final File dataDir;
	private final JsonObject catalog;
	private final Map<Integer, byte[]> zips = new HashMap<Integer, byte[]>();

	public MaterialCatalog(File dataDir) throws IOException {
		this.dataDir = dataDir;
		Reader reader = new InputStreamReader(Files.newInputStream(new File(dataDir, "catalog.json").toPath()),
				StandardCharsets.UTF_8);
		try {
			catalog = JsonParser.parseReader(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
	}

	public File getDataDir() {
		return dataDir;
	}

	/** Materials of one type (and music category when category > 0), in catalogue order. */
	public List<JsonObject> materials(int type, int category) throws IOException {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : catalog.getAsJsonArray("materials")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("material_type").getAsInt() != type) {
				continue;
			}
			if (category > 0 && (!m.has("category") || m.get("category").getAsInt() != category)) {
				continue;
			}
			list.add(withPackageInfo(m));
		}
		return list;
	}

	public JsonObject material(int id) throws IOException {
		for (JsonElement e : catalog.getAsJsonArray("materials")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("id").getAsInt() == id) {
				return withPackageInfo(m);
			}
		}
		return null;
	}

	public JsonArray musicCategories(String resourceUrl) {
		JsonArray out = new JsonArray();
		for (JsonElement e : catalog.getAsJsonArray("musicCategories")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			c.addProperty("icon_url", resourceUrl + c.get("icon_url").getAsString());
			out.add(c);
		}
		return out;
	}

	/** A copy of a top-level list of catalog.json ("adverts", "videos", "apps"); empty when absent. */
	public JsonArray list(String name) {
		return catalog.has(name) ? catalog.getAsJsonArray(name).deepCopy() : new JsonArray();
	}

	public JsonObject versions() {
		return catalog.getAsJsonObject("versions").deepCopy();
	}

	/** The zip of a material's package folder, built once; null for an unknown id. */
	public synchronized byte[] zip(int id) throws IOException {
		byte[] zip = zips.get(id);
		if (zip == null) {
			File dir = new File(dataDir, "packages/" + id);
			if (!dir.isDirectory()) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(bytes);
			for (File f : files(dir)) {
				ZipEntry entry = new ZipEntry(f.getName());
				entry.setTime(0L);
				out.putNextEntry(entry);
				out.write(Files.readAllBytes(f.toPath()));
				out.closeEntry();
			}
			out.close();
			zip = bytes.toByteArray();
			zips.put(id, zip);
		}
		return zip;
	}

	/** Adds file_size (zip length) and itemlist (one item per package file). */
	private JsonObject withPackageInfo(JsonObject m) throws IOException {
		JsonObject out = m.deepCopy();
		int id = m.get("id").getAsInt();
		byte[] zip = zip(id);
		out.addProperty("file_size", zip == null ? 0 : zip.length);
		JsonArray items = new JsonArray();
		File dir = new File(dataDir, "packages/" + id);
		if (dir.isDirectory()) {
			for (File f : files(dir)) {
				JsonObject item = new JsonObject();
				String name = f.getName();
				item.addProperty("item_name", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
				item.addProperty("item_url", name);
				items.add(item);
			}
		}
		out.add("itemlist", items);
		return out;
	}

	private static List<File> files(File dir) {
		File[] files = dir.listFiles();
		List<File> list = new ArrayList<File>();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile()) {
					list.add(f);
				}
			}
		}
		return list;
	}

	static String toJson(Object o) {
		return new Gson().toJson(o);
	}
}
