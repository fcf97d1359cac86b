/*
 * Holds a successful upload's image URL and the sent image's pixel size.
 */
package com.calvanix.photoeditor.upload.result;

public class UploadResult extends BaseResult {
    public String imageUrl;
    public int width;
    public int height;
}
