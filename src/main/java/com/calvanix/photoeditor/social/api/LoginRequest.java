package com.calvanix.photoeditor.social.api;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.collection.e;
import com.bytedance.common.utility.g;
import com.bytedance.retrofit2.t;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.model.GetUserInfoResponse;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.model.ThirdPartyLoginUserInfo;
import com.calvanix.photoeditor.model.ugc.User;

/**
 * Sends a third-party sign-in token to the server on its own thread and posts message 1001 to the
 * handler: obj is the signed-in User, or null when the server refused or could not be reached.
 */
public class LoginRequest extends Thread {
    private static final String TAG = "LoginRequest";

    private final e handler;
    private final String platform;
    private final int platformAppId;
    private final String accessToken;
    private final String accessTokenSecret;
    private final String expiresIn;

    public LoginRequest(Context context, e handler, String platform, int platformAppId,
                        String accessToken, String accessTokenSecret, String expiresIn) {
        super(TAG);
        this.handler = handler;
        this.platform = platform;
        this.platformAppId = platformAppId;
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
        this.expiresIn = expiresIn;
    }

    @Override
    public void run() {
        User user = null;
        try {
            t<ResponseData<GetUserInfoResponse>> response = ApiFactory.getUgcApi()
                    .ssoCallback(platform, platformAppId, accessToken, accessTokenSecret, expiresIn).a();
            if (response != null && response.d() && response.e() != null
                    && response.e().isSuccess() && response.e().data != null) {
                user = toUser(response.e().data);
            } else {
                g.e(TAG, "login refused: " + platform);
            }
        } catch (Throwable tr) {
            g.a(TAG, "login failed: " + platform, tr);
        }

        Message msg = handler.obtainMessage(1001);
        msg.obj = user;
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }

    private static User toUser(GetUserInfoResponse info) {
        User user = new User();
        user.user_id = info.user_id;
        user.name = !TextUtils.isEmpty(info.screen_name) ? info.screen_name : info.name;
        user.avatar_url = info.avartar_url;
        if (info.connects != null) {
            for (ThirdPartyLoginUserInfo connect : info.connects) {
                if (connect != null && !TextUtils.isEmpty(connect.platform)) {
                    user.loginPlatforms.add(connect.platform);
                }
            }
        }
        return user;
    }
}
