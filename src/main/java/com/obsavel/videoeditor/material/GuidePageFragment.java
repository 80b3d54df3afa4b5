/*
 * One page of an edit guide that shows a drawable chosen by page index, scaled to the screen
 * width. Only the last page has a close button, which finishes the host activity. onAttach reads
 * the index from the "page" argument that newInstance set. The bitmap field holds the image
 * decoded for the current view, and onDestroyView recycles it.
 */
package com.obsavel.videoeditor.material;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.util.FileUtil;

public class GuidePageFragment extends Fragment {
	private int page;
	private Bitmap bitmap;

	/**
	 * localLang is ignored, so this always returns the length of guideImages, which is 8.
	 */
	public static int getPageCount(String localLang) {
		int funCount = guideImages.length;
		return funCount;
	}

	/**
	 * The array order is the page order, with drawable 8 shown before 7.
	 */
	public static int[] guideImages = { R.drawable.guide_en_new_0,
			R.drawable.guide_en_2, R.drawable.guide_en_3, R.drawable.guide_en_4,
			R.drawable.guide_en_5, R.drawable.guide_en_6, R.drawable.guide_en_8,
			R.drawable.guide_en_7 };

	/**
	 * Create a new instance, providing "num" as the page argument.
	 */
	public static GuidePageFragment newInstance(int num) {
		GuidePageFragment f = new GuidePageFragment();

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
		// With no arguments the page falls back to index 0.
		page = getArguments() != null ? getArguments().getInt("page") : 0;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int pageLayout =R.layout.fragment_edit_guide; 
				View view = inflater.inflate(pageLayout, null);
				ImageView guide_image = (ImageView) view
							.findViewById(R.id.iv_image);
				final Button bt_done=(Button)view.findViewById(R.id.bt_close);
				// With eight images, only page 7 shows the close button. INVISIBLE keeps its
				// layout space.
				if(page==guideImages.length-1){
					bt_done.setVisibility(View.VISIBLE);
				}
				else{
					bt_done.setVisibility(View.INVISIBLE);
				}
				bt_done.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							getActivity().finish();
						
					}
				});
				// A fresh bitmap is decoded each time a view is created, replacing the field.
				bitmap = BitmapFactory.decodeResource(getResources(),
					guideImages[page]);
			if (bitmap != null) {
				int w=bitmap.getWidth();
				int h=bitmap.getHeight();
				int dw=VideoEditorApplication.screenWidth;
				if(dw>0){
					// Scale relative to a 720px wide reference screen.
					int neww=w*dw/720;
					// Example: an image 600px wide on a 1080px screen becomes 600*1080/720 = 900
					// wide, with the height scaled by the same ratio.
					int newh=h*dw/720;
					// The field now refers to the scaled copy, which is what onDestroyView
					// recycles.
					bitmap=Bitmap.createScaledBitmap(bitmap, neww, newh, true);

					guide_image.setBackgroundDrawable(FileUtil.bitmapToDrawable(getResources(),
							bitmap));
					
				}
				else{
					// If the screen width is unknown, the resource is shown unscaled.
					guide_image.setBackgroundResource(guideImages[page]);
					
				}
			}
		return view;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Recycles whichever bitmap the field last held, either the scaled copy or the decoded
		// original.
		if (bitmap != null) {
			bitmap.recycle();
		}
	

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
