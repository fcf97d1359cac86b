/*
 * Holds one sticker for the panel, built either from a cloud file record or from a local file
 * path; only the cloud form fills md5, url and actionTypes, and only the local form fills
 * localPath.
 */
package com.calvanix.photoeditor.edit.sticker;

import com.calvanix.photoeditor.model.CloudFile;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class StickerItem2 {
    public String path;
    public String md5;
    public String url;
    public boolean flagged;
    public String iconUrl;
    public boolean fromFile;
    public boolean fromLocal;
    public boolean downloaded;
    public Set<String> actionTypes = new HashSet<>();
    public Set<String> tags = new HashSet<>();
    public String localPath;

    public StickerItem2(CloudFile file) {
        path = file.path;
        md5 = file.md5;
        url = file.url;
        flagged = false;
        iconUrl = file.icon;
        fromFile = false;
        fromLocal = false;
        downloaded = false;
        // Comma lists become sets without trimming; for example, "a,b,a" gives {a, b}, and "a, b"
        // gives "a" and " b".
        if (!file.action_type.contains(",")) {
            actionTypes.add(file.action_type);
        } else {
            for (String s : file.action_type.split(",")) {
                actionTypes.add(s);
            }
        }
        if (!file.tag.contains(",")) {
            tags.add(file.tag);
        } else {
            for (String s : file.tag.split(",")) {
                tags.add(s);
            }
        }
    }

    public StickerItem2(String tag, String filePath) {
        path = new File(filePath).getName();
        iconUrl = "file://" + filePath;
        this.localPath = filePath;
        fromFile = true;
        flagged = false;
        fromLocal = true;
        downloaded = false;
        tags.add(tag);
    }
}
