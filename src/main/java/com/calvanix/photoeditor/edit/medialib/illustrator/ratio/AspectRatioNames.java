package com.calvanix.photoeditor.edit.medialib.illustrator.ratio;

/** The names events give the camera's aspect ratios. */
public final class AspectRatioNames {

    /** By preview mode: 0 9:16, 1 3:4, 2 1:1, 3 9:18. */
    private static final String[] MODES = {"9:16", "3:4", "1:1", "9:18"};

    /** By front-collage type, in FrontCollageImageView.getCollageType's order. */
    private static final String[] COLLAGES = {
            "3_4_4", "3_4_2", "3_4_2_1", "1_1_4", "1_1_2", "1_1_2_1", "9_16_4", "9_16_2"};

    private AspectRatioNames() {
    }

    public static String getNameByMode(int mode) {
        return mode >= 0 && mode < MODES.length ? MODES[mode] : "none";
    }

    /** -1 (no collage) gives "none". */
    public static String getNameById(int collageType) {
        return collageType >= 0 && collageType < COLLAGES.length ? COLLAGES[collageType] : "none";
    }
}
