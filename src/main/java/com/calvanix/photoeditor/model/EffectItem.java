/*
 * Parcelable bundle of up to four optional effect parts, sticker, filter, beauty and reshape, each
 * written as a nested Parcelable. isSticker decides from the sticker part alone.
 */
package com.calvanix.photoeditor.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class EffectItem implements Parcelable {
    public StickerItem sticker;
    public FilterItem filter;
    public BeautyItem beauty;
    public ReshapeItem reshape;

    public EffectItem() {
    }


    /**
     * Reads the four parts in the order writeToParcel writes them; each uses its own class loader
     * so the nested CREATOR can be found, and a part written as null reads back as null.
     */
    protected EffectItem(Parcel in) {
        sticker = in.readParcelable(StickerItem.class.getClassLoader());
        filter = in.readParcelable(FilterItem.class.getClassLoader());
        beauty = in.readParcelable(BeautyItem.class.getClassLoader());
        reshape = in.readParcelable(ReshapeItem.class.getClassLoader());
    }

    public static final Creator<EffectItem> CREATOR = new Creator<EffectItem>() {
        @Override
        public EffectItem createFromParcel(Parcel in) {
            return new EffectItem(in);
        }

        @Override
        public EffectItem[] newArray(int size) {
            return new EffectItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sticker, flags);
        dest.writeParcelable(filter, flags);
        dest.writeParcelable(beauty, flags);
        dest.writeParcelable(reshape, flags);
    }

    /**
     * True only when the sticker part exists and its path is non-null and non-empty; the other
     * three parts play no role.
     */
    public boolean isSticker(){
        return sticker != null && !TextUtils.isEmpty(sticker.path);
    }

}
