/*
 * Declares the store, feedback and file-list endpoints as GET queries or a form-encoded POST, each
 * reply wrapped in ResponseData around its own payload type.
 */
package com.calvanix.photoeditor.api;

import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.calvanix.photoeditor.model.EffectStoreResponse;
import com.calvanix.photoeditor.model.GetFileResponse;
import com.calvanix.photoeditor.model.ResponseData;

import java.util.List;

public interface EyeuApi {

  /**
   * Paging travels as two int queries beside region and category; Retrofit leaves a null String
   * query out of the URL.
   */
  @GET(a = "/eyeu/store/list/")
  b_2<ResponseData<EffectStoreResponse>> getAllCategory(
          @Query(a = "region") String region,
          @Query(a = "category") String category,
          @Query(a = "start_offset") int startOffset,
          @Query(a = "limit") int limit
  );

  /**
   * Each element of imageList goes out as its own image_list form field, so two images yield the
   * field twice.
   */
  @FormUrlEncoded
  @POST(a = "/eyeu/feedback/")
  b_2<ResponseData<Void>> feedBack(
          @Field(a = "description") String description,
          @Field(a = "email") String email,
          @Field(a = "image_list") List<String> imageList
  );

  @GET(a = "/eyeu/file/list/")
  b_2<ResponseData<GetFileResponse>> getFileList(
          @Query(a = "region") String region,
          @Query(a = "type") String type,
          @Query(a = "debug") String debug
  );

}
