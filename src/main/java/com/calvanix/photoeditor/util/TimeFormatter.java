package com.calvanix.photoeditor.util;

import android.content.Context;
import android.text.format.DateUtils;

/** Message times as the device's language says them: "5 minutes ago", "Yesterday", a date. */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** seconds: a server time in seconds since the epoch. */
    public static String format(Context context, long seconds) {
        long millis = seconds * 1000L;
        long now = System.currentTimeMillis();
        if (now - millis < DateUtils.MINUTE_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.SECOND_IN_MILLIS).toString();
        }
        if (now - millis < DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE);
    }
}
