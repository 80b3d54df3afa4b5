/*
 * Appends font events as single-line JSON records to fontlog.txt in the app's files directory.
 * States 5 and 6 also start the pending and operate reporter threads. initLogPaths fills the
 * static path fields read by the two getters. logFontEvent computes its own path from the Context,
 * so it can write before initLogPaths has run.
 */
package com.torberio.fontsdk;

import android.content.Context;

import com.torberio.download.FontDownloader;
import com.torberio.fontsdk.cache.OperateReporter;
import com.torberio.fontsdk.cache.PendingReporter;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class FontLog
{
  private static String timeLogPath;
  private static String fontLogPath;

  public static String getTimeLogPath()
  {
    return timeLogPath;
  }

  protected static void initLogPaths(Context c) {
    timeLogPath = c.getFilesDir() + "/timelog.txt";
    fontLogPath = c.getFilesDir() + "/fontlog.txt";
  }

  public static void logFontEvent(Context c, String fontId, int state, long duration)
  {
    // This local variable shadows the static field, so logging does not depend on initLogPaths.
    String fontLogPath = c.getFilesDir() + "/fontlog.txt";
    JSONObject extra = new JSONObject();
    JSONObject jobj = new JSONObject();

    try
    {
      extra.put("channel_mark", FontSdk.appKey);
      extra.put("ft_id", fontId);
      extra.put("state", state);
      extra.put("time", duration);

      String oid = "fontsdk";
      // oid is a digest of fixed strings, so every event record carries the same value.
      oid = FontDownloader.md5("YOUR_APP_SECRET" + oid + "font");

      jobj.put("duid", FontDownloader.getDeviceKey(c));
      // ts receives the duration argument, the same number stored as extra.time.
      jobj.put("ts", duration);
      jobj.put("extra", extra.toString());
      jobj.put("iid", "font");
      jobj.put("oid", oid);
      jobj.put("tp", "event");
      jobj.put("l", "fontsdk");
      jobj.put("otp", "download");
    }
    catch (JSONException e) {
      // A JSON error is only printed; the fields put before it are still written as a partial
      // record.
      e.printStackTrace();
    }
    appendLine(fontLogPath, jobj.toString());

    // Only states 5 and 6 trigger reporting, and every such call starts two new threads after the
    // line has been appended.
    if ((state == 5) || (state == 6))
    {
      new PendingReporter(c).start();
      new OperateReporter(c).start();
    }
  }

  /**
   * Opens the file in append mode and ends each record with CRLF, creating the file first if
   * absent; any I/O error is printed and swallowed.
   */
  private static void appendLine(String logFilePath, String line)
  {
    try
    {
      File file = new File(logFilePath);
      if (!file.exists()) {
        file.createNewFile();
      }
      FileWriter writer = new FileWriter(file, true);
      writer.write(line + "\r\n");
      writer.flush();
      writer.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public static String getFontLogPath()
  {
    return fontLogPath;
  }
}
