/*
 * Started for a result, it only inflates activity_collage_gallery; the caller's requestCode is
 * passed through, and the "from" string travels as an intent extra.
 */
package com.calvanix.photoeditor.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseActivity;

public class CollageGalleryActivity extends BaseActivity {

    public static void start(Activity activity, int requestCode, String from) {
        Intent intent = new Intent(activity, CollageGalleryActivity.class);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_gallery);
    }
}
