package com.calvanix.photoeditor.edit.medialib.illustrator.stickers;

import android.graphics.Bitmap;

/** The data of an image sticker: the picture it shows. */
public class ImageStickerData {
    public Bitmap bitmap;
}
