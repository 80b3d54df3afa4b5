package com.obsavel.videoeditor.util.superlistviewandgridview;

/**
 * Told by SuperListview when the list is scrolled near its end and more items should be loaded.
 */
public interface OnLoadMoreListener {

	/**
	 * @param numberOfItems items the list holds
	 * @param numberBeforeMore how close to the end (in items) the list was set to ask
	 * @param currentItemPos position of the last visible item
	 */
	void onLoadMore(int numberOfItems, int numberBeforeMore, int currentItemPos);
}
