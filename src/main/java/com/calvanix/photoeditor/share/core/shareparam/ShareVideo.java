package com.calvanix.photoeditor.share.core.shareparam;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video to share, represented by its thumbnail image.
 */
public class ShareVideo implements Parcelable {
    private final ShareImage mThumb;

    public ShareVideo(ShareImage thumb) {
        mThumb = thumb;
    }

    protected ShareVideo(Parcel parcel) {
        mThumb = parcel.readParcelable(ShareImage.class.getClassLoader());
    }

    public ShareImage getThumb() {
        return mThumb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mThumb, 0);
    }

    public static final Parcelable.Creator<ShareVideo> CREATOR = new Parcelable.Creator<ShareVideo>() {
        @Override
        public ShareVideo createFromParcel(Parcel parcel) {
            return new ShareVideo(parcel);
        }

        @Override
        public ShareVideo[] newArray(int size) {
            return new ShareVideo[size];
        }
    };
}
