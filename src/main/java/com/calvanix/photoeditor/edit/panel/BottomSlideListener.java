package com.calvanix.photoeditor.edit.panel;

/**
 * Told of the bottom panel's slide: the fraction goes from 0 (hidden) to 1 (fully open) while
 * opening and back to 0 while closing. onSlideEnd follows the end of every slide.
 */
public interface BottomSlideListener {

    void onSlide(float offset);

    void onSlideEnd();
}
