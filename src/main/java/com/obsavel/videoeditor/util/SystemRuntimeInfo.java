/*
 * Formats the JVM heap's maximum, current total and free sizes in megabytes, and writes them to
 * the debug log only when debugging is on.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.tool.LogUtil;

public class SystemRuntimeInfo
{
  public static String getHeapMemoryInfo()
  {
    // Bytes divided by 1024 twice give megabytes; for example, 268435456 bytes becomes 256.0.
    String maxMemory = MathUtil.formatDecimal(Runtime.getRuntime().maxMemory() / 1024.0D / 1024.0D, 4, 4) + "MB";
    String totalMemory = MathUtil.formatDecimal(Runtime.getRuntime().totalMemory() / 1024.0D / 1024.0D, 4, 4) + "MB";
    String freeMemory = MathUtil.formatDecimal(Runtime.getRuntime().freeMemory() / 1024.0D / 1024.0D, 4, 4) + "MB";
    return "HeapMemory max:" + maxMemory + " total:" + totalMemory + " free:" + freeMemory;
  }
  
  public static void logRuntimeInfo(String prefix)
  {
    if (LogUtil.isDebug) {
      if (prefix != null) {
        LogUtil.debug("SystemRuntimeInfo", prefix + " " + getHeapMemoryInfo());
      } else {
        LogUtil.debug("SystemRuntimeInfo", getHeapMemoryInfo());
      }
    }
  }
}
