/*
 * Describes one sticker, either built in and found by name or described by a CloudFile, and works
 * out where its files live and what to download. Download state is an int from NOT_DOWNLOADED to
 * DOWNLOAD_SUCCESS, and DOWNLOAD_ALMOST_SUCCESS maps to the small package directory. A cloud
 * sticker can carry a large and a small package. The zip path, URL and md5 getters each pick one
 * of them from the needOriginal flag and the CloudFile's fields.
 */
package com.calvanix.photoeditor.camera.effect;

import android.text.TextUtils;

import com.bytedance.article.common.utility.a_2;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.common.service.cloud.CloudFileDao;
import com.calvanix.photoeditor.common.service.ServiceLocator;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.model.CloudFile;

import java.io.File;
import java.io.Serializable;

public class Sticker implements Serializable{

	public static int NOT_DOWNLOADED = 0;
	
	public static int DOWNLOADING = 1;
	
	public static int DOWNLOAD_ALMOST_SUCCESS = 2;
	
	public static int DOWNLOAD_SUCCESS = 3;
	
	/**
	 * Starts at NOT_DOWNLOADED, but every constructor overwrites it, first with DOWNLOAD_SUCCESS
	 * through the no-arg one.
	 */
	private int status = NOT_DOWNLOADED;
	
	 public int fxStickerStatus = DOWNLOADING;
	 public int bgIconStatus = DOWNLOADING;
	
	CloudFileDao mEyeuCloudFileDao = ServiceLocator.getInstance().get(CloudFileDao.class);
	
	AppSettings appData = AppSettings.getInstance();
	
	public String name = "";
	public String type = "";
	
	public String localDir = "";
	public String smallLocalDir;
	public String localIcon = ""; // icon local location
	public String icon = ""; // icon url
	public String md5 = "";//大图md5
	public String smallMd5;//小图Md5
	public String fx_icon;
	public String bg_icon;
	
	public String actionType;
	public CloudFile cloudFile = null;
	
	
	public Sticker()
	{
		status = DOWNLOAD_SUCCESS;
		actionType = "";
		fxStickerStatus = DOWNLOADING;
	}
	public Sticker(String p_name)
	{
		this();
		name = p_name;
		
		type = "stickers";
		localDir = FileUtils.getResourceDir("stickers", name);
		localIcon = "file://" + FileUtils.getIconPath("" + name + ".png");	
		icon = "file://" + FileUtils.getIconPath("" + name + ".png");
		
		// cloudFile is still null at this point, so getDownloadZipPath(false) returns the large
		// zip path.
		md5 = a_2.a(new File(getDownloadZipPath(false)));
		
		cloudFile = null;
		// Read only after name and type are set, so the settings lookup sees them.
		status = appData.getStickerStatus(this);
		actionType = "";
		fxStickerStatus = DOWNLOADING;
	}
	
	public Sticker(CloudFile file ) throws IllegalArgumentException
	{
		this();
		// Segments are split on the ASCII or the full-width slash. "stickers/cat" gives the name
		// "cat", while "cat/" splits into one segment because trailing empties are dropped, so it
		// throws.
		if(file == null
				|| file.path == null
				||file.path.split("[/／]").length < 2)
		{
			throw new IllegalArgumentException("file is illegal");
		}
		name = file.path.split("[/／]")[1];
		type = file.type;
		localDir = FileUtils.getResourceDir("stickers", "" + name);
		smallLocalDir =  FileUtils.getResourceDir("stickers", name + "_small");
		smallMd5 = file.down_grade_md5;
		// Left empty when no icon file exists on disk yet.
		localIcon = hasLocalIcon() ? ("file://" + FileUtils.getIconPath("" + name + ".png")) : "";
		icon = file.icon;
		md5 = file.md5;
		cloudFile = file;
		status = cloudFile.getDownloadStatus();
		  fx_icon = file.sticker_icon;
		  bg_icon = file.bg_icon;
		actionType = file.action_type;
		fxStickerStatus = DOWNLOADING;
		bgIconStatus = DOWNLOADING;
	}
	
	// falls back to the small package when only that one is downloaded
	public String getSuitableLocalDir()
	{
		if (cloudFile == null) {
			return localDir;
		}
		// Either the stored status or the DAO's current status can qualify, and a full download
		// wins over the small one.
		if (status == Sticker.DOWNLOAD_SUCCESS  || mEyeuCloudFileDao.getDownloadStatus(this) == Sticker.DOWNLOAD_SUCCESS) {
			return localDir;
		} else if (status == DOWNLOAD_ALMOST_SUCCESS || mEyeuCloudFileDao.getDownloadStatus(this) == Sticker.DOWNLOAD_ALMOST_SUCCESS) {
			return smallLocalDir;
		} else {
			return "";
		}
	}
	
	
	public void setStatus(int statu) 
	{
		status = statu;
	}
	public int getStatus()
	{
		return status;
	}
	public boolean isDownloading() 
	{
		if(status == DOWNLOADING)
		return true;
		
		return false;
	}
    public boolean isDownloaded(boolean original) {
        // With original true, only DOWNLOAD_SUCCESS counts; with false, DOWNLOAD_ALMOST_SUCCESS
        // also counts, which matches isDownloaded().
        if (status == DOWNLOAD_SUCCESS || original == false && status == DOWNLOAD_ALMOST_SUCCESS) {
            return true;
        } else {
            return false;
        }
    }
	public boolean isDownloaded()
	{
		return status == DOWNLOAD_SUCCESS || status == DOWNLOAD_ALMOST_SUCCESS;
	}
	
	public int getFxStickerStatus() {
		// An empty fx_icon means there is nothing to fetch, so this reports DOWNLOAD_SUCCESS;
		// stickers from the name constructor take this path unless fx_icon is set later.
		if (TextUtils.isEmpty(fx_icon)) {
			return Sticker.DOWNLOAD_SUCCESS;
		}
		return fxStickerStatus;
	}
	public int getBgIconStatus() {
		if (TextUtils.isEmpty(bg_icon)) {
			return Sticker.DOWNLOAD_SUCCESS;
		}
		return bgIconStatus;
	}
	private boolean hasLocalIcon()
	{
		if(TextUtils.isEmpty(name))
			return false;
	    
		String  iconPath = FileUtils.getIconPath("" + name + ".png");
		if (TextUtils.isEmpty(iconPath)) {
			return false;
		}
		
		return new File(iconPath).exists();
	}
	public String getDownloadZipPath(boolean needOriginal)
	{
		String big = FileUtils.getDownloadFilePath("stickers", "" + name + ".zip");
		String small = FileUtils.getDownloadFilePath("stickers", "" + name + "_small.zip");
		// The small zip is chosen only for a cloud sticker that has a down_grade_url when
		// needOriginal is false.
		if (cloudFile == null 
				|| TextUtils.isEmpty(cloudFile.down_grade_url)
				|| needOriginal) {
		    return big;
		} else {
		    return small;
		}
	}
	
	public String getDownLoadUrl(boolean needOriginal)
	{
		// Without a CloudFile, the sticker name itself is returned.
		if (cloudFile == null) {
			return name;
		} else if (TextUtils.isEmpty(cloudFile.down_grade_url)) {
		    return cloudFile.url;
		} else {
		    return needOriginal ? cloudFile.url : cloudFile.down_grade_url;
		}
	}
	
	public String getDownLoadMd5(boolean needOriginal)
	{
		// Unlike the URL getter, the small choice here depends on down_grade_md5 being non-empty,
		// not on down_grade_url.
		if (cloudFile == null) {
		    return md5;
		} else if (TextUtils.isEmpty(cloudFile.down_grade_md5)) {
            return cloudFile.md5;
        } else {
            return needOriginal ? cloudFile.md5 : cloudFile.down_grade_md5;
        }
	}
	
}
