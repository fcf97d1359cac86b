/*
 * Named category of effect cards, with a display name and the card list.
 */
package com.calvanix.photoeditor.model;

import java.util.List;

public class EffectCategory {

    public String category;

    public String category_display_name;

    public List<EffectShowCard> list;
}
