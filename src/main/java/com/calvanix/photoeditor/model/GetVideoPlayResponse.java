/*
 * Response carrying a single play url for a video.
 */
package com.calvanix.photoeditor.model;

public class GetVideoPlayResponse {

    public String playUrl;
}
