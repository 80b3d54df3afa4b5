package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.view.GridLayout;
import com.videomaker.videomusic.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import hl.productor.fxlib.FxConfig;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.draftbox.DraftBoxEntity;
import org.dradelor.videoeditor.draftbox.DraftBoxManager;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The video background chosen on the editor's ratio screen stays on the project and its draft. */
@RunWith(RobolectricTestRunner.class)
public class SettingVideoActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The choice the Background dialog showed checked when ratio() last opened it. */
	private int preselected;

	/**
	 * Opens the ratio screen from the editor, reads its Background row, picks the given choice
	 * (none when 0) and goes back, giving the result to the editor.
	 */
	private String ratio(EditorActivity editor, int choice) {
		editor.findViewById(R.id.bt_editor_setting).performClick();
		// The screen gets a copy of the project, as the system hands it on.
		Parcel parcel = Parcel.obtain();
		shadowOf(editor).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		Activity setting = Robolectric.buildActivity(SettingVideoActivity.class, intent).setup().get();
		String shown = ((TextView) setting.findViewById(R.id.label_background)).getText().toString();
		if (choice != 0) {
			setting.findViewById(R.id.setting_background).performClick();
			preselected = ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg_group)).getCheckedRadioButtonId();
			ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		}
		setting.findViewById(R.id.rl_back).performClick();
		shadowOf(editor).receiveResult(intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		return shown;
	}

	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	private EditorActivity editor(String name) throws Exception {
		MediaDatabase db = new MediaDatabase(folder.getRoot().getPath(), folder.getRoot().getPath());
		File photo = new File(folder.getRoot(), name);
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
		db.addClip(photo.getPath());
		return Robolectric.buildActivity(EditorActivity.class, new Intent().putExtra("serializableImgData", db))
				.setup().get();
	}

	@Test
	public void theChosenBackgroundIsShownAgainAndKeptInTheDraft() throws Exception {
		EditorActivity editor = editor("a.png");
		assertEquals("", ratio(editor, R.id.rb_1));
		assertEquals(editor.getString(R.string.setting_video_background_black), ratio(editor, R.id.rb_2));
		assertEquals(editor.getString(R.string.setting_video_background_gause), ratio(editor, 0));

		// Leaving the editor keeps the project as a draft; reopened, it shows the background too.
		editor.findViewById(R.id.rl_editor_back).performClick();
		DraftBoxManager drafts = VideoEditorApplication.getInstance().getDraftBoxManager();
		String draftA = drafts.listDrafts(0, 1).get(0).filePath;
		assertEquals(3, drafts.loadDraft(draftA).getMediaDatabase().background_color);
		// Project B is white, which the renderer then draws on.
		EditorActivity b = editor("b.png");
		ratio(b, R.id.rb_0);
		b.findViewById(R.id.rl_editor_back).performClick();

		// My Studio, Drafts, A: the editor draws A on its gauze before its ratio screen opens.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridLayout) main.findViewById(R.id.home_gridlayout)).getChildAt(5).performClick();
		MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		studio.findViewById(R.id.studio_nav_draft).performClick();
		final ListView list = (ListView) studio.findViewById(R.id.draftbox_listview);
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		int row = draftA.equals(((DraftBoxEntity) list.getAdapter().getItem(0)).filePath) ? 0 : 1;
		list.getAdapter().getView(row, null, list).findViewById(R.id.iv_thumb).performClick();
		EditorActivity reopened = Robolectric.buildActivity(EditorActivity.class,
				shadowOf(studio).getNextStartedActivity()).setup().get();
		assertEquals(3, FxConfig.retryCount);
		assertTrue(FxConfig.enableAudio);
		assertEquals(editor.getString(R.string.setting_video_background_gause), ratio(reopened, R.id.rb_2));
		assertEquals(R.id.rb_2, preselected);
	}
}
