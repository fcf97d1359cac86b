// Stand-in for DBFlow's generated model adapters: maps a plain model class to a table by reflection.
package com.raizlabs.android.dbflow.sql.language;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Table = the class's simple name; columns = its public, non-static, non-transient fields of type
 * String, byte[], a primitive number/boolean or its wrapper. Rows are read back into a new
 * instance made with the no-argument constructor. The table (and any column added to the class
 * later) is created on first use. A field marked @PrimaryKey is the table's primary key.
 */
final class ModelTable<T> {
    private static final Map<Class<?>, ModelTable<?>> TABLES = new ConcurrentHashMap<>();

    final Class<T> type;
    final String name;
    private final Map<String, Field> columns = new LinkedHashMap<>();
    private Field primaryKey;
    private volatile boolean created;

    @SuppressWarnings("unchecked")
    static <T> ModelTable<T> of(Class<T> type) {
        ModelTable<?> table = TABLES.get(type);
        if (table == null) {
            ModelTable<?> made = new ModelTable<>(type);
            table = TABLES.putIfAbsent(type, made);
            if (table == null) {
                table = made;
            }
        }
        return (ModelTable<T>) table;
    }

    private ModelTable(Class<T> type) {
        this.type = type;
        this.name = type.getSimpleName();
        for (Field field : type.getFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(field.getType()) == null) {
                continue;
            }
            columns.put(field.getName(), field);
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                primaryKey = field;
            }
        }
        if (columns.isEmpty()) {
            throw new IllegalArgumentException(type.getName() + " has no public fields to store");
        }
    }

    void requireColumn(String column) {
        if (!columns.containsKey(column)) {
            throw new IllegalArgumentException(name + " has no column " + column);
        }
    }

    /** Creates the table if needed and adds columns the class has but the table lacks. */
    synchronized void ensureCreated(SQLiteDatabase db) {
        if (created) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
        boolean first = true;
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(quote(e.getKey())).append(' ').append(sqlType(e.getValue().getType()));
            if (e.getValue() == primaryKey) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(')').toString());

        Set<String> existing = new HashSet<>();
        Cursor info = db.rawQuery("PRAGMA table_info(" + quote(name) + ")", null);
        try {
            int nameIndex = info.getColumnIndexOrThrow("name");
            while (info.moveToNext()) {
                existing.add(info.getString(nameIndex));
            }
        } finally {
            info.close();
        }
        // The stub adds any column the class has but the table lacks with ALTER TABLE, on the
        // first use of the class in each process. DBFlow instead builds its tables when the
        // database is created, and it needs a migration declared for the database version to
        // change an existing table.
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            if (!existing.contains(e.getKey())) {
                db.execSQL("ALTER TABLE " + quote(name) + " ADD COLUMN " + quote(e.getKey())
                        + ' ' + sqlType(e.getValue().getType()));
            }
        }
        created = true;
    }

    /** insert or replace: writes all columns of the model as one row; the new row id or -1. */
    long replace(SQLiteDatabase db, Object model) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            Object value;
            try {
                value = e.getValue().get(model);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException("Cannot read " + e.getValue(), ex);
            }
            if (value == null) {
                values.putNull(e.getKey());
            } else if (value instanceof byte[]) {
                values.put(e.getKey(), (byte[]) value);
            } else {
                values.put(e.getKey(), toArg(value));
            }
        }
        return db.insertWithOnConflict(quote(name), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** delete: removes the row with the model's primary key; the number of rows deleted. */
    int deleteByKey(SQLiteDatabase db, Object model) {
        if (primaryKey == null) {
            throw new IllegalArgumentException(type.getName() + " has no @PrimaryKey field");
        }
        Object key;
        try {
            key = primaryKey.get(model);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException("Cannot read " + primaryKey, ex);
        }
        if (key == null) {
            return db.delete(quote(name), quote(primaryKey.getName()) + " IS NULL", null);
        }
        return db.delete(quote(name), quote(primaryKey.getName()) + " = ?", new String[]{toArg(key)});
    }

    /** Reads every row of the cursor as model objects. */
    java.util.List<T> listFromCursor(Cursor cursor) {
        java.util.List<T> list = new java.util.ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(fromCursor(cursor));
        }
        return list;
    }

    /** Builds a model object from the cursor's current row. */
    T fromCursor(Cursor cursor) {
        T model;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException
                | InvocationTargetException e) {
            throw new IllegalStateException("Cannot instantiate " + type.getName(), e);
        }
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            int index = cursor.getColumnIndex(e.getKey());
            if (index < 0) {
                continue;
            }
            Field field = e.getValue();
            try {
                Object value = read(cursor, index, field.getType());
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(model, value);
                }
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException("Cannot set " + field, ex);
            }
        }
        return model;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (c.isNull(i)) {
            return null;
        }
        if (t == String.class) return c.getString(i);
        if (t == byte[].class) return c.getBlob(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == byte[].class) return "BLOB";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return null;
    }

    /** A value as a bind argument; booleans are stored as 1/0. */
    static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return String.valueOf(value);
    }

    /** Quotes an identifier (table or column name) for SQL. */
    static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }
}
