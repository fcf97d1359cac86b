package com.calvanix.photoeditor.social;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;

import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.social.data.AccountManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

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
}
