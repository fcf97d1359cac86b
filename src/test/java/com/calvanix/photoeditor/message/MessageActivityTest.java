/*
 * Checks that MessageActivity's two pager tabs list social activity created through the UGC API.
 * One session posts an image. A second session follows the first user and likes that post. The
 * first user then logs in again and opens the screen.
 */
package com.calvanix.photoeditor.message;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static com.calvanix.photoeditor.testing.Views.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.api.UgcApi;
import com.calvanix.photoeditor.social.SocialTesting;
import com.calvanix.photoeditor.testing.BackendStandIn;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    @Test
    public void theTabsListTheLikesAndFollowsOfTheUser() throws Exception {
        UgcApi api = ApiFactory.getUgcApi();
        long me = SocialTesting.session("messages-me");
        // The chain ends in the new post's id. The image URL points at a file served under
        // BACKEND.url().
        long post = api.postImage("mine", BACKEND.url() + "/files/post_park.png").a().e().data.id;
        // From here the calls are made in the fan's session, so the follow and like below come
        // from the fan.
        long fan = SocialTesting.session("messages-fan");
        api.follow(me, 303).a();
        api.like(post).a();
        // The expected texts are built from the name the fan gets from its id.
        String fanName = "twitter user " + fan;
        // Logging in again must return the first user's id, so the screen below loads that user's
        // messages.
        assertEquals(me, SocialTesting.login("messages-me"));

        View page = Robolectric.buildActivity(MessageActivity.class).setup().get().getWindow().getDecorView();
        ViewPager pager = page.findViewById(R.id.social_message_pager);
        assertEquals("Likes", pager.getAdapter().getPageTitle(0));
        assertEquals("Followers", pager.getAdapter().getPageTitle(1));
        // The tab content loads asynchronously, so the text is awaited rather than looked up once.
        assertNotNull(await(() -> findText(pager, fanName + " liked your post")));

        // Moving to page 1 shows the followers tab, whose entry is awaited the same way.
        pager.setCurrentItem(1);
        assertNotNull(await(() -> findText(pager, fanName + " followed you")));
    }
}
