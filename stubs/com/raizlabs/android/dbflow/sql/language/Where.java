// Stand-in for DBFlow's WHERE step of the query chain: DBFlow is not served in a usable form.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * WHERE step; b() (querySingle) or queryList() runs the query. Values go to SQLite as bind
 * parameters. A null condition selects every row.
 */
public final class Where<T> {
    private final ModelTable<T> table;
    private final Operator<?> condition;
    private final List<String> orders = new ArrayList<>();

    Where(ModelTable<T> table, Operator<?> condition) {
        this.table = table;
        this.condition = condition;
    }

    /** orderBy: sorts the rows by the column; later calls sort ties. */
    public Where<T> orderBy(Property<?> property, boolean ascending) {
        table.requireColumn(property.getCursorKey());
        orders.add(ModelTable.quote(property.getCursorKey()) + (ascending ? " ASC" : " DESC"));
        return this;
    }

    /** queryList: every matching row as a model object. */
    public List<T> queryList() {
        SQLiteDatabase db = FlowManager.getDatabase();
        table.ensureCreated(db);
        List<String> args = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql(args, null), args.toArray(new String[0]));
        try {
            return table.listFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    private String sql(List<String> args, String limit) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(ModelTable.quote(table.name));
        if (condition != null) {
            sql.append(" WHERE ").append(condition.toSql(table, args));
        }
        if (!orders.isEmpty()) {
            sql.append(" ORDER BY ").append(android.text.TextUtils.join(", ", orders));
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    /** querySingle: the first matching row as a model object, or null when none matches. */
    public T b() {
        SQLiteDatabase db = FlowManager.getDatabase();
        table.ensureCreated(db);
        List<String> args = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql(args, "1"), args.toArray(new String[0]));
        try {
            return cursor.moveToFirst() ? table.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
