package com.calvanix.photoeditor.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.Predicate;

/** Finding views under a root as the tests look for them: by type, by text. */
public final class Views {

    private Views() {
    }

    /** The first shown view under root whose text is text, or null. */
    public static TextView findText(View root, String text) {
        return first(root, TextView.class, view -> view.isShown() && text.contentEquals(view.getText()));
    }

    /** The first view under root of the given type, or null. */
    public static <V extends View> V find(View root, Class<V> type) {
        return first(root, type, view -> true);
    }

    /** The first view under root, root included, of the given type that passes test, or null. */
    public static <V extends View> V first(View root, Class<V> type, Predicate<V> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = first(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
