// Stand-in for DBFlow's SQLite query entry point (com.raizlabs.android.dbflow.sql.language.n): DBFlow is not served in a usable form.
package com.raizlabs.android.dbflow.sql.language;

/**
 * Entry point of the query chain: n.a() (select) .a(Class) (from) .a(Operator) (where) .b()
 * (querySingle).
 */
public final class n {
    private n() {
    }

    /** select: selects all columns. */
    public static Select a() {
        return new Select();
    }
}
