/*
 * Groups stickers into display categories, either from cloud file records or from per-tag folders
 * on disk, in the order of categoryTags. The indexes of categoryTags pair with the emoji_category
 * string array, which supplies the names. Both loaders reset and refill the static loadedTags and
 * selectedIndex, so those fields describe the last load only, and StickerScreen reads them by page
 * position. Categories with no stickers are dropped, so positions in the result can differ from
 * categoryTags indexes.
 */
package com.calvanix.photoeditor.edit.sticker;

import android.content.Context;
import android.text.TextUtils;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.model.CloudFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerCategories {
    /**
     * Slot 0 is filled by action type rather than by tag, and slot 4 is tracked by selectedIndex;
     * emoji_category needs at least this many entries.
     */
    public static String[] categoryTags = new String[]{"recommend", "hot", "new", "hairstyle",
            "pupil", "dream", "popular", "text", "cartoon", "emoji", "muscle", "tattoo"};
    /**
     * Aligned by position with the returned list; for example, with "recommend" and "hot" empty,
     * position 0 here is "new".
     */
    public static List<String> loadedTags;
    // position of the "pupil" category in the last loaded list, -1 when it has none
    public static int selectedIndex = -1;

    public static List<StickerCategory> loadCloudCategories(Context context, String source, List<CloudFile> cloudFiles) {
        String actionType;
        // A blank source becomes the literal "NONE" when matching action types.
        if (TextUtils.isEmpty(source)) {
            actionType = "NONE";
        } else {
            actionType = source;
        }
        loadedTags = new ArrayList<>();
        selectedIndex = -1;
        int n = categoryTags.length;
        List<List<StickerItem2>> data = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            data.add(new ArrayList<>());
        }
        for (CloudFile file : cloudFiles) {
            StickerItem2 item = new StickerItem2(file);
            // A file can join several categories: slot 0 by action type, plus each later slot
            // whose tag it carries.
            if (item.actionTypes.contains(actionType)) {
                data.get(0).add(item);
            }
            for (int j = 1; j < n; j++) {
                if (item.tags.contains(categoryTags[j])) {
                    data.get(j).add(item);
                }
            }
        }
        List<StickerCategory> result = new ArrayList<>();
        String[] names = context.getResources().getStringArray(R.array.emoji_category);
        for (int i = 0; i < n; i++) {
            List<StickerItem2> list = data.get(i);
            if (!com.bytedance.common.utility.f.a(list)) {
                result.add(new StickerCategory(names[i], list));
                // Index 4 is "pupil"; selectedIndex stays -1 when that category is absent.
                if (i == 4) {
                    selectedIndex = result.size() - 1;
                }
                loadedTags.add(categoryTags[i]);
            }
        }
        return result;
    }

    public static List<StickerCategory> loadLocalCategories(Context context) {
        List<StickerCategory> result = new ArrayList<>();
        String[] names = context.getResources().getStringArray(R.array.emoji_category);
        loadedTags = new ArrayList<>();
        selectedIndex = -1;
        for (int i = 0, n = categoryTags.length; i < n; i++) {
            String dir = FileUtils.getStickerDir(categoryTags[i]);
            if (!TextUtils.isEmpty(dir)) {
                // listFiles gives null for a missing or unreadable folder, which, like an empty
                // folder, yields no category; every entry found becomes a sticker.
                File[] files = new File(dir).listFiles();
                if (files != null && files.length > 0) {
                    List<StickerItem2> data = new ArrayList<>();
                    for (File f : files) {
                        data.add(new StickerItem2(categoryTags[i], f.getAbsolutePath()));
                    }
                    result.add(new StickerCategory(names[i], data));
                    if (i == 4) {
                        selectedIndex = result.size() - 1;
                    }
                    loadedTags.add(categoryTags[i]);
                }
            }

        }
        return result;
    }

}
