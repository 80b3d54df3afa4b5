package com.torberio.fontsdk;

import java.io.File;

/**
 * Setup the font SDK's receivers need before they touch its files.
 */
public final class FontSdkUtils {

	/** Makes sure the font, cache and app directories exist. */
	public static void initialize() {
		new File(FontConfig.baseDir).mkdirs();
		new File(FontConfig.cacheDir).mkdirs();
		new File(FontConfig.appDir).mkdirs();
	}
}
