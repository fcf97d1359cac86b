/*
 * Serializable counters for one feed entry, plus helpers that turn the liked flag into a boolean
 * and format the like count as a "k" label.
 */
package com.calvanix.photoeditor.model.ugc;

import java.io.Serializable;

public class FeedDetailAction implements Serializable {
    public int read_count;
    public int comment_count;
    public String comment_count_tips;
    public int like_count;
    public int liked;
    public int share_count;

    public boolean isLiked() {
        return liked > 0;
    }

    /**
     * Counts under 1000 get 1199 added, then the value is cut to tenths of a thousand, so 250
     * becomes 1449, then 14, giving "1.4k ". 12345 becomes 123, giving "12.3k ". The result always
     * ends with a space.
     */
    public String getLikeText() {
        int likeK = like_count < 1000 ? like_count + 1199 : like_count;
        likeK /= 100;
        return (likeK / 10) + "." + (likeK % 10) + "k ";
    }

}
