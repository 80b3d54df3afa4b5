/*
 * Shows the stored materials of type 1 in a list and opens MaterialDetailActivity for the one
 * tapped. initViews shows a loading dialog and starts loadMaterials, which queries the material
 * DAO on a new thread and reports through a StartConfigLoader callback. Both callback paths post
 * back to uiHandler, so the dialog and the list are only touched on the UI thread. Success
 * replaces materials, builds the adapter and only then registers the item click listener; a null
 * query result shows the text "error" as a toast.
 */
package com.obsavel.videoeditor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EmojiSettingAdapter2;
import com.obsavel.videoeditor.data.StartConfigLoader;
import com.obsavel.videoeditor.event.EditorEventListener;
import com.obsavel.videoeditor.event.MaterialEvent;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class EmojiSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, EditorEventListener {
    private Context context;
    ProgressDialog loadingDialog = null;

    private RelativeLayout backLayout;
    private TextView titleView;

    private ListView listView;

    private EmojiSettingAdapter2 adapter;

    List<Material> materials = new ArrayList<>();

    /**
     * Handles no messages; it only runs the load callbacks on the UI thread that created the
     * activity.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoji_setting_activity);
        context = this;
        initViews();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_next).setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.material_setting_title));

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listview_emoji);

        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(getResources().getString(R.string.loading));
        loadingDialog.show();
        loadMaterials(new StartConfigLoader.ConfigCallback() {
            @Override
            public void onSuccess(final Object result) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed only while the activity is not finishing; the
                        // list is filled either way.
                        if (context != null && !isFinishing()) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }

                        // Unchecked cast; onSuccess here only receives the List<Material> that
                        // loadMaterials gets from the DAO.
                        materials = (List<Material>) result;
                        adapter = new EmojiSettingAdapter2(context, materials);
                        listView.setAdapter(adapter);

                        // Clicks are wired only after the adapter exists, because onItemClick
                        // reads it.
                        listView.setOnItemClickListener(EmojiSettingActivity.this);
                    }
                });
            }

            @Override
            public void onFailed(final String result) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null && !isFinishing()) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }

                        ToastUtil.show(result, -1, 1);
                    }
                });
            }

        });
    }

    private void loadMaterials(final StartConfigLoader.ConfigCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread, and the callbacks fire on this same thread, which is why
                // initViews posts their work to uiHandler.
                List<Material> materials = VideoEditorApplication.getInstance().getDbHelper().materialDao.getMaterialsByType(1);
                if (materials != null) {
                    callback.onSuccess(materials);
                } else {
                    callback.onFailed("error");
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // The adapter is still null if loading never succeeded.
            adapter.clearCache();
        }
    }

    /**
     * 打开所选表情素材的详情页
     *
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.listview_emoji:
                // Only clicks on the emoji list are handled, and positions outside the adapter's
                // range are ignored.
                if (position < 0 || adapter.getCount() <= position) {
                    break;
                }
                final Material materialEmoji = (Material) adapter.getItem(position);
                Intent emojiIntent = new Intent(context, MaterialDetailActivity.class);
                emojiIntent.putExtra("material", materialEmoji);
                context.startActivity(emojiIntent);
                break;
        }
    }

    @Override
    public void onMaterialEvent(MaterialEvent event) {
        // Material events are only logged here.
        LogUtil.debug("EmojiSettingActivity", "handleMsg:" + event.getEventId());
    }
}
