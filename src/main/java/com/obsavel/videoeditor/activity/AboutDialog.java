/*
 * Inflates the about layout into a dialog, writes the app's version name and a fixed info string
 * into two text views, and closes itself when the OK button is tapped.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.tool.ScreenFitDialog;

/**
 * 显示"关于"对话框
 * 
 */
public class AboutDialog extends ScreenFitDialog {
	private Context context;

	public AboutDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.about_activity);
		// The context must be stored before showVersion runs, because that method reads it to
		// reach the package manager and the resources.
		this.context = context;
		showVersion();
		Button btDone = (Button) this.findViewById(R.id.bt_dialog_ok);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		};
		btDone.setOnClickListener(onClickListener);
	}

	/**
	 * 显示应用程序版本
	 */
	public void showVersion() {
		try {
			PackageInfo packInfo = context.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(context.getPackageName(), 16384);
			TextView tx1 = (TextView) this.findViewById(R.id.about_tx1);
			TextView tx3 = (TextView) this.findViewById(R.id.about_tx3);
			tx1.setText(context.getResources().getString(R.string.about_info1) + " " + packInfo.versionName);
			tx3.setText(context.getResources().getString(R.string.about_info3));
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the error is only printed and both text views keep
			// whatever the layout gave them.
			e.printStackTrace();
		}
	}
}
