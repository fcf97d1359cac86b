package com.calvanix.photoeditor.camera.utils;

/**
 * The live frame-rate display's counter. The renderer stops and resets it with the preview; no
 * one creates one yet, so it holds no state.
 */
public class RealTimeFrameSpeedCalculator {
    public void stop() {
    }

    public void reset() {
    }
}
