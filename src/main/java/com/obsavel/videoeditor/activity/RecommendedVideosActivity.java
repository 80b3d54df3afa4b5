/*
 * Hosts a RecommendVideosFragment with two tabs that switch its request type between recommended
 * and recent videos. The current type survives recreation through the saved-state bundle, and a
 * token sync runs before the views are built. A tab click acts only when it names a different type
 * and the network check passes; it then replaces the fragment with a new one and swaps the tab
 * backgrounds. Analytics sessions follow onResume and onPause.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.material.RecommendVideosFragment;
import com.obsavel.videoeditor.util.DeviceUtil;

import org.dradelor.videoeditor.database.ConfigServer;

public class RecommendedVideosActivity extends BaseActivity {

	private Activity activity;
	
	RecommendVideosFragment fragment;
	
	private RelativeLayout backLayout;
	private TextView titleView;
	
	private Button recommendButton;
	private Button recentButton;
	
	/**
	 * The type in force; it defaults to recommended, is restored in onCreate and is saved in
	 * onSaveInstanceState.
	 */
	private String requestType = ConfigServer.REQUEST_TYPE_RECOMMENT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		setContentView(R.layout.layout_social_video_recommended);
		if (savedInstanceState != null) {
			// Uses the same "requestType" key that onSaveInstanceState writes, so the selected tab
			// survives recreation.
			requestType = savedInstanceState.getString("requestType", requestType);
		}
		InsLoginActivity.syncToken(RecommendedVideosActivity.this);
		initViews();
	}
	
	public void initViews(){
		
		backLayout= (RelativeLayout) this.findViewById(R.id.rl_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecommendedVideosActivity.this.onBackPressed();
			}
		});
		
		this.findViewById(R.id.iv_back_cross).setVisibility(View.VISIBLE);
		this.findViewById(R.id.rl_next).setVisibility(View.GONE);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		titleView.setText(this.getResources().getText(R.string.social_videos_recommended));
		
		recommendButton = (Button) findViewById(R.id.bt_recomment);
		recommendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the active tab does nothing; the comparison ignores case.
				if(!requestType.equalsIgnoreCase(ConfigServer.REQUEST_TYPE_RECOMMENT)){
					// State changes only when DeviceUtil.checkNetwork returns true, so a failed
					// check keeps the current tab and fragment.
					if(DeviceUtil.checkNetwork(RecommendedVideosActivity.this,true,R.string.network_connect_error, null)){
						requestType = ConfigServer.REQUEST_TYPE_RECOMMENT;
						showFragment(requestType);
						selectTab(recommendButton);
					}
				}
			}
		});
		
		recentButton = (Button) findViewById(R.id.bt_recent);
		recentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!requestType.equalsIgnoreCase(ConfigServer.REQUEST_TYPE_RECENT)){
					if(DeviceUtil.checkNetwork(RecommendedVideosActivity.this,true,R.string.network_connect_error, null)){
						requestType = ConfigServer.REQUEST_TYPE_RECENT;
						showFragment(requestType);
						selectTab(recentButton);
					}
				}
			}
		});
		
		// Only the recent tab is selected explicitly; for the recommended type both buttons keep
		// their layout backgrounds.
		showFragment(requestType);
		if (requestType.equalsIgnoreCase(ConfigServer.REQUEST_TYPE_RECENT)) {
			selectTab(recentButton);
		}
	}
	
	/**
	 * Each call builds a new fragment. Every call uses replace, so R.id.content only ever holds
	 * one fragment, including after the system restores one.
	 */
	private void showFragment(String requestType){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if (fragment == null) {
			fragment = new RecommendVideosFragment();
	        fragment.setRequestType(requestType);
			fragmentTransaction.replace(R.id.content, fragment);
		} else {
			fragment = new RecommendVideosFragment();
	        fragment.setRequestType(requestType);
			fragmentTransaction.replace(R.id.content, fragment);
		}
		fragmentTransaction.commit();
		// The fragment loads once it is shown (it was written for a pager).
		fragment.setUserVisibleHint(true);
	}
	
	/**
	 * Marks the given button as selected and resets the other tab; a null button or an unknown id
	 * changes no other background.
	 */
	private void selectTab(Button button){
		if(button != null){
			button.setBackgroundResource(R.drawable.tab_select_bg);
			switch (button.getId()) {
			case R.id.bt_recent:
				recommendButton.setBackgroundResource(R.drawable.tab_normal_bg);
				break;

			case R.id.bt_recomment:
				recentButton.setBackgroundResource(R.drawable.tab_normal_bg);
				break;
			default:
				break;
			}
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so analytics sees each visible session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("requestType", requestType);
	}
}
