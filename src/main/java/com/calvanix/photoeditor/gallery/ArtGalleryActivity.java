/*
 * Runs the art filter flow as a loop: on creation it opens SingleImageSelectActivity, and it hands
 * the chosen path to ArtFilterActivity. Cancelling the picker finishes the activity. A result with
 * request code 2, the value handed to ArtFilterActivity.start, reopens the picker, so the user
 * alternates between choosing and filtering until they leave the picker.
 */
package com.calvanix.photoeditor.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseActivity;
import com.calvanix.photoeditor.edit.artfilter.ArtFilterActivity;

public class ArtGalleryActivity extends BaseActivity {

    public static void start(Activity activity, String from) {
        Intent intent = new Intent(activity, ArtGalleryActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openImageSelect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is handled as the picker's reply, with the image under the "path" extra.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String imagePath = data.getStringExtra("path");
                ArtFilterActivity.start(this, imagePath, "album_feature_button", 2);
            } else {
                finish();
            }
        } else if (requestCode == 2) {
            openImageSelect();
        }
    }

    private void openImageSelect() {
        SingleImageSelectActivity.start(this,
                1,
                getString(R.string.art),
                getString(R.string.choose_1_photo));
    }
}
