/*
 * Generic response envelope with an error code, message, toast, typed data and an optional dialog.
 */
package com.calvanix.photoeditor.model;

import android.text.TextUtils;

public class ResponseData <T> {
    public int errcode;
    public String message;
    public String toast;
    public T data;
    public ResponseDialog dialog;

    /**
     * Success needs a non-empty message equal to "success" in any letter case, and errcode 0.
     */
    public boolean isSuccess() {
        return !TextUtils.isEmpty(message) && message.equalsIgnoreCase("success") && errcode == 0;
    }
}
