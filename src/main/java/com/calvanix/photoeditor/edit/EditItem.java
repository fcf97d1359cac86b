package com.calvanix.photoeditor.edit;

/**
 * Holds a path with its drawable resource id; enabled starts false.
 */
public class EditItem {

    public int drawableRes;
    public String path;
    public boolean enabled;

    public EditItem(String path, int drawableRes) {
        this.path = path;
        this.drawableRes = drawableRes;
    }
}
