package com.obsavel.videoeditor.emoji;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.activity.EmojiSettingActivity;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.AppStickerSelectTrafficControl;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForStickerSelect;
import com.obsavel.videoeditor.ads.GlispaAdBanner;
import com.obsavel.videoeditor.ads.PingStartUtilAdStickerSelectSolo;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.gsonentity.ItemList;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MyViewPager;
import com.obsavel.videoeditor.tool.PagerSlidingTabStrip;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.UserPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sticker and emoji picker shown as a tabbed pager. Page 0 holds the add-sticker actions and the
 * user's stickers, page 1 the recent items, then the built-in categories, one page per downloaded
 * material, and finally the settings page. The "type" key in each page's data selects how a grid
 * renders: 0 for built-in string items, 1 for material items, 2 for recent items and 3 for user
 * stickers.
 */
public class EmojiView extends LinearLayout {

    /**
     * Callbacks to the host. The int passed to onEmojiClick is the type of the page the click came
     * from: 0 for built-in, 1 for material, 2 for recent.
     */
    public interface EventListener
    {
        void onGridTouch(View v, MotionEvent event);
        void onEmojiLongClick(AdapterView<?> adapterView, View view, int position, long id);
        void onCategoryClick(Boolean isFromPopGridView,int position,int type);
        void onEmojiClick(String emoji,int type);
    }

    private final String logTag = "EmojiView";
    LayoutInflater inflater;
    private boolean initialized;
    private SharedPreferences emojiPrefs;
    private MyViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private EmojiPagerAdapter pagerAdapter;
    private ArrayList<GridView> gridViews;
    private ArrayList<Object> pageItems;
    private int[] navigationIcons;
    private Map<Integer, Map<String, Object>> pageData;
    private View noRecentView;
    private EventListener listener;

    private FrameLayout addStickerLayout, recentLayout;
    private boolean ignoreClick;

    /**
     * Indexed in the same order as navigationIcons. Index 0 and 1 are never read as arrays,
     * because those pages are filled from preferences instead.
     */
    private final static int[] categoryArrayIds = new int[] {
        R.array.emoji_add_sticker,
        R.array.emoji_recent,
        R.array.emoji_face,
        R.array.emoji_text,
        R.array.emoji_setting
    };

    /** The words on the tabs of the fixed pages (add, recent, faces, text, settings), in the same order. */
    private final static int[] categoryTitleIds = new int[] {
        R.string.add, R.string.os_recent, R.string.sticker_picker_faces, R.string.editor_text, R.string.setting
    };

    /** The words on the add page's four action cells: camera, picture, GIF and drawing. */
    private final static int[] addCellTitleIds = new int[] {
        R.string.es_camera, R.string.es_picture, R.string.sticker_picker_gif, R.string.sticker_picker_draw
    };

    //Glispa广告相关
    private boolean showAds = false;
    private int adSource = 0;
    private List<AdAppInfo> appAds = new ArrayList<AdAppInfo>();
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    private List<NativeAd> facebookAds = new ArrayList<NativeAd>();

    private RelativeLayout addEmojiLayout; // entry that opens the material store
    private ImageView newEmojiIcon;
    private Context context;
    private SharedPreferences materialPrefs;
    private int screenWidth;
    private ImageLoader imageLoader;

    /**
     * Decides once, before the views are built, whether every content page gets an ad cell at
     * position 0 and where the ads come from. A shared timestamp throttles this: ads show only
     * when interval_time has passed since the last view that showed them. Showing them resets the
     * timestamp for every later instance.
     */
    public EmojiView(Context context) {
        super(context);
        this.context = context;
        initialized = false;
        // The in-house ad list takes priority (adSource 0). The Facebook source (adSource 1) is
        // tried only when the sticker-select channel preference says so.
        if(AppStickerSelectTrafficControl.getInstace().getAdData() != null
                && AppStickerSelectTrafficControl.getInstace().getAdData().size() > 0
                && System.currentTimeMillis() - AdTrafficControl.ad_show_time > AdTrafficControl.interval_time)
        {
            showAds = true;
            AdTrafficControl.ad_show_time = System.currentTimeMillis();
            adSource = 0;
        }
        else if(UserPrefs.getStickerSelectChannel(this.context).equals("FACEBOOK"))
        {
            com.umeng.analytics.MobclickAgent.onEvent(this.context, "STICKER_SELECT_AD_CLICK_FACEBOOK_GET_AD");
            if(FaceBookNativeAdForStickerSelect.getInstace().getNativeAds() != null
                    && FaceBookNativeAdForStickerSelect.getInstace().getNativeAds().size() > 0
                    && System.currentTimeMillis() - AdTrafficControl.ad_show_time > AdTrafficControl.interval_time)
            {
                com.umeng.analytics.MobclickAgent.onEvent(this.context, "STICKER_SELECT_AD_CLICK_FACEBOOK_SHOW_AD");
                showAds = true;
                AdTrafficControl.ad_show_time = System.currentTimeMillis();
                adSource = 1;
            }
            else
            {
                showAds = false;
            }
        }
        else
        {
            showAds = false;
        }

        initViews();
    }

    /**
     * Builds every page, grid and adapter from scratch. It also runs again from refresh(), so
     * everything except the inflated frame, the preferences and the image loader is recreated on
     * each call.
     */
    private void initViews() {
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.photo)
                .showImageForEmptyUri(R.drawable.photo)
                .showImageOnFail(R.drawable.photo)
                .resetViewBeforeLoading(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .cacheInMemory(true).build();

        // The frame layout is inflated into this view only once. A second inflate would add a
        // duplicate copy of emoji_layout.
        if (initialized == false) {

            emojiPrefs = getContext().getSharedPreferences("emoji_preferences", Context.MODE_PRIVATE);
            inflater = LayoutInflater.from(getContext());

            View view = inflater.inflate(R.layout.emoji_layout, this);
            addEmojiLayout = (RelativeLayout) view.findViewById(R.id.rl_add_emoji);
            addEmojiLayout.setOnClickListener(storeClickListener);
            newEmojiIcon = (ImageView) view.findViewById(R.id.iv_new_emoji_emoji_layout);
            materialPrefs = VideoEditorApplication.getInstance().getSharedPreferences("material_update_info", Context.MODE_PRIVATE);
            tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.emojis_tab);
            viewPager = (MyViewPager) view.findViewById(R.id.emojis_pager);
        }

        gridViews = new ArrayList<GridView>();

        if(imageLoader == null)
        {
            imageLoader = new ImageLoader(context);
        }

        pageData = new HashMap<Integer, Map<String, Object>>();
        pageItems = new ArrayList<Object>();
        navigationIcons = new int[]{
                R.drawable.emoji_add_sticker_navigation,
                R.drawable.emoji_recent_navigation,
                R.drawable.emoji_face_navigation,
                R.drawable.emoji_text_navigation,
                R.drawable.emoji_setting_navigation
        };

        // Counts the pages that have been stored in pageData. Skipped materials do not advance it,
        // so page indices stay contiguous and in step with pageItems.
        int pageMapping = 0;

        // Runs for the first four icons only: add sticker, recent, face and text. The last icon,
        // settings, is appended after the material pages so that it always stays the final tab.
        for (int i = 0; i < navigationIcons.length - 1; i++) {
            pageItems.add(Integer.valueOf(navigationIcons[i]));
            String[] emojis;
            if(i == 0)
            {
                emojis = loadUserStickers(true, true);
            }
            else if (i == 1) {
                emojis = loadRecentEmojis(true);
            }
            else {
                emojis = getResources().getStringArray(categoryArrayIds[i]);
                // Puts an "appad" placeholder in front, so item 0 of each built-in category
                // becomes the ad cell. For example, ["a","b"] becomes ["appad","a","b"].
                if(showAds)
                {
                    List<String> adEmojis = Arrays.asList(emojis);
                    String emojiString = "appad";
                    for(int j=0;j<adEmojis.size();j++)
                    {
                        String emoji_item = adEmojis.get(j);
                        emojiString += "," + emoji_item;
                    }
                    emojis = emojiString.split(",");
                }
            }
            Map<String, Object> wrapItemList = new HashMap<String, Object>();
            wrapItemList.put("itemList", emojis);
            if(i == 0) {
                wrapItemList.put("type", 3);
            }
            else if (i == 1) {
                wrapItemList.put("type", 2);
            }
            else {
                wrapItemList.put("type", 0);
            }
            pageData.put(i, wrapItemList);
            pageMapping++;
        }
        List<Material> materialList = VideoEditorApplication.getInstance().getDbHelper().materialDao.getMaterialsByType(1);
        if(showAds)
        {
            if(adSource == 0)
            {
                int adSize = AppStickerSelectTrafficControl.getInstace().getAdData().size();
                // The number of pages that get an ad of their own: the two built-in categories plus
                // one per material (the settings page's ad cell reuses one). For example, 3
                // materials give (5 - 3) + 3 = 5. A material with an empty item list is still
                // counted here even though it gets no page.
                int staticalSize = (navigationIcons.length - 3) + materialList.size();
                // Ads are handed out in a moving window over the shared list, and the last index
                // used is stored on the singleton. This lets the next picker continue where this
                // one stopped. With no more ads than pages, the whole list is used and the stored
                // index is left as it is.
                if(adSize>staticalSize)
                {
                    // A stored index of 0 is treated as "start from the beginning", and the first
                    // staticalSize ads are taken.
                    if(AppStickerSelectTrafficControl.getInstace().getStickerAppLastIndex()==0)
                    {
                        appAds.addAll(AppStickerSelectTrafficControl.getInstace().getAdData().subList(0, (staticalSize)));
                        AppStickerSelectTrafficControl.getInstace().setStickerAppLastIndex(staticalSize-1);
                    }
                    else
                    {
                        // The window fits before the end of the list, so it is taken in one slice
                        // starting after the last index used.
                        if (adSize>= (AppStickerSelectTrafficControl.getInstace().getStickerAppLastIndex() + 1) + staticalSize) {
                            int startIndex = AppStickerSelectTrafficControl.getInstace().getStickerAppLastIndex() + 1;
                            appAds.addAll(AppStickerSelectTrafficControl.getInstace().getAdData().subList(startIndex, startIndex + staticalSize));
                            AppStickerSelectTrafficControl.getInstace().setStickerAppLastIndex(startIndex + staticalSize);
                        }
                        else
                        {
                            // The window runs past the end, so it wraps around. It takes the tail
                            // of the list, then the remainder from index 0. For example, with
                            // adSize 8, staticalSize 5 and last index 6, it takes ad 7, then
                            // addNumToZero = 5 - (8 - 1 - 6) = 4, so ads 0 to 3, and stores 3.
                            for(int i=AppStickerSelectTrafficControl.getInstace().getStickerAppLastIndex()+1;i<adSize;i++)
                            {
                                appAds.add(AppStickerSelectTrafficControl.getInstace().getAdData().get(i));
                            }
                            int addNumToZero = staticalSize - (adSize-1-AppStickerSelectTrafficControl.getInstace().getStickerAppLastIndex());
                            appAds.addAll(AppStickerSelectTrafficControl.getInstace().getAdData().subList(0, addNumToZero));
                            AppStickerSelectTrafficControl.getInstace().setStickerAppLastIndex(addNumToZero-1);
                        }
                    }
                }
                else
                {
                    appAds.addAll(AppStickerSelectTrafficControl.getInstace().getAdData());
                }
            }
            else if(adSource == 1)
            {
                // Same window rotation as above, applied to the Facebook native ad list with its
                // own stored index.
                int adSize = FaceBookNativeAdForStickerSelect.getInstace().getNativeAds().size();
                int staticalSize = (navigationIcons.length - 3) + materialList.size();
                if(adSize>staticalSize)
                {
                    if(FaceBookNativeAdForStickerSelect.getInstace().getStickerAppLastIndex()==0)
                    {
                        facebookAds.addAll(FaceBookNativeAdForStickerSelect.getInstace().getNativeAds().subList(0, (staticalSize)));
                        FaceBookNativeAdForStickerSelect.getInstace().setStickerAppLastIndex(staticalSize-1);
                    }
                    else
                    {
                        if (adSize>= (FaceBookNativeAdForStickerSelect.getInstace().getStickerAppLastIndex() + 1) + staticalSize) {
                            int startIndex = FaceBookNativeAdForStickerSelect.getInstace().getStickerAppLastIndex() + 1;
                            facebookAds.addAll(FaceBookNativeAdForStickerSelect.getInstace().getNativeAds().subList(startIndex, startIndex + staticalSize));
                            FaceBookNativeAdForStickerSelect.getInstace().setStickerAppLastIndex(startIndex + staticalSize);
                        }
                        else
                        {
                            for(int i=FaceBookNativeAdForStickerSelect.getInstace().getStickerAppLastIndex()+1;i<adSize;i++)
                            {
                                facebookAds.add(FaceBookNativeAdForStickerSelect.getInstace().getNativeAds().get(i));
                            }
                            int addNumToZero = staticalSize - (adSize-1-FaceBookNativeAdForStickerSelect.getInstace().getStickerAppLastIndex());
                            facebookAds.addAll(FaceBookNativeAdForStickerSelect.getInstace().getNativeAds().subList(0, addNumToZero));
                            FaceBookNativeAdForStickerSelect.getInstace().setStickerAppLastIndex(addNumToZero-1);
                        }
                    }
                }
                else
                {
                    facebookAds.addAll(FaceBookNativeAdForStickerSelect.getInstace().getNativeAds());
                }
            }
        }
        Gson gson = new Gson();
        // One page per material of type 1 that has a non-empty item list. Materials whose item
        // list is null or blank are deleted from the database instead of being shown.
        for (int pageNumber = 0; pageNumber < materialList.size(); pageNumber++) {

            if(materialList.get(pageNumber).getItemlist_str() != null
                    && materialList.get(pageNumber).getItemlist_str().trim().length() > 0)
            {
                String material_icon_path_zao = materialList.get(pageNumber).getMaterial_icon();
                int materialId = materialList.get(pageNumber).getId();
                // Icon path for the tab: the material directory, then the id followed by
                // "material", then the file-name part of the icon URL. The substring starts at the
                // last "/", so the slash is kept.
                String navigationIconUrl = FileManager.getMaterialDir() + File.separator
                        + materialId + "material" + material_icon_path_zao.substring(material_icon_path_zao.lastIndexOf("/"), material_icon_path_zao.length());
                pageItems.add(navigationIconUrl);

                Map<String, Object> wrapItemList = new HashMap<String, Object>();
                List<ItemList> itemGList = gson.fromJson(materialList.get(pageNumber).getItemlist_str(), new TypeToken<List<ItemList>>() {}.getType());
                // The same leading "appad" slot as the built-in pages, here as an ItemGList whose
                // item name is "appad".
                if(showAds)
                {
                    List<ItemList> itemGListTmp = new ArrayList<ItemList>();
                    ItemList itemAd = new ItemList();
                    itemAd.setItem_name("appad");
                    itemGListTmp.add(itemAd);
                    itemGListTmp.addAll(itemGList);
                    wrapItemList.put("itemList", itemGListTmp);
                }
                else
                {
                    wrapItemList.put("itemList", itemGList);
                }

                wrapItemList.put("materialId", materialId);
                wrapItemList.put("materialName", materialList.get(pageNumber).getMaterial_name());
                wrapItemList.put("type", 1);
                pageData.put(pageMapping, wrapItemList);
                pageMapping++;
            }
            else
            {
                VideoEditorApplication.getInstance().getDbHelper().materialDao.deleteMaterial(materialList.get(pageNumber).getId());
            }

        }

        // The settings page is always last. Its index is the final value of pageMapping.
        pageItems.add(Integer.valueOf(navigationIcons[navigationIcons.length - 1]));
        String[] emojis;
        emojis = getResources().getStringArray(categoryArrayIds[categoryArrayIds.length - 1]);
        // The same leading "appad" slot as the other built-in pages, as the grid takes item 0 of a
        // type 0 page for the ad cell whenever ads show.
        if(showAds) emojis = ("appad," + TextUtils.join(",", emojis)).split(",");
        Map<String, Object> wrapItemList = new HashMap<String, Object>();
        wrapItemList.put("itemList", emojis);
        wrapItemList.put("type", 0);
        pageData.put(pageMapping, wrapItemList);


        // Creates one grid per tab. The third argument gives each adapter its page index minus the
        // two fixed pages, which is used to pick this page's ad and to tag its cells.
        for (int i = 0; i < pageItems.size(); i ++) {
            EmojiGridAdapter adapter = new EmojiGridAdapter(
                getContext(), pageData.get(i), i - 2
            );
            GridView gridView = (GridView) inflater.inflate(R.layout.emoji_gridview, null);
            // A fully transparent selector, so tapping a cell shows no highlight.
            gridView.setSelector(new ColorDrawable(0));
            gridView.setAdapter(adapter);
            gridViews.add(gridView);

            // The add-sticker page gets neither long-click nor touch forwarding.
            if (i != 0) {
                gridView.setOnItemLongClickListener(itemLongClickListener);
                gridView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // ACTION_CANCEL ends a gesture without a click. Clearing the flag here
                        // stops a cancelled long-press from swallowing the next real click.
                        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                        {
                            ignoreClick = false;
                        }
                        if (listener != null)
                        {
                            listener.onGridTouch(view, motionEvent);
                        }
                        // Returning false leaves the event to the GridView, so item clicks and
                        // long clicks still fire.
                        return false;
                    }
                });
            }

            if (i == 0)
            {
                gridView.setOnItemClickListener(stickerAddClickListener);
                addStickerLayout = (FrameLayout) inflater.inflate(R.layout.emoji_add_sticker, null);
                addStickerLayout.addView(gridView);
            }
            else if (i == 1)
            {
                gridView.setOnItemClickListener(recentItemClickListener);
                recentLayout = (FrameLayout) inflater.inflate(R.layout.emoji_recent, null);
                noRecentView = recentLayout.findViewById(R.id.no_recent_emoji);
                recentLayout.addView(gridView);
            }
            else if (i != pageItems.size() - 1)
            {
                gridView.setOnItemClickListener(emojiItemClickListener);
            }
            else
            {
                gridView.setOnItemClickListener(settingClickListener);
            }

        }
        // Runs after gridViews is filled and noRecentView is set. loadRecentEmojis(false) updates
        // the adapter at index 1 and would fail before these exist.
        loadRecentEmojis(false);

        // Clears the pages from a previous build before the new adapter is attached.
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        pagerAdapter = new EmojiPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        tabStrip.setViewPager(viewPager);
        // On a rebuild, the pager first moves to the saved tab and then jumps to page 0 without
        // animation.
        if (initialized)
        {
            viewPager.setCurrentItem(emojiPrefs.getInt("last_tab", 0));
            viewPager.setCurrentItem(0, false);
        }
        else
        {
            viewPager.setCurrentItem(emojiPrefs.getInt("last_tab", 0));
        }
        // From here on, initViews counts as a rebuild.
        initialized = true;

    }

    /**
     * The settings page opens the emoji settings.
     */
    private AdapterView.OnItemClickListener settingClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            context.startActivity(new Intent(context, EmojiSettingActivity.class));
        }
    };

    /**
     * Opens the sticker category of the material store.
     */
    private View.OnClickListener storeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(materialPrefs.getBoolean("need_update", false))
            {
                SharedPreferences.Editor editor = materialPrefs.edit();
                editor.putBoolean("need_update",false);
                editor.putBoolean("is_never_click",false);
                editor.commit();
            }
            if(materialPrefs.getBoolean("is_never_click", true))
            {
                materialPrefs.edit().putBoolean("is_never_click", false).commit();
            }
            hideNewIcon();
            com.umeng.analytics.MobclickAgent.onEvent(context, "CLICK_MATERIALSTORE_ENTRANCE");
            Bundle bundle = new Bundle();
            // The bundle opens the store on category tab 2.
            bundle.putInt("categoryIndex", 2);//第几个Tab
            bundle.putString("categoryTitle", context.getString(R.string.material_new_sticker_down));
            bundle.putBoolean("is_from_edit_page", true);
            ActivityLauncher.openMaterialCategoryForResult(context, bundle, 24);
        }
    };

    /**
     * Positions 0 to 3 are the fixed action cells, reported as categories 1 to 4. Position 3 is
     * reported with type 4, the others with type 3. Any later position is a user sticker, which is
     * reported as a material click and moved to the front of the user list.
     */
    private AdapterView.OnItemClickListener stickerAddClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            if(position == 0)
            {
                // These four branches call the listener without a null check, so setEventListener
                // must have been called before the page can be clicked.
                listener.onCategoryClick(true, 1, 3);
            }
            else if(position == 1)
            {
                listener.onCategoryClick(true, 2, 3);
            }
            else if(position == 2)
            {
                listener.onCategoryClick(true, 3, 3);
                // Clears the first-time marker for the GIF action once it has been used.
                emojiPrefs.edit().putBoolean("neverClickGifPicture", false).commit();
            }
            else if(position == 3)
            {
                listener.onCategoryClick(true, 4, 4);
            }
            else
            {
                // The cell tag map is stored under the view's id as the key (see the end of
                // getView), so it must be read with the same key.
                Map<String, Object> curHolder = (Map<String, Object>) view.getTag(view.getId());
                String emoji = curHolder.get("emoji").toString();
                LogUtil.debug("emoji", emoji);
                if(listener != null)
                {
                    listener.onEmojiClick(emoji, 1);
                }
                addSticker(emoji, 3);
            }
            ((EmojiGridAdapter) gridViews.get(0).getAdapter()).notifyDataSetChanged();
        }
    };

    /**
     * Click handler for the built-in category and material pages. When ads are shown, position 0
     * is the ad cell: it is ignored here and handled by the cell's own click listener.
     */
    private AdapterView.OnItemClickListener emojiItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            // Set by the long-click listener. This swallows the single click that a long press on
            // the same cell also triggers.
            if(ignoreClick)
            {
                ignoreClick = false;
            }
            else
            {
                Map<String, Object> curHolder = (Map<String, Object>) view.getTag(view.getId());
                int type = Integer.valueOf((Integer) curHolder.get("type"));
                if(type == 0)
                {
                    if(position==0)
                    {
                        if(!showAds)
                        {
                            String emoji = curHolder.get("emoji").toString();
                            if(listener != null)
                            {
                                listener.onEmojiClick(emoji, 0);
                            }
                            recordRecentEmoji(emoji, 0);
                        }
                    }
                    else
                    {
                        String emoji = curHolder.get("emoji").toString();
                        if(listener != null)
                        {
                            listener.onEmojiClick(emoji, 0);
                        }
                        recordRecentEmoji(emoji, 0);
                    }
                }
                else if(type == 1)
                {
                    if(position==0)
                    {
                        if(!showAds)
                        {
                            String emoji = curHolder.get("emoji").toString();
                            LogUtil.debug("emoji", emoji);
                            if(listener != null)
                            {
                                listener.onEmojiClick(emoji, 1);
                            }
                            recordRecentEmoji(emoji, 1);

                        }
                    }
                    else
                    {
                        String emoji = curHolder.get("emoji").toString();
                        LogUtil.debug("emoji", emoji);
                        if(listener != null)
                        {
                            listener.onEmojiClick(emoji, 1);
                        }
                        recordRecentEmoji(emoji, 1);

                    }
                }
            }
        }
    };

    /**
     * Used when ads are shown. It is set directly on each non-ad cell container, so a click still
     * reaches the same logic as the grid's item click. It has the same ignoreClick rule.
     */
    private OnClickListener emojiClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(ignoreClick)
            {
                ignoreClick = false;
            }
            else
            {
                Map<String, Object> curHolder = (Map<String, Object>) view.getTag(view.getId());
                int type = Integer.valueOf((Integer) curHolder.get("type"));
                if(type == 0)
                {
                    String emoji = curHolder.get("emoji").toString();
                    if(listener != null)
                    {
                        listener.onEmojiClick(emoji, 0);
                    }
                    recordRecentEmoji(emoji, 0);
                }
                else if(type == 1)
                {
                    String emoji = curHolder.get("emoji").toString();
                    LogUtil.debug("emoji", emoji);
                    if(listener != null)
                    {
                        listener.onEmojiClick(emoji, 1);
                    }
                    recordRecentEmoji(emoji, 1);

                }
            }
        }
    };

    /**
     * Clicks on a recent item are reported with type 2, and the item is moved back to the newest
     * position.
     */
    private AdapterView.OnItemClickListener recentItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            if(ignoreClick)
            {
                ignoreClick = false;
            }
            else
            {
                Map<String, Object> curHolder = (Map<String, Object>) view.getTag(view.getId());
                String emoji = curHolder.get("emoji").toString();
                if(listener != null)
                {
                    listener.onEmojiClick(emoji, 2);
                }
                LogUtil.debug("click recent emoji", emoji);
                recordRecentEmoji(emoji, 2);

            }
        }
    };

    /**
     * Returns false, so the platform still goes on to deliver the click. ignoreClick is what stops
     * that click from counting.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(
                AdapterView<?> adapterView, View view, int position, long id
        )
        {
            ignoreClick = true;
            if (listener != null)
            {
                listener.onEmojiLongClick(adapterView, view, position, id);
            }
            return false;
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener()
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        // Preloads images for the selected page and its neighbours: pages 0 and 1 for the first
        // tab, the last two for the final tab, and otherwise the page before, the page itself and
        // the page after. The chosen tab is then saved as last_tab.
        @Override
        public void onPageSelected(int position)
        {

            List<String> materialUrl = new ArrayList<String>();
            if(position == 0)
            {
                for(int i= position;i<position+2; i++)
                {
                    Map<String, Object> curGridView = pageData.get(i);
                    int type = Integer.valueOf((Integer) curGridView.get("type"));
                    // Built-in and user-sticker pages hold plain strings. These include the
                    // "appad" and "fixed1" placeholders, which are passed on to the image loader
                    // as they are.
                    if((type == 0) || (type == 3)) {
                        String[] staticalData = (String[]) curGridView.get("itemList");
                        materialUrl.addAll(Arrays.asList(staticalData));
                    }else if(type == 1) {
                        List<ItemList> materialData = (List<ItemList>) curGridView.get("itemList");
                        for(int j=0;j<materialData.size();j++)
                        {
                            String url = materialData.get(j).getItem_url();
                            url = FileManager.getMaterialDir() + File.separator
                                    + curGridView.get("materialId") + "material" + File.separator + url;
                            materialUrl.add(url);
                        }
                    }else if(type == 2){
                        String[] staticalData = (String[]) curGridView.get("itemList");
                        for(int m=0;m<staticalData.length;m++)
                        {
                            // A "t0" prefix marks a recent item that came from a built-in
                            // category. It is removed to get the image name. This reads the first
                            // two characters, so every recent entry is expected to be at least two
                            // characters long.
                            if(staticalData[m].substring(0, 2).equals("t0")) {
                                materialUrl.add(staticalData[m].substring(2));
                            }
                            else
                            {
                                materialUrl.add(staticalData[m]);
                            }
                        }
                    }
                }

            }
            else if(position == pageData.size()-1)
            {
                for(int i= position-1;i<=position; i++)
                {
                    Map<String, Object> curGridView = pageData.get(i);
                    int type = Integer.valueOf((Integer) curGridView.get("type"));
                    if((type == 0) || (type == 3)) {
                        String[] staticalData = (String[]) curGridView.get("itemList");
                        materialUrl.addAll(Arrays.asList(staticalData));
                    }else if(type == 1) {
                        List<ItemList> materialData = (List<ItemList>) curGridView.get("itemList");
                        for(int j=0;j<materialData.size();j++)
                        {
                            String url = materialData.get(j).getItem_url();
                            url = FileManager.getMaterialDir() + File.separator
                                    + curGridView.get("materialId") + "material" + File.separator + url;
                            materialUrl.add(url);
                        }
                    }else if(type == 2){
                        String[] staticalData = (String[]) curGridView.get("itemList");
                        for(int m=0;m<staticalData.length;m++)
                        {
                            if(staticalData[m].substring(0, 2).equals("t0")) {
                                materialUrl.add(staticalData[m].substring(2));
                            }
                            else
                            {
                                materialUrl.add(staticalData[m]);
                            }

                        }
                    }
                }
            }
            else
            {
                for(int i= position-1;i<position+2; i++)
                {
                    Map<String, Object> curGridView = pageData.get(i);
                    int type = Integer.valueOf((Integer) curGridView.get("type"));
                    if((type == 0) || (type == 3)) {
                        String[] staticalData = (String[]) curGridView.get("itemList");
                        materialUrl.addAll(Arrays.asList(staticalData));
                    }else if(type == 1) {
                        List<ItemList> materialData = (List<ItemList>) curGridView.get("itemList");
                        for(int j=0;j<materialData.size();j++)
                        {
                            String url = materialData.get(j).getItem_url();
                            url = FileManager.getMaterialDir() + File.separator
                                    + curGridView.get("materialId") + "material" + File.separator + url;
                            materialUrl.add(url);
                        }
                    }else if(type == 2){
                        String[] staticalData = (String[]) curGridView.get("itemList");
                        for(int m=0;m<staticalData.length;m++)
                        {
                            if(staticalData[m].substring(0, 2).equals("t0")) {
                                materialUrl.add(staticalData[m].substring(2));
                            }
                            else
                            {
                                materialUrl.add(staticalData[m]);
                            }
                        }
                    }
                }
            }

            // Native Facebook ads are bound only on pages that carry an ad cell, which means page
            // 2 onward.
            if(position >= 2 && showAds)
            {
                if(facebookAds!=null && facebookAds.size() > 0)
                {
                    // rotate through the loaded native ads by page index
                    int adIndex = position - (position / facebookAds.size()) * facebookAds.size();
                    final NativeAd nativeAd = facebookAds.get(adIndex);
                    nativeAd.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            LogUtil.info(logTag, "Ad failed to load");
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            LogUtil.info(logTag, "Ad onAdLoaded");
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            LogUtil.info(logTag, "Ad Clicked" + nativeAd.getAdTitle());
                            com.umeng.analytics.MobclickAgent.onEvent(context, "CLICK_FACEBOOK_NATIVEAD_IN_STICKER_SELECT");
                        }
                    });

                    // The ad cell's views are filled after a 500 ms delay, which gives the newly
                    // selected grid time to lay out its first child. If child 0 is still missing
                    // at that point, nothing is bound.
                    final int finalPosition = position;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FrameLayout curView = (FrameLayout) gridViews.get(finalPosition).getChildAt(0);
                            if(curView != null) {
                                TextView adName = (TextView)curView.findViewById(R.id.tv_ad_name_emoji_item);
                                adName.setText(nativeAd.getAdTitle());
                                ImageView adIcon = (ImageView) curView.findViewById(R.id.iv_emoji_item);
                                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
                                nativeAd.registerViewForInteraction(curView);
                            }
                        }
                    }, 500);
                }

            }

            for (String preloadUrl : materialUrl) { imageLoader.preload(preloadUrl); }

            emojiPrefs.edit().putInt("last_tab", position).commit();
        }
    };

    /**
     * Moves an item to the newest end of the recent list, which is stored as one comma-terminated
     * string in preferences. Items from built-in pages (pageNum 0) are stored with a "t0" prefix.
     * Only the last existing copy is removed before the item is appended. At most 32 entries are
     * kept, and the oldest is dropped from the front.
     */
    private void recordRecentEmoji(String emoji, int pageNum)
    {

        String savedEmojis = emojiPrefs.getString("recent_remoji", null);
        if (!TextUtils.isEmpty(savedEmojis))
        {
            String saves[] = savedEmojis.split(",");
            List<String> list = Arrays.asList(saves);
            List<String> list2 = new ArrayList<String>(list);
            for(int i=list2.size()-1;i>=0;i--) {
                if(pageNum == 0) {
                    if(list2.get(i).equals("t0"+emoji)) {
                        list2.remove(i);
                        break;
                    }
                }else
                {
                    if(list2.get(i).equals(emoji)) {
                        list2.remove(i);
                        break;
                    }
                }
            }

            if(pageNum == 0) {
                list2.add("t0" + emoji);
            }else if(pageNum == 1){
                list2.add(emoji);
            }else if(pageNum == 2) {
                list2.add(emoji);
                Log.i(logTag, "addRecent===>" + savedEmojis);
            }

            if (list2.size() > 32) {
                list2.remove(0);
            }

            StringBuilder _savedEmojis = new StringBuilder();
            for (String s : list2) {
                _savedEmojis.append(s).append(",");
            }
            savedEmojis = _savedEmojis.toString();
        }
        else
        {
            if(pageNum == 0) {
                savedEmojis = "t0" + emoji + ",";
            }else if(pageNum == 1) {
                savedEmojis = emoji + ",";
            }else if(pageNum == 2) {
                // The first recent entry clicked from the recent page keeps a "t0" marker it
                // already carries, with a second "t0" added in front.
                if(emoji.substring(0, 2).equals("t0")) {
                    savedEmojis = "t0" + emoji + ",";
                }
                else
                {
                    savedEmojis = emoji + ",";
                }
                Log.i(logTag, "addRecent===>" + savedEmojis);
            }
        }
        // The page 1 adapter is refreshed right away, so the recent page reflects the click.
        emojiPrefs.edit().putString("recent_remoji", savedEmojis).commit();
        loadRecentEmojis(false);
    }

    /**
     * Parses the stored recent list and returns it newest first. Entries whose first character is
     * "4" are left out. With init false, it also updates pageData and the page 1 adapter, so it
     * needs noRecentView and gridViews to exist. If nothing is stored, it returns an empty array
     * and the adapter is not touched.
     */
    private String[] loadRecentEmojis(boolean init)
    {
        String savedEmojis = emojiPrefs.getString("recent_remoji", null);
        String[] recents;
        if (!TextUtils.isEmpty(savedEmojis))
        {
            String[] tempRecents = savedEmojis.split(",");
            String _recents = "";

            for (int i = 0; i < tempRecents.length; i++)
            {
                if(!tempRecents[i].substring(0,1).equals("4")) {
                    _recents += tempRecents[i] + ",";
                }
            }

            recents = _recents.split(",");

            // Arrays.asList wraps the array itself, so reversing the list reverses recents in
            // place.
            Collections.reverse(Arrays.asList(recents));
            if(!init) {
                noRecentView.setVisibility(View.GONE);

                Map<String, Object> wrapItemList = new HashMap<String, Object>();
                wrapItemList.put("itemList", recents);
                wrapItemList.put("type", 2);
                pageData.put(1, wrapItemList);
                EmojiGridAdapter adapter = ((EmojiGridAdapter) gridViews.get(1).getAdapter());
                adapter.updateData(wrapItemList);
                adapter.notifyDataSetChanged();
            }
        }
        else
        {
            String[] emojis = {};
            recents = emojis;
        }
        return recents;
    }

    /**
     * The user sticker list always starts with four "fixed1" slots, one behind each action cell on
     * page 0. A missing or too-short list is replaced with just those four. With init false, the
     * page 0 adapter is updated as well.
     */
    private String[] loadUserStickers(boolean init, boolean firstTime)
    {
        String savedEmojis = emojiPrefs.getString("user_addsticker_emoji", "");
        if (TextUtils.isEmpty(savedEmojis)) {
            savedEmojis = "fixed1,fixed1,fixed1,fixed1,";
            emojiPrefs.edit().putString("user_addsticker_emoji", savedEmojis).commit();
        }
        String[] userStickers;

        userStickers = savedEmojis.split(",");
        if(userStickers.length<4)
        {
            userStickers = new String[]{"fixed1","fixed1","fixed1","fixed1"};
        }

        if (!init)
        {
            noRecentView.setVisibility(View.GONE);

            Map<String, Object> wrapItemList = new HashMap<String, Object>();
            wrapItemList.put("itemList", userStickers);
            wrapItemList.put("type", 3);
            pageData.put(0, wrapItemList);
            EmojiGridAdapter adapter = ((EmojiGridAdapter) gridViews.get(0).getAdapter());
            adapter.updateData(wrapItemList);
            adapter.notifyDataSetChanged();
        }

        return userStickers;
    }

    /**
     * Adds a sticker to the user list just after the four fixed slots, so the newest sticker comes
     * first. Any existing copy is removed, and the first four non-empty entries are forced back to
     * "fixed1". The count stops at 36, so at most 35 entries are written, including the new one.
     */
    public void addSticker(String emoji, int pageNum)
    {
        String savedUserStickers = emojiPrefs.getString("user_addsticker_emoji", "");
        String[] staticalStickers = {};
        staticalStickers = savedUserStickers.split(",");
        if(staticalStickers.length<4)
        {
            staticalStickers = new String[]{"fixed1","fixed1","fixed1","fixed1"};
        }

        List<String> list = Arrays.asList(staticalStickers);
        StringBuilder _savedEmojis = new StringBuilder();
        int userStickerNumber = 0;
        for (String s : list) {
            if(s.equals(emoji))
                continue;
            if(!TextUtils.isEmpty(s))
            {
                if(userStickerNumber<4)
                {
                    s = "fixed1";
                }
                userStickerNumber++;
                if(userStickerNumber>=36) break;
                _savedEmojis.append(s).append(",");
                if(userStickerNumber == 4)
                {
                    _savedEmojis.append(emoji).append(",");
                    userStickerNumber++;
                }
            }
        }

        savedUserStickers = _savedEmojis.toString();
        emojiPrefs.edit().putString("user_addsticker_emoji", savedUserStickers).commit();
        loadUserStickers(false, true);
    }

    /**
     * Removes every copy of a sticker from the user list, but never touches the first four slots.
     * A list shorter than four is reset to the four fixed slots.
     */
    public void removeSticker(String emoji)
    {
        String savedUserStickers = emojiPrefs.getString("user_addsticker_emoji", "");
        List<String> _savedUserStickers = new ArrayList<String>();
        String[] userStickers;
        userStickers = savedUserStickers.split(",");
        if(userStickers.length<4)
        {
            _savedUserStickers.add("fixed1");
            _savedUserStickers.add("fixed1");
            _savedUserStickers.add("fixed1");
            _savedUserStickers.add("fixed1");
        }
        else
        {
            for(int i=0;i<userStickers.length;i++)
            {
                String sticker = userStickers[i];
                if ((i < 4) || (!sticker.equals(emoji)))
                {
                    _savedUserStickers.add(userStickers[i]);
                }
            }
        }

        StringBuilder _savedUserStickersStr = new StringBuilder();
        for (String item : _savedUserStickers) {
            _savedUserStickersStr.append(item).append(",");
        }
        savedUserStickers = _savedUserStickersStr.toString();
        emojiPrefs.edit().putString("user_addsticker_emoji", savedUserStickers).commit();
        loadUserStickers(false, true);
    }

    /**
     * Page 0 and page 1 are shown through their wrapper layouts. All other pages are the bare
     * grids. Tab icons come from pageItems, which hold either a drawable id or an icon file path.
     */
    private class EmojiPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider
    {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtil.debug("instantiateItem", "position为" + position);
            View view;
            if (position == 0) {
                view = addStickerLayout;
                ((MyViewPager) container).addView((FrameLayout) view);
            }
            else if (position == 1) {
                view = recentLayout;
                ((MyViewPager) container).addView((FrameLayout) view);
            }
            else
            {
                view = gridViews.get(position);
                // A grid can still be attached to its previous container after a rebuild or
                // re-instantiation. Adding a view that already has a parent throws, so it is
                // detached first.
                ViewGroup p = (ViewGroup) view.getParent();
                if (p != null) {
                    LogUtil.debug("instantiateItem", "parent不为空");
                    p.removeAllViews();
                }
                ((MyViewPager) container).addView((GridView) view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            LogUtil.debug("destroyItem", "paramInt为" + position);
            if (position == 0) {
                FrameLayout view =  addStickerLayout;
                ((MyViewPager) container).removeView(view);
            }
            else if (position == 1) {
                FrameLayout view =  recentLayout;
                ((MyViewPager) container).removeView(view);
            }
            else if (position < gridViews.size()) {
                View view = gridViews.get(position);
                ((MyViewPager) container).removeView((GridView) view);
            }
            else
            {
                LogUtil.debug("destroyItem", "paramInt=mGridViews.size()为" + position);
                LogUtil.debug("destroyItem", "mGridViews.size()为" + position);
            }
        }

        @Override
        public int getCount()
        {
            return gridViews.size();
        }

        @Override
        public Object getPageIconResId(int position)
        {
            return pageItems.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // A pack's tab carries the pack's name; the fixed pages' tabs carry their own word.
            Object name = pageData.get(position).get("materialName");
            return name != null ? name.toString() : getResources().getString(categoryTitleIds[position < 4 ? position : 4]);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }

    /**
     * Grid adapter for one page. The item source depends on "type": String[] for types 0, 2 and 3,
     * and List<ItemGList> for type 1. An unknown type gives an empty grid.
     */
    class EmojiGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Map<String, Object> data;
        private String[] stringItems;
        private List<ItemList> materialItems;
        private int type;
        // page index minus the two fixed pages (add sticker, recent)
        private int pageOffset;

        public EmojiGridAdapter(Context context, Map<String, Object> data, int pageOffset) {
            this.inflater = LayoutInflater.from(context);
            this.data = data;
            this.type = Integer.valueOf((Integer) this.data.get("type"));
            this.pageOffset = pageOffset;
            if(this.type == 0) {
                this.stringItems = (String[]) this.data.get("itemList");
            }
            else if(this.type == 1) {
                this.materialItems = (List<ItemList>) this.data.get("itemList");
            }
            else if(this.type == 2){
                this.stringItems = (String[]) this.data.get("itemList");
            }
            else if(this.type == 3){
                this.stringItems = (String[]) this.data.get("itemList");
            }
        }

        public void updateData(Map<String, Object> data) {
            this.data = data;
            this.type = Integer.valueOf((Integer) this.data.get("type"));
            if(this.type == 0) {
                this.stringItems = (String[]) this.data.get("itemList");
            }
            else if(this.type == 1) {
                this.materialItems = (List<ItemList>) this.data.get("itemList");
            }
            else if(this.type == 2){
                this.stringItems = (String[]) this.data.get("itemList");
            }
            else if(this.type == 3){
                this.stringItems = (String[]) this.data.get("itemList");
            }
        }

        @Override
        public int getCount() {
            if(this.type == 0) {
                return stringItems.length;
            }
            else if(this.type == 1) {
                return materialItems.size();
            }
            else if(this.type == 2) {
                return stringItems.length;
            }
            else if(this.type == 3) {
                return stringItems.length;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the whole item list, not the item at the given position.
            return this.data.get("itemList");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = EmojiView.this.inflater.inflate(R.layout.emoji_cell,null);
                holder.container = (FrameLayout)convertView.findViewById(R.id.fl_emoji_item);
                holder.image = (ImageView) convertView.findViewById(R.id.iv_emoji_item);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_emoji_del);
                holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_emoji_item);
                holder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name_emoji_item);
                holder.adIcon = (ImageView) convertView.findViewById(R.id.iv_ad_emoji_item);
                holder.label = (TextView) convertView.findViewById(R.id.tv_emoji_label);

                // Cells are a fifth of screenWidth square, with five per row. setScreenWidth must
                // be called before the grids are drawn, or every size comes out as 0.
                convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 5,screenWidth / 5));

                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(screenWidth/12, screenWidth/12);
                imageParams.setMargins(screenWidth / 51, screenWidth / 51, 0, 0);
                holder.newIcon.setLayoutParams(imageParams);
                // The string tags end with the page offset, which keeps each page's cells
                // distinct, for example "iv_emoji_item3" on page 5.
                holder.container.setTag("fl_emoji_item"+pageOffset);
                holder.adName.setTag("tv_ad_name_emoji_item"+pageOffset);
                holder.image.setTag("iv_emoji_item" + pageOffset);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled cell may have been an ad cell, so the ad views and image size are reset
            // on every bind, not only when a cell is created.
            if(showAds) {
                if ((type == 0) || (type == 1)) {
                    if (position == 0) {
                        RelativeLayout.LayoutParams imageParams1 = new RelativeLayout.LayoutParams(screenWidth / 6, screenWidth / 6);
                        holder.image.setLayoutParams(imageParams1);
                        holder.adName.setVisibility(View.VISIBLE);
                        holder.adIcon.setVisibility(View.VISIBLE);
                    } else {
                        RelativeLayout.LayoutParams imageParams2 = new RelativeLayout.LayoutParams(screenWidth / 5, screenWidth / 5);
                        holder.image.setLayoutParams(imageParams2);
                        holder.adName.setVisibility(View.GONE);
                        holder.adIcon.setVisibility(View.GONE);
                    }
                } else {
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(screenWidth / 5, screenWidth / 5);
                    holder.image.setLayoutParams(imageParams);
                    holder.adName.setVisibility(View.GONE);
                    holder.adIcon.setVisibility(View.GONE);
                }
            }
            else
            {
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(screenWidth / 5, screenWidth / 5);
                holder.image.setLayoutParams(imageParams);
                holder.adName.setVisibility(View.GONE);
                holder.adIcon.setVisibility(View.GONE);
            }

            final Map tag = new HashMap<String, Object>();
            tag.put("type", type);
            // The delete badge appears only on user stickers, never on the four fixed action
            // cells.
            if(type == 3 && position>3)
            {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.deleteIcon.setVisibility(View.GONE);
            }
            // The four fixed action cells carry their word over the art.
            if(type == 3 && position<4)
            {
                holder.label.setText(addCellTitleIds[position]);
                holder.label.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.label.setVisibility(View.GONE);
            }
            if (type == 0) {
                String url = stringItems[position];
                if(position == 0 && showAds)
                {
                    if(adSource == 0)
                    {
                        // Picks this page's ad by the page offset modulo the number of ads. For
                        // example, offset 4 with 3 ads gives 4 - 1 * 3 = 1. The Facebook source
                        // binds nothing here, because its cell is filled from onPageSelected.
                        int forPosition = pageOffset / appAds.size();
                        int IconPosition = pageOffset - (forPosition * appAds.size());
                        holder.adName.setText(appAds.get(IconPosition).getAppName());
                        if(AppStickerSelectTrafficControl.getInstace().channel.equals("GLISPANEWAPI"))
                        {
                            GlispaAdBanner.callBackToGlispa(appAds.get(IconPosition).getImpression_glispa(), 0);
                        }
                        String channel = appAds.get(IconPosition).getChannel();
                        if(channel.equals("PINGSTART"))
                        {
                            String view = type + "view" + IconPosition;
                            PingStartUtilAdStickerSelectSolo.adsClickEvent(IconPosition,holder.image,holder.container,appAds.get(IconPosition).getAppName(),view);
                        }

                        final int finalPosition = IconPosition;
                        final String finalChannel = channel;
                        holder.container.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppStickerSelectTrafficControl.getInstace().sendOnClickBanner(context,"STICKERSELECT");
                                com.umeng.analytics.MobclickAgent.onEvent(context, "STCIKER_SELECT_PAGE_CLICK_SHFFLE_AD");
                                if(finalChannel.equals("GLISPANEWAPI"))
                                {
                                    openAppStore(finalPosition);
                                }
                                else if(finalChannel.equals("PINGSTART"))
                                {
                                    ToastUtil.show(R.string.loading);
                                }
                            }
                        });
                    }
                    else if(adSource == 1)
                    {
                    }
                }
                else
                {

                    // With ads on, the container itself is clickable, so it needs the same handler
                    // as the grid item click or taps on the cell would be lost.
                    imageLoader.displayImage(url, holder.image, "sticker_small_inner");
                    if(showAds) holder.container.setOnClickListener(emojiClickListener);
                }
                tag.put("emoji", stringItems[position]);
            }
            else if (type == 1) {
                String material_icon_path = materialItems.get(position).getItem_url();
                // The full path of a material item is the material directory, then the id followed
                // by "material", then the item's relative URL. This full path is what gets sent as
                // the emoji.
                String url = FileManager.getMaterialDir() + File.separator
                        + this.data.get("materialId") + "material" + File.separator + material_icon_path;

                if(position == 0 && showAds)
                {
                    if(adSource == 0)
                    {

                        int forPosition = pageOffset / appAds.size();
                        int IconPosition = pageOffset - (forPosition * appAds.size());
                        holder.adName.setText(appAds.get(IconPosition).getAppName());
                        if(AppStickerSelectTrafficControl.getInstace().channel.equals("GLISPANEWAPI"))
                        {
                            GlispaAdBanner.callBackToGlispa(appAds.get(IconPosition).getImpression_glispa(), 0);
                        }
                        VideoEditorApplication.getInstance().displayImage(
                                appAds.get(IconPosition).getAppIconPath(), holder.image,
                                displayOptions);

                        String channel = appAds.get(IconPosition).getChannel();
                        if(channel.equals("PINGSTART"))
                        {
                            String view = type + "view" + IconPosition;
                            PingStartUtilAdStickerSelectSolo.adsClickEvent(IconPosition,holder.image,holder.container,appAds.get(IconPosition).getAppName(),view);
                        }

                        final int finalPosition = IconPosition;
                        final String finalChannel = channel;
                        holder.container.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppStickerSelectTrafficControl.getInstace().sendOnClickBanner(context,"STICKERSELECT");
                                com.umeng.analytics.MobclickAgent.onEvent(context, "STCIKER_SELECT_PAGE_CLICK_SHFFLE_AD");
                                if(finalChannel.equals("GLISPANEWAPI"))
                                {
                                    openAppStore(finalPosition);

                                }
                                else if(finalChannel.equals("PINGSTART"))
                                {
                                }
                            }
                        });
                    }
                    else if(adSource == 1)
                    {
                    }
                }
                else
                {
                    imageLoader.displayImage(url, holder.image, "sticker_small");
                    if(showAds) holder.container.setOnClickListener(emojiClickListener);
                }

                tag.put("emoji", url);
            }
            else if(type == 2){
                // Recent items marked "t0" display without the prefix but keep it in the tag.
                // Clicks from the recent page therefore record the marked string.
                if(stringItems[position].substring(0, 2).equals("t0")) {
                    String url = stringItems[position].substring(2);
                    Log.i(logTag, "======>" + url);
                    imageLoader.displayImage(url, holder.image, "sticker_small_inner");
                    tag.put("emoji", stringItems[position]);
                }
                else
                {
                    String url = stringItems[position];
                    url = stringItems[position];
                    imageLoader.displayImage(url, holder.image, "sticker_small");
                    tag.put("emoji", url);
                }

            }
            else if(type == 3){
                if (position == 0) {
                    holder.image.setImageResource(R.drawable.bg_btn_add_sticker_taking_picture_normal);
                    tag.put("emoji", stringItems[position]);
                }
                else if (position == 1) {
                    holder.image.setImageResource(R.drawable.bg_btn_add_sticker_select_photo_normal);
                    tag.put("emoji", stringItems[position]);
                }
                else if (position == 2) {
                    holder.image.setImageResource(R.drawable.bg_btn_add_sticker_select_gif_normal);
                    tag.put("emoji", stringItems[position]);
                }
                else if (position == 3) {
                    holder.image.setImageResource(R.drawable.bg_btn_add_sticker_draw_picture_normal);
                    tag.put("emoji", stringItems[position]);
                }
                else
                {
                    String url = stringItems[position];
                    holder.newIcon.setVisibility(View.GONE);
                    imageLoader.displayImage(url, holder.image, "sticker_small");
                    tag.put("emoji", url);

                    final String deleteEmoji = url;
                    holder.deleteIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeSticker(deleteEmoji);
                            LogUtil.info("deleteUserSticker", "delete sticker!");
                        }
                    });
                }

            }
            // The tag map is stored under each view's own id. The click listeners read it back
            // with that same key.
            holder.container.setTag(holder.container.getId(),tag);
            holder.image.setTag(holder.image.getId(),tag);

            return convertView;
        }
    }

    static class ViewHolder {
        public ImageView image;
        public ImageView newIcon;
        public FrameLayout container;
        public ImageView adIcon;
        public TextView adName;
        public TextView label;
        public ImageView deleteIcon;
    }

    //点击跳转GooglePlay商店
    private void openAppStore(int posistion)
    {
        //回馈广告主 点击信息
        GlispaAdBanner.callBackToGlispa(appAds.get(posistion).getClick_glispa(), 1);
        //模拟点击行为
        GlispaAdBanner.imitateClickAd(appAds.get(posistion).getDownUrl());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if(VideoEditorApplication.isGooglePlayInstalled())
        {
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        }
        intent.setData(Uri.parse(("https://play.google.com/store/apps/details?id="+appAds.get(posistion).getPkgName())));
        context.startActivity(intent);
    }

    public void setEventListener(EventListener listener)
    {
        this.listener = listener;
    }

    /**
     * Must be set before the grids are drawn, because all cell sizes are derived from it.
     */
    public void setScreenWidth(int screenWidth)
    {
        this.screenWidth = screenWidth;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void hideNewIcon()
    {
        newEmojiIcon.setVisibility(View.GONE);
    }

    /**
     * Rebuilds every page, for example after materials were added or removed. The cleared
     * collections are created again in initViews.
     */
    public void refresh()
    {
        pageData.clear();
        pageItems.clear();
        initViews();
        PingStartUtilAdStickerSelectSolo.initSoloTitleList();
    }

    /**
     * Moves to the saved tab only if it still exists, because the tab count changes as materials
     * come and go.
     */
    public void scrollToLastTab() {
        if(pagerAdapter != null && viewPager != null) {
            if(emojiPrefs.getInt("last_tab", 0) < pagerAdapter.getCount()) {
                viewPager.setCurrentItem(emojiPrefs.getInt("last_tab", 0));
            }
        }
    }

    private void recycleViews()
    {
        if (tabStrip != null) {
            tabStrip.recycle();
        }
        if (imageLoader != null) {
            imageLoader.clearCache();
        }

    }

    public void release() {

        recycleViews();
    }

}
