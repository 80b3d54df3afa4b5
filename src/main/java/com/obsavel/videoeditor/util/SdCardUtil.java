/*
 * Tests whether the storage directory that FileManager returns for argument 3 can be written. It
 * creates the directory if needed, then creates and deletes a test file named after the current
 * time in milliseconds.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class SdCardUtil
{
  private static String cachedName = "";
  private static String cachedPath = "";
  
  // Probes writability by creating and deleting a temporary file
  public static synchronized boolean checkSdCardAvailable(ArrayList<String> paramArrayList)
  {
    // Stays false when the directory is null, when the test file already exists, or on any
    // exception.
    boolean bool = false;
    try
    {
      String outPutPath = FileManager.getDcimDirForStorage(3);
      LogUtil.debug("SdCardUtil", "detectSDCardAvailability outPutPath:" + outPutPath);
      if (outPutPath != null)
      {
        FileUtil.createDir(outPutPath);
        String testPath = outPutPath + TimeUtil.currentTimeMillis() + ".test";
        File testFile = new File(testPath);
        bool = testFile.createNewFile();
        testFile.delete();
      }
    }
    catch (Exception localException)
    {
      // The exception message is appended only when the caller passes a list; a null list skips
      // this step.
      if (paramArrayList != null) {
        paramArrayList.add(localException.getMessage());
      }
      localException.printStackTrace();
      LogUtil.error("SdCardUtil", "detectSDCardAvailability", localException);
    }
    return bool;
  }
}
