/*
 * Declares the art-filter and face-swap endpoints. Two GETs return the style catalogues, and four
 * streamed POSTs send an image body under a chosen style query; /prisma and /face_swap each take
 * either the body alone or the body plus an md5 query.
 */
package com.calvanix.photoeditor.api;

import com.bytedance.retrofit2.b.c;
import com.bytedance.retrofit2.b.f;
import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.Streaming;
import com.calvanix.photoeditor.edit.artfilter.model.ArtFilterStyle;
import com.calvanix.photoeditor.model.FaceChangeStyle;

public interface ArtEffectApi {
  @GET(a = "/style/v2")
  b_2<ArtFilterStyle> getArtFilterTypes();

  @POST(a = "/prisma")
  @Streaming
  b_2<f> artFilterFromFile(@Query(a = "style") String style, @Body c typedFile);

  /**
   * Uses the same path as artFilterFromFile and adds an md5 query, but the body c is still passed.
   */
  @POST(a = "/prisma")
  @Streaming
  b_2<f> artFilterFromMd5(@Query(a = "style") String style, @Query(a = "md5") String md5, @Body c typedFile);

  @GET(a = "/face_style")
  b_2<FaceChangeStyle> getFaceChangeStyles();

  @POST(a = "/face_swap")
  @Streaming
  b_2<f> changeFaceFromFile(@Query(a = "style") String style, @Body c typedFile);

  @POST(a = "/face_swap")
  @Streaming
  b_2<f> changeFaceFromMd5(@Query(a = "style") String style, @Query(a = "md5") String md5, @Body c typedFile);

}
