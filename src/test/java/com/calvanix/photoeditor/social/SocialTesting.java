package com.calvanix.photoeditor.social;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.social.data.AccountManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.Supplier;

/** What the social tests share: a fresh account state, sign-ins, and waiting on the app. */
public final class SocialTesting {

    private SocialTesting() {
    }

    /** A new AccountManager for this test's application (the singleton outlives a test). */
    public static void resetAccount() throws Exception {
        Field instance = AccountManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Signs in through AccountManager, as SSOActivity does, with a Twitter token; the user id. */
    public static long login(String token) throws Exception {
        resetAccount();
        AccountManager.getInstance().requestLogin(RuntimeEnvironment.getApplication(), "twitter", 11227,
                token, "secret", null);
        await(() -> AccountManager.getInstance().isLoggedIn() ? Boolean.TRUE : null);
        return AccountManager.getInstance().getUserId();
    }

    /** Opens a stand-in session for another account (AccountManager untouched); its user id. */
    public static long session(String token) throws Exception {
        return ApiFactory.getUgcApi().ssoCallback("twitter", 11227, token, null, null).a().e().data.user_id;
    }

    /** The first shown view under root whose text is text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root of the given type, or null. */
    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
