package com.calvanix.photoeditor.social;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.api.BackendUrls;
import com.calvanix.photoeditor.model.GetUserInfoResponse;
import com.calvanix.photoeditor.social.data.AccountManager;
import com.calvanix.photoeditor.testing.BackendStandIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    @Before
    public void resetClickGuard() throws Exception {
        // Re-enables ButterKnife's click debounce, so the rows take their taps.
        ClickGuard.reset();
    }

    /** Opens the login dialog and taps a provider's row; the dialog. */
    private static Dialog tapProvider(ActivityController<SSOActivity> controller, int row) {
        // setup() has already shown the login dialog, so the latest dialog is that dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog);
        dialog.findViewById(row).performClick();
        return dialog;
    }

    @Test
    public void eachProviderLogsInAsThisMachinesAccountAndCloses() throws Exception {
        String[] platforms = {"facebook", "twitter", "google"};
        int[] rows = {R.id.rl_facebook, R.id.rl_twitter, R.id.rl_google};
        for (int i = 0; i < rows.length; i++) {
            // A fresh AccountManager for each provider keeps one login from carrying into the
            // next.
            SocialTesting.resetAccount();
            ActivityController<SSOActivity> controller = Robolectric.buildActivity(SSOActivity.class).setup();
            SSOActivity activity = controller.get();
            tapProvider(controller, rows[i]);
            // This is null when the row signs in without starting another activity.
            ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
            if (signIn != null) {
                // Google's sign-in screen answers the activity
                Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
                shadowOf(activity).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
            }
            // The platform name labels which provider failed.
            assertTrue(platforms[i], await(() -> activity.isFinishing() ? Boolean.TRUE : null) != null);

            AccountManager account = AccountManager.getInstance();
            GetUserInfoResponse me = ApiFactory.getUgcApi().getUserInfo().a().e().data;
            assertTrue(account.isLoggedIn());
            assertEquals(me.user_id, account.getUserId());
            // The expected name is the platform, then " user ", then the id.
            assertEquals(platforms[i] + " user " + me.user_id, account.getUserName());
            assertTrue(account.getUser().loginPlatforms.contains(platforms[i]));
            // Destroys this round's screen before the next round builds another.
            controller.destroy();
        }
    }

    @Test
    public void failedLoginHidesTheLoadingDialogAndStaysOnTheLoginDialog() throws Exception {
        SocialTesting.resetAccount();
        // Nothing listens on port 1 of loopback, so the connection fails and so does the login.
        System.setProperty(BackendUrls.PROPERTY, "http://127.0.0.1:1");
        try {
            ActivityController<SSOActivity> controller = Robolectric.buildActivity(SSOActivity.class).setup();
            Dialog login = tapProvider(controller, R.id.rl_twitter);
            Dialog loading = ShadowDialog.getLatestDialog();
            // A second, loading dialog is shown on top of the login dialog.
            assertTrue(loading != login && loading.isShowing());

            // Waits until the loading dialog is dismissed after the failure.
            assertTrue(await(() -> loading.isShowing() ? null : Boolean.TRUE) != null);
            assertTrue(login.isShowing());
            assertFalse(controller.get().isFinishing());
            assertFalse(AccountManager.getInstance().isLoggedIn());
        } finally {
            System.setProperty(BackendUrls.PROPERTY, BACKEND.url());
        }
    }
}
