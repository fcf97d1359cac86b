// Stand-in for DBFlow's FROM step of the query chain: DBFlow is not served in a usable form.
package com.raizlabs.android.dbflow.sql.language;

/** FROM step; a(Operator) adds the WHERE condition. */
public final class From<T> {
    private final ModelTable<T> table;

    From(ModelTable<T> table) {
        this.table = table;
    }

    /** where: restricts the rows to those matching the condition. */
    public Where<T> a(Operator<?> condition) {
        return new Where<>(table, condition);
    }
}
