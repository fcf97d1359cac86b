/*
 * Parcelable record of a captured picture: its original and shot sizes, raw bytes, rotation and
 * front-camera flag. The constructor sets only the sizes; the bytes come through setData, while
 * rotation and the flag are assigned directly. isIllegal checks that all these pieces are present
 * and consistent, and the Parcel constructor and writeToParcel must keep the same field order.
 */
package com.calvanix.photoeditor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PictureInfo implements Parcelable {

    public int mOrgPictureWidth;

    public int mOrgPictureHeight;

    public int mShootPictureWidth;

    public int mShootPictureHeight;

    /**
     * 图片数据
     */
    public byte[] mData;

    /**
     * 是否前置摄像头
     */
    public boolean mIsFrontCamer;

    /**
     * 角度
     */
    public int mRotation;

    /**
     * Only the four sizes are set; mData stays null until setData, so isIllegal returns true until
     * then.
     */
    public PictureInfo(int orgPictureWidth, int orgPictureHeight, int shootPictureWidth, int shootPictureHeight) {
        mOrgPictureWidth = orgPictureWidth;
        mOrgPictureHeight = orgPictureHeight;
        mShootPictureWidth = shootPictureWidth;
        mShootPictureHeight = shootPictureHeight;
    }

    /**
     * Reads in the order writeToParcel writes: the four sizes, the byte array, then rotation and front-camera flag.
     */
    protected PictureInfo(Parcel in) {
        mOrgPictureWidth = in.readInt();
        mOrgPictureHeight = in.readInt();
        mShootPictureWidth = in.readInt();
        mShootPictureHeight = in.readInt();
        // createByteArray pairs with writeByteArray, so a null array written out reads back as
        // null.
        mData = in.createByteArray();
        mRotation = in.readInt();
        // The boolean travels as a byte; any nonzero value reads back as true.
        mIsFrontCamer = in.readByte() != 0;
    }

    public void setData(byte[] data) {
        mData = data;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mOrgPictureWidth);
        dest.writeInt(mOrgPictureHeight);
        dest.writeInt(mShootPictureWidth);
        dest.writeInt(mShootPictureHeight);
        dest.writeByteArray(mData);
        dest.writeInt(mRotation);
        dest.writeByte((byte) (mIsFrontCamer ? 1 : 0));
    }

    public static final Creator<PictureInfo> CREATOR = new Creator<PictureInfo>() {
        @Override
        public PictureInfo createFromParcel(Parcel in) {
            return new PictureInfo(in);
        }

        @Override
        public PictureInfo[] newArray(int size) {
            return new PictureInfo[size];
        }
    };

    /**
     * True when any size is zero, the data is null or empty, or the shot size exceeds the original
     * on either axis; original 1920x1080 with shot 1080x1920 is illegal because 1920 exceeds 1080.
     */
    public boolean isIllegal() {
        return mOrgPictureWidth == 0
                || mOrgPictureHeight == 0
                || mShootPictureWidth == 0
                || mShootPictureHeight == 0
                || mData == null || mData.length <= 0
                || mShootPictureWidth > mOrgPictureWidth
                || mShootPictureHeight > mOrgPictureHeight;
    }

}
