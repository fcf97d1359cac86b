package com.calvanix.photoeditor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The sticker part of an effect-store card: path is "directory/name" on the server, tag the
 * comma-separated categories ("a,b"), md5 the package checksum.
 */
public class StickerItem implements Parcelable {

    public String path;

    public String tag;

    public String md5;

    public StickerItem() {
    }

    /** Order must mirror writeToParcel: path, tag, md5. */
    protected StickerItem(Parcel in) {
        path = in.readString();
        tag = in.readString();
        md5 = in.readString();
    }

    public static final Creator<StickerItem> CREATOR = new Creator<StickerItem>() {
        @Override
        public StickerItem createFromParcel(Parcel in) {
            return new StickerItem(in);
        }

        @Override
        public StickerItem[] newArray(int size) {
            return new StickerItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(tag);
        dest.writeString(md5);
    }
}
