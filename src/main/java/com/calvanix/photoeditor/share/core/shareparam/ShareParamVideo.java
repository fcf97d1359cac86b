/*
 * Carries a share request whose payload is a ShareVideo, next to BaseShareParam's fields, and
 * round-trips it through a Parcel. The video is written after the base fields and read back after
 * super(parcel), so both sides must keep that order; CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package com.calvanix.photoeditor.share.core.shareparam;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareParamVideo extends BaseShareParam {
	/**
	 * Protected, so subclasses can read or replace the video directly; getThumb takes its result
	 * from this field, so it returns null while the field is null.
	 */
	protected ShareVideo mVideo;

	public ShareParamVideo() {

	}

	public ShareParamVideo(String platform, String dialogName) {
		super(platform, dialogName);
	}

	public ShareParamVideo(String platform, String dialogName, String launchURLScheme) {
		super(platform, dialogName, launchURLScheme);
	}

	/** 获取要发送的视频对象 */
	public ShareVideo getVideo() {
		return mVideo;
	}

	/** 设置对象 */
	public void setVideo(ShareVideo video) {
		this.mVideo = video;
	}

	/** 获取视频缩略图 */
	public ShareImage getThumb() {
		return mVideo == null ? null : mVideo.getThumb();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeParcelable(mVideo, flags);
	}

	public static final Parcelable.Creator<ShareParamVideo> CREATOR = new Parcelable.Creator<ShareParamVideo>() {
		@Override
		public ShareParamVideo createFromParcel(Parcel parcel) {
			return new ShareParamVideo(parcel);
		}

		@Override
		public ShareParamVideo[] newArray(int size) {
			return new ShareParamVideo[size];
		}
	};

	protected ShareParamVideo(Parcel parcel) {
		super(parcel);
		mVideo = parcel.readParcelable(ShareVideo.class.getClassLoader());
	}
}
