/*
 * Nested settings tree: app holds eyeu_app_setting, which holds five test groups, each made of int
 * flags. Every nested object stays null until assigned, so readers must check for null at each
 * level before reaching a flag.
 */
package com.calvanix.photoeditor.model;

public class TTSettingsResponse {
    public static class StickerPopUpTest {
        public int is_sticker_pop_up;
    }

    public static class UiTest {
        public int change_sticker_pos;

        public int fragment;
    }

    public static class FaceSwapTest {
        public int face_swap_enable;

        public int popup_enable;
    }

    public static class StickerTest {
        public int static_sticker;
    }

    public static class FaceDetectTest {
        public int is_lab_face_detect;
    }

    public static class EyeuAppSettings {
        public StickerPopUpTest sticker_pop_up;

        public UiTest ui_test;

        public FaceSwapTest face_swap;

        public StickerTest sticker_test;

        public FaceDetectTest face_detect_test;
    }

    public static class AppSettings {
        public EyeuAppSettings eyeu_app_setting;
    }

    public AppSettings app;
}
