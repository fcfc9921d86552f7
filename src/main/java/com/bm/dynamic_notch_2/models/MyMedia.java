/*
 * Mutable holder filled through its setters with no checks; each field keeps its Java default,
 * null or 0, until it is set.
 */
package com.bm.dynamic_notch_2.models;

import android.graphics.Bitmap;

/**
 * The track shown on the notch; duration is in ms and state is a PlaybackState state.
 */
public class MyMedia {

    private String title;
    private String author;
    /**
     * Milliseconds, held as a long; 0 until setDuration is called.
     */
    private long duration;
    /**
     * Artwork for the disc; null until setDiscBitmap is called.
     */
    private Bitmap discBitmap;
    /**
     * Read back exactly as set, with no check that it names an installed app.
     */
    private String appId;
    /**
     * Compare with the PlaybackState STATE_ constants; the default 0 equals STATE_NONE.
     */
    private int state;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Bitmap getDiscBitmap() {
        return discBitmap;
    }

    public void setDiscBitmap(Bitmap discBitmap) {
        this.discBitmap = discBitmap;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
