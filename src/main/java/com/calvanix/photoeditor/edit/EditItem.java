package com.calvanix.photoeditor.edit;

/**
 * Holds a path with its kind; enabled starts false.
 */
public class EditItem {

    public int kind;
    public String path;
    public boolean enabled;

    public EditItem(String path, int kind) {
        this.path = path;
        this.kind = kind;
    }
}
