/*
 * Hosts the gallery fragment from activity_gallery and routes fragment attach and the back key to
 * it.
 */
package com.calvanix.photoeditor.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseActivity;

public class GalleryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Only GalleryFragment gets the attach callback; FloatingGalleryFragment extends
        // GalleryFragment2 directly, so it is not matched.
        if (fragment instanceof GalleryFragment) {
            ((GalleryFragment) fragment).onAttachedToActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back closes the activity only when handleBack finishes it; with
        // no matching fragment, back does nothing.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.gallery_fragment);
        if (fragment != null) {
            if (fragment instanceof GalleryFragment) {
                ((GalleryFragment)fragment).handleBack();
            }
        }
    }
}
