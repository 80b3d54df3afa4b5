package com.obsavel.videoeditor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Test;

/**
 * Where the music of the Config screens plays for a preview time: a clip covers
 * [gVideoStartTime, gVideoEndTime) of the video and plays [start_time, end_time) of its file.
 */
public class ClipSoundServiceTest {

	private static SoundEntity sound(int videoStart, int videoEnd, int fileStart, int fileEnd, boolean loop) {
		SoundEntity s = new SoundEntity();
		s.path = "/music/a.mp3";
		s.gVideoStartTime = videoStart;
		s.gVideoEndTime = videoEnd;
		s.start_time = fileStart;
		s.end_time = fileEnd;
		s.isLoop = loop;
		return s;
	}

	@Test
	public void aLoopingClipStartsItsTrimAgainAfterEachPass() {
		// 4 s of the file (10 s to 14 s) under 10 s of video from 2 s on.
		SoundEntity s = sound(2000, 12000, 10000, 14000, true);
		assertEquals(10000, ClipSoundService.filePosition(s, 2000));
		assertEquals(13999, ClipSoundService.filePosition(s, 5999));
		assertEquals(10000, ClipSoundService.filePosition(s, 6000));
		assertEquals(11500, ClipSoundService.filePosition(s, 7500));
	}

	@Test
	public void aClipThatDoesNotLoopIsSilentPastItsTrimAndBeforeItsStart() {
		SoundEntity s = sound(2000, 12000, 10000, 14000, false);
		assertEquals(13000, ClipSoundService.filePosition(s, 5000));
		assertEquals(-1, ClipSoundService.filePosition(s, 6000));
		assertEquals(-1, ClipSoundService.filePosition(s, 1999));
	}

	@Test
	public void theClipAtATimeIsTheOneWhoseRangeHoldsIt() {
		SoundEntity first = sound(0, 3000, 0, 3000, false);
		SoundEntity second = sound(3000, 8000, 0, 5000, false);
		List<SoundEntity> list = new ArrayList<SoundEntity>();
		list.add(first);
		list.add(second);
		assertSame(first, ClipSoundService.findSound(list, 2999));
		assertSame(second, ClipSoundService.findSound(list, 3000));
		assertNull(ClipSoundService.findSound(list, 8000));
	}
}
