/*
 * Picks one photo and returns it to the caller. On creation it opens SingleImageSelectActivity,
 * and when the picker returns it finishes with RESULT_OK and the path under "imagePath", or with
 * result code 1 when the pick was not confirmed.
 */
package com.calvanix.photoeditor.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseActivity;

public class FaceChangeGalleryActivity extends BaseActivity {
    public static void start(Activity activity, String from, int requestCode) {
        Intent intent = new Intent(activity, FaceChangeGalleryActivity.class);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openImageSelect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String imagePath = data.getStringExtra("path");
                Intent intent = new Intent();
                intent.putExtra("imagePath", imagePath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // The caller receives 1 on cancel, which differs from both RESULT_OK (-1) and
                // RESULT_CANCELED (0).
                setResult(1);
                finish();
            }
        }
    }

    private void openImageSelect() {
        SingleImageSelectActivity.start(this,
                1,
                getString(R.string.face_change),
                getString(R.string.choose_1_photo));
    }
}
