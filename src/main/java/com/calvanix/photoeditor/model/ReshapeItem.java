/*
 * Parcelable set of five int reshaping values for face, eyes and nose, each 0 unless assigned.
 */
package com.calvanix.photoeditor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReshapeItem implements Parcelable {

    /**面部整形*/
    public int face;
    /**眼部整形-眼睛放大*/
    public int eye;
    /**眼部整形-眼角*/
    public int eyeCorner;

    /**鼻部整形-鼻翼宽度*/
    public int noseW;
    /**鼻部整形-鼻翼高度*/
    public int noseH;

    public ReshapeItem() {
        
    }

    /**
     * Reads face, eye, eyeCorner, noseW, then noseH, matching writeToParcel; a new field must be
     * added at the same position on both sides or later values shift.
     */
    protected ReshapeItem(Parcel in) {
        face = in.readInt();
        eye = in.readInt();
        eyeCorner = in.readInt();
        noseW = in.readInt();
        noseH = in.readInt();
    }

    public static final Creator<ReshapeItem> CREATOR = new Creator<ReshapeItem>() {
        @Override
        public ReshapeItem createFromParcel(Parcel in) {
            return new ReshapeItem(in);
        }

        @Override
        public ReshapeItem[] newArray(int size) {
            return new ReshapeItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(face);
        dest.writeInt(eye);
        dest.writeInt(eyeCorner);
        dest.writeInt(noseW);
        dest.writeInt(noseH);
    }
}
