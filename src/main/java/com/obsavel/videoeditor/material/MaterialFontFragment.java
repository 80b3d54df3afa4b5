/*
 * Lists downloadable fonts fetched from a font SDK, with an optional native ad inserted near the
 * top, inside a swipe-to-refresh list. The first load runs only once both the view exists and the
 * fragment is visible, so onCreateView and setUserVisibleHint each call loadData, and whichever
 * comes second starts it. loadPage asks the SDK for the fonts of a supported country, wraps each
 * one in a Material and replaces the adapter's content. The reload button and swipe refresh call
 * loadPage again. A broadcast receiver registered in initViews and unregistered in onDestroyView
 * invalidates the list when a font download finishes.
 */
package com.obsavel.videoeditor.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseFragment;
import com.obsavel.videoeditor.adapter.FontListAdapter2;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMaterialList;
import com.obsavel.videoeditor.ads.PingStartUtilAdMaterialListSolo;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MaterialResult;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("ValidFragment")
public class MaterialFontFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener{

	private SuperListview listView;
	private Button reloadButton;
	private RelativeLayout noDataLayout;
	private int type = 0;
	private boolean hotFonts;
	/**
	 * viewCreated and visibleToUser are the two gates that loadData checks before doing anything.
	 */
	private boolean viewCreated = false;
	private boolean visibleToUser = false;

	public MaterialFontFragment() {

	}

	protected ArrayList<Material> materials;

	private String responseJson;
	private ProgressWheelDialog progressDialog;

	public Handler handler;

	/**
	 * Set when a load starts from loadData. setUserVisibleHint only calls loadData while it is
	 * false, and onAttach and onDestroyView clear it.
	 */
	private boolean loading;
	
	private Context context;
	private Activity activity;

	@SuppressLint("ValidFragment")
	public MaterialFontFragment(Context context, int type,Boolean hotFonts) {
		LogUtil.debug("MaterialFontFragment",type+"===>initFragment");
		this.context = context;
		this.activity = (Activity) context;
		loading = false;
		this.type = type;
		this.hotFonts = hotFonts;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View materialView = inflater.inflate(R.layout.fragment_material_font,
				container, false);

		if (context == null) {
			context = getActivity();
		}
		
		if (context == null) {
			context = VideoEditorApplication.getInstance();
		}
		initViews(inflater, materialView);
		progressDialog = ProgressWheelDialog.create(context);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		viewCreated = true;
		loadData();

		return materialView;
	}

	/**
	 * Invalidating the adapter forces the list to redraw its rows after a font download finishes.
	 */
	class FontDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetInvalidated();
		}
	}

	private int loadedCount = 0;

	private BroadcastReceiver fontReceiver;

	private int listOffset;

	/**
	 * Does nothing until both gates are open. With a network it loads only when the adapter is
	 * empty, so returning to the tab keeps existing rows. Without a network it shows the no-data
	 * layout only if nothing is listed yet.
	 */
	private void loadData() {
		if (!viewCreated || !visibleToUser) {
			return;
		}
		if (NetworkUtil.isNetworkAvailable(context)) {
			noDataLayout.setVisibility(View.GONE);
			if(adapter==null || adapter.getCount()==0){
				loadedCount = 0;
				progressDialog.show();
				pageNumber = 1;
				listOffset = 0;
				loading = true;
				loadPage(0);
			}
		} else {
			if(adapter==null || adapter.getCount()==0){
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		loading = false;
		this.context = this.activity;
		this.activity = activity;
		this.handler = new Handler();
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	private FontListAdapter2 adapter;

	/**
	 * Message 2 is the failure path. It hides progress, shows the no-data layout only when there
	 * is neither a response body nor any listed row, and toasts a network error. Message 10 parses
	 * responseJson into a MaterialResult, hides the no-data layout and resets the page number.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				if (progressDialog != null && progressDialog.isShowing() && activity!=null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
					progressDialog.dismiss();
				}
				listView.hideProgress();
				if ((responseJson == null || responseJson.equals(""))
						&& (adapter == null || adapter.getCount() == 0)) {
					noDataLayout.setVisibility(View.VISIBLE);
				}
				ToastUtil.show(
						R.string.network_bad, -1, 0);
				break;
			case 10:
				if (progressDialog != null && progressDialog.isShowing() && activity!=null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
					progressDialog.dismiss();
				}
				noDataLayout.setVisibility(View.GONE);
				Gson gson = new Gson();
				MaterialResult addData = gson.fromJson(responseJson,
						MaterialResult.class);
				addData.getResource_url();
				MaterialFontFragment.this.pageNumber = 1;
				listView.hideProgress();
				break;
			}
		}
	};

	private int pageNumber = 1;
	private int pageSize = 50;
	private void initViews(LayoutInflater inflater, View view) {
		listView = (SuperListview) view
				.findViewById(R.id.list_material);
		listView.setRefreshListener(this);
		listView.setRefreshingColor(getResources().getColor(R.color.orange),
				getResources().getColor(R.color.blue), getResources()
						.getColor(R.color.green), getResources().getColor(
						R.color.red));
		noDataLayout = (RelativeLayout) view
				.findViewById(R.id.rl_nodata_material);
		reloadButton = (Button) view
				.findViewById(R.id.btn_reload_material_list);

		// The adapter exists before any data arrives, so loadData's empty-adapter check passes on
		// the first show.
		adapter = new FontListAdapter2(getActivity());

		fontReceiver = new FontDownloadReceiver();
		// Registered on the activity, so onDestroyView must unregister it from the same activity.
		// Each view creation registers a new receiver.
		getActivity().registerReceiver(fontReceiver,
				new IntentFilter("android.intent.action.FONT_DOWNLOAD_SUCCESS_ACTION"));

		listView.setAdapter(adapter);
		LinearLayout loadMoreView = (LinearLayout) inflater.inflate(
				R.layout.layout_fontlist_foot_view, null);
		listView.getList().addFooterView(loadMoreView);
		
		reloadButton.setOnClickListener(this);
		// Hidden until the first successful load makes it visible in onLoaded.
		listView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();

		loading = false;
		// Pairs with registerReceiver in initViews; getActivity must still return the host here.
		getActivity().unregisterReceiver(fontReceiver);
	}

	@Override
	public void onStart() {
		// Redraws rows on every start, so whatever state the adapter reads is shown fresh.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		super.onStart();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			visibleToUser = true;
		} else {
			visibleToUser = false;
		}

		// Once loading is set, switching away and back does not call loadData again; loadData
		// itself also skips loading when the adapter already has rows.
		if (isVisibleToUser && !loading && context!=null) {
			loading = true;
			if(activity==null ){
				if(getActivity()==null){
					return;
				}
				activity=getActivity();
			}
			loadData();

		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void loadPage(int start) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			if(adapter==null || adapter.getCount()==0){
				noDataLayout.setVisibility(View.VISIBLE);
			}
			return;
		}
		try {
			String countryCode;
			List<String> support = new ArrayList<String>();
			// Countries the font service is queried for; any other country falls back to us. For
			// example, a device code of "GB" becomes "gb", is not in the list, and is replaced by
			// "us".
			String [] array=new String[]{"cn","us","jp","kr","pt","de","fr","es"};
			support= Arrays.asList(array);
			countryCode = DeviceUtil.getCountryCode();

			// The code is lowercased and trimmed before the lookup. A null country code would
			// throw here and land in the catch block.
			if (!support.contains(countryCode.toLowerCase().trim())) {
				countryCode = "us";
			}
			com.torberio.fontsdk.FontSdk.getInstance().loadFont(
					new com.torberio.fontsdk.callback.ObjectListener() {
						@Override
						public void onLoaded(Object result) {

							// Dismisses only while the host activity is alive, because dismissing
							// a dialog attached to a finishing or destroyed activity's window can
							// throw.
							if (progressDialog != null && progressDialog.isShowing() && activity!=null && !activity.isFinishing()&& !VideoEditorApplication.isActivityDestroyed(activity)) {
								progressDialog.dismiss();
							}
							
							noDataLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							List items = (List) result;
							LogUtil.debug("MaterialFontFragment",
									"getHotFontListFromServer success"
											+ items.size());
							
							// Builds a fresh list on every success, wrapping each FontItem in a
							// new Material with ad type 0, so a refresh replaces the rows rather
							// than appending to them.
							MaterialFontFragment.this.materials = new ArrayList<Material>();
							for (int i = 0; i < items.size(); i++) {
								Material material = new Material();
								material.setFont((com.torberio.fontsdk.model.FontItem) items.get(i));
								material.setAdType(0);
								materials.add(material);
							}
							
							// insert one native ad at a random position near the top of the list
							if (FaceBookNativeAdForMaterialList.getInstace().material != null
									&& FaceBookNativeAdForMaterialList
											.getInstace().getNextNativeAd() != null) {
								int adPos = (int) (Math.random() * 3) + 1;
								// An empty result gets no ad.
								if(materials.size()>=1){
									
									int adPosNext=0;
									// adPosNext is always a valid insert index from 1 to the list
									// size. With 2 fonts, random()*2 truncates to 0 or 1, giving
									// index 1 or 2. With 10 fonts it is 1 to 4, so the ad never
									// goes first.
									if(materials.size()<=3){
										adPosNext=(int) (Math.random() * materials.size()) + 1;
									}else {
										adPosNext=(int) (Math.random() * 4) + 1;
									}
									
									materials
											.add(adPosNext,
													FaceBookNativeAdForMaterialList
															.getInstace().material);
								}
							} else if (PingStartUtilAdMaterialListSolo.getInstace().getNextNativeAd() != null) {
								// Uses the same placement rule as the first ad source, and only
								// when the first source has no ad ready.
								int adPos = (int) (Math.random() * 3) + 1;
								if (materials.size() >= 1) {

									int adPosNext = 0;
									if (materials.size() <= 3) {
										adPosNext = (int) (Math.random() * materials.size()) + 1;
									} else {
										adPosNext = (int) (Math.random() * 4) + 1;
									}

									materials
											.add(adPosNext,
													PingStartUtilAdMaterialListSolo
															.getInstace().material);
								}
							}
							
							// Clearing before adding makes each success replace the whole list,
							// including any earlier ad row.
							adapter.clear();
							adapter.addMaterials(materials);								
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onFailed(String message) {
							LogUtil.error(MaterialFontFragment.class.getSimpleName(),
									message);
							
							if (progressDialog != null && progressDialog.isShowing() && activity!=null && !activity.isFinishing()&& !VideoEditorApplication.isActivityDestroyed(activity)) {
								progressDialog.dismiss();
							}
							
							// Keeps rows from an earlier success visible; the no-data layout
							// appears only when nothing is listed.
							if(adapter==null || adapter.getCount()==0){
								noDataLayout.setVisibility(View.VISIBLE);
							}
							ToastUtil.show(
									R.string.network_bad, -1, 0);
						}
					}, countryCode);
		} catch (Exception e) {
			// Any exception while picking the country or starting the SDK call gets the same
			// handling as onFailed.
			e.printStackTrace();
			if (progressDialog != null && progressDialog.isShowing() && activity!=null && !activity.isFinishing()&& !VideoEditorApplication.isActivityDestroyed(activity)) {
				progressDialog.dismiss();
			}
			if(adapter==null || adapter.getCount()==0){
				noDataLayout.setVisibility(View.VISIBLE);
			}
			ToastUtil.show(
					R.string.network_bad, -1, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reload resets the paging counters and shows the progress dialog, unlike onRefresh, which
		// shows no dialog.
		case R.id.btn_reload_material_list:
			if (NetworkUtil.isNetworkAvailable(context)) {
				progressDialog.show();
				pageNumber = 1;
				loadedCount = 0;
				listOffset = 0;
				loadPage(0);
			} else {
				ToastUtil.show(R.string.network_bad, -1, 0);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Triggered by the swipe gesture. Unlike loadData, it reloads even when rows already
		// exist.
		if (NetworkUtil.isNetworkAvailable(context)) {
			pageNumber = 1;
			loadedCount = 0;
			listOffset = 0;
			loadPage(0);
		} else {
			ToastUtil.show(R.string.network_bad, -1, 0);
		}
	}	
}
