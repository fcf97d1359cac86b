/*
 * Carries a share request whose payload is a single ShareImage, on top of BaseShareParam's fields,
 * and round-trips it through a Parcel. writeToParcel appends the image after the base fields, and
 * the Parcel constructor reads it back after super(parcel) in the same order; CREATOR calls that
 * constructor when Android unparcels the object.
 */
package com.calvanix.photoeditor.share.core.shareparam;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareParamImage extends BaseShareParam {
    private ShareImage mImage;

    public ShareParamImage() {

    }

    public ShareParamImage(String platform, String dialogName) {
        super(platform, dialogName);
    }

    public ShareParamImage(String platform, String dialogName, String method) {
        super(platform, dialogName, method);
    }

    /** 获取要发送的图片对象 */
    public ShareImage getImage() {
        return mImage;
    }

    public String getImageUrl(){
        // Exposes only the image's network URL; with no image set the result is null rather than
        // an exception.
        return mImage == null ? null : mImage.getNetImageUrl();
    }

    /** 设置分享的图片 */
    public void setImage(ShareImage image) {
        this.mImage = image;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(mImage, 0);
    }

    public static final Parcelable.Creator<ShareParamImage> CREATOR = new Parcelable.Creator<ShareParamImage>() {
        @Override
        public ShareParamImage createFromParcel(Parcel parcel) {
            return new ShareParamImage(parcel);
        }

        @Override
        public ShareParamImage[] newArray(int size) {
            return new ShareParamImage[size];
        }
    };

    protected ShareParamImage(Parcel parcel) {
        super(parcel);
        mImage = parcel.readParcelable(ShareImage.class.getClassLoader());
    }
}
