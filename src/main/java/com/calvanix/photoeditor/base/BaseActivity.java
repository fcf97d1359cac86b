/*
 * Shared base for the app's activities. On top of the dispatcher lifecycle it adds usage logging,
 * result routing, a reusable progress dialog and two local broadcast receivers. onCreate sets up
 * the page name, the settings helper and the receivers, and onDestroy removes the receivers again.
 * onResume records a start time that onPause turns into a duration event, and it also sends any
 * one-shot event carried by the launching intent. Subclasses handle results by overriding
 * onResultOk and onResultFail.
 */
package com.calvanix.photoeditor.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.calvanix.photoeditor.MainActivity;
import com.calvanix.photoeditor.common.dialog.AlertDialogHelper;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.ss.android.common.applog.AppLog;

public class BaseActivity extends PresenterActivity {
    /**
     * Used in the duration event key. It defaults to the subclass's simple name and can be
     * replaced through setPageName.
     */
    private String pageName;
    /**
     * elapsedRealtime at the last onResume, so a measured duration is not affected by wall clock
     * changes.
     */
    private long resumeTime;
    private boolean resumed = false;
    private ProgressDialog progressDialog;

    protected boolean destroyed = false;
    protected AppSettings mainHelper;
    private BroadcastReceiver exitReceiver;
    private BroadcastReceiver requestFailReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = getClass().getSimpleName();
        mainHelper = AppSettings.getInstance();
        AppLog.onActivityCreate(this);

        // Every live activity of this type registers its own copy, so one exit broadcast finishes
        // all of them; the isFinishing check skips activities that are already closing.
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isFinishing()) {
                    finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, new IntentFilter("com.ss.android.common.app.action.exit_app"));

        // A failed-request broadcast closes this activity's progress dialog if it is showing.
        requestFailReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getStringExtra("response_exception_title");
                intent.getStringExtra("response_exception_message");
                intent.getIntExtra("response_exception_code", 0);
                intent.getIntExtra("response_show_type", -1);
                dismissProgress();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(requestFailReceiver, new IntentFilter("com.ss.android.common.app.action.request_fail"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings helper sees every result before the hooks run. Any result code other than
        // RESULT_OK, including a cancel, goes to onResultFail.
        mainHelper.onActivityResult(this, requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            onResultOk(requestCode, data);
        } else {
            onResultFail(requestCode, data);
        }
    }

    @Override
    public boolean isDestroyed() {
        // The platform method exists from API 17. Below that, or if the call throws, the flag set
        // in onDestroy gives the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                return super.isDestroyed();
            } catch (Throwable t) {
                return destroyed;
            }
        } else {
            return destroyed;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receivers are registered in onCreate, so they are removed here to stop broadcasts
        // reaching a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(requestFailReceiver);
        destroyed = true;

        // Closes a dialog that is still visible so it does not outlive its activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (this instanceof MainActivity) {
            AppLog.onAppQuit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        resumeTime = SystemClock.elapsedRealtime();
        mainHelper.onActivityResume(this);

        AppLog.onResume(this);
        AppLog.activeUser(this);
        handleSendEvent();
    }

    void handleSendEvent() {
        try {
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("send_event")) {
                String eventPath = intent.getStringExtra("send_event");
                // onResume calls this method each time, so removing the extra makes the event fire
                // once per intent rather than on every later resume. A null or empty path sends
                // nothing.
                intent.removeExtra("send_event");
                if (!TextUtils.isEmpty(eventPath)) {
                    DefaultEventLogger.sendEvent(eventPath);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        mainHelper.onActivityPaused(this);

        // Milliseconds since the last onResume, cast to int. For example, a resume at 10000 and a
        // pause at 12500 log 2500 under "page_" plus the page name.
        int duration = (int) (SystemClock.elapsedRealtime() - resumeTime);
        if (duration > 0) {
            DefaultEventLogger.logEvent("page_" + pageName, "duration", duration);
        }
        AppLog.onPause(this);
    }

    protected void onResultOk(int requestCode, Intent data) {
    }

    protected void onResultFail(int requestCode, Intent data) {
    }

    protected void showProgress() {
        // The dialog is created once and reused by later calls; touches outside it do not close
        // it.
        if (progressDialog == null) {
            progressDialog = AlertDialogHelper.createProgressDialog(BaseActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
