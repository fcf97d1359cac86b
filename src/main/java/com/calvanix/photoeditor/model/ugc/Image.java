/*
 * Serializable image reference with its uri, url, pixel size, format and byte size.
 */
package com.calvanix.photoeditor.model.ugc;

import java.io.Serializable;

public class Image implements Serializable {

    public String uri;
    public String url;
    public int width;
    public int height;
    public String format;
    public int size;

}
