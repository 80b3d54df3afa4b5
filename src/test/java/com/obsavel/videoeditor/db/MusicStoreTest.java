package com.obsavel.videoeditor.db;

import static org.junit.Assert.assertEquals;

import com.obsavel.videoeditor.entity.MusicInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The music history the music screen's history page lists (queryHistory(0, 50)).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MusicStoreTest {

	private static MusicInfo music(String path, long lastTime) {
		MusicInfo info = new MusicInfo();
		info.path = path;
		info.name = path.substring(path.lastIndexOf('/') + 1);
		info.duration = 180000;
		info.last_time = lastTime;
		return info;
	}

	@Test
	public void usingATrackAgainMovesItToTheTopInsteadOfListingItTwice() {
		MusicStore store = new MusicStore(RuntimeEnvironment.getApplication());
		store.addMusic(music("/sdcard/a.mp3", 1000));
		store.addMusic(music("/sdcard/b.mp3", 2000));
		store.addMusic(music("/sdcard/a.mp3", 3000));
		ArrayList<MusicInfo> history = store.queryHistory(0, 50);
		assertEquals(2, history.size());
		assertEquals("/sdcard/a.mp3", history.get(0).path);
		assertEquals(180000, history.get(0).duration);
		assertEquals("/sdcard/b.mp3", history.get(1).path);
	}

	@Test
	public void pagesAndRemovalFollowTheNewestFirstOrder() {
		MusicStore store = new MusicStore(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 5; i++) {
			store.addMusic(music("/sdcard/" + i + ".mp3", 1000 + i));
		}
		ArrayList<MusicInfo> page = store.queryHistory(1, 2);
		assertEquals(2, page.size());
		assertEquals("/sdcard/3.mp3", page.get(0).path);
		assertEquals("/sdcard/2.mp3", page.get(1).path);
		store.removeByPath("/sdcard/4.mp3");
		assertEquals("/sdcard/3.mp3", store.queryHistory(0, 50).get(0).path);
		assertEquals(4, store.queryHistory(0, 50).size());
	}
}
