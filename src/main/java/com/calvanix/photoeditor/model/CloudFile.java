/*
 * Serializable description of a remote file: its path, md5 and url, display fields, a fallback url
 * and md5 pair, and a download status. equals and hashCode use the same thirteen fields and leave
 * the download status out, so two entries with equal content match whatever their status.
 */
package com.calvanix.photoeditor.model;

import com.calvanix.photoeditor.camera.effect.Sticker;

import java.io.Serializable;

public class CloudFile implements Serializable {

    public String path;
    public String md5;

    public String url;
    public String type;
    public String tag;
    public String icon;
    public int pos;
    public String content;
    public String action_type = "";
    public String sticker_icon = "";
    public String bg_icon = "";

    //降级所使用的字段
    public String down_grade_url = "";
    public String down_grade_md5 = "";

    /**
     * Starts as Sticker.NOT_DOWNLOADED; excluded from equals and hashCode, so updating it never
     * changes equality or the hash.
     */
    private int downloadStatus = Sticker.NOT_DOWNLOADED;

    public void setDownloadStatus(int status) {
        this.downloadStatus = status;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain CloudFile, even
        // with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        CloudFile file = (CloudFile) o;

        if (pos != file.pos) return false;
        // Each string field is compared null-safely: two nulls match, and a null never matches a
        // non-null value.
        if (path != null ? !path.equals(file.path) : file.path != null) return false;
        if (md5 != null ? !md5.equals(file.md5) : file.md5 != null) return false;
        if (url != null ? !url.equals(file.url) : file.url != null) return false;
        if (type != null ? !type.equals(file.type) : file.type != null) return false;
        if (tag != null ? !tag.equals(file.tag) : file.tag != null) return false;
        if (icon != null ? !icon.equals(file.icon) : file.icon != null) return false;
        if (content != null ? !content.equals(file.content) : file.content != null)
            return false;
        if (action_type != null ? !action_type.equals(file.action_type) : file.action_type != null)
            return false;
        if (sticker_icon != null ? !sticker_icon.equals(file.sticker_icon) : file.sticker_icon != null)
            return false;
        if (bg_icon != null ? !bg_icon.equals(file.bg_icon) : file.bg_icon != null) return false;
        if (down_grade_url != null ? !down_grade_url.equals(file.down_grade_url) : file.down_grade_url != null)
            return false;
        return down_grade_md5 != null ? down_grade_md5.equals(file.down_grade_md5) : file.down_grade_md5 == null;

    }

    @Override
    public int hashCode() {
        // Each step multiplies the running result by 31 and adds the next field's hash, with null
        // counting as 0; int overflow simply wraps around.
        int result = path != null ? path.hashCode() : 0;
        result = 31 * result + (md5 != null ? md5.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        // pos is added as its raw int value. With every string field null and pos 2, the result is
        // 2 here and is then multiplied by 31 once for each of the five remaining fields, giving
        // 57258302.
        result = 31 * result + pos;
        result = 31 * result + (action_type != null ? action_type.hashCode() : 0);
        result = 31 * result + (sticker_icon != null ? sticker_icon.hashCode() : 0);
        result = 31 * result + (bg_icon != null ? bg_icon.hashCode() : 0);
        result = 31 * result + (down_grade_url != null ? down_grade_url.hashCode() : 0);
        result = 31 * result + (down_grade_md5 != null ? down_grade_md5.hashCode() : 0);
        return result;
    }
}
