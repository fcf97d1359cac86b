/*
 * Runs two ApiFactory calls against the BACKEND class rule. The art-style list must parse with its
 * first style named mosaic, a URL under the rule's url(), and canUse set. On one UgcApi,
 * getUserInfo's d() must be false before ssoCallback and true after it, and must report the same
 * user_id that the login returned.
 */
package com.calvanix.photoeditor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.retrofit2.t;
import com.calvanix.photoeditor.edit.artfilter.model.ArtFilter;
import com.calvanix.photoeditor.edit.artfilter.model.ArtFilterStyle;
import com.calvanix.photoeditor.model.GetUserInfoResponse;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.testing.BackendStandIn;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    @Test
    public void artStylesParseIntoUsableFilters() throws Exception {
        t<ArtFilterStyle> response = ApiFactory.getArtEffectApi().getArtFilterTypes().a();

        assertTrue(response.d());
        ArtFilter first = response.e().style_list.get(0);
        assertEquals("mosaic", first.style_name);
        // The URL is the failure message so a mismatch shows it; the cast assumes url holds a
        // String and throws ClassCastException otherwise.
        assertTrue(String.valueOf(first.url), ((String) first.url).startsWith(BACKEND.url() + "/filters.example/"));
        assertTrue("a style without needs is usable", first.canUse);
    }

    @Test
    public void loginSessionCookieCarriesToTheNextSocialCall() throws Exception {
        UgcApi ugc = ApiFactory.getUgcApi();
        t<ResponseData<GetUserInfoResponse>> before = ugc.getUserInfo().a();
        // Checked before logging in, so the later true result can only come from the ssoCallback
        // below.
        assertFalse(before.d());

        t<ResponseData<GetUserInfoResponse>> login = ugc.ssoCallback("facebook", 1, "token-1", null, "3600").a();
        assertTrue(login.e().isSuccess());

        t<ResponseData<GetUserInfoResponse>> info = ugc.getUserInfo().a();
        assertTrue(info.d());
        // Same user_id on both responses ties the user-info answer to this login.
        assertEquals(login.e().data.user_id, info.e().data.user_id);
    }
}
