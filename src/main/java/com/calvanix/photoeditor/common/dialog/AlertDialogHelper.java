package com.calvanix.photoeditor.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.calvanix.photoeditor.R;

/**
 * The app's confirm dialogs and its loading dialog. with, create and builder are the same: each
 * returns a new builder for a title, a message, a negative and a positive button, then show().
 */
public class AlertDialogHelper {

    public static AlertDialog.Builder with(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static AlertDialog.Builder create(Context context) {
        return with(context);
    }

    public static AlertDialog.Builder builder(Context context) {
        return with(context);
    }

    /**
     * A spinner with the "loading" text, not shown yet.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(context.getString(R.string.loading));
        return dialog;
    }
}
