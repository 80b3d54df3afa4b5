/*
 * Dialog that resets its window width whenever content is set: the screen width minus a margin on
 * each side, halved on tablets. Every setContentView overload calls the fitWidth overload that
 * uses the dialog_margin_size dimension with halving on. The third overload takes the side margin
 * in dp instead. The fitWidth methods size whatever Dialog is passed, not only this one.
 */
package com.obsavel.videoeditor.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.util.DeviceUtil;

public class ScreenFitDialog extends Dialog {
    public ScreenFitDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        fitWidth(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        fitWidth(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        fitWidth(this);
    }

    /*宽度为屏幕宽度减去左右margin, 平板使用其1/2*/
    public void fitWidth(Dialog dialog) {
        fitWidth(dialog, true);
    }

    /*fitHalf: 平板会使用上述宽度的1/2*/
    public void fitWidth(Dialog dialog, boolean fitHalf) {
        Context mContext = dialog.getContext();
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.dialog_margin_size);
        // Example: a 1080 px screen with a 40 px margin gives 1000 px, or 500 px on a tablet; only
        // the window width is changed.
        width -= (2 * padding);
        boolean isTablet = DeviceUtil.isTablet(mContext);
        if (isTablet && fitHalf) {
            width = width / 2;
        }

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        dialog.getWindow().setAttributes(params);
    }

    /*fitHalf: 平板会使用上述宽度的1/2
     * hPadding： 左右padding, DIP单位*/
    public void fitWidth(Dialog dialog, boolean fitHalf, int hPadding) {
        Context mContext = dialog.getContext();
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        // hPadding is in dp and is converted to pixels before being subtracted from both sides.
        int padding = DensityUtil.dip2px(mContext, hPadding);
        width -= (2 * padding);
        boolean isTablet = DeviceUtil.isTablet(mContext);
        if (isTablet && fitHalf) {
            width = width / 2;
        }

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        dialog.getWindow().setAttributes(params);
    }

}
