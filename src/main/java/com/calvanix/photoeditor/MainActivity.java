/*
 * Camera screen that shows NewUICameraFragment only after a permission pass succeeds. onCreate
 * counts launches, stores first and current launch times, copies the container size into
 * IllustratorDimens and runs showPermissionDialog. When PermissionUtils.checkPermissions returns
 * true, the ActivityPermissionHelper dialog is shown and the fragment is removed. Otherwise
 * LazyInitTask sends the relaunch event and cleans files off the main thread, then adds the
 * fragment under the tag camera_fragment. Touches and back and volume keys are routed to that
 * fragment, and onStop logs the permission state when this activity is on top of ActivityStack.
 */
package com.calvanix.photoeditor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.appsflyer.adx.custom.utils.AppUtils;
import com.bytedance.article.common.utility.Logger;
import com.calvanix.photoeditor.base.BaseActivity;
import com.calvanix.photoeditor.camera.NewUICameraFragment;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.crosspromotion.CrossPromotionDialog;
import com.calvanix.photoeditor.helper.ActivityPermissionHelper;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.ActivityResumeHelper;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.IllustratorDimens;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.lifecycle.ActivityStack;
import com.calvanix.photoeditor.notification.ToolbarService;
import com.calvanix.photoeditor.util.PermissionUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.RuntimePermissions;
import permissions.dispatcher.a_2;

@RuntimePermissions
public class MainActivity extends BaseActivity implements CrossPromotionDialog.DismissListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Lets the first onResume skip the permission check that onCreate has just run.
     */
    private boolean firstResume = true;
    /**
     * Created on first need and then reused; a non-null listener from any caller replaces its
     * click handler.
     */
    private ActivityPermissionHelper settingsDialog;
    /**
     * elapsedRealtime is monotonic, so the fragment gets a start time that wall-clock changes
     * cannot shift.
     */
    private long startTimeMillis;
    /**
     * Stops a second LazyInitTask from starting; only removeCameraFragment resets it, and only
     * when a fragment was actually there.
     */
    private boolean lazyInitStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.showRate(this);
        // Brought to front: an instance is already running
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning here skips the launch counting and setup below, so this instance changes
            // no counters.
            finish();
            return;
        }
        this.startTimeMillis = SystemClock.elapsedRealtime();
        overridePendingTransition(0, 0);
        setPageName("camera");
        int appLaunchTimes = this.mainHelper.getAppUsedNum();
        // Example: a stored count of 4 becomes 5, and 5 is logged.
        this.mainHelper.setAppUsedNum(appLaunchTimes + 1);
        Logger.d(TAG, "app used num: " + (appLaunchTimes + 1));
        // -1 means unset, so the first launch time is written once and kept after that.
        if (this.mainHelper.getFirstLaunchTime() == -1) {
            this.mainHelper.setFirstLaunchTime(System.currentTimeMillis());
        }
        this.mainHelper.setCurrentLaunchTime(System.currentTimeMillis());
        setContentView(R.layout.activity_camera);
        View fragmentContainer = findViewById(R.id.fragment_content);
        // post runs after the first layout pass; reading the size directly in onCreate would give
        // 0 by 0.
        fragmentContainer.post(() -> {
            IllustratorDimens.viewWidth = fragmentContainer.getWidth();
            IllustratorDimens.viewHeight = fragmentContainer.getHeight();
        });
        // Above LOLLIPOP_MR1 (API 23 and up) permissions are requested at runtime. On older
        // versions the dialog button opens the system permission settings instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            showPermissionDialog(view -> CameraPermissionHelper.requestCameraPermission(this));
        } else {
            showPermissionDialog(view -> PermissionUtils.openRomPermissionSettings(this));
        }
        startService(new Intent(this, ToolbarService.class));
    }

    @Override // android.app.Activity, android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper acts only on request code 1, the code it uses itself.
        CameraPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @NeedsPermission
    void showCamera() {
        Logger.d(TAG, "showCamera");
        showPermissionDialog(view -> CameraPermissionHelper.requestCameraPermission(this));
    }

    @OnPermissionDenied
    void onCameraDenied() {
        Logger.d(TAG, "onCameraDenied");
        showPermissionDialog(view -> CameraPermissionHelper.requestCameraPermission(this));
    }

    @OnShowRationale
    void onShowRationale(a_2 request) {
        Logger.d(TAG, "showRationaleForCamera");
        request.a();
        removeCameraFragment();
    }

    /**
     * If no fragment exists yet, lazyInitStarted stays as it is, so a task already running still
     * adds the fragment when it finishes.
     */
    private void removeCameraFragment() {
        Fragment fragment = findCameraFragment();
        if (fragment != null) {
            // commitAllowingStateLoss avoids IllegalStateException when this runs after state is
            // saved; the removal can then be lost on restore.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            this.lazyInitStarted = false;
        }
    }

    @OnNeverAskAgain
    void onCameraNeverAskAgain() {
        Logger.d(TAG, "onCameraNeverAskAgain");
        // The system dialog will no longer appear, so the button leads to the system permission
        // settings.
        showPermissionDialog(view -> PermissionUtils.openRomPermissionSettings(this));
    }

    public void showCameraFragment() {
        Logger.d(TAG, "showCameraFragment");
        // A color of 0 is fully transparent, so the window background no longer shows behind the
        // camera view.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        NewUICameraFragment childFragment = new NewUICameraFragment();
        childFragment.setNavigateParams(getIntent().getExtras());
        childFragment.setStartTime(this.startTimeMillis);
        // The tag must stay equal to the one findCameraFragment looks up, or the touch, key and
        // intent routing stops finding the fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, childFragment, "camera_fragment").commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        Logger.d(TAG, "onResume>>");
        super.onResume();
        if (!isFinishing()) {
            if (this.firstResume) {
                this.firstResume = false;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Passing null keeps the listener already set on the dialog. The pass runs on
                // every later resume, such as a return from settings, so a newly granted
                // permission starts the camera.
                showPermissionDialog((View.OnClickListener) null);
            } else {
                showPermissionDialog((View.OnClickListener) null);
            }
            ActivityResumeHelper.onResume(this);
            Logger.d(TAG, "onResume<<");
        }
    }

    @Override // android.app.Activity
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a camera fragment is present and its countdown runs, every touch is dropped.
        Fragment fragment = findCameraFragment();
        if (fragment == null || !(fragment instanceof NewUICameraFragment)) {
            return super.dispatchTouchEvent(ev);
        }
        NewUICameraFragment cameraFragment = (NewUICameraFragment) fragment;
        if (!cameraFragment.canRecord()) {
            // Returning false without calling super drops the event before it reaches any view.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override // android.app.Activity
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = findCameraFragment();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is always consumed. With no camera fragment nothing happens; with one, the
                // activity goes back only if the fragment returns false.
                if (fragment != null && (fragment instanceof NewUICameraFragment)) {
                    NewUICameraFragment cameraFragment = (NewUICameraFragment) fragment;
                    if (!cameraFragment.onBackPressed()) {
                        onBackPressed();
                    }
                }
                return true;
            // Volume keys go to the fragment only while it can record. Otherwise false leaves
            // the key unconsumed. super.onKeyDown is never called.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (fragment != null && (fragment instanceof NewUICameraFragment)) {
                    NewUICameraFragment cameraFragment = (NewUICameraFragment) fragment;
                    if (cameraFragment.canRecord()) {
                        return cameraFragment.onVolumePressed();
                    }
                }
                break;
        }
        // Keys not handled above, and volume keys the fragment did not take, are reported as
        // unhandled.
        return false;
    }

    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls, including the one in showCameraFragment, see
        // the new extras.
        setIntent(intent);
        // If the fragment is not added yet, the new extras are read when showCameraFragment
        // creates it.
        refreshCameraFragment();
        Logger.e(TAG, "onNewIntent");
    }

    private void refreshCameraFragment() {
        Fragment fragment = findCameraFragment();
        if (fragment != null && (fragment instanceof NewUICameraFragment)) {
            NewUICameraFragment cameraFragment = (NewUICameraFragment) fragment;
            cameraFragment.setNavigateParams(getIntent().getExtras());
        }
    }

    private Fragment findCameraFragment() {
        return getSupportFragmentManager().findFragmentByTag("camera_fragment");
    }

    /**
     * Central permission gate, called from onCreate, onResume and the permission callbacks. A true
     * result from checkPermissions shows the dialog and removes the camera; a false one dismisses
     * the dialog and starts the lazy setup at most once.
     */
    private void showPermissionDialog(View.OnClickListener listener) {
        boolean invalidPermission = PermissionUtils.checkPermissions(this);
        if (invalidPermission) {
            if (this.settingsDialog == null) {
                this.settingsDialog = PermissionUtils.createPermissionHelper(this);
            }
            if (listener != null) {
                this.settingsDialog.setClickListener(listener);
            }
            if (!this.settingsDialog.isShowing()) {
                this.settingsDialog.show();
            }
            removeCameraFragment();
        } else {
            if (this.settingsDialog != null && this.settingsDialog.isShowing()) {
                this.settingsDialog.dismiss();
            }
            if (!this.lazyInitStarted) {
                this.lazyInitStarted = true;
                // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind
                // other AsyncTasks on the default serial executor.
                new LazyInitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (ActivityStack.getTopActivity().equals(this)) {
                // Each value is stored as the string "true" or "false"; a JSONException skips the
                // whole event.
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("notification", String.valueOf(PermissionUtils.isNotificationEnabled(getApplicationContext())));
                jsonParams.put("camera", String.valueOf(PermissionUtils.hasCamera));
                jsonParams.put("records", String.valueOf(PermissionUtils.hasAudio));
                jsonParams.put("storage", String.valueOf(PermissionUtils.hasStorage));
                jsonParams.put("album", String.valueOf(PermissionUtils.hasStorage));
                jsonParams.put("location", String.valueOf(PermissionUtils.isOverlayAllowed(getApplicationContext())));
                DefaultEventLogger.logEvent("access", jsonParams);
            }
        } catch (JSONException e) {
        }
    }

    @Override // com.calvanix.photoeditor.crosspromotion.CrossPromotionDialog.DismissListener
    public void onDialogDismiss(DialogInterface dialog) {
        // Does the same resume work that onResume does once the dialog closes.
        ActivityResumeHelper.onResume(this);
    }

    /**
     * Holds the activity weakly so the background work does not keep it alive. It returns nothing,
     * and the activity is checked again before the fragment is added.
     */
    private static class LazyInitTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<MainActivity> activityRef;

        public LazyInitTask(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Context context = this.activityRef.get();
            if (context != null) {
                long start = System.currentTimeMillis();
                AppsFlyerTracker.sendRelaunchEvent(context);
                // The application context is passed so the cleanup is not tied to this activity's
                // lifetime.
                if (FileUtils.needsCleanup(context.getApplicationContext())) {
                    FileUtils.cleanup(context.getApplicationContext());
                }
                long end = System.currentTimeMillis();
                Logger.d(MainActivity.TAG, "LazyInitTask time consume --> " + (end - start));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            MainActivity activity = this.activityRef.get();
            // Adding a fragment to a finishing or destroyed activity would be pointless or fail,
            // so the camera is shown only while it is live.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.showCameraFragment();
            }
        }
    }
}
