package com.calvanix.photoeditor.camera;

import com.calvanix.photoeditor.R;

/**
 * What the camera sees, as the renderer's face and scene analysis reports it. The object scenes
 * (food, flower ...) each have a filter package in assets/filter; the person scenes have none.
 */
public enum Scene {
    NONE(R.drawable.icon_filter_color, null),
    MAN(0, null),
    WOMAN(0, null),
    PERSON(0, null),
    FOOD(0, "food.zip"),
    FLOWER(0, "flower.zip"),
    TREE(0, "tree.zip"),
    INDOOR(0, "indoor.zip"),
    NIGHT_SCAPE(0, "night_scape.zip"),
    ARCHITECTURE(0, "architecture.zip"),
    SCENERY(0, "scenery.zip");

    private final int drawableRes;
    private final String assetZipName;

    Scene(int drawableRes, String assetZipName) {
        this.drawableRes = drawableRes;
        this.assetZipName = assetZipName;
    }

    /** The scene's filter cover icon; 0 when the scene has none of its own. */
    public int getDrawableRes() {
        return drawableRes;
    }

    /** The scene's filter package under assets/filter; null when it has none. */
    public String getAssetZipName() {
        return assetZipName;
    }

    /** True for the scenes that hold a face. */
    public boolean isPerson() {
        return this == MAN || this == WOMAN || this == PERSON;
    }
}
