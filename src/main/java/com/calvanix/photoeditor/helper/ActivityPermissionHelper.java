package com.calvanix.photoeditor.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.calvanix.photoeditor.R;

/**
 * The dialog that explains why the camera, microphone and storage permissions are needed. Its one
 * button runs the listener the screen sets: ask for the permissions again, or open the system
 * settings page.
 */
public class ActivityPermissionHelper {
    private final Dialog dialog;
    private View.OnClickListener clickListener;

    public ActivityPermissionHelper(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission);
        dialog.findViewById(R.id.permission_action).setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        });
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setActionListener(View.OnClickListener listener) {
        setClickListener(listener);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
