/*
 * Holds static state for one overlay view added to a window manager, and removes that view again.
 */
package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class FloatWindowUtil
{
  private static Activity overlayActivity = null;
  private static boolean overlayShowing = false;
  private static LinearLayout overlayView = null;
  private static WindowManager windowManager;
  
  public static boolean isOverlayShowing()
  {
    return overlayShowing;
  }
  
  public static void removeOverlay()
  {
    // If any of these checks fails, nothing is cleared, so isOverlayShowing keeps its previous
    // value.
    if ((windowManager != null) && (overlayView != null) && (overlayActivity != null) && (!overlayActivity.isFinishing()))
    {
      try
      {
        // Removal errors are ignored, and the state below is cleared either way.
        windowManager.removeViewImmediate(overlayView);
      }
      catch (Exception localException)
      {
      }
      windowManager = null;
      overlayView = null;
      overlayShowing = false;
      overlayActivity = null;
    }
  }
}
