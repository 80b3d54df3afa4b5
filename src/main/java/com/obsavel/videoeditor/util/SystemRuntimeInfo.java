package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.tool.LogUtil;

public class SystemRuntimeInfo
{
  public static String getHeapMemoryInfo()
  {
    // Converts bytes to MB; for example, 268435456 bytes gives 256.0.
    String str1 = MathUtil.formatDecimal(Runtime.getRuntime().maxMemory() / 1024.0D / 1024.0D, 4, 4) + "MB";
    String str2 = MathUtil.formatDecimal(Runtime.getRuntime().totalMemory() / 1024.0D / 1024.0D, 4, 4) + "MB";
    String str3 = MathUtil.formatDecimal(Runtime.getRuntime().freeMemory() / 1024.0D / 1024.0D, 4, 4) + "MB";
    return "HeapMemory max:" + str1 + " total:" + str2 + " free:" + str3;
  }
  
  public static void logRuntimeInfo(String paramString)
  {
    // The heap figures are only computed when debug logging is on.
    if (LogUtil.isDebug) {
      if (paramString != null) {
        LogUtil.debug("SystemRuntimeInfo", paramString + " " + getHeapMemoryInfo());
      } else {
        LogUtil.debug("SystemRuntimeInfo", getHeapMemoryInfo());
      }
    }
  }
}
