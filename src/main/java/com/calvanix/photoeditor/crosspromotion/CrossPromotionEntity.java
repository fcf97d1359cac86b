/*
 * A Serializable popup description parsed from a config JSON object: link, popup type, daily
 * display count, and three texts chosen for the current language. fromJsonObject fills the fields
 * in place and returns the same object. Each text is picked from a per-language map, with a
 * default fallback.
 */
package com.calvanix.photoeditor.crosspromotion;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONObject;

public class CrossPromotionEntity implements Serializable{

    private static final String TYPE_FORCE= "no_exit";

    public String link;
    public String noText;
    public String okText;
    public String popUpText;

    public String type;

    /**
     * True only for a popup_type of no_exit; the dialog then cannot be cancelled.
     */
    public boolean isForce(){
        return TYPE_FORCE.equals(type);
    }

    public boolean isEnable(){
        // A missing daily_displays parses to 0 and so reads as disabled.
        return dailyDisplays > 0;
    }

    public int dailyDisplays;

    public CrossPromotionEntity fromJsonObject(JSONObject jsonObject) {
        // The language code comes from CrossPromotionManager and is one of its supported codes,
        // id, or en.
        String lang = CrossPromotionManager.getInstance().getLanguage();

        link = jsonObject.optString("ok_button_link");
        type = jsonObject.optString("popup_type");
        okText = parseText(jsonObject, "ok_button_text", lang);
        noText = parseText(jsonObject, "cancel_button_text", lang);
        popUpText = parseText(jsonObject, "popup_text", lang);
        popUpText = parseText(jsonObject, "popup_text", lang);

        dailyDisplays = jsonObject.optInt("daily_displays");
        return this;
    }

    /**
     * Expects key to map to an object such as {"en":"Hi","default":"Hello"}, so lang ja gives
     * Hello. Returns the entry for lang, else default, else "". A missing key also gives "",
     * because iterating the null map throws and the outer catch returns "".
     */
    private String parseText(JSONObject jsonObject, String key, String lang) {
        try{
            String text = "";
            JSONObject textJson = jsonObject.optJSONObject(key);
            boolean findByCountry = false;
            for(Iterator<String> keyStr = textJson.keys(); keyStr.hasNext(); ) {
                String k = keyStr.next();
                if(lang.equals(k)){
                    text = textJson.optString(k);
                    findByCountry = true;
                    break;
                }
            }
            if(!findByCountry){
                try{
                    text = textJson.optString("default");
                } catch (Exception e) {
                }
            }
            return text;
        } catch (Exception e) {
            return "";
        }
    }
}
