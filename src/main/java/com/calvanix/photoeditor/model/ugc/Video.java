/*
 * Non-serializable video record used by FeedItem, with an int duration, int size text and a single
 * url.
 */
package com.calvanix.photoeditor.model.ugc;

public class Video {

   public String vid;
   public String title;
   public int duration;
   public String duration_tips;
   public int width;
   public int height;
   public int size;
   public int size_tips;
   public String url;
}
