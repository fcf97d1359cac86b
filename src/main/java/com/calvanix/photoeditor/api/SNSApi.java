/*
 * Declares two video GETs: one looks up play data for a given video_id, and the other takes no
 * arguments and returns upload URL data, both wrapped in ResponseData.
 */
package com.calvanix.photoeditor.api;

import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;
import com.calvanix.photoeditor.model.GetVideoPlayResponse;
import com.calvanix.photoeditor.model.GetVideoUploadUrlResponse;
import com.calvanix.photoeditor.model.ResponseData;

public interface SNSApi {

  @GET(a = "/im/video/get_play_url/")
  b_2<ResponseData<GetVideoPlayResponse>> getVideoPlayUrl(@Query(a = "video_id") String videoId);

  @GET(a = "/im/video/get_upload_url/")
  b_2<ResponseData<GetVideoUploadUrlResponse>> getUploadVideoUrl();

}
