/*
 * Lists every font the font SDK reports in a ListView, filling the adapter synchronously once the
 * view exists and the fragment is visible. onCreateView and setUserVisibleHint both call
 * refreshAdapter, which returns early until both viewCreated and visibleToUser are set, so
 * whichever happens second fills the list. The wasAttached flag, cleared in onAttach and
 * onDestroyView, lets setUserVisibleHint trigger a refresh once per attach or view lifetime.
 */
package com.obsavel.videoeditor.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.FontSettingAdapter;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MaterialStickerFragment extends Fragment{

	private Context context;
	private Activity activity;
	private ListView listView;
	private FontSettingAdapter adapter;
	List<Material> materials=new ArrayList<Material>();
	private ProgressWheelDialog progressDialog =null;
	private int type;
	/**
	 * Set when setUserVisibleHint triggers a refresh; cleared in onAttach and onDestroyView so
	 * that a new view refreshes again.
	 */
	private boolean wasAttached;
	private boolean viewCreated = false;
	private boolean visibleToUser = false;

	public MaterialStickerFragment() {

	}

	@SuppressLint("ValidFragment")
	public MaterialStickerFragment(Context context, int type) {
		LogUtil.debug("MaterialStickerFragment",type+"===>initFragment");
		this.context = context;
		this.activity = (Activity) context;
		this.type=type;
	}
	@Override
	public void onAttach(Activity activity) {
		LogUtil.debug("MaterialStickerFragment",type+"===>onAttach");
		this.activity = activity;
		this.context = this.activity;
		wasAttached = false;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.debug("MaterialStickerFragment",type+"===>onDestroy");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.debug("MaterialStickerFragment",type+"===>onDestroyView");
		wasAttached = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.debug("MaterialStickerFragment",type+"===>onDetach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.debug("MaterialStickerFragment",type+"===>onCreateView");
		// Falls back to the host activity and then to the application, so the progress dialog gets
		// a Context.
		if (context == null) {
			context = getActivity();
		}
		if (context == null) {
			context = VideoEditorApplication.getInstance();
		}

		View materialView = inflater.inflate(R.layout.fragment_material_setting,
				container, false);
		initView(materialView);

		viewCreated = true;
		refreshAdapter();

		return materialView;
	}

	/**
	 * Reads the SDK's full font list synchronously on the calling thread and replaces the adapter
	 * content with it. Each call therefore shows the current set rather than appending to it.
	 */
	private void refreshAdapter() {
		if (!viewCreated || !visibleToUser) {
			return;
		}
		List items=com.torberio.fontsdk.FontSdk.getInstance().getAllFonts();
		adapter.clear();
		adapter.addFonts(items);
		adapter.notifyDataSetChanged();
	}

	public void initView(View materialView) {
		listView = (ListView) materialView.findViewById(R.id.listview_material_setting);
		adapter = new FontSettingAdapter(getActivity());
		listView.setAdapter(adapter);

		// The dialog can be cancelled with back but not by touching outside it.
		progressDialog = ProgressWheelDialog.create(context);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}


	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.debug("MaterialStickerFragment",type+"===>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}



	/**
	 * 在开始加载数据前，首先判断Fragment的视图(View)是否被加载
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.debug("MaterialStickerFragment",type+"===>setUserVisibleHint="+isVisibleToUser);
		if (isVisibleToUser) {
			visibleToUser = true;
		} else {
			visibleToUser = false;
		}

		if (isVisibleToUser && !wasAttached && context!=null) {

			// 加载数据
			wasAttached = true;
			// wasAttached is already set at this point, so a missing activity skips the refresh
			// until onAttach or onDestroyView clears the flag.
			if(activity==null ){
				if(getActivity()==null){
					return;
				}
				activity=getActivity();
			}
			refreshAdapter();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 当Activity执行onResume时执行
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);
	}
	
	/**
	 * 当Activity执行onPause时执行
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}
}
