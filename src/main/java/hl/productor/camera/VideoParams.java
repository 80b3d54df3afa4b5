/*
 * Builds a single VideoParams on the first getInstance call by probing camera 0. It reads that
 * camera's parameters, records which way it faces, picks a preview fps range that reaches 25 fps,
 * and requires NV21 preview output plus an encoder that offers video/avc. Any unmet requirement
 * throws from the constructor, so an instance only exists when every check passed. computeScale is
 * independent of the instance: it maps a recording area and VideoCreator's clip state onto
 * FxConfig values.
 */
package hl.productor.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Environment;

import com.obsavel.videoeditor.VideoCreator;
import hl.productor.fxlib.FxConfig;

public class VideoParams
{
	/**
	 * Resolved once when the class loads, so outputPath reflects the external storage root at that
	 * moment.
	 */
	private static final String externalDir=Environment.getExternalStorageDirectory().getPath();
	private static final String videoPath=externalDir+"/video.mp4";
    /**
     * Volatile so the unsynchronized first read in getInstance never sees a partly built object.
     */
    private static volatile VideoParams instance = null;
    private static final Object instanceLock = new Object();
    public int width = 720, height = 960;
    public final boolean frontFacing;
    public final int cameraId;
    public final int[] fpsRange;
    public final String mimeType;

    public final int bufferSize = 0x400000; // 4MB
    public final int queueDepth = 2;
    public final String outputPath=videoPath;
	private VideoParams()
    {
        int n, i;
        int imageFormat;
        Camera.Parameters params;
        String mime;


        n = Camera.getNumberOfCameras();
        android.util.Log.d("VideoParam","CameraNum = "+n);
        if (n < 1)
        	throw new UnsupportedOperationException("No camera");
        // Camera 0 is used whatever the count; the count only guards against a device with no
        // camera at all.
        cameraId = 0;
        android.util.Log.i("VideoParam","mCameraId = "+cameraId);


        try
        {
	        final Camera camera = Camera.open(cameraId);

	        params = camera.getParameters();
	        // The camera is opened just long enough to copy its parameters and is released at
	        // once; any failure while opening aborts construction.
	        camera.release();
        }
        catch (final Exception e)
        {
        	throw new RuntimeException();
        }
        {
	        Camera.CameraInfo info = new Camera.CameraInfo();
	        Camera.getCameraInfo(cameraId, info);
	        frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	        android.util.Log.i("VideoParam","mFacingFront = "+frontFacing);
        }



        {
        	final int fps = 25;
        	int[] range = null;
        	// The last range whose upper bound reaches the wanted fps is used
        	for (int[] r : params.getSupportedPreviewFpsRange())
        	{
                android.util.Log.d("VideoParam","FpsRange = {"+r[0]+","+r[1]+"}");
        		// Preview fps ranges are in thousandths, so 25 fps is compared as 25000; given
        		// {15000,30000} then {30000,30000}, the second is kept.
        		if (r[1] >= fps * 1000)
        			range = r;
        	}
        	if (range != null)
        		fpsRange = range;
        	else
        		throw new UnsupportedOperationException(String.format("Not support fps: %d", fps));
            android.util.Log.i("VideoParam","mFpsRange = {"+fpsRange[0]+","+fpsRange[1]+"}");
        }
        // Only NV21 gets past this switch; every other format throws.
        switch (imageFormat = params.getPreviewFormat())
        {
            case ImageFormat.NV21:	// 8 bits per sample, 12 bits per pixel (fixed)
                android.util.Log.i("VideoParam","mImageFormat = NV21");
                // mime becomes non-null only if some encoder lists video/avc, so the loop acts as
                // an existence check.
                for (i = 0, mime = null, n = MediaCodecList.getCodecCount(); i < n; i++)
                {
                    MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                    if (!info.isEncoder())
                        continue;
                    android.util.Log.d("VideoParam","Codec: "+info.getName());
                    for (String type : info.getSupportedTypes())
                    {
                    	android.util.Log.d("VideoParam","MIME: "+type);
                        if (MIME_AVC.equals(type))
                        {
                            mime = type;
                        }
                    }
                }
                if (mime != null)
                	mimeType = mime;
                else
                	throw new UnsupportedOperationException(String.format("Not support MIME: %s", MIME_AVC));
                break;

            case ImageFormat.YUY2:	// 8 bits per sample, 16 bits per pixel (fixed), packed (Y, U, Y, V)
	        	throw new UnsupportedOperationException("Not supported: ImageFormat=YUY2");

            case ImageFormat.YV12:	// 8 bits per sample, 12 bits per pixel (fixed), with two chroma planes, V and U
	        	throw new UnsupportedOperationException("Not supported: ImageFormat=YV12");

            default:
	        	throw new UnsupportedOperationException("Not supported: ImageFormat=???("+imageFormat+")");
        }
        android.util.Log.i("VideoParam","mMime = "+mimeType);
    }
	
	public static VideoParams getInstance()
    {
        // If the constructor throws, instance stays null and the next call runs the probe again.
        if (VideoParams.instance == null)
        {
            synchronized (VideoParams.instanceLock)
            {
                if (VideoParams.instance == null)
                    VideoParams.instance = new VideoParams();
            }
        }
        return VideoParams.instance;
    }
	/**
	 * @brief 根据录像分辨率大小，计算缩放比例
	 * @param width 录像宽
	 * @param height 录像高
	 * @return 录像滤镜渲染缩放比例
	 */
	public static float computeScale(int width ,int height){
		// Areas at or below 640*360 or at or above 1280*720 use the endpoint values; between them
		// both curves fall linearly, e.g. 960*540 = 518400 gives (921600-518400)/691200 ≈ 0.583,
		// so scale = fpsLimit + 0.583*(maxMemoryMb - fpsLimit).
		float scale = 1;
		float wh = (float) height * width;
		int min_wh = 640 * 360;	// 宽*高的最小值
		int max_wh = 1280 * 720;	// 宽*高的最大值
		float rat = 0;
		if(wh<=min_wh){ //小于最小宽高，使用默认倍率
			if(VideoCreator.hasNoVideoClips())
				scale = FxConfig.maxMemoryMb;
			else{
				// rat = 1 - computeConquerRatio(); rat 1 keeps the no-clip value and rat 0 gives
				// textSizeLarge.
				rat = 1 - VideoCreator.computeConquerRatio();
				scale = FxConfig.textSizeLarge + (FxConfig.maxMemoryMb - FxConfig.textSizeLarge)*rat;
			}
		}else if(wh>=max_wh){
			if(VideoCreator.hasNoVideoClips())
				scale = FxConfig.fpsLimit;
			else{
				rat = 1 - VideoCreator.computeConquerRatio();
				scale = FxConfig.textSizeSmall + (FxConfig.fpsLimit - FxConfig.textSizeSmall)*rat;
			}
			
		}else{
			float scale_mid = FxConfig.textSizeSmall;
			scale = FxConfig.fpsLimit + (max_wh - wh)*(FxConfig.maxMemoryMb - FxConfig.fpsLimit)/(max_wh - min_wh);
			scale_mid += (max_wh - wh)*(FxConfig.textSizeLarge - FxConfig.textSizeSmall)/(max_wh - min_wh);
			if(VideoCreator.hasNoVideoClips())
				;
			else{
				rat = 1 - VideoCreator.computeConquerRatio();
				// Same blend in the middle band: rat 0 yields scale_mid and rat 1 the interpolated
				// no-clip scale.
				scale = scale_mid + rat*(scale - scale_mid);
			}
		}
		return scale;
	
	}

    private static final String MIME_AVC = "video/avc";
}
