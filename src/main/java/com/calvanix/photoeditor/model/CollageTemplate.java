/*
 * Collage layout made of a list of cells plus a background colour string that is parsed to an int
 * colour.
 */
package com.calvanix.photoeditor.model;

import android.graphics.Color;

import java.util.List;

public class CollageTemplate {
    public List<Cell> cells;
    // 底色
    public String background;

    public CollageTemplate(){}

    public List<Cell> geTemplateData() {
        return cells;
    }

    /**
     * A missing leading '#' is prepended and stored back, so "FF0000" becomes "#FF0000" before
     * Color.parseColor.
     */
    public int getBackgroundColor() {
        if(background != null && background.charAt(0) != '#'){
            background = "#" + background;
        }
        return Color.parseColor(background);
    }

}
