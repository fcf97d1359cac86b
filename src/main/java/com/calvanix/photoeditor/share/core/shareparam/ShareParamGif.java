/*
 * Carries a share request whose payload is a ShareGif, alongside the fields BaseShareParam keeps,
 * and moves it across a Parcel. The base fields are written and read first and the gif last, so
 * writeToParcel and the Parcel constructor must keep that order; CREATOR uses the constructor to
 * rebuild the object.
 */
package com.calvanix.photoeditor.share.core.shareparam;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareParamGif extends BaseShareParam {
	private ShareGif mGif;

	public ShareParamGif() {

	}

	public ShareParamGif(String platform, String dialogName) {
		super(platform, dialogName);
	}

	public ShareParamGif(String platform, String dialogName, String launchURLScheme) {
		super(platform, dialogName, launchURLScheme);
	}

	/** 获取要发送的Gif对象 */
	public ShareGif getGif() {
		return mGif;
	}

	/** 设置对象 */
	public void setGif(ShareGif gif) {
		this.mGif = gif;
	}

	public ShareImage getThumb() {
		// Returns null while no gif has been set, so callers must handle a missing thumb.
		return mGif == null ? null : mGif.getThumb();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeParcelable(mGif, 0);
	}

	public static final Parcelable.Creator<ShareParamGif> CREATOR = new Parcelable.Creator<ShareParamGif>() {
		@Override
		public ShareParamGif createFromParcel(Parcel parcel) {
			return new ShareParamGif(parcel);
		}

		@Override
		public ShareParamGif[] newArray(int size) {
			return new ShareParamGif[size];
		}
	};

	protected ShareParamGif(Parcel parcel) {
		super(parcel);
		mGif = parcel.readParcelable(ShareGif.class.getClassLoader());
	}
}
