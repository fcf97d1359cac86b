/*
 * Bundles the beauty, color, sticker and effect settings for one capture session, and registers
 * itself with the BeautyManager singleton when constructed.
 */
package com.calvanix.photoeditor.camera.effect;

public class EffectSession {
    public Sticker sticker;
    public BeautyConfig beauty;
    public ColorAdjust colorAdjust;
    public EffectInfo effectInfo;

    private BeautyManager beautyManager;

    public interface EffectListener {
    }

    EffectListener listener;

    public EffectSession(BeautyConfig beauty, ColorAdjust colorAdjust, Sticker sticker,
            EffectInfo effectInfo) {
        this.beauty = beauty;
        this.colorAdjust = colorAdjust;
        this.sticker = sticker;
        this.effectInfo = effectInfo;

        // Registering replaces whatever listener an earlier session left in the manager.
        this.beautyManager = BeautyManager.getInstance();
        this.beautyManager.setBeauty(new EffectBeautyListener(this));
    }

    public void setSticker(Sticker s) {
        this.sticker = s;
    }

    public static BeautyConfig getDefaultBeauty() {
        return BeautyManager.getInstance().getBeauty();
    }

    public static EffectInfo createEffectInfo() {
        return new EffectInfo();
    }

    /**
     * Passing null also clears the manager's listener, whichever session registered it; a non-null
     * listener leaves the manager unchanged.
     */
    public void setListener(EffectListener listener) {
        this.listener = listener;
        if (this.listener == null) {
            beautyManager.setBeauty(null);
        }
    }
}
