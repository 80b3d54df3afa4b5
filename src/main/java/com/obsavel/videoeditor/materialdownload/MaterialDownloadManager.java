package com.obsavel.videoeditor.materialdownload;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.db.SiteInfoDao;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

public class MaterialDownloadManager {
    private final int managerType = 1; //manager类型
    public SiteInfoDao siteInfoDao;

    public MaterialDownloadManager(final Context context) {
        siteInfoDao = new SiteInfoDao(context);
    }

    public void loadConfig() {
        // Replaces the in-memory download records with every row in the database.
        VideoEditorApplication.getInstance().downloadRecords = siteInfoDao.queryAll();
    }

    /**
     * 暂停下载并保存状态
     */
    public void pauseDownload(SiteInfoBean siteInfoBean) {
        if (siteInfoBean != null) {
            // State 1 is saved to the database even when no task is attached to stop.
            siteInfoBean.state = 1;
            if (siteInfoBean.siteFileFecth != null) {
                siteInfoBean.siteFileFecth.stopDownload();
            }
            siteInfoDao.update(siteInfoBean);
        }
    }
}
