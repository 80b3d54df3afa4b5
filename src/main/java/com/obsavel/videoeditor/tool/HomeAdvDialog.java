package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.obsavel.videoeditor.bean.HomeAdvViewBean;
import com.obsavel.videoeditor.loader.ImageLoader;

/**
 * Shows the picture of a home advert in a dialog; a tap on it opens the advert's link, if it
 * has one, and closes the dialog.
 */
public class HomeAdvDialog extends Dialog {

	public HomeAdvDialog(final Activity activity, final HomeAdvViewBean entity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView imageView = new ImageView(activity);
		imageView.setAdjustViewBounds(true);
		setContentView(imageView);
		if (entity.pic_url != null) {
			new ImageLoader(activity).displayImage(entity.pic_url, imageView, "home_adv");
		}
		setCanceledOnTouchOutside(true);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (!TextUtils.isEmpty(entity.advert_url)) {
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entity.advert_url.trim())));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
