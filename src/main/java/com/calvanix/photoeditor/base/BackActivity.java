/*
 * Gives screens a toolbar whose title is set from a string and whose navigation button acts like
 * the system back key.
 */
package com.calvanix.photoeditor.base;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.calvanix.photoeditor.R;

public class BackActivity extends BaseActivity {
    /**
     * Needs a layout that already contains both views; if either is missing, nothing changes and
     * no listener is set.
     */
    protected void setTitleBar(String title) {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_back);
        TextView titleTv = (TextView) findViewById(R.id.bar_title);
        if (toolbar != null && titleTv != null) {
            titleTv.setText(title);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
}
