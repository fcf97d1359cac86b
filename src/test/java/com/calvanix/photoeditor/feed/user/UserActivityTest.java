/*
 * Robolectric tests of UserActivity, the profile screen, against BackendStandIn's social data.
 * They cover listing a user's posts, following and unfollowing with the server's state checked,
 * paging to the end, surviving recreation, and sending a logged-out tap to SSOActivity. Each
 * profile is opened through UserActivity.start from a plain activity. The recorded intent then
 * builds the real activity, so its extras are exactly those start sets.
 */
package com.calvanix.photoeditor.feed.user;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static com.calvanix.photoeditor.testing.Views.find;
import static com.calvanix.photoeditor.testing.Views.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.feed.follow.view.FeedLoadMoreRecycleView;
import com.calvanix.photoeditor.model.ugc.User;
import com.calvanix.photoeditor.social.SSOActivity;
import com.calvanix.photoeditor.social.SocialTesting;
import com.calvanix.photoeditor.testing.BackendStandIn;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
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
     * Leo's id in the backend's data, where Leo has two posts.
     */
    private static final long LEO = 1002;

    /** Leo's profile, started as the app starts it. */
    private static View openLeo() {
        return open(LEO, "Leo");
    }

    private static View open(long id, String name) {
        Application app = RuntimeEnvironment.getApplication();
        // Only the id and name are set on the User handed to start.
        User user = new User();
        user.user_id = id;
        user.name = name;
        // A created bare Activity serves as the context that start launches from.
        UserActivity.start(Robolectric.buildActivity(Activity.class).create().get(), user);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The intent start produced, read back from the application shadow, builds the profile
        // that is returned.
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get().getWindow().getDecorView();
    }

    private static int isFollowing() throws Exception {
        // Reads from the server whether the signed-in user follows Leo: 1 after a follow, 0 after
        // an unfollow.
        return ApiFactory.getUgcApi().userHome(LEO).a().e().data.user.is_following;
    }

    @Test
    public void listsTheUsersPostsAndFollowsAndUnfollowsOnTheServer() throws Exception {
        SocialTesting.login("profile-viewer");
        View page = openLeo();
        FeedLoadMoreRecycleView posts = find(page, FeedLoadMoreRecycleView.class);
        // Leo's two posts fill the list.
        assertNotNull(await(() -> posts.getAdapter().getItemCount() == 2 ? Boolean.TRUE : null));

        // The button's text switches from Follow to Following once the follow completes.
        findText(page, "Follow").performClick();
        assertNotNull(await(() -> findText(page, "Following")));
        // The server agrees that the follow took effect.
        assertEquals(1, isFollowing());

        findText(page, "Following").performClick();
        // A second tap unfollows, and both the button and the server go back.
        assertNotNull(await(() -> findText(page, "Follow")));
        assertEquals(0, isFollowing());
    }

    @Test
    public void morePostsLoadAtTheEndUntilNoMore() throws Exception {
        long author = SocialTesting.session("profile-author");
        // The author makes 21 posts, one more than a page of 20.
        for (int i = 0; i < 21; i++) {
            ApiFactory.getUgcApi().postImage("post " + i, BACKEND.url() + "/files/post_city.png").a();
        }
        SocialTesting.login("profile-reader");
        View page = open(author, "author");
        FeedLoadMoreRecycleView posts = find(page, FeedLoadMoreRecycleView.class);
        // The first page brings 20 posts.
        assertNotNull(await(() -> posts.getAdapter().getItemCount() == 20 ? Boolean.TRUE : null));

        posts.scrollBy(0, 100000);
        // Worked count: 21 - 20 = 1 post on the second page.
        assertNotNull(await(() -> posts.getAdapter().getItemCount() == 21 ? Boolean.TRUE : null));
        // After the last page, the load-complete text is shown.
        assertNotNull(await(() -> findText(page, page.getContext().getString(R.string.all_data_load_complete))));
    }

    @Test
    public void aRotatedProfileStaysOpenWithTheUsersPosts() throws Exception {
        SocialTesting.login("profile-rotator");
        User user = new User();
        user.user_id = LEO;
        user.name = "Leo";
        UserActivity.start(Robolectric.buildActivity(Activity.class).create().get(), user);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class, intent).setup();
        // recreate destroys and rebuilds the activity, as a rotation does; the rebuilt profile
        // must neither finish nor lose its posts.
        controller.recreate();
        assertFalse(controller.get().isFinishing());
        // The list is looked up again on the rebuilt activity, because the old views were
        // destroyed along with it.
        FeedLoadMoreRecycleView posts = find(controller.get().getWindow().getDecorView(), FeedLoadMoreRecycleView.class);
        assertNotNull(await(() -> posts.getAdapter().getItemCount() == 2 ? Boolean.TRUE : null));
    }

    @Test
    public void followWhileLoggedOutOpensTheLogin() throws Exception {
        SocialTesting.resetAccount();
        // Clearing both the account and the "user_login_data" preferences leaves no signed-in
        // user.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_login_data", 0).edit().clear().commit();
        View page = openLeo();
        // With no one signed in, tapping Follow must start the login.
        findText(page, "Follow").performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SSOActivity.class.getName(), next.getComponent().getClassName());
    }
}
