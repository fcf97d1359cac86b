// Stand-in for DBFlow's FROM step of the query chain: DBFlow is not served in a usable form.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.List;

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

    /** orderBy: all rows, sorted by the column. */
    public Where<T> orderBy(Property<?> property, boolean ascending) {
        return new Where<T>(table, null).orderBy(property, ascending);
    }

    /** queryList: all rows as model objects. */
    public List<T> queryList() {
        return new Where<T>(table, null).queryList();
    }
}
