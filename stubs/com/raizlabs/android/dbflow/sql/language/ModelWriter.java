// Stand-in for DBFlow's generated model adapters' write side (insert/replace, delete): DBFlow is not served in a usable form.
package com.raizlabs.android.dbflow.sql.language;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;

/** Writes a model object's row; used by structure.BaseModel. Values go to SQLite as bind parameters. */
public final class ModelWriter {
    private ModelWriter() {
    }

    /** save: INSERT OR REPLACE of all columns. */
    public static boolean save(Object model) {
        ModelTable<?> table = ModelTable.of(model.getClass());
        SQLiteDatabase db = FlowManager.getDatabase();
        table.ensureCreated(db);
        return table.replace(db, model) != -1;
    }

    /** delete: removes the row whose primary key equals the model's. */
    public static boolean delete(Object model) {
        ModelTable<?> table = ModelTable.of(model.getClass());
        SQLiteDatabase db = FlowManager.getDatabase();
        table.ensureCreated(db);
        return table.deleteByKey(db, model) > 0;
    }
}
