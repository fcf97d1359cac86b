/*
 * Listener that ties the singleton BeautyManager back to the EffectSession that created it.
 */
package com.calvanix.photoeditor.camera.effect;

final class EffectBeautyListener implements BeautyManager.BeautyListener {
    private final EffectSession session;

    EffectBeautyListener(EffectSession session) {
        this.session = session;
    }
}
