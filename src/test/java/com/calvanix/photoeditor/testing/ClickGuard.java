package com.calvanix.photoeditor.testing;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

/**
 * ButterKnife ignores clicks on bound views until a reset it posts to the main looper runs; a reset
 * left over by an earlier test never runs, as each test starts with an empty looper. Tests that
 * click bound views call reset() first.
 */
public final class ClickGuard {
    private ClickGuard() {
    }

    public static void reset() throws ReflectiveOperationException {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }
}
