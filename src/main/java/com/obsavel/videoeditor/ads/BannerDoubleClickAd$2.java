package com.obsavel.videoeditor.ads;

import android.view.View;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

class BannerDoubleClickAd$2 implements View.OnClickListener{
	final BannerDoubleClickAd outer;

	BannerDoubleClickAd$2( BannerDoubleClickAd outer) {
		this.outer = outer;
	}
	@Override
	public void onClick(View view) {
		BannerDoubleClickAd.dialog.dismiss();
		// The activity stack is cleared and the running flag saved as "false" before System.exit,
		// because nothing after exit runs.
		VideoEditorApplication.getActivityStack().clear();
		VideoEditorPrefs.setAppRunning(VideoEditorApplication.getInstance(), "false");
		System.exit(0);
	}
}
