package com.obsavel.videoeditor.util.superlistviewandgridview;

import com.obsavel.videoeditor.entity.FxVolumeItem;

import java.util.Comparator;

/**
 * Orders volume segments: mode 1 by start time, earliest first; other modes keep the order.
 */
public class ListSortComparator implements Comparator<FxVolumeItem> {
	int mode = 1;

	public ListSortComparator(int mode) {
		this.mode = mode;
	}

	@Override
	public int compare(FxVolumeItem a, FxVolumeItem b) {
		if (mode == 1) {
			return a.startTime < b.startTime ? -1 : (a.startTime == b.startTime ? 0 : 1);
		}
		return 0;
	}
}
