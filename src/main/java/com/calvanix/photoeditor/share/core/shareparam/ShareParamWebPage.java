/*
 * Carries a share request whose only field of its own is a thumbnail ShareImage, kept on top of
 * BaseShareParam's fields, and round-trips it through a Parcel. The thumbnail follows the base
 * fields in writeToParcel and is read back after super(parcel), so the two must stay in the same
 * order; CREATOR builds instances through that constructor.
 */
package com.calvanix.photoeditor.share.core.shareparam;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareParamWebPage extends BaseShareParam {
	protected ShareImage mThumb;

	public ShareParamWebPage() {

	}

	public ShareParamWebPage(String platform, String dialogName) {
		super(platform, dialogName);
	}

	public ShareParamWebPage(String platform, String dialogName, String launchURLScheme) {
		super(platform, dialogName, launchURLScheme);
	}

	/** 获取要发送的缩略图 */
	public ShareImage getThumb() {
		return mThumb;
	}

	/** 设置缩略图 */
	public void setThumb(ShareImage thumb) {
		this.mThumb = thumb;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		// A null thumbnail is written as a null marker and comes back as null on reading.
		parcel.writeParcelable(mThumb, 0);
	}

	public static final Parcelable.Creator<ShareParamWebPage> CREATOR = new Parcelable.Creator<ShareParamWebPage>() {
		@Override
		public ShareParamWebPage createFromParcel(Parcel parcel) {
			return new ShareParamWebPage(parcel);
		}

		@Override
		public ShareParamWebPage[] newArray(int size) {
			return new ShareParamWebPage[size];
		}
	};

	protected ShareParamWebPage(Parcel parcel) {
		super(parcel);
		mThumb = parcel.readParcelable(ShareImage.class.getClassLoader());
	}
}
