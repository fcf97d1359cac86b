/*
 * Describes the three supported social platforms as shared PlatformItem instances, each with a
 * name, an icon and a label resource, plus mutable login and display state. getByName looks one up
 * by its name string. The constants are single objects, so any change to their public fields is
 * seen by every holder of that constant.
 */
package com.calvanix.photoeditor.social.data;

import android.text.TextUtils;

import com.bytedance.article.common.utility.Logger;
import com.calvanix.photoeditor.R;

import java.io.Serializable;

public class PlatformItem implements Serializable {

    /**
     * The ids are consecutive: 11226, 11227 and 11228.
     */
    public static final int PLAT_ID_FACEBOOK = 11226;
    public static final int PLAT_ID_TWITTER = PLAT_ID_FACEBOOK + 1;
    public static final int PLAT_ID_GOOGLE = PLAT_ID_FACEBOOK + 2;
    public static final String PLAT_NAME_FACEBOOK = "facebook";
    public static final String PLAT_NAME_TWITTER = "twitter";
    public static final String PLAT_NAME_GOOGLE = "google";

    public static final PlatformItem FACEBOOK = new PlatformItem(PLAT_NAME_FACEBOOK, R.drawable.ic_facebook, R.string.app_facebook);
    public static final PlatformItem TWITTER = new PlatformItem(PLAT_NAME_TWITTER, R.drawable.ic_twitter, R.string.app_twitter);
    public static final PlatformItem GOOGLE = new PlatformItem(PLAT_NAME_GOOGLE, R.drawable.ic_google, R.string.app_google);

    /**
     * Search order for getByName.
     */
    private static final PlatformItem[] ALL = new PlatformItem[]{FACEBOOK, TWITTER, GOOGLE};

    public final String mName;
    public final int mVerbose;
    public int mResource;
    public boolean mLogin;
    public boolean mSelected;
    public boolean mPublishSelected;
    public String mNickname;//昵称
    public String mAvatar;//头像url
    public boolean mRecommendShowed;
    public long mExpire;
    public String mPlatformUid;
    public long mExpireIn;
    // the timestamp for not show the account expired tip
    public long mNotTipExpiredTime = -1;

    /**
     * Nickname and uid start empty while the avatar starts null; mExpire and mExpireIn stay 0.
     */
    public PlatformItem(String name, int drawable, int verbose) {
        mResource = drawable;
        mName = name;
        mVerbose = verbose;
        mLogin = false;
        mSelected = false;
        mPublishSelected = false;
        mNickname = "";
        mAvatar = null;
        mRecommendShowed = false;
        mPlatformUid = "";
    }

    /**
     * Returns the first constant whose mName matches. TextUtils.equals treats two nulls as equal,
     * so a null name finds nothing here. When nothing matches, a warning is logged and null is
     * returned, so callers must handle null.
     */
    public static PlatformItem getByName(String name) {
        PlatformItem ret = null;

        for (PlatformItem item : ALL) {
            if (TextUtils.equals(item.mName, name)) {
                ret = item;
                break;
            }
        }

        if (ret == null) {
            Logger.w("PlatformItem", "Could not find platform by name " + name);
        }

        return ret;
    }
}
