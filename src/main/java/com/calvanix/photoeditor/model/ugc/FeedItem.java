/*
 * Plain feed record with content, timing, cover image, counters, author, liked flag and video, and
 * no behavior of its own.
 */
package com.calvanix.photoeditor.model.ugc;

public class FeedItem {
    public int id;
    public int user_id;
    public String content;
    public String location;
    public long creat_time;
    public String creat_time_tips;
    public Image cover_image;
    public int like_count;
    public int comment_count;
    public int like_count_tips;
    public int commnet_count_tips;
    public User user;
    public int liked;
    public Video video;
}
