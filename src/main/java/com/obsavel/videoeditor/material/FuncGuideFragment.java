/*
 * One page of a swipeable function guide. newInstance stores the page index as an argument, and
 * onAttach reads it back. The page shows a drawable picked by index from a language-chosen array.
 * Only the last page shows the start button, which finishes the host activity. The button
 * background is decoded once, scaled to the screen width, cached in startBitmap and recycled on
 * destroy or detach.
 */
package com.obsavel.videoeditor.material;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;

public class FuncGuideFragment extends Fragment {

	private final String tag = "FuncGuideFragment";

	private int page;
	/**
	 * Only zh-CN is matched here, case-insensitively. Both arrays hold eight ids, so either branch
	 * returns 8.
	 */
	public static int getPageCount(String localLang) {
		int funCount = guideImagesEn.length;
		if (localLang != null && localLang.equalsIgnoreCase("zh-CN")) {
			funCount = guideImagesZh.length;
		}
		return funCount;
	}

	/**
	 * Both arrays list the same drawables, with 8 placed before 7. The array order is the page
	 * order.
	 */
	private static int[] guideImagesZh = {R.drawable.guide_en_new_0,
			R.drawable.guide_en_2, R.drawable.guide_en_3, R.drawable.guide_en_4,
			R.drawable.guide_en_5, R.drawable.guide_en_6, R.drawable.guide_en_8,
			R.drawable.guide_en_7 };
	private static int[] guideImagesEn = {R.drawable.guide_en_new_0,
			R.drawable.guide_en_2, R.drawable.guide_en_3, R.drawable.guide_en_4,
			R.drawable.guide_en_5, R.drawable.guide_en_6, R.drawable.guide_en_8,
			R.drawable.guide_en_7 };
	private int startImageZh = R.drawable.func_guide_start_zh_new;
	private int startImage = R.drawable.func_guide_start_new;
	/**
	 * When true, the button text is cleared after a freshly decoded background is applied.
	 */
	private boolean showStartText = false;
	/**
	 * Caches the scaled button background so that a recreated view reuses it instead of decoding
	 * it again.
	 */
	Bitmap startBitmap = null;

	/**
	 * Create a new instance, providing "num" as the page argument.
	 */
	public static FuncGuideFragment newInstance(int num) {
		FuncGuideFragment f = new FuncGuideFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("page", num);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(tag, "onAttach");
		// With no arguments the page falls back to index 0.
		page = getArguments() != null ? getArguments().getInt("page") : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(tag, "onCreateView");

		View view =inflater.inflate(R.layout.fragment_func_guide, null);
		ImageView func_image = (ImageView) view
				.findViewById(R.id.func_image);
		Button func_guide_start = (Button) view
				.findViewById(R.id.func_guide_start);
		func_guide_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing the host activity closes the whole guide.
				getActivity().finish();
			}
		});

		String mLang = DeviceUtil.getLanguage();
		int[] guideImages = null;
		int currentStartImage = 0;
		// Both zh-CN and zh-TW select the Chinese arrays, unlike getPageCount. The arrays are the
		// same length, so the page count still matches.
		if ("zh-CN".equals(mLang) || "zh-TW".equals(mLang)) {
			guideImages = guideImagesZh;
			currentStartImage = startImageZh;
		} else {
			guideImages = guideImagesEn;
			currentStartImage = startImage;
		}

		// Decodes only when an image id exists and nothing is cached yet.
		if (currentStartImage != 0 && startBitmap == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					currentStartImage);
			if (bitmap != null) {
				int w=bitmap.getWidth();
				int h=bitmap.getHeight();
				int dw=VideoEditorApplication.screenWidth;
				if(dw>0){
					// Scale relative to a 720px wide reference screen.
					int neww=w*dw/720;
					// The product is computed before the division, so the ratio is not truncated
					// early. For example, a 480x160 image on a 1080px screen becomes 480*1080/720
					// = 720 by 160*1080/720 = 240.
					int newh=h*dw/720;
					startBitmap=Bitmap.createScaledBitmap(bitmap, neww, newh, true);
					func_guide_start.setBackgroundDrawable(FileUtil.bitmapToDrawable(getResources(),
							startBitmap));

				}
				else{
					// If the screen width is unknown (not above 0), the resource is used unscaled.
					func_guide_start.setBackgroundResource(currentStartImage);

				}

				// The decoded original is no longer needed once a scaled copy exists.
				if(startBitmap!=bitmap&&!bitmap.isRecycled()){
					bitmap.recycle();
				}

			}
			else{
				func_guide_start.setBackgroundResource(currentStartImage);

			}
			if (showStartText) {
				func_guide_start.setText("");
			}
		} else if (startBitmap != null) {
			func_guide_start.setBackgroundDrawable(FileUtil.bitmapToDrawable(getResources(),
					startBitmap));
		}

		// With eight images, only page 7 shows the button. INVISIBLE still reserves the button's
		// layout space.
		if (page == guideImages.length - 1) {

			func_guide_start.setVisibility(View.VISIBLE);
		} else {
			func_guide_start.setVisibility(View.INVISIBLE);
		}
		
		// The page must be in the range 0 to length-1, or the array access throws.
		func_image.setBackgroundResource(guideImages[page]);
			
		return view;
	}

	@Override
	public void onDestroy() {
		// Both onDestroy and onDetach recycle the bitmap. Setting the field to null makes
		// whichever runs second a no-op.
		if (startBitmap != null&&!startBitmap.isRecycled()) {
			startBitmap.recycle();
			startBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		if (startBitmap != null&&!startBitmap.isRecycled()) {
			startBitmap.recycle();
			startBitmap = null;
		}
		super.onDetach();
	}
}
