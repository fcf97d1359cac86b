/*
 * Upload response whose nested data holds the image url; success comes from NResponse.
 */
package com.calvanix.photoeditor.model;

public class ImageUploadResponse extends NResponse {

    public DataBean data;

    public static class DataBean {

        public String imageUrl;

    }
}
