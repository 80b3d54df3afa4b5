package com.obsavel.videoeditor.materialdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.data.ServerApi;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MaterialResult;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.path.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.dradelor.videoeditor.database.ConfigServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class MaterialDownloadTest {

	@Rule
	public LocalServerRule server = new LocalServerRule();

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	/** The sound list as MaterialThemeFragment's SoundListTask asks for it. */
	private Material firstSound() throws Exception {
		JSONObject request = new JSONObject();
		request.put("startId", 0);
		request.put("actionId", "/soundClient/getSounds.htm?");
		request.put("osType", "1");
		request.put("materialType", "4");
		String json = ServerApi.fetchZoneData("/soundClient/getSounds.htm?", request.toString());
		assertEquals(1, new JSONObject(json).getInt("retCode"));
		MaterialResult result = new Gson().fromJson(json, MaterialResult.class);
		Material sound = result.getMateriallist().get(0);
		sound.setMaterial_pic(result.getResource_url() + sound.getMaterial_pic());
		return sound;
	}

	/** The download record as MaterialAudioAdapter builds it. */
	private SiteInfoBean downloadBean(Material sound) {
		String url = ConfigServer.getZoneUrl() + "/soundClient/downloadMaterial.htm?" + "&lang=en&osType=1"
				+ "&materialId=" + sound.getId() + "&verCode=0&newVerCode=" + sound.getVer_code();
		return new SiteInfoBean(url, FileManager.getAudioDir(), "" + sound.getId(), 0,
				sound.getMaterial_name(), sound.getMaterial_icon(), sound.getId(), sound.getMusic_id(),
				sound.getMaterial_type(), 0, sound.getVer_code(), sound.getPrice(), sound.getMaterial_paper(),
				sound.getMaterial_detail(), sound.getPub_time(), sound.getIs_new(), sound.getMaterial_pic(),
				sound.getMaterial_sort(), new Gson().toJson(sound.getItemlist()), sound.getFile_size(), 0, 1,
				null, null, null, "");
	}

	@Test
	public void soundIsListedDownloadedAndUnpackedWhereTheAppPlaysIt() throws Exception {
		Material sound = firstSound();
		SiteInfoBean bean = downloadBean(sound);

		new DownloadTask(bean).run();

		assertEquals(DownloadTask.STATE_DONE, bean.state);
		assertEquals(sound.getFile_size(), bean.downloadLength);
		File audio = new File(sound.getAudioPath());
		assertTrue(audio.getPath(), audio.isFile());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/packages/4001/audio.mp3").toPath()),
				Files.readAllBytes(audio.toPath()));
		assertFalse(new File(bean.sFilePath, bean.sFileName).exists());
	}

	@Test
	public void interruptedDownloadGoesOnFromThePartialFile() throws Exception {
		Material sound = firstSound();
		SiteInfoBean bean = downloadBean(sound);
		byte[] zip = server.get().getCatalog().zip(sound.getId());
		File unpacked = new File(bean.sFilePath, bean.sFileName + "material");
		File[] old = unpacked.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		FileOutputStream partial = new FileOutputStream(new File(bean.sFilePath, bean.sFileName));
		partial.write(zip, 0, zip.length / 2);
		partial.close();

		new DownloadTask(bean).run();

		assertEquals(DownloadTask.STATE_DONE, bean.state);
		assertEquals(zip.length, bean.downloadLength);
		assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/packages/4001/audio.mp3").toPath()),
				Files.readAllBytes(new File(sound.getAudioPath()).toPath()));
	}
}
