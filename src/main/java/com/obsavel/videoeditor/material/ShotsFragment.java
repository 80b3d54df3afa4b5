/*
 * Shows the editor's saved drafts as a paged list that can hold at most one native ad row, and
 * lets the user open, share or delete a draft. The first page is read on a worker thread once the
 * view exists and the page is visible. It is then posted to the main thread, where an ad
 * placeholder may be inserted and a DraftAdapter is built. Later pages are fetched by the scroll
 * listener on worker threads and handed back through the handler as message 100, which appends
 * them. Paging state (pageSize, pageCount, adOffset, canLoadMore) is shared by the first load, the
 * scroll listener and deleteDraft.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMyDraftList;
import com.obsavel.videoeditor.ads.PingStartUtilAdStudioListSolo;
import com.obsavel.videoeditor.data.StartConfigLoader;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.draftbox.DraftBoxEntity;
import org.dradelor.videoeditor.draftbox.DraftBoxManager;

@SuppressLint("ValidFragment")
public class ShotsFragment extends Fragment{

    private ListView listView;

    private ProgressBar loadingBar;
    /**
     * Number of drafts read per storage query, and the unit used by the page arithmetic in
     * fetchDrafts, onScroll and deleteDraft.
     */
    private int pageSize = 10;
    /**
     * Total pages in storage, computed as ceil(count / pageSize). It stays 1 unless the first
     * query returns a full page, and the scroll listener only fetches while it is above 1.
     */
    private int pageCount = 1;
    private DraftAdapter adapter;

    /**
     * Cleared when a page fetch starts and set again by the handler when that page arrives, so
     * scrolling starts only one fetch at a time.
     */
    private boolean canLoadMore = true;
    /**
     * Number of ad rows in the list, 0 or 1. Subtracting it from a row count gives the number of
     * drafts shown, which is also the storage offset for the next query.
     */
    private int adOffset = 0;
    /**
     * loadDraftsIfReady needs both viewCreated and visibleToUser, so whichever of onCreateView and
     * setUserVisibleHint comes second starts the first load.
     */
    private boolean viewCreated = false;
    private Activity activity;

    private View footerView;
    private boolean visibleToUser = false;
    /**
     * Lets onResume tell the first resume apart from a return to this page; only a return switches
     * the ad singletons out of first-show mode.
     */
    private boolean firstResume = true;
    public ShotsFragment() {
        super();
    }

    /**
     * The context argument is not used; the activity is taken in onAttach, or in onCreateView if
     * it is still null there.
     */
    public ShotsFragment(Context context) {
       
        super();
    }
    
	@Override
	public void onAttach(Activity activity1) {         
	    // loadStarted is reset here so that a newly attached fragment loads again the next time it
	    // becomes visible.
	    this.activity = activity1;
	    loadStarted = false;
	    super.onAttach(activity);
	}    


    /**
     * Set once setUserVisibleHint has started a load, so later visibility changes do not refetch;
     * it is cleared again in onAttach and onDestroy.
     */
    private boolean loadStarted;


    
    
	/**
	 * Receives pages fetched by the scroll listener and by deleteDraft as message 100, with the
	 * list in obj, and runs on the thread that created the fragment.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
 
			// The cast is unchecked; both senders put a List of DraftBoxEntity in obj.
			List<DraftBoxEntity> list = (List<DraftBoxEntity>) msg.obj;
			adapter.appendItems(list);
			adapter.notifyDataSetChanged();

            // The footer was added when the fetch began. Removing it and setting canLoadMore lets
            // the next scroll to the end start another fetch.
            if (listView.getFooterViewsCount() > 0)
				listView.removeFooterView(footerView);
			canLoadMore = true;
		}
	};
	/**
	 * 0 until the first load ends, then 1 once the first page is shown or 2 if the fetch failed.
	 */
	private int loadState = 0;
	/**
	 * 视图已创建且页面可见时加载草稿
	 */
	private void loadDraftsIfReady() {
		// The callback below runs on the worker thread started by fetchDrafts, so all list and
		// view changes are posted to the handler's thread.
		if(viewCreated && visibleToUser ){
			fetchDrafts(activity, new StartConfigLoader.ConfigCallback() {

		        @Override
		        public void onSuccess(Object datas) {

		            final List<DraftBoxEntity> drafts = (List<DraftBoxEntity>) datas;

		            handler.post(new Runnable() {
		                public void run() {

                            // One ad row is inserted. The first ad source is used when its
                            // material and its next ad are both ready, otherwise the second
                            // source; adType 1 or 2 tells getView which source to draw.
                            if(FaceBookNativeAdForMyDraftList.getInstace().material!=null && FaceBookNativeAdForMyDraftList.getInstace().getNextNativeAd()!=null)
                            {

                                if (drafts.size() >=1) {
                                    //添加一条草稿列表广告
                                    adOffset=1;
                                    int r;
                                    // The insert index is never 0, so the first row is always a
                                    // draft. Example: 2 drafts give r of 1 or 2, where 2 appends
                                    // after the last; 7 drafts give r from 1 to 4.
                                    if(drafts.size()<=3)
                                    {
                                        r = (int)(Math.random() * (drafts.size())) + 1;
                                    }
                                    else
                                    {
                                        r = (int)(Math.random() * 4) + 1;
                                    }
                                    DraftBoxEntity draftBoxEntity = new DraftBoxEntity();
                                    draftBoxEntity.adType = 1;
                                    drafts.add(r,draftBoxEntity);
                                }
                            }
                            else if(PingStartUtilAdStudioListSolo.getInstace().getNextNativeAd() !=null)
                            {
                                int r = (int)(Math.random() * 3) + 1;
                                if (drafts.size() >=1) {
                                    //添加一条草稿列表广告
                                    adOffset=1;
                                    // Same placement rule as for the first source, with adType 2
                                    // marking the placeholder.
                                    int r2;
                                    if(drafts.size()<=3)
                                    {
                                        r2 = (int)(Math.random() * (drafts.size())) + 1;
                                    }
                                    else
                                    {
                                        r2 = (int)(Math.random() * 4) + 1;
                                    }
                                    DraftBoxEntity draftBoxEntity = new DraftBoxEntity();
                                    draftBoxEntity.adType = 2;
                                    drafts.add(r2,draftBoxEntity);
                                }
                            }

		                    // A new adapter replaces any earlier one. The footer and the progress
		                    // bar are dropped once the first page is on screen.
		                    adapter = new DraftAdapter(activity);
		                    adapter.setItems(drafts);
		                    loadState = 1;
		                    listView.setAdapter(adapter);
		                    listView.removeFooterView(footerView);
		                    loadingBar.setVisibility(View.GONE);
		                }
		            });

		        }


		        @Override
		        public void onFailed(String reason) {
		            // On failure only loadState changes; the progress bar and the footer are left
		            // as they are.
		            loadState = 2; 
		        }
		    });
 
		}
	}



    /**
     * Set the first time the page is shown and never reset here.
     */
    private boolean hasBeenVisible = false;

	/**
	 * Reads the first page (offset 0, up to pageSize drafts) on a new thread and calls the
	 * callback on that same thread. An exception from the query or from onSuccess is reported as
	 * onFailed("ERROR").
	 */
	public void fetchDrafts(final Context context,
                            final StartConfigLoader.ConfigCallback callback) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final DraftBoxManager draftBoxManager = VideoEditorApplication.getInstance().getDraftBoxManager();
					List<DraftBoxEntity> drafts = draftBoxManager.listDrafts(0, pageSize);
	
					callback.onSuccess(drafts);
					// pageCount is worked out only after the callback returns, and only when the
					// first page came back full. Example: 23 drafts with pageSize 10 give 23 % 10
					// = 3, so the result is 23 / 10 + 1 = 3 pages.
					if (drafts.size() >= pageSize) {
						int cc = draftBoxManager.getDraftCount();
						pageCount = (cc % pageSize == 0) ? (cc / pageSize) : (cc / pageSize + 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailed("ERROR");
				}
			}
		}).start();
	}

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View view = layoutInflater.inflate(R.layout.fragment_shots, null);

        // Both ad singletons are put into first-show mode each time the view is built; onResume
        // clears this on later resumes.
        FaceBookNativeAdForMyDraftList.getInstace().setFirstShowAd(true);
        PingStartUtilAdStudioListSolo.getInstace().setFirstShowAd(true);

        listView = (ListView) view.findViewById(R.id.draftbox_listview);

        listView.setOnScrollListener(new ScrollListener());

        loadingBar = (ProgressBar) view.findViewById(R.id.pb_load_videos);
        // 加载更多
        footerView = layoutInflater.inflate(R.layout.draftbox_listview_footer, null);
        // The footer shows during the first load and is removed when the first page arrives; the
        // scroll listener adds it back for each later page.
        listView.addFooterView(footerView);

        // onAttach normally sets activity; this covers the case where it is still null.
        if (activity == null) {
            activity = getActivity();
        }

        viewCreated = true;
        loadDraftsIfReady();
        if (hasBeenVisible) {
        } else {
        }

        return view;
    }


    @Override
    public void onResume() {

        super.onResume();
        // Starts analytics session timing for this page; onPause ends it.
        MobclickAgent.onResume(activity);

        // On a return to this page, both ad sources leave first-show mode. The list is redrawn if
        // either source has an ad ready, because getView reads the source's current ad each time.
        if(!firstResume)
        {
            FaceBookNativeAdForMyDraftList.getInstace().setFirstShowAd(false);
            PingStartUtilAdStudioListSolo.getInstace().setFirstShowAd(false);
            if(FaceBookNativeAdForMyDraftList.getInstace().material!=null && FaceBookNativeAdForMyDraftList.getInstace().getNextNativeAd()!=null)
            {

                if (adapter!=null)
                {

                    adapter.notifyDataSetChanged();
                }

            }
            else if (PingStartUtilAdStudioListSolo.getInstace().getNextNativeAd() != null) {

                if (adapter != null) {

                    adapter.notifyDataSetChanged();
                }
            }
        }

        firstResume = false;
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, a load starts only if none has started since attach
        // and an activity is known.
        if (isVisibleToUser) {
            visibleToUser = true;
            if(!loadStarted && activity!=null)
            {
                loadStarted = true;
                if(activity==null){
                    if(getActivity() ==null){
                        return;
                    }else{
                        activity = getActivity();
                    }

                }else{

                }
                loadDraftsIfReady();
            }
        } else {
            // Hiding the page only clears the flag; rows already loaded stay in place.
            visibleToUser = false;

        }
        if (isVisibleToUser && !hasBeenVisible) {
            hasBeenVisible = true;
            
        }

    }

    @Override
    public void onStop() {

        super.onStop();
        
        
    }

	/**
	 * Shows a confirmation dialog, and the draft is deleted only from that dialog's click
	 * listener.
	 */
	public void confirmDelete(Context context, final int position, final DraftBoxEntity entity) {
		DialogUtils.showTipDialog(context, context.getString(R.string.sure_delete), context.getString(R.string.sure_delete_file), false,
				new View.OnClickListener() {

						@Override
				    public void onClick(View view) {
						    deleteDraft(position, entity);
				    }
		});

	}

    /**
     * The row leaves the list first so the screen updates at once. The storage delete runs later
     * on a worker thread, after any refill query.
     */
    private void deleteDraft(final int position, final DraftBoxEntity entity) {
        adapter.removeItem(position);
        adapter.notifyDataSetChanged();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final DraftBoxManager draftBoxManager = VideoEditorApplication.getInstance().getDraftBoxManager();
                    // If the list held at least a full page plus the ad row before this removal,
                    // only pageCount is recounted and later pages come from scrolling; otherwise
                    // up to one page of following drafts is read to top the list up. Example:
                    // pageSize 10, adOffset 1, 11 rows before and 10 after gives 10 + 1 >= 11, so
                    // pageCount is recounted.
                    if(adapter.getCount() +1 >= pageSize + adOffset)
                    {
                        int cc = draftBoxManager.getDraftCount();
                        pageCount = (cc % pageSize == 0) ? cc/pageSize : (cc/pageSize+1);
                    }
                    else
                    {
                        // The offset counts the drafts still shown plus the one being removed,
                        // because storage still holds it until deleteDraft runs below. Example: 5
                        // rows with one ad leave 4 rows after removal, and 4 + 1 - 1 = 4 skips the
                        // 4 drafts listed before.
                        List<DraftBoxEntity> draftBoxEntities = draftBoxManager.listDrafts(adapter.getCount() + 1 - adOffset, pageSize);
                        // Nothing is posted for an empty or null result, so the handler is never
                        // given an empty page from here.
                        if (draftBoxEntities != null && draftBoxEntities.size() > 0) {
                            handler.sendMessage(handler.obtainMessage(100, draftBoxEntities));
                        }

                    }

                    // The result of the storage delete is only logged; the row is already gone
                    // from the list either way.
                    LogUtil.debug("ShotsFragment", "deleteDraftBoxDataFile: " + draftBoxManager.deleteDraft(entity));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets a later attach load again, and frees the adapter's image cache.
        loadStarted = false;
        if (adapter != null)
            adapter.release();
    }

    private final class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Paging runs only when storage holds more than one page and the last row is visible,
			// with at least one draft row listed.
			if (pageCount > 1) {
				if (listView.getLastVisiblePosition() + 1 == totalItemCount && totalItemCount-adOffset > 0) {
					int page;

                    // Derives how many pages are already loaded from the draft rows. Example: 21
                    // rows with one ad give itemcount 20, which is 2 full pages, so the next page
                    // is 3; with pageCount 3 a fetch starts at offset 20.
                    int itemcount = totalItemCount-adOffset;

                    if(itemcount % pageSize == 0)
                    {
                        page = itemcount/pageSize;
                    }
                    else
                    {
                        page = itemcount/pageSize+1;
                    }
                    page = page + 1;

					// Stops once every page in storage is already loaded.
					if( page > pageCount) {
						return;
					}
					// Starts a fetch only if none is running; the handler sets the flag back when
					// the page arrives.
					if( canLoadMore ) {
					    canLoadMore = false;
					    listView.addFooterView(footerView);
					    
					    new Thread(new Runnable() {
					        @Override
					        public void run() {
					            try {
					                final DraftBoxManager draftBoxManager = VideoEditorApplication.getInstance().getDraftBoxManager();
					                // The offset is the number of drafts already listed, so the
					                // new page continues right after them.
					                List<DraftBoxEntity> draftBoxEntities = draftBoxManager.listDrafts(totalItemCount - adOffset, pageSize);
                                    handler.sendMessage(handler.obtainMessage(100, draftBoxEntities));
					            } catch (Exception e) {
					                e.printStackTrace();
					            }
					        }
					    }).start();
					}
				}
			}
		}
	}
	/**
	 * Backs the list with DraftBoxEntity rows. An entity with adType 1 or 2 is an ad placeholder,
	 * and any other entity is a saved draft.
	 */
	public class DraftAdapter extends BaseAdapter {

		private final Context context;
		private LayoutInflater inflater;
		/**
		 * Shared with the fragment: appendItems and removeItem change this list in place, and the
		 * fragment calls notifyDataSetChanged itself after them.
		 */
		private List<DraftBoxEntity> items;  
		
		private int position = 0;
		
        /**
         * Format used for each draft's save-time label.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy   HH:mm");       //创建一个SimpleDateFormat对象来定义我们想要的格式
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");       //创建一个SimpleDateFormat对象来定义我们想要的格式

		public int selectedIndex = -1;

        /**
         * Loads draft thumbnails; its cache is cleared in release.
         */
        public ImageLoader imageLoader;

        public DraftAdapter(Context context) {

            this.context = context;
            this.imageLoader = new ImageLoader(this.context);

            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the given list by reference and redraws.
         */
        public void setItems(List<DraftBoxEntity> items) {

            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * Appends in place without notifying; the handler notifies right after calling it.
         */
        public void appendItems(List<DraftBoxEntity> list) {
            items.addAll(list);
        }

        @Override
        public Object getItem(int position) {

            return items.get(position);
        }

        /**
         * A position at or past the end is ignored.
         */
        public void removeItem(int position)
        {
        	if(position < items.size())
        	{
        		items.remove(position);
        	}
        }
        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * One holder per inflated row view, stored as the row's tag so that reused rows skip the
         * view lookups.
         */
        class ViewHolder {
            //缩略图
            public ImageView thumbView;
            //编辑
            public ImageView editView;
            //删除
            public ImageView deleteView;

            public ImageView shareView;

            public TextView titleView;
            
            public TextView timeView;

            //myStudo 布局
            public LinearLayout studioLayout;
            //广告布局
            public FrameLayout adLayout;
            //自定义广告布局
            public RelativeLayout customAdLayout;
            //广告封面
            public ImageView adCover;
            //广告名
            public TextView adName;
            //广告简介
            public TextView adBody;
            //广告按钮（下载图标、安装图标、打开图标）
            public Button adAction;
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// A new row gets its click listeners once. They read the row position from each view's
			// tag, which is why a recycled row only needs its tags updated below.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.mystudio_listview_item, null);
				holder = new ViewHolder();

                holder.studioLayout =  (LinearLayout) convertView.findViewById(R.id.ll_my_studo);

				holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_thumb);
				holder.thumbView.setOnClickListener(new EditClickListener() );
				holder.thumbView.setTag(position);

				holder.editView = (ImageView) convertView.findViewById(R.id.iv_state_icon);
                holder.editView.setOnClickListener(new EditClickListener() );
				holder.editView.setTag(position);
				holder.editView.setBackgroundResource(R.drawable.my_studio_edit_icon);

				holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
				holder.deleteView.setOnClickListener(new DeleteClickListener());
				holder.deleteView.setTag(position);

				holder.shareView = (ImageView) convertView.findViewById(R.id.iv_share);
				holder.shareView.setTag(position);
				holder.shareView.setOnClickListener(new ShareClickListener());
				
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);

                holder.adLayout = (FrameLayout) convertView.findViewById(R.id.fl_ad);
                holder.customAdLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);

                //广告封面
                holder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover);
                //广告名
                holder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name);;
                //广告简介
                holder.adBody = (TextView) convertView.findViewById(R.id.tv_ad_paper);;
                //广告按钮（下载图标、安装图标、打开图标）
                holder.adAction = (Button) convertView.findViewById(R.id.btn_ad_action);;

                convertView.setTag(holder);
			}
			else {
					holder = (ViewHolder) convertView.getTag();
					holder.thumbView.setTag(position);
					holder.editView.setTag(position);
					holder.deleteView.setTag(position);
					holder.shareView.setTag(position);
			}
			
			// The ad and draft layouts share one row view, so every branch sets both visibilities
			// to undo whatever a recycled row last showed.
			DraftBoxEntity draftBoxEntity = items.get(position);

			if(draftBoxEntity != null)
			{
                if(draftBoxEntity.adType==1)
                {
                    // The ad content comes from the singleton's current ad, not from the
                    // placeholder entity, so a redraw shows whatever ad that source holds now.
                    NativeAd material = FaceBookNativeAdForMyDraftList.getInstace().ad;

                    holder.studioLayout.setVisibility(View.GONE);
                    holder.adLayout.setVisibility(View.VISIBLE);
                    holder.adName.setText(material.getAdTitle());
                    holder.adBody.setText(material.getAdBody());
                    holder.adAction.setText(material.getAdCallToAction());
                    NativeAd.downloadAndDisplayImage(material.getAdIcon(), holder.adCover);

                    FaceBookNativeAdForMyDraftList.getInstace().ad.registerViewForInteraction(holder.adLayout);
                    convertView.setTag(holder);
                }
                else if(draftBoxEntity.adType==2)
                {
                    // Same as above for the second ad source, which loads the icon and registers
                    // the view through its own manager.
                    com.dorlelor.adsdk.click.AdItem material = PingStartUtilAdStudioListSolo.getInstace().ad;

                    holder.studioLayout.setVisibility(View.GONE);
                    holder.adLayout.setVisibility(View.VISIBLE);
                    material.loadIcon(holder.adCover);
                    holder.adName.setText(material.getTitle());
                    holder.adBody.setText(material.getBody());
                    holder.adAction.setText(material.getCallToAction());
                    PingStartUtilAdStudioListSolo.getInstace().nativeAdsManager.registerNativeView(material, holder.adLayout);
                    convertView.setTag(holder);
                }
                else
                {
                    holder.studioLayout.setVisibility(View.VISIBLE);
                    holder.adLayout.setVisibility(View.GONE);
                    // The thumbnail path and the save time both come from the entity.
                    String showPicPath = draftBoxEntity.showPicPath;
                    this.imageLoader.displayImage(showPicPath, holder.thumbView, "hsview_big");
                    holder.timeView.setText(dateFormat.format(new Date(draftBoxEntity.showTime)));
                }
			}

			return convertView;
		}



        /**
         * Loads the full draft from its file, drops missing clips, and opens the share screen with
         * its MediaDatabase; a draft that does not load is reported and removed from the list and
         * from storage.
         */
        class ShareClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
                MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
				// The tag holds the row position last set in getView.
				int index = (Integer)((ImageView)v).getTag();
				DraftBoxEntity draftBoxEntity = null;
				// The fragment's current adapter is tried first, and this adapter's own list
				// second.
				if (adapter.getCount() > index) {
					draftBoxEntity = (DraftBoxEntity) adapter.getItem(index);
				} else if(items.size() > index){
					draftBoxEntity = items.get(index);
				}
				if(draftBoxEntity != null)
				{
					final DraftBoxManager draftBoxManager = VideoEditorApplication.getInstance().getDraftBoxManager();
					DraftBoxEntity draft = draftBoxManager.pruneMissingClips(draftBoxManager.loadDraft(draftBoxEntity.filePath));
					if (draft == null || draft.getMediaDatabase() == null) {
						ToastUtil.show(R.string.draftbox_is_null);
						deleteDraft(index, draftBoxEntity);
					} else {
						MediaDatabase mediaDatabase = draft.getMediaDatabase();
						if(mediaDatabase!=null)
						{
							mediaDatabase.isDraft = true;

                            // For drafts with versionCode 0, each text, sticker and draw sticker
                            // whose config X is nonzero takes its position and size from the
                            // config fields. Those fields are then zeroed so the copy happens only
                            // once, and items with config X of 0 keep their current values.
                            if(draft.versionCode==0)
                            {
                                //旧版草稿：用配置值恢复位置和尺寸
                                for(TextEntity textEntity:mediaDatabase.getTextList())
                                {
                                    if(textEntity.config_offset_x!=0f)
                                    {
                                        textEntity.offset_x = textEntity.config_offset_x;
                                        textEntity.offset_y = textEntity.config_offset_y;
                                        textEntity.size = textEntity.config_size;

                                        textEntity.config_offset_x = 0f;
                                        textEntity.config_offset_y = 0f;
                                        textEntity.config_size = 0f;
                                    }
                                }
                                for (FxStickerEntity fxStickerEntity : mediaDatabase.getStickerList()) {
                                    if (fxStickerEntity.configStickerPosX != 0f) {
                                        fxStickerEntity.stickerPosX = fxStickerEntity.configStickerPosX;
                                        fxStickerEntity.stickerPosY = fxStickerEntity.configStickerPosY;
                                        fxStickerEntity.stickerWidth = fxStickerEntity.configStickerWidth;
                                        fxStickerEntity.stickerHeight = fxStickerEntity.configStickerHeight;

                                        fxStickerEntity.configStickerPosX = 0f;
                                        fxStickerEntity.configStickerPosY = 0f;
                                        fxStickerEntity.configStickerWidth = 0f;
                                        fxStickerEntity.configStickerHeight = 0f;
                                    }
                                }
                                for(FxStickerEntity drawStickerEntity:mediaDatabase.getDrawStickerList())
                                {
                                    if(drawStickerEntity.configStickerPosX!=0f)
                                    {
                                        drawStickerEntity.stickerPosX = drawStickerEntity.configStickerPosX;
                                        drawStickerEntity.stickerPosY = drawStickerEntity.configStickerPosY;
                                        drawStickerEntity.stickerWidth = drawStickerEntity.configStickerWidth;
                                        drawStickerEntity.stickerHeight = drawStickerEntity.configStickerHeight;

                                        drawStickerEntity.configStickerPosX = 0f;
                                        drawStickerEntity.configStickerPosY = 0f;
                                        drawStickerEntity.configStickerWidth = 0f;
                                        drawStickerEntity.configStickerHeight = 0f;
                                    }
                                }
                            }

							Intent intent = new Intent();
							intent.setClass(context, ShareActivity.class);
							intent.putExtra("tag", 3);
                            intent.putExtra("serializableImgData", mediaDatabase);
							intent.putExtra("exporttype", "4");
							// exportingState is reset before the share screen starts, with tag 3
							// and exporttype "4" as extras.
							VideoEditorApplication.exportingState = 0;
                            startActivity(intent);
						}
					}
				}
			}
        }

        /**
         * Opens the draft in EditorActivity and finishes the host activity; a draft that cannot be
         * loaded is reported and deleted.
         */
        public class EditClickListener implements View.OnClickListener {


            @Override
            public void onClick(View v) {

                int index = (Integer)((ImageView)v).getTag();
                DraftBoxEntity draftBoxEntity = null;
                if(adapter.getCount()>index)
                {
                    draftBoxEntity = (DraftBoxEntity) adapter.getItem(index);
                }
                else if(items.size()>index)
                {
                    draftBoxEntity = items.get(index);
                }

                final DraftBoxManager draftBoxManager = VideoEditorApplication.getInstance().getDraftBoxManager();
                DraftBoxEntity draft = null;

                if(draftBoxEntity != null)
                    draft = draftBoxManager.pruneMissingClips(draftBoxManager.loadDraft(draftBoxEntity.filePath));

                if(draft != null && draft.getMediaDatabase() != null)
                {
                    MediaDatabase mediaDatabase = draft.getMediaDatabase();

                    if(mediaDatabase!=null )
                    {
                        // A theme with id above 1 is cleared and re-initialised when its path is
                        // non-empty but the file named by appending config.json directly to that
                        // path does not exist.
                        if (mediaDatabase.getFxThemeU3DEntity()!=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId>1 && !TextUtils.isEmpty(mediaDatabase.getFxThemeU3DEntity().u3dThemePath) && !(new File(mediaDatabase.getFxThemeU3DEntity().u3dThemePath+"config.json").exists()))
                        {
                            mediaDatabase.setThemeU3dEntity(null);
                            mediaDatabase.initThemeU3D(null, true,false);
                        }
                        mediaDatabase.isDraft = true;

                        // Same one-time migration of config positions and sizes as in the share
                        // listener.
                        if(draft.versionCode==0)
                        {
                            //旧版草稿：用配置值恢复位置和尺寸
                            for(TextEntity textEntity:mediaDatabase.getTextList())
                            {
                                if(textEntity.config_offset_x!=0f)
                                {
                                    textEntity.offset_x = textEntity.config_offset_x;
                                    textEntity.offset_y = textEntity.config_offset_y;
                                    textEntity.size = textEntity.config_size;

                                    textEntity.config_offset_x = 0f;
                                    textEntity.config_offset_y = 0f;
                                    textEntity.config_size = 0f;
                                }
                            }
                            for (FxStickerEntity fxStickerEntity : mediaDatabase.getStickerList()) {
                                if (fxStickerEntity.configStickerPosX != 0f) {
                                    fxStickerEntity.stickerPosX = fxStickerEntity.configStickerPosX;
                                    fxStickerEntity.stickerPosY = fxStickerEntity.configStickerPosY;
                                    fxStickerEntity.stickerWidth = fxStickerEntity.configStickerWidth;
                                    fxStickerEntity.stickerHeight = fxStickerEntity.configStickerHeight;

                                    fxStickerEntity.configStickerPosX = 0f;
                                    fxStickerEntity.configStickerPosY = 0f;
                                    fxStickerEntity.configStickerWidth = 0f;
                                    fxStickerEntity.configStickerHeight = 0f;
                                }
                            }
                            for(FxStickerEntity drawStickerEntity:mediaDatabase.getDrawStickerList())
                            {
                                if(drawStickerEntity.configStickerPosX!=0f)
                                {
                                    drawStickerEntity.stickerPosX = drawStickerEntity.configStickerPosX;
                                    drawStickerEntity.stickerPosY = drawStickerEntity.configStickerPosY;
                                    drawStickerEntity.stickerWidth = drawStickerEntity.configStickerWidth;
                                    drawStickerEntity.stickerHeight = drawStickerEntity.configStickerHeight;

                                    drawStickerEntity.configStickerPosX = 0f;
                                    drawStickerEntity.configStickerPosY = 0f;
                                    drawStickerEntity.configStickerWidth = 0f;
                                    drawStickerEntity.configStickerHeight = 0f;
                                }
                            }
                        }

                        // The editor receives both the MediaDatabase and the full draft entity,
                        // and the host activity finishes right after starting it.
                        Intent intent = new Intent(activity, EditorActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        bundle.putSerializable("draftboxentity", draft);

                        intent.putExtras(bundle);
                        intent.putExtra("selected", 0);

                        intent.putExtra("isone_clip", "false");
                        activity.startActivity(intent);
                        activity.finish();
                    }



                } else {
                    ToastUtil.show(R.string.draftbox_is_null);
                    deleteDraft(index, draftBoxEntity);
                }
            }
        }

        public class DeleteClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                int index = (Integer)((ImageView)v).getTag();

                // The index must still be within the current count before the confirmation dialog
                // is shown.
                if (index <= (adapter.getCount()-1)) {
                    Object item = adapter.getItem(index);
                    if (item != null) {
                        DraftBoxEntity entity = (DraftBoxEntity) item;
                        confirmDelete(activity, index, entity);
                    }
                }
            }

        }

        /**
         * Called from the fragment's onDestroy to clear the thumbnail cache.
         */
        public void release() {

            if (imageLoader != null) {
                imageLoader.clearCache();
            }
        }
    }
}
