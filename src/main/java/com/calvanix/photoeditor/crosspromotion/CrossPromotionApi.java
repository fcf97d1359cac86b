/*
 * Fetches the cross-promotion popup configuration from a backend and hands it to
 * CrossPromotionManager. fetchConfig starts a background thread that skips the request while a
 * popup is showing. Otherwise it posts a JSON body naming the lemo_popup config type and passes
 * the reply to handleResponse. handleResponse walks data, config_map, lemo_popup and cd, stops at
 * the first missing level, and calls tryShow with the cd object only when ret is 0.
 */
package com.calvanix.photoeditor.crosspromotion;

import android.util.Log;

import com.calvanix.photoeditor.api.BackendUrls;
import com.calvanix.photoeditor.common.main.EyeUApplication;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrossPromotionApi {

    private static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * 拉取跨推广弹窗配置
     */
    public static void fetchConfig() {
        // Runs on a new thread because execute() below blocks on the network; each call creates
        // its own thread and client.
        new Thread(()->{
            // No request is made while the dialog has the showing flag set.
            if(CrossPromotionManager.getInstance().isShowing()){
                return;
            }

            JSONObject requestBody = buildRequestJson();
            if(requestBody == null){
                return;
            }
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, requestBody.toString());
            Request request= new Request.Builder().url(BackendUrls.resolve("https://api.promo.example/app/v3/globalconfig")).post(body).build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
                handleResponse(response);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The response is closed here whatever handleResponse did, including when it
                // returned early.
                if (response != null) {
                    response.close();
                }
            }
        }).start();


    }

    /**
     * 处理返回值
     */
    private static void handleResponse(Response response) {
        try {
            if (response != null && response.isSuccessful() ) {
                // Reading the body consumes the stream, so it is read only this once.
                String body = response.body().string();
                JSONObject jsonObject = new JSONObject(body);
                if (response.code() != 200) {
                    response.close();
                    return;
                }
                // getInt throws when ret is missing or not numeric; the catch below logs that, and
                // nothing is shown.
                int ret = jsonObject.getInt("ret");
                boolean isSuccess = (ret == 0 ? true : false);
                response.close();
                if (isSuccess) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data == null) {
                        Log.e("CrossPromotionApi", "can't get data obj");
                        return;
                    }
                    // A reply without config_map ends without a log entry, unlike the other
                    // missing levels.
                    JSONObject configMapJson = data.optJSONObject("config_map");
                    if (configMapJson != null) {
                        JSONObject lemoCfg = configMapJson.optJSONObject("lemo_popup");
                        if(lemoCfg == null) {
                            Log.e("CrossPromotionApi", "can't get lemoCfg");
                            return;
                        }
                        Log.d("CrossPromotionApi", "lemo:" + lemoCfg.toString());
                        JSONObject cdCfg = lemoCfg.optJSONObject("cd");
                        if (cdCfg == null) {
                            Log.e("CrossPromotionApi", "can't get lemoCfg cd");
                            return;
                        }
                        // tryShow runs on this worker thread, with the application instance as the
                        // context.
                        CrossPromotionManager.getInstance().tryShow(EyeUApplication.getInstance(), cdCfg);
                    }

                }
            }
        } catch (Exception e) {
            // Any parse or read error ends up here and is only logged.
            Log.e("CrossPromotionApi", "JSONException while get response, " + e.getMessage());
        }
    }

    /**
     * 生成Post请求数据
     */
    private static JSONObject buildRequestJson() {
        // Builds {"cts":[{"ct":"lemo_popup","cv":0}]}; the second put of cts replaces the first
        // with the same array, so the list holds one entry.
        JSONObject obj = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            obj.put("cts", arr);
            JSONObject ct = new JSONObject();
            ct.put("ct", "lemo_popup");
            ct.put("cv", 0);
            arr.put(ct);
            obj.put("cts", arr);
        } catch (Exception ex) {
            // A null return makes fetchConfig skip the request.
            obj = null;
        }
        return obj;
    }


}
