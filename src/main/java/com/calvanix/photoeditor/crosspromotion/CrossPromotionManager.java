/*
 * Decides whether a fetched popup config should be shown, and announces it as a
 * CrossPromotionEvent on EventPool. A lazily created singleton holds a showing flag, which the
 * dialog sets and the fetcher reads. tryShow publishes at once for the evoke_main_page timing. For
 * other timings it applies a per-day cap, using the display count and last display time that the
 * dialog writes to SpUtils. getLanguage maps the device locale to the text keys used in the
 * config.
 */
package com.calvanix.photoeditor.crosspromotion;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.calvanix.photoeditor.common.main.EyeUApplication;

import java.util.TimeZone;

import org.json.JSONObject;

public class CrossPromotionManager {

    /**
     * Set true while the dialog is bound and false when its view is destroyed; fetchConfig skips
     * requests while it is true.
     */
    private boolean showing = false;

    private static volatile CrossPromotionManager instance = null;

    /**
     * Two times count as the same day when they are under 24 hours apart and fall on the same
     * local calendar day. For example, 23:00 and 01:00 the next day are 2 hours apart but have
     * different day indexes.
     */
    public static boolean isSameDay(long time1, long time2) {
        long interval = time1 - time2;
        return interval < 86400000L && interval > -86400000L && getDayIndex(time1) == getDayIndex(time2);
    }

    private static long getDayIndex(long time) {
        // Shifts UTC milliseconds by the default zone's offset at that instant and divides by a
        // day's milliseconds, so local midnight starts a new index. For example, at UTC+8, 17:00
        // UTC is 01:00 local and gets the next index.
        return (time + (long) TimeZone.getDefault().getOffset(time)) / 86400000L;
    }

    private CrossPromotionManager(){

    }

    /**
     * Double-checked locking on the volatile field creates the manager only once.
     */
    public static CrossPromotionManager getInstance() {
        if (instance == null) {
            synchronized (CrossPromotionManager.class) {
                if (instance == null) {
                    instance = new CrossPromotionManager();
                }
            }
        }
        return instance;
    }

    public void setShowing(boolean showing){
        this.showing = showing;
    }

    public boolean isShowing(){
        return showing;
    }

    private static final String[] SUPPORTED_LANGUAGES = {"zh", "en", "ja", "ko", "hi","in","vi","th"};

    public String getLanguage(){
        Configuration config = EyeUApplication.getInstance().getResources().getConfiguration();
        String lang = config.locale.getLanguage();

        // An in locale language is returned as id before the list is checked. Other codes are
        // returned in their list spelling when listed, else en; for example, fr gives en and KO
        // gives ko.
        if("in".equals(lang)){
            lang = "id";
        }else{
            boolean findByCountry = false;
            for(String str: SUPPORTED_LANGUAGES){
                if(str.equalsIgnoreCase(lang)){
                    findByCountry = true;
                    lang = str;
                    break;
                }
            }
            if(!findByCountry){
                lang = "en";
            }
        }
        return lang;
    }

    public void tryShow(Context context, JSONObject jsonObject){
        if(jsonObject == null || context == null){
            return;
        }
        try{
            String displayTiming = jsonObject.optString("display_timing");
            // With the evoke_main_page timing, the daily cap is not checked and
            // SHOW_WHEN_CAMERA_RESUME is stored as true; other timings store false.
            if(displayTiming != null && !TextUtils.isEmpty(displayTiming) && "evoke_main_page".equals(displayTiming)){
                SpUtils.put(context,SpUtils.SHOW_WHEN_CAMERA_RESUME,true);
                CrossPromotionEntity entity = new CrossPromotionEntity().fromJsonObject(jsonObject);
                publishEvent(entity);
            }else {
                SpUtils.put(context,SpUtils.SHOW_WHEN_CAMERA_RESUME,false);
                int param_daily_displays = jsonObject.optInt("daily_displays");
                // The limit is saved for other readers; the check below uses this fresh value.
                SpUtils.put(context,SpUtils.MAX_SHOW_COUNT_ONE_DAY,param_daily_displays);
                int mShowedTime = (int) SpUtils.get(context,SpUtils.SHOWED_TIME,0);
                long mLastDisplayTime = (long) SpUtils.get(context,SpUtils.LAST_DISPLAY_TIME,0L);
                boolean needShow = true;
                //不是同一天，重置已显示次数为0
                if(mLastDisplayTime != 0 && !isSameDay(System.currentTimeMillis(),mLastDisplayTime)){
                    mShowedTime = 0;
                    SpUtils.put(context,SpUtils.SHOWED_TIME,mShowedTime);

                }
                //否则判断是否可显示
                else{
                    needShow = mShowedTime < param_daily_displays;

                }

                if(needShow){
                    CrossPromotionEntity entity = new CrossPromotionEntity().fromJsonObject(jsonObject);
                    publishEvent(entity);
                }
            }
        }catch (Exception e){

        }
    }
    
    /**
     * Dispatch is synchronous, so listeners run on the caller's thread, which is the worker thread
     * when called from fetchConfig.
     */
    public void publishEvent(CrossPromotionEntity entity){
        CrossPromotionEvent event = new CrossPromotionEvent();

        event.entity = entity;
        EventPool.getInstance().publish(event);
    }
    
}
