package com.calvanix.photoeditor.share.core.shareparam;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What every share carries: the target platform, the name of the dialog it starts from and the
 * method (or URL scheme) that opens the platform. Subclasses write their own fields after these.
 */
public abstract class BaseShareParam implements Parcelable {
    protected String mPlatform;
    protected String mDialogName;
    protected String mMethod;

    public BaseShareParam() {
    }

    public BaseShareParam(String platform, String dialogName) {
        this(platform, dialogName, null);
    }

    public BaseShareParam(String platform, String dialogName, String method) {
        mPlatform = platform;
        mDialogName = dialogName;
        mMethod = method;
    }

    protected BaseShareParam(Parcel parcel) {
        mPlatform = parcel.readString();
        mDialogName = parcel.readString();
        mMethod = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mPlatform);
        parcel.writeString(mDialogName);
        parcel.writeString(mMethod);
    }
}
