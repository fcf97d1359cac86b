package com.calvanix.photoeditor.share.core.shareparam;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image to share, given by its address on the network.
 */
public class ShareImage implements Parcelable {
    private final String mNetImageUrl;

    public ShareImage(String netImageUrl) {
        mNetImageUrl = netImageUrl;
    }

    protected ShareImage(Parcel parcel) {
        mNetImageUrl = parcel.readString();
    }

    public String getNetImageUrl() {
        return mNetImageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mNetImageUrl);
    }

    public static final Parcelable.Creator<ShareImage> CREATOR = new Parcelable.Creator<ShareImage>() {
        @Override
        public ShareImage createFromParcel(Parcel parcel) {
            return new ShareImage(parcel);
        }

        @Override
        public ShareImage[] newArray(int size) {
            return new ShareImage[size];
        }
    };
}
