package com.obsavel.videoeditor.util;

import android.hardware.Camera;

import java.util.Comparator;

public class CameraSizeComparator
  implements Comparator
{
  /**
   * Defaults to 0, which gives ascending order; only -1 reverses it.
   */
  private int sortOrder;
  
  public CameraSizeComparator() {}
  
  public CameraSizeComparator(int paramInt)
  {
    this.sortOrder = paramInt;
  }
  
  public int compare(Object paramObject1, Object paramObject2)
  {
    return compareSizes((Camera.Size)paramObject1, (Camera.Size)paramObject2);
  }
  
  public int compareByWidthHeight(Camera.Size paramSize1, Camera.Size paramSize2)
  {
    if (paramSize1.width != paramSize2.width) {
      // Orders by width, then by height; subtraction is fine for the pixel ranges used here.
      return paramSize1.width - paramSize2.width;
    }
    return paramSize1.height - paramSize2.height;
  }
  
  private int compareReversed(Camera.Size paramSize1, Camera.Size paramSize2)
  {
    // Swapping the arguments gives descending order.
    return compareByWidthHeight(paramSize2, paramSize1);
  }
  
  public int compareSizes(Camera.Size paramSize1, Camera.Size paramSize2)
  {
    if (this.sortOrder == -1) {
      return compareReversed(paramSize1, paramSize2);
    }
    return compareByWidthHeight(paramSize1, paramSize2);
  }
}
