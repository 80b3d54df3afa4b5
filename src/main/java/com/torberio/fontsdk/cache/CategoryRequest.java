/*
 * Parses a JSON category response into the request's result: a list of FontCategory, or, when
 * merge is set, one flat list of every category's FontItem entries. An error_msg other than
 * "success", or any parse exception, is stored in error instead.
 */
package com.torberio.fontsdk.cache;

import android.content.Context;

import com.torberio.download.FontDownloader;
import com.torberio.fontsdk.model.FontCategory;
import com.torberio.fontsdk.model.FontItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class CategoryRequest extends CacheRequest {
	
	/**
	 * Read on the load thread inside onData, so it must be set before load is called.
	 */
	private boolean merge;

	public CategoryRequest(final Context context, final String url) {
		this.context = context;
		this.url = url;
		// The name comes from a digest of the url, so each url gets its own cache file.
		this.fileName = FontDownloader.md5(url) + "category.dat";
	}

	@Override
	public final void onError(final String msg) {
		this.error = msg;
	}
	
	public final void setMerge(boolean merge) {
		this.merge = merge;
	}

	@Override
	public final void onData(final byte[] data) {
		try {
			String response = new String(data, "UTF-8");
			JSONObject json = new JSONObject(response);
			// getString throws when the key is absent, and the catch below then records the
			// exception text as the error.
			String msg = json.getString("error_msg");
			if ("success".equals(msg)) {
				String categoryStr = json.getString("data");
				List<FontCategory> categories = FontDownloader
						.parseCategoryList(categoryStr);
				if (this.merge) {
					// flatten the fonts of all categories into one list
					List<FontItem> fonts = new ArrayList<FontItem>();
					for (int i = 0; i < categories.size(); i++) {
						FontCategory category = categories.get(i);
						// Null categories and empty font lists add nothing to the merged list.
						if (category == null) {
							continue;
						}
						List<FontItem> firstFonts = category.getFonts();
						if (firstFonts != null && firstFonts.size() > 0) {
							fonts.addAll(firstFonts);
						}
					}
					result = fonts;
				} else {
					result = categories;
				}
			} else {
				this.error = msg;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.error = e.toString();
		}
	}
}
