/*
 * Response pairing a video id with the url to upload it to.
 */
package com.calvanix.photoeditor.model;

public class GetVideoUploadUrlResponse {

    public String video_id;

    public String upload_url;
}
