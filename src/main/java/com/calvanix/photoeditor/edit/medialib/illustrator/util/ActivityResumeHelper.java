package com.calvanix.photoeditor.edit.medialib.illustrator.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * The editors and the camera are full screen: the status bar is hidden again each time the
 * activity comes back, since the system shows it while another window (or the keyboard) is in
 * front.
 */
public final class ActivityResumeHelper {

    private ActivityResumeHelper() {
    }

    public static void onResume(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
