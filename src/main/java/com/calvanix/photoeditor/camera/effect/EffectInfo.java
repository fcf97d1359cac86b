/*
 * Describes one selectable effect with its display strings, resource path, arbitrary payload and
 * Scene, and a strength that defaults to 0.48.
 */
package com.calvanix.photoeditor.camera.effect;

import com.calvanix.photoeditor.camera.Scene;

public class EffectInfo {
    public String name = "";
    public String subtitle = "";
    public String path = "";
    public Object payload;
    public Scene scene;

    public float strength = 0.48f;

    public EffectInfo() {
    }

    public EffectInfo(String name, Object payload, String path, Scene scene) {
        this.name = name;
        this.payload = payload;
        this.path = path;
        this.scene = scene;
    }
}
