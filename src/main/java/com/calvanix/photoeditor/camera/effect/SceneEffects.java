/*
 * Pairs a Scene with the list of EffectInfo entries offered for it.
 */
package com.calvanix.photoeditor.camera.effect;

import com.calvanix.photoeditor.camera.Scene;

import java.util.List;

public class SceneEffects {
    public Scene scene;
    public List<EffectInfo> effects;

    public SceneEffects(Scene scene, List<EffectInfo> effects) {
        this.scene = scene;
        this.effects = effects;
    }
}
