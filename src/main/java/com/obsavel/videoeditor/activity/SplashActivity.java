/*
 * Startup screen that initialises the Facebook SDK, a font sync and another startup routine, logs
 * signing-key hashes, then opens MainActivity after a short delay. Two static flags remember
 * whether the app was started for ACTION_PICK and whether a splash has already been shown.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.video.maker.Start;
import com.videomaker.videomusic.R;
import com.torberio.fontsdk.FontSdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends BaseActivity{
	

	private ImageView splashImage,expressImage;

	/**
	 * Set again on every onCreate from the intent action, so it reflects the latest launch.
	 */
	public static boolean pickMode = false;
	/**
	 * Starts true and is cleared on the first resume; a later resume in pick mode finishes this
	 * screen instead of launching MainActivity again.
	 */
	private static boolean splashShown = true;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		FacebookSdk.sdkInitialize(this.getApplicationContext());

		GetKey();
		Start.run(SplashActivity.this,"video_v3");
		
		splashImage = (ImageView)findViewById(R.id.img_splash);
		expressImage = (ImageView)findViewById(R.id.img_express);

		FontSdk.getInstance().startSync();

		String action = getIntent().getAction();
		if(Intent.ACTION_PICK.equals(action)){
			pickMode = true;
		} else {
			pickMode = false;
		}
	}

	/**
	 * Hashes each signature of the named package with SHA and logs it as Base64; a missing package
	 * or algorithm is silently ignored.
	 */
	public void GetKey(){
		/** Logs the SHA key hash of each signature **/
		try{
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.videomake.sildeshowmusic", PackageManager.GET_SIGNATURES);
			for(Signature signature : info.signatures){
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHashhh:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch(PackageManager.NameNotFoundException e){
		} catch(NoSuchAlgorithmException e){
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		AppEventsLogger.activateApp(this);

		if(pickMode && false == splashShown){
			finish();
			return;
		}
		splashShown = false;
		// The 100 ms delay lets this screen show before MainActivity starts with a fade transition
		// and this activity finishes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ActivityLauncher.startActivity(SplashActivity.this,MainActivity.class);
				overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
				finish();
			}
		},100);

	}

	@Override
	protected void onPause(){
		// Called before super.onPause so it mirrors activateApp in onResume.
		AppEventsLogger.deactivateApp(this);
		super.onPause();
	}

}
