// Stand-in for DBFlow's SELECT step of the query chain: DBFlow is not served in a usable form.
package com.raizlabs.android.dbflow.sql.language;

/** SELECT * step; a(Class) names the model table to read. */
public final class Select {
    Select() {
    }

    /** from: the model class whose table is queried. */
    public <T> From<T> a(Class<T> table) {
        return new From<>(ModelTable.of(table));
    }
}
