package com.obsavel.videoeditor.ads;

import android.view.View;

class BannerDoubleClickAd$1 implements View.OnClickListener{
	final BannerDoubleClickAd outer;

	BannerDoubleClickAd$1( BannerDoubleClickAd outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View view) {
		// Uses the static dialog; throws if the dialog was never created.
		BannerDoubleClickAd.dialog.dismiss();
		
	}
}
