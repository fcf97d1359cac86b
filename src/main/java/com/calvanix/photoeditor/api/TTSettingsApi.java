/*
 * Declares a single GET that fetches settings for the region passed as the eyeu_region query,
 * returned inside ResponseData.
 */
package com.calvanix.photoeditor.api;

import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.model.TTSettingsResponse;

public interface TTSettingsApi {

  @GET(a = "/service/settings/v2/")
  b_2<ResponseData<TTSettingsResponse>> getSettings(@Query(a = "eyeu_region") String eyeuRegion);

}
