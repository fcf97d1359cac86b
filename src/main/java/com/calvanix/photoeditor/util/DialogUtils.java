package com.calvanix.photoeditor.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.calvanix.photoeditor.common.dialog.AlertDialogHelper;

/**
 * Shows and hides the loading dialog. showLoading and showLoadingDialog are the same, and so are
 * dismiss and dismissDialog.
 */
public class DialogUtils {

    public static Dialog showLoading(Context context) {
        return showLoading(context, null);
    }

    /**
     * A null message keeps the default "loading" text.
     */
    public static Dialog showLoading(Context context, String message) {
        ProgressDialog dialog = AlertDialogHelper.createProgressDialog(context);
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static Dialog showLoadingDialog(Context context) {
        return showLoading(context, null);
    }

    public static Dialog showLoadingDialog(Context context, String message) {
        return showLoading(context, message);
    }

    /**
     * Does nothing for a null dialog or one no longer showing.
     */
    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        dismiss(dialog);
    }
}
