/*
 * Robolectric tests of FansActivity's follower and following lists against BackendStandIn's social
 * data. A row opens that user's profile, scrolling to the end fetches the next page, and
 * unfollowing through a confirmation dialog updates both the row and the server. Users are created
 * and signed in through SocialTesting. The follow calls made through ApiFactory before the
 * activity opens shape what the lists show.
 */
package com.calvanix.photoeditor.feed.fans;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static com.calvanix.photoeditor.testing.Views.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.feed.user.UserActivity;
import com.calvanix.photoeditor.model.ugc.User;
import com.calvanix.photoeditor.social.SocialTesting;
import com.calvanix.photoeditor.testing.BackendStandIn;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FansActivityTest {
    /**
     * As a class rule it wraps the whole class, so all tests share one BackendStandIn.
     */
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    /**
     * Runs before each test, so each test starts from a reset ClickGuard.
     */
    @Before
    public void resetClickGuard() throws Exception {
        ClickGuard.reset();
    }

    /**
     * The activity is built and set up but not kept; only its rv_fans list is returned for the
     * test to drive.
     */
    private static RecyclerView open(Intent intent) {
        View page = Robolectric.buildActivity(FansActivity.class, intent).setup().get().getWindow().getDecorView();
        return page.findViewById(R.id.rv_fans);
    }

    /** The row showing that user's name. */
    private static ViewGroup row(RecyclerView list, String name) {
        // findText gives the view showing the name, and its parent is taken as the row. The result
        // is null while the name isn't shown, so a caller can wait on it.
        View text = findText(list, name);
        return text == null ? null : (ViewGroup) text.getParent();
    }

    @Test
    public void followersListRowsOpenTheUsersProfile() throws Exception {
        SocialTesting.login("fans-reader");
        // Mia follows Leo in the stand-in's data
        RecyclerView list = open(new Intent().putExtra("user_id", 1002L).putExtra("is_followers", true));
        ViewGroup mia = await(() -> row(list, "Mia"));
        assertNotNull(mia);
        // Mia is Leo's only follower, so the adapter holds exactly one item.
        assertEquals(1, list.getAdapter().getItemCount());

        mia.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        // The profile is handed Mia's User object, whose id is 1001.
        assertEquals(1001, ((User) next.getSerializableExtra("user")).user_id);
    }

    @Test
    public void theNextPageComesAtTheEndOfTheList() throws Exception {
        long popular = SocialTesting.session("fans-popular");
        // Each fan gets a session of their own before following, giving 22 distinct followers.
        for (int i = 0; i < 22; i++) {
            SocialTesting.session("fans-fan-" + i);
            ApiFactory.getUgcApi().follow(popular, 303).a();
        }
        SocialTesting.login("fans-visitor");
        RecyclerView list = open(new Intent().putExtra("user_id", popular).putExtra("is_followers", true));
        // A first page of 20 followers is expected before any scrolling.
        assertNotNull(await(() -> list.getAdapter().getItemCount() == 20 ? Boolean.TRUE : null));

        // Scrolling a distance far beyond the list's height reaches its end and triggers the next
        // page load.
        list.scrollBy(0, 100000);
        // the page after the first 20: two more followers (20 and the loading row make 21)
        assertNotNull(await(() -> list.getAdapter().getItemCount() == 22 ? Boolean.TRUE : null));
    }

    @Test
    public void unfollowAfterConfirmationLeavesTheFollowingList() throws Exception {
        // The id login returns is used at the end to read this user's following list from the
        // server.
        long me = SocialTesting.login("fans-follower");
        ApiFactory.getUgcApi().follow(1001, 303).a();
        ApiFactory.getUgcApi().follow(1002, 303).a();
        // With no user_id and is_followers false, the signed-in user's own following list opens.
        RecyclerView list = open(new Intent().putExtra("is_followers", false));
        assertNotNull(await(() -> row(list, "Leo")));
        assertEquals(2, list.getAdapter().getItemCount());

        // Tapping Leo's Following button asks for confirmation before anything is unfollowed.
        findText(row(list, "Leo"), "Following").performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The row turns back to "Follow" once the unfollow has completed.
        assertNotNull(await(() -> findText(row(list, "Leo"), "Follow")));
        // The server now lists only Mia among the users followed.
        assertEquals(1, ApiFactory.getUgcApi().getFollowing(me, 0).a().e().data.users.size());
        assertEquals("Mia", ApiFactory.getUgcApi().getFollowing(me, 0).a().e().data.users.get(0).name);
    }
}
