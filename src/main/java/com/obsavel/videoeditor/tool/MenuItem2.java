/*
 * Plain public holder for an entry's title, icon and index.
 */
package com.obsavel.videoeditor.tool;

import android.graphics.drawable.Drawable;

public class MenuItem2 {
    public CharSequence title;
    public Drawable icon;
    public int index;
}
