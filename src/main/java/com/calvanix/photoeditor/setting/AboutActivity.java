/*
 * Shows the settings about screen, with the app's version name filled into its version text.
 */
package com.calvanix.photoeditor.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BackActivity;

/**
 * The "about" screen opened from the settings screen: the app's name and version.
 */
public class AboutActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitleBar(getString(R.string.settings_about));
        String version = "";
        try {
            // If the package lookup fails, version stays empty and the text still shows, with the
            // version part blank.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.settings_about_version))
                .setText(getString(R.string.settings_about_version, version));
    }
}
