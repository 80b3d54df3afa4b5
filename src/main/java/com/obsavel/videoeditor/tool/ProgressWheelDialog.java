/*
 * Builds a centred progress dialog from the progress wheel layout. create replaces the static
 * instance on every call and returns it unshown, so the caller must call show.
 */
package com.obsavel.videoeditor.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.videomaker.videomusic.R;

public class ProgressWheelDialog extends Dialog {
    private static ProgressWheelDialog instance = null;
    private Context context = null;

    public ProgressWheelDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressWheelDialog create(Context context) {
        instance = new ProgressWheelDialog(context, R.style.CustomProgressDialog);
        instance.setContentView(R.layout.view_custom_progress_wheel);
        WindowManager.LayoutParams lp = instance.getWindow().getAttributes();
        // A dim amount of 0 means FLAG_DIM_BEHIND does not darken the screen behind the dialog.
        lp.dimAmount = 0.0f;
        lp.gravity = Gravity.CENTER;
        instance.getWindow().setAttributes(lp);
        instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return instance;
    }
}
