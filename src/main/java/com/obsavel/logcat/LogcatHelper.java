/*
 * Captures this app's own logcat output into timestamped files under a VideoShowLogPack folder,
 * adds device and memory summaries, and uploads a packed log to a server. getInstance builds one
 * shared helper, and its constructor creates a new per-session subfolder. start launches a
 * LogcatWriter thread that reads logcat, keeps the lines containing the process id and prefixes
 * each with a timestamp. Timer threads log memory every 8 seconds and set the writer's rotation
 * flag every 30 minutes or when the file passes 20 MiB; the writer acts on the flag before its
 * next read. The device-info, timer and upload code all read the static appContext set by the
 * constructor, so getInstance must run first.
 */
package com.obsavel.logcat;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.SystemRuntimeInfo;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.UploadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.ConfigServer;

public class LogcatHelper {
    private final String logTag = "Logcat";
    private final String logPrefix = "";

    /**
     * Set by the constructor from the context passed to the first getInstance call; later contexts
     * are ignored because the instance is reused.
     */
    private static Context appContext;
    private static LogcatHelper instance = null;
    /**
     * Null until start, and null again after stop; the timer tasks check it for null before each
     * use.
     */
    private LogcatWriter logcatWriter = null;
    /**
     * Holds the per-session folder built by initLogDir, ending in a separator; null until the
     * first instance is created.
     */
    private static String logDir = null;

    /**
     * A null context gives false; otherwise logging is on when the app is debuggable or the
     * application's debug-log switch is set.
     */
    public static boolean isLogEnabled(Context context) {
        if (context == null) {
            return false;
        }
        if (Tools.isDebuggable(context) || VideoEditorApplication.isDebugLogEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    public static String getLogDir() {
        return logDir;
    }

    /**
     * Uses the same root as getLogPackDir: external storage when mounted, otherwise the app's
     * private files folder. The zip sits directly in the pack folder, not in a session subfolder.
     */
    public static String getLogZipPath(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 采用SD?
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "VideoShowLogPack" + File.separator + "VideoShowLog.zip";
        } else {

            return context.getFilesDir().getAbsolutePath() + File.separator + "VideoShowLogPack"
                    + File.separator + "VideoShowLog.zip";
        }
    }

    public static String getLogPackDir(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 采用SD?
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "VideoShowLogPack" + File.separator;
        } else {
            return context.getFilesDir().getAbsolutePath() + File.separator + "VideoShowLogPack"
                    + File.separator;
        }
    }

    /**
     * Picks the root the same way as getLogPackDir, then adds a subfolder named by
     * fileNameTimestamp (pattern yyyyMMdd-HHmmssSSS), so each helper instance writes into its own
     * folder.
     */
    public void initLogDir(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 采用SD?
            logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "VideoShowLogPack";
        } else {

            logDir = context.getFilesDir().getAbsolutePath() + File.separator + "VideoShowLogPack";
        }
        // The trailing separator lets later code append a file name directly.
        logDir = logDir + File.separator + LogTime.fileNameTimestamp() + File.separator;
        File logDirFile = new File(logDir);
        if (!logDirFile.exists()) {
            // mkdirs also creates the VideoShowLogPack parent. Its boolean result is not checked,
            // so a failure only surfaces when the writer opens its file.
            logDirFile.mkdirs();
        }
    }

    private int pid;

    /**
     * Creates the single helper lazily on the first call; the context from that first call is the
     * one kept.
     */
    public static LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context);
        }
        return instance;
    }

    private LogcatHelper(Context context) {
        appContext = context;
        initLogDir(context);
        // The pid string becomes the writer's filter, so only logcat lines containing it are
        // saved.
        pid = android.os.Process.myPid();
    }

    /**
     * stop sets the writer to null, so the next start builds a new thread with a new file instead
     * of restarting the finished one.
     */
    public void start() {
        if (logcatWriter == null) {
            logcatWriter = new LogcatWriter(String.valueOf(pid), logDir);
        }
        try {
            // A Thread can be started only once; the isAlive check keeps a running writer from
            // being started again.
            if (!logcatWriter.isAlive()) {
                logcatWriter.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every call schedules new timers, so calling start again adds a second set of periodic
        // tasks.
        printMemoryPeriodically();
        scheduleLogTasks();
    }

    /**
     * Only asks the writer to end. The thread exits after its next readLine returns, and its
     * finally block then releases the process and the streams. The timers started by start keep
     * running but skip their work while the writer is null.
     */
    public void stop() {
        if (logcatWriter != null) {
            logcatWriter.stopReading();
            logcatWriter = null;
        }
    }

    /**
     * Returns newline-separated label:value pairs for RAM, the app heap limit and storage sizes.
     * getDeviceInfo embeds this text, and the memory timer logs it.
     */
    public static String getMemoryInfo(Context context) {
        String memoryInfo = "";

        // memory info
        memoryInfo += "\nRamAllMem:" + DeviceUtil.getTotalRam(context);
        memoryInfo += "\nRamAvaiMem:" + DeviceUtil.getAvailableRam(context);
        memoryInfo +=
                "\nAppMaxRam:"
                        + FileUtil.formatSize(Runtime.getRuntime().maxMemory(),
                        1024 * 1024 * 1024);

        // storage info: 1 = internal, 2 = external
        int memFlag = 1;
        // memFlag chooses the storage the size queries read: 2 for secondary storage, 1 for
        // internal, matching the RomType label written next to it.
        if (VideoEditorApplication.useSecondStorage()) {
            memFlag = 2;
            memoryInfo += "\nRomType:External Storage";
        } else {
            memFlag = 1;
            memoryInfo += "\nRomType:Internal Storage";
        }
        long sdcardFreeSize = Tools.getSdCardFreeSize(memFlag);
        memoryInfo +=
                "\nRomTotalSize:"
                        + FileUtil.formatSize(Tools.getSdCardTotalSize(memFlag),
                        1024 * 1024 * 1024);
        memoryInfo +=
                "\nRomFreeSize:"
                        + FileUtil.formatSize(sdcardFreeSize, 1024 * 1024 * 1024);
        return memoryInfo;
    }

    /**
     * 获取设备的信息
     */
    public static String getDeviceInfo(Context context) {
        // Any exception from the DeviceUtil queries lands in the catch, which returns a fixed
        // message instead of partial info, so callers always get a non-null string.
        try {
            // The asterisk rules frame the block so it stands out at the top of each log file.
            String deviceInfo = "\n*************************************************************";
            deviceInfo += "\nCurrent device info:\n";

            deviceInfo += "\nosVer=" + DeviceUtil.getOsVersionName() + "(" + DeviceUtil.getOsVersionCode() + ")";
            deviceInfo += "\nappVerCode=" + DeviceUtil.getVersionCode(context);
            deviceInfo += "\nappVerName=" + DeviceUtil.getVersionName(context);

            deviceInfo += "\nphoneModel:" + DeviceUtil.getModel();
            deviceInfo += "\nProduct:" + DeviceUtil.getProduct();
            deviceInfo +=
                    "\nw*h=" + DeviceUtil.getScreenWidth(context) + "*"
                            + DeviceUtil.getScreenHeight(context);
            deviceInfo += "\ncurCpuName:" + DeviceUtil.getCpuName();
            deviceInfo += "\ncoreNum:" + DeviceUtil.getCpuCoreCount();

            // cpu info
            deviceInfo += "\ncommand=" + DeviceUtil.getCpuAbi();
            deviceInfo += "\nmaxCpu:" + DeviceUtil.getMaxCpuFreq();
            deviceInfo += "\nminCpu:" + DeviceUtil.getMinCpuFreq();
            deviceInfo += "\ncurCpu:" + DeviceUtil.getCurrentCpuFreq();
            // memory info
            deviceInfo += getMemoryInfo(context);

            // phone network state
            deviceInfo += "\nphoneNet=" + DeviceUtil.getNetworkType(context) + "\n";
            deviceInfo +=
                    "\n*************************************************************\n";

            return deviceInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return "LogCatHelper.getDevicesInfo has exception.";
        }
    }

    /**
     * Runs the upload on a new background thread so the caller is not blocked. On a non-null
     * server result it sends message 8 with filePath to the handler. On failure it only prints the
     * stack trace, so the caller gets no message.
     */
    public static void uploadLog(final Handler handler, final String filePath) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    File file = new File(filePath);
                    InputStream fileInputStream = new FileInputStream(file);
                    // Each query value is URL-encoded as UTF-8 so versions or model names
                    // containing spaces or symbols still form a valid query string. appContext
                    // must already be set.
                    String url =
                            ConfigServer.getBaseUrl() + "/api/v1/clientlogs?app_version="
                                    + URLEncoder.encode(DeviceUtil.getVersionName(appContext), "UTF-8") + "&os_version="
                                    + URLEncoder.encode(DeviceUtil.getOsVersionName(), "UTF-8") + "&phone_model="
                                    + URLEncoder.encode(DeviceUtil.getModel(), "UTF-8");
                    String result =
                            UploadUtil.uploadFile(
                                    url,
                                    fileInputStream,
                                    "logfile", "logfile.zip");
                    // Reached only on the success path; an exception from uploadFile skips this
                    // close.
                    fileInputStream.close();
                    if (result != null) {
                        if (handler != null) {
                            Message msg = new Message();
                            msg.what = 8;
                            msg.obj = filePath;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs once immediately (delay 0) and then every 8000 ms, on a new Timer thread for each call.
     */
    public void printMemoryPeriodically() {
        // 周期性打印内存信息
        Timer printMemInfoTimer = new Timer();
        printMemInfoTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                String memInfo = "\n\n";
                memInfo += "Memory Info:\n";
                memInfo += getMemoryInfo(appContext);
                memInfo += "\n";
                memInfo += "\n";
                LogUtil.debug("LogcatHelper", memInfo);
                SystemRuntimeInfo.logRuntimeInfo("LogcatHelper printMemInfo:");
            }

        }, 0, 8000);
    }

    // 定时检查并切换日志文件
    public void scheduleLogTasks() {
        // Both tasks share this one Timer, so they run one at a time on the same background
        // thread.
        Timer saveLogTimer = new Timer();
        // Requests a rotation every 30 minutes (1000*60*30 = 1,800,000 ms) whatever the file size,
        // starting at once.
        saveLogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (logcatWriter != null) {
                    logcatWriter.requestRotate();//达到条件后换新文件
                }
            }
        }, 0, 1000 * 60 * 30);

        // 日志文件过大，分文件存放
        saveLogTimer.schedule(new TimerTask() {

            // Checked every 10,000 ms; a file over the size limit sets the same rotation flag.
            @Override
            public void run() {
                if (logcatWriter != null) {
                    logcatWriter.rotateIfTooLarge();
                }
            }
        }, 0, 1000 * 10);
    }

    /**
     * 检查文件是否存在
     */
    public static boolean isValidLogFile(String filePath) {
        // A null path, a missing file or a zero-byte file all return false; only an existing file
        // with at least one byte passes.
        if (filePath != null && FileUtil.exists(filePath)) {
            long fileSize = FileUtil.getFileSize(filePath);
            if (fileSize > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reader thread that owns the logcat process, the current log file and its stream. Other
     * threads reach it only through the running and rotateRequested flags.
     */
    private class LogcatWriter extends Thread {
        /**
         * Cleared by stopReading from another thread and checked once per loop pass, after each
         * readLine returns.
         */
        private boolean running = true;
        /**
         * Set by the timer tasks and cleared by rotateFile on the writer thread, so the file is
         * reopened only on the thread that writes to it.
         */
        private boolean rotateRequested = false;
        private BufferedReader reader = null;
        private Process process;
        String cmds = null;
        private String tagFilter;
        private FileOutputStream output = null;
        private File logFile = null;

        public LogcatWriter(String filter, String logDir) {
            tagFilter = filter;
            try {
                logFile =
                        new File(logDir, "Logcat-"
                                + LogTime.fileNameTimestamp() + ".log");
                // false truncates any existing file of this name, and the device-info header is
                // written first. If the open fails, output stays null and run drops every line.
                output = new FileOutputStream(logFile, false);
                if (output != null) {
                    String deviceInfo = getDeviceInfo(appContext);
                    if (deviceInfo != null && deviceInfo.length() > 0) {
                        byte[] infoToWriteb = deviceInfo.getBytes();
                        output.write(infoToWriteb);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // tagFilter is the pid string here; for example, pid 12345 gives the pattern (12345).
            cmds =
                    "logcat *:e *:i | grep \"("
                            + tagFilter + ")\"";
        }

        public void stopReading() {
            running = false;
        }

        // 限制文件大小为20M
        private final static int TEN_MEGABYTE = 20 * 1024 * 1024;

        /**
         * The limit is 20 * 1024 * 1024 = 20,971,520 bytes. This only sets the flag; the writer
         * thread does the reopening.
         */
        public void rotateIfTooLarge() {
            if (logFile != null && logFile.length() > TEN_MEGABYTE) {
                requestRotate();
            }
        }

        public void requestRotate() {
            rotateRequested = true;
        }

        /**
         * Closes the stream and reopens the same logFile with truncation, which discards the
         * earlier content and rewrites the device-info header. The flag is cleared even when
         * output is null or the reopen fails.
         */
        public void rotateFile() {
            if (output != null && logFile != null) {
                try {
                    output.close();

                    // 清空文件后重新写入log日志
                    output = new FileOutputStream(logFile, false);
                    if (output != null) {
                        String deviceInfo = getDeviceInfo(appContext);
                        if (deviceInfo != null && deviceInfo.length() > 0) {
                            byte[] infoToWriteb = deviceInfo.getBytes();
                            output.write(infoToWriteb);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            rotateRequested = false;
        }

        @Override
        public void run() {
            try {
                // exec starts logcat as a child process, and its stdout is then read line by line
                // through a 1024-char buffer.
                process = Runtime.getRuntime().exec(cmds);
                reader =
                        new BufferedReader(new InputStreamReader(
                                process.getInputStream()), 1024);
                while (running) {
                    // Rotation happens here, before the blocking read, so only this thread ever
                    // swaps the output stream.
                    if(rotateRequested){
                        rotateFile();
                    }
                    // readLine blocks until logcat emits a line, so a rotation or stop request
                    // waits for the next line to arrive.
                    String line = reader.readLine();
                    if (line == null || line.length() == 0) {
                        continue;
                    }
                    // The contains check keeps only lines with the pid text. Each saved line is
                    // written as timestamp, two spaces, the line, then a newline.
                    if (output != null && line.contains(tagFilter)) {
                        byte[] temp = (LogTime.lineTimestamp() + "  " + line + "\n").getBytes();
                        output.write(temp);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs after a stop or an IO error: the logcat process is destroyed first, then
                // the reader and the file stream are closed and nulled.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    output = null;
                }
            }
        }
    }

    /**
     * Each call creates its own SimpleDateFormat, because instances of that class are not
     * thread-safe and these methods run on both the writer and timer threads.
     */
    static class LogTime {

        /**
         * The yyyyMMdd-HHmmssSSS pattern has no spaces or colons, so the result works in folder
         * and file names.
         */
        public static String fileNameTimestamp() {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmssSSS");
            return format.format(new Date(System.currentTimeMillis()));
        }

        /**
         * Millisecond timestamp put before every saved log line.
         */
        public static String lineTimestamp() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            return format.format(new Date(System.currentTimeMillis()));
        }
    }
}
