/*
 * Serializable record for one media file, holding its location, name, size, timing, format details
 * and an optional in-memory thumbnail.
 */
package com.obsavel.videoeditor.activity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class MediaItem2 implements Serializable
{

    /**
     * Fixed stream version; changing it stops previously serialized items from being read back.
     */
    private static final long serialVersionUID = 1L;
    public String path;
    public String time;
    public String title;
    public long size;
    public long lasttime;
    public String mimeType;
    public Long id;
    public boolean isMp4;
    public String codeRate;
    public String frameRate;
    public String scale;
    public String thumbnailPath;
    public String filePath;
    public Bitmap thumbnail;

    /**
     * Strings start empty rather than null and numbers start at zero; id and thumbnail start null,
     * and time is never set, so it stays null.
     */
    public MediaItem2()
    {
        this.lasttime = 0L;
        this.id = null;
        this.path = "";
        this.title = "";
        this.size = 0L;
        this.mimeType = "";
        this.thumbnail = null;
        this.isMp4 = false;
        this.codeRate = "";
        this.frameRate = "";
        this.scale = "";
        this.thumbnailPath = "";
        this.filePath = "";
    }
};
