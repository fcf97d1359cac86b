/*
 * Error description carrying a title, message, code and display type, plus constants for string
 * keys, code values and display types.
 */
package com.calvanix.photoeditor.model;

public class ResponseMessage {
    public static final String CODE = "response_exception_code";
    public static final String MESSAGE = "response_exception_message";
    public static final String TITLE = "response_exception_title";
    public static final String TYPE = "response_show_type";

    /**
     * Failure codes run from 1 to 5, while success is -1 rather than 0.
     */
    public static final int CODE_PARAMERROR = 1;
    public static final int CODE_USERNOTLOGIN = 2;
    public static final int CODE_FAIL_SERVICE = 3;
    public static final int CODE_FAIL_BUSINESS = 4;
    public static final int CODE_FAIL_EXCEPTION = 5;
    public static final int CODE_SUCCESS = -1;

    /**
     * Display types: 1 dialog, 2 toast, -1 no display.
     */
    public static final int TYPE_DIALOG = 1;
    public static final int TYPE_TOAST = 2;
    public static final int TYPE_NO_DISPLAY = -1;
    public String errmsg;
    public int errcode;
    public int type;
    public String errtitle;

    /**
     * Arguments come in the order title, message, code, type, which differs from the field order.
     */
    public ResponseMessage(String errtitle, String errmsg, int errcode, int type) {
        this.errmsg = errmsg;
        this.errcode = errcode;
        this.errtitle = errtitle;
        this.type = type;
    }
}
