/*
 * Shows a paged list of sticker materials fetched from a server, with pull-to-refresh, load-more
 * and live download status for each row. The first page is requested only once the view exists and
 * the fragment is visible: onCreateView and setUserVisibleHint both call refreshIfVisible, and
 * whichever runs last starts the fetch. requestMaterials runs on a worker thread, stores the raw
 * body in responseJson and posts a message code to handler, which parses the JSON with Gson,
 * prefixes the resource URL and feeds the adapter. The download callbacks onProgress, onError and
 * onFinish also post messages, and handler updates row views it finds by tags built from the
 * materialID.
 */
package com.obsavel.videoeditor.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.MaterialListViewAdapter;
import com.obsavel.videoeditor.activity.MaterialDetailActivity;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMaterialList;
import com.obsavel.videoeditor.ads.PingStartUtilAdMaterialListSolo;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MaterialResult;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.UrlUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.OnLoadMoreListener;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 贴纸素材列表页面
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener, MaterialDownloadListener, OnLoadMoreListener {

	/**
	 * Provides pull-to-refresh and load-more callbacks. It is also searched by view tag to reach
	 * individual row widgets during downloads.
	 */
	private SuperListview listView;
	private RelativeLayout noDataLayout;//无数据时，提示页面
	private Button reloadButton;//刷新按扭
	
	/**
	 * Last raw response body, written on the worker thread in requestMaterials. Handler cases 10
	 * and 11 parse it, and case 2 shows the no-data layout only if nothing was ever received.
	 */
	private String responseJson;
	/**
	 * Holds the first page, possibly with one inserted ad entry, plus every page appended by case
	 * 11. moreMaterialList holds only the most recent extra page.
	 */
	private ArrayList<Material> materialList;
	private ArrayList<Material> moreMaterialList;

	/**
	 * Set true when setUserVisibleHint starts a refresh and cleared in onAttach and onDestroyView.
	 * It keeps repeated visible hints from re-triggering refreshIfVisible until the view is
	 * rebuilt or the fragment reattached.
	 */
	private boolean isLoading;

	private MaterialListViewAdapter adapter = null;
	private int fragmentType;
	private boolean showMode;
	private Context context;
	private Activity activity;
	private ProgressWheelDialog loadingDialog;
	/**
	 * Both flags must be true before refreshIfVisible fetches anything.
	 */
	private boolean isViewCreated = false;
	private boolean isVisibleToUser = false;

	/**
	 * Pages are 1-based. onLoadMore compares the loaded item count against currentPage * pageSize
	 * to decide whether another page can exist.
	 */
	private int currentPage = 1;
	private int pageSize = 50;

	/**
	 * Used when the framework recreates the fragment. context, activity and fragmentType keep
	 * their defaults until onAttach runs.
	 */
	public MaterialStickerFragment2() {

	}

	/**
	 * 初始化页面类型
	 * 
	 * @param context
	 *            上下文
	 * @param fragmentType
	 *            页面类型
	 * @param showInstall
	 *            传给适配器的显示模式
	 */
	public MaterialStickerFragment2(Context context, int fragmentType, Boolean showInstall) {
		LogUtil.debug("MaterialStickerFragment", fragmentType + "===>initFragment");
		this.context = context;
		// The passed context is cast to Activity, so a non-Activity context throws
		// ClassCastException here.
		this.activity = (Activity) context;
		this.fragmentType = fragmentType;
		this.showMode = showInstall;
	}

	@Override
	public void onAttach(Activity activity) {
		LogUtil.debug("MaterialStickerFragment", this.fragmentType + "===>onAttach");
		// Replaces whatever the constructor stored with the real host activity.
		this.activity = activity;
		context = this.activity;
		this.isLoading = false;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.debug("MaterialStickerFragment", fragmentType + "===>onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.debug("MaterialStickerFragment", fragmentType + "===>onDestroyView");
		isLoading = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.debug("MaterialStickerFragment", fragmentType + "===>onDetach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.debug("MaterialStickerFragment", fragmentType + "===>onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_material_sticker, container, false);
		// Fallback chain: host activity first, then the application instance, so the adapter and
		// dialog always get a non-null context.
		if (this.context == null) {
			context = getActivity();
		}
		if (this.context == null) {
			context = VideoEditorApplication.getInstance();
		}
		initViews(inflater, rootView);
		// A new dialog is built each time the view is created, so it belongs to the current view's
		// lifetime.
		loadingDialog = ProgressWheelDialog.create(context);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		isViewCreated = true;
		// Covers the case where the visibility hint arrived before the view existed and could not
		// fetch then.
		refreshIfVisible();
		return rootView;
	}

	/**
	 * Fetches page 1 only when the adapter is empty. Returning to a tab that already shows data
	 * does not refetch.
	 */
	private void refreshIfVisible() {
		if (isViewCreated && isVisibleToUser) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				noDataLayout.setVisibility(View.GONE);
				if (adapter == null || adapter.getCount() == 0) {
					loadingDialog.show();
					currentPage = 1;
					isLoading = true;
					requestMaterials(currentPage, pageSize, 1, 0);
				}
			} else {
				if (adapter == null || adapter.getCount() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
				}
				hideLoading();
			}
		}
	}

	private void hideLoading() {
		// Skips dismissing when the dialog is not showing or the host activity is gone, finishing
		// or destroyed.
		if (null != loadingDialog && loadingDialog.isShowing() && activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 初始化页面控件、事件
	 */
	public void initViews(LayoutInflater inflater, View v) {
		listView = (SuperListview) v.findViewById(R.id.lv_emoji_list_material);
		listView.setRefreshListener(this);
		listView.setRefreshingColor(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue), getResources().getColor(
				R.color.green), getResources().getColor(R.color.red));
		listView.setupMoreListener( this, 1);
		listView.getList().setSelector(R.drawable.listview_select);
		noDataLayout = (RelativeLayout) v.findViewById(R.id.rl_nodata_material);
		reloadButton = (Button) v.findViewById(R.id.btn_reload_material_list);
		// A fresh, empty adapter is made with every view, which is what lets refreshIfVisible
		// request page 1 again after the view is rebuilt.
		adapter = new MaterialListViewAdapter(inflater, context, listView, showMode);
		listView.setAdapter(adapter);
		reloadButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reload resets to page 1 with loadType 0, so on success the list is replaced rather than
		// appended to.
		case R.id.btn_reload_material_list:
			if (NetworkUtil.isNetworkAvailable(context)) {
				loadingDialog.show();
				currentPage = 1;
				requestMaterials(currentPage, pageSize, 1, 0);
			} else {
				ToastUtil.show(R.string.network_bad, -1, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item may be the native-ad entry inserted by handler case 10, since it sits in the
		// same list as real materials.
		Material m = (Material) adapter.getItem(position);
		Intent intent = new Intent(context, MaterialDetailActivity.class);
		intent.putExtra("material", m);
		// Request code 5; onActivityResult only forwards to the superclass.
		startActivityForResult(intent, 5);
		
		MobclickAgent.onEvent(context, "CLICK_MATERIAL_STICKER_DETAIL");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.debug("MaterialStickerFragment", fragmentType + "===>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.debug("MaterialStickerFragment", fragmentType + "===>setUserVisibleHint=" + isVisibleToUser);
		if (isVisibleToUser) {
			// The visible fragment registers itself as the application's current fragment.
			// onResume repeats this when the fragment comes back while still visible.
			VideoEditorApplication.getInstance().currentFragment = this;
			this.isVisibleToUser = true;
		} else {
			this.isVisibleToUser = false;
		}

		// Before onAttach, a fragment made by the no-arg constructor has a null context, so no
		// fetch starts here. onCreateView's call to refreshIfVisible covers that case.
		if (isVisibleToUser && isLoading == false && context != null) {
			isLoading = true;

			// If no activity was stored, the fragment's current activity is used; without one, the
			// method returns before refreshing.
			if (activity == null) {
				if (getActivity() == null) {
					return;
				}
				activity = getActivity();
			}
			refreshIfVisible();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.isVisibleToUser) {
			VideoEditorApplication.getInstance().currentFragment = this;
		}
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	@Override
	public void onStart() {
		// Redraws rows when the fragment starts again, so download states changed elsewhere, for
		// example on the detail screen, become visible.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 从服务器端获取素材列表数据
	 * 
	 * @param pageIndex
	 *            页码
	 * @param itemCount
	 *            每页获取的数量
	 * @param materialType
	 *            素材类型
	 * @param loadType
	 *            加载类型0=第一次获取数据需要重置列表 1=分页加载插入到上一页下面
	 */
	private void requestMaterials(final int pageIndex, final int itemCount, final int materialType, final int loadType) {
		// Results never touch views on this thread. They go through handler as message 10 (first
		// page ok), 11 (extra page ok) or 2 (failure, with arg1 set to loadType).
		new Thread(new Runnable() {
			public void run() {
				try {
					// Example: pageIndex 2 and itemCount 50 add "&page=2&item=50", and a 1080 by
					// 1920 screen adds "&screenResolution=1080*1920".
					String url = ConfigServer.getMaterialUrl() + "getMaterialList";
					url += "&pkgname=" + VideoEditorApplication.packageName;
					url += "&page=" + pageIndex;
					url += "&item=" + itemCount;
					url += "&lang=" + VideoEditorApplication.language;
					url += "&osType=" + "1";
					url += "&materialType=" + materialType;
					url += "&versionCode=" + VideoEditorApplication.versionCode;
					url += "&versionName=" + UrlUtil.doubleUrlEncode(VideoEditorApplication.versionName);
					url += "&screenResolution=" + VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight;
					HttpClient httpClient = new DefaultHttpClient();
					// Only the connection timeout is set, to 15 seconds.
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
					HttpGet get = new HttpGet(url);
					HttpResponse response = httpClient.execute(get);
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity httpEntity = response.getEntity();
						String result = null;
						if (httpEntity != null) {
							// 获取返回的数据
							result = EntityUtils.toString(httpEntity);
							responseJson = result;

							JSONObject json = new JSONObject(result);
							// ret equal to 1 means success; any other value posts the failure
							// message. A missing "ret" key or malformed JSON throws and also ends
							// in message 2 through the catch block.
							int ret = json.getInt("ret");
							if (ret == 1) {// JSON获取成功
								if (loadType == 0) {
									handler.sendEmptyMessage(10);
								} else {
									handler.sendEmptyMessage(11);
								}
							} else {// 获取失败,没有更新
								LogUtil.debug("MaterialStickerFragment", "获取失败,没有更新......");
								handler.sendMessage(handler.obtainMessage(2, loadType, 0));
							}
						} else {
							handler.sendMessage(handler.obtainMessage(2, loadType, 0));
						}
					} else {
						handler.sendMessage(handler.obtainMessage(2, loadType, 0));
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.debug("MaterialStickerFragment", "连接服务器失败.....");
					handler.sendMessage(handler.obtainMessage(2, loadType, 0));
				}
			}
		}).start();
	}

	/*
	 * 下载进度的监听
	 */
	@Override
	public void onProgress(Object download) {
		// Progress is divided by 10 before posting: a reported 655 becomes 65 and shows as "65%".
		// Handler case 5 caps the value at 100 and ignores 0.
		SiteInfoBean bean = (SiteInfoBean) download;
		if (bean != null) {
			int process = bean.getProgress();
			process = process / 10;
			Message msg = handler.obtainMessage();
			msg.getData().putInt("materialID", bean.materialID);
			msg.getData().putInt("process", process);
			msg.what = 5;
			handler.sendMessage(msg);
		}
	}

	@Override
	public synchronized void onError(Exception e, String msg, Object download) {
		LogUtil.debug("MaterialStickerFragment", "updateProcess(Exception e, String msg,Object object)");
		LogUtil.debug("MaterialStickerFragment", "msg为" + msg);
		// The bean's state is set to 6 and the bean is serialized into the message, so handler
		// case 3 receives it with that state.
		SiteInfoBean bean = (SiteInfoBean) download;
		if (bean != null) {
			LogUtil.debug("MaterialStickerFragment", "bean.materialID为" + bean.materialID);
			LogUtil.debug("MaterialStickerFragment", "bean.state为" + bean.state);
			bean.state = 6;
			Bundle bundle = new Bundle();
			bundle.putString("msg", msg);
			bundle.putSerializable("item", bean);
			Message message = Message.obtain();
			message.setData(bundle);
			message.what = 3;
			handler.sendMessage(message);
		}
	}

	/*
	 * 下载完成
	 */
	@Override
	public void onFinish(Object download) {
		LogUtil.debug("MaterialStickerFragment", "updateFinish");
		SiteInfoBean bean = (SiteInfoBean) download;
		LogUtil.debug("MaterialStickerFragment", "materialID" + bean.materialID);
		LogUtil.debug("MaterialStickerFragment", "bean.sFileName" + bean.sFileName);
		LogUtil.debug("MaterialStickerFragment", "bean.sFilePath" + bean.sFilePath);
		LogUtil.debug("MaterialStickerFragment", "bean.materialOldVerCode" + bean.materialOldVerCode);
		LogUtil.debug("MaterialStickerFragment", "bean.materialVerCode" + bean.materialVerCode);
		LogUtil.debug("MaterialStickerFragment", "bean.fileSize" + bean.fileSize);
		LogUtil.debug("MaterialStickerFragment", "filePath" + bean.sFilePath + File.separator + bean.sFileName);

		// The full path is just the download folder plus the file name, joined with the platform
		// separator.
		String sFileName = bean.sFileName;
		String sFilePath = bean.sFilePath;
		String filePath = sFilePath + File.separator + sFileName;
		String sizeFilePath = filePath + ".size";

		LogUtil.debug("MaterialStickerFragment", "filePath" + filePath);
		LogUtil.debug("MaterialStickerFragment", "zipPath" + sFilePath);
		LogUtil.debug("MaterialStickerFragment", "zipName" + sFileName);
		LogUtil.debug("MaterialStickerFragment", "解压完成状态");
		// downloadLength is reset to 0 before the completion message is posted.
		bean.downloadLength = 0;
		Bundle bundle = new Bundle();
		bundle.putInt("materialID", bean.materialID);
		Message message = Message.obtain();
		message.setData(bundle);
		message.what = 4;
		handler.sendMessage(message);
	}

	/**
	 * 线程处理 由于涉及到更新UI，所以需要使用Handler来处理
	 */
	private Handler handler = new Handler() {
		// Runs on the thread whose Looper the handler was bound to when the fragment was
		// constructed. Every branch that touches views runs here, not on the download or request
		// threads.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SiteInfoBean bean = null;
			int materialID = -1;
			switch (msg.what) {
			case 2://获取数据失败
				hideLoading();
				listView.hideProgress();
				// arg1 == 1 marks a failed load-more, so the page advanced in onLoadMore is rolled
				// back. For example, currentPage 3 becomes 2, and the next scroll requests page 3
				// again.
				if (msg.arg1 == 1) {
					currentPage = currentPage - 1;
				}
				if ((responseJson == null || responseJson.equals("")) && (adapter == null || adapter.getCount() == 0)) {
					noDataLayout.setVisibility(View.VISIBLE);
				}
				ToastUtil.show(R.string.network_bad, -1, 0);
				break;
			case 3:// 下载失败
				bean = (SiteInfoBean) msg.getData().getSerializable("item");
				if (bean != null) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (listView != null) {
						// Row widgets are found by tag, so a row scrolled out of view gives null
						// and is simply skipped.
						Button bt = (Button) listView.findViewWithTag("state" + bean.materialID);
						if (bt != null) {
							bt.setText("Pause");
							bt.invalidate();
						}
					}
					// If free space is below the bytes still to fetch (fileSize minus
					// downloadLength), a storage-full toast is shown. Otherwise a network toast
					// appears only when offline.
					if (MaterialDownloadManager.getAvailableSpace() < bean.fileSize - bean.downloadLength) {
						ToastUtil.show(R.string.download_sd_full_fail, -1, 0);
					} else {
						if (!NetworkUtil.isNetworkAvailable(context)) {
							ToastUtil.show(R.string.network_bad, -1, 0);
						}
					}
				}
				break;
			case 4:// 解压完成
				materialID = msg.getData().getInt("materialID");
				if (listView != null) {
					// On completion the row's state button is hidden and its play icon shown.
					Button bt = (Button) listView.findViewWithTag("state" + materialID);
					if (bt != null) {
						bt.setVisibility(View.GONE);
					}
					ImageView iv = (ImageView) listView.findViewWithTag("play" + materialID);
					if (iv != null) {
						iv.setVisibility(View.VISIBLE);
					}
				} else {
					LogUtil.debug("MaterialStickerFragment", "gv_album_list为空");
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					LogUtil.debug("MaterialStickerFragment", "albumGridViewAdapter为空");
				}
				break;
			case 5:// 更新进度
				materialID = msg.getData().getInt("materialID");
				int process = msg.getData().getInt("process");
				if (process > 100) {
					process = 100;
				}
				if (listView != null) {
					// A progress of 0 leaves the label unchanged.
					if (process != 0) {
						TextView tv = (TextView) listView.findViewWithTag("process" + materialID);
						if (tv != null) {
							tv.setText(process + "%");
						}
					}
				}
				break;
			case 10:// 第一次加载数据成功
				hideLoading();
				noDataLayout.setVisibility(View.GONE);
				// The server sends relative icon and picture paths. Each gets the resource URL in
				// front, so a base "R/" and icon "a.png" become "R/a.png".
				MaterialResult m = new Gson().fromJson(responseJson, MaterialResult.class);
				String resourceURL = m.getResource_url();
				materialList = new ArrayList<Material>();
				materialList = m.getMateriallist();
				for (int i = 0; i < materialList.size(); i++) {
					materialList.get(i).setMaterial_icon(resourceURL + materialList.get(i).getMaterial_icon());
					materialList.get(i).setMaterial_pic(resourceURL + materialList.get(i).getMaterial_pic());
				}
				// Marks each material with its local download state before the list is shown.
				MaterialDownloadManager.updateDownloadStates(context,materialList);
				
				//检查是否存在原生广告
				if (FaceBookNativeAdForMaterialList.getInstace().material != null && FaceBookNativeAdForMaterialList.getInstace().getNextNativeAd() != null) {
					int index = (int)(Math.random()*3 + 1);
					if (materialList.size() >= 1) {
					 	if (materialList.size() <= 3) {
					 			index = (int) (Math.random() * materialList.size()) + 1;
							} else {
								index = (int) (Math.random() * 4) + 1;
							}
					 	materialList.add(index, FaceBookNativeAdForMaterialList.getInstace().material);
					 }
				}else if (PingStartUtilAdMaterialListSolo.getInstace().getNextNativeAd() != null) {
					int index = (int)(Math.random()*3 + 1);
					if (materialList.size() >= 1) {
					 	if (materialList.size() <= 3) {
					 			index = (int) (Math.random() * materialList.size()) + 1;
							} else {
								index = (int) (Math.random() * 4) + 1;
							}
					 	materialList.add(index, PingStartUtilAdMaterialListSolo.getInstace().material);
					 }
				}
				// A first-page load resets paging and replaces the adapter contents.
				currentPage = 1;
				adapter.clear();
				adapter.setList(materialList, true);
				listView.hideMoreProgress();
				break;
			case 11:// 获取更多数据成功
				hideLoading();
				noDataLayout.setVisibility(View.GONE);
				// Only the newly fetched page is parsed and prefixed. It is appended to
				// materialList and passed to the adapter on its own.
				MaterialResult morem = new Gson().fromJson(responseJson, MaterialResult.class);
				String moreResourceURL = morem.getResource_url();
				moreMaterialList = new ArrayList<Material>();
				moreMaterialList = morem.getMateriallist();
				for (int i = 0; i < moreMaterialList.size(); i++) {
					moreMaterialList.get(i).setMaterial_icon(moreResourceURL + moreMaterialList.get(i).getMaterial_icon());
					moreMaterialList.get(i).setMaterial_pic(moreResourceURL + moreMaterialList.get(i).getMaterial_pic());
				}
				MaterialDownloadManager.updateDownloadStates(context, moreMaterialList);
				materialList.addAll(moreMaterialList);
				adapter.setList(moreMaterialList,true);
				listView.hideMoreProgress();
				break;
			default:
				break;
			}
		}
	};

	// 加载更多
	@Override
	public void onLoadMore(int count, int limit, int total) {
		// More pages are requested only while every loaded page was full. For example, count 50
		// with currentPage 1 gives 1 >= 1 and requests page 2, while count 73 with currentPage 2
		// gives 1 < 2 and stops.
		if (count / pageSize >= currentPage) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				currentPage = currentPage + 1;
				listView.showMoreProgress();
				requestMaterials(currentPage, pageSize, 1, 1);
			} else {
				ToastUtil.show(R.string.network_bad, -1, 0);
				listView.hideMoreProgress();
			}
		} else {
			listView.hideMoreProgress();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1 with loadType 0, replacing the list without showing the
		// loading dialog.
		if (NetworkUtil.isNetworkAvailable(context)) {
			currentPage = 1;
			requestMaterials(currentPage, pageSize, 1, 0);
		} else {
			ToastUtil.show(R.string.network_bad, -1, 0);
		}
	}

}
