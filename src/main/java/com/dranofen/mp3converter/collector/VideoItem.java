/*
 * Holds the fields of one video with a getter and setter each; it checks nothing, so any value,
 * null strings and zero numbers included, is kept exactly as set.
 */
package com.dranofen.mp3converter.collector;

/**
 * One video of the media database; thumbNail stays null until a cached thumbnail is known.
 */
public class VideoItem {
    private int id;
    private String path;
    private String title;
    private long duration;
    private long size;
    private long dateModified;
    /**
     * A String, so it holds whatever name or path the caller sets; nothing here checks that such a
     * file exists.
     */
    private String thumbNail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public String getThumbNail() {
        return thumbNail;
    }

    public void setThumbNail(String thumbNail) {
        this.thumbNail = thumbNail;
    }
}
