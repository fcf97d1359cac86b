/*
 * Response wrapper where Gson maps the JSON key "dongtai" onto a single feed item.
 */
package com.calvanix.photoeditor.model.ugc;

import com.google.gson.annotations.SerializedName;

public class FeedItemResult {

    @SerializedName("dongtai")
    public FeedDetailItem detailItem;

}
