/*
 * Video upload response whose data holds the poster uri, poster url and dimensions; success comes
 * from NResponse.
 */
package com.calvanix.photoeditor.model;

public class VideoUploadResponse extends NResponse {

    public DataBean data;

    public static class DataBean {
        public String posterUri;
        public String posterUrl;
        public int height;
        public int width;
    }
}
