package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.obsavel.videoeditor.Idle;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import org.dradelor.videoeditor.database.PaintDraftEntity;
import org.dradelor.videoeditor.database.PaintDraftHandler;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The paint draft screen lists the saved drafts newest first, and a tap hands the draft back to
 * the paint pad.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintDraftActivityTest {

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	private static ListAdapter waitForDrafts(GridView grid, int count) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter adapter = grid.getAdapter();
			if (adapter != null && adapter.getCount() == count) {
				return adapter;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("drafts not listed");
	}

	@Test
	public void draftsAreListedNewestFirstAndATapReturnsTheDraft() throws Exception {
		PaintDraftHandler handler = VideoEditorApplication.getInstance().getPaintDraftHandler();
		String dir = PaintDraftHandler.getPaintDraftConstructDirPath();
		handler.savePaintDraftData("20160101120000", 0xff112233, "transparent", dir + "fg1.png", dir + "th1.png");
		handler.savePaintDraftData("20160301120000", 0xff445566, "transparent", dir + "fg3.png", dir + "th3.png");
		handler.savePaintDraftData("20160201120000", 0xff778899, dir + "bg2.png", dir + "fg2.png", dir + "th2.png");

		Activity activity = Robolectric.buildActivity(PaintDraftActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gv_paintdraft);
		ListAdapter adapter = waitForDrafts(grid, 3);
		assertEquals("20160301120000", ((PaintDraftEntity) adapter.getItem(0)).getSaveTime());
		assertEquals("20160201120000", ((PaintDraftEntity) adapter.getItem(1)).getSaveTime());
		assertEquals("20160101120000", ((PaintDraftEntity) adapter.getItem(2)).getSaveTime());

		View row = adapter.getView(1, null, grid);
		grid.performItemClick(row, 1, 1);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		PaintDraftEntity draft = (PaintDraftEntity) result.getSerializableExtra("paintDraft");
		assertEquals(0xff778899, draft.getBackgroundColor());
		assertEquals(dir + "bg2.png", draft.getBackgroundPicturePath());
		assertEquals(dir + "fg2.png", draft.getFroegroundPciturePath());
	}

	@Test
	public void aDraftPickedByALongPressIsDeleted() throws Exception {
		PaintDraftHandler handler = VideoEditorApplication.getInstance().getPaintDraftHandler();
		String dir = PaintDraftHandler.getPaintDraftConstructDirPath();
		handler.savePaintDraftData("20160101120000", 0xff112233, "transparent", dir + "fg1.png", dir + "th1.png");
		handler.savePaintDraftData("20160301120000", 0xff445566, "transparent", dir + "fg3.png", dir + "th3.png");

		Activity activity = Robolectric.buildActivity(PaintDraftActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gv_paintdraft);
		ListAdapter adapter = waitForDrafts(grid, 2);
		View row = adapter.getView(0, null, grid);
		grid.getOnItemLongClickListener().onItemLongClick(grid, row, 0, 0);
		activity.findViewById(R.id.rl_next).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();

		assertEquals(1, adapter.getCount());
		assertEquals("20160101120000", ((PaintDraftEntity) adapter.getItem(0)).getSaveTime());
		assertEquals(1, handler.getPaintDraftAllFilesName(false).size());
		assertTrue(!activity.isFinishing());
	}
}
