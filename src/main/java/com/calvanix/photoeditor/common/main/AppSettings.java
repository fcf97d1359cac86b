/*
 * Keeps the photo editor's app-wide state in one process-wide object: preferences spread over two
 * lazily opened SharedPreferences files, a fixed watermark list, and art-filter and face-change
 * style lists that are loaded in the background. init must run before getInstance, which otherwise
 * returns null. onActivityResume drives cloud refreshes: it resolves the user's country through a
 * chain of fallbacks, then calls fetchFileList for the sticker, emoji and music types.
 * fetchFileList stores the server's next-allowed fetch time, clears the pending flags and passes
 * the files to services taken from ServiceLocator. Sticker updates are also reported to a single
 * registered Callback.
 */
package com.calvanix.photoeditor.common.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.request.FutureTarget;
import com.bytedance.common.utility.g;
import com.bytedance.retrofit2.t;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.api.ArtEffectApi;
import com.calvanix.photoeditor.api.EyeuApi;
import com.calvanix.photoeditor.camera.effect.Sticker;
import com.calvanix.photoeditor.common.service.cloud.CloudFileApi;
import com.calvanix.photoeditor.common.service.cloud.CloudFileApi2;
import com.calvanix.photoeditor.common.service.cloud.CloudFileDao;
import com.calvanix.photoeditor.edit.EditItem;
import com.calvanix.photoeditor.edit.artfilter.model.ArtFilter;
import com.calvanix.photoeditor.edit.artfilter.model.ArtFilterStyle;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.location.LocationProvider;
import com.calvanix.photoeditor.model.FaceChangeItem;
import com.calvanix.photoeditor.model.FaceChangeStyle;
import com.calvanix.photoeditor.model.GetFileResponse;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.reactive.IgnoringSubscriber;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import rx.Observable;

/**
 * Single shared instance created by init; most accessors read or write one named key, so key
 * strings and defaults must stay stable or stored values are lost.
 */
public class AppSettings {

  private static final String TAG = AppSettings.class.getSimpleName();

  /**
   * Assigned only in init; there is no lazy creation, so any getInstance call before init yields
   * null.
   */
  private static AppSettings instance;
  /**
   * Holds the application context rather than the caller's, so this long-lived singleton does not
   * keep an Activity alive.
   */
  private Context context;

  /**
   * Opened on first use under "app_setting"; almost every key in this class lives here.
   */
  private SharedPreferences appSettings;
  /**
   * Opened on first use under "app_user_history"; it holds only sticker statuses, keyed by sticker
   * name.
   */
  private SharedPreferences userHistory;

  /**
   * Null until loadArtFilterStyles gets a response; it is then replaced on an io thread, while
   * preview images may still be downloading.
   */
  private List<ArtFilter> artFilters;
  private List<FaceChangeItem> faceChangeItems;

  /**
   * Makes the first onActivityResume call updateFromCloud even if the stored next-fetch time is
   * still in the future.
   */
  private boolean firstUpdatePending = true;
  /**
   * Cleared by fetchFileList when a non-empty emoji or music list arrives; while it is true,
   * updateEmojiAndMusic ignores the stored next-fetch time.
   */
  private boolean musicUpdatePending = true;
  /**
   * Cleared only when a non-empty sticker list arrives while a listener is registered.
   */
  public boolean stickerUpdatePending = true;
  /**
   * Order matters: the stored last_selected_watermark value is an index into this list, so
   * reordering it changes what existing users have selected.
   */
  private List<EditItem> watermarks = new ArrayList<>();

  /**
   * Builds seven watermark entries, indexes 0 to 5 for the images and index 6 for "None".
   */
  private AppSettings(Context context) {
    this.context = context.getApplicationContext();
    watermarks.add(new EditItem("watermark_1", R.drawable.water_mark));
    watermarks.add(new EditItem("watermark_2", R.drawable.water_mark_2));
    watermarks.add(new EditItem("watermark_3", R.drawable.water_mark_3));
    watermarks.add(new EditItem("watermark_4", R.drawable.water_mark_4));
    watermarks.add(new EditItem("watermark_5", R.drawable.water_mark_5));
    watermarks.add(new EditItem("watermark_6", R.drawable.water_mark_6));
    watermarks.add(new EditItem("None", R.drawable.watermark_none));
  }

  /**
   * Replaces any existing instance, dropping loaded filter lists, pending flags and the listener;
   * call it once before any getInstance.
   */
  public static void init(Context context) {
    instance = new AppSettings(context.getApplicationContext());
  }

  public static AppSettings getInstance() {
    return instance;
  }

  /**
   * Created on the first call and reused afterward, so callers never need to open the file
   * themselves.
   */
  public SharedPreferences getAppSettings() {
    if (appSettings == null) {
      appSettings = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }
    return appSettings;
  }

  public SharedPreferences getUserHistory() {
    if (userHistory == null) {
      userHistory = context.getSharedPreferences("app_user_history", Context.MODE_PRIVATE);
    }
    return userHistory;
  }

  /**
   * The value is an absolute wall-clock time in milliseconds, not a duration; onActivityResume
   * compares the current time against it.
   */
  public void setApiFileListDelayTime(long delayTime) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putLong("api_file_list_delay_time", delayTime);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  /**
   * Defaults to true, so shouldShowWatermarkTint stays false until setFirstDirectEdit(false) has
   * been stored.
   */
  public boolean isFirstDirectEdit() {
    return getAppSettings().getBoolean("first_direct_edit", true);
  }

  public void setFirstDirectEdit(boolean nextValue) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putBoolean("first_direct_edit", nextValue);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  /**
   * True only when the tint has never been shown and the first direct edit is over; for example,
   * after setFirstDirectEdit(false) and before markWatermarkTintShown it returns true.
   */
  public boolean shouldShowWatermarkTint() {
    return !getAppSettings().getBoolean("has_show_watermark_tint", false)
        && !isFirstDirectEdit();
  }

  public void markWatermarkTintShown() {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putBoolean("has_show_watermark_tint", true);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  /**
   * Defaults to 0, the first watermark image.
   */
  public int getLastSelectedWatermark() {
    return getAppSettings().getInt("last_selected_watermark", 0);
  }

  /**
   * The stored index must lie in 0..6, the size of watermarks; any other stored value makes this
   * throw IndexOutOfBoundsException.
   */
  public EditItem getSelectedWatermark() {
    return watermarks.get(getLastSelectedWatermark());
  }

  public List<EditItem> getWatermarks() {
    return watermarks;
  }

  /**
   * Callers must pass a position valid for getWatermarks, because getSelectedWatermark indexes the
   * list with this value unchecked.
   */
  public void setLastSelectedWatermark(int position) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putInt("last_selected_watermark", position);
    com.bytedance.article.common.utility.b.a_2.a(editor);

  }

  /**
   * Default 0 lies in the past, so before any server response every time-gated refresh check
   * passes.
   */
  public long getApiFileListDelayTime() {
    return getAppSettings().getLong("api_file_list_delay_time", 0);
  }

  public boolean isDebugApiTest() {
    return getAppSettings().getBoolean("debug_api_test", false);
  }

  public void setDebugApiTest(boolean nextValue) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putBoolean("debug_api_test", nextValue);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  /**
   * Defaults to 1 when no version has been stored.
   */
  public int getBuiltinEffectVersion() {
    return getAppSettings().getInt("builtin_effect_version", 1);
  }

  public void setBuiltinEffectVersion(int nextValue) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putInt("builtin_effect_version", nextValue).apply();
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  /**
   * A null code is ignored, so an existing country is never erased; lowercasing with Locale.US
   * keeps "IN" as "in" even under locales with special case rules.
   */
  public void setAccountUserCountry(String countryCode) {
    if (countryCode != null) {
      SharedPreferences.Editor editor = getAppSettings().edit();
      editor.putString("account_user_country", countryCode.toLowerCase(Locale.US));
      com.bytedance.article.common.utility.b.a_2.a(editor);
    }
  }

  /**
   * Null until a country is stored; getUserCountry then falls back to device probing.
   */
  public String getAccountUserCountry() {
    return getAppSettings().getString("account_user_country", null);
  }

  public void setCameraPreviewSize(int index) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putInt("camera_preview_size", index);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  public int getCameraPreviewSize() {
    return getAppSettings().getInt("camera_preview_size", 0);
  }

  public void setCameraFlashEnable(boolean nextValue) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putBoolean("camera_flash_enable", nextValue);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  public boolean isCameraFlashEnable() {
    return getAppSettings().getBoolean("camera_flash_enable", false);
  }

  public void setCameraDelayShootType(int nextValue) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putInt("camera_delay_shoot_type", nextValue);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  public int getCameraDelayShootType() {
    return getAppSettings().getInt("camera_delay_shoot_type", 0);
  }

  /**
   * Unlike most setters here, it writes through apply directly on the chained editor.
   */
  public void setCameraAutoSave(boolean nextValue) {
    getAppSettings().edit().putBoolean("camera_auto_save", nextValue).apply();
  }

  public boolean isCameraAutoSave() {
    return getAppSettings().getBoolean("camera_auto_save", false);
  }

  public void setAppUsedNum(int num) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putInt("app_used_num", num);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  public int getAppUsedNum() {
    return getAppSettings().getInt("app_used_num", 0);
  }

  public void setPopScoreWindowNum(int num) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putInt("pop_score_window_num", num);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  public int getPopScoreWindowNum() {
    return getAppSettings().getInt("pop_score_window_num", 0);
  }

  /**
   * The key text must stay exactly as written; changing it would make previously stored launch
   * times unreadable.
   */
  public void setFirstLaunchTime(long launchTime) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putLong("first_lauch_time", launchTime);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  /**
   * Returns -1 when no first launch time has been recorded.
   */
  public long getFirstLaunchTime() {
    return getAppSettings().getLong("first_lauch_time", -1);
  }

  public void setCurrentLaunchTime(long launchTime) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putLong("current_launch_time", launchTime);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  /**
   * Returns -1 when no current launch time has been recorded.
   */
  public long getCurrentLaunchTime() {
    return getAppSettings().getLong("current_launch_time", -1);
  }

  public void setUserLikeFilterName(String filterName) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putString("user_like_filter_name", filterName);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  /**
   * Returns an empty string, not null, when the user has no preferred filter.
   */
  public String getUserLikeFilterName() {
    return getAppSettings().getString("user_like_filter_name", "");
  }

  public void setUserLikeFilterStrength(float strength) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putFloat("user_like_filter_strength_value", strength);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  /**
   * Defaults to full strength 1f.
   */
  public float getUserLikeFilterStrength() {
    return getAppSettings().getFloat("user_like_filter_strength_value", 1f);
  }

  public void setUserLikeBeautySmooth(float smooth) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putFloat("user_like_beauty_smooth_value", smooth);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  /**
   * Defaults to the midpoint 0.5f, the same as whiten, eye and face reshaping; canthus and nose
   * values default to 0.
   */
  public float getUserLikeBeautySmooth() {
    return getAppSettings().getFloat("user_like_beauty_smooth_value", 0.5f);
  }

  public void setUserLikeBeautyWhiten(float whiten) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    // The key contains a double underscore; the getter reads the same text, and both must change
    // together or stored values are lost.
    editor.putFloat("user_like_beauty__whiten_value", whiten);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  public float getUserLikeBeautyWhiten() {
    return getAppSettings().getFloat("user_like_beauty__whiten_value", 0.5f);
  }

  public void setUserLikeReshapeEye(float eye) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putFloat("user_like_reshape_eye_value", eye);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  public float getUserLikeReshapeEye() {
    return getAppSettings().getFloat("user_like_reshape_eye_value", 0.5f);
  }

  public void setUserLikeReshapeFace(float face) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putFloat("user_like_reshape_face_value", face);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  public float getUserLikeReshapeFace() {
    return getAppSettings().getFloat("user_like_reshape_face_value", 0.5f);
  }

  public void setUserLikeReshapeCanthus(float canthus) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putFloat("user_like_reshape_canthus_value", canthus);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  public float getUserLikeReshapeCanthus() {
    return getAppSettings().getFloat("user_like_reshape_canthus_value", 0);
  }

  public void setUserLikeReshapeNoseH(float noseH) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putFloat("user_like_reshape_noseh_value", noseH);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  public float getUserLikeReshapeNoseH() {
    return getAppSettings().getFloat("user_like_reshape_noseh_value", 0);
  }

  public void setUserLikeReshapeNoseW(float noseW) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putFloat("user_like_reshape_nosew_value", noseW);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  public float getUserLikeReshapeNoseW() {
    return getAppSettings().getFloat("user_like_reshape_nosew_value", 0);
  }

  public void setUserLastGender(int gender) {
    SharedPreferences.Editor editor = getAppSettings().edit();
    editor.putInt("user_last_gender", gender);
    com.bytedance.article.common.utility.b.a_2.a(editor);
  }

  /**
   * Defaults to 0 when no gender has been stored.
   */
  public int getUserLastGender() {
    return getAppSettings().getInt("user_last_gender", 0);
  }

  /**
   * Example: if the stored next-fetch time is 1,000 ms ahead, a resume skips updateFromCloud
   * unless firstUpdatePending is still set. updateEmojiAndMusic is called on every resume and
   * applies its own gate.
   */
  public void onActivityResume(Activity activity) {
    if (firstUpdatePending || System.currentTimeMillis() - getApiFileListDelayTime() >= 0) {
      firstUpdatePending = false;
      updateFromCloud();
    }
    updateEmojiAndMusic();
  }

  public void onActivityPaused(Activity activity) {
  }

  /**
   * Always returns false.
   */
  public boolean onActivityResult(
      Activity activity, int requestCode, int resultCode, Intent data) {
    return false;
  }

  /**
   * Stores the resolved country before the debug check, so later getUserCountry calls return it
   * directly. In debug mode the request and the logged region both use an empty country, and
   * isDebug is sent as "1" instead of "0".
   */
  public void updateFromCloud() {
    String country = getUserCountry(context);
    setAccountUserCountry(country);
    g.b(TAG, "country code: " + country);
    String isDebug = isDebugApiTest() ? "1" : "0";
    g.b(TAG, "debug mode: " + isDebugApiTest());
    if (isDebugApiTest()) {
      country = "";
    }
    DefaultEventLogger.logEvent("update_cloud_file", "region", country);
    String type = "fx_sticker";
    fetchFileList(country, type, isDebug);
  }

  /**
   * Skips both requests unless the music flag is still set or the next-fetch time has passed; when
   * it runs, it issues one request per type, emoji first and then music, with the same country and
   * debug values.
   */
  public void updateEmojiAndMusic() {
    if (musicUpdatePending || System.currentTimeMillis() - getApiFileListDelayTime() >= 0) {
      String country = getUserCountry(context);
      setAccountUserCountry(country);
      g.b(TAG, "country code: " + country);
      String isDebug = isDebugApiTest() ? "1" : "0";
      g.b(TAG, "debug mode: " + isDebugApiTest());
      if (isDebugApiTest()) {
        country = "";
      }
      String type = "emoji";
      fetchFileList(country, type, isDebug);
      type = "music";
      fetchFileList(country, type, isDebug);

    }
  }

  /**
   * The request and all preview downloads run inside fromCallable on the io scheduler, so nothing
   * here blocks the caller's thread. The Boolean result goes to an IgnoringSubscriber, and nothing
   * in this class reads it.
   */
  public void loadArtFilterStyles() {
    final ArtEffectApi artEffectApi = ApiFactory.getArtEffectApi();
    Observable.fromCallable(new Callable<Boolean>() {
      @Override public Boolean call() throws Exception {
        t<ArtFilterStyle> response =
            artEffectApi.getArtFilterTypes().a();
        if (response.d()) {
          // Assigned before the images are fetched, so hasArtFilters can return true while
          // previews are still downloading.
          artFilters = response.e().style_list;

          // Download each preview image ahead of time so it is cached
          for (ArtFilter item : artFilters) {
            // mapUrl runs first because only a String url is downloaded; the instanceof test also
            // skips a null url.
            ArtFilter.mapUrl(item);
            if (item.url instanceof String) {
              FutureTarget<File> target = null;
              try {
                target =
                    ImageLoader.with(context).downloadOnly().load(item.url).submit();
                // Blocks this io thread until the image is cached or fails, so previews download
                // one at a time and in list order.
                target.get();
              } catch (Throwable e) {
                // A failed preview is only logged; the loop continues with the next item and the
                // method still returns true.
                g.e(TAG, Log.getStackTraceString(e));
              } finally {
                if (target != null) {
                  // Runs in finally so each started request is released even after a failure; the
                  // downloaded file stays in the loader's cache.
                  ImageLoader.with(context).clear(target);
                }
              }
            }
          }
          return true;
        }
        return false;
      }
    })
        .subscribeOn(rx.schedulers.Schedulers.io())
        .subscribe(new IgnoringSubscriber<Boolean>());
  }

  /**
   * False before loading and also when the server returned an empty list.
   */
  public boolean hasArtFilters() {
    return artFilters != null && !artFilters.isEmpty();
  }

  public List<ArtFilter> getArtFilters() {
    return artFilters;
  }

  public boolean hasFaceChangeItems() {
    return faceChangeItems != null && !faceChangeItems.isEmpty();
  }

  public List<FaceChangeItem> getFaceChangeItems() {
    return faceChangeItems;
  }

  /**
   * Does nothing before the list is loaded; null entries are skipped.
   */
  public void clearFaceChangeSelection() {
    if (faceChangeItems != null) {
      for (FaceChangeItem item : faceChangeItems) {
        if (item != null && item.selected) {
          item.selected = false;
        }
      }
    }
  }

  /**
   * Follows the same flow as loadArtFilterStyles, but returns false when the style list is
   * missing.
   */
  public void loadFaceChangeStyles() {
    final ArtEffectApi artEffectApi = ApiFactory.getArtEffectApi();
    Observable.fromCallable(new Callable<Boolean>() {
      @Override public Boolean call() throws Exception {
        t<FaceChangeStyle> response =
            artEffectApi.getFaceChangeStyles().a();
        if (response.d()) {
          faceChangeItems = response.e().style_list;
          // A missing list leaves faceChangeItems null, so hasFaceChangeItems keeps returning
          // false and a later call can retry.
          if (faceChangeItems == null) {
            return false;
          }

          // Download each preview image ahead of time so it is cached
          for (FaceChangeItem item : faceChangeItems) {
            FaceChangeItem.mapUrl(item);
            if (item.url instanceof String) {
              FutureTarget<File> target = null;
              try {
                target =
                    ImageLoader.with(context).downloadOnly().load(item.url).submit();
                target.get();
              } catch (Throwable e) {
                g.e(TAG, Log.getStackTraceString(e));
              } finally {
                if (target != null) {
                  ImageLoader.with(context).clear(target);
                }
              }
            }
          }
          return true;
        }
        return false;
      }
    }).subscribeOn(rx.schedulers.Schedulers.io())
        .subscribe(new IgnoringSubscriber<Boolean>());
  }

  /**
   * A null API from ApiFactory skips the request without any callback. On a response, changes
   * happen only when the body holds a non-empty file list; an empty list leaves the next-fetch
   * time and pending flags as they were, so the next resume asks again.
   */
  private void fetchFileList(String country, final String type, String isDebug) {
    EyeuApi restApi = ApiFactory.getEyeuApi();
    if (restApi != null) {
      restApi.getFileList(country, type, isDebug)
          .a(new com.bytedance.retrofit2.d<ResponseData<GetFileResponse>>() {
            @Override public void a(
                com.bytedance.retrofit2.b_2<ResponseData<GetFileResponse>> call,
                t<ResponseData<GetFileResponse>> response) {
              if (response != null && response.e() != null) {
                ResponseData<GetFileResponse> data = response.e();
                GetFileResponse fileResponse = data.data;
                if (fileResponse != null && fileResponse.files != null
                    && !fileResponse.files.isEmpty()) {
                  // delay_time is in seconds; multiplying by 1000L makes the product a long.
                  // Example: delay_time 3600 stores now plus 3,600,000 ms. All three types share
                  // this one key, so the last response to arrive sets the time.
                  setApiFileListDelayTime(
                      System.currentTimeMillis() + fileResponse.delay_time * 1000L);
                  // The type string captured from the request decides which service receives the
                  // files; a type with no matching branch only updates the next-fetch time.
                  if ("fx_sticker".equals(type)) {
                    CloudFileDao stickerDao =
                        com.calvanix.photoeditor.common.service.ServiceLocator
                            .getInstance()
                            .getService(
                                CloudFileDao.class);
                    if (stickerDao != null) {
                      // A missing CloudFileDao skips the update, but the listener is still
                      // notified below.
                      stickerDao.updateFiles(fileResponse.files);
                    }
                    if (listener != null) {
                      // The listener is told a sticker update finished even if no DAO was
                      // available to store it.
                      listener.onDone();
                      stickerUpdatePending = false;
                    }

                  } else if ("music".equals(type)) {
                    // Cleared before the service lookup, so the flag resets even when
                    // CloudFileApi2 is not registered.
                    musicUpdatePending = false;
                    CloudFileApi2 cloudFileApi2 =
                        com.calvanix.photoeditor.common.service.ServiceLocator
                            .getInstance()
                            .getService(
                                CloudFileApi2.class);
                    if (cloudFileApi2 != null) {
                      cloudFileApi2.updateFiles(fileResponse.files);
                    }
                  } else if ("emoji".equals(type)) {
                    // Clears the same flag as the music branch, so either list arriving ends the
                    // forced refresh for both.
                    musicUpdatePending = false;
                    CloudFileApi cloudFileApi =
                        com.calvanix.photoeditor.common.service.ServiceLocator
                            .getInstance()
                            .getService(
                                CloudFileApi.class);
                    if (cloudFileApi != null) {
                      cloudFileApi.updateFiles(fileResponse.files);
                    }

                  }
                }
              }
            }

            @Override public void a(
                com.bytedance.retrofit2.b_2<ResponseData<GetFileResponse>> call, Throwable t) {
              // Failures are only printed; no state changes, so the next qualifying resume
              // retries.
              t.printStackTrace();
            }
          });
    }
  }

  /**
   * Holds a single listener; a new call replaces the previous one.
   */
  public void setListener(Callback listener) {
    this.listener = listener;
  }

  public void removeListener(Callback callback) {
    // Clears only when the caller passes the listener now registered, so an old screen cannot
    // remove a newer screen's listener.
    if (listener == callback) {
      listener = null;
    }
  }

  private Callback listener;

  // Falls back from the stored value to MIUI region, location, SIM, network and finally the locale
  public String getUserCountry(Context context) {
    // A stored non-empty value is returned at once; otherwise the first source that yields a
    // result wins, and each source logs an event naming it.
    String country = getAccountUserCountry();
    if (TextUtils.isEmpty(country)) {
      // The result from getMiuiRegion is already lowercase and is returned without being stored;
      // updateFromCloud does the storing.
      country = getMiuiRegion();
      if (!TextUtils.isEmpty(country)) {
        DefaultEventLogger.logEvent("get_user_country", "source",
            "miui");
        return country;
      }
      LocationProvider locationProvider =
          com.calvanix.photoeditor.location.LocationProvider.getInstance(context);
      // The address may be null when no location is known, and the chain then moves on to the SIM.
      Address address = locationProvider.getAddress();
      if (address != null) {
        String countryCode = address.getCountryCode();
        // Only a two-letter code made of letters is accepted from location; anything else falls
        // through to the SIM check.
        if (countryCode != null && countryCode.length() == 2
            && Pattern.compile("[a-z|A-Z]*").matcher(countryCode).matches()) {
          DefaultEventLogger.logEvent("get_user_country", "source",
              "gps");
          return countryCode.toLowerCase(Locale.US);
        }
      }
      // A device without telephony can yield a null manager; the resulting exception is caught,
      // and the chain falls through to the locale.
      try {
        TelephonyManager telephonyManager =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = telephonyManager.getSimCountryIso();
        if (simCountry != null && simCountry.length() == 2) {
          DefaultEventLogger.logEvent("get_user_country", "source",
              "simCard");
          return simCountry.toLowerCase(Locale.US);
        } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
          String networkCountry = telephonyManager.getNetworkCountryIso();
          if (networkCountry != null && networkCountry.length() == 2) {
            DefaultEventLogger.logEvent("get_user_country", "source",
                "teleNetWork");
            return networkCountry.toLowerCase(Locale.US);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      DefaultEventLogger.logEvent("get_user_country", "source",
          "localDefault");
      // Example: locale en_US gives "us"; a locale with no region gives an empty string, which is
      // returned as is.
      country = Locale.getDefault().getCountry().toLowerCase(Locale.US);
    }
    return country;
  }

  /**
   * Example: the app has been used 3 times, no score window has been shown yet, and 1 photo has
   * been taken, so it returns true; with 2 uses it returns false.
   */
  public boolean shouldShowScorePopup() {
    return getAppUsedNum() > 2
        && getPopScoreWindowNum() < 1
        && (getPhotoTakenCount() > 0
        || getVideoTakenCount() > 0
        || getGifTakenCount() > 0);
  }

  // Reads the MIUI region system property, e.g. "[ro.miui.region]: [IN]"
  private String getMiuiRegion() {
    // Reads only the first output line and takes the text between its last '[' and last ']'. A
    // line without brackets makes substring throw, which is caught, leaving region null. The
    // process is destroyed in finally whether or not reading succeeded.
    String region = null;
    String[] command = { "/system/bin/sh", "-c", "getprop | grep ro.miui.region" };
    Process localProcess = null;
    try {
      localProcess = Runtime.getRuntime().exec(command);
      InputStream inputStream = localProcess.getInputStream();
      String result = new BufferedReader(new InputStreamReader(inputStream)).readLine();
      if (result != null) {
        region = result.substring(result.lastIndexOf("[") + 1, result.lastIndexOf("]"))
            .toLowerCase(Locale.US);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (localProcess != null) {
        localProcess.destroy();
      }
    }
    return region;
  }

  public void incrementPhotoTakenCount() {
    // Reads the stored count and writes it back plus one; starting from the default 0, the first
    // call stores 1.
    getAppSettings().edit()
        .putInt("photo_taken_count", getPhotoTakenCount() + 1).apply();
  }

  public int getPhotoTakenCount() {
    return getAppSettings().getInt("photo_taken_count", 0);
  }

  public void incrementVideoTakenCount() {
    getAppSettings().edit()
        .putInt("video_taken_count", getVideoTakenCount() + 1).apply();
  }

  public int getVideoTakenCount() {
    return getAppSettings().getInt("video_taken_count", 0);
  }

  public void incrementGifTakenCount() {
    getAppSettings().edit()
        .putInt("gif_taken_count", getGifTakenCount() + 1).apply();
  }

  public int getGifTakenCount() {
    return getAppSettings().getInt("gif_taken_count", 0);
  }

  /**
   * The returned set comes straight from SharedPreferences; copy it before changing it and write
   * the copy back through the editor.
   */
  public Set<String> getScannedSceneSet() {
    return getAppSettings().getStringSet("scanned_scene_set", new HashSet<String>());
  }

  /**
   * The raw Set is cast unchecked, so callers must pass only String elements, or saving will fail
   * when the values are written out.
   */
  public void setUnzipIconScenes(Set scenes){
    getAppSettings().edit()
            .putStringSet("has_unzip_generate_icon_scenes", (Set<String>) scenes).apply();
  }

  public Set getUnzipIconScenes(){
    return getAppSettings().getStringSet("has_unzip_generate_icon_scenes", new HashSet<String>());
  }

  public void setHasClickedMask(boolean value) {
    getAppSettings().edit()
        .putBoolean("has_clicked_mask", value).apply();
  }

  public boolean hasClickedMask() {
    return getAppSettings().getBoolean("has_clicked_mask", false);
  }

  public void setHasClickedBeauty(boolean value) {
    getAppSettings().edit()
        .putBoolean("has_clicked_beauty", value).apply();
  }

  public boolean hasClickedBeauty() {
    return getAppSettings().getBoolean("has_clicked_beauty", false);
  }

  public boolean hasUsedRearCamera() {
    return getAppSettings().getBoolean("has_used_rear_camera", false);
  }

  public void setHasUsedRearCamera(boolean value) {
    getAppSettings().edit()
        .putBoolean("has_used_rear_camera", value).apply();
  }

  /**
   * Statuses are keyed only by sticker name, so two stickers with the same name share one entry.
   */
  public void saveStickerStatus(Sticker sticker) {
    getUserHistory().edit()
        .putInt(sticker.name, sticker.getStatus()).apply();
  }

  public int getStickerStatus(Sticker sticker) {
    // A sticker with no saved entry reports NOT_DOWNLOADED.
    return getUserHistory().getInt(sticker.name, Sticker.NOT_DOWNLOADED);
  }

  public void setSenseTimeActionCode(String code) {
    getAppSettings().edit()
        .putString("sense_time_action_code", code).apply();
  }

  public String getSenseTimeActionCode() {
    return getAppSettings().getString("sense_time_action_code", "");
  }

  /**
   * Starts from 0 when nothing is stored, so the first call stores 1; setUnreadMediaNumber(0)
   * resets it.
   */
  public void incrementUnreadMediaNumber() {
    int number = getAppSettings().getInt("unread_media_number", 0);
    getAppSettings().edit()
        .putInt("unread_media_number", number + 1).apply();
  }

  public int getUnreadMediaNumber() {
    return getAppSettings().getInt("unread_media_number", 0);
  }

  public void setUnreadMediaNumber(int number) {
    getAppSettings().edit()
        .putInt("unread_media_number", number).apply();
  }

  public void setGalleryVideoNumber(int number) {
    getAppSettings().edit()
        .putInt("gallery_video_number", number).apply();
  }

  public void setGalleryPhotoNumber(int number) {
    getAppSettings().edit()
        .putInt("gallery_photo_number", number).apply();
  }

  public void setGalleryGifNumber(int number) {
    getAppSettings().edit()
        .putInt("gallery_gif_number", number).apply();
  }

  public int getAppCollageNumber(){
    return getAppSettings().getInt("app_collage_number",0);
  }

  public void setAppCollageNumber(int number){
    getAppSettings().edit()
            .putInt("app_collage_number",number).apply();
  }

  /**
   * Returns -1 when no policy has been stored, which keeps "never set" apart from any stored
   * policy value.
   */
  public int getFaceDetectPolicy() {
    return getAppSettings().getInt("face_detect_policy", -1);
  }

  public void setFaceDetectPolicy(int type) {
    getAppSettings().edit().putInt("face_detect_policy", type).apply();
  }

  /**
   * Defaults to 0 when no value has been stored.
   */
  public int getStickerShowPolicy() {
    return getAppSettings().getInt("sticker_show_policy", 0);
  }

  public void setAbtestFaceDetectManually(boolean enable) {
    getAppSettings().edit().putBoolean("abtest_face_detect_manually", enable).apply();
  }

  public boolean isFrontCameraPhotoSizeUploaded() {
    return getAppSettings().getBoolean("front_camera_photo_size_uploaded", false);
  }

  /**
   * Writes true only; no method in this class resets the flag. The other camera size markers work
   * the same way.
   */
  public void markFrontCameraPhotoSizeUploaded() {
    getAppSettings().edit()
            .putBoolean("front_camera_photo_size_uploaded", true).apply();
  }

  public boolean isFrontCameraVideoSizeUploaded() {
    return getAppSettings().getBoolean("front_camera_video_size_uploaded", false);
  }

  public void markFrontCameraVideoSizeUploaded() {
    getAppSettings().edit()
            .putBoolean("front_camera_video_size_uploaded", true).apply();
  }

  public boolean isBackCameraPhotoSizeUploaded() {
    return getAppSettings().getBoolean("back_camera_photo_size_uploaded", false);
  }

  public void markBackCameraPhotoSizeUploaded() {
    getAppSettings().edit()
            .putBoolean("back_camera_photo_size_uploaded", true).apply();
  }

  public boolean isBackCameraVideoSizeUploaded() {
    return getAppSettings().getBoolean("back_camera_video_size_uploaded", false);
  }

  public void markBackCameraVideoSizeUploaded() {
    getAppSettings().edit()
            .putBoolean("back_camera_video_size_uploaded", true).apply();
  }

  public boolean isNotificationBarOn(){
    return getAppSettings().getBoolean("is_notification_bar_on", false);
  }

  public void setNotificationBarOn(boolean isOn){
    getAppSettings().edit().putBoolean("is_notification_bar_on",isOn).apply();
  }

  /**
   * Once stored as true, this stays true; isAssetsReshapeCopyDone reads it back with a default of
   * false.
   */
  public void markAssetsReshapeCopyDone() {
    getAppSettings().edit()
        .putBoolean("assets_reshape_copy_done", true).apply();
  }

  public boolean isAssetsReshapeCopyDone() {
    return getAppSettings().getBoolean("assets_reshape_copy_done", false);
  }

  public void setFrontCollageChooseType(int value){
    getAppSettings().edit().putInt("front_collage_choose_type",value).apply();
  }

  /**
   * Returns -1 when no collage type has been chosen.
   */
  public int getFrontCollageChooseType(){
    return getAppSettings().getInt("front_collage_choose_type",-1);
  }


  /**
   * Defaults to false when the key has never been written.
   */
  public boolean isSuperBeautyDisabled() {
    return getAppSettings().getBoolean("disable_super_beauty", false);
  }

  /**
   * These face swap values are ints rather than booleans, and each defaults to 0 when missing.
   */
  public void setFaceSwapEnable(int value){getAppSettings().edit().putInt("face_swap_enable",value).apply();}

  public int getFaceSwapEnable(){return getAppSettings().getInt("face_swap_enable",0);}

  public void setFaceSwapPopupEnable(int value){getAppSettings().edit().putInt("face_swap_popup_enable",value).apply();}

  public int getFaceSwapPopupEnable(){return getAppSettings().getInt("face_swap_popup_enable",0);}

  public int getFaceSwapOperationShowed(){return getAppSettings().getInt("face_swap_operation_showed",0);}

  /**
   * Stores 1, so getFaceSwapOperationShowed changes from its default 0 to 1.
   */
  public void markFaceSwapOperationShowed(){getAppSettings().edit().putInt("face_swap_operation_showed",1).apply();}
}
