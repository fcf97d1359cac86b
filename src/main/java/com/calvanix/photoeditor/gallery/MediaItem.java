/*
 * A value pairing a media path with its type, compared by both so the selection Sets treat two
 * items for the same file and type as one.
 */
package com.calvanix.photoeditor.gallery;

import android.text.TextUtils;

/** One entry of a gallery list: the file and its type (1 photo, 2 video, 3 GIF). */
public class MediaItem {

    public String path;

    public int type;

    public MediaItem() {
    }

    public MediaItem(String path, int type) {
        this.path = path;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaItem)) {
            return false;
        }
        MediaItem other = (MediaItem) o;
        return type == other.type && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // A null path hashes as 0; e.g. path null and type 2 give 2.
        return 31 * (path != null ? path.hashCode() : 0) + type;
    }
}
