/*
 * Builds the app's file system paths: it picks a storage root (primary external storage or a
 * second SD card, per an app setting) and appends fixed folder names. Many getters create their
 * folder as a side effect, while others only return a string. The SD card lookup is cached in a
 * static map on first use. The class also decodes bitmaps, builds localized export file names, and
 * numbers trimmed files by scanning the DCIM/1Videoshow folder for names sharing a base and taking
 * the highest numeric suffix plus one.
 */
package com.obsavel.videoeditor.path;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.Md5Util;
import com.obsavel.videoeditor.util.StorageUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileManager {
    /** 默认Dcim/1Videoshow/目录 */
    public final static String DCIM_VIDEOSHOW_DIR = "DCIM" + File.separator + "1Videoshow" + File.separator;
    /** 相机默认保存路径 */
    public final static String DCIM_V_CAMERA_DIR = "DCIM" + File.separator + "V Camera" + File.separator;
    /** 临时文件路径 */
    public final static String TMP_DIR = "tmp" + File.separator;
    /**
     * This class fills it only once, on the first getSdCardPath call; later calls reuse the same
     * map.
     */
    static Map<String, File> storageVolumes = null;
    /**
     * Static and replaced by each listFilesContaining call, which fills it from the file filter,
     * so overlapping calls would share it.
     */
    private static List<String> matchedFiles = new ArrayList<String>();

    /**
     * Computed once at class load. getMusicPreloadDir builds a similar path on every call.
     */
    public final static String MUSIC_PRELOAD_DIR = FileUtil.getAppFilesDir() + "/music/preload/";

    /**
     * Lookup order: the "externalSdCard" entry of the storage map, then Tools.getSdCardPath, then
     * primary external storage. A device with no card therefore gets the primary path.
     */
    public static String getSdCardPath() {
        if (storageVolumes == null) {
            storageVolumes = StorageUtil.getStorageMap();
        }
        String sdCardPath = null;
        File file = storageVolumes.get("externalSdCard");
        if (file == null) {
            sdCardPath = Tools.getSdCardPath();
            if (sdCardPath == null) {
                sdCardPath = getExternalStoragePath();
            }
        } else {
            sdCardPath = file.getAbsolutePath();
        }
        return sdCardPath;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // A read-only mount also counts as mounted, so callers may get a writable-looking root
        // they cannot write to.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * 图片缓存目录
     */
    public static String getImageCacheDir() {
        String dir = getVideoshowDir();
        // getVideoshowDir builds its result by string concatenation, so it is never null and the
        // folder is always created.
        if (dir != null) {
            dir = dir + "imagecache" + File.separator;
            FileUtil.createDir(dir);
        }
        return dir;
    }

    public static String getWorkspaceDir() {
        String dir = getVideoshowDir();
        if (dir != null) {
            dir = dir + "workspace" + File.separator;
            FileUtil.createDir(dir);
        }
        return dir;
    }

    public static File getDcimDir() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Returns null only when the public DCIM folder is missing and cannot be created.
        if (!file.exists()) {
            boolean success = file.mkdirs();
            if (!success) {
                file = null;
            }
        }
        return file;
    }

    public static String getTmpDir() {
        String dir = getVideoshowDir();
        if (dir != null) {
            dir = dir + "tmp" + File.separator;
            FileUtil.createDir(dir);
        }
        return dir;
    }

    public static String getVCameraDir() {
        String root = getStorageRoot();
        if (root != null) {
            // For example, a root of "/sdcard" gives "/sdcard/DCIM/V Camera/", which is created if
            // absent.
            root = root + File.separator + DCIM_V_CAMERA_DIR;
            FileUtil.createDir(root);
        }
        return root;
    }

    public static String getDefaultVCameraDir() {
        return getVCameraDir();
    }

    public static String getVideoshowDir() {
        // Does not create the folder; subfolder getters such as getTmpDir create their own paths.
        // A null root would make the string start with "null".
        return getStorageRoot() + File.separator + "1Videoshow" + File.separator;
    }

    /**
     * 存储根目录
     * 
     * @return
     */
    public static String getStorageRoot() {
        String path = null;
        // The SD card branch is taken when storage is not mounted, or when the second-storage
        // setting is on. getSdCardPath may still fall back to the primary path.
        if (isExternalStorageMounted() == true) {
            // 使用内置SD卡
            if (VideoEditorApplication.useSecondStorage() == false) {
                path = getExternalStoragePath();
            } else {
                // 使用外置SD卡
                path = getSdCardPath();
            }
        } else {
            // 使用外置SD卡
            path = getSdCardPath();
        }
        return path;
    }

    public static String getDcimVideoshowDir() {
        // Unlike the getDcimDirForStorage variants, this one creates the folder before returning
        // it.
        String dir = getStorageRoot() + File.separator + DCIM_VIDEOSHOW_DIR;
        FileUtil.createDir(dir);
        return dir;
    }

    /**
     * Folder the editor's export writes its video to (the muxer appends the file name): the
     * DCIM/1Videoshow/ folder of the storage the output path setting chooses, where the other
     * exports write and My Studio lists.
     */
    public static String getLocalizedOutputPath() {
        return getDcimVideoshowDir();
    }

    public static String getEncodeFilePath() {
        // getTmpDir creates the tmp folder first, so the encoder can write the file straight away.
        return getTmpDir() + "encode.m4v";
    }

    public static String getBlankAacPath() {
        return getVideoshowDir() + "blank.aac";
    }

    public static String getVideoCapturePath() {
        return getVideoshowDir() + "videoCapture.jpg";
    }

    /**
     * 异步清理缓存
     */
    public static void cleanCacheAsync() {
        // Runs on a new thread with no completion signal: first the 1Videoshow/tmp folder is
        // emptied, then the FFVideo Preview and Tmp folders of the current root.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.clearDir(getTmpDir());
                cleanCacheDirs();
            }
        }).start();
    }

    /**
     * 清除缓存目录<br>
     * * <li>/1Videoshow/FFVideo/Preview/<br>
     * * <li>/1Videoshow/FFVideo/Tmp/<br>
     */
    public static void cleanCacheDirs() {
        // Storage 3 is neither 1 nor 2, so it resolves to the current storage root.
        FileUtil.clearDir(getPreviewDir(3));
        FileUtil.clearDir(getTempDir(3));
    }

    /**
     * 清除预览目录
     * 
     * @param storage
     */
    public static void clearPreviewDir(int storage) {
        FileUtil.clearDir(getPreviewDir(storage));
    }

    /**
     * /1Videoshow/FFVideo/Preview/目录<br>
     * /1Videoshow/FFVideo/Tmp/目录<br>
     * /1Videoshow/FFVideo/Export/目录<br>
     * 
     * @param storage 存储位置 （1表示内置存储，2表示外置SD卡，其他数值表示当前存储根目录）
     * @return
     */
    public static String getPreviewDir(int storage) {
        return getFFVideoDir(storage) + "Preview" + File.separator;
    }

    /**
     * 临时文件目录
     * 
     * @param storage
     * @return
     */
    public static String getTempDir(int storage) {
        return getFFVideoDir(storage) + "Tmp" + File.separator;
    }

    /**
     * 导出目录
     * 
     * @param storage
     * @return
     */
    public static String getExportDir(int storage) {
        return getFFVideoDir(storage) + "Export" + File.separator;
    }

    /**
     * /1Videoshow/FFVideo/
     * 
     * @param storage 存储位置 （1表示内置存储，2表示外置SD卡，其他数值表示当前存储根目录）
     * @return
     */
    public static String getFFVideoDir(int storage) {
        String path = null;
        // The value 1 forces primary storage and 2 forces the SD card lookup; any other value uses
        // getStorageRoot. For example, 1 gives "<primary>/1Videoshow/FFVideo/". The folder is not
        // created.
        if (1 == storage) {
            // 使用内置存储
            path = getExternalStoragePath();
        } else if (2 == storage) {
            // 使用外置SD卡
            path = getSdCardPath();
        } else {
            path = getStorageRoot();
        }
        return path + File.separator + "1Videoshow" + File.separator + "FFVideo" + File.separator;
    }

    /**
     * Dcim/1Videoshow/目录
     * 
     * @param storage
     * @return
     */
    public static String getDcimDirForStorage(int storage) {
        // Same selection as getFFVideoDir. The two methods below compute the identical path, and
        // none of the three creates the folder.
        String path = null;
        if (1 == storage) {
            // 使用内置存储
            path = getExternalStoragePath();
        } else if (2 == storage) {
            // 使用外置SD
            path = getSdCardPath();
        } else {
            path = getStorageRoot();
        }
        return path + File.separator + DCIM_VIDEOSHOW_DIR;
    }

    /**
     * Dcim/1Videoshow/目录
     * 
     * @param storage
     * @return
     */
    public static String getDcimDirForStorageAlt(int storage) {
        String path = null;
        if (1 == storage) {
            // 使用内置存储
            path = getExternalStoragePath();
        } else if (2 == storage) {
            // 使用外置SD
            path = getSdCardPath();
        } else {
            path = getStorageRoot();
        }
        return path + File.separator + DCIM_VIDEOSHOW_DIR;
    }

    /**
     * Dcim/1Videoshow/目录
     * 
     * @param storage
     * @return
     */
    public static String getDcimDirForStorageBackup(int storage) {
        String path = null;
        if (1 == storage) {
            // 使用内置存储
            path = getExternalStoragePath();
        } else if (2 == storage) {
            // 使用外置SD
            path = getSdCardPath();
        } else {
            path = getStorageRoot();
        }
        return path + File.separator + DCIM_VIDEOSHOW_DIR;
    }

    public static String getCacheDirName() {
        return "1Videoshow" + File.separator + "cache";
    }

    /**
     * @param resid
     * @return
     */
    public static Bitmap loadBitmapResource(int resid) {
        // Decodes with the application context, so no Activity is needed.
        Bitmap tempBitmap = FileUtil.decodeResource(VideoEditorApplication.getInstance().getApplicationContext(), resid);
        return tempBitmap;
    }

    /**
     * @param filepath
     * @return
     */
    public static Bitmap loadBitmap(String filepath) {
        Bitmap tempBitmap = FileUtil.decodeFile(filepath, (BitmapFactory.Options) null);
        return tempBitmap;
    }

    /**
     * @param filepath
     * @param options
     * @return
     */
    public static Bitmap loadBitmapWithOptions(String filepath, BitmapFactory.Options options) {
        return FileUtil.decodeFile(filepath, options);
    }

    /**
     * /.1Videoshow/workspace/voice/
     * 
     * @return
     */
    public static String getVoiceDir() {
        // Lies under a hidden ".1Videoshow" folder of the current root, separate from the visible
        // "1Videoshow" tree.
        String dir = getStorageRoot() + File.separator + ".1Videoshow" + File.separator + "workspace" + File.separator + "voice" + File.separator;
        FileUtil.createDir(dir);
        return dir;
    }

    public static String getAudioDir() {
        // Unlike the root-based getters, this one and the next two always use primary external
        // storage, whatever the second-storage setting is. Their paths also lack a trailing
        // separator.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.1Videoshow/audio";
        FileUtil.createDir(dir);

        return dir;
    }

    public static String getMaterialDir() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.1Videoshow/material";
        FileUtil.createDir(dir);
        return dir;
    }

    public static String getMusicDownloadDir() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.1Videoshow/music/download";
        FileUtil.createDir(dir);
        return dir;
    }

    /**
     * 获取ffmpeg.so库的路径
     * 
     * @param archType 架构 1表示armeabi、其他表示x86
     * @return
     */
    public static String getFfmpegLibPath(int archType) {
        String ffmpegLibPath = null;
        PackageManager packageManager = VideoEditorApplication.getInstance().getPackageManager();
        String dataDir = null;
        try {
            // If the package lookup fails, dataDir stays null and the returned path starts with
            // "null".
            dataDir = packageManager.getApplicationInfo(VideoEditorApplication.getInstance().getPackageName(), 0).dataDir + File.separator + "files";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only 1 selects the armeabi library; every other value, 0 included, selects the x86 one.
        if (archType == 1) {
            ffmpegLibPath = dataDir + File.separator + "libffmpegv6.so";
        } else {
            ffmpegLibPath = dataDir + File.separator + "libffmpegx86.so";
        }
        return ffmpegLibPath;
    }

    /**
     * 获取预制音乐的存储路径
     * 
     * @return
     */
    public static String getMusicPreloadDir() {
        return FileUtil.getAppFilesDir() + File.separator + "music" + File.separator + "preload" + File.separator;
    }

    /**
     * 主题路径
     * 
     * @return
     */
    public static String getThemeDir() {
        return FileUtil.getAppFilesDir() + File.separator + "theme" + File.separator;
    }

    public static String getThemeNewDir() {
        return FileUtil.getAppFilesDir() + File.separator + "theme_new" + File.separator;
    }

    /**
     * 数据库目录 /.1Videoshow/workspace/databases/
     * 
     * @return
     */
    public static String getDatabasesDir() {
        String dir = getStorageRoot() + File.separator + ".1Videoshow" + File.separator + "workspace" + File.separator + "databases"
                + File.separator;
        FileUtil.createDir(dir);
        return dir;
    }

    public static File getUserDbFile(Context context) {
        // Resolves to the app's private database folder, not to the storage root used elsewhere.
        return context.getDatabasePath("VideoShowUserDB.db");
    }

    /**
     * /.1Videoshow/addefulticon/
     * 
     * @return
     */
    public static String getAddefulticonDir() {
        String dir = getStorageRoot() + File.separator + ".1Videoshow" + File.separator + "addefulticon" + File.separator;
        FileUtil.createDir(dir);
        return dir;
    }

    /**
     * 存储字体 /1Videoshow/fonts/
     * 
     * @return
     */
    public static String getFontsDir() {
        String dir = getStorageRoot() + File.separator + "1Videoshow" + File.separator + "fonts" + File.separator;
        FileUtil.createDir(dir);
        return dir;
    }

    /**
     * /.1Videoshow/selfexport/
     * 
     * @return
     */
    public static String getSelfExportDir() {
        String dir = getStorageRoot() + File.separator + ".1Videoshow" + File.separator + "selfexport" + File.separator;
        FileUtil.createDir(dir);
        return dir;
    }

    /**
     * 用于缓存图片的路径
     * 
     * @param url
     * @return
     */
    public static String getCacheImagePath(String url) {
        String cacheDir = getStorageRoot() + File.separator + ".1Videoshow" + File.separator + "imagecache" + File.separator;
        FileUtil.createDir(cacheDir);
        TimeUtil.markStartTime();
        int px = FxConfig.getDefaultCacheMaxWH(true);
        // The name joins the URL's MD5, the current maximum cache size and the URL's extension, so
        // the same URL cached at a different size gets a separate file. The timing calls only feed
        // the debug log.
        String filePath = Md5Util.md5(url) + "." + px + "." + FileUtil.getFileExtension(url);
        LogUtil.debug(null, "CacheImage md5 file time:" + TimeUtil.getElapsedSinceStart());
        return cacheDir + filePath;
    }

    /**
     * 依据当前语言环境生成默认文件名
     */
    public static String getLocalizedFileName(Context context, String suffix) {
        String fileName = "";
        if (context == null) {
            return "";
        }
        // The count is refreshed before it is read, so the number in the name reflects the latest
        // export count.
        DeviceUtil.refreshExportCount(context);
        int number = DeviceUtil.getExportCount(context);
        // zh-CN 中文 TW 繁体
        String languageLocalizeName = DeviceUtil.getLanguage();
        // 中文
        if (languageLocalizeName.equals("zh-CN")) {
            // Only the two Chinese locales include the export number; every other language gets
            // "Video_<timestamp>_by_videoshow" followed by the suffix.
            fileName = String.format("乐秀视频第%d部_%s", number, TimeUtil.formatTimestamp(TimeUtil.currentTimeMillis(), false)) + suffix;
        }
        // 繁体
        else if (languageLocalizeName.equals("zh-TW")) {
            fileName = String.format("樂秀視頻第%d部_%s", number, TimeUtil.formatTimestamp(TimeUtil.currentTimeMillis(), false)) + suffix;
        } else {
            fileName = String.format("Video_%s_by_videoshow", TimeUtil.formatTimestamp(TimeUtil.currentTimeMillis(), false)) + suffix;
        }
        LogUtil.debug("FileManager", "FileManager.getFileNameByCurrentLuanguge fileName = " + fileName);
        return fileName;
    }

    /**
     * 根据文件序号生成文件名<br>
     */
    public static String getTrimFileName(Context context, String suffix, String srcFileName) {
        String fileName = "";
        String fileBaseName = "";
        if (context == null) {
            return "";
        }
        // The base is the text before the last dot, taken only when a dot exists and is not the
        // final character. Otherwise the base stays empty and the search key is just "_".
        if (srcFileName != null && srcFileName.length() > 0) {
            int extPos = srcFileName.lastIndexOf('.');
            if (extPos > -1 && extPos < (srcFileName.length() - 1)) {
                fileBaseName = srcFileName.substring(0, extPos);
            }
        }
        // 查询序号
        List<String> fileList = FileManager.listFilesContaining(fileBaseName + "_");
        // For example, "clip.mp4" alongside an existing "clip_03.mp4" gives seq 4 and "clip_04"
        // plus the suffix. With no matches, seq is 0 and the result is "clip_00".
        int seq = FileManager.getNextFileIndex(fileList);
        // Numbers below 10 are padded to two digits; 10 and above are used as is.
        if (seq < 10) {
            fileName = fileBaseName + "_0" + seq + suffix;
        } else {
            fileName = fileBaseName + "_" + seq + suffix;
        }
        LogUtil.debug("FileManager", "getTrimFileName = " + fileName);
        return fileName;
    }

    /**
     * 列出包含特定名称的文件名
     * 
     * @param keyword
     * @return
     */
    public static List<String> listFilesContaining(final String keyword) {
        matchedFiles = new ArrayList<String>();
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                // Names with no dot are skipped; any other name containing the keyword anywhere
                // matches, so "myclip_01.mp4" also matches "clip_".
                int type = name.indexOf('.');
                if (type == -1) {
                    return false;
                }
                if (name.contains(keyword)) {
                    matchedFiles.add(name);
                    return true;
                }
                return false;
            }
        };
        File pathFile = new File(getDcimDirForStorage(3));
        // The array that listFiles returns is ignored, since the filter gathers names as a side
        // effect. If the folder is missing, the list stays empty.
        pathFile.listFiles(filter);
        return matchedFiles;
    }

    /**
     * 获取列表中文件名序号部分的下一个序号
     * 
     * @param fileList 文件名列表
     * @return
     */
    public static int getNextFileIndex(List<String> fileList) {
        int result = 0;
        // An empty or null list gives 0, but a non-empty list with no readable numbers gives 1.
        if (fileList == null || fileList.size() == 0) {
            return result;
        }
        int curMax = 0;
        for (int i = 0; i < fileList.size(); i++) {
            String name = fileList.get(i);
            int startPos = name.lastIndexOf("_");
            int endPos = name.lastIndexOf(".");
            // Reads the text between the last '_' and the last '.', so "clip_07.mp4" yields 7. A
            // name whose last '_' comes after its last '.' is skipped.
            if (startPos >= 0 && endPos > startPos + 1) {
                String indexStr = name.substring(startPos + 1, endPos);
                int index = 0;
                try {
                    // Text that is not a number counts as 0 instead of failing.
                    index = Integer.valueOf(indexStr);
                } catch (Exception e) {
                }
                curMax = (curMax < index) ? index : curMax;
            }
        }
        result = curMax + 1;
        return result;
    }
}
