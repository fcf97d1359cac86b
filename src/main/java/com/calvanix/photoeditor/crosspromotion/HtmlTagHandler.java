package com.calvanix.photoeditor.crosspromotion;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

/**
 * Lays out the list tags of the promotion text, which Html leaves to a handler before Android 7:
 * each li starts a new line with a bullet in the text's own color.
 */
public class HtmlTagHandler implements Html.TagHandler {
    private final int bulletGap;
    private final int bulletColor;
    private int itemStart = -1;

    public HtmlTagHandler(Context context, ColorStateList textColors) {
        bulletGap = Math.round(6 * context.getResources().getDisplayMetrics().density);
        bulletColor = textColors.getDefaultColor();
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if ("ul".equalsIgnoreCase(tag) || "ol".equalsIgnoreCase(tag)) {
            startLine(output);
        } else if ("li".equalsIgnoreCase(tag)) {
            if (opening) {
                startLine(output);
                itemStart = output.length();
            } else if (itemStart >= 0) {
                startLine(output);
                output.setSpan(new BulletSpan(bulletGap, bulletColor), itemStart, output.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemStart = -1;
            }
        }
    }

    private static void startLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
