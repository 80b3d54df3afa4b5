/*
 * Serializable holder for one font category's title, subtitle, icon URL, count and font list,
 * filled through setters; only the font list can be read back.
 */
package com.torberio.fontsdk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FontCategory implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String subtitle;
    private String iconUrl;
    /**
     * Raw list, so entries are not type-checked and readers must cast each one themselves.
     */
    private ArrayList fonts;
    private int count;

    public ArrayList getFonts() {
        return this.fonts;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFonts(ArrayList fonts) {
        this.fonts = fonts;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
