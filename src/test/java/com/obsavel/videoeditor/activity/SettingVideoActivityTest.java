package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.videomaker.videomusic.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.dradelor.videoeditor.database.MediaDatabase;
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

	/**
	 * Opens the ratio screen from the editor, reads its Background row, picks the given choice
	 * (none when 0) and goes back, giving the result to the editor.
	 */
	private static String ratio(EditorActivity editor, int choice) {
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

	@Test
	public void theChosenBackgroundIsShownAgainAndKeptInTheDraft() throws Exception {
		MediaDatabase db = new MediaDatabase(folder.getRoot().getPath(), folder.getRoot().getPath());
		File photo = new File(folder.getRoot(), "a.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
		db.addClip(photo.getPath());
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
				new Intent().putExtra("serializableImgData", db)).setup().get();
		assertEquals("", ratio(editor, R.id.rb_1));
		assertEquals(editor.getString(R.string.setting_video_background_black), ratio(editor, R.id.rb_2));
		assertEquals(editor.getString(R.string.setting_video_background_gause), ratio(editor, 0));

		// Leaving the editor keeps the project as a draft; reopened, it shows the background too.
		editor.findViewById(R.id.rl_editor_back).performClick();
		DraftBoxManager drafts = VideoEditorApplication.getInstance().getDraftBoxManager();
		MediaDatabase kept = drafts.loadDraft(drafts.listDrafts(0, 1).get(0).filePath).getMediaDatabase();
		assertEquals(3, kept.background_color);
		EditorActivity reopened = Robolectric.buildActivity(EditorActivity.class,
				new Intent().putExtra("serializableImgData", kept)).setup().get();
		assertEquals(editor.getString(R.string.setting_video_background_gause), ratio(reopened, 0));
	}
}
