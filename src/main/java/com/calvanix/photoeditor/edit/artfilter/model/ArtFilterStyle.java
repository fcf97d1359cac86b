package com.calvanix.photoeditor.edit.artfilter.model;

import java.util.List;

/**
 * Wrapper holding the list of art styles.
 */
public class ArtFilterStyle {

    public List<ArtFilter> style_list;
}
