package com.obsavel.videoeditor.comparator;

import java.util.Comparator;

import org.dradelor.videoeditor.database.PaintDraftEntity;

/**
 * Orders paint drafts by save time: order 1 oldest first, order -1 newest first.
 */
public class DraftOrderComparator implements Comparator<PaintDraftEntity> {
	private final int order;

	public DraftOrderComparator(int order) {
		this.order = order;
	}

	@Override
	public int compare(PaintDraftEntity a, PaintDraftEntity b) {
		String timeA = a.getSaveTime() == null ? "" : a.getSaveTime();
		String timeB = b.getSaveTime() == null ? "" : b.getSaveTime();
		return order < 0 ? timeB.compareTo(timeA) : timeA.compareTo(timeB);
	}
}
