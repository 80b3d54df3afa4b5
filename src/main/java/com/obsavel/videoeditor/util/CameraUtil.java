/*
 * Static helpers around the legacy Camera API: picking a camera id, choosing preview and video
 * sizes from supported lists, opening, locking and unlocking a camera while swallowing failures,
 * and debug-only logging of parameter lists. The two size pickers share one pattern. A first pass
 * keeps sizes within 0.1 of the target aspect ratio and picks the closest height; if none qualify,
 * a second pass takes the closest height regardless of ratio.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.obsavel.videoeditor.tool.LogUtil;

import java.util.Collections;
import java.util.List;

public class CameraUtil
{
  private static CameraUtil instance = null;
  
  /**
   * Returns the first front-facing camera id. It falls back to 0 when there is no front camera but
   * at least one camera exists, or when the lookup throws; with zero cameras it returns -1.
   */
  public static int findFrontCameraId()
  {
    try
    {
      int cameraCount = Camera.getNumberOfCameras();
      Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
      int cameraId = -1;
      for (int j = 0; j < cameraCount; j++)
      {
        Camera.getCameraInfo(j, cameraInfo);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
          cameraId = j;
          break;
        }
      }
      if ((-1 == cameraId) && (cameraCount > 0)) {
        return 0;
      }
      return cameraId;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return 0;
  }
  
  public static int getCameraCount()
  {
    return Camera.getNumberOfCameras();
  }
  
  // Prefers a size within the bounds whose aspect ratio matches, otherwise the one with the closest height
  public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height)
  {
    // Division by zero is not possible here: height equal to 0 gives an infinite ratio, so
    // every size fails the aspect test and the height fallback is used.
    double targetRatio = (double) width / height;
    if (sizes == null) {
      return null;
    }
    Camera.Size optimalSize = null;
    double minDiff = Double.MAX_VALUE;
    for (Camera.Size size : sizes)
    {
      // Only sizes that fit inside width×height are considered in this pass. Example: for 1280×720
      // (ratio 1.78), both 1280×720 and 960×540 pass the ratio test, and 1280×720 wins with a
      // height difference of 0; 960×720 (ratio 1.33) is skipped.
      if ((size.width <= width) && (size.height <= height))
      {
        LogUtil.debug("dd", "Checking size " + size.width + "w " + size.height + "h");
        double ratio = (double) size.width / size.height;
        if (Math.abs(ratio - targetRatio) > 0.1D) {
          continue;
        }
        if (Math.abs(size.height - height) < minDiff)
        {
          minDiff = Math.abs(size.height - height);
          optimalSize = size;
        }
      }
    }
    // This pass ignores both the bounds and the ratio, so a non-empty list always yields a size
    // and an empty list yields null. On equal differences the earlier size is kept, because the
    // test is strict.
    if (optimalSize == null)
    {
      double minHeightDiff = Double.MAX_VALUE;
      for (Camera.Size size : sizes)
      {
        if (Math.abs(size.height - height) < minHeightDiff)
        {
          minHeightDiff = Math.abs(size.height - height);
          optimalSize = size;
        }
      }
    }
    return optimalSize;
  }
  
  /**
   * Works like the preview picker but without the bounds check. Each size's width/height is
   * compared with longSide/shortSide, so only sizes whose width is the long side can pass the
   * ratio test. Example: arguments 720 and 1280 are swapped to shortSide 720 and longSide 1280,
   * giving a target of 1.78; 1920×1080 passes with a height difference of 360 and loses to
   * 1280×720 with a difference of 0.
   */
  public static Camera.Size getOptimalVideoSize(List<Camera.Size> sizes, int shortSide, int longSide)
  {
    // Make shortSide the shorter side and longSide the longer one
    if (shortSide >= longSide)
    {
      int temp = longSide;
      longSide = shortSide;
      shortSide = temp;
    }
    double targetRatio = (double) longSide / shortSide;
    if (sizes == null) {
      return null;
    }
    Camera.Size optimalSize = null;
    double minDiff = Double.MAX_VALUE;
    for (Camera.Size size : sizes)
    {
      LogUtil.debug("dd", "Checking size " + size.width + "w " + size.height + "h");
      double ratio = (double) size.width / size.height;
      if (Math.abs(ratio - targetRatio) > 0.1D) {
        continue;
      }
      if (Math.abs(size.height - shortSide) < minDiff)
      {
        minDiff = Math.abs(size.height - shortSide);
        optimalSize = size;
      }
    }
    if (optimalSize == null)
    {
      double minHeightDiff = Double.MAX_VALUE;
      for (Camera.Size size : sizes)
      {
        if (Math.abs(size.height - shortSide) < minHeightDiff)
        {
          minHeightDiff = Math.abs(size.height - shortSide);
          optimalSize = size;
        }
      }
    }
    return optimalSize;
  }
  
  /**
   * True if the system reports the camera feature or the API counts at least one camera.
   */
  public static boolean hasCamera(Context context)
  {
    return (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) || (getCameraCount() > 0);
  }
  
  /**
   * Returns null if opening fails, for example for an invalid id or a camera already in use; the
   * exception is discarded.
   */
  public static Camera openCamera(int cameraId)
  {
    Camera camera = null;
    try
    {
      camera = Camera.open(cameraId);
    }
    catch (Exception e)
    {
    }
    return camera;
  }
  
  /**
   * Pair with lockCamera; a null camera is ignored and any failure is only printed.
   */
  public static void unlockCamera(Camera camera)
  {
    if (camera != null)
    {
      try
      {
        camera.unlock();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public static void lockCamera(Camera camera)
  {
    if (camera != null)
    {
      try
      {
        camera.lock();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * This and the other log helpers do nothing unless LogUtil.isDebug is set.
   */
  public static void logIntegers(List<Integer> values, String label)
  {
    if (LogUtil.isDebug)
    {
      if (values == null) {
        LogUtil.debug("CameraUtil", label + "is null~");
      } else {
        LogUtil.debug("CameraUtil", label + ":" + values);
      }
    }
  }
  
  public static void logSizes(List<Camera.Size> sizes, String label)
  {
    if (LogUtil.isDebug)
    {
      if (sizes == null)
      {
        LogUtil.debug("CameraUtil", label + "is null~");
      }
      else
      {
        // Sorts the caller's list in place with the largest width first, so logging changes the
        // order the caller later sees.
        Collections.sort(sizes, new CameraSizeComparator(-1));
        String message = label + " Size:[";
        for (Camera.Size size : sizes) {
          message = message + size.width + "×" + size.height + " ";
        }
        LogUtil.debug("CameraUtil", message + "]");
      }
    }
  }
  
  public static void logStrings(List<String> values, String label)
  {
    if (LogUtil.isDebug)
    {
      if (values == null) {
        LogUtil.debug("CameraUtil", label + "is null~");
      } else {
        LogUtil.debug("CameraUtil", label + ":" + values);
      }
    }
  }
}
