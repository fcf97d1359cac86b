package com.calvanix.photoeditor.api;

import android.text.TextUtils;

/**
 * Where the app's servers are reached. The setting is the system property {@value #PROPERTY}
 * (default {@value #DEFAULT_BACKEND}, the backend stand-in's default port): each fixed server URL of
 * the app is turned into one under it, with the original host as the first path segment, so
 * {@code https://content.example/eyeu/file/list/} is asked at
 * {@code http://127.0.0.1:8077/content.example/eyeu/file/list/}. Every server keeps a base URL of
 * its own, and no request goes to the hosts the code names.
 */
public final class BackendUrls {
  public static final String PROPERTY = "calvanix.backend";
  public static final String DEFAULT_BACKEND = "http://127.0.0.1:8077";

  private BackendUrls() {
  }

  /** The URL to request for one of the app's fixed server URLs. */
  public static String resolve(String url) {
    String backend = System.getProperty(PROPERTY);
    if (TextUtils.isEmpty(backend)) {
      backend = DEFAULT_BACKEND;
    }
    if (backend.endsWith("/")) {
      backend = backend.substring(0, backend.length() - 1);
    }
    int scheme = url.indexOf("://");
    String rest = scheme < 0 ? url : url.substring(scheme + 3);
    return backend + "/" + rest;
  }
}
