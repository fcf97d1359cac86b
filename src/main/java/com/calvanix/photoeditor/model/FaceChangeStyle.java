/*
 * Response wrapper holding a list of face-change style items.
 */
package com.calvanix.photoeditor.model;

import java.util.List;

public class FaceChangeStyle {

    public List<FaceChangeItem> style_list;
}
