/*
 * Gathers media helpers and one export controller behind static and instance members. Static code
 * classifies paths by extension, reads mount and free-space data, probes the CPU to pick an ffmpeg
 * native library, builds thumbnails on a worker thread, and fills SerializeEditData for trim,
 * split or merge jobs before handing them to ShareActivity or a native call. An instance runs one
 * export: its constructor starts a worker that calls the native compressor or trimmer, while a 500
 * ms timer polls native counters into a Handler that drives the dialog built by showExportDialog.
 * SharedPreferences "export" holds the state flag across the run.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.videomaker.videomusic.R;
import com.obsavel.logcat.LogcatHelper;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.SDCardInfoBean;
import com.obsavel.videoeditor.data.ExportNotifier;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ScreenFitDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.GlobalFlags;
import com.obsavel.videoeditor.util.StorageUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import hl.productor.fxlib.FxConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.AppInfo;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.ProjectDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Static members form a process-wide toolbox whose flags (thumbnailTaskRunning, transcodeFinished,
 * firstLoad, cachedCpuArch) are shared by every caller, while the instance fields from
 * progressHandler onward belong to a single export session. The native methods declared here need
 * a matching library loaded first; loadFfmpegLibrary and takeSnapshot are the places here that
 * load one.
 */
@SuppressWarnings("deprecation")
public class Tools {
    /**
     * Holds the probed architecture number, with -1 meaning not probed yet. After the first
     * getCpuArch call it is either the leading digit of the "CPU architecture" value or 6, and
     * later calls return it without reading the file again.
     */
    private static int cachedCpuArch = -1;
    public static int defaultWidth = 480;
    public static int defaultHeight = 320;
    public static int minThumbSize = 40;
    public static int sampleStep = 1;
    public static boolean debugEnabled = false;
    public static final String[] videoColumns = { 
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DATA, 
        MediaStore.Video.Media.DATE_TAKEN,
        MediaStore.Video.Media.TITLE, 
        MediaStore.Video.Media.MINI_THUMB_MAGIC,
        MediaStore.Video.Media.MIME_TYPE, 
        MediaStore.Video.Media.DATE_MODIFIED,
        MediaStore.Video.Media.SIZE,
        MediaStore.Video.Media.DURATION, };

    /**
     * When true, generateThumbnails does not grab frames for videos missing from the database, so
     * those items end on the default preview.
     */
    public static boolean thumbnailDisabled = false;
    public static boolean extracting = false;
    public static final String rgb565Path = Environment
            .getExternalStorageDirectory() + "/rgb565.dat";
    public static boolean paused = false;

    public static boolean enableThumbnail = true;
    public static int exportMode = 0;
    public static boolean autoRotate = true;

    /**
     * Content URI for videos on the "external" volume, resolved once at class load.
     */
    public static final Uri videoContentUri = MediaStore.Video.Media
            .getContentUri("external");

    /**
     * Scans /proc/cpuinfo as "name : value" lines until it meets "CPU architecture". A value such
     * as "7" returns 7 when a line containing "neon" was read earlier and 6 when none was; any
     * failure also gives 6.
     */
    public static int getCpuArch() {
        if (cachedCpuArch != -1) {
            return cachedCpuArch;
        }
        try {
            FileInputStream fis = new FileInputStream("/proc/cpuinfo");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            boolean hasNeon = false;
            String text;
            String[] items;
            try {
                while (true) {
                    // At end of stream readLine yields null and split then throws; the outer catch
                    // maps that to 6, so a file with no architecture line ends as 6.
                    text = br.readLine();
                    items = text.split(":");
                    // Neon only counts when seen on a line read before the architecture line,
                    // because the loop breaks on that line.
                    if (text.indexOf("neon") > 0) {
                        hasNeon = true;
                    }
                    // split drops trailing empty strings, so "name :" with no value gives one item
                    // and is skipped, as are lines holding more than one colon.
                    if (items.length != 2) {
                        continue;
                    }
                    String name = items[0].trim();
                    String value = items[1].trim();
                    if (name.compareToIgnoreCase("CPU architecture") == 0) {
                        // Only the first character is parsed: "7" gives 7 and "8" gives 8, while a
                        // value starting with a letter throws NumberFormatException, which the
                        // outer catch turns into 6.
                        cachedCpuArch = Integer.parseInt(value.substring(0, 1));
                        if (!hasNeon) {
                            // 不支持neon
                            cachedCpuArch = 6;
                        }
                        break;
                    }
                }
            } finally {
                br.close();
                isr.close();
                fis.close();
                // Reached when the loop ended by an exception before any architecture line was
                // parsed, so the cache never stays at -1 and the probe is not retried.
                if (cachedCpuArch == -1) {
                    cachedCpuArch = 6;
                }
            }
        } catch (Exception e) {
            // 异常也默认是armv6
            cachedCpuArch = 6;
        }
        return cachedCpuArch;

    }

    /**
     * Description:获得SD卡路径
     * 
     */
    public static String getExternalStoragePath() {
        // Falls back to the root "/" when external storage is not mounted, so callers get a path
        // string in both cases.
        String path = "/";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return path;
    }

    /**
     * Delegates to the platform Formatter, which scales the byte count into a localized unit
     * string.
     */
    public static String formatFileSize(Context context, long number) {
        return android.text.format.Formatter.formatFileSize(context, number);
    }

    public static void setBitmapQuality(Bitmap bitmap, int sampleStep) {
    }

    public static void mergeBitmaps(Bitmap target, Bitmap bitmap) {
    }

    public static void resetProgress(int total) {
    }

    // load ffmpeg lib
    public static boolean firstLoad = true;

    /**
     * Picks a native ffmpeg build from the CPU ABI string and getCpuArch. On ARM with architecture
     * 6 it prefers the file at FileManager.getFfmpegLibPath(1) and falls back to the packaged
     * "ffmpeg" library, logging an analytics event; other ARM devices load "ffmpeg" directly.
     * Other ABIs prefer the file at getFfmpegLibPath(2), then choose between the first path and
     * "ffmpeg".
     */
    @SuppressWarnings("static-access")
    public static void loadFfmpegLibrary() {

        String cpuabi = "";

        cpuabi = DeviceUtil.getCpuAbi();
        // Compared in upper case, so an ABI such as "armeabi-v7a" takes this branch and "x86"
        // takes the other.
        if (cpuabi.toUpperCase().contains("ARM")) {
            if (6 == getCpuArch()) {
                LogUtil.debug("Tools",
                        "loadLibrary ffmpegv6");
                try {
                    // System.load takes an absolute file path, while System.loadLibrary looks up a
                    // library packaged with the app by its short name.
                    if (FileUtil.exists(FileManager.getFfmpegLibPath(1))) {
                        System.load(FileManager.getFfmpegLibPath(1));
                    } else {
                        com.umeng.analytics.MobclickAgent.onEvent(VideoEditorApplication.appContext,
                                "LOAD_LIB_FFMPEGV6_DOWN_FAIL");
                        System.loadLibrary("ffmpeg");
                    }

                } catch (Exception e) {
                    // An Exception while checking or loading the file ends in the packaged
                    // "ffmpeg" library after an error event is logged.
                    e.printStackTrace();
                    com.umeng.analytics.MobclickAgent.onEvent(VideoEditorApplication.appContext,
                            "LOAD_LIB_FFMPEGV6_ERROR");
                    System.loadLibrary("ffmpeg");
                }
            } else {
                LogUtil.debug("Tools", "loadLibrary ffmpeg");
                System.loadLibrary("ffmpeg");
            }

        } else {

            LogUtil.debug("Tools",
                    "loadLibrary ffmpegx86");
            try {
                if (FileUtil.exists(FileManager.getFfmpegLibPath(2))) {
                    System.load(FileManager.getFfmpegLibPath(2));
                } else {
                    // The v6 label is picked only when the architecture is 6 and the upper-cased
                    // CPU name lacks "ARMV7"; architecture 6 with a name like "ARMv7 Processor"
                    // still gets "ffmpeg".
                    boolean useComVV6 = false;
                    if (6 == getCpuArch()) {
                        String cpuname = DeviceUtil.getCpuName();
                        if (!cpuname.toUpperCase().contains("ARMV7")) {
                            useComVV6 = true;
                        }
                    }
                    String loadInfo = "";
                    if (useComVV6) {
                        LogUtil.debug(
                                "Tools",
                                "loadLibrary ffmpegv6");
                        loadInfo = "ffmpegv6";
                    } else {
                        LogUtil.debug("Tools",
                                "loadLibrary ffmpeg");
                        loadInfo = "ffmpeg";
                    }
                    // The one-time report carries app version, OS version, CPU name, model, ABI
                    // and the chosen label.
                    if (firstLoad) {
                        firstLoad = false;
                        HashMap<String, String> eventValue = new HashMap<String, String>();
                        VideoEditorApplication appObj = VideoEditorApplication.getInstance();
                        eventValue.put("appver",
                                DeviceUtil.getVersionName(appObj));
                        eventValue.put("os:", DeviceUtil.getOsVersionName());
                        eventValue.put("cpuname", DeviceUtil.getCpuName());
                        eventValue.put("model", DeviceUtil.getModel());
                        eventValue.put("cpuarchi", cpuabi);
                        eventValue.put("loadInfo", loadInfo);

                        com.umeng.analytics.MobclickAgent.onEvent(appObj,
                                "LOAD_LIB_INFO_MAP", eventValue);
                    }
                    // With the v6 label a library is loaded only when the file at
                    // getFfmpegLibPath(1) exists; otherwise this method returns with nothing
                    // loaded.
                    if (loadInfo.equals("ffmpegv6")) {
                        if (FileUtil.exists(FileManager
                                .getFfmpegLibPath(1))) {
                            System.load(FileManager.getFfmpegLibPath(1));
                        }
                    } else {
                        System.loadLibrary("ffmpeg");
                    }
                }

            } catch (Exception e) {

            }
        }

    }

    public static int getAudioStreamCount() {
        return 0;
    }

    public static int getVideoStreamCount() {
        return 0;
    }

    public static int getSubtitleCount() {
        return 0;
    }

    public static int getChapterCount() {
        return 0;
    }

    public static Paint paint = new Paint();

    /**
     * Returns the path without its last extension in the original case, e.g. "/v/Clip.MP4" gives
     * "/v/Clip". It returns null when there is no dot or the dot is the final character, which
     * saveThumbnail uses to fall back to the whole title.
     */
    public static String removeExtension(String filePath) {
        String filePathLowCase = filePath.toLowerCase();
        int dotIndex = filePathLowCase.lastIndexOf('.');
        String strReturnString = null;

        if (dotIndex < 0 || dotIndex == filePathLowCase.length() - 1) {
            strReturnString = null;
        } else
            strReturnString = filePath.substring(0, dotIndex);
        return strReturnString;
    }

    /**
     * Takes the text after the last '/', e.g. "a/b/c.mp4" gives "c.mp4". String.split drops
     * trailing empty pieces, so "a/b/" gives "b", and "/" gives an empty array, which is logged
     * and returns "".
     */
    public static String getFileName(String filePath) {
        String strReturnString = "";
        String[] strings = null;
        strings = filePath.split("/");
        if (strings.length > 0) {
            strReturnString = strings[strings.length - 1];
        } else {
            LogUtil.debug("UNIPLAYER",
                    "Path formar error???????");
        }
        return strReturnString;

    }

    // 返回后缀名
    public static String getFileExtension(String filePath) {
        String strRet = null;
        if (filePath == null || filePath.length() <= 0) {
            return strRet;
        }
        String filePathLowCase = getFileName(filePath).toLowerCase();
        int dotIndex = filePathLowCase.lastIndexOf('.');

        if (dotIndex < 0 || dotIndex == filePathLowCase.length() - 1) {
            strRet = null;
        } else
            strRet = filePathLowCase.substring(dotIndex + 1).toLowerCase();
        return strRet;
    }

    // -1 未知, 0 视频, 1 音频, 2 图片
    public static int getMediaType(String pathString) {

        // The tests run video, audio, image in turn; their extension lists do not overlap, so at
        // most one can match.
        int retType = -1;
        if (isVideoFile(pathString)) {
            retType = 0;
        } else if (isAudioFile(pathString)) {
            retType = 1;
        } else if (isImageFile(pathString)) {
            retType = 2;
        }
        return retType;
    }

    /**
     * Classifies only by the extension FileUtil.getFileExtension reports for the lower-cased path;
     * the file's content is never opened, and the comparisons ignore case.
     */
    public static boolean isVideoFile(String path) {
        boolean ret = false;
        if (path == null || path == "") {
            ret = false;
        } else {
            String fileExtension = FileUtil
                    .getFileExtension(path.toLowerCase());
            if (fileExtension.equalsIgnoreCase("3gp")
                    || fileExtension.equalsIgnoreCase("mp4")
                    || fileExtension.equalsIgnoreCase("avi")
                    || fileExtension.equalsIgnoreCase("mov")
                    || fileExtension.equalsIgnoreCase("flv")
                    || fileExtension.equalsIgnoreCase("rmvb")
                    || fileExtension.equalsIgnoreCase("mkv")
                    || fileExtension.equalsIgnoreCase("rm")) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Same extension-only test as isVideoFile, against the audio list.
     */
    public static boolean isAudioFile(String path) {
        boolean ret = false;
        if (path == null || path == "") {
            ret = false;
        } else {
            String fileExtension = FileUtil
                    .getFileExtension(path.toLowerCase());
            if (fileExtension.equalsIgnoreCase("mp3")
                    || fileExtension.equalsIgnoreCase("aac")
                    || fileExtension.equalsIgnoreCase("wma")
                    || fileExtension.equalsIgnoreCase("amr")) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Same extension-only test as isVideoFile, against the image list.
     */
    public static boolean isImageFile(String path) {
        boolean ret = false;
        if (path == null || path == "") {
            ret = false;
        } else {
            String fileExtension = FileUtil
                    .getFileExtension(path.toLowerCase());
            if (fileExtension.equalsIgnoreCase("jpg")
                    || fileExtension.equalsIgnoreCase("jpeg")
                    || fileExtension.equalsIgnoreCase("png")
                    || fileExtension.equalsIgnoreCase("bmp")
                    || fileExtension.equalsIgnoreCase("gif")) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Opens ShareActivity for an already exported file; exportingState is reset to 0 before the
     * activity starts, and "enableads" and "export2share" are passed as true.
     */
    public static void shareVideo(String path, Activity activity) {

        Intent shareIntent = new Intent();
        shareIntent.setClass(activity, ShareActivity.class);
        shareIntent.putExtra("path", path);
        shareIntent.putExtra("type", "");
        shareIntent.putExtra("enableads", true);
        shareIntent.putExtra("export2share", true);
        VideoEditorApplication.exportingState = 0;
        activity.startActivity(shareIntent);

    }

    /**
     * openOrCreateDatabase creates the file when absent, so an ordinary call returns false; true
     * comes back only when opening throws or yields null. The opened database is closed straight
     * away.
     */
    public static final boolean checkWebViewCache(Context context) {
        try {
            final String font_db = "webviewCache.db";
            SQLiteDatabase db = context.openOrCreateDatabase(font_db, Context.MODE_PRIVATE, null);
            if (db != null) {
                db.close();
                return false;
            }
        } catch (Throwable e) {
            LogUtil.debug("UniPlayer", e.getMessage());
        }
        return true;
    }

    /**
     * Returns "" when the package lookup throws or the version name is null or empty, so callers
     * never receive null.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
           versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取sd卡路径
     * 
     * @return
     */
    public static String getSdCardPath() {
        ArrayList<String> list = new ArrayList<String>();
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/proc/mounts"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.contains("secure") || line.contains("asec")) {
                    continue;
                }
                if (line.startsWith("/dev/block/vold/")) {
                    String[] lineElements = line.split(" ");
                    if (lineElements != null && lineElements.length > 1) {
                        list.add(lineElements[1]);
                    }
                } else if (line.startsWith("/dev/fuse")) {
                    String[] lineElements = line.split(" ");
                    if (lineElements != null && lineElements.length > 1) {
                        list.add(lineElements[1]);
                    }
                }

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (scanner != null)
                scanner.close();
        }
        String sdCardStr = Environment.getExternalStorageDirectory().getPath();
        LogUtil.debug("VIDEOEDIT",
                "Environment.getExternalStorageDirectory " + sdCardStr);
        String sdCardInfo = null;
        for (int i = 0; i < list.size(); ++i) {
            LogUtil.debug("VIDEOEDIT", "sdcard info_" + i + ":" + list.get(i));
        }
        // Example: entries ["/mnt/a", "/mnt/b"] with primary "/mnt/a" give "/mnt/b"; when the
        // second entry equals the primary path the result is null even if the first entry differs.
        if (list.size() > 1) {
            sdCardInfo = list.get(1);
            if (sdCardStr.equals(sdCardInfo)) {
                sdCardInfo = null;
            }
        } else if (list.size() > 0) {
            if (!list.get(0).equals(sdCardStr)) {

                sdCardInfo = list.get(0);
            }
        }
        return sdCardInfo;
    }

    /**
     * Builds at most two entries from StorageUtil.getStorageMap, numbering the "sdCard" volume 1
     * and "externalSdCard" 2. Sizes are block count times block size in bytes, computed as long.
     * The list is empty when primary storage is not mounted and null when anything throws, so a
     * failure on the second volume also discards the first.
     */
    private static ArrayList<SDCardInfoBean> getSdCardInfoList() {
        ArrayList<SDCardInfoBean> ret = new ArrayList<SDCardInfoBean>();
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File path1 = null;
            File path2 = null;
            try {
                Map<String, File> map = StorageUtil.getStorageMap();
                path1 = map.get("sdCard");
                path2 = map.get("externalSdCard");

                if (path1 != null) {
                    StatFs statfs1 = new StatFs(path1.getPath());
                    long blocSize1 = statfs1.getBlockSize();
                    long totalBlocks1 = statfs1.getBlockCount();
                    long availaBlock1 = statfs1.getAvailableBlocks();
                    SDCardInfoBean sdCard1 = new SDCardInfoBean();
                    sdCard1.totalSize = totalBlocks1 * blocSize1;
                    sdCard1.freeSize = availaBlock1 * blocSize1;
                    sdCard1.sdCardNum = 1;
                    sdCard1.sdCardPath = path1.getPath();
                    ret.add(sdCard1);
                }
                if (path2 != null) {
                    StatFs statfs2 = new StatFs(path2.getPath());
                    long blocSize2 = statfs2.getBlockSize();
                    long totalBlocks2 = statfs2.getBlockCount();
                    long availaBlock2 = statfs2.getAvailableBlocks();
                    SDCardInfoBean sdCard2 = new SDCardInfoBean();
                    sdCard2.totalSize = totalBlocks2 * blocSize2;
                    sdCard2.freeSize = availaBlock2 * blocSize2;
                    sdCard2.sdCardNum = 2;
                    sdCard2.sdCardPath = path2.getPath();
                    ret.add(sdCard2);
                }
            }
            catch (Exception xe) {
                xe.printStackTrace();
                ret = null;
            }
        }
        return ret;
    }

    /**
     * 获取指定sdcard可用空间
     * 
     * @param which 1:内置卡   2：外置卡
     * @return
     */
    public static long getSdCardFreeSize(int which) {
        ArrayList<SDCardInfoBean> infoList = getSdCardInfoList();
        long ret = 0;
        if (infoList == null || infoList.size() <= 0) {
            return ret;
        }
        
        for (SDCardInfoBean info: infoList) {
            if (info.sdCardNum == which) {
                ret = info.freeSize;
                break;
            }
        }
        if (ret == 0) {
            // The body breaks on its first pass, so this just reads the first entry.
            for (SDCardInfoBean info: infoList) {
                ret = info.freeSize;
                break;
            }
        }
        return ret;
    }

    /**
     * 获取指定sdcard总空间
     * 
     * @param which 1:内置卡   2：外置卡
     * @return
     */
    public static long getSdCardTotalSize(int which) {
        // No fallback here: 0 comes back when the requested volume is absent. The loop does not
        // break, so if several entries shared a number the last would win.
        ArrayList<SDCardInfoBean> infoList = getSdCardInfoList();
        long ret = 0;
        if (infoList == null || infoList.size() <= 0) {
            return ret;
        }
        
        for (SDCardInfoBean info: infoList) {
            if (info.sdCardNum == which) {
                ret = info.totalSize;
            }
        }      
        return ret;
    }

    public static long getSdCardFreeKb(int which) {
        // Integer division truncates, so 1536 free bytes report as 1 KB.
        return getSdCardFreeSize(which) / 1024L;
    }

    /**
     * Guards generateThumbnails so that a call made while a run is in progress starts nothing; the
     * worker clears it after its final message or when a stop is requested.
     */
    public static boolean thumbnailTaskRunning = false;

    // 异步生成视频截图,不会阻塞界面主线程
    @SuppressWarnings("rawtypes")
    public static void generateThumbnails(final Context context,
            final ArrayList<MediaItem2> thumbnails, final Handler handler,
            final VideoDbHelper dbHelper) {
        // For each item still lacking a bitmap, the worker looks up a stored record keyed by the
        // path's hashCode; a hit decodes the saved JPEG and copies rate, scale and time fields, a
        // miss grabs a micro video frame, scales it to 60x60, saves it and stores the record.
        // Items that produced no bitmap without an error get the default preview. The handler
        // receives what 0 at every fifth processed index and once at the end.
        if (thumbnailTaskRunning == false) {
            thumbnailTaskRunning = true;
            Thread thumbnailer = new Thread(new Runnable() {
                public void run() {
                    if (context == null || thumbnails == null)
                        return;
                    // The size is read once, so items appended during the run are not visited; if
                    // the list shrinks, get throws and the try below treats that slot as empty.
                    int size = thumbnails.size();
                    Bitmap bitmap = null;

                    for (int i = 0; i < size; ++i) {
                        // A stop request ends the run before the next item without the closing
                        // message, so the UI keeps only the updates already posted.
                        if (GlobalFlags.stopRequested) {
                            thumbnailTaskRunning = false;
                            return;
                        }
                        MediaItem2 thumbnail = null;
                        try {
                            thumbnail = thumbnails.get(i);
                        } catch (Exception e) {

                        }
                        if (thumbnail != null && thumbnail.thumbnail == null) {
                            bitmap = null;
                            try {
                                int videoId = thumbnail.path.hashCode();

                                MediaItem2 item = dbHelper.getVideoInfo(videoId);
                                if (item != null) {
                                    LogUtil.debug("UNIPLAYER",
                                            "getthumbnail name "
                                                    + thumbnail.title + ","
                                                    + item.thumbnailPath);
                                    bitmap = BitmapFactory.decodeFile(item.thumbnailPath);
                                    thumbnail.thumbnailPath = item.thumbnailPath;
                                    thumbnail.codeRate = item.codeRate;
                                    thumbnail.frameRate = item.frameRate;
                                    thumbnail.scale = item.scale;
                                    thumbnail.time = item.time;
                                } else {
                                    if (thumbnailDisabled == false) {

                                        // OPTIONS_RECYCLE_INPUT recycles the full frame after
                                        // scaling. When the video frame cannot be read the source
                                        // is null, the scaled result is null, saveThumbnail then
                                        // returns null, and the record is stored without a
                                        // thumbnail path.
                                        bitmap = ThumbnailUtils
                                                .extractThumbnail(
                                                        ThumbnailUtils.createVideoThumbnail(thumbnail.path,
                                                                MediaStore.Images.Thumbnails.MICRO_KIND),
                                                        60,
                                                        60,
                                                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                                        thumbnail.thumbnailPath = saveThumbnail(
                                                bitmap, thumbnail.title);
                                        dbHelper.saveVideoInfo(thumbnail);
                                    }

                                }
                                // A cached JPEG that fails to decode, a disabled grab and an
                                // unreadable frame all end here with the shared default preview.
                                if (bitmap == null) {
                                    bitmap = Tools.getDefaultPreview(context);
                                }
                            } catch (Throwable t) {
                                bitmap = null;
                                System.gc();
                            }
                            if (bitmap != null) {
                                thumbnail.thumbnail = bitmap;
                            }
                            // Indexes 0, 5, 10 and so on post a refresh only when that item was
                            // processed, batching UI updates.
                            if (i % 5 == 0) {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                    handler.sendEmptyMessage(0);
                    thumbnailTaskRunning = false;
                }

            });
            thumbnailer.start();
        }
    }

    public static int computeFrameIndex(int time, final int frameRate,
            MediaItem2 mediaItem) {

        return 0;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 under VideoEditorApplication.getThumbnailDir(),
     * joined to the name without a separator, so that directory string must end with one. Titles
     * differing only in extension share a file: "a.mp4" and "a.avi" both write "a.jpg", the later
     * replacing the earlier. Any exception, such as a null bitmap, returns null.
     */
    static public String saveThumbnail(final Bitmap bitmap, final String title) {
        String filePath = null;
        String path = null;
        String nameString = null;
        // The JPEG name comes from the title without its extension. A title without an extension,
        // or ending in '.', is used whole.
        nameString = removeExtension(title);
        if (nameString == null) {
            nameString = title;
        }
        path = VideoEditorApplication.getThumbnailDir();
        filePath = path + nameString + ".jpg";
        try {
            FileOutputStream outputStream = new FileOutputStream(filePath);
            if (outputStream != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
                return filePath;
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Completion flag shared by the two threads of startSlowOrFastMotion: the worker clears it
     * before the native call and sets it after, and the poller exits once it reads it set.
     */
    public static boolean transcodeFinished = true;

    public static void startSlowOrFastMotion(final Activity activity,
            final Handler handler, ArrayList<String> inputPathList,
            String outputPath, int trimStartTime, int trimEndTime,
            int outputSpeed, int originalWidth, int originalHeight,
            String ffTmpDir, boolean ifOutVideoQuite) {
        // Builds a single-input trim job with a speed factor, caps its size to the preview bound,
        // then runs nativeVideoSlowOrFastMotion on one thread while a second polls progress. The
        // handler gets what 0 messages: obj false with the polled counters in arg1 and arg2, and
        // one obj true with 100 and 100 once the native call returns.
        final SerializeEditData data = new SerializeEditData();
        data.ffSpeed = outputSpeed;

        // 压缩视频
        int outputWidth = originalWidth;
        int outputHeight = originalHeight;
        // The longer side is capped at the larger preview dimension and the other scaled to keep
        // the aspect ratio, then rounded down to a multiple of 8. With a cap of 640, 1920x1080
        // becomes 640x360 and 1080x1920 becomes 360x640; with a cap of 500, 1280x720 gives
        // round(281.25)=281, cut to 280, so 500x280. The capped side itself is not rounded.
        int maxSize = Math.max(FxConfig.previewHeight, FxConfig.previewWidth);
        // Sources at or under the cap keep their own size, with no multiple-of-8 rounding.
        if (Math.max(originalWidth, originalHeight) > maxSize) {
            int newWidth = maxSize;
            int newHeight = maxSize;
            if (originalWidth >= originalHeight) {
                newHeight = Math.round((float) newWidth / (float) originalWidth
                        * (float) originalHeight);
                // 再把高度减到8的倍数
                newHeight = newHeight - newHeight % 8;
                outputWidth = newWidth;
                outputHeight = newHeight;
            } else {
                newWidth = Math.round((float) newHeight / (float) originalHeight
                        * (float) originalWidth);
                // 再把宽度减到8的倍数
                newWidth = newWidth - newWidth % 8;
                outputWidth = newWidth;
                outputHeight = newHeight;
            }
        }
        data.compressWidth = outputWidth;
        data.compressHeight = outputHeight;

        data.blankAudioPath = FileManager.getBlankAacPath();

        data.ffTmpDir = ffTmpDir;

        if (ifOutVideoQuite) {
            data.ffVideoVolume = 0;
        } else {
            data.ffVideoVolume = 1;
        }
        int editType = 0;
        data.editType = editType;
        data.inputFileTotalNum = 1;
        data.trimTotalNum = 1;
        data.trimOnlyAudioOrNot = 0;

        // Arrays of five slots with only slot 0 filled, matching trimTotalNum 1. The duration is
        // end minus start, e.g. 2000 and 7500 give 5500; nothing checks that end is later.
        int[] trimStartTimeArray = new int[5];
        trimStartTimeArray[0] = trimStartTime;
        data.trimStartTime = trimStartTimeArray;
        int[] trimDurationArray = new int[5];
        trimDurationArray[0] = (trimEndTime - trimStartTime);
        data.trimDuration = trimDurationArray;
        data.inputFilePath = new ArrayList<String>();
        // Only the first input path is used, and an empty list throws here.
        data.inputFilePath.add(inputPathList.get(0));
        data.trimFilePath = new ArrayList<String>();
        data.trimFilePath.add(outputPath);
        // 转码临时文件
        String baseDirectoryName = FileManager.getTmpDir();
        // The temp directory is created when missing before its paths are handed to native code.
        File baseDirectory = new File(baseDirectoryName);
        if (!baseDirectory.exists()) {
            baseDirectory.mkdirs();
        }
        // Fixed names in the shared temp directory: two copies carrying the input's extension, two
        // .ts files and two .txt list files, so each job reuses the same six paths. The directory
        // string is joined without a separator, so it must end with one.
        String trimTmpFilePath0 = baseDirectoryName + "trimtmpfile0."
                + FileUtil.getFileExtension(inputPathList.get(0));
        String trimTmpFilePath1 = baseDirectoryName + "trimtmpfile1."
                + FileUtil.getFileExtension(inputPathList.get(0));

        data.trimTmpFilePath = new ArrayList<String>();
        data.trimTmpFilePath.add(trimTmpFilePath0);
        data.trimTmpFilePath.add(trimTmpFilePath1);

        String trimTsFilePath0 = baseDirectoryName + "trimtmpfile0.ts";
        String trimTsFilePath1 = baseDirectoryName + "trimtmpfile1.ts";
        data.trimTsFilePath = new ArrayList<String>();
        data.trimTsFilePath.add(trimTsFilePath0);
        data.trimTsFilePath.add(trimTsFilePath1);

        String trimTmpInputListFilePath0 = baseDirectoryName
                + "trimtmpfile0.txt";
        String trimTmpInputListFilePath1 = baseDirectoryName
                + "trimtmpfile1.txt";
        data.trimTmpInputListFilePath = new ArrayList<String>();
        data.trimTmpInputListFilePath.add(trimTmpInputListFilePath0);
        data.trimTmpInputListFilePath.add(trimTmpInputListFilePath1);

        // transcodeFinished is false only while the native call runs. The completion message
        // carries obj true so a handler can tell it from polling updates.
        new Thread(new Runnable() {

            @Override
            public void run() {

                LogUtil.debug(
                        "FF",
                        "nativeVideoSlowOrFastMotion call begin");
                transcodeFinished = false;
                nativeVideoSlowOrFastMotion(data);
                transcodeFinished = true;
                LogUtil.debug(
                        "FF",
                        "nativeVideoSlowOrFastMotion call end");

                if (handler != null) {
                    Message message = new Message();
                    message.arg1 = 100;
                    message.arg2 = 100;
                    message.obj = true;
                    message.what = 0;
                    handler.sendMessage(message);
                }

            }
        }).start();

        // The 200 ms start delay gives the worker time to clear transcodeFinished; reading it
        // while still true from an earlier run would end polling after one message. After that the
        // counters are posted every 500 ms, index 1 as arg1 and index 0 as arg2. The obj true
        // message and the last obj false poll come from different threads, so a handler may see
        // them in either order.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    Thread.sleep(200);
                } catch (Exception e) {

                }
                while (true) {
                    int getRunningInfo[] = { 0, 0 };
                    nativeGetTranscodingRunningInfo(getRunningInfo);
                    // With a null handler no message is sent, but the loop still checks for
                    // completion and sleeps between polls.
                    if (handler != null) {
                        Message message = new Message();
                        message.arg1 = getRunningInfo[1];
                        message.arg2 = getRunningInfo[0];
                        message.obj = false;
                        message.what = 0;
                        LogUtil.debug(
                                "FF",
                                "nativeGetTranscodingRunningInfo call result:"
                                        + getRunningInfo[1] + "/" + getRunningInfo[0]);
                        handler.sendMessage(message);
                    }
                    // When a handler is set, one last progress message is always sent after the
                    // transcode ends, before the loop exits.
                    if (transcodeFinished) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {

                    }

                }

            }
        }).start();

    }

    public static void startVideoExportSimple(final Activity activity,
            int type, ArrayList<String> inputPath, String outputPath,
            String secondOutputPath, int startTime, int endTime, int bitrate,
            int videoQuality) {
        // Forwards with exportDuration 0 and an empty editorType; its bitrate and videoQuality
        // arguments fill the compressWidth and compressHeight parameters by position.
        startVideoExport(activity, type, inputPath, outputPath,
                secondOutputPath, startTime, endTime, bitrate, videoQuality, 0,
                "");
    }

    /***
     * 导出视频
     * 
     * @param inputPath
     *            输入视频路径
     * @param outputPath
     *            输出视频路径
     * @param startTime
     *            剪切的开始时间
     * @param endTime
     *            剪切的结束时间
     * @param compressWidth
     *            期望得到的输出视频分辨率宽度
     * @param compressHeight
     *            期望得到的输出视频分辨率高度
     * */
    public static void startVideoExport(final Activity activity,
            int exportType, ArrayList<String> inputPath, String outputPath,
            String secondOutputPath, int startTime, int endTime,
            int compressWidth, int compressHeight, int exportDuration,
            String editorType) {
        // Fills a SerializeEditData for one of four modes, checks it, and either launches
        // ShareActivity with it under the "date" extra or shows an error toast; the calling
        // activity is finished in each outcome. Type 0 trims, 1 splits into two files, 2 merges
        // all inputs, and any other value trims with trimMode 1.
        LogUtil.debug(null,
                "Tools.readyForVideoExport inputPath:" + inputPath.get(0)
                        + "\noutputPath:" + outputPath + "\nstartTime:"
                        + startTime + " endTime:" + endTime + "\ncompressWidth:"
                        + compressWidth + " compressWidth:" + compressWidth);
        boolean goExport = true;
        SerializeEditData serializeEditData = new SerializeEditData();
        // Calls the native getVideoClipInfo for each input before building the job, so a native
        // library must already be loaded; nothing is returned to Java.
        for (String inputFilePath : inputPath) {
            getVideoClipInfo(inputFilePath);
        }
        // 裁剪导出
        if (exportType == 0) {
            serializeEditData.editType = 0;
            serializeEditData.inputFileTotalNum = 1;
            serializeEditData.trimTotalNum = 1;
            serializeEditData.compressWidth = compressWidth;
            serializeEditData.compressHeight = compressHeight;
            // An audio-extension output such as "cut.mp3" sets trimOnlyAudioOrNot to 1; any other
            // output sets 0.
            int currentEditType = getMediaType(outputPath);
            if (currentEditType == 1) {
                serializeEditData.trimOnlyAudioOrNot = 1;
            } else {
                serializeEditData.trimOnlyAudioOrNot = 0;
            }
            int[] trimStartTimeArray = new int[5];
            trimStartTimeArray[0] = startTime;
            serializeEditData.trimStartTime = trimStartTimeArray;
            int[] trimDurationArray = new int[5];
            trimDurationArray[0] = (endTime - startTime);
            serializeEditData.trimDuration = trimDurationArray;
            serializeEditData.inputFilePath = new ArrayList<String>();
            serializeEditData.inputFilePath.add(inputPath.get(0));
            serializeEditData.trimFilePath = new ArrayList<String>();
            serializeEditData.trimFilePath.add(outputPath);

            // 转码临时文件
            String baseDirectoryName = FileManager.getTmpDir();
            File baseDirectory = new File(baseDirectoryName);
            if (!baseDirectory.exists()) {
                baseDirectory.mkdirs();
            }
            String trimTmpFilePath0 = baseDirectoryName + "trimtmpfile0."
                    + FileUtil.getFileExtension(inputPath.get(0));
            String trimTmpFilePath1 = baseDirectoryName + "trimtmpfile1."
                    + FileUtil.getFileExtension(inputPath.get(0));

            serializeEditData.trimTmpFilePath = new ArrayList<String>();
            serializeEditData.trimTmpFilePath.add(trimTmpFilePath0);
            serializeEditData.trimTmpFilePath.add(trimTmpFilePath1);

            String trimTsFilePath0 = baseDirectoryName + "trimtmpfile0.ts";
            String trimTsFilePath1 = baseDirectoryName + "trimtmpfile1.ts";
            serializeEditData.trimTsFilePath = new ArrayList<String>();
            serializeEditData.trimTsFilePath.add(trimTsFilePath0);
            serializeEditData.trimTsFilePath.add(trimTsFilePath1);

            String trimTmpInputListFilePath0 = baseDirectoryName
                    + "trimtmpfile0.txt";
            String trimTmpInputListFilePath1 = baseDirectoryName
                    + "trimtmpfile1.txt";
            serializeEditData.trimTmpInputListFilePath = new ArrayList<String>();
            serializeEditData.trimTmpInputListFilePath.add(trimTmpInputListFilePath0);
            serializeEditData.trimTmpInputListFilePath.add(trimTmpInputListFilePath1);
        } else if (exportType == 1) {
            // 切割模式
            serializeEditData.editType = 1;
            // Split writes two files from the first input: the first covers 0 for startTime and
            // the second starts at startTime for endTime minus startTime, so 3000 and 10000 give
            // (0, 3000) and (3000, 7000). A startTime of 0 would leave the first file empty, so
            // the job is marked invalid.
            serializeEditData.inputFileTotalNum = 1;
            serializeEditData.splitTotalNum = 2;
            serializeEditData.compressWidth = compressWidth;
            serializeEditData.compressHeight = compressHeight;
            int[] splitStartTimeArray = new int[5];
            int[] splitDurationArray = new int[5];
            // 第一个文件
            splitStartTimeArray[0] = 0;
            splitDurationArray[0] = startTime;
            // 第二个文件
            splitStartTimeArray[1] = startTime;
            splitDurationArray[1] = (endTime - startTime);
            if (startTime == 0) {
                goExport = false;
            }
            serializeEditData.splitStartTime = splitStartTimeArray;
            serializeEditData.splitDuration = splitDurationArray;
            serializeEditData.inputFilePath = new ArrayList<String>();
            serializeEditData.inputFilePath.add(inputPath.get(0));
            serializeEditData.splitOutputFilePath = new ArrayList<String>();
            serializeEditData.splitOutputFilePath.add(outputPath);
            serializeEditData.splitOutputFilePath.add(secondOutputPath);
        } else if (exportType == 2) {
            // 合并模式
            serializeEditData.editType = 2;
            // Merge counts every input and names one temp stream per input, input0.ts, input1.ts
            // and so on, under VideoEditorApplication.getTempDir(), a different directory from the
            // trim temp files.
            serializeEditData.inputFileTotalNum = 0;
            serializeEditData.mergeTotalNum = 0;
            serializeEditData.compressWidth = compressWidth;
            serializeEditData.compressHeight = compressHeight;
            serializeEditData.inputFilePath = new ArrayList<String>();
            for (String inputFilePath : inputPath) {
                serializeEditData.inputFilePath.add(inputFilePath);
                serializeEditData.inputFileTotalNum++;
                serializeEditData.mergeTotalNum++;
            }
            serializeEditData.mergeOutputFilePath = new ArrayList<String>();
            serializeEditData.mergeOutputFilePath.add(outputPath);
            int fileIndex = 0;
            serializeEditData.mergeTmpFilePath = new ArrayList<String>();
            for (String inputFilePath : inputPath) {
                String mergeTmpFilePath = VideoEditorApplication
                        .getTempDir() + "input" + fileIndex + ".ts";
                serializeEditData.mergeTmpFilePath.add(mergeTmpFilePath);
                ++fileIndex;
            }

        } else {
            // 裁剪导出
            serializeEditData.editType = 0;
            // Any other type trims with trimMode 1 and never extracts audio only; the job is
            // rejected only when both times are 0, so start 0 with end 5000 still runs.
            serializeEditData.inputFileTotalNum = 1;
            serializeEditData.trimTotalNum = 1;
            serializeEditData.compressWidth = compressWidth;
            serializeEditData.compressHeight = compressHeight;
            serializeEditData.trimMode = 1;
            if (startTime == 0 && endTime == 0) {
                goExport = false;
            }
            serializeEditData.trimOnlyAudioOrNot = 0;
            int[] trimStartTimeArray = new int[5];
            trimStartTimeArray[0] = startTime;
            serializeEditData.trimStartTime = trimStartTimeArray;
            int[] trimDurationArray = new int[5];
            trimDurationArray[0] = (endTime - startTime);
            serializeEditData.trimDuration = trimDurationArray;
            serializeEditData.inputFilePath = new ArrayList<String>();
            serializeEditData.inputFilePath.add(inputPath.get(0));
            serializeEditData.trimFilePath = new ArrayList<String>();
            serializeEditData.trimFilePath.add(outputPath);

            // 转码临时文件
            String baseDirectoryName = FileManager.getTmpDir();
            File baseDirectory = new File(baseDirectoryName);
            if (!baseDirectory.exists()) {
                baseDirectory.mkdirs();
            }
            String trimTmpFilePath0 = baseDirectoryName + "trimtmpfile0."
                    + FileUtil.getFileExtension(inputPath.get(0));
            String trimTmpFilePath1 = baseDirectoryName + "trimtmpfile1."
                    + FileUtil.getFileExtension(inputPath.get(0));

            serializeEditData.trimTmpFilePath = new ArrayList<String>();
            serializeEditData.trimTmpFilePath.add(trimTmpFilePath0);
            serializeEditData.trimTmpFilePath.add(trimTmpFilePath1);

            String trimTsFilePath0 = baseDirectoryName + "trimtmpfile0.ts";
            String trimTsFilePath1 = baseDirectoryName + "trimtmpfile1.ts";
            serializeEditData.trimTsFilePath = new ArrayList<String>();
            serializeEditData.trimTsFilePath.add(trimTsFilePath0);
            serializeEditData.trimTsFilePath.add(trimTsFilePath1);

            String trimTmpInputListFilePath0 = baseDirectoryName
                    + "trimtmpfile0.txt";
            String trimTmpInputListFilePath1 = baseDirectoryName
                    + "trimtmpfile1.txt";
            serializeEditData.trimTmpInputListFilePath = new ArrayList<String>();
            serializeEditData.trimTmpInputListFilePath.add(trimTmpInputListFilePath0);
            serializeEditData.trimTmpInputListFilePath.add(trimTmpInputListFilePath1);
        }

        // Only merge sets the input count from the list, so this cap is where too many merge
        // inputs are refused; the activity is finished without exporting.
        if (serializeEditData.inputFileTotalNum > VideoEditData.MAX_MERGE_VIDEO_NUM) {
            ToastUtil.show(
                    activity.getResources().getString(R.string.merge_toomany),
                    -1,
                    Toast.LENGTH_LONG);
            goExport = false;
            activity.finish();
        } else if (goExport == true) {
            // ShareActivity receives the job plus exportduration and editorType; exportingState is
            // reset to 0 before it starts and the calling activity is finished right after.
            Intent shareIntent = new Intent();
            shareIntent.setClass(activity, ShareActivity.class);
            shareIntent.putExtra("path", "");
            shareIntent.putExtra("exporttype", "1");
            shareIntent.putExtra("exportduration", exportDuration);
            shareIntent.putExtra("date", serializeEditData);
            shareIntent.putExtra("trimOnlyAudio", true);
            shareIntent.putExtra("tag", 1);
            shareIntent.putExtra("enableads", true);
            shareIntent.putExtra("export2share", true);
            shareIntent.putExtra("editorType", editorType);
            VideoEditorApplication.exportingState = 0;
            activity.startActivity(shareIntent);
            activity.finish();
        } else {
            // Reached when the split or default-trim checks cleared goExport.
            ToastUtil.show(
                    activity.getResources().getString(R.string.invalid_param),
                    -1,
                    Toast.LENGTH_LONG);
            goExport = false;
            activity.finish();
        }
    }

    /**
     * Builds the same job as startVideoExport without starting an activity. After a toast it
     * returns null when there are too many inputs or the times are invalid, finishing the activity
     * in those cases; on success the activity is left running and the caller decides what to do
     * with the data.
     */
    public static SerializeEditData buildExportData(final Activity activity,
            int exportType, ArrayList<String> inputPath, String outputPath,
            String secondOutputPath, int startTime, int endTime,
            int compressWidth, int compressHeight, int exportDuration) {
        LogUtil.debug(null,
                "Tools.readyForVideoExport inputPath:" + inputPath.get(0)
                        + "\noutputPath:" + outputPath + "\nstartTime:"
                        + startTime + " endTime:" + endTime + "\ncompressWidth:"
                        + compressWidth + " compressWidth:" + compressWidth);
        boolean goExport = true;
        SerializeEditData serializeEditData = new SerializeEditData();
        for (String inputFilePath : inputPath) {
            getVideoClipInfo(inputFilePath);
        }
        // 裁剪导出
        if (exportType == 0) {
            serializeEditData.editType = 0;
            serializeEditData.inputFileTotalNum = 1;
            serializeEditData.trimTotalNum = 1;
            serializeEditData.compressWidth = compressWidth;
            serializeEditData.compressHeight = compressHeight;
            int currentEditType = getMediaType(outputPath);
            if (currentEditType == 1) {
                serializeEditData.trimOnlyAudioOrNot = 1;
            } else {
                serializeEditData.trimOnlyAudioOrNot = 0;
            }
            int[] trimStartTimeArray = new int[5];
            trimStartTimeArray[0] = startTime;
            serializeEditData.trimStartTime = trimStartTimeArray;
            int[] trimDurationArray = new int[5];
            trimDurationArray[0] = (endTime - startTime);
            serializeEditData.trimDuration = trimDurationArray;
            serializeEditData.inputFilePath = new ArrayList<String>();
            serializeEditData.inputFilePath.add(inputPath.get(0));
            serializeEditData.trimFilePath = new ArrayList<String>();
            serializeEditData.trimFilePath.add(outputPath);

            // 转码临时文件
            String baseDirectoryName = FileManager.getTmpDir();
            File baseDirectory = new File(baseDirectoryName);
            if (!baseDirectory.exists()) {
                baseDirectory.mkdirs();
            }
            String trimTmpFilePath0 = baseDirectoryName + "trimtmpfile0."
                    + FileUtil.getFileExtension(inputPath.get(0));
            String trimTmpFilePath1 = baseDirectoryName + "trimtmpfile1."
                    + FileUtil.getFileExtension(inputPath.get(0));

            serializeEditData.trimTmpFilePath = new ArrayList<String>();
            serializeEditData.trimTmpFilePath.add(trimTmpFilePath0);
            serializeEditData.trimTmpFilePath.add(trimTmpFilePath1);

            String trimTsFilePath0 = baseDirectoryName + "trimtmpfile0.ts";
            String trimTsFilePath1 = baseDirectoryName + "trimtmpfile1.ts";
            serializeEditData.trimTsFilePath = new ArrayList<String>();
            serializeEditData.trimTsFilePath.add(trimTsFilePath0);
            serializeEditData.trimTsFilePath.add(trimTsFilePath1);

            String trimTmpInputListFilePath0 = baseDirectoryName
                    + "trimtmpfile0.txt";
            String trimTmpInputListFilePath1 = baseDirectoryName
                    + "trimtmpfile1.txt";
            serializeEditData.trimTmpInputListFilePath = new ArrayList<String>();
            serializeEditData.trimTmpInputListFilePath.add(trimTmpInputListFilePath0);
            serializeEditData.trimTmpInputListFilePath.add(trimTmpInputListFilePath1);
        } else if (exportType == 1) {
            // 切割模式
            serializeEditData.editType = 1;
            serializeEditData.inputFileTotalNum = 1;
            serializeEditData.splitTotalNum = 2;
            serializeEditData.compressWidth = compressWidth;
            serializeEditData.compressHeight = compressHeight;
            int[] splitStartTimeArray = new int[5];
            int[] splitDurationArray = new int[5];
            // 第一个文件
            splitStartTimeArray[0] = 0;
            splitDurationArray[0] = startTime;
            // 第二个文件
            splitStartTimeArray[1] = startTime;
            splitDurationArray[1] = (endTime - startTime);
            if (startTime == 0) {
                goExport = false;
            }
            serializeEditData.splitStartTime = splitStartTimeArray;
            serializeEditData.splitDuration = splitDurationArray;
            serializeEditData.inputFilePath = new ArrayList<String>();
            serializeEditData.inputFilePath.add(inputPath.get(0));
            serializeEditData.splitOutputFilePath = new ArrayList<String>();
            serializeEditData.splitOutputFilePath.add(outputPath);
            serializeEditData.splitOutputFilePath.add(secondOutputPath);
        } else if (exportType == 2) {
            // 合并模式
            serializeEditData.editType = 2;
            serializeEditData.inputFileTotalNum = 0;
            serializeEditData.mergeTotalNum = 0;
            serializeEditData.compressWidth = compressWidth;
            serializeEditData.compressHeight = compressHeight;
            serializeEditData.inputFilePath = new ArrayList<String>();
            for (String inputFilePath : inputPath) {
                serializeEditData.inputFilePath.add(inputFilePath);
                serializeEditData.inputFileTotalNum++;
                serializeEditData.mergeTotalNum++;
            }
            serializeEditData.mergeOutputFilePath = new ArrayList<String>();
            serializeEditData.mergeOutputFilePath.add(outputPath);
            int fileIndex = 0;
            serializeEditData.mergeTmpFilePath = new ArrayList<String>();
            for (String inputFilePath : inputPath) {
                String mergeTmpFilePath = VideoEditorApplication
                        .getTempDir() + "input" + fileIndex + ".ts";
                serializeEditData.mergeTmpFilePath.add(mergeTmpFilePath);
                ++fileIndex;
            }

        } else {
            // 裁剪导出
            serializeEditData.editType = 0;
            serializeEditData.inputFileTotalNum = 1;
            serializeEditData.trimTotalNum = 1;
            serializeEditData.compressWidth = compressWidth;
            serializeEditData.compressHeight = compressHeight;
            serializeEditData.trimMode = 1;
            if (startTime == 0 && endTime == 0) {
                goExport = false;
            }
            serializeEditData.trimOnlyAudioOrNot = 0;
            int[] trimStartTimeArray = new int[5];
            trimStartTimeArray[0] = startTime;
            serializeEditData.trimStartTime = trimStartTimeArray;
            int[] trimDurationArray = new int[5];
            trimDurationArray[0] = (endTime - startTime);
            serializeEditData.trimDuration = trimDurationArray;
            serializeEditData.inputFilePath = new ArrayList<String>();
            serializeEditData.inputFilePath.add(inputPath.get(0));
            serializeEditData.trimFilePath = new ArrayList<String>();
            serializeEditData.trimFilePath.add(outputPath);

            // 转码临时文件
            String baseDirectoryName = FileManager.getTmpDir();
            File baseDirectory = new File(baseDirectoryName);
            if (!baseDirectory.exists()) {
                baseDirectory.mkdirs();
            }
            String trimTmpFilePath0 = baseDirectoryName + "trimtmpfile0."
                    + FileUtil.getFileExtension(inputPath.get(0));
            String trimTmpFilePath1 = baseDirectoryName + "trimtmpfile1."
                    + FileUtil.getFileExtension(inputPath.get(0));

            serializeEditData.trimTmpFilePath = new ArrayList<String>();
            serializeEditData.trimTmpFilePath.add(trimTmpFilePath0);
            serializeEditData.trimTmpFilePath.add(trimTmpFilePath1);

            String trimTsFilePath0 = baseDirectoryName + "trimtmpfile0.ts";
            String trimTsFilePath1 = baseDirectoryName + "trimtmpfile1.ts";
            serializeEditData.trimTsFilePath = new ArrayList<String>();
            serializeEditData.trimTsFilePath.add(trimTsFilePath0);
            serializeEditData.trimTsFilePath.add(trimTsFilePath1);

            String trimTmpInputListFilePath0 = baseDirectoryName
                    + "trimtmpfile0.txt";
            String trimTmpInputListFilePath1 = baseDirectoryName
                    + "trimtmpfile1.txt";
            serializeEditData.trimTmpInputListFilePath = new ArrayList<String>();
            serializeEditData.trimTmpInputListFilePath.add(trimTmpInputListFilePath0);
            serializeEditData.trimTmpInputListFilePath.add(trimTmpInputListFilePath1);
        }

        if (serializeEditData.inputFileTotalNum > VideoEditData.MAX_MERGE_VIDEO_NUM) {
            ToastUtil.show(
                    activity.getResources().getString(R.string.merge_toomany),
                    -1,
                    Toast.LENGTH_LONG);
            goExport = false;
            activity.finish();
            // Null tells the caller not to export; the activity is already finishing.
            serializeEditData = null;
        } else if (!goExport) {
            ToastUtil.show(
                    activity.getResources().getString(R.string.invalid_param),
                    -1,
                    Toast.LENGTH_LONG);
            goExport = false;
            activity.finish();
            serializeEditData = null;
        }

        return serializeEditData;
    }

    /**
     * Native probe given one input path; it returns nothing to Java.
     */
    public static native void getVideoClipInfo(String str);

    /**
     * Decoded from R.drawable.def_preview on first use and then shared by every item without a
     * thumbnail, including those filled on the thumbnail worker thread.
     */
    private static Bitmap defaultPreview = null;

    private static Bitmap cachedBitmap = null;

    public static Bitmap getDefaultPreview(Context context) {
        if (defaultPreview == null) {
            defaultPreview = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.def_preview);
        }
        return defaultPreview;
    }

    /**
     * Reads fs as four (even, odd) pairs, so it needs at least eight values, and returns the
     * spread of the even-index values in slot 0 and of the odd-index values in slot 1. Values are
     * cast to int, truncating toward zero, before comparing. Example: {0,0, 100,0, 100,50, 0,50}
     * gives {100, 50}, and 99.9 counts as 99.
     */
    public static int[] getSpans(float[] fs) {

        if (fs == null) {
            return null;
        }
        int[] is = new int[2];
        int h1 = (int) fs[0];
        int h2 = (int) fs[2];
        int h3 = (int) fs[4];
        int h4 = (int) fs[6];
        is[0] = getSpan(h1, h2, h3, h4);
        int w1 = (int) fs[1];
        int w2 = (int) fs[3];
        int w3 = (int) fs[5];
        int w4 = (int) fs[7];
        is[1] = getSpan(w1, w2, w3, w4);
        return is;
    }

    /**
     * The spread is max minus min of the four values, e.g. 3, 9, -2 and 5 give 11.
     */
    public static int getSpan(int h1, int h2, int h3, int h4) {
        int hs[] = { h1, h2, h3, h4 };
        int max = hs[0];
        int min = hs[0];
        int sum = 0;
        for (int h : hs) {
            if (h > max) {
                max = h;
            }
            if (h < min) {
                min = h;
            }
            sum += h;
        }
        return max - min;
    }

    /**
     * Same pairing as getSpans but returns the smallest even-index and smallest odd-index values;
     * the example given for getSpans yields {0, 0}.
     */
    public static int[] getMins(float[] fs) {

        if (fs == null) {
            return null;
        }
        int[] is = new int[2];
        int h1 = (int) fs[0];
        int h2 = (int) fs[2];
        int h3 = (int) fs[4];
        int h4 = (int) fs[6];
        is[0] = getMin(h1, h2, h3, h4);
        int w1 = (int) fs[1];
        int w2 = (int) fs[3];
        int w3 = (int) fs[5];
        int w4 = (int) fs[7];
        is[1] = getMin(w1, w2, w3, w4);
        return is;
    }

    public static int getMin(int h1, int h2, int h3, int h4) {
        int hs[] = { h1, h2, h3, h4 };
        int min = hs[0];
        int sum = 0;
        for (int h : hs) {
            if (h < min) {
                min = h;
            }
            sum += h;
        }
        return min;
    }

    /**
     * The native side writes two counters into the array; the progress handler shows 100 * [1] /
     * [0] as the percentage.
     */
    public static native void nativeGetTranscodingRunningInfo(
            int[] retFloatValues);

    /**
     * Plain multiplication, e.g. 14 with 1.5 gives 21, with both values logged.
     */
    public static float scaleFontSize(float f, float scale) {
        float res = f * scale;
        LogUtil.debug("cxs", "字体改变了  0 =" + f);
        LogUtil.debug("cxs", "字体改变了  1 =" + res);

        return res;
    }

    /**
     * Builds an asset path: isActivityAd gives "changelog/changelog.txt"; otherwise Chinese
     * locales add language and country, as in "changelog/changelog_zh_CN.txt", and others add only
     * the language, as in "changelog/changelog_en.txt". The asset's existence is not checked;
     * readAssetText returns "" for a missing one.
     */
    public static String getChangelogPath(Context context, boolean isActivityAd) {
        String changelogPath;
        if (isActivityAd) {
            changelogPath = String.format("%s%s", "changelog/changelog", ".txt");
        } else {
            Locale locale = context.getResources().getConfiguration().locale;
            if (locale.getLanguage().equals("zh")) {
                changelogPath = String.format("%s_%s_%s%s", "changelog/changelog",
                        locale.getLanguage(), locale.getCountry(), ".txt");
            } else {
                changelogPath = String.format("%s_%s%s", "changelog/changelog",
                        locale.getLanguage(), ".txt");
            }
        }

        return changelogPath;

    }

    /**
     * Splits on blank lines, one entry per block: "v2\nfix a\n\nv1\ninit" gives titles "v2" and
     * "v1" with info "fix a\n" and "init\n". Empty input yields one null element, since split
     * returns [""] and parseAppInfo maps "" to null, so callers must allow nulls.
     */
    public static ArrayList<AppInfo> parseAppInfoList(String changelogText) {
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        String[] blockList = changelogText.split("\n\n");
        for (String block : blockList) {
            AppInfo info = parseAppInfo(block);
            list.add(info);
        }
        return list;
    }

    /**
     * The first line is the title and each later line is appended with "\n", so a one-line block
     * gets info "". A block starting with a newline, as from three newlines in a row, gets an
     * empty title.
     */
    private static AppInfo parseAppInfo(String block) {
        if (block.equals("")) {
            return null;
        }
        String[] lineList = block.split("\n");
        AppInfo info = new AppInfo();
        info.title = lineList[0];
        info.info = "";
        for (int i = 0; i < lineList.length; i++) {
            if (i != 0) {
                info.info += lineList[i] + "\n";
            }
        }
        return info;

    }

    /**
     * Reads the asset line by line and rejoins with "\n", so non-empty results end with a newline
     * and "\r\n" endings become "\n" because readLine strips both. On an error it returns what was
     * read so far, "" when opening failed.
     */
    public static String readAssetText(Context context, String fileName) {
        String resultString = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            String nextLine;
            while ((nextLine = reader.readLine()) != null) {
                resultString += nextLine + "\n";
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return resultString;
    }

    /**
     * True when the installed app carries FLAG_DEBUGGABLE; showExportSizeInfo uses it to limit its
     * toast to debug builds.
     */
    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        try {
            debuggable = (0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return debuggable;
    }

    /**
     * Returns {widthPixels, heightPixels, density} of the default display as floats; the pixel
     * sizes follow the current orientation.
     */
    public static float[] getScreenMetrics(Activity activityObj) {
        float[] screen_metrics = new float[3];
        DisplayMetrics dm = new DisplayMetrics();
        activityObj.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screen_metrics[0] = dm.widthPixels;
        screen_metrics[1] = dm.heightPixels;
        screen_metrics[2] = dm.density;

        return screen_metrics;
    }

    /**
     * Each markStartTime resets the reference, so the three logs show, in turn, the time since the
     * previous mark, the library load time and the snapshot time. The native result is returned
     * unchanged.
     */
    public static int takeSnapshot(ProjectDatabase project) {
        LogUtil.debug("DoSnapshotNew", "shotGapTime 1111 --- "
                + TimeUtil.getElapsedSinceStart());
        TimeUtil.markStartTime();
        // Loads the v6 library by name on architecture 6, falling back to "ffmpeg" if that fails.
        // This must happen before nativeSnapshot.
        if (6 == getCpuArch()) {
            try {
                System.loadLibrary("ffmpegv6");
            } catch (Throwable e) {
                System.loadLibrary("ffmpeg");
            }
        } else {
            System.loadLibrary("ffmpeg");
        }
        LogUtil.debug("DoSnapshotNew", "shotGapTime 2222 --- "
                + TimeUtil.getElapsedSinceStart());
        TimeUtil.markStartTime();
        int res = nativeSnapshot(project);
        LogUtil.debug("DoSnapshotNew", "shotGapTime 33333 --- "
                + TimeUtil.getElapsedSinceStart());
        TimeUtil.markStartTime();
        return res;
    }

    public static native int nativeVideoSlowOrFastMotion(
            SerializeEditData configInfo);

    public static native int nativeVideoCompress(SerializeEditData configInfo);

    public static native int nativeAVTrim(SerializeEditData configInfo);

    public static native int nativeSnapshot(ProjectDatabase project);

    public static native float getVideoFPS(String videoFilePath);

    public static native int[] getVideoRealWidthHeight(String videoFilePath);

    public static native void nativeAbortTranscoding();

    /**
     * Created in initExport on the constructing thread, so its messages run on that thread's
     * Looper; progress, failure and completion all go through it.
     */
    private Handler progressHandler;
    /**
     * Notified by onExportFinished with the result path; stays null unless setExportListener is
     * called.
     */
    ExportCallback exportListener;
    public long startTimeMs;
    public long endTimeMs;
    /**
     * Worker-side duration in seconds, e.g. uptime 10000 and 25500 give 15.5.
     */
    public double elapsedSeconds;
    private int exportType = 0;
    /**
     * Stored by the constructor before the null-data check; used for preferences, toasts, the
     * dialog's context and finishing on error.
     */
    private Activity activity;
    private String editorType = "";
    private SerializeEditData editData = null;
    private TimerTask progressTask = null;
    /**
     * Daemon timer, so it does not keep the process alive; once stopProgressTimer cancels it, it
     * cannot schedule again.
     */
    private Timer progressTimer = new Timer(true);
    public boolean exportActive = true;
    /**
     * Filled by nativeGetTranscodingRunningInfo on the timer thread and read by the handler; it
     * starts at {0, 0}, which the handler skips.
     */
    private int[] progressInfo = { 0, 0 };
    public boolean running = true;
    String outputFileName;
    /**
     * Stays -1 until the background button sets it from a hashCode; it keys the export
     * notification.
     */
    int exportId = -1;
    public int exportState = 0;
    /**
     * True only during the two seconds after a first stop press.
     */
    boolean stopPressed;// 停止按钮是否被点击
    /**
     * Assigned by showExportDialog; the error, failure, stop and finish paths dismiss it.
     */
    public Dialog exportDialog;
    private SeekBar progressBar = null;
    /**
     * Set by the background button; when true, progress, completion and cancellation also update
     * the notification.
     */
    private boolean runInBackground;
    /**
     * The Activity passed to showExportDialog, which stopExport finishes; distinct from activity,
     * which hosts the dialog and toasts.
     */
    private Activity exportActivity;
    String resultPath = null;
    private MediaDatabase mediaDatabase = null;
    private TextView progressText = null;

    /**
     * Invoked on the handler's thread by onExportFinished with the first output path and the
     * MediaDatabase given to the constructor, which may be null.
     */
    public interface ExportCallback {
        void onExportComplete(String outputPath, MediaDatabase data);
    }

    public void setExportListener(ExportCallback listener) {
        this.exportListener = listener;
    }

    public Tools(Activity activity, int type, MediaDatabase mediaDB,
            SerializeEditData outData, String editorType) {
        // With a null activity or with no edit data, the constructor returns before initExport.
        // No thread, handler or timer is then created.
        if (activity == null) {
            return;
        }
        LogUtil.debug("cxs", "正在导出");
        this.activity = activity;
        if (outData == null) {
            return;
        }
        // The export starts here, so showExportDialog should follow construction: progress and
        // completion handling read progressBar, progressText and exportDialog, which only that
        // method assigns.
        this.running = true;
        exportType = type;
        mediaDatabase = mediaDB;
        editData = outData;
        this.editorType = editorType;
        initExport();
    }

    /**
     * Starts three actors sharing this instance: a worker that runs the native job, the Handler
     * that owns the UI updates, and a TimerTask polling native counters every 500 ms from time 0.
     * Message 0 means progress, 1 native failure and 2 success.
     */
    private void initExport() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                LogUtil.debug("EMMA",
                        "$$$$$$$$ start thread");
                startTimeMs = SystemClock.uptimeMillis();
                int result = 0;

                // save export state
                saveExportState(editData);

                // Both compress sizes nonzero selects nativeVideoCompress; a zero in either sends
                // the job to nativeAVTrim, so 640x0 trims.
                if (editData.compressWidth != 0 && editData.compressHeight != 0) {
                    result = nativeVideoCompress(editData);
                } else {
                    result = nativeAVTrim(editData);
                }
                // On a nonzero result "export_flag" stays "exporting", since only the success path
                // calls resetExportFlag.
                if (result != 0) {
                    progressHandler.sendEmptyMessage(1);
                } else {
                    endTimeMs = SystemClock.uptimeMillis();
                    elapsedSeconds = (endTimeMs - startTimeMs) / 1000.0;
                    progressHandler.sendEmptyMessage(2);
                    resetExportFlag();
                    LogUtil.debug("EMMA",
                            "$$$$$$$$ exit thread");
                }
            }
        }).start();
        // new Handler() binds to the Looper of the thread running the constructor, so constructing
        // Tools on a thread without a Looper throws.
        progressHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // A bundle carrying an "errcode" string overrides the what code: it shows the
                // text, stops polling, aborts native work, closes the dialog and finishes the
                // activity.
                Bundle data = msg.getData();
                if (data != null) {
                    String errcode = data.getString("errcode");
                    if (errcode != null) {
                        ToastUtil.show(errcode, -1, Toast.LENGTH_LONG);
                        stopProgressTimer();
                        abortExport();
                        exportDialog.dismiss();
                        activity.finish();
                        if (runInBackground) {
                            ExportNotifier.cancelNotification(exportId);
                        }
                        return;
                    }
                }
                switch (msg.what) {

                case 0:
                    // Updates wait until both counters are positive, which also avoids dividing by
                    // zero. The percentage is 100 * progressInfo[1] / progressInfo[0] in integer
                    // math, so 37 and 120 give 30; values above 100 are shown as 100.
                    if (progressInfo[0] > 0 && progressInfo[1] > 0) {
                        int showProgressNum = 100
                                * progressInfo[1]
                                / progressInfo[0];
                        if (showProgressNum <= 100) {
                            progressBar.setProgress(showProgressNum);
                        } else {
                            progressBar.setProgress(100);
                        }

                        if (showProgressNum <= 100) {
                            progressText.setText(showProgressNum + "/100");
                        } else {
                            progressText.setText("100/100");
                        }
                        LogUtil.debug("cxs", "正在导出=" + showProgressNum);

                        if (runInBackground) { // update export progress in the
                                               // notification bar
                            ExportNotifier.updateExportProgress(outputFileName,
                                    exportId, showProgressNum);
                        }
                    }
                    break;
                // Native failure: a toast, polling stops and the dialog closes, but the activity
                // is not finished and the export flag is not reset.
                case 1:
                    ToastUtil.show(
                            activity.getResources().getString(
                                    R.string.merge_info), -1, Toast.LENGTH_LONG);
                    stopProgressTimer();
                    if (exportDialog != null) {
                        exportDialog.dismiss();
                        LogUtil.debug("cxs", "startVideoExport case 1 ");
                    }
                    break;
                case 2:

                    onExportFinished();
                    break;
                }
            }
        };
        // The task runs on the timer's own thread and only hands off through sendEmptyMessage(0),
        // keeping view updates on the handler's thread.
        progressTask = new TimerTask() {

            @Override
            public void run() {
                nativeGetTranscodingRunningInfo(progressInfo);
                LogUtil.debug(
                        "VIDEOEDIT",
                        "javaget exportprogress " + progressInfo[0] + ":"
                                + progressInfo[1]);
                progressHandler.sendEmptyMessage(0);
            }
        };
        // Delay 0 runs the first poll at once, before native code may have set any counters; the
        // handler skips zero counters.
        progressTimer.schedule(progressTask, 0, 500);
    }

    // save export parameters in sharedPrefence
    void saveExportState(SerializeEditData editData) {
        // check valid
        if (editData == null || editData.inputFilePath == null
                || editData.inputFilePath.size() < 1) {
            return;
        }
        // save datas
        SharedPreferences state = activity.getSharedPreferences("export",
                Context.MODE_PRIVATE);
        // Runs on the worker thread before the native call and writes with commit, so "exporting"
        // is stored before transcoding begins. Besides the flag it records the type, the log
        // directory, up to five input paths and, in the fast-trim case, the trim input.
        SharedPreferences.Editor editor = state.edit();
        editor.putString("export_flag", "exporting");
        editor.putString("export_type", "" + exportType);
        // save debug log path
        editor.putString("debug_log_path", LogcatHelper.getLogDir());
        String inputFile = null;
        int totalInputFileNum = editData.inputFilePath.size();
        // The fast-trim path is recorded only for a "trim" editor with fast trim enabled and a
        // first input whose size is positive and at most 10 by FileUtil.toMegabytes; otherwise the
        // key keeps its previous value.
        if (editorType != null && editorType.equals("trim")
                && totalInputFileNum > 0
                && VideoEditorApplication.isFastTrimEnabled()) {
            inputFile = editData.inputFilePath.get(0);
            // check whether file size is at most 10 MB
            long fileSize = FileUtil.getFileSize(inputFile);
            if (fileSize > 0) {
                double fileSizeMB = FileUtil.toMegabytes(fileSize);
                if (fileSizeMB <= 10) {
                    editor.putString("export_fast_trim_path", inputFile);
                }
            }
        }
        // clear all old export file
        for (int i = 0; i < 5; i++) {
            // All five slots are blanked first, so a 3-input export after a 5-input one leaves
            // slots 3 and 4 as "". Inputs past the fifth are not recorded.
            editor.putString("export_file_" + i, "");
        }
        for (int i = 0; i < totalInputFileNum && i < 5; i++) {
            inputFile = editData.inputFilePath.get(i);
            editor.putString("export_file_" + i, inputFile);
        }
        editor.commit();
    }

    // reset export flag
    void resetExportFlag() {
        // Flips only export_flag to "idle"; type, file list and log path stay. It runs after
        // success and from abortExport.
        SharedPreferences state = activity.getSharedPreferences("export",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = state.edit();
        editor.putString("export_flag", "idle");
        editor.commit();
    }

    /**
     * Cancels the task, retrying until cancel reports true, then the whole Timer; progressTask
     * becomes null, so later calls do nothing and onExportFinished ignores a completion arriving
     * afterwards.
     */
    public void stopProgressTimer() {
        boolean flag;
        if (progressTask != null) {
            do {
                flag = progressTask.cancel();
            } while (!flag);
            progressTimer.cancel();
            progressTask = null;
        }
    }

    /**
     * Resets the flag first, then clears exportActive and asks native code to stop; callers pair
     * it with stopProgressTimer.
     */
    public void abortExport() {
        //reset export flag
        resetExportFlag();
        exportActive = false;
        nativeAbortTranscoding();
    }

    /**
     * Builds the modal progress dialog from this.activity; the parameter is kept only as
     * exportActivity for stopExport to finish. It resets background state, so calling it again
     * clears runInBackground and exportId.
     */
    public void showExportDialog(Activity activity) {
        runInBackground = false;
        outputFileName = "";
        exportId = -1;
        LayoutInflater factory = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View exportView = factory.inflate(R.layout.activity_export, null);
        exportDialog = new ScreenFitDialog(this.activity,
                R.style.fade_dialog_style);
        exportDialog.setContentView(exportView);
        setDimAmount(exportDialog, 0.7f);
        // The seek bar is disabled and non-clickable, so it only displays progress out of 100.
        progressBar = (SeekBar) exportView.findViewById(R.id.progressBar1);
        progressBar.setClickable(false);
        progressBar.setEnabled(false);
        exportDialog.setCanceledOnTouchOutside(false);
        // 不获取焦点
        progressBar.setFocusableInTouchMode(false);
        progressText = (TextView) exportView.findViewById(R.id.textView1);

        progressBar.setMax(100);
        progressBar.setProgress(0);
        exportActivity = activity;
        // 停止导出
        Button stopBtn = (Button) exportView.findViewById(R.id.bt_export_stop);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopExport();
            }
        });
        // 切换到后台
        Button bt_export_background = (Button) exportView
                .findViewById(R.id.bt_export_background);
        bt_export_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug("cxs", "切换后台");
                // For type 0 the name and id come from mediaDatabase's result path and the
                // database's own hashCode, and the button does nothing when that path is missing;
                // otherwise they come from the first output of the job's edit type.
                // "/sdcard/out/v.mp4" gives the name "v.mp4".
                if (exportType == 0) {
                    if (mediaDatabase == null
                            || mediaDatabase.getResultFilePath() == null) {
                        return;
                    }
                    outputFileName = mediaDatabase.getResultFilePath()
                            .substring(
                                    mediaDatabase.getResultFilePath()
                                            .lastIndexOf("/") + 1,
                                    mediaDatabase.getResultFilePath().length());
                    exportId = mediaDatabase.hashCode();
                } else {
                    String plusAVtrimPath;
                    if (editData.editType == 0) {
                        plusAVtrimPath = editData.trimFilePath.get(0);
                    } else {
                        if (editData.editType == 1) {
                            plusAVtrimPath = editData.splitOutputFilePath.get(0);
                        } else {
                            plusAVtrimPath = editData.mergeOutputFilePath
                                    .get(0);
                        }
                    }
                    outputFileName = plusAVtrimPath
                            .substring(plusAVtrimPath.lastIndexOf("/") + 1,
                                    plusAVtrimPath.length());
                    exportId = plusAVtrimPath.hashCode();
                    LogUtil.debug("cxs",
                            "导出路径 = " + outputFileName);
                }
                // 显示通知控制面板
                ExportNotifier.showExportNotification(outputFileName, exportId,
                        Tools.this.activity);
                runInBackground = true;
                ToastUtil.show(
                        Tools.this.activity.getResources().getString(
                                R.string.switch2background), -1,
                        Toast.LENGTH_LONG);
                // 返回home界面
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // FLAG_ACTIVITY_NEW_TASK with CATEGORY_HOME brings up the launcher while the
                // export threads keep running in this process.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                Tools.this.activity.startActivity(intent);

            }
        });
        // 导出点击返回键，停止导出
        exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Acts once per press, on key-up with no repeat count. Returning false leaves the
                // event unconsumed, but setCancelable(false) keeps back from closing the dialog.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getRepeatCount() == 0
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    stopExport();
                }
                return false;
            }
        });
        exportDialog.setCancelable(false);
        exportDialog.show();
    }

    // 停止导出
    public void stopExport() {
        // Stopping needs two presses within about two seconds: the first shows a hint and opens
        // the window through a helper thread, the second stops polling, aborts native work, closes
        // the dialog, finishes exportActivity and deletes the partial output. Presses at 0 s and
        // 1.5 s stop; a press at 2.5 s only repeats the hint.
        if (stopPressed) {
            // stop progress timer
            stopProgressTimer();
            // stop export
            abortExport();
            com.umeng.analytics.MobclickAgent.onEvent(activity, "OUTPUT_STOP_EXPORTING");

            exportDialog.dismiss();
            exportActivity.finish();

            if (runInBackground) {
                ExportNotifier.cancelNotification(exportId);
            }

            // 删除未导出完成的文件
            String clipSavePath = null;
            // For type 0 the file removed is mediaDatabase's result path; otherwise it is the
            // first output of the job's edit type.
            if (exportType == 0) {
                clipSavePath = mediaDatabase != null ? mediaDatabase.getResultFilePath() : null;
            } else if (editData.editType == 0) {
                clipSavePath = editData.trimFilePath.get(0);
            } else if (editData.editType == 1) {
                clipSavePath = editData.splitOutputFilePath.get(0);
            } else {
                clipSavePath = editData.mergeOutputFilePath.get(0);
            }
            if (clipSavePath != null) {
                File out = new File(clipSavePath);
                if (out.exists()) {
                    out.delete();
                }
            }
        } else {
            ToastUtil.show(activity.getResources().getString(R.string.pressagain_stopexport), -1, Toast.LENGTH_LONG);
            // stopPressed is set inside the helper thread, so the window opens when that thread
            // starts and closes 2000 ms later.
            new Thread() {
                @Override
                public void run() {
                    stopPressed = true;
                    try {
                        Thread.sleep(2000);
                        stopPressed = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * 设置对话框覆盖灰度
     * 
     * @param dialog
     *            对话框对象
     * @param dimAmount
     *            0~1
     */
    public void setDimAmount(Dialog dialog, float dimAmount) {
        // dimAmount runs from 0, no dimming, to 1, full dim; the export dialog uses 0.7.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = dimAmount;
        dialog.getWindow().setAttributes(lp);
    }

    private void onExportFinished() {
        // A null progressTask means stopExport, an error or an earlier finish already stopped the
        // timer, so a late completion is ignored. Otherwise it shows 100, stops polling, picks the
        // result path, closes the dialog only while the activity is alive, and then calls the
        // listener.
        if (progressTask == null) {
            if (runInBackground) {
            }
            return;
        }
        // 显示导出完毕
        if (runInBackground) {
            // update the status in the notification bar
            ExportNotifier.updateExportProgress(outputFileName, exportId, 100);
        }
        // Stop progress timer
        progressBar.setProgress(100);
        stopProgressTimer();
        // The result path follows editData.editType, also for export type 0, and for a split it is
        // the first output.
        if (editData.editType == 0) {
            resultPath = editData.trimFilePath.get(0);
        } else {
            if (editData.editType == 1) {
                resultPath = editData.splitOutputFilePath.get(0);
            } else {
                resultPath = editData.mergeOutputFilePath.get(0);
            }
        }

        try {
            if(activity!=null&&!activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)){
                if (exportDialog.isShowing()) {
                    exportDialog.dismiss();
                }
            }
        } catch (Exception e) {
            // An exception from dismissing is reported with the export_outofmemory toast and the
            // listener is still called.
            ToastUtil.show(activity.getResources().getString(
                    R.string.export_outofmemory), -1, Toast.LENGTH_LONG);
        }
        LogUtil.debug("cxs", "dialog.dismiss handleFinish");
        if (exportListener != null) {
            exportListener.onExportComplete(resultPath, mediaDatabase);
        }
    }

    public void clearExportNotification() {
        // Cancels the notification only when runInBackground is set; otherwise none was posted and
        // exportId is still -1.
        if (runInBackground) {
            ExportNotifier.cancelNotification(exportId);
        }
    }

    public static int trimVideo(SerializeEditData editData) {
        // Runs the native trim synchronously on the caller's thread with no progress polling or
        // preference writes, returning the native code unchanged.
        int result = nativeAVTrim(editData);
        return result;
    }

    /**
     * Updated only on debuggable builds, since showExportSizeInfo returns before assigning it
     * otherwise.
     */
    public static long lastNeedSize = 0;

    public static void showExportSizeInfo(long freeSize, long needSize,
            int outWidth, int outHeight, long orignSize) {
        // Debug-only toast whose layout depends on which value is nonzero: outWidth first, then
        // orignSize, else free and needed size alone. Values are printed with a KB label as given,
        // without conversion.
        if (!isDebuggable(VideoEditorApplication.getInstance())) {
            return;
        }

        String exportInfo = "";
        lastNeedSize = needSize;
        if (outWidth != 0) {
            exportInfo = "Export Video Info:\n" + "outPutWidth:" + outWidth
                    + "\n" + "outPutHeight:" + outHeight + "\n" + "freeSize:"
                    + freeSize + "KB\n" + "needSize:" + needSize + "KB";
        } else if (orignSize != 0) {
            exportInfo = "Export Video Info:\n" + "orignSize:" + orignSize
                    + "KB\n" + "freeSize:" + freeSize + "KB\n" + "needSize:"
                    + needSize + "KB";
        } else {
            exportInfo = "Export Video Info:\n" + "freeSize:" + freeSize
                    + "KB\n" + "needSize:" + needSize + "KB";
        }
        Toast toast = Toast.makeText(VideoEditorApplication.getInstance(),
                exportInfo, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * 添加水印广告是否显示
     * @param fileSize
     * @return
     */
    public static boolean shouldShowAd(Context context, int fileSize) {
        // True only for the "zh-CN" language, a watermark theme preference of 0 and fileSize above
        // 2000; 2000 itself gives false.
        return  DeviceUtil.getLanguage().equals("zh-CN")
                && VideoEditorPrefs.getWatermarkOpenTheme3d(context) == 0
                && fileSize > 2000;
    }
}
