package com.obsavel.videoeditor.tool;

import java.util.Comparator;

/*
 * Sorts clip items by descending order value
 */
public class EntryComparator implements Comparator {

    @Override
    public int compare(Object arg0, Object arg1) {
        ClipItem p1 = null, p2 = null;
        p1 = (ClipItem) arg0;
        p2 = (ClipItem) arg1;
        return compareEntries(p1, p2);
    }

    /**
     * Sorts by order, highest first. Equal orders compare as 0.
     */
    public int compareEntries(ClipItem p1, ClipItem p2) {
        if (p2.order < p1.order)
            return -1;
        if (p1.order < p2.order)
            return 1;
        return 0;
    }

}
