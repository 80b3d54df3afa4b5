package hl.productor.fxlib;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * HLRenderThread loads the MobileFXV2 stand-in built from stubs/native, and its calls answer as a
 * renderer with no device would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeStandInTest {

	@Test
	public void renderThreadLoadsTheLibraryAndCallsIt() {
		assertEquals(0, HLRenderThread.queryValue(3));
		HLRenderThread thread = new HLRenderThread(null);
		assertEquals(0, thread.createGraphicsRGBA8888());
		thread.setMode(999);
		// without a view the loop does not start
		thread.run();
	}
}
