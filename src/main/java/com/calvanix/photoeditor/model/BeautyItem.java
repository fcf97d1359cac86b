/*
 * Parcelable holder for a photo path and two beauty settings, smooth and whiten; whiten starts at
 * -1, smooth at 0.
 */
package com.calvanix.photoeditor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BeautyItem implements Parcelable {

    public String path;

    public int smooth;

    /**
     * -1为未设置
     */
    public int whiten = -1;

    public BeautyItem() {
    }


    /**
     * Reads path, smooth, then whiten, the same order writeToParcel writes them; reordering either
     * side would shift values into the wrong fields.
     */
    protected BeautyItem(Parcel in) {
        path = in.readString();
        smooth = in.readInt();
        whiten = in.readInt();
    }

    public static final Creator<BeautyItem> CREATOR = new Creator<BeautyItem>() {
        @Override
        public BeautyItem createFromParcel(Parcel in) {
            return new BeautyItem(in);
        }

        @Override
        public BeautyItem[] newArray(int size) {
            return new BeautyItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(smooth);
        dest.writeInt(whiten);
    }

}
