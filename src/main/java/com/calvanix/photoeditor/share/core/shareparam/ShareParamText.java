/*
 * Carries a share request with no payload of its own: the class declares no fields, so
 * writeToParcel and the Parcel constructor only defer to BaseShareParam.
 */
package com.calvanix.photoeditor.share.core.shareparam;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareParamText extends BaseShareParam {
	public ShareParamText(String platform, String dialogName) {
		super(platform, dialogName);
	}

	public ShareParamText(String platform, String dialogName, String method) {
		super(platform, dialogName, method);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
	}

	/**
	 * Android finds this public CREATOR field to rebuild a ShareParamText from a Parcel, through
	 * the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<ShareParamText> CREATOR = new Parcelable.Creator<ShareParamText>() {
		public ShareParamText createFromParcel(Parcel parcel) {
			return new ShareParamText(parcel);
		}

		public ShareParamText[] newArray(int size) {
			return new ShareParamText[size];
		}
	};

	protected ShareParamText(Parcel parcel) {
		super(parcel);
	}
}
