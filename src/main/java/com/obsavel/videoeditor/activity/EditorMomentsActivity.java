/*
 * Shows the clips of a MediaDatabase as a grid of moments and lets the user add, edit or delete
 * them before moving on to the editor. onCreate finds the views, reads the model from the starting
 * intent and builds a MomentAdapter over it. Adding goes to EditorChooseActivityNew under request
 * code 1114, and editing a clip goes to EditorPhotoActivity under 1115. Each returned model
 * replaces mediaDatabase and clipList and is pushed into the adapter. The Next button either
 * returns the model to the caller with result code 4 or opens EditorActivity, depending on the
 * isinput flag.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.adapter.MomentAdapter;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtils;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * @ClassName: EditorMomentsActivity
 * @Description:时刻编辑用于添加瞬间缩略图，显示选取的帧及从事该操作
 */
public class EditorMomentsActivity extends BaseActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Set to the activity itself as the first step of onCreate, so the adapter, listeners and
     * intents built later all use it.
     */
    private Context context;
    private MomentAdapter adapter;
    /** 返回编辑器时传递的数据模型 */
    public static MediaDatabase sharedMediaDatabase = null;
    /**
     * Current model, replaced wholesale whenever a result or a new intent brings back a serialized
     * copy, so the adapter must be handed each new instance.
     */
    private MediaDatabase mediaDatabase = null;
    /** 瞬间网格 */
    private GridView momentGrid;
    /** 添加瞬间布局 */
    private LinearLayout addMomentLayout;
    private TextView addMomentText;
    private Button addMomentButton;
    private TextView momentName;
    private Button backButton;
    /** 这是下一个按钮 */
    private Button nextButton;
    /** 媒体编辑器的剪辑对象 */
    private ArrayList<MediaClip> clipList;
    /**
     * Log tag used by every LogUtil call here.
     */
    private static final String TAG = EditorMomentsActivity.class
            .getSimpleName().toString();
    /** 是否为输入模式 */
    private boolean isInput;
    /** 载入类型 */
    private String loadType = "";
    /** 项目位置 */
    private int itemPosition;
    /** 是删除 */
    private boolean isDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews has to run before getIntentData and setupAdapter, because setupAdapter writes
        // to momentGrid and momentName.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_editormoments);
        findViews();
        getIntentData(getIntent());
        setupAdapter();
    }

    /**
     * 获取数据
     * 
     * @Title: getIntentData
     * @param intent 传意图
     */
    private void getIntentData(Intent intent) {
        // Reads the model under "serializableImgData" together with the isinput and load_type
        // flags. Without extras, or without a model, clipList stays null.
        Bundle bundle = intent.getExtras();
        // 获取MediaDatabase数据模型
        if (bundle != null) {

            mediaDatabase = (MediaDatabase) bundle
                    .getSerializable("serializableImgData");
            isInput = bundle.getBoolean("isinput");
            loadType = bundle.getString("load_type");
            LogUtil.info(TAG, "getIntentData。。。获取MediaDatabase数据" + mediaDatabase + "isInput:"
                    + isInput);
            // A null model leaves clipList null, so setupAdapter builds no adapter and the grid
            // stays empty.
            if (mediaDatabase != null) {
                clipList = mediaDatabase.getClipArray();
            }
        }

    }

    /**
     * 适配器适用
     * 
     * @Title: setupAdapter
     */
    private void setupAdapter() {

        // The static copy is cleared at every setup; within this class, only goEditor sets it
        // again, just before it returns result 4.
        sharedMediaDatabase = null;
        if (clipList != null) {
            // The adapter gets the model and the title view; the edit listener below is the only
            // route from the adapter back to this activity.
            adapter = new MomentAdapter(context, mediaDatabase, momentName);
            // 时刻编辑监听
            adapter.setListener(new MomentAdapter.MomentEditListener() {

                @Override
                public void onMomentEdit(int position) {
                    // Opens the photo editor for the tapped clip under request code 1115, the same
                    // path as a plain grid tap.
                    Intent intent = new Intent(context,
                            EditorPhotoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData",
                            mediaDatabase);
                    bundle.putInt("itemPosition", position);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1115);
                    // Remembered so that onActivityResult can fall back to this index when the
                    // result carries no itemPosition.
                    itemPosition = position;
                }
            });
            momentGrid.setAdapter(adapter);

            // The title shows the clip count only when there is at least one clip, for example
            // "(3)" for three clips.
            if (clipList.size() > 0) {
                momentName.setText(getResources().getString(R.string.editmoment)
                        + "(" + clipList.size() + ")");
            } else {
                momentName.setText(getResources().getString(R.string.editmoment));

            }
        }
    }

    /**
     * 查找视图组件
     * 
     * @Title: findViews
     */
    private void findViews() {
        // The view IDs must exist in activity_editormoments, or the casts and listener calls below
        // fail.
        backButton = (Button) findViewById(R.id.btn_momentback);
        nextButton = (Button) findViewById(R.id.btn_momentnext);
        momentName = (TextView) findViewById(R.id.tv_momentname);
        momentGrid = (GridView) findViewById(R.id.gv_editormoments);
        addMomentLayout = (LinearLayout) findViewById(R.id.lladdmoment);
        addMomentText = (TextView) findViewById(R.id.tv_addmoment);
        addMomentButton = (Button) findViewById(R.id.btn_addmoment);

        // Taps on the layout, its label and its button all lead to addMoment through onClick.
        addMomentLayout.setOnClickListener(this);
        addMomentText.setOnClickListener(this);
        addMomentButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        momentGrid.setOnItemClickListener(this);
    }

    @Override
    // 点击监听
    public void onClick(View v) {
        // Back asks for confirmation, Next goes on to the editor, and the three add-moment views
        // add clips. Grid taps go to onItemClick instead.
        switch (v.getId()) {

            case R.id.btn_momentback:
                showExitDialog(context);
                break;

            case R.id.btn_momentnext:
                goEditor();
                break;

            case R.id.lladdmoment:
            case R.id.tv_addmoment:
            case R.id.btn_addmoment:
                addMoment();
                break;

        }
    }

    /**
     * 打开EditorChooseActivityNew并添加额外内容
     * 
     * @Title: addMoment
     */
    private void addMoment() {

        LogUtil.info(TAG, "addMoment...添加瞬间:");
        // Any other load type is replaced with "image/video", and only on that change is
        // MainActivity.isFirstLaunch set to true.
        if (!loadType.equals("image/video")) {
            loadType = "image/video";
            MainActivity.isFirstLaunch = true;
        }
        Intent intent = new Intent(context, EditorChooseActivityNew.class);
        intent.putExtra("type", "input");
        intent.putExtra("momentType", true);
        intent.putExtra("load_type", loadType);
        intent.putExtra("bottom_show", "true");
        intent.putExtra("editortype", "editor");
        intent.putExtra("serializableImgData", mediaDatabase);
        // The chooser's model comes back in onActivityResult under case 1114.
        startActivityForResult(intent, 1114);
    }



    /**
     * 去编辑器
     * 
     * @Title: goEditor
     */
    private void goEditor() {

        // With no clips, the user only sees a toast and stays on this screen.
        if (mediaDatabase.getClipArray().size() == 0) {
            ToastUtil.show(getResources().getString(R.string.addimg_ok_info), -1,
                    1);
        } else {

            // When not in input mode, the model goes back to the caller both inside the result
            // intent and in the static sharedMediaDatabase field.
            if (!isInput) {
                LogUtil.info(TAG, "goEditorActivity..setResult....isInput:" + isInput
                        + " mMediaDB" + mediaDatabase);
                Intent intent = new Intent(context, EditorActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("serializableImgData",
                        mediaDatabase);
                intent.putExtras(bundle);
                sharedMediaDatabase = mediaDatabase;
                // Result code 4 identifies this return path to the activity that started this
                // screen.
                setResult(4, intent);
                finish();
            } else {
                startEditor(true);
            }
        }
    }

    /**
     * 这是一个列表项点击相应
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position indexes clipList, so clipList must stay in step with the adapter's data. The
        // clip is read here only for logging.
        MediaClip clip = clipList.get(position);
        LogUtil.info(TAG, "onItemClick....点击对象MediaClip数据" + clip.path + "position...:"
                + position);

        Intent intent = new Intent(context, EditorPhotoActivity.class);
        Bundle bundle = new Bundle();
        LogUtil.info(TAG,
                "onItemClick。。。mMediaDB:" + mediaDatabase + " 大小："
                        + mediaDatabase.getClipArray().size());
        bundle.putSerializable("serializableImgData", mediaDatabase);
        bundle.putInt("itemPosition", position);
        intent.putExtras(bundle);
        // Request code 1115, as from the Edit button, brings the edit of this position back
        // through onActivityResult.
        startActivityForResult(intent, 1115);
    }

    public void showExitDialog(Context context) {
        // The same string is passed twice to the dialog. Confirming opens MainActivity and
        // finishes this screen.
        DialogUtils.showTipDialog(
                context,
                getString(R.string.sure_exit_editor),
                getString(R.string.sure_exit_editor), false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EditorMomentsActivity.this,
                                MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * These lifecycle overrides only call super and log the event.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.info(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.info(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.info(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.info(TAG, "onStop");
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
        LogUtil.info(TAG, "onLowMemory");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.info(TAG, "onNewIntent");
        // A relaunch can bring a new model and, with isDelete, ask for one clip to be removed.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mediaDatabase = (MediaDatabase) bundle
                    .getSerializable("serializableImgData");

            isInput = bundle.getBoolean("isinput");
            isDelete = bundle.getBoolean("isDelete", false);

            if (isDelete) {

                // Example: itemPosition 2 in a list of five clips removes the third clip and
                // leaves four. updateIndex then runs on the model.
                itemPosition = bundle.getInt("itemPosition");

                mediaDatabase.getClipArray().remove(itemPosition);
                mediaDatabase.updateIndex();

            }

            // clipList is refreshed only when the intent carried a model; otherwise the previous
            // list stays.
            if (mediaDatabase != null) {
                clipList = mediaDatabase.getClipArray();
            }
        }
        // The grid adapter is given the new model here so it matches clipList.
        if (adapter != null && mediaDatabase != null) {
            adapter.setMediaDatabase(mediaDatabase);
            adapter.notifyDataSetChanged();
        }
        // Logs the list object itself, not its size.
        LogUtil.info(TAG, "clipList.size()clipList...:" + clipList);
    }

    /**
     * 获取数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes guard against a null result intent or null extras before reading the
        // model.
        super.onActivityResult(requestCode, resultCode, data);

        Bundle bundle;
        switch (requestCode) {
            case 1114: // 添加瞬间
                bundle = data != null ? data.getExtras() : null;
                if (bundle != null) {

                    // The chooser returns a full model, which replaces the current one.
                    mediaDatabase = (MediaDatabase) bundle
                            .getSerializable("serializableImgData");
                    if (mediaDatabase != null) {
                        clipList = mediaDatabase.getClipArray();
                    }

                }

                // Unlike setupAdapter, the title here always shows a count, so an empty list reads
                // "(0)".
                if (adapter != null && clipList != null) {
                    adapter.setMediaDatabase(mediaDatabase);
                    adapter.notifyDataSetChanged();
                    momentName.setText(getResources().getString(R.string.editmoment)
                            + "(" + clipList.size() + ")");
                }
                break;

            case 1115:
                bundle = data != null ? data.getExtras() : null;
                if (bundle != null) {

                    mediaDatabase = (MediaDatabase) bundle
                            .getSerializable("serializableImgData");
                    // The photo editor can report a deletion in the result instead of through
                    // onNewIntent.
                    isDelete = bundle.getBoolean("isDelete", false);
                    // Defaults to the index stored when the edit was launched.
                    itemPosition = bundle.getInt("itemPosition", itemPosition);

                    if (isDelete) {

                        // The deletion removes the clip at itemPosition, then updateIndex runs on
                        // the model, as in onNewIntent.
                        mediaDatabase.getClipArray().remove(itemPosition);
                        mediaDatabase.updateIndex();
                    }

                    // clipList follows the returned model so that later grid taps index the same
                    // list.
                    if (mediaDatabase != null) {
                        clipList = mediaDatabase.getClipArray();
                    }

                }

                if (adapter != null && clipList != null) {

                    // Reads the clip at itemPosition after any removal, only while that index is
                    // still inside the list.
                    if (itemPosition < mediaDatabase.getClipArray().size()) {
                        // Debug-only log of the rotation fields of the clip now at itemPosition.
                        LogUtil.debug(
                                "devlog",
                                "devlog onActivityResult lastRotation:"
                                        + mediaDatabase.getClipArray()
                                        .get(itemPosition).lastRotation
                                        + "  | rotation="
                                        + mediaDatabase.getClipArray()
                                        .get(itemPosition).rotation
                                        + "  | video_rotate="
                                        + mediaDatabase.getClipArray()
                                        .get(itemPosition).video_rotate);
                    }

                    // The adapter holds its own model reference, so it must get the new instance
                    // before the grid refreshes.
                    adapter.setMediaDatabase(mediaDatabase);
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }

    }

    /**
     * 调用下个界面
     */
    private void startEditor(boolean isPreviewClip) {

        // Sends the whole model, plus a playlist that holds only the first clip's path (empty if
        // there are no clips), with index 0 selected.
        Intent intent = new Intent(context, EditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("serializableImgData", mediaDatabase);
        intent.putExtras(bundle);
        ArrayList<String> imagePathList = new ArrayList<String>();
        if (mediaDatabase.getClipArray().size() > 0) {
            imagePathList
            .add(mediaDatabase.getClipArray().get(0).path);
        }
        intent.putExtra("selected", 0);
        intent.putExtra("playlist", imagePathList);
        // Tells EditorActivity it was reached from the choose flow and which load type was used.
        intent.putExtra("is_from_editor_choose", true);
        intent.putExtra("load_type", loadType);
        // Forwards the theme ID from the intent that started this screen, with 0 when it is
        // absent.
        intent.putExtra("apply_new_theme_id", getIntent().getIntExtra("apply_new_theme_id", 0));

        startActivity(intent);
        // Finishing removes this screen, so Back from the editor does not return here.
        finish();
    }
}
