/*
 * Orders camera sizes by width and then by height, ascending by default or descending when built
 * with a sortOrder of -1. compare casts its raw arguments to Camera.Size.
 */
package com.obsavel.videoeditor.util;

import android.hardware.Camera;

import java.util.Comparator;

public class CameraSizeComparator
  implements Comparator
{
  /**
   * Only -1 reverses the order; 0 from the no-argument constructor, or any other value, keeps
   * ascending order.
   */
  private int sortOrder;
  
  public CameraSizeComparator() {}
  
  public CameraSizeComparator(int sortOrder)
  {
    this.sortOrder = sortOrder;
  }
  
  public int compare(Object first, Object second)
  {
    return compareSizes((Camera.Size)first, (Camera.Size)second);
  }
  
  public int compareByWidthHeight(Camera.Size first, Camera.Size second)
  {
    if (first.width != second.width) {
      return first.width - second.width;
    }
    return first.height - second.height;
  }
  
  private int compareReversed(Camera.Size first, Camera.Size second)
  {
    return compareByWidthHeight(second, first);
  }
  
  public int compareSizes(Camera.Size first, Camera.Size second)
  {
    if (this.sortOrder == -1) {
      return compareReversed(first, second);
    }
    return compareByWidthHeight(first, second);
  }
}
