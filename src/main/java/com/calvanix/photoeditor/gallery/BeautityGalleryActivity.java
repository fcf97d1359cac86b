/*
 * Runs the beautify flow as a loop between an image picker and EditActivity. When a photo is
 * picked, its path and type become the only selection in GalleryManager. A MediaInfo then comes
 * from the MediaRecord looked up by path, or, when none is found, is built by hand and imported
 * through MediaImporter; EditActivity is then started for result. Cancelling the picker finishes
 * the activity, and any result with request code 2 reopens the picker.
 */
package com.calvanix.photoeditor.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.common.utility.g;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.n;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseActivity;
import com.calvanix.photoeditor.edit.activity.EditActivity;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.util.MediaImporter;

import java.util.ArrayList;
import java.util.List;

public class BeautityGalleryActivity extends BaseActivity {

    private static final String TAG = BeautityGalleryActivity.class.getSimpleName();

    public static void start(Activity activity, String from) {
        Intent intent = new Intent(activity, BeautityGalleryActivity.class);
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
        if (requestCode == 1) {
            // beautify go
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("path");
                // Type defaults to 1 when the extra is absent; the same value later chooses which
                // MediaImporter.importMedia overload runs.
                int type = data.getIntExtra("type", 1);
                MediaItem mediaItem = new MediaItem();
                mediaItem.path = path;
                mediaItem.type = type;
                List<MediaItem> list = new ArrayList<>();
                list.add(mediaItem);
                // Replaces any earlier selection with a one-item list holding this photo.
                GalleryManager.getInstance().setSelectedItems(list);

                MediaRecord record = n.a().a(MediaRecord.class)
                        .a(MediaQueries.PathCondition.a(path))
                        .b();
                if (record != null) {
                    g.b(TAG, "start editing " + path);
                    EditActivity.startForResult(this, record.toMediaInfo(), 0, 2, "store_beautify");
                    g.b(TAG, "mediaInfo --> " + record.toMediaInfo().toAppLogParams());
                } else {
                    g.b(TAG, "db not found");
                    // With no stored record, the MediaInfo gets mediaSource 1 and is imported
                    // before editing; FlowManager.b() is passed only for type 1.
                    MediaInfo mi = new MediaInfo();
                    mi.type = type;
                    mi.path = path;
                    mi.mediaSource = 1;
                    if (mi.type == 1) {
                        MediaImporter.importMedia(FlowManager.b(), mi, path);
                    } else {
                        MediaImporter.importMedia(mi, path);
                    }
                    EditActivity.startForResult(this, mi, 0, 2, "store_beautify");
                }
            } else {
                finish();
            }
        } else if (requestCode == 2) {
            openImageSelect();
        }
    }

    /**
     * Adds MODE_BEAUTIFY to the picker request, which the other gallery activities here leave out.
     */
    private void openImageSelect() {
        SingleImageSelectActivity.start(this,
                1,
                getString(R.string.beautify),
                getString(R.string.choose_1_photo),
                SingleImageSelectActivity.MODE_BEAUTIFY);
    }
}
