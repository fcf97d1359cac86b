/*
 * Shows a dialog with a close control and three sign-in choices and forwards each choice to a
 * LoginListener. Clicks reach onViewClicked through ButterKnife bindings set up in onCreate; the
 * close control dismisses the dialog itself, while the three choices only call the listener and
 * leave the dialog open. Without a listener set, the three choices do nothing.
 */
package com.calvanix.photoeditor.social;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calvanix.photoeditor.R;

public class LoginDialog extends Dialog {

    LoginListener listener = null;

    public LoginDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);
        // Must follow setContentView, because the binding looks up the close and choice views in
        // the inflated layout and fails if any of them is missing.
        ButterKnife.bind(this);
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @OnClick({R.id.iv_close, R.id.rl_facebook, R.id.rl_twitter, R.id.rl_google})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.rl_facebook:
                if( listener != null){
                    listener.onFacebookClick();
                }
                break;
            case R.id.rl_twitter:
                if( listener != null){
                    listener.onTwitterClick();
                }
                break;
            case R.id.rl_google:
                if( listener != null){
                    listener.onGoogleClick();
                }
                break;
            default:
                break;
        }
    }


    public interface LoginListener{

        void onFacebookClick();

        void onTwitterClick();

        void onGoogleClick();
    }
}
