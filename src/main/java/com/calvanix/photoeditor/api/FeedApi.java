/*
 * Declares the discovery feed GET on the same path that UgcApi.loadDiscoveryList uses, but here
 * the user id and both cursors are sent as strings alongside an int refresh_type.
 */
package com.calvanix.photoeditor.api;

import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.model.ugc.FeedResult;

public interface FeedApi {

  @GET(a = "/eyeu/feed/discovery/")
  b_2<ResponseData<FeedResult>> loadDiscoveryList(
          @Query(a = "user_id") String user_id_str,
          @Query(a = "max_cursor") String max_cursor,
          @Query(a = "min_cursor") String min_cursor,
          @Query(a = "refresh_type") int refresh_type
  );


}
