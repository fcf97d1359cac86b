/*
 * Serializable video details for a feed entry, holding size, duration, display text and a main and
 * backup play URL.
 */
package com.calvanix.photoeditor.model.ugc;

import java.io.Serializable;

public class FeedVideo implements Serializable {
    public String vid;
    public String title;
    public long duration;
    public String duration_tips;
    public int width;
    public int height;
    public int size;
    public String size_tips;
    public String play_url;
    public String playurl_backup;

}
