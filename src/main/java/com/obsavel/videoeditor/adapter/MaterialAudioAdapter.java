/*
 * Backs an Android list of downloadable audio materials, binding each Material row to a cover, a
 * name, download controls and a tap-to-preview player, and showing native ads in rows marked as
 * ads. Each row's look comes from the application-wide material state map, keyed by material id,
 * and from the shared taskList of saved download tasks; onClick reads and writes the same maps, so
 * both sides must agree on the numeric states. Starting or updating a download goes from onClick
 * to a short background thread, then through downloadHandler back to the adapter's thread, where
 * startDownload hands a SiteInfoBean to MaterialDownloader. Audio previews run as AudioPlayTask
 * instances kept in playTasks per material.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MaterialDetailActivity;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMaterialList;
import com.obsavel.videoeditor.ads.PingStartUtilAdMaterialListSolo;
import com.obsavel.videoeditor.audio.AudioPlayTask;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.materialdownload.MaterialDownloader;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * The adapter is also the click listener for every row's download button; onClick dispatches on
 * the view id and reads the row's ViewHolder from the button's tag.
 */
public class MaterialAudioAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used for inflation, resources, analytics events, starting the detail activity and network
     * checks, so it must stay valid for as long as the adapter is in use.
     */
    private Context context;
    private OnMaterialActionListener onMaterialActionListener;
    /**
     * Rows in display order; getCount, getItem and getMaterial all index into it, and the
     * positions kept in holders and in playingPosition refer to it.
     */
    private ArrayList<Material> materials;
    private LayoutInflater inflater;
    /**
     * Built once in the constructor and passed to every cover load, so all covers share the same
     * placeholder, exact scaling, RGB_565 bitmaps and memory and disk caching.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    /**
     * Zero selects the download-ok image on the complete icon and makes its clicks do nothing; any
     * other value shows the add image and forwards clicks to onMaterialActionListener.
     */
    private int listType;
    /**
     * Prefix for every download URL; it ends in "?" and each appended parameter starts with "&",
     * so the query opens as "?&lang=".
     */
    private String downloadBaseUrl;
    // 下载点击的
    private ViewHolder clickedHolder;
    /**
     * Position of the row whose preview was last tapped, or -1 before any tap; stopPlaying uses it
     * to find the running task, and only the row click listener changes it.
     */
    private int playingPosition = -1;
    /**
     * When true, each download that startDownload reports as started also sends a push-message
     * analytics event.
     */
    private Boolean fromPushMessage = false;

    /**
     * One preview task per material, keyed by the Material object, so lookups rely on Material's
     * equals and hashCode; a new tap on the same material replaces the earlier entry.
     */
    private Map<Material, AudioPlayTask> playTasks;

    /**
     * 下载handler
     */
    private Handler downloadHandler = new Handler() {
        // Handles only what == 1, posted by onClick's background threads with the tapped
        // ViewHolder as obj and the old version code in the data bundle, read as 0 when missing.
        // On a reported start it marks the holder as state 1 and shows 0%; on failure the row is
        // left as it was. The Handler was created without a looper argument, so this runs on the
        // thread that built the adapter, where its views may be touched.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtil.debug("MaterialAudioAdapterNew", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    // The tapped row's holder comes with the message.
                    clickedHolder = (ViewHolder) msg.obj;
                    LogUtil.debug("MaterialAudioAdapterNew", "holder1.state" + clickedHolder.state);
                    // The state passed on is the holder's current state, normally 0 for a first
                    // download or 4 for an update, which startDownload uses to mark the task as an
                    // update.
                    if (startDownload(clickedHolder.material, clickedHolder.material.getMaterial_name(), clickedHolder.state, msg.getData().getInt("oldVerCode", 0))) {
                        if (fromPushMessage) {
                            com.umeng.analytics.MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        clickedHolder.state = 1;
                        clickedHolder.stateButton.setVisibility(View.VISIBLE);
                        clickedHolder.progressText.setVisibility(View.VISIBLE);
                        clickedHolder.progressText.setText("0%");
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Delegates to getMaterial, so a position outside the list throws from ArrayList.get rather
     * than returning null.
     */
    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }

    /**
     * listType and fromPushMessage are fixed here; the material list starts empty and is filled
     * later through addMaterials or setMaterials.
     */
    public MaterialAudioAdapter(Context context, Boolean fromPushMessage, int listType) {
        this.context = context;
        this.listType = listType;
        inflater = LayoutInflater.from(context);
        materials = new ArrayList<Material>();

        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.photo)
                .showImageForEmptyUri(R.drawable.photo)
                .showImageOnFail(R.drawable.photo)
                .resetViewBeforeLoading(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
        // ConfigServer supplies the host zone; the path and trailing "?" are fixed, and the query
        // is appended per download.
        downloadBaseUrl = ConfigServer.getZoneUrl() + "/soundClient/downloadMaterial.htm?";
        this.fromPushMessage = fromPushMessage;
        playTasks = new HashMap<>();
    }

    /**
     * Only the complete icon's click uses this listener, and only when listType is not 0; with no
     * listener set that click does nothing.
     */
    public void setOnMaterialActionListener(OnMaterialActionListener l) {
        this.onMaterialActionListener = l;
    }

    /**
     * 停止播放
     */
    public void stopPlaying() {
        // playingPosition keeps the last tapped row, so the inner range check guards against the
        // list having been cleared or shortened since; stopping neither removes the task from
        // playTasks nor resets playingPosition.
        if (playingPosition >= 0) {
            if (playingPosition >= 0 && playingPosition < getCount()) {
                Material material = getMaterial(playingPosition);
                AudioPlayTask task = playTasks.get(material);
                if (task != null) {
                    task.stop();
                }
            }
        }
    }

    /**
     * A null or empty list changes nothing and never notifies; otherwise rows are appended, and
     * the list view is refreshed only when changed is true, which lets callers batch several
     * appends before one notification.
     */
    public void addMaterials(ArrayList<Material> list, boolean changed) {
        if (list != null && list.size() > 0) {
            materials.addAll(list);
            LogUtil.debug("MaterialAudioAdapterNew", "setList() materialLst.size()" + materials.size());
            if (changed)
                notifyDataSetChanged();
        }
    }

    /**
     * @param list 为null时，不通知更新列表
     */
    public void setMaterials(ArrayList<Material> list) {
        // With an existing list this appends rather than replaces, so a caller wanting fresh
        // contents calls clearMaterials first; both branches notify the list view.
        if (list != null) {
            if (materials == null) {
                materials = list;
                notifyDataSetChanged();
            } else {
                materials.addAll(list);
                LogUtil.debug("MaterialAudioAdapterNew", "setList() materialLst.size()" + materials.size());
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Does not notify the list view, so callers follow it with setMaterials, addMaterials with
     * changed true, or notifyDataSetChanged.
     */
    public void clearMaterials() {
        materials.clear();
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list instead of throwing.
        return materials != null ? materials.size() : 0;
    }

    public Material getMaterial(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids are not stable across clearMaterials and refills.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The material may be null for a null list entry; then the binding below is skipped, only
        // the complete icon and preview wiring run, and the holder is not set as the view's tag.
        final Material material = getMaterial(position);
        ViewHolder holder;
        // A new view gets a new holder with every child looked up once; the tag is set only
        // further down, after binding.
        if (convertView == null) {
            // 如果为初始化的convertView,则加载构造视图
            convertView = inflater.inflate(R.layout.material_listview_audio,
                    parent, false);
            // 新建ViewHolder
            holder = new ViewHolder();
            holder.itemLayout = (FrameLayout) convertView
                    .findViewById(R.id.fl_material_material_item);
            holder.cover = (ImageView) convertView
                    .findViewById(R.id.iv_cover_material_item);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_name_material_item);
            holder.downloadButton = (Button) convertView
                    .findViewById(R.id.btn_download_material_item);
            // The listener is attached when the holder is created, not on every bind, and routes
            // to this adapter's onClick.
            holder.downloadButton.setOnClickListener(this);
            holder.completeIcon = (ImageView) convertView
                    .findViewById(R.id.iv_complete_material_item);
            holder.newIcon = (ImageView) convertView
                    .findViewById(R.id.iv_new_material_item);
            holder.progressText = (TextView) convertView
                    .findViewById(R.id.tv_process_material_item);
            holder.stateButton = (Button) convertView
                    .findViewById(R.id.btn_download_state_material_item);
            holder.soundIcon = (ImageView) convertView
                    .findViewById(R.id.iv_sound);
            holder.adLayout = (FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
            holder.adRoot = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            holder.adCover = (ImageView) convertView
                    .findViewById(R.id.iv_ad_cover_material_item);
            holder.adNameText = (TextView) convertView
                    .findViewById(R.id.tv_ad_name_material_item);
            holder.adPaperText = (TextView) convertView
                    .findViewById(R.id.tv_ad_paper_material_item);
            holder.adActionButton = (Button) convertView
                    .findViewById(R.id.btn_ad_action_material_item);
        } else {
            // else 从复用的View中获取ViewHolder
            holder = (ViewHolder) convertView.getTag();
            // A recycled view can carry no holder, for instance one inflated for a null material
            // that was never tagged; it is rebuilt the same way as for a new view.
            if (null == holder) {
                holder = new ViewHolder();
                holder.itemLayout = (FrameLayout) convertView
                        .findViewById(R.id.fl_material_material_item);
                holder.cover = (ImageView) convertView
                        .findViewById(R.id.iv_cover_material_item);

                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_name_material_item);
                holder.downloadButton = (Button) convertView
                        .findViewById(R.id.btn_download_material_item);
                holder.downloadButton.setOnClickListener(this);
                holder.completeIcon = (ImageView) convertView
                        .findViewById(R.id.iv_complete_material_item);
                holder.newIcon = (ImageView) convertView
                        .findViewById(R.id.iv_new_material_item);
                holder.progressText = (TextView) convertView
                        .findViewById(R.id.tv_process_material_item);
                holder.stateButton = (Button) convertView
                        .findViewById(R.id.btn_download_state_material_item);
                holder.soundIcon = (ImageView) convertView
                        .findViewById(R.id.iv_sound);
                holder.adLayout = (FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
                holder.adRoot = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
                holder.adCover = (ImageView) convertView
                        .findViewById(R.id.iv_ad_cover_material_item);
                holder.adNameText = (TextView) convertView
                        .findViewById(R.id.tv_ad_name_material_item);
                holder.adPaperText = (TextView) convertView
                        .findViewById(R.id.tv_ad_paper_material_item);
                holder.adActionButton = (Button) convertView
                        .findViewById(R.id.btn_ad_action_material_item);
            }
            // recycled is cleared only on this reuse path; new holders keep the field's default of
            // false.
            holder.recycled = false;
        }

        // Ad rows (adType 1 or 2) hide the material layout, fill the ad layout and return early,
        // so the complete-icon and preview wiring further down never runs for them.
        if (material != null) {
            // 如果当前Item是广告
            if (material.getAdType() == 1) {
                // 显示facebook广告
                NativeAd ad = FaceBookNativeAdForMaterialList.getInstace().ad;
                // set the native AD listener
                ad.setAdListener(new AdListener() {

                    // One shared NativeAd backs every type-1 row and each bind replaces its
                    // listener, so only the last bound listener gets callbacks; they log, and a
                    // click also sends an analytics event.
                    @Override
                    public void onError(Ad ad, AdError error) {
                        // Ad failed to load
                        LogUtil.info("MaterialAudioAdapterNew", "Ad failed to load");
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        LogUtil.info("MaterialAudioAdapterNew", "Ad onAdLoaded");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        LogUtil.info("MaterialAudioAdapterNew", "Ad Clicked");
                        com.umeng.analytics.MobclickAgent.onEvent(context, "CLICK_FACEBOOK_NATIVEAD_IN_AUDIO_DOWNLOAD");
                    }
                });

                // Visibility is set both ways because a recycled view may last have shown a
                // material row.
                holder.itemLayout.setVisibility(View.GONE);
                holder.adLayout.setVisibility(View.VISIBLE);

                holder.adNameText.setText(ad.getAdTitle());
                holder.adPaperText.setText(ad.getAdBody());
                holder.adActionButton.setText(ad.getAdCallToAction());
                // Title, body, call-to-action and icon all come from the same shared ad, so every
                // type-1 row shows the same ad.
                NativeAd.downloadAndDisplayImage(ad.getAdIcon(),
                        holder.adCover);

                // 注册
                FaceBookNativeAdForMaterialList.getInstace().ad
                        .registerViewForInteraction(holder.adLayout);
                // Tagging before the early return lets the next reuse of this view find the
                // holder.
                convertView.setTag(holder);
                return convertView;

            } else if (material.getAdType() == 2) {
                // 显示pingStart广告
                final com.dorlelor.adsdk.click.AdItem ad = PingStartUtilAdMaterialListSolo.getInstace().ad;
                // Type-2 rows use the single ad held by PingStartUtilAdMaterialListSolo and
                // register the ad layout with its native ads manager, as the type-1 branch
                // registers for interaction.
                holder.itemLayout.setVisibility(View.GONE);
                holder.adLayout.setVisibility(View.VISIBLE);

                ad.loadIcon(holder.adCover);
                holder.adNameText.setText(ad.getTitle());
                holder.adPaperText.setText(ad.getBody());
                holder.adActionButton.setText(ad.getCallToAction());
                PingStartUtilAdMaterialListSolo.getInstace().nativeAdsManager.registerNativeView(ad, holder.adLayout);
                convertView.setTag(holder);
                return convertView;
            }

            // Restores the material layout, which a recycled view may have hidden while showing an
            // ad.
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.adLayout.setVisibility(View.GONE);

            holder.nameText.setText(material.getMaterial_name());
            // The icon URL is kept on the holder and passed to the application's image loader with
            // the shared displayOptions.
            holder.iconUrl = material.getMaterial_icon();
            if (material.getIs_new() == 1) {
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.GONE);
            }
            VideoEditorApplication.getInstance().displayImage(holder.iconUrl, holder.cover,
                    displayOptions);

            // The material state map, keyed by material id, drives the row: a missing entry counts
            // as 0, and the number picks one case below, each setting which of the download
            // button, complete icon, state button and progress text show and what holder.state
            // becomes. For example, id 42 mapped to 2 shows only the complete icon and sets
            // holder.state to 2.
            int progressNum;
            // Reset before the switch because the holder may come from another material; a case
            // that does not set it, such as the state-6 branch of case 1, leaves 0.
            holder.state = 0;
            if (VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId()) != null) {
                progressNum = VideoEditorApplication.getInstance().getMaterialStateMap().get(
                        material.getId());
                LogUtil.debug("MaterialAudioAdapterNew", "not null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + progressNum);
            } else {
                LogUtil.debug("MaterialAudioAdapterNew", "null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + 0);
                progressNum = 0;
            }
            switch (progressNum) {
                // Not yet downloaded: the download button and download prompt show, and a click
                // goes through onClick's state 0 path.
                case 0:
                    LogUtil.debug("MaterialAudioAdapterNew", "case0   iv_new     holder.state = 0  itemposition为" + position);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateButton.setText("");
                    holder.completeIcon.setVisibility(View.GONE);

                    holder.stateButton.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(context.getResources().getString(R.string.material_downlaod_state));

                    holder.state = 0;
                    break;
                // A saved task whose own state is 6 is shown with the pause text but keeps
                // holder.state at 0, so a click reaches onClick's first branch, which resumes it
                // through MaterialDownloader.resumeDownload.
                case 1:

                    // 若状态为6则为初始状态
                    if (VideoEditorApplication.getInstance().taskList.get(material.getId()) != null && VideoEditorApplication.getInstance().taskList.get(material.getId()).state == 6) {

                        LogUtil.debug("MaterialAudioAdapterNew", "taskList state=6");
                        // 初始状态
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.completeIcon.setVisibility(View.GONE);
                        holder.stateButton.setVisibility(View.VISIBLE);
                        holder.stateButton.setText("");
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.progressText.setText(context.getResources().getString(R.string.material_pause_state));

                        SiteInfoBean siteInfoPre = VideoEditorApplication.getInstance().taskList
                                .get(material.getId());// 获取之前保存的值
                    } else {

                        // Otherwise the row shows a percentage with holder.state 1, so a click
                        // pauses the download.
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.completeIcon.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                        LogUtil.debug("MaterialAudioAdapterNew", "case1   iv_loading     holder.state = 1   itemposition为" + position);
                        holder.stateButton.setVisibility(View.VISIBLE);
                        holder.stateButton.setText("");
                        holder.state = 1;
                        holder.progressText.setVisibility(View.VISIBLE);
                        SiteInfoBean siteInfoPre = VideoEditorApplication.getInstance().taskList
                                .get(material.getId());// 获取之前保存的值
                        // Progress prefers the size of the partial file on disk and falls back to
                        // the task's recorded downloadLength when that file does not exist; with
                        // no saved task it reads 0%.
                        if (null != siteInfoPre) {
                            File file = new File(siteInfoPre.sFilePath
                                    + File.separator + siteInfoPre.sFileName);
                            long downloadLenght = 0;
                            if (file.exists()) {
                                downloadLenght = file.length();
                            } else {
                                downloadLenght = siteInfoPre.downloadLength;
                            }
                            // Multiplying by 1000 and flooring before the integer division by 10
                            // truncates rather than rounds: 2,345,678 of 10,000,000 bytes gives
                            // 234.5678, floored to 234, then 23%.
                            int progress = (int) (Math
                                    .floor(((float) downloadLenght)
                                            / siteInfoPre.fileSize * 1000)) / 10;
                            holder.progressText.setText(progress + "%");
                        } else {
                            holder.progressText.setText("0%");
                        }
                    }
                    break;
                // Cases 2 and 3 look alike, hiding the download button and showing only the
                // complete icon; they differ only in holder.state, which onClick's later branches
                // tell apart.
                case 2:
                    LogUtil.debug("MaterialAudioAdapterNew", "case1   View.GONE holder.state = 2  itemposition为" + position);
                    holder.state = 2;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.completeIcon.setVisibility(View.VISIBLE);
                    holder.stateButton.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    break;
                case 3:

                    holder.state = 3;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.completeIcon.setVisibility(View.VISIBLE);
                    holder.stateButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    break;
                // A newer version exists: holder.state 4 makes a click rebuild the download URL
                // with the version code stored in siteInfoDao for this material.
                case 4:
                    // 有新版本
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateButton.setVisibility(View.VISIBLE);
                    holder.stateButton.setText("");
                    holder.state = 4;
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(context.getResources().getString(R.string.material_updtae_state));
                    break;
                // Paused: holder.state 5 makes a click resume the saved task, but only while
                // taskList still holds one for this material.
                case 5:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    LogUtil.debug("MaterialAudioAdapterNew", "case1  iv_pause     holder.state = 5  itemposition为" + position);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateButton.setText("");
                    holder.stateButton.setVisibility(View.VISIBLE);
                    holder.progressText.setText(context.getResources().getString(R.string.material_pause_state));
                    holder.state = 5;
                    holder.progressText.setVisibility(View.VISIBLE);
                    SiteInfoBean siteInfoPre = VideoEditorApplication.getInstance().taskList
                            .get(material.getId());// 获取之前保存的值
                    break;
                // Any value outside 0 to 5 shows the complete icon with holder.state 3 while
                // leaving the download button visible, so a click on it opens the detail screen.
                default:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    LogUtil.debug("MaterialAudioAdapterNew", "default  View.GONE    holder.state = 3    itemposition为" + position);
                    holder.stateButton.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    holder.state = 3;
                    holder.completeIcon.setVisibility(View.VISIBLE);

                    break;
            }

            // The holder keeps its material and position so onClick and downloadHandler can act on
            // the tapped row without asking the adapter again.
            holder.material = material;
            holder.position = position;

            // The cover and download button carry the holder itself, which onClick reads back; the
            // other three views get string tags built from the material id, such as "process42"
            // for id 42, so they can be found per material with findViewWithTag.
            holder.cover.setTag(holder);
            holder.stateButton.setTag("state" + material.getId());
            holder.downloadButton.setTag(holder);
            holder.completeIcon.setTag("play" + material.getId());
            holder.progressText.setTag("process" + material.getId());

            // Set after binding so the view and holder stay paired for the next reuse.
            convertView.setTag(holder);
        }
        // Set on every bind, also for a null material, because a recycled view may carry either
        // image.
        if (listType == 0) {
            holder.completeIcon
                    .setImageResource(R.drawable.ic_audio_download_ok);
        } else {
            holder.completeIcon
                    .setImageResource(R.drawable.bt_audio_add);
        }

        // A new listener is attached on each bind so it captures this row's material; the icon is
        // disabled only while the callback runs and re-enabled as soon as it returns.
        holder.completeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listType != 0) {
                    v.setEnabled(false);
                    if (onMaterialActionListener != null) {
                        onMaterialActionListener.onDownloadClick(
                                MaterialAudioAdapter.this, material);
                    }

                    v.setEnabled(true);
                }
            }
        });

        // The sound icon starts hidden on every bind; a preview task already running for this
        // material is handed this view's icon, since the icon it held may now belong to another
        // row.
        holder.soundIcon.setVisibility(View.GONE);
        AudioPlayTask playTask = playTasks.get(material);
        holder.soundIcon.setTag(playTask);
        if (playTask != null) {
            playTask.setSoundIcon(holder.soundIcon);
        }
        final ImageView soundIcon = holder.soundIcon;
        final View itemView = convertView;
        // A tap stops the running preview, records this row as playing and disables the row view;
        // AudioPlayTask receives the row view and icon, and the row is not re-enabled here.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.analytics.MobclickAgent.onEvent(context, "CLICK_AUDIO_PLAY");
                stopPlaying();
                playingPosition = position;
                v.setEnabled(false);
                AudioPlayTask audioPlayTask = new AudioPlayTask(context, material, itemView, soundIcon);
                playTasks.put(material, audioPlayTask);
                // SERIAL_EXECUTOR runs preview tasks one at a time in submission order, so a new
                // preview's background work starts only after the previous task's finishes.
                audioPlayTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
            }
        });
        return convertView;
    }


    /**
     * Conditions are checked in order: a saved task in state 6 is resumed first unless the row is
     * in state 3; otherwise holder.state picks start (0), update (4), pause (1), resume (5), an
     * analytics event (2) or the detail screen (3), and any other state does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_material_item:
                final ViewHolder holder1 = (ViewHolder) v.getTag();
                // Created here when missing so the taskList lookups below do not hit a null table.
                if (VideoEditorApplication.getInstance().taskList == null) {
                    VideoEditorApplication.getInstance().taskList = new Hashtable<Integer, SiteInfoBean>();
                }
                if (VideoEditorApplication.getInstance().taskList.get(holder1.material
                        .getId()) != null) {
                    LogUtil.debug("MaterialAudioAdapterNew",
                            "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state"
                                    + VideoEditorApplication.getInstance().taskList
                                    .get(holder1.material.getId()).state);
                }
                // Checked before the holder.state branches, so a saved state-6 task wins, for
                // example over the state 0 that getView leaves on such rows.
                if (VideoEditorApplication.getInstance().taskList
                        .get(holder1.material.getId()) != null
                        && VideoEditorApplication.getInstance().taskList
                        .get(holder1.material.getId()).state == 6
                        && holder1.state != 3) {// 开始下载

                    LogUtil.debug("MaterialAudioAdapterNew", "holder1.item.getId()" + holder1.material.getId());
                    LogUtil.debug("MaterialAudioAdapterNew", "holder1.state" + holder1.state);
                    LogUtil.debug("MaterialAudioAdapterNew", "state == 6");
                    // 下载网络类型检查
                    if (com.obsavel.videoeditor.util.NetworkUtil
                            .isNetworkAvailable(context)) {
                        SiteInfoBean stateInfo = VideoEditorApplication.getInstance().taskList
                                .get(holder1.material.getId());
                        // The state map is set to 1 before resuming so the next getView shows the
                        // row as downloading with its percentage.
                        VideoEditorApplication.getInstance().getMaterialStateMap().put(stateInfo.materialID, 1);
                        MaterialDownloader.resumeDownload(stateInfo, context);
                        holder1.state = 1;
                        holder1.stateButton.setVisibility(View.VISIBLE);
                        holder1.stateButton.setText("");
                        holder1.progressText.setVisibility(View.VISIBLE);
                        holder1.progressText.setText(stateInfo.getProgressText() + "%");
                    } else {
                        ToastUtil.show(R.string.network_connect_error, -1, 0);
                    }
                } else if (holder1.state == 0) {
                    // Only the network check runs here; URL assembly and message posting move to a
                    // new thread, and the download itself starts in downloadHandler on the
                    // adapter's thread.
                    if (com.obsavel.videoeditor.util.NetworkUtil
                            .isNetworkAvailable(context)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // For a first download verCode is 0; with material id 42 at
                                    // version 3 the query carries materialId=42, verCode=0 and
                                    // newVerCode=3.
                                    holder1.downloadUrl = downloadBaseUrl + "&lang="
                                            + VideoEditorApplication.language
                                            + "&osType=1" + "&materialId="
                                            + holder1.material.getId() + "&verCode=0" + "&newVerCode="
                                            + holder1.material.getVer_code();
                                    //开始下载
                                    Message message = Message.obtain();
                                    // The bundle carries the same old version code, which the
                                    // handler passes on to startDownload.
                                    message.what = 1;
                                    message.obj = holder1;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("oldVerCode", 0);
                                    message.setData(bundle);
                                    downloadHandler.sendMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    } else {
                        ToastUtil.show(R.string.network_bad, -1, 0);
                    }
                } else if (holder1.state == 4) {// 更新
                    if (com.obsavel.videoeditor.util.NetworkUtil
                            .isNetworkAvailable(context)) {
                        LogUtil.debug("MaterialAudioAdapterNew", "holder1.item.getId()" + holder1.material.getId());
                        // The stored SiteInfoBean gives the version already downloaded; with none,
                        // 0 is sent, the same as for a first download.
                        SiteInfoBean siteInfoBean = VideoEditorApplication
                                .getInstance().getDownloadManager().siteInfoDao.getSiteInfo(holder1.material.getId());
                        int oldVerCode = 0;
                        if (siteInfoBean != null) {
                            oldVerCode = siteInfoBean.materialVerCode;
                        }

                        // Copied into a final local so the anonymous Runnable can capture it.
                        final int oldVerCodeF = oldVerCode;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    holder1.downloadUrl = downloadBaseUrl + "&lang="
                                            + VideoEditorApplication.language
                                            + "&osType=1" + "&materialId="
                                            + holder1.material.getId() + "&verCode=" + oldVerCodeF
                                            + "&newVerCode="
                                            + holder1.material.getVer_code();
                                    //开始下载

                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    msg.obj = holder1;
                                    Bundle data = new Bundle();
                                    data.putInt("oldVerCode", oldVerCodeF);
                                    msg.setData(data);
                                    downloadHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    } else {
                        ToastUtil.show(R.string.network_bad, -1, 0);
                    }
                } else if (holder1.state == 1) {
                    // Pausing switches the row to state 5 at once, whether or not a saved task
                    // exists; the state map is set to 5 as well, so rebinding keeps the paused
                    // look.
                    LogUtil.debug("MaterialAudioAdapterNew", "设置holder1.state = 5");
                    LogUtil.debug("MaterialAudioAdapterNew", "holder1.item.getId()" + holder1.material.getId());
                    holder1.state = 5;
                    holder1.stateButton.setVisibility(View.VISIBLE);
                    holder1.stateButton.setText(context.getResources().getString(R.string.material_pause_state));

                    // INVISIBLE rather than GONE keeps the progress text's space in the layout
                    // while the state button shows the pause text.
                    holder1.progressText.setVisibility(View.INVISIBLE);
                    holder1.progressText.setText(context.getResources().getString(R.string.material_pause_state));

                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(holder1.material.getId());
                    LogUtil.debug("MaterialAudioAdapterNew", "siteInfoBean" + siteInfoBean);
                    // Only a row with a saved task has a download to pause.
                    if (siteInfoBean != null) {
                        LogUtil.debug("MaterialAudioAdapterNew", "siteInfoBean.materialID " + siteInfoBean.materialID);
                        LogUtil.debug("MaterialAudioAdapterNew", "siteInfoBean.state " + siteInfoBean.state);
                        VideoEditorApplication.getInstance().getDownloadManager().pauseDownload(siteInfoBean);
                    }
                    VideoEditorApplication.getInstance().getMaterialStateMap().put(holder1.material.getId(), 5);
                } else if (holder1.state == 5) {
                    // 开始下载
                    if (com.obsavel.videoeditor.util.NetworkUtil
                            .isNetworkAvailable(context)) {

                        // With no saved task the click changes nothing even with a network, and
                        // the row stays in state 5.
                        if (VideoEditorApplication.getInstance().taskList.get(
                                holder1.material.getId()) != null) {// 已加入队列
                            holder1.state = 1;
                            holder1.stateButton.setVisibility(View.VISIBLE);
                            holder1.stateButton.setText("");
                            holder1.progressText.setVisibility(View.VISIBLE);
                            SiteInfoBean info = VideoEditorApplication.getInstance().taskList.get(holder1.material.getId());
                            holder1.progressText.setText(info.getProgressText() + "%");

                            VideoEditorApplication.getInstance().getMaterialStateMap().put(holder1.material.getId(), 1);
                            MaterialDownloader.resumeDownload(
                                    VideoEditorApplication.getInstance().taskList.get(holder1.material.getId()),
                                    context);

                        }


                    } else {
                        ToastUtil.show(R.string.network_connect_error, -1, 0);
                    }
                } else if (holder1.state == 2) {
                    // Clicking a finished row only records an analytics event; its state stays 2.
                    holder1.state = 2;

                    com.umeng.analytics.MobclickAgent.onEvent(context, "DOWNLOAD_AUDIO_SUCCESS");
                } else if (holder1.state == 3) {// 启动Activity详情页面

                    // The material is passed as the "material" extra for MaterialDetailActivity.
                    Intent toMaterialDetail = new Intent(context,
                            MaterialDetailActivity.class);
                    toMaterialDetail.putExtra("material", holder1.material);
                    context.startActivity(toMaterialDetail);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Builds the download URL and a SiteInfoBean from the material's fields and hands it to
     * MaterialDownloader.startDownload, returning true only when the result holds "0" at index 1;
     * any other value, a null there, or an empty serialized item list gives false, the last also
     * showing a retry toast.
     */
    private boolean startDownload(Material item, String material_name, int state1, int oldVerCode) {
        // Same URL shape as in onClick's background threads; verCode is the caller's old version,
        // 0 for first downloads.
        String downloadUrl = downloadBaseUrl + "&lang="
                + VideoEditorApplication.language
                + "&osType=1" + "&materialId="
                + item.getId() + "&verCode=" + oldVerCode + "&newVerCode="
                + item.getVer_code();

        // Files go to FileManager's audio directory, named after the material.
        String downloadDir = FileManager.getAudioDir();

        String materialID = item.getId() + "";
        String sFileName = item.getMaterial_name();
        String materialIcon = item.getMaterial_icon();

        int id = item.getId();
        int materialType = item.getMaterial_type();
        int materialVerCode = item.getVer_code();
        int fileSize = item.getFile_size();
        double price = item.getPrice();
        String paper_url = item.getMaterial_paper();
        String detail_url = item.getMaterial_detail();
        String pub_time = item.getPub_time();
        int is_new = item.getIs_new();
        String material_pic = item.getMaterial_pic();
        int material_sort = item.getMaterial_sort();
        int music_id = item.getMusic_id();
        // 获取itemList
        Gson gson = new Gson();
        // The material's item list travels with the bean as a JSON string.
        String itemList = gson.toJson(item.getItemlist());
        LogUtil.info("MaterialAudioAdapterNew", "itemList为" + itemList);
        if (itemList != null && itemList.trim().length() > 0) {
            // The bean starts with a downloaded length of 0, takes the caller's state, and carries
            // "supdate" as its last value only when that state is 4; every other state passes an
            // empty string.
            SiteInfoBean bean = new SiteInfoBean(downloadUrl, downloadDir,
                    materialID, 0, sFileName, materialIcon, id, music_id, materialType,
                    oldVerCode, materialVerCode, price, paper_url, detail_url, pub_time, is_new,
                    material_pic, material_sort, itemList, fileSize, state1, 1, null, null, null,
                    state1 == 4 ? "supdate" : "");
            // The result's index 1 holds the error type, and "0" is the only value treated as
            // success.
            String[] result = MaterialDownloader.startDownload(bean, context);
            // 下载结果处理
            if (result[1] != null) {
                String errorType = result[1];
                if (errorType.equals("0")) {
                    return true;

                }
            }
        } else {
            ToastUtil.show(R.string.download_fail_try_again, -1, 0);

        }
        return false;
    }

    /**
     * Caches a row's child views plus the per-row data that click handling needs; it is the row
     * view's tag, and the download button and cover carry it too, so onClick and downloadHandler
     * work on the same instance.
     */
    public class ViewHolder {

        /**
         * Set on every material bind; onClick, downloadHandler and startDownload read id, name and
         * version from it.
         */
        public Material material;

        public ImageView cover;
        public TextView nameText;
        public Button downloadButton;
        public TextView progressText;

        public ImageView completeIcon;

        public ImageView newIcon;

        /**
         * Cleared when getView reuses a view, and set nowhere else here.
         */
        public boolean recycled = false;
        public String iconUrl;
        public String downloadUrl;
        /**
         * The list position at the last bind, kept alongside the material.
         */
        public int position;

        // 外层item的layout
        public FrameLayout itemLayout;
        // 材料列表音频图标
        public ImageView soundIcon;
        // 开始下载、暂停、更新状态显示
        public Button stateButton;

        /**
         * These are filled and shown only for rows whose material has adType 1 or 2; material rows
         * hide adLayout.
         */
        public FrameLayout adLayout;
        public RelativeLayout adRoot;
        public ImageView adCover;
        public TextView adNameText;
        public TextView adPaperText;
        public Button adActionButton;
        /**
         * 状态0为默认，1为正在下载，2为下载完成
         */
        public int state = 0;

    }

    /**
     * Receives the adapter and the row's material when the complete icon is clicked while listType
     * is not 0.
     */
    public interface OnMaterialActionListener {

        void onDownloadClick(MaterialAudioAdapter adapter, Material material);

    }

}
