// Stand-in for DBFlow's Property (a typed column of a model table): DBFlow is not served in a usable form.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

/**
 * A typed column: the name of a public field of the model class.
 */
public class Property<T> {
    private final Class<?> table;
    private final String columnName;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.columnName = columnName;
    }

    /** The column's name. */
    public String getCursorKey() {
        return columnName;
    }

    /** eq: the condition "column = value". */
    public Operator<T> a(T value) {
        return new Operator<>(table, columnName, value);
    }
}
