/*
 * Runs material downloads that arrive as intents. onStart reads a SiteInfoBean from the
 * "download_bean" extra and sets this service as the bean's notification target, plus the
 * application-wide listener when one exists. It wraps the bean in a DownloadTask and queues it on
 * a one-thread executor, so queued downloads run one after another. It then saves the bean through
 * the download manager's DAO and registers it in the application's task map and downloading-id
 * list. The MaterialDownloadListener callbacks feed back here: onError shows a toast on the
 * handler's thread unless suppressMessages is set, and onFinish decrements runningCount.
 */
package com.obsavel.videoeditor.materialdownload;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 素材下载服务
 */
public class FileDownloaderService extends Service implements MaterialDownloadListener {

    /**
     * A single worker thread means each DownloadTask starts only after the previous one returns,
     * in submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1); //线程池
    /**
     * Static counter that starts at -1 and is decremented by every onFinish; nothing in this class
     * increments it.
     */
    public static int runningCount = -1; //运行完成减1
    /**
     * Static switch read inside onError's worker thread; when true, errors neither change the
     * bean's state nor show a toast.
     */
    public static boolean suppressMessages = false; //为true时不发送错误提示

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind, so the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent is ignored and queues nothing.
        if (intent != null) {
            SiteInfoBean siteInfoBean = (SiteInfoBean) intent.getSerializableExtra("download_bean");

            LogUtil.debug("FileDownloaderService", "bean" + siteInfoBean.state + siteInfoBean.materialID + siteInfoBean.materialIcon + siteInfoBean.materialName
                    + siteInfoBean.downloadLength + "  " + siteInfoBean.downloadstateHeader + "  " + siteInfoBean.fileSize + "  " + siteInfoBean.nSplitter
                    + "  " + siteInfoBean.place + "  " + siteInfoBean.sFileName + "  " + siteInfoBean.sFilePath);

            siteInfoBean.notification = this;
            // The bean's state is reset to -1 before the task is built from it.
            siteInfoBean.state = -1;
            if (VideoEditorApplication.getInstance().downloadListener != null) {
                siteInfoBean.listener = VideoEditorApplication.getInstance().downloadListener;
            }
            DownloadTask fileDownload = new DownloadTask(siteInfoBean);
            // A task that is already canceled after construction returns early, so it is never
            // queued, saved or registered.
            if (fileDownload.isCanceled) {
                return;
            }
            siteInfoBean.siteFileFecth = fileDownload;
            executor.execute(fileDownload);//start Siteinfo

            com.umeng.analytics.MobclickAgent.onEvent(this, "MATERIAL_DOWNLOAD_START");
            // Persisting happens after queuing, so the record is written even while the task may
            // already be running.
            VideoEditorApplication.getInstance().getDownloadManager().siteInfoDao.save(siteInfoBean);
            VideoEditorApplication.getInstance().taskList.put(siteInfoBean.materialID, siteInfoBean);
            // The contains check keeps each material id in the downloading list once, even when
            // the same material is started again.
            if (!VideoEditorApplication.getInstance().getDownloadingIds().contains(siteInfoBean.materialID)) {
                VideoEditorApplication.getInstance().getDownloadingIds().add(siteInfoBean.materialID);
            }
        }
        super.onStart(intent, startId);

    }

    @Override
    public void onProgress(Object object) {
    }

    @Override
    public synchronized void onError(Exception e, final String msg, final Object object) {

        // The message is posted from a separate thread, and the Handler delivers it to the thread
        // the service was created on, where the toast is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!suppressMessages) {
                    SiteInfoBean siteInfoBean = (SiteInfoBean) object;
                    // The state is set to 6 only on the non-suppressed path.
                    siteInfoBean.state = 6;
                    Message message = new Message();
                    message.what = DOWN_ERROR;
                    message.getData().putString("materialName", siteInfoBean.materialName);
                    message.getData().putInt("materialID", siteInfoBean.materialID);
                    message.getData().putString("msg", msg);
                    handler.sendMessage(message);
                }
            }
        }).start();

    }

    private static final int DOWN_ERROR = 3;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case DOWN_ERROR:
                    String materialName = msg.getData().getString("materialName");
                    String errorMsg = msg.getData().getString("msg");
                    // A null or empty message shows no toast, even though the error was still
                    // recorded on the bean.
                    if (errorMsg != null && !errorMsg.equals("")) {
                        ToastUtil.show(materialName + errorMsg, -1, 0);
                    }
                    break;
            }

        }
    };

    @Override
    public void onFinish(Object object) {
        LogUtil.debug("FileDownloaderService", "updateFinish");
        runningCount--;
    }

}
