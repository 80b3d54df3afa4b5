package com.obsavel.videoeditor.painttool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Names of the files the paint and sticker screens save: the extension kept from a picked
 * picture, and the time stamps in draft file names, whose text order must be their time order.
 */
public class PaintFileUtilTest {

	@Test
	public void theExtensionComesFromTheFileNameOnly() {
		assertEquals("JPG", PaintFileUtil.getExtension("/sdcard/DCIM/IMG_1.JPG"));
		assertEquals("png", PaintFileUtil.getExtension("/a.b/c.d/pic.png"));
		// A dot in a folder name is no extension; the screens then fall back to png.
		assertEquals("", PaintFileUtil.getExtension("/a.b/picture"));
		assertEquals("", PaintFileUtil.getExtension(null));
		assertTrue(StringValidator.isEmpty(PaintFileUtil.getExtension("/sdcard/name.")));
	}

	@Test
	public void fileStampsHaveNoSeparatorsAndSortAsTime() {
		long early = 1462366929000L;
		long late = early + 11 * 1000L;
		String a = TimeUtils.formatTime(early, false);
		String b = TimeUtils.formatTime(late, false);
		assertTrue(a.matches("\\d{14}"));
		assertTrue(a.compareTo(b) < 0);
		assertTrue(TimeUtils.formatTime(early, true).contains(":"));
	}
}
