/*
 * Answers a launcher's create-shortcut request without showing a layout. For the CREATE_SHORTCUT
 * action it returns the app name, a build-specific icon and a launch intent for SplashActivity,
 * and logs an analytics event. Any other action returns RESULT_CANCELED with its own event, and
 * both paths close the activity at once.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.videomaker.videomusic.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;

public class CreateShortcutActivity extends BaseActivity {
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		createShortcut();
	}
	public void createShortcut(){
		Intent intent = getIntent();
		Intent shortcut = null;
		if(intent.getAction().equals("android.intent.action.CREATE_SHORTCUT")){
			shortcut = new Intent();
			shortcut.putExtra("duplicate", false);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			//应用标志图片
			int iconInt = R.drawable.ic_launcher;
			// Standard builds keep ic_launcher; otherwise beta, pro and lite are checked in that
			// order, the first match wins, and ic_launcher remains when none match.
			if(VideoEditorApplication.isStandardVersion()){
				iconInt= R.drawable.ic_launcher;
			}else{
				if(VideoEditorApplication.isBetaVersion()){
					iconInt= R.drawable.ic_launcher_beta;
				}else if(VideoEditorApplication.isProUser()){
					iconInt= R.drawable.ic_launcher_pro;
				}else if(VideoEditorApplication.isLiteVersion()){
					iconInt= R.drawable.ic_launcher_lite;
				}
			}
			Parcelable icon = Intent.ShortcutIconResource
			.fromContext(context, iconInt);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			//应用启动
			Intent intentApp = new Intent(getApplicationContext(), SplashActivity.class);
			intentApp.setAction(Intent.ACTION_MAIN);
			intentApp.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentApp);
			setResult(RESULT_OK, shortcut);
			//友盟统计
			MobclickAgent.onEvent(context, "CREATE_SHORTCUT_ACTIVITY_ADD");
		} else {
			setResult(RESULT_CANCELED);
			//友盟统计
			MobclickAgent.onEvent(context, "CREATE_SHORTCUT_ACTIVITY_CANCEL");
		}
		// Closes through the application helper after setting the result; back presses use the
		// same helper instead of the default handling.
		VideoEditorApplication.closeActivity(this);
	}
	@Override
	public void onBackPressed() {
		VideoEditorApplication.closeActivity(this);
	}
}
