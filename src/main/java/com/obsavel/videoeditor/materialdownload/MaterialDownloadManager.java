/*
 * Holds the SiteInfoDao that stores download records and builds on it. loadConfig copies every
 * stored record into the application, and pauseDownload marks a bean paused, stops its task and
 * persists the change. getAvailableSpace reads free external storage. updateDownloadStates
 * recomputes each listed material's entry in the application's state map from the live task map
 * and the stored record.
 */
package com.obsavel.videoeditor.materialdownload;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.db.SiteInfoDao;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import java.util.List;
import java.util.Map;

public class MaterialDownloadManager {
    private final int managerType = 1; //manager类型
    public SiteInfoDao siteInfoDao;

    public MaterialDownloadManager(final Context context) {
        siteInfoDao = new SiteInfoDao(context);
    }

    public void loadConfig() {
        VideoEditorApplication.getInstance().downloadRecords = siteInfoDao.queryAll();
    }

    /**
     * 暂停下载并保存状态
     */
    public void pauseDownload(SiteInfoBean siteInfoBean) {
        if (siteInfoBean != null) {
            // The state is set before stopping the task and updating the row, so the stored record
            // carries the paused value.
            siteInfoBean.state = 1;
            if (siteInfoBean.siteFileFecth != null) {
                siteInfoBean.siteFileFecth.stopDownload();
            }
            siteInfoDao.update(siteInfoBean);
        }
    }

    /** Free bytes on the storage that materials are saved to. */
    public static long getAvailableSpace() {
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (Exception e) {
            // Any failure while reading storage reports 0 free bytes.
            return 0;
        }
    }

    /**
     * Sets the state of each listed material in the application's state map: downloads under way
     * (1) or paused (5) keep theirs; a downloaded material is 3, or 4 when the list offers a newer
     * version; anything else is 0.
     */
    public static void updateDownloadStates(Context context, List<Material> materials) {
        if (materials == null) {
            return;
        }
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        Map<Integer, Integer> states = app.getMaterialStateMap();
        for (Material m : materials) {
            if (m == null) {
                continue;
            }
            Integer state = states.get(m.getId());
            // A 1 or 5 is kept only while a task for the id is still in taskList; a stale value
            // with no task falls through and is recomputed.
            if (state != null && (state == 1 || state == 5) && app.taskList.get(m.getId()) != null) {
                continue;
            }
            SiteInfoBean record = app.getDownloadManager().siteInfoDao.getSiteInfo(m.getId());
            if (record != null && record.state == DownloadTask.STATE_DONE) {
                // Compares the stored version with the listed one, e.g. stored 2 and offered 3
                // gives 4, and equal versions give 3.
                states.put(m.getId(), record.materialVerCode < m.getVer_code() ? 4 : 3);
            } else {
                states.put(m.getId(), 0);
            }
        }
    }
}
