package com.calvanix.photoeditor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.d;
import com.bytedance.retrofit2.t;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.calvanix.photoeditor.model.GetUserInfoResponse;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.model.TTSettingsResponse;
import com.calvanix.photoeditor.testing.BackendStandIn;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

// TODO(#4): run under the app's own start once EyeUApplication compiles
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiClientTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    /** Built as ApiFactory.getOrCreateApi builds them (ApiFactory waits for EyeuApi's and ArtEffectApi's models). */
    private static <T> T api(String host, Class<T> type) {
        return RetrofitUtils.a(RetrofitUtils.b(BackendUrls.resolve(host), new com.bytedance.ttnet.c.a_2(), null), type);
    }

    @Test
    public void settingsFetchParsesTheRegionsFlagsOnTheMainThread() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        api("http://192.168.11.64", TTSettingsApi.class).getSettings("in")
                .a(new d<ResponseData<TTSettingsResponse>>() {
                    @Override
                    public void a(b_2<ResponseData<TTSettingsResponse>> call, t<ResponseData<TTSettingsResponse>> response) {
                        thread.set(Thread.currentThread());
                        result.set(response);
                    }

                    @Override
                    public void a(b_2<ResponseData<TTSettingsResponse>> call, Throwable error) {
                        result.set(error);
                    }
                });

        @SuppressWarnings("unchecked")
        t<ResponseData<TTSettingsResponse>> response = (t<ResponseData<TTSettingsResponse>>) BackendStandIn.await(result);
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertTrue(response.e().isSuccess());
        TTSettingsResponse.FaceSwapTest faceSwap = response.e().data.app.eyeu_app_setting.face_swap;
        assertEquals(1, faceSwap.face_swap_enable);
        assertEquals(0, faceSwap.popup_enable);
    }

    @Test
    public void loginSessionCookieCarriesToTheNextSocialCall() throws Exception {
        UgcApi ugc = api("https://social.example", UgcApi.class);
        t<ResponseData<GetUserInfoResponse>> before = ugc.getUserInfo().a();
        assertFalse(before.d());

        t<ResponseData<GetUserInfoResponse>> login = ugc.ssoCallback("facebook", 1, "token-1", null, "3600").a();
        assertTrue(login.e().isSuccess());

        // another client of the same server, as every ApiFactory getter makes its own
        t<ResponseData<GetUserInfoResponse>> info = api("https://social.example", UgcApi.class).getUserInfo().a();
        assertTrue(info.d());
        assertEquals(login.e().data.user_id, info.e().data.user_id);
    }
}
