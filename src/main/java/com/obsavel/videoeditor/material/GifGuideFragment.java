/*
 * A guide page that plays a GIF from app assets above a caption, followed by one last page that
 * shows a static image. The page index comes from the "page" argument. Indices below
 * titleResIds.length are GIF pages, and any higher index is the final page. onCreateView sizes the
 * GifView to the screen height minus the caption space. onResume opens the asset and hands it to
 * the view each time the page resumes, and onDestroyView releases the view.
 */
package com.obsavel.videoeditor.material;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.gifdecoder.GifView;
import com.obsavel.videoeditor.util.DeviceUtil;

import java.io.IOException;

public class GifGuideFragment extends Fragment{
	private GifView gifView;
	private TextView descriptionView;
	private ImageView lastGuideView;
	/**
	 * Index-aligned with the GIF file arrays: page i shows caption i with GIF i, and each array
	 * has eight entries.
	 */
	private static int[] titleResIds = new int[] {
		R.string.guide_nice_video,
		R.string.guide_add_sticker,
		R.string.guide_add_subtitle,
		R.string.guide_add_music,
		R.string.guide_draw_video,
		R.string.guide_zoom_rotate,
		R.string.guide_add_sound,
		R.string.guide_video_motion
	};
	private static String[] gifFilesZh = new String[] {
		"guide_nice_video.gif",
		"guide_add_sticker.gif",
		"guide_add_subtitle.gif",
		"guide_add_music.gif",
		"guide_draw_video.gif",
		"guide_zoom_rotate.gif",
		"guide_add_sound.gif",
		"guide_video_motion.gif"
	};
	/**
	 * Points to the same array, so both language branches pick the same file name.
	 */
	private static String[] gifFilesEn = gifFilesZh;
	// One extra page follows the GIF pages.
	public static int getPageCount(String lang) {
		// Eight GIFs plus one gives 9 pages, indices 0 to 8, where index 8 is the static final
		// page.
		int count = gifFilesEn.length + 1;
		if (lang != null && lang.equalsIgnoreCase("zh-CN")) {
			count = gifFilesZh.length + 1;
		}
		return count;
	}
	
	public static Fragment newInstance(int pageIndex) {
		Fragment fragment = new GifGuideFragment();
		Bundle args = new Bundle();
		args.putInt("page", pageIndex);
		fragment.setArguments(args);
		return fragment;
	}
	
	private String getGifAssetName() {
		String assetName;
		int pageIndex = getPageIndex();
		
		String language = DeviceUtil.getLanguage();
		
		if (language != null && language.equalsIgnoreCase("zh-CN")) {
			assetName = gifFilesZh[pageIndex];
		} else {
			assetName = gifFilesEn[pageIndex];
		}
		
		return assetName;
	}
	
	private int getPageIndex() {
		// Requires arguments set through newInstance. getArguments() returns null otherwise.
		return getArguments().getInt("page");
	}
	
	private String getDescription() {
		// Valid only for GIF pages. Callers check the index against titleResIds.length first.
		return getResources().getString(titleResIds[getPageIndex()]);
	}
	
	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_gif_guide, container, false);
		descriptionView = (TextView)root.findViewById(R.id.tv_skill_description);
		gifView = (GifView)root.findViewById(R.id.guide_gifview);
		lastGuideView = (ImageView)root.findViewById(R.id.iv_last_guide);
		
		// Any index at or past the number of captions is the final static page.
		if (getPageIndex() >= titleResIds.length) {
			lastGuideView.setVisibility(View.VISIBLE);
		} else {
			lastGuideView.setVisibility(View.GONE);
			descriptionView.setText(getDescription());
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Reserves room for two lines of caption text plus four top margins.
			int textHeight =
					getResources().getDimensionPixelSize(R.dimen.guide_text_size) * 2 +
					getResources().getDimensionPixelSize(R.dimen.guide_text_margin_top) * 4;
			
			// The GIFs are 540x960, so keep that aspect ratio.
			int gifHeight = metrics.heightPixels - textHeight;
			// Example: with a 1920px screen and textHeight 200, gifHeight is 1720 and gifWidth is
			// 1720*540/960 = 967, with the remainder truncated.
			int gifWidth = gifHeight * 540 / 960;
			gifView.setShowDimension(gifWidth, gifHeight);
			gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
			FrameLayout.LayoutParams wrappedParams =
					new FrameLayout.LayoutParams(gifWidth, gifHeight);
			wrappedParams.gravity = Gravity.CENTER;
			gifView.setLayoutParams(wrappedParams);
		}
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume, so each resume opens a fresh asset stream.
		loadGif();
		
	}
	
	private void loadGif() {
		if (getPageIndex() < titleResIds.length) {
			String htmlContent =
					String.format("<style> table{ height:100%%; width:100%%; text-align:center;} </style>" +
							" <body><div> <table> <tr> <td> <img src='file:///android_asset/%s'> </td> </tr> </table> </div> </body>",
								getGifAssetName());
			
			// The asset name is chosen per page. An IOException, such as a missing asset, is only
			// printed and leaves the view without an image.
			AssetManager assetManager = getActivity().getAssets();
			try {
				gifView.setGifImage(assetManager.open(getGifAssetName()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Frees the GifView's resources when the view is torn down. A recreated view gets a new
		// image in the next onResume.
		gifView.release();
	}
	
}
