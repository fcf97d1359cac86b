// Stand-in for DBFlow's condition operator (column = value): DBFlow is not served in a usable form.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/** An equality condition on one column, built by Property.a(value). */
public final class Operator<T> {
    private final Class<?> table;
    private final String column;
    private final T value;

    /** Built by Property; table and column are checked against the queried table. */
    public Operator(Class<?> table, String column, T value) {
        this.table = table;
        this.column = column;
        this.value = value;
    }

    /** Renders "column = ?" (or "column IS NULL") and appends the bind argument. */
    String toSql(ModelTable<?> table, List<String> args) {
        if (this.table != null && this.table != table.type) {
            throw new IllegalArgumentException("Column " + column + " belongs to "
                    + this.table.getName() + ", not " + table.type.getName());
        }
        table.requireColumn(column);
        if (value == null) {
            return ModelTable.quote(column) + " IS NULL";
        }
        args.add(ModelTable.toArg(value));
        return ModelTable.quote(column) + " = ?";
    }
}
