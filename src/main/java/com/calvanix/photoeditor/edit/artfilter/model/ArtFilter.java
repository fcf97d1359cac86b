package com.calvanix.photoeditor.edit.artfilter.model;

import android.support.v4.util.ArrayMap;

import com.calvanix.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One art style of the art-filter list, as /style/v2 sends it or as bundled in getPreset. The
 * server renders a picture in the style named by style_name; name is what the list shows.
 */
public class ArtFilter {

    public String name;
    /**
     * The preview: a picture path or URL (String), or a bundled drawable id (Integer) that mapUrl
     * puts in for known names.
     */
    public Object url;
    public String style_name;
    public boolean selected;
    /** Cleared for a style that needs a face when the picture does not suit it. */
    public boolean canUse = true;
    public NeedOption need_option;

    /** What a style needs of the picture. */
    public static class NeedOption {
        public boolean face;
    }

    public ArtFilter() {
    }

    /**
     * Argument order is url, then name, then style_name.
     */
    public ArtFilter(Object url, String name, String style_name) {
        this.url = url;
        this.name = name;
        this.style_name = style_name;
    }

    /**
     * Names that have a bundled drawable. Keys must match the names used in getPreset for mapUrl
     * to find them.
     */
    private static ArrayMap<String, Integer> NameToResMap = new ArrayMap<>();

    static {
        NameToResMap.put("mosaic", R.drawable.art_mosaic);
        NameToResMap.put("sketch", R.drawable.art_sketch);
        NameToResMap.put("pop", R.drawable.art_pop);
        NameToResMap.put("vintage", R.drawable.art_vintage);
        NameToResMap.put("negative", R.drawable.art_negative);
    }

    /**
     * Replaces url with the bundled drawable id when the name is in the map; null items and
     * unknown names are left unchanged.
     */
    public static void mapUrl(ArtFilter item) {
        if (item != null) {
            Integer res = NameToResMap.get(item.name);
            if (res != null) {
                item.url = res;
            }
        }
    }

    /**
     * The styles shown while no list has come from the server. Builds a new list on every call, in
     * fixed display order; each item uses its name as style_name and starts unselected.
     */
    public static List<ArtFilter> getPreset() {
        List<ArtFilter> styles = new ArrayList<>();
        styles.add(new ArtFilter(R.drawable.art_mosaic, "mosaic", "mosaic"));
        styles.add(new ArtFilter(R.drawable.art_sketch, "sketch", "sketch"));
        styles.add(new ArtFilter(R.drawable.art_pop, "pop", "pop"));
        styles.add(new ArtFilter(R.drawable.art_vintage, "vintage", "vintage"));
        styles.add(new ArtFilter(R.drawable.art_negative, "negative", "negative"));
        return styles;
    }
}
