/*
 * Holds a beauty effect's name or resource path with its smoothing and whitening strengths in
 * public mutable fields.
 */
package com.calvanix.photoeditor.camera.effect;

public class BeautyConfig {
    public String name;

    public float smoothLevel;

    public float whitenLevel;

    public BeautyConfig(String name, float smoothLevel, float whitenLevel) {
        this.name = name;
        this.smoothLevel = smoothLevel;
        this.whitenLevel = whitenLevel;
    }
}
