/*
 * Robolectric tests of FollowActivity's feed of posts from followed authors. They page through
 * BackendStandIn's data until the load-complete text appears, and check the redirect to
 * SSOActivity when no one is signed in. Posts are made through ApiFactory as the author before the
 * reader signs in and follows. The feed list is found by type in the activity's view tree.
 */
package com.calvanix.photoeditor.feed.follow;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static com.calvanix.photoeditor.testing.Views.find;
import static com.calvanix.photoeditor.testing.Views.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.api.UgcApi;
import com.calvanix.photoeditor.feed.follow.view.FeedLoadMoreRecycleView;
import com.calvanix.photoeditor.social.SSOActivity;
import com.calvanix.photoeditor.social.SocialTesting;
import com.calvanix.photoeditor.testing.BackendStandIn;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FollowActivityTest {
    /**
     * As a class rule it wraps the whole class, so all tests share one BackendStandIn.
     */
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    /** An author with that many posts, followed by a reader who is then signed in. */
    private static void followAuthorWithPosts(String name, int posts) throws Exception {
        UgcApi api = ApiFactory.getUgcApi();
        long author = SocialTesting.session(name);
        for (int i = 0; i < posts; i++) {
            // Each post points at an image file served under the backend's /files path.
            api.postImage("post " + i, BACKEND.url() + "/files/post_city.png").a();
        }
        SocialTesting.login(name + "-reader");
        // The reader follows the author after signing in, so the reader's feed holds the author's
        // posts.
        api.follow(author, 303).a();
    }

    /**
     * The activity is set up but not kept; only its FeedLoadMoreRecycleView, found by type, is
     * returned.
     */
    private static FeedLoadMoreRecycleView openFeed() {
        View page = Robolectric.buildActivity(FollowActivity.class).setup().get().getWindow().getDecorView();
        return find(page, FeedLoadMoreRecycleView.class);
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void pagesThroughTheFollowedPostsAndEndsWithNoMore() throws Exception {
        // 31 posts make one full page of 30 plus one more, so exactly two pages.
        followAuthorWithPosts("prolific", 31);
        FeedLoadMoreRecycleView list = openFeed();
        // The first page brings 30 posts.
        assertNotNull(await(() -> list.getAdapter().getItemCount() == 30 ? Boolean.TRUE : null));

        list.scrollBy(0, 100000);
        // Worked count: 31 - 30 = 1 post on the second page, after which there is nothing more to
        // load.
        assertNotNull(await(() -> list.getAdapter().getItemCount() == 31 ? Boolean.TRUE : null));
        assertNotNull(await(() -> findText(list.getRootView(), text(R.string.all_data_load_complete))));
    }

    @Test
    public void aFeedOfOnePageEndsWithNoMoreNotAFailure() throws Exception {
        // 12 posts are fewer than a page of 30, so the first response already holds everything.
        followAuthorWithPosts("occasional", 12);
        FeedLoadMoreRecycleView list = openFeed();
        assertNotNull(await(() -> list.getAdapter().getItemCount() == 12 ? Boolean.TRUE : null));

        // Scrolling to the end asks for more after the short first page.
        list.scrollBy(0, 100000);
        assertNotNull(await(() -> findText(list.getRootView(), text(R.string.all_data_load_complete))));
        // The absence of the click-to-load-more text shows the short page was read as the end, not
        // as a failed load.
        assertNull(findText(list.getRootView(), text(R.string.click_load_more)));
    }

    @Test
    public void loggedOutItOpensTheLogin() throws Exception {
        // Clearing both the account and the "user_login_data" preferences leaves no signed-in
        // user.
        SocialTesting.resetAccount();
        RuntimeEnvironment.getApplication().getSharedPreferences("user_login_data", 0).edit().clear().commit();
        // Opening the feed is enough to start the login.
        openFeed();
        assertEquals(SSOActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
