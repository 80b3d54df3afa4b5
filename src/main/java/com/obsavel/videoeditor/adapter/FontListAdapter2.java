/*
 * Lists downloadable font materials and mixes native ad rows into the same list, picking the row
 * kind from each material's adType. In getView, adType 1 and 2 fill an ad row from a shared ad
 * singleton and return early. Any other material gets a font row whose title typeface, status
 * widgets and download button all follow font.resolveStatus(). Download clicks go to the shared
 * font manager, and its progress and save callbacks update the font and call notifyDataSetChanged,
 * so rows are rebuilt from the new state. addMaterials and clear change the list without
 * notifying, so callers must refresh the view themselves.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Activity;
import android.graphics.Typeface;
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
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMaterialList;
import com.obsavel.videoeditor.ads.PingStartUtilAdMaterialListSolo;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class FontListAdapter2 extends BaseAdapter {

    /**
     * Used to inflate rows, read string resources, fire analytics events and as the context handed
     * to the font manager.
     */
    private Activity activity;
    private com.torberio.fontsdk.FontSdk fontManager;
    /**
     * Click and progress callbacks capture a position into this list at bind time, so entries can
     * shift under them if the list is cleared or refilled while a download runs.
     */
    private ArrayList<Material> materials = new ArrayList<>();

    public FontListAdapter2(Activity activity){
        this.activity = activity;
        // Shares the font manager instance returned by the static getInstance() call, so download state is
        // the same one other screens see.
        fontManager = com.torberio.fontsdk.FontSdk.getInstance();
    }


    @Override
    public int getCount() {
        return materials.size();
    }

    @Override
    public Object getItem(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Has no overridden methods; it is the listener passed to applyFontToActivity for fonts
     * without a download URL.
     */
    public com.torberio.fontsdk.callback.MarkerListener defaultListener = new com.torberio.fontsdk.callback.MarkerListener() {
    };
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FontViewHolder holder = null;
        final Material material = materials.get(position);
        final com.torberio.fontsdk.model.FontItem font = material.getFont();
        
        // Views are looked up once per inflated row and cached in the tag. A recycled row may last
        // have shown an ad or a font, so every branch below sets the visibility of both
        // materialItem and adContainer.
        if(convertView == null){
            holder = new FontViewHolder();
            convertView = View.inflate(activity, R.layout.adapter_font_list_item,null);
            holder.materialItem = (FrameLayout) convertView.findViewById(R.id.fl_material_material_item);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            holder.completeIcon = (ImageView) convertView.findViewById(R.id.iv_complete_material_item);
            holder.processText = (TextView) convertView.findViewById(R.id.tv_process_material_item);
            holder.downloadStateButton = (Button) convertView
                    .findViewById(R.id.btn_download_state_material_item);

            holder.adContainer = (FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
            holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            holder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
            holder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
            holder.adBody = (TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
            holder.adAction = (Button) convertView.findViewById(R.id.btn_ad_action_material_item);
            convertView.setTag(holder);
        }else {
            holder = (FontViewHolder) convertView.getTag();
        }


        // Ad rows take their ad from static singletons, so every row of the same adType shows the
        // same ad.
        if (material.getAdType() == 1) {
            final NativeAd ad = FaceBookNativeAdForMaterialList.getInstace().ad;
            // The listener is replaced every time an ad row is bound. Only the click callback does
            // real work, sending an analytics event.
            ad.setAdListener
                    (new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError error) {
                            // Ad error callback
                            LogUtil.info("FontListAdapter", "Ad failed to load");
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Ad loaded callback
                            LogUtil.info("FontListAdapter", "Ad onAdLoaded");
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Ad clicked callback
                            LogUtil.info("FontListAdapter", "Ad Clicked");
                            com.umeng.analytics.MobclickAgent.onEvent(activity,
                                    "CLICK_FACEBOOK_NATIVEAD_IN_FONT_DOWNLOAD");
                        }
                    });
            holder.materialItem.setVisibility(View.GONE);
            holder.adContainer.setVisibility(View.VISIBLE);
            holder.adName.setText(ad.getAdTitle());
            holder.adBody.setText(ad.getAdBody());
            holder.adAction.setText(ad.getAdCallToAction());

            // Download and display the ad icon.
            NativeAd.Image adIcon = ad.getAdIcon();
            NativeAd.downloadAndDisplayImage(adIcon, holder.adCover);
            // Registering the container makes taps anywhere on the row count as ad clicks.
            FaceBookNativeAdForMaterialList.getInstace().ad.registerViewForInteraction(holder.adContainer);
            convertView.setTag(holder);
            return convertView;
        } else if (material.getAdType() == 2) {
            // adType 2 reads the ad held by the PingStartUtilAdMaterialListSolo singleton and
            // registers the row with that singleton's nativeAdsManager.
            com.dorlelor.adsdk.click.AdItem ad = PingStartUtilAdMaterialListSolo.getInstace().ad;
            holder.materialItem.setVisibility(View.GONE);
            holder.adContainer.setVisibility(View.VISIBLE);
            ad.loadIcon(holder.adCover);
            holder.adName.setText(ad.getTitle());
            holder.adBody.setText(ad.getBody());
            holder.adAction.setText(ad.getCallToAction());
            PingStartUtilAdMaterialListSolo.getInstace().nativeAdsManager.registerNativeView(
                    ad,
                    holder.adContainer);
            convertView.setTag(holder);
            return convertView;
        } else {
            // Font rows show the material layout and hide the ad layout, undoing what an earlier
            // ad binding may have set.
            holder.materialItem.setVisibility(View.VISIBLE);
            holder.adContainer.setVisibility(View.GONE);
        }


        // 设置名称显示字体
        applyFont(font, holder.title, true);
        com.torberio.fontsdk.model.FontState state = font.resolveStatus();
        // LOCAL or SUCCESS shows only the complete icon. PREPARE or PROCESS shows the percent,
        // PAUSE shows the paused text, and any other state shows the download text.
        if (state == com.torberio.fontsdk.model.FontState.LOCAL || font.resolveStatus() == com.torberio.fontsdk.model.FontState.SUCCESS) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.completeIcon.setVisibility(View.VISIBLE);
            holder.downloadStateButton.setVisibility(View.GONE);
            holder.processText.setVisibility(View.GONE);
        } else if (state == com.torberio.fontsdk.model.FontState.PREPARE || state == com.torberio.fontsdk.model.FontState.PROCESS) {
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.completeIcon.setVisibility(View.GONE);
            holder.downloadStateButton.setVisibility(View.VISIBLE);
            holder.downloadStateButton.setText("");
            holder.processText.setVisibility(View.VISIBLE);
            // getScale is a float, so a font at 42 percent shows "42.0%".
            holder.processText.setText(font.getScale() + "%");
        } else if (state == com.torberio.fontsdk.model.FontState.PAUSE) {
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.completeIcon.setVisibility(View.GONE);
            holder.downloadStateButton.setVisibility(View.VISIBLE);
            holder.downloadStateButton.setText("");
            holder.processText.setVisibility(View.VISIBLE);
            holder.processText.setText(activity.getResources().getString(
                    R.string.material_pause_state));
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadStateButton.setVisibility(View.VISIBLE);
            holder.completeIcon.setVisibility(View.GONE);
            holder.downloadStateButton.setText("");
            holder.processText.setVisibility(View.VISIBLE);
            holder.processText.setText(activity.getResources().getString(
                    R.string.material_downlaod_state));
        }
        // The click action follows the same state: during download a click calls removeDownload(font) on the
        // manager, otherwise it starts or resumes the download.
        if (state == com.torberio.fontsdk.model.FontState.PREPARE || state == com.torberio.fontsdk.model.FontState.PROCESS) {
            // Notifying right after removeDownload makes the row bind again with whatever state
            // the manager now reports.
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    fontManager.removeDownload(font);
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // Fonts with a download URL use the progress-reporting download path.
                if (font.getDownloadUrl() != null) {
                    // The listener, the font and the activity go to the manager. Only onProgress
                    // and onSaved act; the other callbacks are empty.
                    fontManager.downloadFont(new com.torberio.fontsdk.callback.RequestListener() {
                        @Override
                        public void onResponse(String request) {

                        }

                        @Override
                        public void onCancel(String request) {

                        }

                        @Override
                        public void onProgress(String request, long progress, long total) {
                            // The percent is truncated to an int before it is stored as a float.
                            // For example, 1023 of 2048 bytes gives 49.95, which is stored as
                            // 49.0. With total 0, the division gives Infinity or NaN, which the
                            // int cast turns into Integer.MAX_VALUE or 0.
                            font.setScale((float) (int) ((progress * 100.0) / total));
                            // The captured position may now point at another material or past the
                            // end. The bounds check and the font id comparison copy the progress
                            // only into the entry that still holds this font.
                            Material copyMat = position < materials.size() ? materials.get(position) : null;
                            if(copyMat!=null&&copyMat.getFont()!=null&&font!=null
                                    &&copyMat.getFont().getFontId()==font.getFontId()){
                                copyMat.getFont().copyFrom( font);
                            }
                            // Runs on every progress callback, so the visible rows are rebound as
                            // often as the manager reports progress.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onSaved(String request, String filepath) {
                            com.umeng.analytics.MobclickAgent.onEvent(activity, "DOWNLOAD_MATERIAL_FONT_SUCCESS");
                            // the editor's font grid reads the fonts again
                            com.obsavel.videoeditor.VideoEditorApplication.myFontsCache = null;
                            // Rebinding after the save lets resolveStatus move this row into the
                            // finished state.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(String request, int type, String message) {

                        }

                        @Override
                        public void onFinish(String request) {

                        }
                    }, font, activity);
                } else {
                    // When getStatus() reports a positive count, this call is made with a listener whose
                    // methods all do nothing.
                    if (fontManager.getStatus() > 0) {
                        fontManager.registerListener(new com.torberio.fontsdk.callback.DownloadListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onProgress(long current, long total) {

                            }

                            @Override
                            public void onComplete(String filePath) {

                            }

                            @Override
                            public void onFailure(Throwable throwable) {

                            }

                            @Override
                            public void onMessage(String message) {

                            }
                        });
                    } else {
                        // Otherwise the font id from getFontId() is passed with the empty default
                        // listener.
                        fontManager.applyFontToActivity(String.valueOf(font.getFontId()), activity, defaultListener);
                    }
                }
                // Runs as soon as either path has started, before any callback, so the row shows
                // the state the manager reports at that moment.
                notifyDataSetChanged();
                }
            });
        }
        // applyFont also sets the text when the font file exists; this line covers the thumbnail
        // case. Concatenating with "" shows a null name as "null".
        String name = font.getFontName();
        holder.title.setText(name + "");

        return convertView;
    }


    /**
     * One holder caches the views of both the font row and the ad row of the shared layout, so a
     * recycled row can serve either kind.
     */
    class FontViewHolder {
        public FrameLayout materialItem;
        TextView title;
        public FrameLayout adContainer;
        public Button downloadButton;
        public ImageView completeIcon;
        public Button downloadStateButton;
        public TextView processText;
        public RelativeLayout adLayout;
        public ImageView adCover;
        public TextView adName;
        public TextView adBody;
        public Button adAction;
    }

    /**
     * Appends without removing duplicates and ignores null or empty input.
     */
    public void addMaterials(ArrayList<Material> materials) {
        if(materials!=null&&materials.size()>0){
            this.materials.addAll(materials);
        }
    }

    public void clear() {
        materials.clear();
    }

    /**
     * Sets the title to the font's own typeface when its file exists and returns true; otherwise
     * it shows the default typeface, fetches the font's thumbnail and shows it when the callback
     * arrives, returning false.
     */
    protected boolean applyFont(final com.torberio.fontsdk.model.FontItem font, final TextView textView, boolean fontOnly) {
        // The tag marks which font this text view shows, so the thumbnail callback can tell
        // whether the view was recycled for another font in the meantime.
        textView.setTag(font);
        File typefaceFile = new File(font.getFontLocalPath());
        if (typefaceFile.exists()) {
            try {
                Typeface typeFace = Typeface.createFromFile(new File(font.getFontLocalPath()));
                textView.setTypeface(typeFace);
                textView.setText(font.getFontName());
            } catch (Exception e) {
                textView.setTypeface(Typeface.DEFAULT);
                return true;
            }
            return true;
        } else {
            textView.setTypeface(Typeface.DEFAULT);
            // The thumbnail arrives asynchronously. Until then, the title stays in the default
            // typeface set just above.
            fontManager.fetchThumbnail(new com.torberio.fontsdk.callback.FontListener() {
                @Override
                public void onTypefaceLoaded(String filepath, Typeface type) {
                    // Only the thumbnail was fetched; its typeface is applied while the text view
                    // still shows this font.
                    if (textView.getTag() == font && type != null) {
                        textView.setTypeface(type);
                    }
                }

                @Override
                public void onFontReady(String request, String filepath) {

                }
            }, font);
            return false;
        }
    }

}
