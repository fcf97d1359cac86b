/*
 * Serves a pre-filled byte buffer as a JSON request body: a() gives the UTF-8 JSON content type,
 * b() gives the buffer length and a(OutputStream) writes all of its bytes.
 */
package com.calvanix.photoeditor.api;

import com.bytedance.retrofit2.b.g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class JsonRequestBody implements g {

  ByteArrayOutputStream buffer;

  @Override
  public String c() {
    return null;
  }

  @Override
  public String a() {
    return "application/json; charset=UTF-8";
  }

  @Override
  public long b() {
    return buffer.size();
  }

  @Override
  public void a(OutputStream outputStream) throws IOException {
    outputStream.write(buffer.toByteArray());
  }
}
