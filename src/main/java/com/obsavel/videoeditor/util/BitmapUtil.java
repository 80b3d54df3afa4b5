/*
 * Loads image files at reduced resolution, optionally turned upright by their EXIF orientation,
 * and grabs single frames from video files. decodeSampledBitmap reads only the image bounds first,
 * passes them to calculateInSampleSize, decodes for real, and then rotates if asked using
 * getExifRotation. The methods keep no state.
 */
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
   * Example: a 4000×3000 image for a 1000×1000 target gives a height ratio of round(3.0)=3 and a
   * width ratio of round(4.0)=4, so 3 is kept. Rounding can give 0: a 2000×400 image for 1000×1000
   * gives height ratio round(0.4)=0 and width ratio 2, so 0 is kept and then clamped to 1 below.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
  {
    int height = options.outHeight;
    int width = options.outWidth;
    int inSampleSize = 1;
    if ((height > reqHeight) || (width > reqWidth))
    {
      // Use the smaller of the height and width ratios
      inSampleSize = Math.round((float) height / reqHeight);
      int widthRatio = Math.round((float) width / reqWidth);
      if (inSampleSize >= widthRatio) {
        inSampleSize = widthRatio;
      }
    }
    if (inSampleSize < 1) {
      inSampleSize = 1;
    }
    return inSampleSize;
  }
  
  public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight, boolean applyRotation)
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // This decode only fills outWidth and outHeight without allocating pixels, so the sample size
    // can be chosen before the real decode.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
    // Must be reset, or the second decode would also return no pixels.
    options.inJustDecodeBounds = false;
    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
    if (applyRotation)
    {
      int rotation = getExifRotation(path);
      // getExifRotation yields only 0, 90, 180 or 270, so a 0 skips the rotated copy.
      if (rotation % 360 != 0)
      {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Makes a new rotated, filtered bitmap; the unrotated source is then recycled to free its
        // pixels, and the caller receives only the rotated one.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (!bitmap.isRecycled()) {
          bitmap.recycle();
        }
        bitmap = rotatedBitmap;
      }
    }
    return bitmap;
  }
  
  /**
   * Maps the EXIF orientation tag to degrees: 3 gives 180, 6 gives 90 and 8 gives 270; a missing
   * tag, an unreadable file or any other value gives 0.
   */
  public static int getExifRotation(String path)
  {
    int rotation = 0;
    ExifInterface exif;
    try
    {
      exif = new ExifInterface(path);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      exif = null;
    }
    if (exif != null)
    {
      int orientation = exif.getAttributeInt("Orientation", -1);
      if (orientation != -1)
      {
        switch (orientation)
        {
        case 3: 
          rotation = 180;
          break;
        case 6: 
          rotation = 90;
          break;
        case 8: 
          rotation = 270;
          break;
        default: 
          break;
        }
      }
    }
    return rotation;
  }
  
  /**
   * Returns the frame near timeUs microseconds, or null if the source cannot be opened or read;
   * the retriever is released in every case.
   */
  public static Bitmap getVideoFrame(String path, long timeUs)
  {
    Bitmap bitmap = null;
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try
    {
      retriever.setDataSource(path);
      bitmap = retriever.getFrameAtTime(timeUs);
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
    }
    catch (RuntimeException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        retriever.release();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return bitmap;
  }
}
