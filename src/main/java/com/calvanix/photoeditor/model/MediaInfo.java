package com.calvanix.photoeditor.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One photo, video or GIF with what the app knows about it: the file, its size and rotation,
 * where it came from and, for camera shots, the effects and face attributes it was taken with.
 * Passed between screens as the "media_info" extra.
 */
public class MediaInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_GIF = 3;

    /** 1 album, 2 camera, 3 collage. */
    public static final int SOURCE_ALBUM = 1;
    public static final int SOURCE_CAMERA = 2;
    public static final int SOURCE_COLLAGE = 3;

    /** 1 photo, 2 video, 3 GIF. */
    public int type;
    public String path;
    /** The file the media was first saved as; path may later point at an edited copy. */
    public String originalPath;
    public int width;
    public int height;
    /** File size in bytes. */
    public long size;
    /** Clockwise rotation in degrees that the file's orientation asks for. */
    public int rotation;
    public int mediaSource;
    public boolean hasWaterMark;

    // video
    public long videoDuration;
    public int videoFps;

    // camera: effects
    public String stickerName;
    public int stickerPos;
    public String stickerTag;
    public String filterName;
    public int filterPos;
    public String filterTag;
    public int beautySmoothLevel;
    public int beautyWhitenLevel;
    public int faceLevel;
    public int eyeLevel;
    public int eyeCornerLevel;
    public int noseNarrowLevel;
    public int noseLongLevel;

    // camera: shot
    public String orientation;
    public String cameraDirection;
    public String aspectRatio;
    public int previewModeSize;
    public int cameraTimer;
    public String scene;

    // camera: face attributes
    public boolean isPerson;
    public String gender;
    public int age;
    public int beautiful;
    public int expression;
    public int faceCount;

    @Override
    public MediaInfo clone() {
        try {
            return (MediaInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getTypeName() {
        switch (type) {
            case TYPE_VIDEO:
                return "video";
            case TYPE_GIF:
                return "gif";
            default:
                return "photo";
        }
    }

    /** The event parameters that describe this media. */
    public JSONObject toAppLogParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("media_type", getTypeName());
            params.put("media_source", mediaSource);
            params.put("width", width);
            params.put("height", height);
            params.put("has_watermark", hasWaterMark ? 1 : 0);
            if (type == TYPE_VIDEO) {
                params.put("video_duration", videoDuration);
                params.put("video_fps", videoFps);
            }
            if (mediaSource == SOURCE_CAMERA || mediaSource == SOURCE_COLLAGE) {
                params.put("sticker_name", stickerName);
                params.put("sticker_position", stickerPos);
                params.put("sticker_tag", stickerTag);
                params.put("filter_name", filterName);
                params.put("filter_position", filterPos);
                params.put("filter_tag", filterTag);
                params.put("beauty_smooth", beautySmoothLevel);
                params.put("beauty_whiten", beautyWhitenLevel);
                params.put("face_level", faceLevel);
                params.put("eye_level", eyeLevel);
                params.put("eye_corner_level", eyeCornerLevel);
                params.put("nose_narrow_level", noseNarrowLevel);
                params.put("nose_long_level", noseLongLevel);
                params.put("orientation", orientation);
                params.put("camera_direction", cameraDirection);
                params.put("aspect_ratio", aspectRatio);
                params.put("camera_timer", cameraTimer);
                params.put("scene", scene);
                params.put("is_person", isPerson ? 1 : 0);
                if (isPerson) {
                    params.put("gender", gender);
                    params.put("age", age);
                    params.put("beautiful", beautiful);
                    params.put("expression", expression);
                    params.put("face_count", faceCount);
                }
            }
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which no field holds
        }
        return params;
    }
}
