/*
 * Wraps the system clock, keeps a single settable start mark for measuring elapsed time, and
 * formats timestamps given in seconds or milliseconds.
 */
package com.obsavel.videoeditor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil
{
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
  private static long startTime = 0L;
  
  public static long currentTimeMillis()
  {
    return System.currentTimeMillis();
  }
  
  public static long getElapsedSinceStart()
  {
    // Before markStartTime runs, startTime is 0, so this returns the full epoch time in
    // milliseconds.
    return currentTimeMillis() - startTime;
  }
  
  public static long getTimeMillis()
  {
    return System.currentTimeMillis();
  }
  
  public static void markStartTime()
  {
    startTime = currentTimeMillis();
  }
  
  // time is in seconds
  public static String formatDate(long time)
  {
    // Returned unchanged if formatting throws.
    String date = "2000-01-01";
    try
    {
      TimeZone.setDefault(TimeZone.getDefault());
      // Seconds are scaled to milliseconds: 86400 becomes 86400000, which formats as 1970-01-02 in
      // a UTC default zone.
      date = dateFormat.format(new Date(1000L * time));
    }
    catch (Exception e)
    {
    }
    return date;
  }
  
  public static String formatTimestamp(long time, boolean withSeparators)
  {
    String pattern = withSeparators ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyyMMddHHmmssSSS";
    // time is in milliseconds; a new formatter is built on each call and uses the default time
    // zone.
    return new SimpleDateFormat(pattern).format(new Date(time));
  }
}
