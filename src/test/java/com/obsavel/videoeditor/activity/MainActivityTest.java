package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.view.GridLayout;
import com.videomaker.videomusic.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	private static GridLayout homeGrid(MainActivity main) {
		return (GridLayout) main.findViewById(R.id.home_gridlayout);
	}

	@Test
	public void splashOpensHomeWhoseGridShowsTheTools() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		GridLayout grid = homeGrid(main);
		// Outside zh-CN the grid has nine cells, the last one the app wall.
		assertEquals(9, grid.getChildCount());
		TextView studioTitle = (TextView) grid.getChildAt(5).findViewById(R.id.grid_tv);
		assertEquals(main.getString(R.string.home_my_studio), studioTitle.getText().toString());
		assertEquals(View.VISIBLE, grid.getChildAt(8).findViewById(R.id.ll_app_store).getVisibility());
		// A launch to pick a video leaves a later plain launch opening home.
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_PICK)).setup();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void studioCellOpensMyStudio() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		homeGrid(main).getChildAt(5).performClick();

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MyStudioActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("image/video", started.getStringExtra("load_type"));
	}

	@Test
	public void toolBoxEditTipsAndAppWallCellsOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridLayout grid = homeGrid(main);

		grid.getChildAt(6).performClick();
		AlertDialog toolBox = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(6, toolBox.getListView().getAdapter().getCount());
		shadowOf(toolBox).clickOnItem(4);
		Intent paint = shadowOf(main).getNextStartedActivity();
		assertEquals(PaintPadActivity.class.getName(), paint.getComponent().getClassName());
		Robolectric.buildActivity(PaintPadActivity.class, paint).setup();

		grid.getChildAt(7).performClick();
		Intent tips = shadowOf(main).getNextStartedActivity();
		assertEquals(EditGuideActivity.class.getName(), tips.getComponent().getClassName());
		Robolectric.buildActivity(EditGuideActivity.class, tips).setup();

		// No ad network has loaded here: the app wall shows the shuffle page.
		grid.getChildAt(8).performClick();
		Intent wall = shadowOf(main).getNextStartedActivity();
		assertEquals(ShufflePageActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals("MAIN", wall.getStringExtra("pageName"));
		Robolectric.buildActivity(ShufflePageActivity.class, wall).setup();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePaintPadsEraserShowsTheBackgroundWhileItIsDragged() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		homeGrid(main).getChildAt(6).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		Activity pad = Robolectric.buildActivity(PaintPadActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		pad.findViewById(R.id.rb_eraser_size_paintpad).performClick();
		View canvas = ((ViewGroup) pad.findViewById(R.id.paintViewLayout)).getChildAt(0);
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 80, 0));

		Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(shown));
		assertEquals(pad.getResources().getColor(R.color.paintpad_view_bg), shown.getPixel(20, 20));
	}
}
