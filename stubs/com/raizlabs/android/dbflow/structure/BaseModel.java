// Stand-in for DBFlow's BaseModel (com.raizlabs.android.dbflow.structure.BaseModel): DBFlow is not served in a usable form.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.sql.language.ModelWriter;

/**
 * A model that writes itself to its table (the class's simple name, see sql.language). The
 * primary key is the field marked @PrimaryKey.
 */
public abstract class BaseModel {

    /** Inserts the row, or replaces the row with the same primary key. */
    public boolean save() {
        return ModelWriter.save(this);
    }

    /** Deletes the row with this model's primary key. */
    public boolean delete() {
        return ModelWriter.delete(this);
    }
}
