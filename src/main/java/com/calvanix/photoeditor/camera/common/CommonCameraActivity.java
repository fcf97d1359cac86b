/*
 * Builds a full-screen camera in code and turns a shutter tap into a photo path handed back to the
 * caller. onCreate lays a GLSurfaceView under a RecordButton inside one FrameLayout and gives the
 * surface to a CameraRenderer, whose resume, pause and release follow the activity's lifecycle. A
 * tap reaches onShutter, then takePhoto asks the renderer for a picture. Back on the UI thread, it
 * either returns the path at once or stacks a preview fragment whose save and share streams lead
 * to returnPhoto and sharePhoto.
 */
package com.calvanix.photoeditor.camera.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseActivity;
import com.calvanix.photoeditor.camera.RecordButton;
import com.calvanix.photoeditor.share.SharePopupView;
import com.calvanix.photoeditor.util.FileShareHelper;

import java.io.File;

/**
 * A plain camera for other screens (the face-change cover opens it with request code 1): a live
 * preview and a shutter. The photo taken is saved as a calvanix_single_ file and its path is
 * returned as "imagePath" with RESULT_OK. With confirmPhoto the photo is shown first, and its save
 * button returns it.
 */
public class CommonCameraActivity extends BaseActivity {
    /**
     * Extra keys written by start; confirm_photo is read back in onCreate to choose between
     * returning at once and showing the preview.
     */
    private static final String EXTRA_CONFIRM_PHOTO = "confirm_photo";
    private static final String EXTRA_FROM = "from";
    private static final String TAG_PHOTO_SHOW = "photo_show";

    private CameraRenderer cameraRenderer;
    private GLSurfaceView glSurfaceView;
    private FrameLayout root;
    private boolean confirmPhoto;
    /**
     * Set while a capture is in flight, so further taps before the renderer answers start no
     * second capture.
     */
    private boolean takingPhoto;
    private SharePopupView sharePopup;

    public static void start(Activity activity, boolean confirmPhoto, String from, int requestCode) {
        Intent intent = new Intent(activity, CommonCameraActivity.class);
        intent.putExtra(EXTRA_CONFIRM_PHOTO, confirmPhoto);
        intent.putExtra(EXTRA_FROM, from);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        confirmPhoto = getIntent().getBooleanExtra(EXTRA_CONFIRM_PHOTO, false);

        root = new FrameLayout(this);
        // showPhoto adds its fragment to this container by id, so the root needs an id even though
        // it is built in code.
        root.setId(View.generateViewId());
        glSurfaceView = new GLSurfaceView(this);
        root.addView(glSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Left at RecordButton's photo type with no countdown, so each tap goes straight to
        // onShutter and the recording callbacks below are never reached.
        RecordButton shutter = new RecordButton(this);
        shutter.setContentDescription(getString(R.string.shutter));
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        FrameLayout.LayoutParams shutterParams = new FrameLayout.LayoutParams(size, size,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Lifts the button by half its own size, so a 72dp button sits 36dp above the bottom edge.
        shutterParams.bottomMargin = size / 2;
        root.addView(shutter, shutterParams);
        setContentView(root);

        cameraRenderer = new CameraRenderer(this, glSurfaceView);
        shutter.setCallback(new RecordButton.RecordCallback() {
            @Override
            public void onPressReset() {
            }

            @Override
            public void onShutter() {
                takePhoto();
            }

            @Override
            public void onRecordStart() {
            }

            @Override
            public void onRecordEnd() {
            }
        });
    }

    private void takePhoto() {
        if (takingPhoto) {
            return;
        }
        takingPhoto = true;
        // runOnUiThread moves the renderer's answer onto the main thread before the flag, the
        // fragment or the result are touched.
        cameraRenderer.takePicture(photoPath -> runOnUiThread(() -> {
            // Cleared first, even when the result is then dropped, so a later tap can shoot again.
            takingPhoto = false;
            // A photo that arrives after the activity began finishing is neither shown nor
            // returned.
            if (isFinishing()) {
                return;
            }
            if (confirmPhoto) {
                showPhoto(photoPath);
            } else {
                returnPhoto(photoPath);
            }
        }));
    }

    private void showPhoto(String photoPath) {
        PhotoShowFragment fragment = new PhotoShowFragment();
        fragment.setPhotoPath(photoPath);
        fragment.saveClicks.subscribe(this::returnPhoto);
        fragment.shareClicks.subscribe(this::sharePhoto);
        // commitAllowingStateLoss lets the commit go through even when the photo arrives after
        // state was saved; the back stack entry lets Back remove the preview and show the live
        // camera again.
        getSupportFragmentManager().beginTransaction()
                .add(root.getId(), fragment, TAG_PHOTO_SHOW)
                .addToBackStack(TAG_PHOTO_SHOW)
                .commitAllowingStateLoss();
    }

    /** The share popup over the shown photo, as the editors share. */
    private void sharePhoto(String photoPath) {
        // Created on the first share only and reused by later shares from the same screen.
        if (sharePopup == null) {
            sharePopup = new SharePopupView(this);
            root.addView(sharePopup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // Keeps the popup above any child added to root after it, such as a later preview
        // fragment.
        sharePopup.bringToFront();
        sharePopup.show(this, new int[]{1}, new Uri[]{FileShareHelper.getShareUri(this, new File(photoPath))}, null);
    }

    private void returnPhoto(String photoPath) {
        Intent data = new Intent();
        data.putExtra("imagePath", photoPath);
        // The result is set before finish, so the caller receives the path when this activity
        // closes.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraRenderer.onResume();
    }

    @Override
    protected void onPause() {
        // The renderer is paused before the activity's own pause runs and released before its
        // destroy runs.
        cameraRenderer.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        cameraRenderer.release();
        super.onDestroy();
    }
}
