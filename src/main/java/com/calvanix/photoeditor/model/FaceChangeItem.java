/*
 * Face-change style entry whose url is an Object, so it can hold a drawable resource id or another
 * value. A static name-to-drawable table lets mapUrl swap a known name's url for its bundled
 * resource id, and getPreset builds the built-in list of twelve entries from the same drawables.
 * Both rely on the same twelve names, so adding a style means updating the table and the preset
 * list together.
 */
package com.calvanix.photoeditor.model;

import android.support.v4.util.ArrayMap;

import com.calvanix.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

public class FaceChangeItem {

    public String name;
    /**
     * Holds an Integer resource id after mapUrl or getPreset, otherwise whatever value was
     * assigned.
     */
    public Object url;
    public String style_name;
    public boolean selected;

    public FaceChangeItem() {
    }

    public FaceChangeItem(Object url, String name, String style_name) {
        this.url = url;
        this.style_name = style_name;
        this.name = name;
    }

    /**
     * Shared static lookup, filled once when the class loads; its keys match the names used in
     * getPreset.
     */
    private static ArrayMap<String, Integer> NameToResMap = new ArrayMap<>();

    static {
        NameToResMap.put("woman_cricket", R.drawable.woman_cricket);
        NameToResMap.put("man_cricket", R.drawable.man_cricket);
        NameToResMap.put("woman_pinkhiphop", R.drawable.woman_pinkhiphop);
        NameToResMap.put("woman_rosecrown", R.drawable.woman_rosecrown);
        NameToResMap.put("woman_greencrown", R.drawable.woman_greencrown);
        NameToResMap.put("woman_branchcrown", R.drawable.woman_branchcrown);
        NameToResMap.put("woman_fabulous", R.drawable.woman_fabulous);
        NameToResMap.put("man_mansstory", R.drawable.man_mansstory);
        NameToResMap.put("woman_lady", R.drawable.woman_lady);
        NameToResMap.put("man_movie", R.drawable.man_movie);
        NameToResMap.put("woman_ellb", R.drawable.woman_ellb);
        NameToResMap.put("woman_beauty", R.drawable.woman_beauty);
    }


    /**
     * A null item or an unknown name leaves everything unchanged; a known name such as
     * "woman_lady" overwrites url with R.drawable.woman_lady boxed as an Integer.
     */
    public static void mapUrl(FaceChangeItem item) {
        if (item != null) {
            Integer res = NameToResMap.get(item.name);
            if (res != null) {
                item.url = res;
            }
        }
    }

    /**
     * Builds a new list on every call; each entry passes url, name and style_name in that order,
     * with name and style_name the same string.
     */
    public static List<FaceChangeItem> getPreset() {
        List<FaceChangeItem> styles = new ArrayList<>();
        styles.add(new FaceChangeItem(R.drawable.woman_cricket, "woman_cricket", "woman_cricket"));
        styles.add(new FaceChangeItem(R.drawable.man_cricket, "man_cricket", "man_cricket"));
        styles.add(new FaceChangeItem(R.drawable.woman_pinkhiphop, "woman_pinkhiphop", "woman_pinkhiphop"));
        styles.add(new FaceChangeItem(R.drawable.woman_rosecrown, "woman_rosecrown", "woman_rosecrown"));
        styles.add(new FaceChangeItem(R.drawable.woman_greencrown, "woman_greencrown", "woman_greencrown"));

        styles.add(new FaceChangeItem(R.drawable.woman_branchcrown, "woman_branchcrown", "woman_branchcrown"));
        styles.add(new FaceChangeItem(R.drawable.woman_fabulous, "woman_fabulous", "woman_fabulous"));
        styles.add(new FaceChangeItem(R.drawable.man_mansstory, "man_mansstory", "man_mansstory"));
        styles.add(new FaceChangeItem(R.drawable.woman_lady, "woman_lady", "woman_lady"));
        styles.add(new FaceChangeItem(R.drawable.man_movie, "man_movie", "man_movie"));
        styles.add(new FaceChangeItem(R.drawable.woman_ellb, "woman_ellb", "woman_ellb"));
        styles.add(new FaceChangeItem(R.drawable.woman_beauty, "woman_beauty", "woman_beauty"));
        return styles;
    }
}
