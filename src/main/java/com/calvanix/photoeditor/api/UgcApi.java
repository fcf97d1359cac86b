/*
 * Declares the account, feed, relation, like, message and publishing endpoints. Reads are GETs
 * with query parameters, and most writes are form-encoded POSTs; reportFeedRecords instead sends a
 * JsonRequestBody whose buffer the caller fills. Each method returns b_2 over ResponseData typed
 * by its payload, except logout, which uses the raw ResponseData.
 */
package com.calvanix.photoeditor.api;

import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.calvanix.photoeditor.model.GetUserInfoResponse;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.model.ugc.FeedItem;
import com.calvanix.photoeditor.model.ugc.FeedItemResult;
import com.calvanix.photoeditor.model.ugc.FeedResult;
import com.calvanix.photoeditor.model.ugc.GetAuthKey;
import com.calvanix.photoeditor.model.ugc.MsgCount;
import com.calvanix.photoeditor.model.ugc.MsgList;
import com.calvanix.photoeditor.model.ugc.UserList;
import com.calvanix.photoeditor.model.ugc.UserResult;

public interface UgcApi {

  /**
   * Posts the third-party login result as form fields; expires_in travels as a String while
   * platform_app_id is an int.
   */
  @FormUrlEncoded
  @POST(a = "/passport/auth/login/")
  b_2<ResponseData<GetUserInfoResponse>> ssoCallback(
          @Field(a = "platform") String platform,
          @Field(a = "platform_app_id") int platform_app_id,
          @Field(a = "access_token") String access_token,
          @Field(a = "access_token_secret") String access_token_secret,
          @Field(a = "expires_in") String expires_in
  );

  @GET(a = "/2/user/info/")
  b_2<ResponseData<GetUserInfoResponse>> getUserInfo();

  @GET(a = "/2/user/logout/")
  b_2<ResponseData> logout();

  @GET(a = "/eyeu/video/auth_key/")
  b_2<ResponseData<GetAuthKey>> getAuthKey();

  /**
   * Only min_cursor and refresh_type are sent here, both as numbers, unlike FeedApi's string
   * version of this path.
   */
  @GET(a = "/eyeu/feed/discovery/")
  b_2<ResponseData<FeedResult>> loadDiscoveryList(
          @Query(a = "min_cursor") long min_cursor,
          @Query(a = "refresh_type") int refresh_type
  );

  /**
   * Adds an int count query to the discovery parameters; the long cursor carries values beyond the
   * int range unchanged.
   */
  @GET(a = "/eyeu/feed/follow/")
  b_2<ResponseData<FeedResult>> loadFollowList(
          @Query(a = "min_cursor") long min_cursor,
          @Query(a = "count") int count,
          @Query(a = "refresh_type") int refresh_type
  );

  @GET(a = "/eyeu/user/home/")
  b_2<ResponseData<UserResult>> userHome(
          @Query(a = "user_id") long user_id
  );

  @GET(a = "/eyeu/detail/post/")
  b_2<ResponseData<FeedItemResult>> loadImageDetail(@Query(a = "dongtai_id") long dongtai_id);

  /**
   * Of the feed calls here, only this one sends both max_cursor and min_cursor, together with
   * profile_user_id.
   */
  @GET(a = "/eyeu/feed/self/")
  b_2<ResponseData<FeedResult>> getSelfFeed(
          @Query(a = "max_cursor") long max_cursor,
          @Query(a = "min_cursor") long min_cursor,
          @Query(a = "refresh_type") int refresh_type,
          @Query(a = "profile_user_id") long profile_user_id
  );

  @GET(a = "/eyeu/test/clear/")
  b_2<ResponseData<Object>> clearHistory();

  /**
   * dongtai_type is sent as a String beside the long dongtai_id, while the detail GETs take the id
   * alone.
   */
  @FormUrlEncoded
  @POST(a = "/eyeu/dongtai/delete/")
  b_2<ResponseData<Object>> deleteFeedItem(
          @Field(a = "dongtai_id") long dongtai_id,
          @Field(a = "dongtai_type") String dongtai_type
  );

  @GET(a = "/eyeu/detail/video/")
  b_2<ResponseData<FeedItemResult>> loadVideoDetail(@Query(a = "dongtai_id") long dongtai_id);

  /**
   * follow also carries an int source field, whereas unfollow sends only to_user_id.
   */
  @FormUrlEncoded
  @POST(a = "/eyeu/relation/action/follow/")
  b_2<ResponseData<Object>> follow(@Field(a = "to_user_id") long to_user_id, @Field(a = "source") int source);

  @FormUrlEncoded
  @POST(a = "/eyeu/relation/action/unfollow/")
  b_2<ResponseData<Object>> unfollow(@Field(a = "to_user_id") long to_user_id);

  /**
   * getFollowing and getFans share one shape, a user_id and a long cursor, and both return
   * UserList.
   */
  @GET(a = "/eyeu/relation/list/following/")
  b_2<ResponseData<UserList>> getFollowing(@Query(a = "user_id") long user_id, @Query(a = "cursor") long cursor);

  @GET(a = "/eyeu/relation/list/fans/")
  b_2<ResponseData<UserList>> getFans(@Query(a = "user_id") long user_id, @Query(a = "cursor") long cursor);

  @FormUrlEncoded
  @POST(a = "/eyeu/dongtai/action/like/")
  b_2<ResponseData<Object>> like(@Field(a = "dongtai_id") long dongtai_id);

  @FormUrlEncoded
  @POST(a = "/eyeu/dongtai/action/cancellike/")
  b_2<ResponseData<Object>> unlike(@Field(a = "dongtai_id") long dongtai_id);

  @GET(a = "/eyeu/msg/count/")
  b_2<ResponseData<MsgCount>> getMsgCount();

  /**
   * Pages messages by a tab name, a long cursor and an int count.
   */
  @GET(a = "/eyeu/msg/list/")
  b_2<ResponseData<MsgList>> getMsgList(
          @Query(a = "tab") String tab,
          @Query(a = "cursor") long cursor,
          @Query(a = "count") int count
  );

  /**
   * Not form-encoded: the body is written as-is, with the JSON content type from JsonRequestBody.
   */
  @POST(a = "/eyeu/counter/action/incr/")
  b_2<ResponseData<Object>> reportFeedRecords(@Body JsonRequestBody body);

  /**
   * image_uris is a single String field, so the caller passes every uri inside that one value.
   */
  @FormUrlEncoded
  @POST(a = "/eyeu/publish/post/")
  b_2<ResponseData<FeedItem>> postImage(
          @Field(a = "content") String content,
          @Field(a = "image_uris") String image_uris
  );

  /**
   * References the video by its video_id and cover_image_uri strings and sends video_type as an
   * int form field.
   */
  @FormUrlEncoded
  @POST(a = "/eyeu/publish/video/")
  b_2<ResponseData<FeedItem>> postVideo(
          @Field(a = "title") String title,
          @Field(a = "cover_image_uri") String cover_image_uri,
          @Field(a = "video_id") String video_id,
          @Field(a = "video_type") int video_type
  );


}
