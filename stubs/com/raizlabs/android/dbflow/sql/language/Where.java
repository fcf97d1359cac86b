// Stand-in for DBFlow's WHERE step of the query chain: DBFlow is not served in a usable form.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

/** WHERE step; b() runs the query. Values go to SQLite as bind parameters. */
public final class Where<T> {
    private final ModelTable<T> table;
    private final Operator<?> condition;

    Where(ModelTable<T> table, Operator<?> condition) {
        this.table = table;
        this.condition = condition;
    }

    /** querySingle: the first matching row as a model object, or null when none matches. */
    public T b() {
        SQLiteDatabase db = FlowManager.getDatabase();
        table.ensureCreated(db);
        List<String> args = new ArrayList<>();
        String sql = "SELECT * FROM " + ModelTable.quote(table.name)
                + " WHERE " + condition.toSql(table, args) + " LIMIT 1";
        Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
        try {
            return cursor.moveToFirst() ? table.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
