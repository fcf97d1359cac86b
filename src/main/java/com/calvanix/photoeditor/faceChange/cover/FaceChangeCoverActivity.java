/*
 * Entry screen of the face-change flow. It wires FaceChangeCoverScreen's close event to finish and
 * its menu choice to FaceChangeCoverPresenter. It keeps a permission guide dialog in step with
 * PermissionUtils.checkPermissions. It forwards the picked or captured image path to
 * FaceChangeActivity. Permission requests go through CameraPermissionHelper, whose callbacks come
 * back to showCamera, onCameraDenied and showRationale.
 */
package com.calvanix.photoeditor.faceChange.cover;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.MvpActivity;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.ActivityResumeHelper;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.faceChange.FaceChangeActivity;
import com.calvanix.photoeditor.util.PermissionUtils;
import com.calvanix.photoeditor.helper.ActivityPermissionHelper;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class FaceChangeCoverActivity extends MvpActivity<FaceChangeCoverPresenter,FaceChangeCoverScreen> {
    private static final String TAG = FaceChangeCoverActivity.class.getSimpleName();
    /**
     * Lets onResume skip the first resume, because onCreate has just shown the dialog with its
     * listener.
     */
    private boolean firstResume = true;
    ActivityPermissionHelper permissionDialog = null;

    public static void start(Activity activity, String from){
        Intent intent = new Intent(activity, FaceChangeCoverActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g.b(TAG, "onCreate...");
        setContentView(R.layout.activity_change_face_cover);
        // The screen is built after setContentView because it binds views from the window's decor
        // view.
        screen = new FaceChangeCoverScreen(this);
        presenter = new FaceChangeCoverPresenter(this);

        //关闭按钮
        subscribe(screen.closeSubject, c -> {
            finish();
        });

        //菜单项点击
        subscribe(screen.menuSubject, c -> {
            presenter.onMenuItemClick(c);
        });

        DefaultEventLogger.logEvent("change_face_enter");


        // Above API 22 the dialog's action asks for runtime permissions. On older versions it
        // opens the ROM permission settings instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {//因为权限，弹出小窗口引导用户授权
            showPermissionDialog(v -> {
                CameraPermissionHelper.requestCamera(this);
            });
        } else {
            showPermissionDialog(v -> {
                PermissionUtils.openRomPermissionSettings(this);
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActivityResumeHelper.onResume(this);
        if (firstResume) {
            firstResume = false;
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {//因为权限，弹出小窗口引导用户授权
                // A null listener keeps the dialog's current listener, so a later resume only
                // re-checks whether to show or dismiss it. Both branches do the same thing.
                showPermissionDialog((View.OnClickListener) null);
            } else {
                showPermissionDialog((View.OnClickListener) null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the camera launched by FaceChangeCoverPresenter. Any other code,
        // including its gallery code 2, starts FaceChangeActivity with the "blbum" source string.
        // A result without RESULT_OK or without a non-empty imagePath extra is only logged.
        if (resultCode == Activity.RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("imagePath"))) {
            //转到编辑页
            if (requestCode == 1) {
                FaceChangeActivity.start(this, data.getStringExtra("imagePath"), "camera");
            } else {
                FaceChangeActivity.start(this, data.getStringExtra("imagePath"), "blbum");
            }
        } else {
            if (requestCode == 1) {
                g.b(TAG, "onActivityResult take photo fail...");
            } else {
                g.b(TAG, "onActivityResult select pic fail...");
            }
        }
    }

    /**
     * The dialog is created lazily and reused, so repeated calls only update its listener and
     * visibility. When checkPermissions returns false, a showing dialog is dismissed and nothing
     * is created.
     */
    private void showPermissionDialog(View.OnClickListener listener) {
        if (PermissionUtils.checkPermissions(this)) {
            if (permissionDialog == null) {
                permissionDialog = PermissionUtils.createPermissionHelper(this);
            }

            if (listener != null) {
                permissionDialog.setActionListener(listener);
            }

            if (!permissionDialog.isShowing()) {
                permissionDialog.show();
            }
        } else {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
        }
    }

    @NeedsPermission
    void showCamera() {
        Logger.d(TAG, "showCamera");
        // The dialog is refreshed here too, which dismisses it once checkPermissions returns
        // false.
        showPermissionDialog((View.OnClickListener) view -> CameraPermissionHelper.requestCamera(this));
    }

    @OnPermissionDenied
    void onCameraDenied() {
        Logger.d(TAG, "onCameraDenied");
        showPermissionDialog((View.OnClickListener) view -> CameraPermissionHelper.requestCamera(this));
    }

    @OnShowRationale
    void showRationale(permissions.dispatcher.a_2 request) {
        Logger.d(TAG, "showRationaleForCamera");
        // The rationale step is passed through by re-requesting at once, with no explanation
        // shown.
        request.a();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull  String[] permissions,  @NonNull  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is what routes code-0 results to showCamera or onCameraDenied.
        CameraPermissionHelper.handleRequestResult(this, requestCode, grantResults);
    }
}
