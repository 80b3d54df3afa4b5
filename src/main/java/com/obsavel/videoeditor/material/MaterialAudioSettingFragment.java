/*
 * Shows a list of materials read from the local database in a ListView, loading them the first
 * time the fragment becomes visible to the user. setUserVisibleHint calls loadMaterials, which
 * runs the query on a worker thread and reports back through a ConfigCallback. The callback posts
 * to the handler, so the adapter and the progress dialog are updated on the handler's thread. The
 * loading flag, cleared in onAttach and onDestroyView, allows one load per attach or view
 * lifetime. The category type travels in the arguments bundle, so onCreateView can recover it
 * after the system recreates the fragment.
 */
package com.obsavel.videoeditor.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EmojiSettingAdapter;
import com.obsavel.videoeditor.data.StartConfigLoader.ConfigCallback;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.event.EditorEventListener;
import com.obsavel.videoeditor.event.MaterialEvent;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MaterialAudioSettingFragment extends Fragment implements AdapterView.OnItemClickListener, EditorEventListener {

	private Context context;
	private Activity activity;
	private ListView listView;
	private EmojiSettingAdapter adapter;
	/**
	 * Starts empty so the adapter built in initView has a list before any load finishes; a
	 * successful load replaces it.
	 */
	List<Material> materials=new ArrayList<Material>();
	private ProgressWheelDialog progressDialog =null;
	
	/**
	 * Category id, also stored in the arguments bundle; onCreateView reloads it from there.
	 */
	private int type;
	/**
	 * True once a load has started for the current view; it blocks a second load when visibility
	 * toggles again.
	 */
	private boolean loading;
	
	@Override
	public void onMaterialEvent(MaterialEvent event) {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.debug("MaterialAudioSettingFragment",type+"===>onDestroy");
	}

	public MaterialAudioSettingFragment() {

	}

	@SuppressLint("ValidFragment")
	public MaterialAudioSettingFragment(Context context, int type) {
		LogUtil.debug("MaterialAudioSettingFragment",type+"===>initFragment");
		this.context = context;
		this.activity = (Activity) context;
		this.type=type;
		//调用putBundle方式传递参数
		Bundle bundle = new Bundle();
		bundle.putInt("type", this.type);
		// Arguments survive recreation, but fields set in this constructor are lost when the
		// system rebuilds the fragment through the no-arg constructor.
		this.setArguments(bundle);
	}
	
	@Override
	public void onAttach(Activity activity) {
		LogUtil.debug("MaterialAudioSettingFragment",type+"===>onAttach");
		this.activity = activity;
		this.context = this.activity;
		loading = false;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.debug("MaterialAudioSettingFragment",type+"===>onDetach");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.debug("MaterialAudioSettingFragment",type+"===>onDestroyView");
		loading = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.debug("MaterialAudioSettingFragment",type+"===>onCreateView");
		// Falls back to the host activity and then to the application, so the adapter and the
		// dialog always receive some Context.
		if (context == null) {
			context = getActivity();
		}
		if (context == null) {
			context = VideoEditorApplication.getInstance();
		}
		// 取得该Fragment显示的音效分类
		type = getArguments().getInt("type");

		View materialView = inflater.inflate(R.layout.fragment_material_setting,
				container, false);
		initView(materialView);

		return materialView;
	}

	public void initView(View materialView) {
		listView = (ListView) materialView.findViewById(R.id.listview_material_setting);
		adapter = new EmojiSettingAdapter(context, materials);
		listView.setAdapter(adapter);
		
		// The dialog can be cancelled with back but not by touching outside it.
		progressDialog = ProgressWheelDialog.create(context);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	
	/**
	 * Bound to the looper of the thread that constructs the fragment; the load callbacks post
	 * through it to leave the worker thread.
	 */
	Handler handler=new Handler(){
	    public void handleMessage(android.os.Message msg) {
	       switch(msg.what){
	       
	       }
	    };
	};
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.debug("MaterialAudioSettingFragment",type+"===>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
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
	
	
	/**
	 * 在开始加载数据前，首先判断Fragment的视图(View)是否被加载
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.debug("MaterialAudioSettingFragment",type+"===>setUserVisibleHint="+isVisibleToUser);
		// Needs a context, meaning the fragment was built with one or has been attached. Because
		// loading is set before the activity check, a missing activity ends this call with no load
		// until onAttach or onDestroyView clears the flag.
		if (isVisibleToUser && !loading && context!=null) {
			
			// 加载数据
			loading = true;
			if(activity==null ){
				if(getActivity()==null){
					return;
				}
				activity=getActivity();
			}
			loadMaterials(new ConfigCallback() {
				@Override
				public void onSuccess(final Object result) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							//隐藏
							if(context!=null && ! ((Activity)context).isFinishing() && progressDialog!=null && progressDialog.isShowing()){
								progressDialog.dismiss();
							}
						
							// Replaces the field with the loaded list rather than copying into it,
							// then hands that same list to the adapter.
							materials = (List) result;
							if (materials != null && adapter!=null) {
								adapter.setMaterials(materials);
							}
						}
					});
				}

				@Override
				public void onFailed(final String errorMsg) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							//隐藏
							if(context!=null && ! ((Activity)context).isFinishing() && progressDialog!=null && progressDialog.isShowing()){
								progressDialog.dismiss();
							}
							ToastUtil.show(errorMsg, -1, 1);
						}
					});
				}
			});

		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	private void loadMaterials(final ConfigCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread and queries type 4. A null result goes to onFailed,
				// while an empty list goes to onSuccess and empties the shown list.
				List<Material> materials = VideoEditorApplication.getInstance().getDbHelper().materialDao
						.getMaterialsByType(4);
				if (materials != null) {
					callback.onSuccess(materials);
				} else {
					callback.onFailed("error");
				}
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.debug("MaterialAudioSettingFragment","MaterialAudioSettingFragment"+type+"===>onActivityResult: requestCode:" + requestCode
				+ "  resultCode:" + resultCode);

	}

}
