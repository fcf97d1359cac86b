/*
 * Holds app-wide static values: name lookups for media-type and source-type codes, the ordered
 * list of sticker category keys, and mutable static fields that any caller can read or overwrite.
 */
package com.calvanix.photoeditor.common;

/**
 * app 基础常量类
 */

public final class AppConstants {

    public static boolean enabled = false;

    /**
     * Codes 1, 2 and 3 map to pic, video and gif, and any other code, such as 0 or 4, returns
     * unknown.
     */
    public static String getMediaTypeName(int mediaType) {
        String name = "unknown";
        if (mediaType == 1) {
            name = "pic";
        } else if (mediaType == 2) {
            name = "video";
        } else if (mediaType == 3) {
            name = "gif";
        }
        return name;
    }

    // 0 未指定  1系统相册   2 app自定义相册 3 app collage 相册
    public static String getSourceTypeName(int sourceType) {
        String name = "unknown";
        // Codes 3 and 4 share the app_collage name, and any code outside 0 to 4 goes through the
        // default branch and keeps the initial unknown.
        switch (sourceType) {
            case 0:
                name = "unknown";
                break;
            case 1:
                name = "system";
                break;
            case 2:
                name = "app_single";
                break;
            case 3:
            case 4:
                name = "app_collage";
                break;
            default:
                break;
        }
        return name;
    }

    public static float scaleRatio = 1.1315789F;

    public static final String[] stickerCategories = {
            "used_sticker_history",
            "new",
            "hot",
            "fashion",
            "funky",
            "cute",
            "makeup",
            "man",
            "zoology",
            "dream",
            "3d",
            "funny",
            "double",
    };

    public static String selectedCategory = "";
}
