package com.calvanix.photoeditor.share.core.shareparam;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gif to share, represented by its thumbnail image.
 */
public class ShareGif implements Parcelable {
    private final ShareImage mThumb;

    public ShareGif(ShareImage thumb) {
        mThumb = thumb;
    }

    protected ShareGif(Parcel parcel) {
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

    public static final Parcelable.Creator<ShareGif> CREATOR = new Parcelable.Creator<ShareGif>() {
        @Override
        public ShareGif createFromParcel(Parcel parcel) {
            return new ShareGif(parcel);
        }

        @Override
        public ShareGif[] newArray(int size) {
            return new ShareGif[size];
        }
    };
}
