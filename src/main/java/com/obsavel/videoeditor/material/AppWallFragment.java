/*
 * Shows an app wall inside a fragment, but only starts loading it once the view exists and the
 * page is visible. onCreateView sets viewCreated and setUserVisibleHint sets visibleToUser.
 * Whichever of the two happens second reaches loadAppWall and triggers the load. appWallLoaded
 * stops repeat loads from later visibility changes, and it is cleared on attach and in
 * onDestroyView so that a new view can load again.
 */
package com.obsavel.videoeditor.material;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseFragment;
import com.obsavel.videoeditor.adsglispawall.AppwallView;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.tool.LogUtil;

public class AppWallFragment extends BaseFragment {

	private AppwallView appWallView;
	private Context context;
	private View view;

	/**
	 * Set when a load is requested. It is reset in onAttach and onDestroyView.
	 */
	private boolean appWallLoaded = false;
	private boolean viewCreated = false;
	private boolean visibleToUser = false;

	public Handler handler;

	public AppWallFragment() {
		super();
	}
	
	
	@Override
	public void onAttach(Activity context) {
		this.context = context;
		handler = new Handler();
		appWallLoaded = false;
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home_glispa_appwall,
				container, false);
		setupAppWallView(inflater, view);
		viewCreated = true;
		// Covers a page that was already visible before its view existed. If the page is not yet
		// visible, setUserVisibleHint starts the load later.
		loadAppWall();
		return view;

	}

	// The app wall is loaded only once the view exists and the page is visible.
	private void loadAppWall() {
		if(viewCreated && visibleToUser){
			appWallLoaded = true;
			appWallView.load("YOUR_GLISPA_APPWALL_ID");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		appWallLoaded = false;
	}

	private void setupAppWallView(LayoutInflater inflater, View view) {
		appWallView = (AppwallView) view
				.findViewById(R.id.gNativeAppWallView_fragment_hoe_appwall);
		appWallView.setParameter("showHeader", "0");
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.debug("AppWallFragment","===>setUserVisibleHint="+isVisibleToUser);
		if(isVisibleToUser){
			// An analytics event is sent every time the page becomes visible, except when the app
			// language is zh-CN.
			if (!VideoEditorApplication.language.equals("zh-CN")) {
				MobclickAgent.onEvent(getActivity(), "INTO_APPWALL_SUGGESTIONPAGE");
			}
			visibleToUser = true;
		}else{
			visibleToUser = false;
		}
		// Loads only when the page is visible, has not loaded yet and has been attached, since
		// context is set in onAttach. A hint that arrives before attach is skipped, and
		// onCreateView performs the load instead.
		if(isVisibleToUser && !appWallLoaded && context != null ){
			if (context == null) {
				if (getActivity() == null) {
					return;
				}
				context = getActivity();
			}
			loadAppWall();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

}
