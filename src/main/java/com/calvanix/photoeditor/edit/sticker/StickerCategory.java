/*
 * Pairs a display name with the stickers shown under it on one pager page.
 */
package com.calvanix.photoeditor.edit.sticker;

import java.util.List;

public class StickerCategory {

    public String name;
    public List<StickerItem2> stickers;

    public StickerCategory(String name, List<StickerItem2> stickers) {
        this.name = name;
        this.stickers = stickers;
    }
}
