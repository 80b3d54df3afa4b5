/*
 * Lazily created singleton that shows a dialog in the exit_ad_dialog style with rootView as its
 * content. show and showFaceBookAD share one static Dialog. They build a new Dialog when none
 * exists or when its owner activity differs from the given context, and show it only if it is not
 * already showing. Both nested listeners use that same static dialog. One only dismisses it. The
 * other dismisses it, clears the activity stack, marks the app as not running in preferences and
 * exits the process.
 */
package com.obsavel.videoeditor.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

public class BannerDoubleClickAd {


    private static final String LOG_TAG = "BannerAdListener";
    private static BannerDoubleClickAd mBannerDoubleClickAd;
    /**
     * Static so both click listeners can dismiss it without an instance reference; it keeps the
     * last context's dialog between calls.
     */
    static  Dialog dialog ;
    private View rootView;
    /**
     * Stays false until setLoadSuccess changes it.
     */
    private boolean isLoadSuccess =false;

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    public void setLoadSuccess(boolean isLoadSuccess) {
        this.isLoadSuccess = isLoadSuccess;
    }

    public static BannerDoubleClickAd getInstace() {
        if (mBannerDoubleClickAd == null) {
            mBannerDoubleClickAd = new BannerDoubleClickAd();
        }

        return mBannerDoubleClickAd;

    }

    public void initDoubleAd(MainActivity mMainActivity) {
    	
    }


	public void show(Context context){
    	// The dialog is static and is built again whenever a different context is given.
    	if(dialog==null || dialog.getOwnerActivity()!=context){
    		dialog = new Dialog(context, R.style.exit_ad_dialog);
    		// The owner is set only for Activity contexts. For any other context getOwnerActivity
    		// stays null, so the next call builds a new dialog again.
    		if(context instanceof Activity)dialog.setOwnerActivity((Activity)context);
    	}
    	dialog.setContentView(rootView);
    	if(dialog!=null){
    		// Avoids calling show on a dialog that is already visible.
    		if(!dialog.isShowing()){
    			dialog.show();
    		}
    	}	
	}

    private void showAdmobAD(){
    }


	public void showFaceBookAD(MainActivity activity,Context context) {
		// Runs initDoubleAd first, then the same reuse-or-rebuild and show steps as show.
		initDoubleAd(activity);
		   if(dialog==null || dialog.getOwnerActivity()!=context){
	    		dialog = new Dialog(context, R.style.exit_ad_dialog);
	    		if(context instanceof Activity)dialog.setOwnerActivity((Activity)context);
	    	}
	    	dialog.setContentView(rootView);
	    	if(dialog!=null){
	    		if(!dialog.isShowing()){
	    			dialog.show();
	    		}
	    	}
	}

    public void onPause() {
	}

    public void onResume() {
	}

    public void onDestroy() {
	}

	static class CloseClickListener implements View.OnClickListener{
		final BannerDoubleClickAd outer;

		CloseClickListener( BannerDoubleClickAd outer) {
			this.outer = outer;
		}

		@Override
		public void onClick(View view) {
			BannerDoubleClickAd.dialog.dismiss();
		
		}
	}

	static class ExitClickListener implements View.OnClickListener{
		final BannerDoubleClickAd outer;

		ExitClickListener( BannerDoubleClickAd outer) {
			this.outer = outer;
		}
		@Override
		public void onClick(View view) {
			BannerDoubleClickAd.dialog.dismiss();
			// The stack is cleared and "false" is written to the running flag before System.exit,
			// because nothing placed after exit would run.
			VideoEditorApplication.getActivityStack().clear();
			VideoEditorPrefs.setAppRunning(VideoEditorApplication.getInstance(), "false");
			System.exit(0);
		}
	}

}
