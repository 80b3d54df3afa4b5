package com.obsavel.videoeditor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class BitmapUtil
{
  /**
   * Returns the sample size for the smaller ratio, at least 1, and not rounded to a power of two.
   * For example, 4000x3000 with a 1000x1000 target gives round(3.0) and round(4.0), so 3.
   */
  public static int calculateInSampleSize(BitmapFactory.Options paramOptions, int paramInt1, int paramInt2)
  {
    int i = paramOptions.outHeight;
    int k = paramOptions.outWidth;
    int j = 1;
    if ((i > paramInt2) || (k > paramInt1))
    {
      // Use the smaller of the height and width ratios
      j = Math.round((float) i / paramInt2);
      int widthRatio = Math.round((float) k / paramInt1);
      if (j >= widthRatio) {
        j = widthRatio;
      }
    }
    if (j < 1) {
      j = 1;
    }
    return j;
  }
  
  public static Bitmap decodeSampledBitmap(String paramString, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    BitmapFactory.Options localOptions = new BitmapFactory.Options();
    localOptions.inJustDecodeBounds = true;
    // This first pass reads only the bounds; no pixels are decoded.
    BitmapFactory.decodeFile(paramString, localOptions);
    localOptions.inSampleSize = calculateInSampleSize(localOptions, paramInt1, paramInt2);
    localOptions.inJustDecodeBounds = false;
    // The result may be null if the file cannot be decoded, and the rotation step below would then
    // throw.
    Bitmap localBitmap1 = BitmapFactory.decodeFile(paramString, localOptions);
    if (paramBoolean)
    {
      int rotation = getExifRotation(paramString);
      if (rotation % 360 != 0)
      {
        Matrix localMatrix = new Matrix();
        localMatrix.postRotate(rotation);
        Bitmap localBitmap2 = Bitmap.createBitmap(localBitmap1, 0, 0, localBitmap1.getWidth(), localBitmap1.getHeight(), localMatrix, true);
        // The source is recycled only after the rotated copy exists. It may not be a separate
        // object, so the check guards against freeing something already freed.
        if (!localBitmap1.isRecycled()) {
          localBitmap1.recycle();
        }
        localBitmap1 = localBitmap2;
      }
    }
    return localBitmap1;
  }
  
  public static int getExifRotation(String paramString)
  {
    int j = 0;
    ExifInterface localExifInterface;
    try
    {
      localExifInterface = new ExifInterface(paramString);
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      localExifInterface = null;
    }
    if (localExifInterface != null)
    {
      // Values 3, 6 and 8 map to 180, 90 and 270 degrees; mirrored orientations and a missing tag
      // give 0.
      int i = localExifInterface.getAttributeInt("Orientation", -1);
      if (i != -1)
      {
        switch (i)
        {
        case 3: 
          j = 180;
          break;
        case 6: 
          j = 90;
          break;
        case 8: 
          j = 270;
          break;
        default: 
          break;
        }
      }
    }
    return j;
  }
  
  public static Bitmap getVideoFrame(String paramString, long paramLong)
  {
    Bitmap localBitmap = null;
    MediaMetadataRetriever localMediaMetadataRetriever = new MediaMetadataRetriever();
    try
    {
      localMediaMetadataRetriever.setDataSource(paramString);
      // The time is in microseconds, and the returned frame is the nearest sync frame.
      localBitmap = localMediaMetadataRetriever.getFrameAtTime(paramLong);
    }
    catch (IllegalArgumentException localIllegalArgumentException)
    {
      localIllegalArgumentException.printStackTrace();
    }
    catch (RuntimeException localRuntimeException)
    {
      localRuntimeException.printStackTrace();
    }
    finally
    {
      try
      {
        // Release runs on every path so the native retriever is always freed.
        localMediaMetadataRetriever.release();
      }
      catch (Exception localRuntimeException)
      {
        localRuntimeException.printStackTrace();
      }
    }
    return localBitmap;
  }
}
