/*
 * Builds and shows a bottom-anchored dialog with one tappable row per MenuItem. setItems stores a
 * copy of the items and the listener, and drops any dialog already built. show builds the dialog
 * lazily for the given activity and reuses it while the items and the host stay the same. Tapping
 * a row dismisses the dialog, then passes that row's item to whatever listener is set at tap time.
 */
package com.calvanix.photoeditor.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * A menu that slides up from the bottom of the screen: one row per item (icon and title); a tap
 * closes it and hands the item to the listener.
 */
public class MenuPopup {

    private final Activity activity;
    private final List<MenuItem> items = new ArrayList<>();
    /**
     * Read when a row is tapped, not when rows are built, so a listener set by setItems also
     * receives taps on a dialog that is still open.
     */
    private Action1<MenuItem> listener;
    /**
     * Null until show builds a dialog; setItems sets it back to null so the next show rebuilds the
     * rows.
     */
    private Dialog dialog;

    public MenuPopup(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<MenuItem> menuItems, Action1<MenuItem> listener) {
        items.clear();
        // Copies the references, so later changes to the caller's list don't reach the menu.
        items.addAll(menuItems);
        this.listener = listener;
        // A dialog that is open now is not dismissed here; it keeps its old rows until the next
        // show builds new ones.
        dialog = null;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show(Activity host) {
        if (host.isFinishing()) {
            return;
        }
        // A Dialog is tied to the context it was created with, so a request from a different
        // activity rebuilds it.
        if (dialog == null || dialog.getOwnerActivity() != host) {
            dialog = build(host);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog build(Activity host) {
        final Dialog menu = new Dialog(host);
        menu.setOwnerActivity(host);
        menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = host.getResources().getDisplayMetrics().density;
        // 16dp in pixels, used for padding and for the gap before the icon; e.g. density 2.0 gives
        // 32 px.
        int pad = Math.round(16 * density);
        LinearLayout list = new LinearLayout(host);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (final MenuItem item : items) {
            TextView row = new TextView(host);
            row.setText(item.title);
            row.setTextColor(Color.BLACK);
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setCompoundDrawablePadding(pad);
            // An icon of 0 means no icon; any other value is used as a drawable resource id on the
            // row's left side.
            if (item.icon != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is dismissed before the listener runs, so the listener may open
                    // another window without this menu still on top.
                    menu.dismiss();
                    if (listener != null) {
                        listener.call(item);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        menu.setContentView(list);
        Window window = menu.getWindow();
        if (window != null) {
            // A transparent background removes the dialog's default frame so only the white list
            // shows; bottom gravity and full width anchor it at the screen's foot.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return menu;
    }
}
