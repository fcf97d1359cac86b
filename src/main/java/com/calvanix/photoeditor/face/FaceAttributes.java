/*
 * Builds the prompt entirely in code: a padded white FrameLayout holding one centered black title
 * becomes the popup's content, sized to wrap it. The content's click listener closes the popup
 * first and then tries to open the market: page, so the popup is gone whether or not a store app
 * answers.
 */
package com.calvanix.photoeditor.face;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.article.common.utility.e;
import com.calvanix.photoeditor.R;

/**
 * The camera's rating prompt: a popup that, when tapped, opens the app's store page. A tap
 * outside closes it.
 */
public class FaceAttributes extends PopupWindow {

    public FaceAttributes(Activity activity) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout content = new FrameLayout(activity);
        // The value e.b returns for 24 is truncated to an int and used as the same padding on all
        // four sides.
        int padding = (int) e.b(activity, 24);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(activity);
        title.setText(R.string.rate_prompt);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        content.addView(title);
        content.setOnClickListener(v -> {
            dismiss();
            // The market: URI is built from the activity's own package name, so the page asked for
            // is this app's.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName()));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No store app on the device: the prompt just closes.
            }
        });
        setContentView(content);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
