/*
 * Process-wide singleton that builds the BeautyConfig for a capture session and holds the one
 * BeautyListener registered by an EffectSession. getBeauty picks either a resource-directory path
 * or the fixed name BeautyTypeNature from a caller flag and an AppSettings value. Both branches
 * use the same smoothing and whitening strengths.
 */
package com.calvanix.photoeditor.camera.effect;

import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.common.main.AppSettings;

public class BeautyManager {
    private static BeautyManager instance;

    private static final String TAG = BeautyManager.class.getSimpleName();

    public interface BeautyListener {
    }

    private static int DEFAULT_LEVEL = 3;

    private BeautyManager() {
    }

    /**
     * Double-checked lock, so that concurrent first calls build only one instance.
     */
    public static BeautyManager getInstance() {

        if (BeautyManager.instance == null) {
            synchronized (BeautyManager.class) {
                if (BeautyManager.instance == null) {
                    BeautyManager.instance = new BeautyManager();
                }
            }
        }

        return BeautyManager.instance;
    }

    private BeautyListener beauty;

    /**
     * Replaces any previous listener, and each new EffectSession calls this, so only the latest
     * one is kept.
     */
    public void setBeauty(BeautyListener beauty) {
        this.beauty = beauty;
    }

    public BeautyConfig getBeauty() {
        return getBeauty(false);
    }

    /**
     * Uses the super beauty config unless it is disabled or not wanted,
     * otherwise the nature beauty type.
     */
    public BeautyConfig getBeauty(boolean noBeauty) {
        String beautyPath;
        // With noBeauty false and the settings check returning false, the path comes from the
        // resource dir; every other combination gives BeautyTypeNature.
        if (!noBeauty && !isNatureBeautyEnabled()) {
            g.b(TAG, "getBeauty will use super beauty.");
            beautyPath = FileUtils.getResourceDir("beauty", "Beauty_" + "12");
        }
        else {
            g.b(TAG, "getBeauty will use BeautyTypeNature.");
            beautyPath = "BeautyTypeNature";
        }
        final float smoothhLevel = 0.66f;
        final float whitenLevel = 0.52f;

        return new BeautyConfig(beautyPath, smoothhLevel, whitenLevel);
    }

    /**
     * A quick flag and method pair to grab config result from AppSettings
     *
     */
    private boolean isNatureBeautyEnabled() {
        return AppSettings.getInstance().isSuperBeautyDisabled();
    }
}
