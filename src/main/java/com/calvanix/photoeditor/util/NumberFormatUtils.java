/*
 * Shortens a count into a short label: the plain number below 1000, whole thousands with "K" below
 * a million, and whole millions with "M" above that. Values under ten units keep one decimal
 * digit.
 */
package com.calvanix.photoeditor.util;

/**
 * 数字格式化
 */
public class NumberFormatUtils {

    public static String formatCount(int playCount) {
        String playCountFormat = "";
        if (playCount < 1000) {
            playCountFormat = playCount + "";
        } else if (playCount >= 1000 && playCount < 1000000) {
            int playCountWAN = playCount / 1000;
            if (playCountWAN >= 10) {
                playCountFormat = playCountWAN + "K";
            } else {
                // The decimal digit is cut off, not rounded: 1999 gives 1999/1000 = 1 and (1999 -
                // 1000)/100 = 9, so "1.9K".
                playCountFormat = playCountWAN + "." + (playCount - playCountWAN * 1000) / 100 + "K";
            }

        } else {
            int playCountWAN = playCount / 1000000;
            if (playCountWAN >= 10) {
                playCountFormat = playCountWAN + "M";
            } else {
                playCountFormat = playCountWAN + "." + (playCount - playCountWAN * 1000000) / 100000 + "M";
            }
        }

        return playCountFormat;
    }
}
