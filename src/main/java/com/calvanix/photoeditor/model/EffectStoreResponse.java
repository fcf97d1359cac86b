/*
 * Store response holding the list of effect categories.
 */
package com.calvanix.photoeditor.model;

import java.util.List;

public class EffectStoreResponse {
    public List<EffectCategory> store_list;
}
