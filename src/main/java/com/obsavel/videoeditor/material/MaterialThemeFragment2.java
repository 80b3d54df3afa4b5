/*
 * Shows an online, paged list of theme materials and mirrors download progress for them. Loading
 * starts only once both the view exists (dataReady) and the fragment is visible (userVisible).
 * requestMaterials sends the request, and VideoShowActionApiCallBake stores the raw JSON and
 * nextStartId. messageHandler then parses it, prefixes resource URLs, may insert a native ad item
 * and fills the adapter. While visible, the fragment registers itself as the application's
 * download listener, and onProgress, onError and onFinish turn download events into messages that
 * update row views found by tag.
 */
package com.obsavel.videoeditor.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseFragment;
import com.obsavel.videoeditor.activity.ThemeVideoPriviewDialogActivity;
import com.obsavel.videoeditor.adapter.MaterialThemeAdapter;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMaterialList;
import com.obsavel.videoeditor.ads.PingStartUtilAdMaterialListSolo;
import com.obsavel.videoeditor.bean.ThemeRequestParam;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MaterialResult;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.OnLoadMoreListener;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MaterialThemeFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, VSApiInterFace,
        MaterialDownloadListener, OnLoadMoreListener {
    private SuperListview listView;
    private MaterialThemeAdapter adapter;
    private ArrayList<Material> materials;
    /**
     * Items from the latest load-more response; they are appended to materials and passed on to
     * the adapter.
     */
    private ArrayList<Material> moreMaterials;

    private ProgressWheelDialog progressDialog;
    private RelativeLayout noDataLayout;
    private Button reloadButton;
    /**
     * Paging cursor returned by the server as nextStartId and sent back as the start id; reset to
     * 0 before every first-page request.
     */
    private int nextStartId = 0;
    public Handler handler;
    private int index = 0;
    /**
     * Raw body of the last successful response, parsed later by messageHandler; case 2 also uses
     * its absence to decide whether to show the empty layout.
     */
    private String responseJson;
    /**
     * 0 for a first-page load and 1 for load-more; it picks message 10 or 11 after a response and
     * decides whether a failure rolls back page.
     */
    private int requestType;
    /**
     * Set once onCreateView has built the views and dialog, because loadIfReady touches
     * noDataLayout and progressDialog.
     */
    private boolean dataReady = false;
    private boolean userVisible = false;
    private boolean localOnly;


    private VSCommunityRequest request;

    /**
     * Load-more page counter starting at 1, compared in onLoadMore with the item count divided by
     * pageSize.
     */
    private int page = 1;

    private int pageSize = 50;


    /**
     * Runs all list and row updates on the looper of the thread that created the fragment. Message
     * codes: 2 request failure, 3 download error, 4 download finished, 5 download progress, 10
     * first page loaded, 11 next page loaded.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    dismissDialog();
                    // The empty layout appears only when nothing was ever received and the list is
                    // empty, so a failed refresh keeps existing rows.
                    if ((responseJson == null || responseJson.equals(""))
                            && (adapter == null || adapter.getCount() == 0)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.show(R.string.network_bad, -1, 0);
                    // Undoes the increment made in onLoadMore so the same page is asked for next
                    // time; for example, page 3 drops back to 2.
                    if (requestType == 1 && page > 1) {
                        page--;
                    }
                    listView.hideProgress();

                    break;

                case 3:

                    SiteInfoBean bean = (SiteInfoBean) msg.getData().getSerializable("item");

                    if (bean != null) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (listView != null) {
                            // Row views are found by tags built from the material id, for example
                            // "state12" for material 12; rows not currently in the list's view
                            // hierarchy give null and are skipped.
                            Button stateBtn = (Button) listView.findViewWithTag("state" + bean.materialID);
                            if (stateBtn != null) {
                                stateBtn.setText("Pause");
                                stateBtn.invalidate();
                            }
                        }
                        // Compares free space with the bytes still to fetch. With fileSize
                        // 5,000,000 and downloadLength 2,000,000, less than 3,000,000 free bytes
                        // gives the storage-full toast; otherwise a network toast appears only
                        // when there is no network.
                        if (MaterialDownloadManager.getAvailableSpace() < bean.fileSize - bean.downloadLength) {
                            //空间不足
                            ToastUtil.show(R.string.download_sd_full_fail, -1, 0);
                        } else {
                            if (!NetworkUtil.isNetworkAvailable(context)) {

                                ToastUtil.show(R.string.network_bad, -1, 0);

                            }
                        }
                    }

                    break;

                case 4:
                    int materialId = msg.getData().getInt("materialID");

                    if (listView != null) {
                        Button stateBtn = (Button) listView.findViewWithTag("state" + materialId);
                        if (stateBtn != null) {
                            // A finished material swaps its state button for the play button.
                            stateBtn.setVisibility(View.GONE);
                        }

                        ImageView playBtn = (ImageView) listView.findViewWithTag("play" + materialId);
                        if (playBtn != null) {
                            playBtn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LogUtil.debug("MaterialThemeFragment", "gv_album_list为空");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        LogUtil.debug("MaterialThemeFragment", "albumGridViewAdapter为空");
                    }

                    break;

                case 5:
                    int materialId2 = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");
                    // Caps the percentage at 100; for example, a raw progress of 1030 becomes 103
                    // in onProgress and is shown as 100%.
                    if (process > 100) {
                        process = 100;
                    }

                    // A zero value leaves the label unchanged.
                    if (listView != null && process != 0) {
                        TextView processText = (TextView) listView.findViewWithTag("process" + materialId2);
                        if (processText != null) {
                            processText.setText(process + "%");
                        }
                    }
                    break;

                case 10:
                    dismissDialog();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    MaterialResult materialResult = gson.fromJson(responseJson, MaterialResult.class);

                    // Icon and picture paths in the response are relative; each gets the resource
                    // URL prepended before the adapter sees it.
                    String resUrl = materialResult.getResource_url();
                    materials = new ArrayList<Material>();
                    materials = materialResult.getMateriallist();

                    for (int i = 0; i < materials.size(); i++) {
                        materials.get(i).setMaterial_icon(resUrl + materials.get(i).getMaterial_icon());
                        materials.get(i).setMaterial_pic(resUrl + materials.get(i).getMaterial_pic());
                    }
                    MaterialDownloadManager.updateDownloadStates(context, materials);

                    // A Facebook ad item is preferred when that source has both a material and a
                    // next ad; otherwise a PingStart item is used if that source has a next ad.
                    // With an empty result, nothing is inserted.
                    if (FaceBookNativeAdForMaterialList.getInstace().material != null
                            && FaceBookNativeAdForMaterialList.getInstace().getNextNativeAd() != null) {
                        int randomNum = (int) (Math.random() * 3 + 1);
                        if (materials.size() >= 1) {
                            int index = 1;
                            // Insert position: with 1 to 3 items it is random from 1 to the size,
                            // so size 2 gives 1 or 2, and 2 appends; with more items it is random
                            // from 1 to 4. Position 0 is never chosen, so the ad never comes
                            // first.
                            if (materials.size() <= 3) {
                                randomNum = (int) (Math.random() * materials.size() + 1);
                                index = randomNum;
                            } else {
                                index = (int) (Math.random() * 4 + 1);
                            }
                            materials.add(index, FaceBookNativeAdForMaterialList.getInstace().material);

                        }

                    } else if (PingStartUtilAdMaterialListSolo.getInstace().getNextNativeAd() != null ) {
                        int randomNum = (int) (Math.random() * 3 + 1);
                        if (materials.size() >= 1 ) {
                            int index = 1;
                            if (materials.size() <= 3) {
                                randomNum = (int) (Math.random() * materials.size() + 1);
                                index = randomNum;
                            } else {
                                index = (int) (Math.random() * 4 + 1);
                            }
                            materials.add(index, PingStartUtilAdMaterialListSolo.getInstace().material);
                        }
                    }

                    // A first-page load resets paging and replaces the adapter's contents.
                    page = 1;
                    adapter.clearList();
                    adapter.setList(materials, true);
                    listView.hideProgress();

                    break;

                case 11:
                    dismissDialog();
                    noDataLayout.setVisibility(View.GONE);
                    gson = new Gson();
                    materialResult = gson.fromJson(responseJson, MaterialResult.class);

                    String resUrl2 = materialResult.getResource_url();
                    moreMaterials = new ArrayList<Material>();
                    moreMaterials = materialResult.getMateriallist();

                    for (int i = 0; i < moreMaterials.size(); i++) {
                        moreMaterials.get(i).setMaterial_icon(resUrl2 + moreMaterials.get(i).getMaterial_icon());
                        moreMaterials.get(i).setMaterial_pic(resUrl2 + moreMaterials.get(i).getMaterial_pic());
                    }
                    MaterialDownloadManager.updateDownloadStates(context, moreMaterials);

                    // materials keeps the combined list, while the adapter is given only the new
                    // page through setList.
                    materials.addAll(moreMaterials);

                    adapter.setList(moreMaterials, true);

                    listView.hideProgress();

                    break;
            }
        }
    };
    private Context context;
    private Activity activity;
    private boolean loading;


    public MaterialThemeFragment2() {
    }

    /**
     * The context must be an Activity because it is cast; position is kept in index, and localOnly
     * is handed to the adapter in initViews.
     */
    public MaterialThemeFragment2(Context context, int position, Boolean localOnly) {
        LogUtil.verbose("MaterialThemeFragment", position + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        loading = false;
        this.index = position;
        this.localOnly = localOnly;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_material_theme, container, false);
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        initViews(inflater, view);
        progressDialog = ProgressWheelDialog.create(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        dataReady = true;

        // Covers the case where the fragment became visible before its view existed.
        loadIfReady();
        return view;
    }

    private void loadIfReady() {
        // Requests only when the view is built and the fragment is visible, and only if the list
        // is still empty, so returning to the tab keeps loaded rows instead of fetching again.
        if (dataReady && userVisible) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                noDataLayout.setVisibility(View.GONE);


                if (adapter == null || adapter == null || adapter.getCount() == 0) {
                    nextStartId = 0;
                    progressDialog.show();
                    page = 1;
                    requestType = 0;
                    loading = true;
                    requestMaterials(0);
                }

            } else {
                // Without a network, the empty layout is shown only when there is nothing to
                // display.
                if (adapter == null || adapter == null
                        || adapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                dismissDialog();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        loading = false;
        this.context = this.activity;
        this.activity = activity;
        // Public handler recreated on each attach, separate from messageHandler.
        handler = new Handler();
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The application holds a single downloadListener field, so the visible fragment reclaims
        // it on resume and redraws rows whose download state may have changed meanwhile.
        if (userVisible) {
            VideoEditorApplication.getInstance().downloadListener = MaterialThemeFragment2.this;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        MobclickAgent.onResume(activity);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);

    }


    private void initViews(LayoutInflater inflater, View view) {
        listView = (SuperListview) view.findViewById(R.id.lv_theme_list_material);
        listView.setRefreshListener(this);
        listView.setRefreshingColor(getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue), getResources()
                        .getColor(R.color.green), getResources().getColor(
                        R.color.red));
        listView.setupMoreListener(this, 1);

        listView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
        adapter = new MaterialThemeAdapter(inflater, context, listView, localOnly);
        listView.setAdapter(adapter);
        reloadButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loading = false;
    }

    @Override
    public void onStart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible claims the application's download listener so this fragment receives
        // download callbacks; becoming hidden does not release it.
        if (isVisibleToUser) {
            userVisible = true;
            VideoEditorApplication.getInstance().downloadListener = MaterialThemeFragment2.this;

        } else {
            userVisible = false;
        }
        // loading is set before loadIfReady and cleared only in onAttach and onDestroyView, so
        // only the first visible hint of a view lifetime tries to load; onCreateView calls
        // loadIfReady itself for hints that came too early.
        if (isVisibleToUser && !loading && context != null) {
            loading = true;
            if (activity == null) {
                if (getActivity() != null) {
                    activity = getActivity();
                } else {
                    // Returns without calling super.setUserVisibleHint, and with loading left
                    // true.
                    return;
                }
            }
            loadIfReady();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * 获取主题列表
     */
    private void requestMaterials(int type) {
        // When offline, the method shows the empty layout and closes the dialog only if the list
        // is empty, then sends nothing.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter == null
                    || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                dismissDialog();
            }
            return;
        }
        try {
            ThemeRequestParam param = new ThemeRequestParam();
            // Sends the cursor from the previous response, or 0 for the first page.
            param.setStartId(nextStartId);
            param.setActionId("/themeClient/getThemes.htm");
            param.setLang(VideoEditorApplication.language);
            param.setMaterialType("5");
            param.setOsType("1");
            param.setPkgName(VideoEditorApplication.packageName);
            param.setVersionCode("" + VideoEditorApplication.versionCode);
            param.setVersionName(VideoEditorApplication.versionName);
            // Resolution is sent as width*height, for example "1080*1920".
            param.setScreenResolution(VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight);
            request = VSCommunityRequest.getInstance();
            request.putParam(param, getActivity(), this);
            request.sendRequest("/themeClient/getThemes.htm");
        } catch (Exception e) {
            e.printStackTrace();
            dismissDialog();
        }
    }


    /**
     * Response callback: it only stores state and leaves all view work to messageHandler. An
     * actionId of 1 is treated as success.
     */
    @Override
    public void VideoShowActionApiCallBake(String actionURL, int actionId,
                                           String result) {
        LogUtil.debug("AppStoreFragment",
                String.format("actionID = %d and msg = %s", actionId, result));

        if (actionURL.equals("/themeClient/getThemes.htm") && actionId == 1) {
            try {
                JSONObject j = new JSONObject(result);
                // A body that is not JSON or lacks nextStartId throws and is reported as failure
                // through message 2.
                nextStartId = j.getInt("nextStartId");
                // Stored before the message is sent, because the handler parses this field when it
                // runs.
                responseJson = result;
                if (actionId == 1) {
                    LogUtil.debug("MaterialThemeFragment", "result" + result);

                    if (requestType == 0) {
                        messageHandler.sendEmptyMessage(10);

                    } else {
                        messageHandler.sendEmptyMessage(11);
                    }
                } else {
                    LogUtil.debug("MaterialThemeFragment",
                            "获取失败,没有更新......");
                    messageHandler.sendEmptyMessage(2);
                }

            } catch (Exception e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(2);
            }
        } else if (actionURL.equals("/themeClient/getThemes.htm")) {
            messageHandler.sendEmptyMessage(2);
        } else {
            dismissDialog();
        }

    }

    @Override
    public void onProgress(Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean != null) {
            // Integer division by 10 turns the raw progress into the shown percentage; for
            // example, 455 becomes 45.
            int process = bean.getProgress() / 10;// process%
            Message msg = messageHandler.obtainMessage();
            msg.getData().putInt("materialID", bean.materialID);
            msg.getData().putInt("process", process);
            msg.what = 5;
            messageHandler.sendMessage(msg);

        }
    }

    @Override
    public synchronized void onError(Exception e, String msg, Object object) {
        LogUtil.debug("MaterialThemeFragment",
                "updateProcess(Exception e, String msg,Object object)");
        LogUtil.debug("MaterialThemeFragment", "msg为" + msg);
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean != null) {
            LogUtil.debug("MaterialThemeFragment", "bean.materialID为" + bean.materialID);
            LogUtil.debug("MaterialThemeFragment", "bean.state为" + bean.state);
            bean.state = 6;

            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putSerializable("item", bean);
            Message m = Message.obtain();
            m.setData(bundle);
            m.what = 3;
            messageHandler.sendMessage(m);
        }
    }

    @Override
    public void onFinish(Object object) {
        LogUtil.debug("MaterialThemeFragment", "updateFinish");
        SiteInfoBean bean = (SiteInfoBean) object;
        LogUtil.debug("MaterialThemeFragment", "materialID" + bean.materialID);
        LogUtil.debug("MaterialThemeFragment", "bean.sFileName" + bean.sFileName);
        LogUtil.debug("MaterialThemeFragment", "bean.sFilePath" + bean.sFilePath);
        LogUtil.debug("MaterialThemeFragment", "bean.materialOldVerCode" + bean.materialOldVerCode);
        LogUtil.debug("MaterialThemeFragment", "bean.materialVerCode" + bean.materialVerCode);
        LogUtil.debug("MaterialThemeFragment", "bean.fileSize" + bean.fileSize);
        LogUtil.debug("MaterialThemeFragment", "filePath" + bean.sFilePath + File.separator + bean.sFileName);

        String zipName = bean.sFileName;
        String zipPath = bean.sFilePath;
        String filePath = zipPath + File.separator + zipName;
        String sizePath = filePath + ".size";
        LogUtil.debug("MaterialThemeFragment", "filePath" + filePath);
        LogUtil.debug("MaterialThemeFragment", "zipPath" + zipPath);
        LogUtil.debug("MaterialThemeFragment", "zipName" + zipName);
        LogUtil.debug("MaterialThemeFragment", "解压完成状态");
        // Resets the downloaded byte count on the bean before the finish message is sent.
        bean.downloadLength = 0;
        Bundle data = new Bundle();
        data.putInt("materialID", bean.materialID);
        Message message = Message.obtain();
        message.setData(data);
        message.what = 4;

        messageHandler.sendMessage(message);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reload resets all paging state and shows the dialog, then requests the first page.
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isNetworkAvailable(context)) {

                    progressDialog.show();
                    page = 1;
                    nextStartId = 0;
                    requestType = 0;
                    requestMaterials(0);
                } else {

                    ToastUtil.show(R.string.network_bad, -1, 0);

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        if (adapter != null) {
            // Positions past the adapter's items are ignored, and a null item opens nothing.
            if (position < adapter.getCount()) {
                Material material = (Material) adapter.getItem(position);
                if (material != null) {
                    Intent intent = new Intent(context, ThemeVideoPriviewDialogActivity.class);
                    intent.putExtra("material", material);
                    // Opens the preview screen for the tapped material with request code 5.
                    startActivityForResult(intent, 5);
                }
            }
        }
    }

    /**
     * dismiss dialog
     *
     */
    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (activity != null) {
                // Dismisses only while the host activity is neither finishing nor destroyed.
                if (activity.isFinishing() == false && VideoEditorApplication.isActivityDestroyed(activity) == false) {
                    progressDialog.dismiss();
                }
            }
        }
    }


    @Override
    public void onLoadMore(int priorAllcount, int priorPosition,
                           int intoCurrentCount) {
        // Loads more only when the last page came back full. With pageSize 50 and page 1, 50 items
        // gives 50/50 = 1 >= 1, so page becomes 2; 49 items gives 0 and only hides the progress.
        if (priorAllcount / pageSize >= page) {
            if (NetworkUtil.isNetworkAvailable(context)) {

                page++;
                listView.showMoreProgress();
                requestType = 1;
                requestMaterials(1);
            } else {
                ToastUtil.show(R.string.network_bad, -1, 0);

                listView.hideProgress();
            }
        } else {
            listView.hideProgress();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh resets paging like the reload button but does not show the progress
        // dialog.
        if (NetworkUtil.isNetworkAvailable(context)) {

            page = 1;
            nextStartId = 0;
            requestType = 0;
            requestMaterials(0);
        } else {

            ToastUtil.show(R.string.network_bad, -1, 0);
        }
    }
}
