/*
 * Displays locally stored sticker materials in a list, loaded from the app database when the
 * fragment first becomes visible. setUserVisibleHint starts a background thread in loadMaterials
 * that reads materials of type 1 through the application's DAO. The result callback posts back
 * through handler, so the adapter is updated on the handler's thread. The loading flag limits this
 * to one load per attach or view lifetime. context and activity are filled from the constructor,
 * onAttach or getActivity as each becomes available.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EmojiSettingAdapter2;
import com.obsavel.videoeditor.data.StartConfigLoader;
import com.obsavel.videoeditor.event.EditorEventListener;
import com.obsavel.videoeditor.event.MaterialEvent;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MaterialStickerFragment3 extends Fragment implements AdapterView.OnItemClickListener, EditorEventListener {

    /**
     * Tab index given by the constructor; used here only to tag log lines.
     */
    private int position;

    private EmojiSettingAdapter2 adapter;
    private ListView materialListView;
    private ProgressWheelDialog progressDialog = null;


    /**
     * Backing list handed to the adapter in initViews; replaced by the loaded list on success,
     * after which the adapter receives it through setItems.
     */
    List<Material> materials = new ArrayList<>();

    private Context context;
    private Activity activity;
    /**
     * Set once a load has started; cleared in onAttach and onDestroyView so that a later visible
     * hint can load again.
     */
    private boolean loading;

    public MaterialStickerFragment3() {
    }

    /**
     * Stores the host context and casts it to Activity, so the caller must pass an Activity. The
     * no-argument constructor leaves both fields null until onAttach fills them.
     */
    public MaterialStickerFragment3(Context context, int position) {
        LogUtil.verbose("MaterialStickerFragment", position + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.position = position;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.verbose("MaterialStickerFragment", position + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;
        loading = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.verbose("MaterialStickerFragment", position + "===>onDestroy");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.verbose("MaterialStickerFragment", position + "===>onDestroyView");
        loading = false;
        // Releases what the adapter cached when the list view goes away; the adapter itself is
        // rebuilt in initViews on the next onCreateView.
        if (adapter != null)
            adapter.clearCache();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.verbose("MaterialStickerFragment", position + "===>onDetach");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.verbose("MaterialStickerFragment", position + "===>onCreateView");
        // Falls back to the host activity, then to the application, so the adapter and dialog
        // always get a non-null context.
        if (context == null) context = getActivity();
        if (context == null) context = VideoEditorApplication.getInstance();
        View view = inflater.inflate(R.layout.fragment_material_setting, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View parent) {
        materialListView = (ListView) parent.findViewById(R.id.listview_material_setting);
        adapter = new EmojiSettingAdapter2(context, materials);
        materialListView.setAdapter(adapter);
        // The dialog can be cancelled with back but not by touches outside it.
        progressDialog = ProgressWheelDialog.create(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.verbose("MaterialStickerFragment", position + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.verbose("MaterialStickerFragment", position + "===>setUserVisibleHint=" + isVisibleToUser);
        // Loads only when becoming visible, with no load already started and a context known; a
        // hint that arrives before any context exists does nothing.
        if (isVisibleToUser && !loading && context != null) {
            loading = true;
            // If no activity can be found, the method returns with loading already true and
            // without calling super.setUserVisibleHint, so later hints skip loading until onAttach
            // or onDestroyView clears the flag.
            if (activity == null) {
                if (getActivity() != null) {
                    activity = getActivity();
                } else {
                    return;
                }
            }

            loadMaterials(new StartConfigLoader.ConfigCallback() {
                @Override
                public void onSuccess(final Object obj) {
                    // The callback runs on the loader thread, so UI changes are posted through
                    // handler, which is bound to the looper of the thread that constructed the
                    // fragment.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null) {
                                if (!((Activity) context).isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            // Replaces the field with the loaded list; loadMaterials reports
                            // success only for a non-null list, and the adapter is updated only if
                            // it exists.
                            materials = (List<Material>) obj;
                            if (materials != null) {
                                if (adapter != null) {
                                    adapter.setItems(materials);
                                }
                            }
                        }
                    });

                }

                @Override
                public void onFailed(final String message) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null) {
                                if (!((Activity) context).isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            // Shows the failure text passed by loadMaterials, which is the literal
                            // "error".
                            ToastUtil.show(message, -1, 1);
                        }
                    });
                }
            });
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Used only for post(); handleMessage has no cases, so any message sent to it is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;

            }
        }
    };

    /**
     * Reads the database off the calling thread and reports on the worker thread: onSuccess with
     * the list, or onFailed when the DAO returns null.
     */
    private void loadMaterials(StartConfigLoader.ConfigCallback callback) {

        final StartConfigLoader.ConfigCallback finalListener = callback;
        new Thread(new Runnable() {

            @Override
            public void run() {
                VideoEditorApplication instance = VideoEditorApplication.getInstance();
                // Materials of type 1 are requested; this list is local to the thread and separate
                // from the materials field.
                List<Material> materials = instance.getDbHelper().materialDao.getMaterialsByType(1);

                if (materials != null) {
                    finalListener.onSuccess(materials);
                } else {
                    finalListener.onFailed("error");
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking uses the stored activity; onPause closes the pair.
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.verbose("MaterialStickerFragment", "MaterialStickerFragment" + position + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }

    @Override
    public void onMaterialEvent(MaterialEvent event) {

    }
}
