/*
 * Lists the music materials stored in the local database. They are queried the first time the
 * fragment becomes visible after its view is created. The loaded flag makes sure the query runs
 * once per view: it is cleared in onAttach and onDestroyView and set when a load starts. The
 * database query runs in an AsyncTask off the UI thread, and its result replaces the materials
 * field and is passed to the adapter on the UI thread.
 */
package com.obsavel.videoeditor.material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.MusicSettingAdapter;
import com.obsavel.videoeditor.event.EditorEventListener;
import com.obsavel.videoeditor.event.MaterialEvent;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MaterialMusicSettingFragment extends Fragment implements AdapterView.OnItemClickListener, EditorEventListener {

    /**
     * The adapter is built with this list. It is later replaced by the query result, which can be
     * null.
     */
    List<Material> materials = new ArrayList<Material>();

    private ListView listView;
    private MusicSettingAdapter adapter;
    private int type;
    private Context context;
    private Activity activity;

    /**
     * Stays false until a visible hint arrives with a context present, which prevents a second
     * query while the same view is alive.
     */
    private boolean loaded;

    private ProgressWheelDialog loadingDialog = null;

    // empty constructor
    public MaterialMusicSettingFragment() {
    }

    // constructor to init context
    public MaterialMusicSettingFragment(Context context, int type) {
        LogUtil.debug("MaterialMusicSettingFragment", type + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        // The type is also stored in the arguments, and onCreateView reads it back from there.
        this.type = type;
        Bundle b = new Bundle();
        b.putInt("type", this.type);
        this.setArguments(b);
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.debug("MaterialMusicSettingFragment", type + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;
        loaded = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug("MaterialMusicSettingFragment", type + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.debug("MaterialMusicSettingFragment", type + "===>onDestroyView");
        // Clearing the flag lets the next visible hint query again and fill the freshly created
        // view.
        loaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.debug("MaterialMusicSettingFragment", type + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.debug("MaterialMusicSettingFragment", type + "===>onCreateView");
        // When the constructor's context is absent, the activity is used, and then the application
        // instance, before the adapter and dialog are created with it.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        type = getArguments().getInt("type");
        View view = inflater.inflate(R.layout.fragment_material_setting,
                container, false);
        initViews(view);
        return view;
    }

    // init views
    public void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listview_material_setting);
        adapter = new MusicSettingAdapter(context, materials);
        listView.setAdapter(adapter);

        // init loading dialog
        loadingDialog = ProgressWheelDialog.create(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.debug("MaterialMusicSettingFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // only load music material when visible
        LogUtil.debug("MaterialMusicSettingFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);
        // Before attach, context is null, so an early visible hint does nothing and leaves loaded
        // false. A later hint can then start the load.
        if (isVisibleToUser == true
                && loaded == false
                && context != null) {
            loaded = true;
            if (activity == null) {
                if (getActivity() != null) {
                    activity = getActivity();
                } else {
                    return;
                }
            }

            // Async load music material from the database
            new AsyncTask<Void, Void, List<Material>>() {
                @Override
                protected List<Material> doInBackground(Void... params) {
                    return loadMaterials(params);
                }

                @Override
                protected void onPostExecute(List<Material> result) {
                    showMaterials(result);
                }

                // Background work
                protected List<Material> loadMaterials(Void... unused) {
                    // Runs on the background thread, so the database read does not block the UI.
                    List<Material> materials = VideoEditorApplication.getInstance().getDbHelper().materialDao.getMaterialsByType(7);
                    return materials;
                }

                // UI thread
                protected void showMaterials(List<Material> result) {
                    // remove loading dialog
                    if (context != null
                            && !((Activity) context).isFinishing()) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    // If the query returned null or no adapter exists yet, an "error" toast is
                    // shown instead of updating the list.
                    materials = result;
                    if (materials == null || adapter == null) {
                        ToastUtil.show("error", -1, 1);
                    } else {
                        adapter.setMaterials(materials);
                    }
                }
            }.execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("MaterialMusicSettingFragment", "MaterialMusicSettingFragment" + type + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }

    @Override
    public void onMaterialEvent(MaterialEvent event) {

    }

}
