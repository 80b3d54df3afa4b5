/*
 * Shows a paged, pull-to-refresh list of audio materials fetched from a server, and hands the
 * chosen item's local audio path back to the host activity. Loading starts in tryLoad, but only
 * once the view exists and the page is visible to the user. fetchPage then runs SoundListTask off
 * the main thread; the result is kept in responseJson and turned into a message for
 * messageHandler. Message 10 replaces the list with a first page, message 11 appends a later page
 * and message 2 reports failure. onProgress, onError and onFinish post download updates to the
 * same handler, which edits row views found by tag.
 */
package com.obsavel.videoeditor.material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.obsavel.videoeditor.activity.BaseFragment;
import com.obsavel.videoeditor.activity.MaterialCategoryActivity;
import com.obsavel.videoeditor.adapter.MaterialAudioAdapter;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMaterialList;
import com.obsavel.videoeditor.ads.PingStartUtilAdMaterialListSolo;
import com.obsavel.videoeditor.data.ServerApi;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MaterialResult;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.OnLoadMoreListener;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's refresh, load-more, click and adapter-action listener, and as the download
 * listener, so every list and download event ends up in this one object.
 */
public class MaterialThemeFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener,
		MaterialAudioAdapter.OnMaterialActionListener,
		MaterialDownloadListener, OnLoadMoreListener {

	private Activity activity;
	private Context context;

	/**
	 * These fields are restored from the arguments bundle in onCreateView, so the values set in
	 * the constructor survive only through that bundle.
	 */
	private boolean pushOpen = false;
	private int type = 0;
	private int categoryType = 0;
	/**
	 * Holds the server's paging cursor. Each response overwrites it and the next request sends it
	 * as startId; refresh and reload reset it to 0.
	 */
	private int nextStartId = 0;
	/**
	 * Set when a load is started from setUserVisibleHint or tryLoad, which keeps the first
	 * visibility change from starting a second load.
	 */
	private boolean dataLoaded = false;
	private boolean viewCreated = false;
	/**
	 * Both must be true before tryLoad fetches anything, because visibility can be reported before
	 * or after the view is created.
	 */
	private boolean userVisible = false;
	/**
	 * Counts the pages shown so far. onLoadMore compares it with itemsCount / pageSize to decide
	 * whether a full last page suggests more data.
	 */
	private int pageNo = 1;
	private int pageSize = 50;
	/**
	 * Keeps the raw text of the last non-null response; handleResult sets it and cases 10 and 11
	 * parse it again with Gson.
	 */
	private String responseJson;
	/**
	 * Set to 0 for a first-page load and 1 for load-more. handleResult reads it to choose between
	 * message 10 (replace) and message 11 (append).
	 */
	private int loadMode;

	/**
	 * The single in-flight list request; fetchPage cancels it before starting another, so a
	 * cancelled task's onPostExecute never runs.
	 */
	private SoundListTask loadTask;

	// View
	private SuperListview listView;
	private MaterialAudioAdapter adapter;
	private RelativeLayout noDataLayout;
	private Button reloadButton;
	private ProgressWheelDialog loadingDialog;
	public Handler uiHandler;

	// data
	private ArrayList<Material> materials;
	private ArrayList<Material> nextPage;

	/**
	 * The framework recreates fragments through the no-argument constructor, which is why
	 * onCreateView reads the arguments bundle rather than fields set by the other constructor.
	 */
	public MaterialThemeFragment() {
	}

	public MaterialThemeFragment(Context c, int type, Boolean pushOpen,
			int categoryType) {
		// The arguments saved here are what onCreateView later reads back.
		LogUtil.info("MaterialAudioFragment", type + "===>initFragment");
		context = c;
		activity = (Activity) c;
		dataLoaded = false;
		this.type = type;
		this.pushOpen = pushOpen;
		this.categoryType = categoryType;
		Bundle args = new Bundle();
		args.putBoolean("isload", dataLoaded);
		args.putInt("type", this.type);
		args.putBoolean("pushOpen", this.pushOpen);
		args.putInt("categoryType", this.categoryType);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_material_theme,
				container, false);

		// Falls back first to the attached activity, then to the application instance, so
		// initViews and the dialog always have a context.
		if (context == null) {
			context = getActivity();
		}
		if (context == null) {
			context = VideoEditorApplication.getInstance();
		}

		Bundle args = getArguments();
		dataLoaded = args.getBoolean("isload");
		type = args.getInt("type");
		pushOpen = args.getBoolean("pushOpen");
		categoryType = args.getInt("categoryType", 0);
		// initViews must run before tryLoad, since tryLoad reads noDataLayout and adapter.
		initViews(inflater, view);
		loadingDialog = ProgressWheelDialog.create(context);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Marks the view as ready and then retries the load, covering the case where the page
		// became visible before its view existed.
		viewCreated = true;
		tryLoad();
		return view;
	}

	/**
	 * Fetches only when the view is ready, the page is visible and the adapter holds no rows, so
	 * returning to a filled page does not reload it. With no network it shows the no-data layout
	 * only if nothing is listed.
	 */
	private void tryLoad() {
		if (viewCreated && userVisible) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				noDataLayout.setVisibility(View.GONE);
				if (adapter == null || adapter.getCount() == 0) {
					nextStartId = 0;
					loadingDialog.show();
					pageNo = 1;
					loadMode = 0;
					dataLoaded = true;
					fetchPage(0);
				}
			} else {
				if (adapter == null || adapter.getCount() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
				}
				dismissLoading();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		dataLoaded = false;
		context = this.activity;
		this.activity = activity;
		// Creates uiHandler on the thread calling onAttach; nothing in this class posts to it.
		uiHandler = new Handler();
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers this page as the application's current fragment only while it is the one the
		// user sees, matching setUserVisibleHint.
		if (userVisible) {
			VideoEditorApplication.getInstance().currentFragment = this;
		}
		com.umeng.analytics.MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(activity);
		if (adapter != null) {
			// Stops any preview playback so audio does not continue while the page is paused.
			adapter.stopPlaying();
		}
	}

	private void initViews(LayoutInflater inflater, View view) {
		listView = (SuperListview) view
				.findViewById(R.id.lv_theme_list_material);
		listView.setRefreshListener(this);
		listView.setRefreshingColor(getResources().getColor(R.color.orange),
				getResources().getColor(R.color.blue), getResources()
						.getColor(R.color.green), getResources()
						.getColor(R.color.red));
		// Registers this fragment for load-more callbacks; onLoadMore decides whether another page
		// is actually requested.
		listView.setupMoreListener(this, 1);
		noDataLayout = (RelativeLayout) view
				.findViewById(R.id.rl_nodata_material);
		reloadButton = (Button) view
				.findViewById(R.id.btn_reload_material_list);
		// The adapter reports actions back through onDownloadClick, and is created before any data
		// arrives so tryLoad can check its count.
		adapter = new MaterialAudioAdapter(context, pushOpen, categoryType);
		adapter.setOnMaterialActionListener(this);
		listView.setAdapter(adapter);
		reloadButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the flag so the next time the page becomes visible it may load again.
		dataLoaded = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		// Asks the adapter to redraw all rows before the fragment starts again.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onStart();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The flag is updated before the load check below, because tryLoad requires userVisible to
		// be true.
		if (isVisibleToUser) {
			userVisible = true;
			VideoEditorApplication.getInstance().currentFragment = this;
		} else {
			userVisible = false;
		}
		if (isVisibleToUser) {
			if (!dataLoaded) {
				if (context != null) {
					dataLoaded = true;
					// Stops without loading when no activity is available yet. dataLoaded is
					// already true at this point, but onCreateView resets it from the arguments.
					if (activity == null) {
						if (getActivity() == null) {
							return;
						} else {
							activity = getActivity();
						}
					}
					tryLoad();
				}
			}

		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * The page argument is not read; loadMode, nextStartId and pageNo, set by the caller, decide
	 * what is requested and how the result is applied.
	 */
	private void fetchPage(int page) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			if (adapter == null || adapter.getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				dismissLoading();
			}
			return;
		}
		// Cancelling the previous task means only the newest request's result reaches
		// handleResult.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new SoundListTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Dismisses the dialog only while it is showing and the host activity is neither finishing nor
	 * destroyed.
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()
				&& activity != null && !activity.isFinishing()
				&& !VideoEditorApplication.isActivityDestroyed(activity)) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onProgress(Object object) {
		SiteInfoBean siteInfoBean = (SiteInfoBean) object;
		if (siteInfoBean != null && object != null) {
			int process = siteInfoBean.getProgress();
			int mid = siteInfoBean.materialID;
			// Divides the reported progress by 10, and case 5 caps the result at 100. For example,
			// 537 becomes 53 and shows "53%", while 1200 becomes 120 and is capped to "100%".
			process = process / 10;
			Message message = messageHandler.obtainMessage();
			message.getData().putInt("materialID", mid);
			message.getData().putInt("process", process);
			message.what = 5;
			messageHandler.sendMessage(message);
		}
	}

	@Override
	public synchronized void onError(Exception exception, String msg,
			Object object) {
		LogUtil.debug("MaterialAudioFragment",
				"updateProcess(Exception e, String msg,Object object)");
		LogUtil.debug("MaterialAudioFragment", "msg为" + msg);
		SiteInfoBean siteInfoBean = (SiteInfoBean) object;

		if (siteInfoBean != null) {
			LogUtil.debug("MaterialAudioFragment", "bean.materialID为"
					+ siteInfoBean.materialID);
			LogUtil.debug("MaterialAudioFragment", "bean.state为" + siteInfoBean.state);
			// Sets the bean's state to 6 and sends it with the message, so case 3 gets the bean
			// with this state.
			siteInfoBean.state = 6;
			Bundle b = new Bundle();
			b.putString("msg", msg);
			b.putSerializable("item", siteInfoBean);
			Message message = Message.obtain();
			message.setData(b);
			message.what = 3;
			messageHandler.sendMessage(message);
		}

	}

	@Override
	public void onFinish(Object object) {
		LogUtil.debug("MaterialAudioFragment", "updateFinish");
		SiteInfoBean bean = (SiteInfoBean) object;
		LogUtil.debug("MaterialAudioFragment", "materialID" + bean.materialID);
		LogUtil.debug("MaterialAudioFragment", "bean.sFileName" + bean.sFileName);
		LogUtil.debug("MaterialAudioFragment", "bean.sFilePath" + bean.sFilePath);
		LogUtil.debug("MaterialAudioFragment", "bean.materialOldVerCode"
				+ bean.materialOldVerCode);
		LogUtil.debug("MaterialAudioFragment", "bean.materialVerCode"
				+ bean.materialVerCode);
		LogUtil.debug("MaterialAudioFragment", "bean.fileSize" + bean.fileSize);
		LogUtil.debug(
				"MaterialAudioFragment",
				"filePath" + bean.sFilePath + File.separator
						+ bean.sFileName);
		String zipName = bean.sFileName;
		String zipPath = bean.sFilePath;
		// The path and the size path below are built only for logging; the completed download is
		// reported by material id alone.
		String filePath = zipPath + File.separator + zipName;
		String fileSize = filePath + ".size";
		LogUtil.debug("MaterialAudioFragment", "filePath" + filePath);
		LogUtil.debug("MaterialAudioFragment", "zipPath" + zipPath);
		LogUtil.debug("MaterialAudioFragment", "zipName" + zipName);
		LogUtil.debug("MaterialAudioFragment", "解压完成状态");
		// Resets the downloaded byte count on the bean before the row is switched to its finished
		// look in case 4.
		bean.downloadLength = 0;
		Bundle b = new Bundle();
		b.putInt("materialID", bean.materialID);
		Message message = Message.obtain();
		message.setData(b);
		message.what = 4;
		messageHandler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload_material_list:
			// Reload starts a fresh first-page load with the blocking dialog, resetting the same
			// paging state as onRefresh.
			if (NetworkUtil.isNetworkAvailable(context)) {
				loadingDialog.show();
				pageNo = 1;
				nextStartId = 0;
				loadMode = 0;
				fetchPage(0);
			} else {
				ToastUtil.show(R.string.network_bad,-1,0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onLoadMore(int itemsCount, int maxLastVisiblePosition,
			int maxItemLastPosition) {
		// A full last page suggests more data. With pageSize 50 and pageNo 1, 50 items give 1 >=
		// 1, so page 2 is requested and pageNo becomes 2; 49 items give 0 < 1 and only hide the
		// footer.
		if (itemsCount / pageSize >= pageNo) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				// pageNo is increased before the request; case 2 decreases it again if this
				// load-more fails.
				pageNo++;
				listView.showMoreProgress();
				loadMode = 1;
				fetchPage(1);
			} else {
				ToastUtil.show(R.string.network_bad,-1,0);
				listView.hideMoreProgress();
			}
		} else {
			listView.hideMoreProgress();
		}
	}

	@Override
	public void onRefresh() {
		if (NetworkUtil.isNetworkAvailable(context)) {
			pageNo = 1;
			nextStartId = 0;
			loadMode = 0;
			fetchPage(0);
		} else {
			ToastUtil.show(R.string.network_bad,-1,0);
		}
	}

	@Override
	public void onDownloadClick(MaterialAudioAdapter adapter, Material material) {
		// Builds the expected local file for the item; for id 12 this is the material directory
		// followed by 12material/audio.mp3.
		String filePath = FileManager.getMaterialDir() + File.separator
				+ material.getId() + "material"
				+ File.separator + "audio.mp3";
		Intent intent = new Intent();
		intent.putExtra("extra_data", filePath);
		// The cast requires the host to be MaterialCategoryActivity. The path goes back as result
		// code 1 under extra_data and the host closes.
		MaterialCategoryActivity activity = (MaterialCategoryActivity) getActivity();
		activity.setResult(1, intent);
		activity.finish();
	}

	/**
	 * Built with the no-argument Handler constructor when the fragment is constructed, so messages
	 * run on that thread's looper. All list and row updates happen here rather than on the task or
	 * download threads.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle;
			String materialID;
			String process;
			switch (msg.what) {
			case 2:
				dismissLoading();
				listView.hideProgress();
				// Undoes the pageNo increase from onLoadMore, so the same page is asked for again
				// on the next scroll.
				if (loadMode == 1) {
					pageNo--;
					listView.hideMoreProgress();
				}
				// 获取失败,或没有更新
				if (responseJson == null || responseJson.equals("")) {
					if (adapter == null || adapter.getCount() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
					}
				}
				ToastUtil.show(R.string.network_bad,-1,0);
				break;
			case 10: {
				dismissLoading();
				noDataLayout.setVisibility(View.GONE);
				Gson gson = new Gson();
				MaterialResult materialResult = gson.fromJson(responseJson,
						MaterialResult.class);
				String resource_url = materialResult.getResource_url();
				materials = new ArrayList<Material>();
				// This replaces the list built on the line above, so materials becomes the list
				// Gson parsed, or an empty list when the response has no materiallist.
				materials = materialResult.getMateriallist();
				for (int i = 0; i < materials.size(); i++) {
					// Each icon and picture value is relative, so the response's resource_url is
					// put in front; a base R and an icon a.png become R followed by a.png.
					materials.get(i).setMaterial_icon(
							resource_url + materials.get(i).getMaterial_icon());
					materials.get(i).setMaterial_pic(
							resource_url + materials.get(i).getMaterial_pic());
				}

				MaterialDownloadManager.updateDownloadStates(context, materials);
				// Facebook advertising and data display methods
				if (FaceBookNativeAdForMaterialList.getInstace().material != null
						&& FaceBookNativeAdForMaterialList.getInstace()
								.getNextNativeAd() != null) {
					int insertPosition = (int) (Math.random() * 3.0) + 1;
					// With 1 to 3 items the index is drawn from 1 to the list size, which may
					// append at the end; with more items it is drawn from 1 to 4. For size 2 the
					// ad lands at index 1 or 2.
					if (materials.size() >= 1) {
						if (materials.size() <= 3) {
							insertPosition = (int) (Math.random() * materials
									.size()) + 1;
						} else {
							insertPosition = (int) (Math.random() * 4.0) + 1;
						}
						materials.add(insertPosition,
								FaceBookNativeAdForMaterialList.getInstace().material);
					}
				} else if (PingStartUtilAdMaterialListSolo.getInstace()
						.getNextNativeAd() != null) {
					int insertPosition = (int) (Math.random() * 3.0) + 1;
					if (materials.size() >= 1) {
						if (materials.size() <= 3) {
							insertPosition = (int) (Math.random() * materials
									.size()) + 1;
						} else {
							insertPosition = (int) (Math.random() * 4.0) + 1;
						}
						materials.add(insertPosition,
								PingStartUtilAdMaterialListSolo.getInstace().material);
					}
				}
				// A first page resets paging and fully replaces the adapter contents.
				pageNo = 1;
				adapter.clearMaterials();
				adapter.addMaterials(materials, true);
				listView.hideMoreProgress();
				break;
			}
			case 11: {
				dismissLoading();
				noDataLayout.setVisibility(View.GONE);
				Gson gson = new Gson();
				MaterialResult materialResult = gson.fromJson(responseJson,
						MaterialResult.class);
				String resource_url = materialResult.getResource_url();
				nextPage = new ArrayList<Material>();
				nextPage = materialResult.getMateriallist();
				for (int i = 0; i < nextPage.size(); i++) {
					nextPage.get(i).setMaterial_icon(
							resource_url + nextPage.get(i).getMaterial_icon());
					nextPage.get(i).setMaterial_pic(
							resource_url + nextPage.get(i).getMaterial_pic());
				}

				MaterialDownloadManager.updateDownloadStates(context, nextPage);
				// The new page is appended to the full list kept here, while the adapter receives
				// only the new page.
				materials.addAll(nextPage);
				adapter.setMaterials(nextPage);
				listView.hideMoreProgress();
				break;
			}
			case 3:
				bundle = msg.getData();
				SiteInfoBean material = (SiteInfoBean) bundle
						.getSerializable("item");
				if (material != null) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (listView != null) {
						// Row widgets are found by tags built from the material id, such as
						// "state" plus the id, so this works only for rows currently present in
						// the list.
						Button mButton = (Button) listView
								.findViewWithTag("state"
										+ material.materialID);
						if (mButton != null) {
							mButton.setText("Pause");
							mButton.invalidate();
						}
					}

					// Picks the error toast: free space below the remaining bytes means a full
					// card. For example, a 5,000,000-byte file with 2,000,000 downloaded needs
					// 3,000,000 available; otherwise a network toast is shown only when there is
					// no network.
					if (MaterialDownloadManager.getAvailableSpace() < (material.fileSize - material.downloadLength)) {
					ToastUtil.show(R.string.download_sd_full_fail,-1,0);
					} else if (!NetworkUtil.isNetworkAvailable(context)) {
						ToastUtil.show(R.string.network_bad,-1,0);
					}
				}
				break;
			case 4:
				com.umeng.analytics.MobclickAgent.onEvent(activity,
						"DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
				bundle = msg.getData();
				int mid = bundle.getInt("materialID");
				if (listView == null) {
					LogUtil.debug("MaterialAudioFragment", "gv_album_list为空");
				} else {
					// On completion the state button is hidden and the play icon for the same id
					// is shown.
					Button mButton = (Button) listView.findViewWithTag("state"
							+ mid);
					if (mButton != null) {
						mButton.setVisibility(View.GONE);
					}
					ImageView mImageView = (ImageView) listView
							.findViewWithTag("play" + mid);
					if (mImageView != null) {
						mImageView.setVisibility(View.VISIBLE);
					}
				}
				if (adapter == null) {
					LogUtil.debug("MaterialAudioFragment", "albumGridViewAdapter为空");
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case 5:
				bundle = msg.getData();
				int mid2 = bundle.getInt("materialID");
				int process_int = bundle.getInt("process");
				process_int = process_int > 100 ? 100 : process_int;
				materialID = mid2 + "";
				process = process_int + "%";
				if (listView != null) {
					// A progress of 0 leaves the label's current text unchanged.
					if(process_int != 0 ) {
						TextView mTextView = (TextView) listView
								.findViewWithTag("process" + materialID);
						if (mTextView != null) {
							mTextView.setText(process);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private class SoundListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return fetchSoundList(params);
		}

		/**
		 * Builds the request as JSON; nextStartId supplies the paging cursor. If building fails,
		 * requestString stays empty and is still sent.
		 */
		protected String fetchSoundList(Void... params) {
			String requestString = "";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("versionName", VideoEditorApplication.versionName);
				jsonObject.put("versionCode", VideoEditorApplication.versionCode);
				jsonObject.put("lang", VideoEditorApplication.language);
				jsonObject.put("startId", nextStartId);
				jsonObject.put("actionId", "/soundClient/getSounds.htm?");
				jsonObject.put("pkgName", VideoEditorApplication.packageName);
				jsonObject.put("osType", "1");
				jsonObject.put("materialType", "4");// 音频素材类型ID为4
				jsonObject.put("screenResolution", VideoEditorApplication.screenWidth
						+ "*" + VideoEditorApplication.screenHeight);
				requestString = jsonObject.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String strData = ServerApi.fetchZoneData("/soundClient/getSounds.htm?", requestString);
			return strData;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		/**
		 * Runs on the main thread after the request. Both nextStartId and retCode must parse; a
		 * JSONException posts no message and leaves the list unchanged.
		 */
		protected void handleResult(String result) {
			dismissLoading();
			if (result != null) {
				try {
					responseJson = result;
					JSONObject jsonObject = new JSONObject(result);
					// The cursor is stored before retCode is checked, so a response with a failing
					// code still advances it.
					nextStartId = jsonObject.getInt("nextStartId");
					int retCode = jsonObject.getInt("retCode");
					if (retCode == 1) {
						if (loadMode == 0) {
							messageHandler.sendEmptyMessage(10);
						} else {
							messageHandler.sendEmptyMessage(11);
						}
					} else {
						// 获取失败,或没有更新
						LogUtil.debug("MaterialAudioFragment", "获取失败,没有更新......");
						messageHandler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				LogUtil.debug("MaterialAudioFragment", "获取失败,没有更新......");
				messageHandler.sendEmptyMessage(2);
			}
		}

		private void handleCancel(String result) {
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onCancelled(String result) {
			// Cancelled tasks end here instead of onPostExecute, so a superseded response is never
			// applied.
			handleCancel(result);
		}
	}
}
