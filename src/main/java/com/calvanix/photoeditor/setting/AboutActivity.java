package com.calvanix.photoeditor.setting;

import android.os.Bundle;

import com.calvanix.photoeditor.base.BackActivity;

/**
 * The "about" screen opened from the settings screen.
 */
public class AboutActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(#21) about screen: layout (title bar, app name and version) and its content
    }
}
