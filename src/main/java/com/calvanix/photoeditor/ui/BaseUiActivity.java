package com.calvanix.photoeditor.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Base for the MVP screens. It carries no lifecycle dispatcher, so subclasses are free to declare
 * their own createPresenter.
 */
public class BaseUiActivity extends AppCompatActivity {

    /**
     * Call before setContentView. With false the status bar is hidden and the content fills the
     * whole screen; with true it is shown again.
     */
    protected void setStatusBarEnabled(boolean enabled) {
        if (enabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected void configureWindow(boolean statusBarEnabled) {
        setStatusBarEnabled(statusBarEnabled);
    }
}
