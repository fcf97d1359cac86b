/*
 * Hands out one client object per resolved base URL for the app's endpoint interfaces. Each public
 * getter passes a fixed host and an interface type to getOrCreateApi. That method maps the host
 * through BackendUrls.resolve, then returns the object cached under the resulting URL, or builds
 * one through RetrofitUtils with a new DeviceAwareConfig and stores it in the shared static map.
 */
package com.calvanix.photoeditor.api;

import com.bytedance.retrofit2.m;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.common.applog.AppLog;

import java.util.concurrent.ConcurrentHashMap;

public class ApiFactory {
  private static ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<String, Object>();

  /**
   * Its a(m) runs the inherited step first and then calls AppLog.tryWaitDeviceInit() before
   * returning.
   */
  public static class DeviceAwareConfig extends com.bytedance.ttnet.c.a_2 {
    @Override
    public void a(m b) {
      super.a(b);
      AppLog.tryWaitDeviceInit();
    }
  }

  public static EyeuApi getEyeuApi() {
    return getOrCreateApi("https://content.example", EyeuApi.class);
  }

  public static TTSettingsApi getTTSettingsApi() {
    return getOrCreateApi("http://192.168.11.64", TTSettingsApi.class);
  }

  public static ArtEffectApi getArtEffectApi() {
    return getOrCreateApi("https://filters.example", ArtEffectApi.class);
  }

  public static UgcApi getUgcApi() {
    return getOrCreateApi("https://social.example", UgcApi.class);
  }

  public static SNSApi getSNSApi() {
    return getOrCreateApi("https://sns.example", SNSApi.class);
  }

  @SuppressWarnings("unchecked")
  private static <T> T getOrCreateApi(String api, Class<T> type) {
    api = BackendUrls.resolve(api);
    Object entry = cache.get(api);
    if (entry == null) {
      entry = RetrofitUtils.a(RetrofitUtils.b(api, new DeviceAwareConfig(), null), type);
      cache.put(api, entry);
    }
    return (T) entry;
  }

}
