// Stand-in for DBFlow's @PrimaryKey (com.raizlabs.android.dbflow.annotation.PrimaryKey): DBFlow is not served in a usable form.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the field whose column is the table's primary key; save() replaces the row with that key. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
