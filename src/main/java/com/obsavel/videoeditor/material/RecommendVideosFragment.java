/*
 * Shows a paged, pull-to-refresh list of server videos of one request type (recommended or
 * recent), where each row has a thumbnail, an inline player, a like button and a share button.
 * onAttach builds the fragment's state, but loading starts only once the view exists and the page
 * is visible to the user. loadVideos fetches a page through ServerApi and posts the result to the
 * main thread, where showVideos appends it and builds or refreshes the adapter. Rows are cached
 * per position in listItemViewMap, which the scroll listener, the click listeners and the
 * lifecycle methods all read to find the row whose player to start or stop. playingPosition holds
 * the playing row: -1 for none, -2 while a refresh is in flight.
 */
package com.obsavel.videoeditor.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseFragment;
import com.obsavel.videoeditor.activity.InsLoginActivity;
import com.obsavel.videoeditor.activity.VideoDbHelper;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.data.ServerApi;
import com.obsavel.videoeditor.data.StartConfigLoader;
import com.obsavel.videoeditor.model.RecommendVideo;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheel;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.OnLoadMoreListener;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;
import com.obsavel.videoeditor.view.TextureVideoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 推荐视频列表
 */
@SuppressLint("ValidFragment")
public class RecommendVideosFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * 请求推荐视频列表参考类型
     */
    private String requestType = ConfigServer.REQUEST_TYPE_RECOMMENT;
    /**
     * Main-thread handler created in initFragment. Every network callback posts its UI work
     * through it, so it must exist before loadVideos runs.
     */
    public Handler handler;

    /**
     * Counts the early scroll callbacks that change the first visible row. It stops growing at 3,
     * after which row changes are tracked. Because it is static, the count is shared by every
     * instance of the fragment.
     */
    private static int scrollCounter=0;
    
    private SuperListview listView;

    /**
     * First visible row last recorded by the scroll listener, or -1 before any has been recorded.
     */
    private int lastScrollPosition = -1;
    private Activity activity;
    /**
     * Local store of like states. Each row reads it on its first bind, and the like listener
     * writes to it after a successful like.
     */
    VideoDbHelper actionRecorder = null;
    /**
     * The same list object is handed to the adapter through setVideos, so clearing or appending
     * here changes the adapter's data directly.
     */
    List<RecommendVideo> videos;
    RecommendVideosAdapter adapter;
    /**
     * True while a page request is in flight. loadVideos returns at once while it is set, so only
     * one request runs at a time.
     */
    private boolean loading;
    private boolean noMoreVideos;
    /**
     * Last page a successful response was recorded for. onLoadMore asks for the page after it.
     */
    private int currentPage;
    /**
     * Working value of updatePlayingVideo. It is set one above the chosen row and then
     * decremented.
     */
    int playVideoIndex = 1;
    ImageView videoView = findImageView(R.id.videoView1);
    /**
     * viewCreated and visibleToUser must both be true before tryLoadData fetches anything.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser=false;
    /**
     * 推荐列表进入的播放推荐视频的标签
     */
    private String[] browseTags = {
            "FEATURED_BROWSR_VIDEO_POSITION_1",
            "FEATURED_BROWSR_VIDEO_POSITION_2",
            "FEATURED_BROWSR_VIDEO_POSITION_3",
            "FEATURED_BROWSR_VIDEO_POSITION_4",
            "FEATURED_BROWSR_VIDEO_POSITION_5"
    };
    /**
     * 推荐列表播放推荐视频的标签
     */
    private String[] playTags = {
            "FEATURED_PLAY_VIDEO_POSITION_1",
            "FEATURED_PLAY_VIDEO_POSITION_2",
            "FEATURED_PLAY_VIDEO_POSITION_3",
            "FEATURED_PLAY_VIDEO_POSITION_4",
            "FEATURED_PLAY_VIDEO_POSITION_5"
    };
    /**
     * One square layout shared by the video view and thumbnail of every inflated row. It is sized
     * in onCreateView.
     */
    private FrameLayout.LayoutParams thumbLayoutParams = null;
    /**
     * While true, the scroll listener ignores callbacks. A play tap sets it, and it is cleared by
     * the next scroll-state change or 800 ms later.
     */
    private boolean suppressScroll = false;
    /**
     * Row whose player was last started: -1 for none, -2 while a pull-to-refresh is waiting for
     * its reply.
     */
    public int playingPosition = -1;
    /**
     * One inflated row per adapter position, kept until the view is destroyed or a refresh
     * succeeds. getView returns these rows in place of the recycled convertView.
     */
    private Map<Integer, View> listItemViewMap = new HashMap<Integer, View>();
    /**
     * Formats each row's upload time when the row is first bound.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private LinearLayout floatLayout;
    private TextView hintText;
    private ImageView dismissButton;
    private ProgressWheel progressWheel;
    /**
     * True between onStop/onPause and onStart or becoming visible. onPrepared checks it so a
     * player that finishes preparing in the background does not start.
     */
    private boolean paused = true;
    /**
     * Per-type flags that a successful load of that type sets. They stop tryLoadData from fetching
     * the same type again, and resetAndLoad clears them.
     */
    private boolean recommendLoaded;
    private boolean recentLoaded;
    /**
     * Set when a load is attempted on becoming visible, and cleared in onAttach and onDestroyView
     * so the next visit tries again.
     */
    private boolean dataRequested;
    /**
     * Screen size read in onCreateView. The width sets the thumbnail size.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Only stores the type. Unlike resetAndLoad, it leaves the loaded flags as they are.
     */
    public void setRequestType(String requestType){
        this.requestType=requestType;
    }

    private ImageView findImageView(int videoView1) {
        return null;
    }

    /**
     * Clears the loaded flag for the given type so the next tryLoadData fetches page 1 again,
     * syncs the login token for the activity, then stores the type. A type other than the two
     * known ones only syncs and stores.
     */
    private void resetAndLoad(String requestType) {
        if(requestType.equals(ConfigServer.REQUEST_TYPE_RECOMMENT)){
            recommendLoaded = false;
        }else if(requestType.equals(ConfigServer.REQUEST_TYPE_RECENT)){
            recentLoaded = false;
        }
        InsLoginActivity.syncToken(activity);
        updateRequestType(requestType);
    }

    /**
     * Must run before any load, because it creates the handler, the like-state store and the video
     * list that loadVideos and the adapter use. onAttach calls it.
     */
    public void initFragment(Activity activity){
        this.activity = activity;
        handler=new Handler();
        LogUtil.debug("cxs", "init RecommendVideosFragment");
        actionRecorder = new VideoDbHelper(this.activity);
        videos = new ArrayList<RecommendVideo>();
        resetAndLoad(requestType);
        // One placeholder covers loading, empty URI and failure. RGB_565 uses two bytes per pixel,
        // half of ARGB_8888, and images are cached both in memory and on disk.
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_photo)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .resetViewBeforeLoading(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).cacheInMemory(true)
                .build();
    }

    /**
     * initFragment runs before super.onAttach. dataRequested is reset so the next time the page
     * becomes visible a load is attempted.
     */
    @Override
    public void onAttach(Activity activity) {
        initFragment(activity);
        dataRequested = false;
        super.onAttach(activity);
    }

    public void updateRequestType(String requestType){
        this.requestType=requestType;
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The real display size is read so the thumbnails can span the screen width.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        View v = mInflater.inflate(R.layout.fragment_recommendvideos, null);
        floatLayout=(LinearLayout)v.findViewById(R.id.ln_recommend_float);
        hintText=(TextView)v.findViewById(R.id.tv_marquee_hint);
        dismissButton=(ImageView)v.findViewById(R.id.iv_recommend_dismiss);

        // Square side length. For example, a 1080 px wide screen with a 40 px margin gives 1040,
        // so each thumbnail is 1040×1040 and centred.
        int size = screenWidth
                - getResources().getDimensionPixelSize(
                R.dimen.recommend_item_margin);
        thumbLayoutParams = new FrameLayout.LayoutParams(size, size);
        thumbLayoutParams.gravity = Gravity.CENTER;


        listView = (SuperListview) v.findViewById(R.id.recommendvideo_listview);
        
        listView.setRefreshListener(this);
        
        // Colours cycled by the pull-to-refresh spinner.
        listView.setRefreshingColor(
                getResources().getColor(R.color.orange),getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green), getResources().getColor(R.color.red));
        
        //设置加载更多触发的事件监听器，传递显示到第几项加载更多
        listView.setupMoreListener(this, 1);

        // Full-screen spinner shown only during loads started by tryLoadData.
        progressWheel = (ProgressWheel) v.findViewById(R.id.progress_wheel_recommend);
       
        
        // The dismiss icon hides the floating hint bar for the rest of this view's life.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                floatLayout.setVisibility(View.GONE);
            }
        });

        // Tracks which row is on screen for analytics and stops the playing video when the user
        // scrolls away from it.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, such as the user starting to drag, turns scroll
                // handling back on after a play tap.
                suppressScroll = false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Skips callbacks caused by the layout changes of a play tap, so the video that
                // was just started is not stopped.
                if (suppressScroll) {
                    return;
                }
                // Analytics and logging run only when the first visible row changes, but the
                // playing-video check below runs on every callback that gets past the early-return
                // guards.
                if (lastScrollPosition != firstVisibleItem) {
                    // the first few scroll callbacks are skipped
                    if(scrollCounter>=3){
                        // Only the first five rows have tags, so firstVisibleItem 0–4 maps to
                        // browseTags[0]–[4].
                        if(firstVisibleItem<=4){
                            com.umeng.analytics.MobclickAgent.onEvent(getActivity(), browseTags[firstVisibleItem]);
                        }
                        LogUtil.debug("cxs", "滑动到新ITEM了" + firstVisibleItem);
                        lastScrollPosition = firstVisibleItem;
                    }else{
                        // This early return also skips updatePlayingVideo for these first
                        // callbacks.
                        scrollCounter++;
                        return;
                    }

                }
                updatePlayingVideo(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        viewCreated = true;
        // The adapter outlives the view, so a recreated view is given the existing rows again.
        if(adapter!=null){
            listView.setAdapter(adapter);
        }
        // Loads at once if the page was already made visible before the view existed.
        tryLoadData();
        return v;
    }

    /**
     * Fetches page 1 with the spinner only when the view exists, the page is visible and the
     * current type has not been loaded. For example, with the recommend type already loaded,
     * nothing is fetched until onRefresh or resetAndLoad.
     */
    private void tryLoadData(){
        if(viewCreated&&visibleToUser){
            if(!recommendLoaded&&requestType.equals(ConfigServer.REQUEST_TYPE_RECOMMENT)){
                dataRequested = true;
                loadVideos(1, requestType,true);
            }else if(!recentLoaded&&requestType.equals(ConfigServer.REQUEST_TYPE_RECENT)){
                dataRequested = true;
                loadVideos(1, requestType,true);
            }
        }
    }

    /**
     * Called by the pager as the page is shown or hidden. Showing it re-enables playback and
     * scrolling and attempts the first load. Hiding it stops the playing video.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.verbose("11111", "setUserVisibleHint  " + isVisibleToUser);
        if(isVisibleToUser){
            paused = false;
            visibleToUser=true;
            suppressScroll = false;
            // dataRequested is set before tryLoadData. If the view does not exist yet, tryLoadData
            // does nothing here, and onCreateView's own call loads once the view is built, because
            // visibleToUser is already true.
            if(!dataRequested){
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "INTO_INSPIRATIONPAGE");
                dataRequested = true;
                tryLoadData();
            }
        }else{
            visibleToUser=false;
            // Nothing can be playing before a load was requested, so the stop is skipped then.
            if(dataRequested){
                stopPlayingVideo(true);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Works out which row sits in the play zone for the current scroll position and stops the
     * playing row if it is no longer that row. It never starts a video; playback starts only from
     * a tap.
     */
    public void updatePlayingVideo(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        LogUtil.debug("videoHanler", "firstVisibleItem=" + firstVisibleItem
                + " | visibleItemCount="+visibleItemCount
                + " | totalItemCount=" + totalItemCount
                + " | listItemViewMap.size()=" + (listItemViewMap != null ? listItemViewMap.size() : 0));
        // While a refresh is pending, the cached rows are about to be replaced, so no row is
        // checked.
        if (playingPosition == -2) {//刷新期间不再执行
            return;
        } else if (visibleItemCount > 0) {//总数大于0才可以执行此判断
            //作中线Y坐标的判断
            if (listItemViewMap != null && listItemViewMap.size() > 0) {
                // With no network nothing could be playing from the server, so the check ends
                // here.
                if(!DeviceUtil.checkNetwork(activity,true,R.string.network_connect_error,null)){
                    return;
                }
                // One visible row: the index is firstVisibleItem + 1, which becomes
                // firstVisibleItem after the decrement below.
                if (visibleItemCount == 1) {
                    playVideoIndex = firstVisibleItem + 1;
                } else if (visibleItemCount == 2) {
                    // With two rows visible and the list at the top, row 0 is chosen (1,
                    // decremented to 0).
                    if (firstVisibleItem == 0) {
                        playVideoIndex = 1;
                    } else {
                        // Uses the on-screen top of the first visible row's video frame. With a
                        // screen height of 1920 the threshold is 1200. For first row 3, a top at
                        // 300 gives 4, then row 3; a top at 1500 gives 3, then row 2.
                        View v = listItemViewMap.get(firstVisibleItem);
                        if (v != null) {
                            RecommendVideosAdapter.ViewHolder holder = (RecommendVideosAdapter.ViewHolder) v.getTag();
                            if (holder != null) {
                                int[] location = new int[2];
                                holder.videoFrame.getLocationOnScreen(location);
                                int positionY = location[1];
                                LogUtil.debug("videoHanler", "positionY=" + positionY);
                                // A location of (0,0) means the frame was not placed on screen,
                                // and the index is set as for a low frame.
                                if (location[1] == 0 && location[0] == 0) {
                                    playVideoIndex = firstVisibleItem;
                                } else {
                                    if (positionY < (VideoEditorApplication.screenHeight / 1.6F)) {
                                        playVideoIndex = firstVisibleItem + 1;
                                    } else {
                                        playVideoIndex = firstVisibleItem;
                                    }
                                }
                            }
                        }
                    }
                } else {
                	// With three or more rows visible, the first visible row is chosen.
                	playVideoIndex = firstVisibleItem + 1;
                }
                // Turns the one-based value set above into an adapter position.
                playVideoIndex--;
                LogUtil.info("videoHanler", "playVideoIndex=" + playVideoIndex + " | lastPlayVideoIndex=" + playingPosition);
                // Only a playing row that differs from the chosen row is stopped. playingPosition
                // keeps its value here; stopPlayingVideo is what clears it.
                if (playVideoIndex != playingPosition&&playingPosition>=0) {
                    View vv = listItemViewMap.get(playingPosition);
                    if (vv != null) {
                        RecommendVideosAdapter.ViewHolder holder = (RecommendVideosAdapter.ViewHolder) vv.getTag();
                        if (holder != null) {
                            holder.videoView.stopPlayback();
                            holder.progressWheel.setVisibility(View.GONE);
                            // The thumbnail comes back only if the player never prepared, so a
                            // prepared player keeps showing its current frame.
                            if(!holder.videoView.isPrepared()) {
                                holder.thumbImage.setVisibility(View.VISIBLE);
                            }
                            holder.playIcon.setVisibility(View.VISIBLE);
                            holder.videoView.setOnClickListener(null);
                            // Clearing the item flags makes later binds of this item show the play
                            // icon.
                            RecommendVideo rv = (RecommendVideo) adapter.getItem(playingPosition);
                            rv.setLoading(false);
                            rv.setPlaying(false);
                        }
                    }
                }
            }

        }
    }


    @Override
    public void onStop() {
        paused = true;
        LogUtil.debug(null, "暂停");
        super.onStop();

    }

    /**
     * Requests one page of the given type. The list is cleared first on page 1, and every UI
     * change from the reply is posted to the handler. A call made while another request is in
     * flight is dropped.
     */
    public void loadVideos(final int page, final String type, final boolean showProgress) {
        if (loading) {
            return;
        }
        loading = true;
        // Page 1 means a fresh list, so stale rows disappear before the reply arrives.
        if (page == 1) {
            videos.clear();
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
            // Only loads from tryLoadData pass true. Refresh and load-more use their own
            // indicators.
            if(showProgress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressWheel.setVisibility(View.VISIBLE);
                        progressWheel.setIsShow(true);
                    }
                });
            }
        }
        ServerApi.fetchMediumList(page, type,new StartConfigLoader.ConfigCallback() {

            @Override
            public void onSuccess(final Object o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<RecommendVideo> newVideos = (List<RecommendVideo>) o;
                        // A refresh is ending. The cached rows are dropped because getView returns
                        // cached rows by position, so without this the old videos would keep
                        // showing.
                        if (playingPosition == -2) {
                            playingPosition = -1;
                            listItemViewMap.clear();
                        }
                        // showVideos posts again, so the rows appear one handler turn after this
                        // block ends.
                        showVideos(newVideos, page);
                        loading = false;
                        // Recorded even when the page came back empty, so the next load-more asks
                        // for the page after it.
                        currentPage = page;
                        listView.hideMoreProgress();
                        progressWheel.setVisibility(View.GONE);
                        progressWheel.setIsShow(false);
                        // Marks the type as loaded so a later tryLoadData does not fetch it again.
                        if(type.equals(ConfigServer.REQUEST_TYPE_RECOMMENT)){
                            recommendLoaded = true;
                        }else if(type.equals(ConfigServer.REQUEST_TYPE_RECENT)){
                            recentLoaded = true;
                        }
                    }
                });
            }

            @Override
            public void onFailed(final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(message, -1, 0);
                        try {
                            listView.hideMoreProgress();
                            progressWheel.setVisibility(View.GONE);
                            progressWheel.setIsShow(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Ends the refresh state so scrolling can check rows again. The row cache
                        // is kept, because no new data arrived.
                        if (playingPosition == -2) {
                            playingPosition = -1;
                        }
                    }
                });
                LogUtil.debug("cxs", "message a =" + message);
                loading = false;
            }
        });
    }

    /**
     * An empty or null page only records that there are no more videos and shows a toast.
     * Otherwise the append is posted: page 1 builds a new adapter over the shared list, and later
     * pages append and notify the existing adapter.
     */
    void showVideos(final List<RecommendVideo> newVideos, final int page) {
        if (newVideos == null || newVideos.size() == 0) {
            noMoreVideos = true;
            LogUtil.debug("cxs", "最后页了");
            ToastUtil.show(R.string.recomment_video_no_more_videos, -1, 0);
        } else {
            noMoreVideos = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Page 1 was cleared in loadVideos, so the new adapter starts with exactly
                    // this page.
                    if (page <= 1) {
                        videos.addAll(newVideos);
                        adapter = new RecommendVideosAdapter(activity);
                        adapter.setVideos(videos);
                        adapter.setRequestType(requestType);
                        
                        listView.setAdapter(adapter);
                    } else {
                        videos.addAll(newVideos);
                        adapter.setRequestType(requestType);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Opens the system share chooser with the video's link as text and also copies the link to the
     * clipboard. Any exception is printed and otherwise ignored.
     */
    public void shareVideo(String webSite) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            intent.putExtra(Intent.EXTRA_TEXT, webSite);
            intent.putExtra(Intent.EXTRA_TITLE, "Share");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "Share Videos"));
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(webSite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback stops when the host pauses, and the item's flags are cleared so the row shows its
     * play icon when it is bound again.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        stopPlayingVideo(true);
    }

    @Override
    public void onStart() {
        paused = false;
        super.onStart();
    }

    /**
     * Any playback is stopped on return, so nothing resumes by itself; the user taps play again.
     */
    @Override
    public void onResume() {
        super.onResume();
        stopPlayingVideo(true);
    }

    /**
     * Releases the player of the playing row and clears the adapter's image cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        View v = listItemViewMap.get(playingPosition);
        if (v != null) {
            RecommendVideosAdapter.ViewHolder holder = (RecommendVideosAdapter.ViewHolder) v.getTag();
            if (holder != null) {
                holder.videoView.release();
            }
        }
        if(adapter!=null){
        	adapter.clearCache();
        }
        LogUtil.debug("cxs","onDestroy");
    }

    /**
     * Dropping the cached rows means the next onCreateView inflates fresh ones. dataRequested is
     * cleared so the next visibility attempts a load, though the loaded flags still stop a
     * refetch.
     */
    @Override
    public void onDestroyView() {
        LogUtil.debug("cxs", "onDestroyView");
        super.onDestroyView();
        dataRequested = false;
        if (listItemViewMap != null) {
            listItemViewMap.clear();
        }
    }

    @Override
    public void onDetach() {
        LogUtil.debug("cxs", "onDetach");
        super.onDetach();
    }

    /**
     * Stops the playing row's player and restores its play icon. playingPosition goes to -1 only
     * when that row is still cached. flag decides whether the item's loading and playing flags are
     * cleared too.
     */
    private void stopPlayingVideo(Boolean flag) {
        LogUtil.debug("RecommendVideosFragment", "stopLastestVideo()");
        // Positions outside the adapter, including the -1 and -2 markers, mean there is nothing to
        // stop.
        if(playingPosition < 0 || playingPosition >= adapter.getCount()) {
            return;
        }

        View v = listItemViewMap.get(playingPosition);
        if (v != null) {
            RecommendVideosAdapter.ViewHolder holder = (RecommendVideosAdapter.ViewHolder) v.getTag();
            if (holder != null) {
                holder.videoView.stopPlayback();
                holder.progressWheel.setVisibility(View.GONE);
                if(!holder.videoView.isPrepared()) {
                    holder.thumbImage.setVisibility(View.VISIBLE);
                }
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.videoView.setOnClickListener(null);
                // The position is kept before playingPosition is reset, so the item can still be
                // looked up below.
                int stoppedPosition = playingPosition;
                playingPosition = -1;
                LogUtil.info("1111", "stopLastestVideo 停止播放的视频");
                if(flag){
                    try {
                        RecommendVideo rv = (RecommendVideo) adapter.getItem(stoppedPosition);
                        rv.setLoading(false);
                        rv.setPlaying(false);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Binds the video rows and owns their click listeners. Each clickable view carries its adapter
     * position as its tag, and each listener reads the fragment's shared state (playingPosition,
     * listItemViewMap, the scroll suppression) directly.
     */
    public class RecommendVideosAdapter extends BaseAdapter {

        private final Context context;
        private LayoutInflater inflater;
        private List<RecommendVideo> videos;
        private String requestType;
        /**
         * Image loader created per adapter. clearCache empties it when the fragment is destroyed.
         */
        public ImageLoader videoCache;
        
        

        /**
         * Opens the author's website in a viewer app when the avatar or name is tapped. A null or
         * blank site is ignored, and any exception is swallowed.
         */
        private View.OnClickListener userClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // The tag holds the position set in getView.
                    int position = Integer.valueOf(view.getTag().toString());
                    if (position >= 0 && position < videos.size()) {
                        RecommendVideo.VideoInfo videoInfo = videos.get(position).videoInfo;
                        if (videoInfo != null && videoInfo.getWebSite() != null && !"".equals(videoInfo.getWebSite())) {
                            LogUtil.debug(null, "webSite:" + videoInfo.getWebSite());
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(videoInfo.getWebSite());
                            intent.setData(content_url);
                            startActivity(intent);
                            com.umeng.analytics.MobclickAgent.onEvent(activity, "CLICK_FEATURED_USER_ICON_LINK_URL");
                        }
                    }
                } catch (Exception e) {
                }
            }
        };

        public RecommendVideosAdapter(Context context) {
            this.context = context;
            videoCache = new ImageLoader(this.context);
            inflater = LayoutInflater.from(context);
        }

        public void setRequestType(String requestType) {
            this.requestType = requestType;
        }

        /**
         * Keeps the caller's list object, so the fragment's later clear and addAll calls reach
         * this adapter.
         */
        public void setVideos(List<RecommendVideo> videos) {
            this.videos = videos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Starts or resumes the tapped row's video. It stops any other playing row, sets the data
         * source only once per player and makes this row the playing one before preparation
         * finishes.
         */
        public View.OnClickListener playClickListener = new View.OnClickListener() {
            public void onClick(View view) {

                paused = false;
                // The play icon, spinner and thumbnail changes can fire scroll callbacks, and
                // those must not stop the video that was just started.
                suppressScroll = true;
                int position = Integer.valueOf(view.getTag().toString());
                if (position >= 0 && position < videos.size()) {
                    // The row is looked up by position in the cache, where the holder is stored.
                    final View view2 = listItemViewMap.get(position);
                    if (view2 != null) {
                        final ViewHolder holder = (ViewHolder) view2.getTag();
                        RecommendVideo item=null;
                        RecommendVideo video =null;
                        try {
                            item=videos.get(position);
                            video =item;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final RecommendVideo videoRef=item;
                        if(video!=null&&holder!=null){

                        // A different row stops the old one first. A tap on the same row while its
                        // icon is INVISIBLE (already playing) is ignored; after a pause or
                        // completion the icon is VISIBLE again, so the tap resumes playback.
                        if(playingPosition!=position){
                            stopPlayingVideo(true);
                        }else if(playingPosition==position&&holder.playIcon.getVisibility()==View.INVISIBLE){
                            return;
                        }

                        // getPosition was set from the list index in getView, and only positions
                        // 0–4 have play tags.
                        if (video.getPosition()<=4) {
                            com.umeng.analytics.MobclickAgent.onEvent(context, playTags[video.getPosition()]);
                        }


                        // Setting the source once lets a later tap resume the same player instead
                        // of reloading.
                        if(!holder.videoView.hasDataSource()){
                            holder.videoView.setDataSource(video.videoInfo.getVideoUrl());
                        }

                        holder.videoView.start();
                        // Set before preparation completes, because onPrepared starts playback
                        // only for the row held in playingPosition.
                        playingPosition=position;
                        holder.playIcon.setVisibility(View.INVISIBLE);
                        holder.progressWheel.setVisibility(View.VISIBLE);
                        video.setLoading(true);
                        LogUtil.debug("11111", "点击在播放");
                        video.setPlaying(true);
                        // A player that was already prepared (resumed after a pause) shows video
                        // at once, so the thumbnail and spinner go immediately.
                        if(holder.videoView.isPrepared()) {
                            holder.thumbImage.setVisibility(View.GONE);
                            holder.progressWheel.setVisibility(View.GONE);
                        }

                            // A tap on the video pauses it but keeps its source and
                            // playingPosition, so the play icon resumes it.
                            holder.videoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    suppressScroll = true;
                                    // Scroll handling is suppressed for 800 ms so the UI changes
                                    // of the pause do not act as a scroll.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            suppressScroll = false;
                                        }
                                    }, 800);
                                    LogUtil.debug("11111", "videofm 点击暂停");
                                    holder.videoView.pause();
                                    videoRef.setLoading(false);
                                    videoRef.setPlaying(false);
                                    holder.playIcon.setVisibility(View.VISIBLE);
                                    holder.progressWheel.setVisibility(View.GONE);

                                }
                            });

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    suppressScroll = false;
                                }
                            }, 800);
                            LogUtil.debug("11111", "videoClickListener = " + video.videoInfo.getVideoUrl());
                        }
                    }
                }
            }
        };
    
    
        


        /**
         * Row whose like request is in flight, or -1. A repeated tap on that row is ignored until
         * the reply resets it.
         */
        private int likingPosition = -1;

        /**
         * Checks the network, refuses items already liked, then sends the like on a background
         * thread if a login token exists. Without a token it opens the login page.
         */
        private View.OnClickListener likeClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
            	if(!DeviceUtil.checkNetwork(activity,true,R.string.network_connect_error,null)){
                	return;
                }
                final int position = Integer.valueOf(view.getTag().toString());
                if (position >= 0 && position < videos.size()) {
                    final RecommendVideo video = videos.get(position);
                    if (video.getLikeState() == 1) {
                        ToastUtil.show(R.string.recomment_video_has_liked, Toast.LENGTH_LONG, 0);
                    } else {
                        if (likingPosition != position) {
                            likingPosition = position;
                            if(ConfigServer.token!=null&&!ConfigServer.token.equals("")) {
                                // The pressed background is shown while the request runs and put
                                // back to normal on failure.
                                view.setBackgroundResource(R.drawable.recomment_video_unlike_sel);
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        ServerApi.likeMedium(video.videoInfo.getId(),new StartConfigLoader.ConfigCallback() {

                                            @Override
                                            public void onSuccess(Object o) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        likingPosition = -1;
                                                        try {
                                                            ToastUtil.show(R.string.recomment_video_like_successful, -1, 0);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Stores the like locally under the same video URL,
                                                        // user id and name keys that getView reads, so later
                                                        // binds show the row as liked.
                                                        actionRecorder.saveLikeState(video.videoInfo.getVideoUrl(),1,video.userInfo.getUserId(), video.userInfo.getName());
                                                        video.setLikeState(1);
                                                        // The server count is not fetched again, so the like
                                                        // is added to the stored count, which later binds show.
                                                        video.videoInfo.setLikeCount((Integer.parseInt(video.videoInfo.getLikeCount()) + 1) + "");
                                                        // The row is looked up again after the asynchronous
                                                        // call. If it is no longer cached, only the data
                                                        // changes, and the row's first bind will show it.
                                                        View v = listItemViewMap.get(position);
                                                        if (v != null) {
                                                            ViewHolder holder = (ViewHolder) v.getTag();
                                                            if (holder != null) {
                                                                holder.likeButton.setBackgroundResource(R.drawable.recomment_video_liked);
                                                                holder.likeCountText.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.recomment_video_liked_count_tip), video.videoInfo.getLikeCount())));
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
                                                        likingPosition = -1;
                                                        try {
                                                            ToastUtil.show(R.string.recomment_video_like_failed, -1, 0);
                                                            view.setBackgroundResource(R.drawable.recomment_video_unlike_normal);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }).start();
                            }else{
                                // Opens the login screen at the token URL, and frees
                                // likingPosition so the user can retry after logging in.
                                Intent intent=new Intent();
                                intent.setClass(activity,InsLoginActivity.class);
                                intent.putExtra("url", ConfigServer.getHostUrl() + ConfigServer.TOKER_URL);
                                startActivity(intent);
                                likingPosition = -1;
                            }
                        }
                    }
                }
            }
        };
    


        /**
         * Shares the video's website link through shareVideo.
         */
        private View.OnClickListener shareClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                int position = Integer.valueOf(view.getTag().toString());
                if (position >= 0 && position < videos.size()) {
                    RecommendVideo video = videos.get(position);
                    if (video != null) {
                        shareVideo(video.videoInfo.getWebSite());
                    }

                }
            }
        };

        /**
         * The recycled convertView is never used. Each position is inflated and bound once, then
         * returned from listItemViewMap, so a later change to an item's data must be applied to
         * its cached holder directly, as the like listener does.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            
            if (listItemViewMap != null && listItemViewMap.get(position) != null) {
                convertView = listItemViewMap.get(position);
            } else {
                convertView = inflater.inflate(R.layout.fragment_recommendvideos_item, null);
                final ViewHolder holder = new ViewHolder();

                holder.userInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_userinfo_recommendvideos_item);
                holder.shareLikeLayout = (RelativeLayout) convertView.findViewById(R.id.ll_video_share_like_recommendvideos_item);
                holder.userIcon = (ImageView) convertView.findViewById(R.id.usericon);
                holder.userName = (TextView) convertView.findViewById(R.id.username);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                
				holder.videoFrame = (FrameLayout) convertView.findViewById(R.id.video_fm);
				holder.videoView = (TextureVideoView) convertView.findViewById(R.id.videoView1);
				holder.thumbImage = (ImageView) convertView.findViewById(R.id.videothumb_img);
				holder.playIcon = (ImageView) convertView.findViewById(R.id.videopreicon);
				holder.progressWheel = (ProgressWheel) convertView.findViewById(R.id.progress_wheel);

				holder.shareButton = (RelativeLayout) convertView.findViewById(R.id.bt_video_share);
				holder.likeButtonLayout = (RelativeLayout) convertView.findViewById(R.id.bt_video_like_layout);
				holder.likeButton = (ImageView) convertView.findViewById(R.id.bt_video_like);
				
				holder.likeCountText = (TextView) convertView.findViewById(R.id.tx_video_like);


                // Every row shares the square layout built in onCreateView.
                holder.videoView.setLayoutParams(thumbLayoutParams);
                holder.thumbImage.setLayoutParams(thumbLayoutParams);
                final RecommendVideo video =videos.get(position);
                
                // Records the list index on the item, which the play listener uses to choose its
                // analytics tag.
                video.setPosition(position);
                holder.videoView.setTag(Integer.valueOf(position));
                holder.position=position;

                holder.userName.setText(video.userInfo.getName());
                Date date = new Date(video.videoInfo.getTime());
                holder.timeText.setText(dateFormat.format(date));

                // imageOptions is built in initFragment, so images load whenever the fragment was
                // attached.
                if (imageOptions != null) {
                    VideoEditorApplication.getImageLoader().displayImage(video.videoInfo.getThumbnailUrl(),
                            holder.thumbImage, imageOptions);
                    VideoEditorApplication.getImageLoader().displayImage(video.userInfo.getAvatarUrl(),
                            holder.userIcon, imageOptions);
                }

                holder.playIcon.setOnClickListener(playClickListener);
                holder.playIcon.setTag(Integer.valueOf(position));
                // -1 means the like state has not been read yet; it is read on the first bind, and
                // again only while the lookup keeps returning -1.
                if(video.getLikeState() == -1){
                    // Looked up by video URL, user id and user name, the same keys saveLikeState
                    // writes.
                    video.setLikeState(actionRecorder.getLikeState(video.videoInfo.getVideoUrl(),video.userInfo.getUserId(),video.userInfo.getName()));
                }

                if(video.getLikeState() == 1){
                    holder.likeButton.setBackgroundResource(R.drawable.recomment_video_liked);
                } else{
                    holder.likeButton.setBackgroundResource(R.drawable.recomment_video_unlike_normal);
                }

                holder.likeCountText.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.recomment_video_liked_count_tip), video.videoInfo.getLikeCount())));
                holder.likeButtonLayout.setOnClickListener(likeClickListener);
                holder.likeButtonLayout.setTag(Integer.valueOf(position));

                holder.shareButton.setOnClickListener(shareClickListener);
                holder.shareButton.setTag(Integer.valueOf(position));
                
               LogUtil.debug("videoHanler","recommendVideos position " + position + " | isload() " + video.isLoading() + " | isplay() " + video.isPlaying());
                // The item's flags decide the row's first look. An item that is neither playing
                // nor loading has its player released, so a new row starts idle.
                if(video.isPlaying()){
                    holder.playIcon.setVisibility(View.GONE);
                    holder.thumbImage.setVisibility(View.GONE);
                    holder.progressWheel.setVisibility(View.GONE);
                }else if(video.isLoading()){
                    holder.progressWheel.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.GONE);
                    holder.thumbImage.setVisibility(View.VISIBLE);
                }else{
                    holder.videoView.release();
                    holder.progressWheel.setVisibility(View.GONE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.thumbImage.setVisibility(View.VISIBLE);
                }
                holder.userIcon.setOnClickListener(userClickListener);
                holder.userIcon.setTag(Integer.valueOf(position));

                holder.userName.setOnClickListener(userClickListener);
                holder.userName.setTag(Integer.valueOf(position));

                // The listener is bound to this row's holder and item, so it changes only this
                // row.
                holder.videoView.setListener(new TextureVideoView.PlayerStateListener() {
                    @Override
                    public void onPrepared() {
                        // Playback is refused if the fragment is paused or hidden, if another row
                        // became the playing one, or if the user already paused this row (play
                        // icon visible). The row is then reset to its idle look.
                        if(paused||!visibleToUser||playingPosition!=holder.position||holder.playIcon.getVisibility()==View.VISIBLE){
                            holder.videoView.stopPlayback();
                            holder.thumbImage.setVisibility(View.VISIBLE);
                            holder.playIcon.setVisibility(View.VISIBLE);
                            holder.progressWheel.setVisibility(View.GONE);
                            video.setLoading(false);
                            video.setPlaying(false);
                        }else {
                            LogUtil.debug("11111", "setOnPreparedListener 开始播放");
                            video.setLoading(false);
                            video.setPlaying(true);
                            holder.videoView.setLooping(true);
                            holder.videoView.start();
                            holder.playIcon.setVisibility(View.INVISIBLE);
                            holder.progressWheel.setVisibility(View.GONE);
                            holder.thumbImage.setVisibility(View.GONE);
                            // The play is counted under the current request type, compared
                            // ignoring case.
                            if(ConfigServer.REQUEST_TYPE_RECENT.equalsIgnoreCase(RecommendVideosFragment.this.requestType)){
                                com.umeng.analytics.MobclickAgent.onEvent(context,"VIDEO_PLAY_CNT_RECENT");
                            }else{
                                com.umeng.analytics.MobclickAgent.onEvent(context,"VIDEO_PLAY_CNT_RECOMMEND");
                            }
                        }
                    }

                    @Override
                    public void onCompletion() {
                        LogUtil.debug("11111", "setOnCompletionListener 播放完成");
                        holder.videoView.seekTo(0);
                        holder.videoView.start();
                        holder.videoView.pause();
                        holder.playIcon.setVisibility(View.VISIBLE);
                        holder.progressWheel.setVisibility(View.GONE);
                        holder.videoView.setOnClickListener(null);
                        video.setLoading(false);
                        video.setPlaying(false);
                    }

                    @Override
                    public void onError() {
                        holder.thumbImage.setVisibility(View.VISIBLE);
                        holder.progressWheel.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.VISIBLE);
                        holder.videoView.setOnClickListener(null);
                        video.setLoading(false);
                        video.setPlaying(false);
                        ToastUtil.show(R.string.recomment_video_play_error);
                        if(ConfigServer.REQUEST_TYPE_RECENT.equalsIgnoreCase(RecommendVideosFragment.this.requestType)){
                            com.umeng.analytics.MobclickAgent.onEvent(context,"VIDEO_PLAY_ERR_CNT_RECENT");
                        }else{
                            com.umeng.analytics.MobclickAgent.onEvent(context,"VIDEO_PLAY_ERR_CNT_RECOMMEND");
                        }
                    }
                });

                // The holder is stored on the row, and the cache entry makes later getView calls
                // for this position return the row.
                convertView.setTag(holder);
                listItemViewMap.put(position, convertView);
            }
			
			

            return convertView;
        }

        private void cleanCache(){
        	LogUtil.info("cleanCacheTest", "RecommendVideosFragment clean");
            if (videoCache != null){
                videoCache.clearCache();
            }
        }

        /**
         * Public entry the fragment calls from onDestroy.
         */
        public void clearCache(){
            cleanCache();
        }

        /**
         * position is compared with playingPosition in onPrepared to decide whether the row may
         * play.
         */
        class ViewHolder {
            public int position;
            public LinearLayout userInfoLayout;
            public RelativeLayout shareLikeLayout;
            public ImageView userIcon;
            public TextView userName;
            public TextView timeText;
            public FrameLayout videoFrame;
            public TextureVideoView videoView;
            public ImageView thumbImage;
            public ImageView playIcon;
            public ProgressWheel progressWheel;
            public TextView likeCountText;
            public RelativeLayout shareButton;
            public RelativeLayout likeButtonLayout;
            public ImageView likeButton;
        }
    }


    /**
     * Called by the list when it scrolls near its end. It shows the footer progress and asks for
     * the page after currentPage, without the full-screen spinner.
     */
    @Override
    public void onLoadMore(int arg0, int arg1, int arg2) {
        listView.showMoreProgress();
        loadVideos(currentPage + 1, requestType,false);
    }


    /**
     * Releases the playing row's player and sets playingPosition to -2 so scroll checks pause
     * until the reply arrives. It then reloads page 1, and a successful reply clears the row
     * cache.
     */
    @Override
    public void onRefresh() {
        View v = listItemViewMap.get(playingPosition);
        if (v != null) {
            RecommendVideosAdapter.ViewHolder holder = (RecommendVideosAdapter.ViewHolder) v.getTag();
            if (holder != null) {
                holder.videoView.release();
            }
        }
        playingPosition = -2;
        loadVideos(1, requestType,false);
    }


}
