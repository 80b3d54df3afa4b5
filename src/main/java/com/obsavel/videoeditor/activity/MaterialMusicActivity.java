/*
 * Shows a pull-to-refresh, paged list of music materials for one category from the server, plays a
 * track preview in a dialog, and returns a chosen track to the caller. A MusicListTask sends the
 * request in the background, stores the raw reply in responseJson and the next cursor in startId,
 * then posts code 10 (first page), 11 (next page) or 2 (failure) to uiHandler, which parses the
 * reply and fills the adapter. Download callbacks become uiHandler messages 5, 3 and 4, which
 * update list rows found by view tags. Callers must set the loadType field before
 * requestMusicList, because the task reads that field and not the argument. One shared
 * AudioPlayerManager is paused in onPause, restarted in onResume only if it was playing, and
 * released when the preview closes or the activity is destroyed.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.MaterialMusicAdapter;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMaterialList;
import com.obsavel.videoeditor.ads.PingStartUtilAdMaterialListSolo;
import com.obsavel.videoeditor.data.ServerApi;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MaterialResult;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.tool.ScreenFitDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.AudioPlayerManager;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.VolumeDialogHelper;
import com.obsavel.videoeditor.util.superlistviewandgridview.OnLoadMoreListener;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;

public class MaterialMusicActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener
        ,AdapterView.OnItemClickListener, MaterialMusicAdapter.MaterialItemClickListener
        ,MaterialDownloadListener,OnLoadMoreListener {
    /**
     * Raw reply of the last list request that returned a body; written by
     * MusicListTask.onPostExecute and parsed again by uiHandler for messages 10 and 11.
     */
    private String responseJson;
    public Handler mainHandler = new Handler();
    /**
     * Items from the latest next-page reply; message 11 appends them to musicList.
     */
    private ArrayList<Material> moreMusicList;
    /**
     * Cursor sent as "startId" in each request; set to 0 for a first-page load and replaced by the
     * reply's "nextStartId" whenever a reply parses.
     */
    private int startId = 0;
    private int itemCount = 0;
    /**
     * Number of pages treated as loaded; onLoadMore compares it with firstVisibleItem / pageSize,
     * and message 2 lowers it again when a next-page request fails.
     */
    private int pageNumber = 1;
    /**
     * Used only by onLoadMore to turn the first visible row into a page index; the request itself
     * carries no page size.
     */
    private int pageSize = 50;
    private boolean isPushOpen;
    /**
     * Read from the "is_show_add_icon" extra (default 0) and handed to the adapter unchanged.
     */
    private int showAddIconValue=0;
    private AudioPlayerManager musicPlayer;
    /**
     * True while a preview dialog is open, which makes onItemClick ignore taps; onPause overwrites
     * it with whether the player was playing so onResume knows whether to restart it.
     */
    private boolean isPreviewing;
    /**
     * Kept for dismissLoading's finishing and destroyed checks and as the context for onLoadMore's
     * network test.
     */
    private Activity currentActivity;
    /**
     * 加载对话框
     */
    private ProgressWheelDialog loadingDialog;
    /**
     * Sent as "typeId" in every list request; 0 when the extras are missing.
     */
    private int categoryType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_music);
        currentActivity = this;
        // With no extras, the flags and type keep their defaults and categoryTitle stays null, so
        // the title view gets null text.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isPushOpen = bundle.getBoolean("pushOpen");
            categoryType =bundle.getInt("category_type");
            categoryTitle =bundle.getString("category_title","");
            showAddIconValue = bundle.getInt("is_show_add_icon",0);
        }

        // Must run before loadData, which reads noDataLayout and musicAdapter.
        initViews();
        // Created before loadData because a first-page load shows it straight away.
        loadingDialog = ProgressWheelDialog.create(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadData();
        // Fetched after loadData starts the request; the reply arrives asynchronously and only the
        // preview and lifecycle methods use the player.
        musicPlayer = AudioPlayerManager.getInstance();
    }

    /**
     * Starts a first-page load only when the network is up and the adapter has no rows, showing
     * the loading dialog; offline, it shows the empty view only when there is nothing to list.
     */
    private void loadData() {
        if (NetworkUtil.isNetworkAvailable(MaterialMusicActivity.this)) {
            noDataLayout.setVisibility(View.GONE);
            if (musicAdapter == null || musicAdapter.getCount() == 0) {
                startId = 0;
                pageNumber = 1;
                loadingDialog.show();
                // Set before the call because MusicListTask.onPostExecute reads this field to
                // choose message 10 over 11.
                loadType = 0;
                requestMusicList(0);
            }
        } else {
            if (musicAdapter == null || musicAdapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoEditorApplication.getInstance().currentActivity = this;
        MobclickAgent.onResume(this);
        // isPreviewing here holds the playing state captured in onPause.
        if (isPreviewing) {
            musicPlayer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Captures whether audio was playing before pausing it, so returning to the screen
        // restarts playback only in that case.
        isPreviewing = musicPlayer.isPlaying();
        musicPlayer.pause();
    }

    private RelativeLayout backLayout;
    private SuperListview musicListView;
    private RelativeLayout noDataLayout;
    private MaterialMusicAdapter musicAdapter;
    private ArrayList<Material> musicList;
    private Button reloadButton;
    private String categoryTitle;

    private void initViews() {

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.tv_title)).setText(categoryTitle);

        musicListView = (SuperListview) findViewById(R.id.lv_music_list_material);
        musicListView.setRefreshListener(this);
        musicListView.setRefreshingColor(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue), getResources()
                .getColor(R.color.green), getResources().getColor(R.color.red));
        // Registers this activity's onLoadMore for paging as the list scrolls.
        musicListView.setupMoreListener(this, 1);
        musicListView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) findViewById(R.id.btn_reload_material_list);
        // The adapter starts empty and reports row button taps back to onActionClick.
        musicAdapter = new MaterialMusicAdapter(this, isPushOpen,showAddIconValue,this);
        musicListView.setAdapter(musicAdapter);

        reloadButton.setOnClickListener(this);
        musicListView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared player even if no preview was ever opened.
        musicPlayer.release();
    }

    @Override
    public void onStart() {
        // Redraws rows before the activity becomes visible, so download states changed while it
        // was away show up.
        if (musicAdapter != null) {
            musicAdapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    private int loadType;
    private MusicListTask loadTask;

    /**
     * The argument is unused; the loadType field decides whether the reply becomes a first page or
     * an appended page.
     */
    private void requestMusicList(int loadType) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (musicAdapter == null || musicAdapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (loadTask != null) {
                // A task cancelled this way runs onCancelled instead of onPostExecute, so only the
                // newest request can update the list.
                loadTask.cancel(true);
            }
            loadTask = new MusicListTask();
            // Runs on the shared thread pool rather than AsyncTask's default serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 关闭加载 dialog
     */
    private void dismissLoading() {
        // Only dismisses while the activity is alive, since dismissing a dialog whose window is
        // gone can throw.
        if (loadingDialog != null && loadingDialog.isShowing() && currentActivity != null
                && !currentActivity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(currentActivity)) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onProgress(Object object) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) object;
        if (siteInfoBean != null) {
            int progress = siteInfoBean.getProgress()/10;
            Message msg = uiHandler.obtainMessage();
            msg.getData().putInt("materialID", siteInfoBean.materialID);
            msg.getData().putInt("process", progress);
            msg.what = 5;
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void onError(Exception e, String msg, Object object) {
        LogUtil.info("MaterialMusicActivity", "updateProcess(Exception e, String msg,Object object)");
        LogUtil.info("MaterialMusicActivity", "msg为" + msg);
        SiteInfoBean siteInfoBean = (SiteInfoBean) object;
        if (siteInfoBean != null) {
            LogUtil.info("MaterialMusicActivity", "bean.materialID为" + siteInfoBean.materialID);
            LogUtil.info("MaterialMusicActivity", "bean.state为" + siteInfoBean.state);
            siteInfoBean.state = 6;
            Bundle b = new Bundle();
            b.putString("msg", msg);
            b.putSerializable("item", siteInfoBean);
            Message message = Message.obtain();
            message.setData(b);
            message.what = 3;
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public void onFinish(Object object) {
        LogUtil.info("MaterialMusicActivity", "updateFinish");
        SiteInfoBean bean = (SiteInfoBean) object;

        LogUtil.info("MaterialMusicActivity", "materialID" + bean.materialID);
        LogUtil.info("MaterialMusicActivity", "bean.sFileName" + bean.sFileName);
        LogUtil.info("MaterialMusicActivity", "bean.sFilePath" + bean.sFilePath);
        LogUtil.info("MaterialMusicActivity", "bean.materialOldVerCode" + bean.materialOldVerCode);
        LogUtil.info("MaterialMusicActivity", "bean.materialVerCode" + bean.materialVerCode);
        LogUtil.info("MaterialMusicActivity", "bean.fileSize" + bean.fileSize);
        LogUtil.info("MaterialMusicActivity", "filePath" + bean.sFilePath + File.separator + bean.sFileName);
        String zipName = bean.sFileName;
        String zipPath = bean.sFilePath;
        String filePath = zipPath + File.separator + zipName;
        String sizePath = filePath + ".size";
        LogUtil.info("MaterialMusicActivity", "filePath" + filePath);
        LogUtil.info("MaterialMusicActivity", "zipPath" + zipPath);
        LogUtil.info("MaterialMusicActivity", "zipName" + zipName);
        String State = "解压完成状态";
        LogUtil.info("MaterialMusicActivity", State);
        bean.downloadLength = 0;
        Bundle b = new Bundle();
        b.putInt("materialID", bean.materialID);
        Message message = Message.obtain();
        message.setData(b);
        message.what = 4;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                VideoEditorApplication.closeActivity(this);
                break;
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isNetworkAvailable(MaterialMusicActivity.this)) {
                    pageNumber = 1;
                    loadingDialog.show();
                    startId = 0;
                    loadType = 0;
                    requestMusicList(0);
                } else {
                    ToastUtil.show(R.string.network_bad, -1, 0);
                }
                break;
        }
    }

    /**
     * Built on the main thread with the activity, so every message is handled on the UI thread;
     * codes 10, 11 and 2 come from MusicListTask, and 3, 4 and 5 from download callbacks.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    dismissLoading();
                    // An empty or missing reply only shows the empty view when nothing is listed
                    // yet.
                    if (responseJson != null && !responseJson.equals("")) {
                        noDataLayout.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        MaterialResult musicResult = gson.fromJson(responseJson, MaterialResult.class);
                        String resourceUrl = musicResult.getResource_url();
                        musicList = new ArrayList<Material>();
                        musicList = musicResult.getMateriallist();
                        for (int i = 0; i < musicList.size(); i++) {
                            // Icon and picture fields hold paths relative to the reply's
                            // resource_url, so both are prefixed with it, e.g. base B and path p
                            // become Bp.
                            musicList.get(i).setMaterial_icon(resourceUrl + musicList.get(i).getMaterial_icon());
                            musicList.get(i).setMaterial_pic(resourceUrl + musicList.get(i).getMaterial_pic());
                        }
                        // Lets the download manager set each item's download state before the rows
                        // are shown.
                        MaterialDownloadManager.updateDownloadStates(MaterialMusicActivity.this,musicList);
                        if (FaceBookNativeAdForMaterialList.getInstace().material != null && FaceBookNativeAdForMaterialList
                                .getInstace().getNextNativeAd() != null) {

                            // The ad never goes at index 0, so the first row is always music: a
                            // list of 2 gives a random index of 1 or 2 (2 appends), and a list of
                            // 10 gives 1 to 4.
                            int adIndex = (int) (Math.random() * 3) + 1;
                            if (musicList.size() >= 1) {
                                int index = 0;
                                if (musicList.size() <= 3) {
                                    index = (int) (Math.random() * musicList.size()) + 1;
                                } else {
                                    index = (int) (Math.random() * 4) + 1;
                                }
                                musicList.add(index, FaceBookNativeAdForMaterialList.getInstace().material);
                            }
                        } else if (PingStartUtilAdMaterialListSolo.getInstace().getNextNativeAd() != null) {
                            int adIndex = (int) (Math.random() * 3) + 1;
                            if (musicList.size() >= 1) {
                                int index = 0;
                                if (musicList.size() <= 3) {
                                    index = (int) (Math.random() * musicList.size()) + 1;
                                } else {
                                    index = (int) (Math.random() * 4) + 1;
                                }
                                musicList.add(index, PingStartUtilAdMaterialListSolo.getInstace().material);
                            }
                        }

                        // A fresh first page resets paging and replaces every adapter row.
                        pageNumber = 1;
                        musicAdapter.clear();
                        musicAdapter.addMaterials(musicList, true);
                        musicListView.hideMoreProgress();
                    } else if (musicAdapter == null || musicAdapter.getCount() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // Appends a next page to musicList, which onItemClick indexes by row position, so
                // a first page must already have been loaded.
                case 11:
                    dismissLoading();
                    Gson gson1 = new Gson();
                    MaterialResult musicResult = gson1.fromJson(responseJson, MaterialResult.class);
                    String resourceUrl = musicResult.getResource_url();
                    moreMusicList = new ArrayList<Material>();
                    moreMusicList = musicResult.getMateriallist();
                    for (int i = 0; i < moreMusicList.size(); i++) {
                        moreMusicList.get(i).setMaterial_icon(resourceUrl + moreMusicList.get(i).getMaterial_icon());
                        moreMusicList.get(i).setMaterial_pic(resourceUrl + moreMusicList.get(i).getMaterial_pic());
                    }

                    MaterialDownloadManager.updateDownloadStates(MaterialMusicActivity.this,moreMusicList);
                    musicList.addAll(moreMusicList);
                    musicAdapter.setMaterials(moreMusicList);
                    musicListView.hideMoreProgress();
                    break;
                case 2:
                    dismissLoading();
                    musicListView.hideProgress();
                    // A failed next-page request gives back the page onLoadMore counted, e.g. 2
                    // returns to 1, so the next scroll asks for that page again.
                    if (loadType == 1) {
                        pageNumber--;
                    }
                    // A reply with retCode other than 1 is still stored in responseJson, so in
                    // that case the empty view stays hidden.
                    if (responseJson != null && !responseJson.equals("")) {
                        noDataLayout.setVisibility(View.GONE);
                    } else if (musicAdapter == null || musicAdapter.getCount() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }

                    ToastUtil.show(R.string.network_bad, -1, 0);
                    break;
                case 4:
                    // Download finished: hides the row's state button and shows its play icon,
                    // found by the tags "state" plus id and "play" plus id, then redraws.
                    int materialID = 0;
                    MobclickAgent.onEvent(MaterialMusicActivity.this, "DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
                    materialID = msg.getData().getInt("materialID");
                    Button button;
                    if (musicListView != null) {
                        button = (Button) musicListView.findViewWithTag("state" + materialID);
                        if (button != null) {
                            button.setVisibility(View.GONE);
                        }
                        ImageView iv_play = (ImageView) musicListView.findViewWithTag("play" + materialID);
                        if (iv_play != null) {
                            iv_play.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LogUtil.info("MaterialMusicActivity", "gv_album_list为空");
                    }
                    if (musicAdapter != null) {
                        musicAdapter.notifyDataSetChanged();
                    } else {
                        LogUtil.info("MaterialMusicActivity", "albumGridViewAdapter为空");
                    }

                    break;

                case 5:
                    // Values above 100 are clamped, e.g. 137 shows as 100%, and 0 is skipped so a
                    // row never drops back to 0%.
                    int process = msg.getData().getInt("process");
                    int materialID1 = msg.getData().getInt("materialID");
                    process = (process > 100 ? 100 : process);
                    TextView tvProcess;
                    if (musicListView != null && process != 0) {
                        tvProcess = (TextView) musicListView.findViewWithTag("process" + materialID1);
                        if (tvProcess != null) {
                            tvProcess.setText(process + "%");
                        }
                    }

                    break;

                case 3:
                    // Download error: redraws rows and labels the state button "Pause".
                    SiteInfoBean infoBean = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (infoBean != null) {
                        if (musicAdapter != null) {
                            musicAdapter.notifyDataSetChanged();
                        }
                        Button tvState;
                        if (musicListView != null) {
                            tvState = (Button) musicListView.findViewWithTag("state" + infoBean.materialID);
                            if (tvState != null) {
                                tvState.setText("Pause");
                                tvState.invalidate();
                            }
                        }
                        // Warns of a full disk when the bytes still needed exceed free space, e.g.
                        // size 10,000,000 with 4,000,000 done and 5,000,000 free; the return then
                        // skips the network check.
                        if (MaterialDownloadManager.getAvailableSpace() < infoBean.fileSize - infoBean.downloadLength) {
                            ToastUtil.show(R.string.download_sd_full_fail, -1, 0);
                            return;
                        }
                        if (!NetworkUtil.isNetworkAvailable(MaterialMusicActivity.this)) {
                            ToastUtil.show(R.string.network_bad, -1, 0);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes musicList directly; taps are ignored while a preview is open.
        if (!isPreviewing) {
            playPreview(musicList.get(position));
        }
    }

    private void playPreview(final Material material) {
        // Builds a dialog whose controls drive the shared player; playback uses the local file
        // when it exists and otherwise streams from the material's picture field.
        isPreviewing = true;
        final Dialog dialogPreview = new ScreenFitDialog(this, R.style.fade_dialog_style);
        final View layout = LayoutInflater.from(this).inflate(R.layout.dialog_play_music, null);
        final TextView tvMusicTitle = (TextView) layout.findViewById(R.id.tv_music_title);
        final TextView tvLoading = (TextView) layout.findViewById(R.id.tv_loading);
        final Button btCancel = (Button) layout.findViewById(R.id.bt_close);
        final TextView tvStart = (TextView) layout.findViewById(R.id.tv_start);
        final TextView tvEnd = (TextView) layout.findViewById(R.id.tv_end);
        final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.progressbar);
        final Button btPlay = (Button) layout.findViewById(R.id.bt_play);

        dialogPreview.setContentView(layout);
        dialogPreview.setCanceledOnTouchOutside(false);
        // Closing the dialog is what frees the player and lets onItemClick open a new preview.
        dialogPreview.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                musicPlayer.release();
                isPreviewing = false;
            }
        });
        dialogPreview.show();
        tvMusicTitle.setText(material.getMaterial_name());
        tvStart.setText(SystemUtility.getTimeMinSecFormt(0));
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPreview.dismiss();
            }
        });
        btPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button's selected state mirrors whether audio should be playing.
                if (btPlay.isSelected()) {
                    btPlay.setSelected(false);
                    musicPlayer.pause();
                } else {
                    btPlay.setSelected(true);
                    musicPlayer.start();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar is treated as 0 to 100, so 40 becomes a seek fraction of 0.4.
                float progress = (float) seekBar.getProgress() / 100f;
                musicPlayer.seekTo(progress);
                btPlay.setSelected(true);
            }
        });

        musicPlayer.setPlayerListener(new AudioPlayerManager.AudioPlayerListener() {
            @Override
            public void onProgress(MediaPlayer mp, float progress) {
                // Progress is a fraction of the track; e.g. 0.25 of a 200,000 ms track gives
                // 50,000 ms for the label and 25 on the bar.
                if (progress != 0) {
                    String startTime = SystemUtility.getTimeMinSecFormt((int) (mp.getDuration() * progress));
                    tvStart.setText(startTime);
                    seekBar.setProgress((int) (progress * 100));
                }
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                LogUtil.debug("MaterialMusicActivity", "onBufferingUpdate:" + mp.getDuration() + "---" + percent);
                // The end time is filled once per load, replacing the placeholder set in
                // onLoadingStart.
                if ("--/--".equals(tvEnd.getText().toString())) {
                    String endTime = SystemUtility.getTimeMinSecFormt(mp.getDuration());
                    tvEnd.setText(endTime);
                }
                if (tvLoading.getVisibility() == View.VISIBLE) {
                    tvLoading.setVisibility(View.GONE);
                }
                // Only percentages within 0 to 100 move the secondary bar.
                if (percent >= 0 && percent <= 100) {
                    seekBar.setSecondaryProgress(percent);//设置次进度条的进度为：当前缓冲百分比
                }
            }

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as the source is prepared, matching the selected play
                // button.
                musicPlayer.start();
            }

            @Override
            public void onLoadingStart(MediaPlayer mp) {
                tvEnd.setText("--/--");
                if (tvLoading.getVisibility() == View.GONE) {
                    tvLoading.setVisibility(View.VISIBLE);
                }

                //重置次进度为：0
                seekBar.setSecondaryProgress(0);
            }
        });
        LogUtil.debug(null, "音乐远程地址：" + material.getMaterial_pic());
        String localPath = material.getMusicPath();
        // A material already downloaded plays from its local path; otherwise it streams.
        if (new File(localPath).exists()) {
            musicPlayer.play(localPath, false);
        } else {
            musicPlayer.play(material.getMaterial_pic(), true);
        }
        btPlay.setSelected(true);
    }

    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(MaterialMusicActivity.this)) {
            pageNumber = 1;
            startId = 0;
            loadType = 0;
            requestMusicList(0);
        } else {
            ToastUtil.show(R.string.network_bad, -1, 0);
        }
    }


    @Override
    public void onLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Integer division turns the first visible row into a page index: with pageNumber 1, rows
        // 0 to 49 give 0 and do nothing, while row 50 gives 1, requesting the next page and
        // raising pageNumber to 2.
        if (firstVisibleItem / pageSize >= pageNumber) {
            if (NetworkUtil.isNetworkAvailable(currentActivity)) {
                pageNumber++;
                musicListView.showMoreProgress();
                loadType = 1;
                requestMusicList(1);
            } else {
                ToastUtil.show(R.string.network_bad, -1, 0);
                musicListView.hideMoreProgress();
            }
        } else {
            musicListView.hideMoreProgress();
        }
    }

    /**
     * 音乐列表adapter中列表按钮点击事件
     */
    @Override
    public void onActionClick(MaterialMusicAdapter adapter,Material material){
        // Asks the user about volume for the chosen material, then returns the resulting intent
        // with result code 1 and closes.
        VolumeDialogHelper volumeDialogHelper = new VolumeDialogHelper(MaterialMusicActivity.this, material,
                new VolumeDialogHelper.SelectionCallback() {
                    @Override
                    public void onSelected(Intent intent) {
                        setResult(1,intent);
                        finish();
                    }
                });
        volumeDialogHelper.show();
    }

    @Override
    public void onBackPressed() {
        // Runs the app's own close step before the default back handling.
        VideoEditorApplication.closeActivity(this);
        super.onBackPressed();
    }

    /**
     * 加载音乐列表线程
     */
    private class MusicListTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... arg0) {
            String vip = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("versionName", VideoEditorApplication.versionName);
                jsonObject.put("versionCode", VideoEditorApplication.versionCode);
                jsonObject.put("lang", VideoEditorApplication.language);
                jsonObject.put("typeId", categoryType);
                jsonObject.put("startId", startId);
                jsonObject.put("actionId", "/musicClient/getMusics.htm?");
                jsonObject.put("pkgName", VideoEditorApplication.packageName);
                jsonObject.put("osType", "1");
                jsonObject.put("materialType", "7");
                jsonObject.put("screenResolution", VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight);
                vip = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result is reported as a failure in onPostExecute.
            String str = ServerApi.fetchZoneData("/musicClient/getMusics.htm?", vip);

            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    responseJson = result;
                    JSONObject jsonObject = new JSONObject(result);
                    startId = jsonObject.getInt("nextStartId");
                    int retCode = jsonObject.getInt("retCode");
                    if (retCode == 1) {
                        if (loadType == 0) {
                            uiHandler.sendEmptyMessage(10);
                        } else {
                            uiHandler.sendEmptyMessage(11);
                        }

                    } else {
                        LogUtil.info("MaterialMusicActivity", "获取失败,没有更新......");
                        uiHandler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    // A reply missing either key ends here without sending any message to
                    // uiHandler.
                    e.printStackTrace();
                }

            } else {
                LogUtil.info("MaterialMusicActivity", "获取失败,没有更新......");
                uiHandler.sendEmptyMessage(2);
            }
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onCancelled(String s) {
        }
    }

}
