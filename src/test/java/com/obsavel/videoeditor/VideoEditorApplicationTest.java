package com.obsavel.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorApplicationTest {

	private VideoEditorApplication app() {
		return (VideoEditorApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void appFromTheManifestHoldsScreenVersionAndLanguage() {
		VideoEditorApplication app = app();
		assertSame(app, VideoEditorApplication.getInstance());
		assertTrue(VideoEditorApplication.screenWidth > 0 && VideoEditorApplication.screenHeight > 0);
		assertEquals(app.getPackageName(), VideoEditorApplication.packageName);
		assertEquals(DeviceUtil.getVersionCode(app), VideoEditorApplication.versionCode);
		assertEquals(DeviceUtil.getLanguage(), VideoEditorApplication.language);
	}

	@Test
	public void preferencesAreReadBackAndTheTwoStoresDoNotClash() {
		VideoEditorApplication app = app();
		VideoEditorPrefs.setExportType(app, 1);
		VideoEditorApplication.getPreferences().edit().putInt("export_type", 2).commit();
		VideoEditorPrefs.setOutputPathType(app, 1);
		assertEquals(1, VideoEditorPrefs.getExportType(app, 0));
		assertEquals(1, VideoEditorPrefs.getOutputPathType(app, 0));
		assertEquals(2, VideoEditorApplication.getPreferences().getInt("export_type", 0));
	}

	@Test
	public void noStoredFlagMakesTheUserPro() {
		VideoEditorPrefs.setLiteUnlockerPro(app(), 1);
		assertEquals(1, VideoEditorPrefs.getLiteUnlockerPro(app()));
		assertFalse(VideoEditorApplication.isProUser());
	}

	@Test
	public void outputStaysOnThePrimaryStorageWithoutACard() {
		VideoEditorApplication.getPreferences().edit().putInt("output_path_type", 1).commit();
		assertFalse(VideoEditorApplication.hasSecondaryStorage);
		assertFalse(VideoEditorApplication.useSecondStorage());
	}
}
