/*
 * Shows the music categories fetched from the server as a paged list and opens a category's screen
 * when one is tapped. The first load starts only once the view exists and the fragment is visible,
 * whichever of the two happens last. Pull-to-refresh and the reload button start again from the
 * first page, and scrolling to the end fetches the next page. The shared fields startId, page and
 * loadMode are set before loadData runs, and CategoryLoadTask reads them: startId goes into the
 * request and loadMode decides whether results replace or extend the adapter's list. Each
 * category's stored version code is read from the local category table, so a tap can tell whether
 * the category has changed since it was last opened.
 */
package com.obsavel.videoeditor.material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.adapter.MusicCategoryAdapter;
import com.obsavel.videoeditor.data.ServerApi;
import com.obsavel.videoeditor.db.MusicCategoryDao;
import com.obsavel.videoeditor.gsonentity.MaterialMusicCategoryResult;
import com.obsavel.videoeditor.gsonentity.MusicCategory;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.OnLoadMoreListener;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment shows the music categories
 */
public class MaterialMusicFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        OnLoadMoreListener {

    private SuperListview listView;               // List view to show the categories
    private MusicCategoryAdapter adapter;         // Music category adapter
    /**
     * Sent as "startId" in each request. It is reset to 0 on every refresh and replaced by the
     * response's nextStartId only when that value is positive.
     */
    private int startId;                          // Page start id, for pagination
    private ProgressWheelDialog loadingDialog;    // A loading dialog
    private View noDataView;                      // A view to show when nothing to be display
    private MusicCategoryDao categoryDao;         // Category database access object
    private Button reloadButton;                  // Button to reload on download failure
    /**
     * Only the latest task is kept, because loadData cancels the previous one before starting
     * another.
     */
    private CategoryLoadTask loadTask;            // Task to load data
    /**
     * Written on the background thread by doInBackground and returned from there as the task
     * result.
     */
    private String response;                      // Downloading response
    private boolean viewCreated = false;          // If the view has been created
    private boolean visibleToUser = false;        // If the fragment is visible to user
    /**
     * Together with pageSize, tells onLoadMore whether the pages loaded so far were all full,
     * which means another page may exist.
     */
    private int page = 1;                         // Current page, for pagination
    /**
     * Read in onPostExecute, after the request has finished, to decide between setCategories and
     * appendCategories.
     */
    private int loadMode;                         // Loading mode, refresh(0) or load more(1)

    private int pageSize = 50;                    // Page size, for pagination

    private Context context;                      // Context
    private Activity activity;                    // Parent activity
    private int type;                             // Material type
    private boolean pushOpen;                     // "pushOpen" flag from the arguments
    private int showAddIcon;                      // Category type, passed on as "is_show_add_icon"


    /**
     * Empty constructor
     */
    public MaterialMusicFragment() {
    }

    /**
     * Constructor
     *
     * @param context      The context
     * @param type         Material type
     * @param pushOpen     "pushOpen" flag, passed on to the adapter and the category screen
     * @param categoryType Category type
     */
    public MaterialMusicFragment(Context context, int type, Boolean pushOpen, int categoryType) {
        LogUtil.debug("MaterialMusicFragment", type + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;

        // The values are also kept in the arguments bundle, so a fragment re-created through the
        // empty constructor can read them back in onAttach.
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putBoolean("pushOpen", pushOpen);
        b.putInt("categoryType", categoryType);
        this.setArguments(b);

        // setArguments has to come first, because the read helpers take their values from
        // getArguments().
        this.type = readType();
        this.pushOpen = readPushOpen();
        this.showAddIcon = readCategoryType();
    }

    /**
     * Returns 0 when the fragment has no arguments bundle, for example when it was built with the
     * empty constructor and nothing was set.
     */
    private int readType() {
        Bundle b = getArguments();
        if (b != null) {
            return b.getInt("type", 0);
        }
        return 0;
    }

    private boolean readPushOpen() {
        Bundle b = getArguments();
        if (b != null) {
            return b.getBoolean("pushOpen", false);
        }
        return false;
    }

    private int readCategoryType() {
        Bundle b = getArguments();
        if (b != null) {
            return b.getInt("categoryType", 0);
        }
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.debug("MaterialMusicFragment", type + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;
        super.onAttach(activity);
        // The category table is opened here, so categoryDao is null until the fragment is
        // attached. Both onItemClick and onPostExecute depend on it.
        this.categoryDao = new MusicCategoryDao(getActivity());
        // Re-reads the arguments because a fragment re-created by the system has not run the
        // constructor that sets these fields.
        this.type = readType();
        this.pushOpen = readPushOpen();
        this.showAddIcon = readCategoryType();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug("MaterialMusicFragment", type + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.debug("MaterialMusicFragment", type + "===>onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.debug("MaterialMusicFragment", type + "===>onDetach");
    }

    // load data async
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.debug("MaterialMusicFragment", type + "===>onCreateView");
        View view = inflater.inflate(R.layout.fragment_material_music,
                container, false);

        // init list view
        listView = (SuperListview) view.findViewById(R.id.material_music_listview);
        // set item click listener
        listView.setOnItemClickListener(this);
        // set refresh listener
        listView.setRefreshListener(this);
        // set color scheme for refresh spinner
        listView.setRefreshingColor(getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green),
                getResources().getColor(R.color.red));
        // set load more listener
        listView.setupMoreListener(this, 1);
        listView.getList().setSelector(R.drawable.listview_select);

        // The view to show when no data
        noDataView = view.findViewById(R.id.rl_nodata_material);
        // reload button to reload on download failure
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
        // init loading dialog
        loadingDialog = ProgressWheelDialog.create(getActivity());
        // The back key can close the dialog, but a touch outside it cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same reset as onRefresh, but also shows the loading dialog, since the
                // list is empty when this button is offered.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    page = 1;
                    startId = 0;
                    loadMode = 0;
                    loadData(0);
                } else {
                    ToastUtil.show(R.string.network_bad, -1, 0);
                }
            }
        });

        // bind adapter to list view
        adapter = new MusicCategoryAdapter(getActivity(), pushOpen, showAddIcon);
        listView.setAdapter(adapter);

        // set flag
        viewCreated = true;

        // load data
        loadIfReady();

        return view;
    }

    // load data if visible to user
    private void loadIfReady() {
        // Called from both onCreateView and setUserVisibleHint, so the load starts on whichever
        // call comes second. It fetches only when the adapter is empty, so coming back to a tab
        // that already has data does not reload it.
        if (viewCreated == true && visibleToUser == true) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                noDataView.setVisibility(View.GONE);
                if (adapter == null || adapter.getCount() == 0) {
                    startId = 0;
                    loadingDialog.show();
                    page = 1;
                    loadMode = 0;
                    loadData(0);
                }
            } else {
                // When offline, the no-data view appears only if there is nothing to show. An
                // existing list stays visible.
                if (adapter == null || adapter.getCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                }
                hideLoading();
            }
        }
    }

    /**
     * Starts the category load task, or shows the no-data view when offline.
     * The loading mode itself is taken from loadMode.
     */
    private void loadData(int mode) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                hideLoading();
            }
            return;
        }

        // Cancelling the older task stops its result from landing after a newer request. A
        // cancelled task gets onCancelled instead of onPostExecute.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new CategoryLoadTask();
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // hide loading view
    private void hideLoading() {
        // The dialog is dismissed only while its activity is neither finishing nor destroyed. The
        // list's own progress indicator is hidden in every case.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (activity != null &&
                    !activity.isFinishing() &&
                    !VideoEditorApplication.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
        listView.hideProgress();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MusicCategory category = adapter.getCategory(position);

        // A stored code that differs from the server's version marks the category as updated.
        // Saving the category and copying the version into old_code clears the mark. For example,
        // ver_code 3 with old_code 2 is saved, old_code becomes 3, and the list is redrawn.
        if (category.getVer_code() != category.getOld_code()) {
            categoryDao.saveCategory(category);
            category.setOld_code(category.getVer_code());
            adapter.notifyDataSetChanged();
        }
        // These keys are read by the category screen. When showAddIcon is 1, the screen is opened
        // for a result with request code 0, so the caller can receive what the user picks.
        Bundle b = new Bundle();
        b.putInt("category_type", category.getId());
        b.putString("category_title", category.getName());
        b.putBoolean("pushOpen", pushOpen);
        b.putInt("is_show_add_icon", showAddIcon);
        if (showAddIcon == 1) {
            ActivityLauncher.openMaterialMusicForResult(getActivity(), b, 0);
        } else {
            ActivityLauncher.openMaterialMusic(getActivity(), b);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.debug("MaterialMusicFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.debug("MaterialMusicFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);
        // store the visible state
        if (isVisibleToUser) {
            // Stores the flag; loading is attempted below once the view exists.
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
        // then forward the event upstream
        super.setUserVisibleHint(isVisibleToUser);
        // Tries to load on every visibility change. loadIfReady does nothing unless the view
        // exists and the adapter is empty.
        loadIfReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        // umeng statistics
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // umeng statistics
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // A refresh always goes back to the first page, so the response replaces the list instead
        // of extending it.
        if (NetworkUtil.isNetworkAvailable(context)) {
            page = 1;
            startId = 0;
            loadMode = 0;
            loadData(0);
        } else {
            ToastUtil.show(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onLoadMore(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // A next page is fetched only when every page loaded so far was full. With 50 items and
        // page 1, 50 / 50 = 1 ≥ 1, so page becomes 2. With 30 items, 30 / 50 = 0 < 1, so only the
        // progress indicator is hidden.
        if (numberOfItems / pageSize >= page) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                page++;
                listView.showMoreProgress();
                loadMode = 1;
                loadData(1);
            } else {
                ToastUtil.show(R.string.network_bad, -1, 0);
                listView.hideProgress();
            }
        } else {
            listView.hideProgress();
        }
    }

    /**
     * Task to download categories data
     */
    private class CategoryLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The actionId value repeats the path that is passed to fetchZoneData.
                JSONObject p = new JSONObject();
                p.put("startId", startId);       // Page start id
                p.put("lang", VideoEditorApplication.language);
                p.put("versionCode", VideoEditorApplication.versionCode);
                p.put("versionName", VideoEditorApplication.versionName);
                p.put("actionId", "/musicClient/getMusicTypeList.htm?");
                p.put("osType", 1);
                p.put("pkgName", VideoEditorApplication.packageName);
                String pString = p.toString();
                // Download categories
                response = ServerApi.fetchZoneData("/musicClient/getMusicTypeList.htm?",
                        pString);

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a JSON error while building the parameters, leaves
                // response null, which onPostExecute treats as a failed download.
                response = null;
            }
            // On any failure this returns null, so no earlier response is re-applied.
            return response;
        }

        /**
         * Both cancellation callbacks only hide the loading indicators. hideLoading checks
         * isShowing, so running it more than once does no harm.
         */
        @Override
        protected void onCancelled() {
            hideLoading();
        }

        @Override
        protected void onCancelled(String result) {
            hideLoading();
        }

        @Override
        protected void onPostExecute(String result) {
            // The indicators are hidden first, so they close whether the download succeeded or
            // failed.
            hideLoading();

            if (result != null && !result.equals("")) {
                noDataView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException when the key is missing, and the catch below
                    // then drops the whole response. nextStartId is applied before retCode is
                    // checked, so it advances even when the server reports an error.
                    int nextStartId = jsonObject.getInt("nextStartId");
                    if (nextStartId > 0) {
                        startId = nextStartId;
                    }
                    int retCode = jsonObject.getInt("retCode");
                    // A retCode of 1 is treated as success. Any other value shows the
                    // network-error toast and keeps the current list.
                    if (retCode == 1) {
                        Gson gson = new Gson();
                        MaterialMusicCategoryResult materialMusicTypeListInfo = gson.fromJson(result, MaterialMusicCategoryResult.class);
                        List<MusicCategory> tempResult = materialMusicTypeListInfo.getMusicTypelist();
                        // Attaches each category's locally stored code, so that onItemClick can
                        // compare it with ver_code.
                        for (int k = 0; k < tempResult.size(); k++) {
                            MusicCategory category = tempResult.get(k);
                            int oldCode = categoryDao.getOldCode(category.getId());
                            category.setOld_code(oldCode);
                        }
                        if (loadMode == 0) { // Refresh
                            adapter.setCategories(tempResult);
                        } else {             // Load more
                            adapter.appendCategories(tempResult);
                        }
                    } else {
                        ToastUtil.show(R.string.network_bad, -1, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A failed download shows the toast and the no-data view only when the list is
                // empty. Otherwise the existing list stays as it is, without a message.
                if (adapter == null || adapter.getCount() == 0) {
                    ToastUtil.show(R.string.network_bad, -1, 0);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
