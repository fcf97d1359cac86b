// Stand-in for play-services-auth's sign-in screen (that library is not part of this build): it
// signs in with the Google account of this machine at once and answers RESULT_OK with the
// account's ID token in the extra "id_token".
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_ID_TOKEN = "id_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID_TOKEN,
                "google-id-token:" + System.getProperty("user.name", "local")));
        finish();
    }
}
