/*
 * Effect store card; equals and hashCode depend only on id.
 */
package com.calvanix.photoeditor.model;

public class EffectShowCard {

    public String display_name;

    public String name;

    public String display_type;

    public String type;

    public int id;

    public String image_url;

    public EffectItem effect;

    public int used_num;

    /**
     * Counts under 1000 get 1199 added, then the value is cut to hundreds and shown as thousands
     * with one decimal: 250 gives 1449, 14, "1.4k "; 23456 gives 234, "23.4k ".
     */
    public String getUsedNumber() {
        int used = used_num < 1000 ? (used_num + 1199) : used_num;
        used = used / 100;
        return used / 10 + "." + used % 10 + "k ";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EffectShowCard)) return false;
        EffectShowCard effectShowCard = (EffectShowCard) o;
        return id == effectShowCard.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

}
