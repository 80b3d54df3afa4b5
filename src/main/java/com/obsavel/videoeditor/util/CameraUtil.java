package com.obsavel.videoeditor.util;

import android.content.Context;
import android.hardware.Camera;

import com.obsavel.videoeditor.tool.LogUtil;

import java.util.Collections;
import java.util.List;

public class CameraUtil
{
  private static CameraUtil instance = null;
  
  public static int findFrontCameraId()
  {
    try
    {
      int m = Camera.getNumberOfCameras();
      Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
      int i = -1;
      for (int j = 0; j < m; j++)
      {
        Camera.getCameraInfo(j, localCameraInfo);
        if (localCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
          i = j;
          break;
        }
      }
      // If no camera matches, camera 0 is returned whenever any camera exists; otherwise -1 is
      // returned.
      if ((-1 == i) && (m > 0)) {
        return 0;
      }
      return i;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    // Returns 0 on error, even if there are no cameras.
    return 0;
  }
  
  public static int getCameraCount()
  {
    return Camera.getNumberOfCameras();
  }
  
  // Prefers a size within the bounds whose aspect ratio matches, otherwise the one with the closest height
  public static Camera.Size getOptimalPreviewSize(List<Camera.Size> paramList, int paramInt1, int paramInt2)
  {
    // Division by zero is not possible here: paramInt2 equal to 0 gives an infinite ratio, so
    // every size fails the aspect test and the height fallback is used.
    double d2 = (double) paramInt1 / paramInt2;
    if (paramList == null) {
      return null;
    }
    Camera.Size localSize1 = null;
    double minDiff = Double.MAX_VALUE;
    for (Camera.Size localSize2 : paramList)
    {
      if ((localSize2.width <= paramInt1) && (localSize2.height <= paramInt2))
      {
        LogUtil.debug("dd", "Checking size " + localSize2.width + "w " + localSize2.height + "h");
        double d1 = (double) localSize2.width / localSize2.height;
        // A tolerance of 0.1 means 1.7 counts as a match for 16:9 (1.78).
        if (Math.abs(d1 - d2) > 0.1D) {
          continue;
        }
        if (Math.abs(localSize2.height - paramInt2) < minDiff)
        {
          minDiff = Math.abs(localSize2.height - paramInt2);
          localSize1 = localSize2;
        }
      }
    }
    if (localSize1 == null)
    {
      double d3 = Double.MAX_VALUE;
      // The fallback ignores both aspect ratio and bounds. It returns null only when the list is
      // empty.
      for (Camera.Size localSize3 : paramList)
      {
        if (Math.abs(localSize3.height - paramInt2) < d3)
        {
          d3 = Math.abs(localSize3.height - paramInt2);
          localSize1 = localSize3;
        }
      }
    }
    return localSize1;
  }
  
  public static Camera.Size getOptimalVideoSize(List<Camera.Size> paramList, int paramInt1, int paramInt2)
  {
    // Make paramInt1 the shorter side and paramInt2 the longer one
    if (paramInt1 >= paramInt2)
    {
      int i = paramInt2;
      paramInt2 = paramInt1;
      paramInt1 = i;
    }
    // For example, 1080x1920 gives a ratio of about 1.78, compared with width/height for landscape
    // sizes.
    double d2 = (double) paramInt2 / paramInt1;
    if (paramList == null) {
      return null;
    }
    Camera.Size localSize = null;
    double minDiff = Double.MAX_VALUE;
    for (Camera.Size localSize1 : paramList)
    {
      LogUtil.debug("dd", "Checking size " + localSize1.width + "w " + localSize1.height + "h");
      double d1 = (double) localSize1.width / localSize1.height;
      if (Math.abs(d1 - d2) > 0.1D) {
        continue;
      }
      // Height is compared with the shorter side, so landscape sizes are what is being matched.
      if (Math.abs(localSize1.height - paramInt1) < minDiff)
      {
        minDiff = Math.abs(localSize1.height - paramInt1);
        localSize = localSize1;
      }
    }
    if (localSize == null)
    {
      double d3 = Double.MAX_VALUE;
      for (Camera.Size localSize2 : paramList)
      {
        if (Math.abs(localSize2.height - paramInt1) < d3)
        {
          d3 = Math.abs(localSize2.height - paramInt1);
          localSize = localSize2;
        }
      }
    }
    return localSize;
  }
  
  public static boolean hasCamera(Context paramContext)
  {
    // Either signal counts, since some devices report the feature flag inconsistently.
    return (paramContext.getPackageManager().hasSystemFeature("android.hardware.camera")) || (getCameraCount() > 0);
  }
  
  public static Camera openCamera(int paramInt)
  {
    Camera localCamera = null;
    try
    {
      // Returns null if the camera is in use or the id is invalid.
      localCamera = Camera.open(paramInt);
    }
    catch (Exception localException)
    {
    }
    return localCamera;
  }
  
  public static void unlockCamera(Camera paramCamera)
  {
    if (paramCamera != null)
    {
      try
      {
        paramCamera.unlock();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
  
  public static void lockCamera(Camera paramCamera)
  {
    if (paramCamera != null)
    {
      try
      {
        paramCamera.lock();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
  
  public static void logIntegers(List<Integer> paramList, String paramString)
  {
    if (LogUtil.isDebug)
    {
      if (paramList == null) {
        LogUtil.debug("CameraUtil", paramString + "is null~");
      } else {
        LogUtil.debug("CameraUtil", paramString + ":" + paramList);
      }
    }
  }
  
  public static void logSizes(List<Camera.Size> paramList, String paramString)
  {
    if (LogUtil.isDebug)
    {
      if (paramList == null)
      {
        LogUtil.debug("CameraUtil", paramString + "is null~");
      }
      else
      {
        // Sorts the caller's list in place, largest first, as a side effect of logging.
        Collections.sort(paramList, new CameraSizeComparator(-1));
        String str = paramString + " Size:[";
        for (Camera.Size localSize : paramList) {
          str = str + localSize.width + "×" + localSize.height + " ";
        }
        LogUtil.debug("CameraUtil", str + "]");
      }
    }
  }
  
  public static void logStrings(List<String> paramList, String paramString)
  {
    if (LogUtil.isDebug)
    {
      if (paramList == null) {
        LogUtil.debug("CameraUtil", paramString + "is null~");
      } else {
        LogUtil.debug("CameraUtil", paramString + ":" + paramList);
      }
    }
  }
}
