package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.obsavel.videoeditor.view.GridLayout;
import com.videomaker.videomusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My Studio, opened from the home grid, turns to its Drafts page when the Drafts tab is tapped. */
@RunWith(RobolectricTestRunner.class)
public class MyStudioActivityTest {

	@Test
	public void draftsTabOpensTheDraftsPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridLayout) main.findViewById(R.id.home_gridlayout)).getChildAt(5).performClick();
		MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		studio.findViewById(R.id.studio_nav_draft).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, ((ViewPager) studio.findViewById(R.id.viewPager)).getCurrentItem());
		assertNotNull(studio.findViewById(R.id.draftbox_listview));
	}
}
