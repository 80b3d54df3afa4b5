package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obsavel.videoeditor.ActivityStack;
import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * Base of the app's screens: a support FragmentActivity that keeps itself in the
 * application's list of open screens while it exists.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoEditorApplication.getActivityStack().add(this);
		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		VideoEditorApplication.getActivityStack().remove(this);
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
