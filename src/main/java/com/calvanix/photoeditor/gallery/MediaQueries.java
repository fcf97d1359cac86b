package com.calvanix.photoeditor.gallery;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/** The columns of MediaRecord that queries filter or sort by. */
public final class MediaQueries {

    public static final Property<String> PathCondition = new Property<>(MediaRecord.class, "path");

    public static final Property<Long> AddedTime = new Property<>(MediaRecord.class, "addedTime");

    private MediaQueries() {
    }
}
