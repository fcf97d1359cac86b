package com.calvanix.photoeditor.widget;

/** One entry of a MenuPopup: tag tells the entries apart, title and icon show. */
public class MenuItem {

    public final String tag;
    public final String title;
    public final int icon;

    public MenuItem(String tag, String title, int icon) {
        this.tag = tag;
        this.title = title;
        this.icon = icon;
    }
}
