package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView with pull-to-refresh (a SwipeRefreshLayout around it) and load-more: once the list
 * is scrolled to within numberBeforeMore items of its end, the load-more listener is asked for
 * more and a progress bar shows at the bottom until the adapter's data changes or the progress
 * is hidden.
 */
public class SuperListview extends FrameLayout {

	private SwipeRefreshLayout refreshLayout;
	private ListView list;
	private ProgressBar moreProgress;
	private OnLoadMoreListener loadMoreListener;
	private AbsListView.OnScrollListener scrollListener;
	private int numberBeforeMore;
	private boolean loadingMore;

	public SuperListview(Context context) {
		this(context, null);
	}

	public SuperListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshLayout = new SwipeRefreshLayout(context);
		refreshLayout.setEnabled(false);
		list = new ListView(context);
		refreshLayout.addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		moreProgress = new ProgressBar(context);
		moreProgress.setVisibility(View.GONE);
		addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int last = firstVisibleItem + visibleItemCount;
				if (loadMoreListener != null && !loadingMore && totalItemCount > 0
						&& totalItemCount - last <= numberBeforeMore && visibleItemCount < totalItemCount) {
					loadingMore = true;
					showMoreProgress();
					loadMoreListener.onLoadMore(totalItemCount, numberBeforeMore, last);
				}
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	public ListView getList() {
		return list;
	}

	/** Shows the adapter's items; when its data changes all loading indicators go away. */
	public void setAdapter(ListAdapter adapter) {
		list.setAdapter(adapter);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				hideProgress();
			}
		});
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		refreshLayout.setEnabled(true);
		refreshLayout.setOnRefreshListener(listener);
	}

	public void setRefreshingColor(int color1, int color2, int color3, int color4) {
		refreshLayout.setColorSchemeColors(color1, color2, color3, color4);
	}

	/** Asks listener for more once the list is scrolled to within numberBeforeMore items of its end. */
	public void setupMoreListener(OnLoadMoreListener listener, int numberBeforeMore) {
		this.loadMoreListener = listener;
		this.numberBeforeMore = numberBeforeMore;
	}

	public void showMoreProgress() {
		moreProgress.setVisibility(View.VISIBLE);
	}

	/** Hides the load-more progress; the list may ask for more again. */
	public void hideMoreProgress() {
		moreProgress.setVisibility(View.GONE);
		loadingMore = false;
	}

	/** Ends a refresh and a load-more alike. */
	public void hideProgress() {
		refreshLayout.setRefreshing(false);
		hideMoreProgress();
	}
}
