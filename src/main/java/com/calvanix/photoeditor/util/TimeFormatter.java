package com.calvanix.photoeditor.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Times of server items for display.
 */
public class TimeFormatter {

    /** A server time (epoch seconds) relative to now, such as "5 minutes ago". */
    public static String format(Context context, long seconds) {
        return DateUtils.getRelativeTimeSpanString(seconds * 1000L, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
