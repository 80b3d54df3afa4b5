/*
 * Stand-in for the Facebook Audience Network SDK's NativeAd (com.facebook.ads.NativeAd), which
 * this build does not ship: an ad that never loads. loadAd reports an error to the listener on
 * the main thread; the ad's texts and images stay null.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

	/** An ad image. */
	public static class Image {
	}

	private AdListener listener;

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** No ad network answers here: the listener hears of an error. */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(NativeAd.this, new AdError());
				}
			}
		});
	}

	public Image getAdIcon() {
		return null;
	}

	public Image getAdCoverImage() {
		return null;
	}

	public String getAdTitle() {
		return null;
	}

	public String getAdBody() {
		return null;
	}

	public String getAdCallToAction() {
		return null;
	}

	public void registerViewForInteraction(View view) {
	}

	/** Shows the image in the view; a missing image leaves the view as it is. */
	public static void downloadAndDisplayImage(Image image, ImageView view) {
	}
}
