/*
 * Provides null-aware checks in which a null or zero-length sequence counts as empty, and
 * isNotEmpty is its exact negation.
 */
package com.calvanix.photoeditor.upload.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return isNull(str) || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isNull(Object object) {
        return object == null;
    }
}
