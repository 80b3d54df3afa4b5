package com.obsavel.videoeditor.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.activity.MainActivity;

public class BannerDoubleClickAd {


    private static final String LOG_TAG = "BannerAdListener";
    private static BannerDoubleClickAd mBannerDoubleClickAd;
    static  Dialog dialog ;
    private View rootView;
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
    	// The dialog is static and built once with the first context given; later contexts are
    	// ignored.
    	if(dialog==null){
    		dialog = new Dialog(context, R.style.exit_ad_dialog);
    	}
    	// rootView is never assigned in this class, so this passes null unless it is set
    	// elsewhere.
    	dialog.setContentView(rootView);
    	if(dialog!=null){
    		if(!dialog.isShowing()){
    			dialog.show();
    		}
    	}	
	}

    private void showAdmobAD(){
    }


	public void showFaceBookAD(MainActivity activity,Context context) {
		// initDoubleAd is empty, so this runs the same as show.
		initDoubleAd(activity);
		   if(dialog==null){
	    		dialog = new Dialog(context, R.style.exit_ad_dialog);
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

}
