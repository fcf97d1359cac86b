package com.calvanix.photoeditor.feed.user;

import static com.calvanix.photoeditor.social.SocialTesting.await;
import static com.calvanix.photoeditor.social.SocialTesting.find;
import static com.calvanix.photoeditor.social.SocialTesting.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.feed.follow.view.FeedLoadMoreRecycleView;
import com.calvanix.photoeditor.model.ugc.User;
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
public class UserActivityTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    private static final long LEO = 1002;

    /** Leo's profile, started as the app starts it. */
    private static View openLeo() {
        Application app = RuntimeEnvironment.getApplication();
        User leo = new User();
        leo.user_id = LEO;
        leo.name = "Leo";
        UserActivity.start(Robolectric.buildActivity(Activity.class).create().get(), leo);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get().getWindow().getDecorView();
    }

    private static int isFollowing() throws Exception {
        return ApiFactory.getUgcApi().userHome(LEO).a().e().data.user.is_following;
    }

    @Test
    public void listsTheUsersPostsAndFollowsAndUnfollowsOnTheServer() throws Exception {
        SocialTesting.login("profile-viewer");
        View page = openLeo();
        FeedLoadMoreRecycleView posts = find(page, FeedLoadMoreRecycleView.class);
        assertNotNull(await(() -> posts.getAdapter().getItemCount() == 2 ? Boolean.TRUE : null));

        findText(page, "Follow").performClick();
        assertNotNull(await(() -> findText(page, "Following")));
        assertEquals(1, isFollowing());

        findText(page, "Following").performClick();
        assertNotNull(await(() -> findText(page, "Follow")));
        assertEquals(0, isFollowing());
    }

    @Test
    public void followWhileLoggedOutOpensTheLogin() throws Exception {
        SocialTesting.resetAccount();
        RuntimeEnvironment.getApplication().getSharedPreferences("user_login_data", 0).edit().clear().commit();
        View page = openLeo();
        findText(page, "Follow").performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SSOActivity.class.getName(), next.getComponent().getClassName());
    }
}
