/*
 * One page of feed items as Gson reads it, with the cursor for the next request and an integer
 * more-pages flag.
 */
package com.calvanix.photoeditor.model.ugc;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedResult {
    @SerializedName("dongtai_list")
    public List<FeedDetailItem> feedList;

    @SerializedName("min_cursor")
    public long minCursor;

    @SerializedName("has_more")
    public int hasMore;

    /**
     * Returns true only when the flag is exactly 1, so other non-zero values count as no more
     * pages.
     */
    public boolean hasMore(){
        return hasMore == 1;
    }
}
