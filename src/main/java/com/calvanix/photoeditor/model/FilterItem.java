/*
 * Parcelable filter choice made of a name, a scene and an intensity that starts at -1.
 */
package com.calvanix.photoeditor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterItem implements Parcelable {

    public String name;

    public String scene;

    /**
     * -1表示未设置
     */
    int intensity = -1;

    public FilterItem() {
    }


    /**
     * Reads name, scene, then intensity in writeToParcel's order; intensity is package-private
     * with no accessor here, so it is set only within this package.
     */
    protected FilterItem(Parcel in) {
        name = in.readString();
        scene = in.readString();
        intensity = in.readInt();
    }

    public static final Creator<FilterItem> CREATOR = new Creator<FilterItem>() {
        @Override
        public FilterItem createFromParcel(Parcel in) {
            return new FilterItem(in);
        }

        @Override
        public FilterItem[] newArray(int size) {
            return new FilterItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(scene);
        dest.writeInt(intensity);
    }
}
