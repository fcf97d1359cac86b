package com.calvanix.photoeditor.util;

import com.calvanix.photoeditor.collage.CollageConstant;

/** Where the collage templates for a ratio and a photo count lie in the assets. */
public final class TemplateRepository {

    public static final int MAX_PHOTOS = 9;

    private TemplateRepository() {
    }

    /**
     * "collage/1_1/N.json" or "collage/3_4/N.json" for N photos (1 to 9); "" when there are no
     * templates for it.
     */
    public static String getTemplateAssetPath(CollageConstant.RatioType ratioType, int imageCount) {
        if (ratioType == null || imageCount < 1 || imageCount > MAX_PHOTOS) {
            return "";
        }
        String ratio = ratioType == CollageConstant.RatioType.oneToOne ? "1_1" : "3_4";
        return "collage/" + ratio + "/" + imageCount + ".json";
    }
}
