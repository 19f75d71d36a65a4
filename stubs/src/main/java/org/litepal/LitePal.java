// Replacement for LitePal (org.litepal), written from the app's callers: one SQLite table per model
// class, made from the class's fields, in the app's litepal.db.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LitePal {

    /**
     * The name is fixed here, where LitePal takes the database name from its litepal.xml
     * configuration.
     */
    private static final String DB_NAME = "litepal.db";

    private static SQLiteDatabase database;

    private static final Set<Class<?>> createdTables = new HashSet<>();

    private LitePal() {
    }

    /** Opens the database of this context, closing one opened for an earlier context. */
    public static synchronized void initialize(Context context) {
        // LitePal's initialize only keeps the context and opens the database later from
        // litepal.xml, whereas this one opens it at once.
        if (database != null) {
            database.close();
        }
        createdTables.clear();
        database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids.length == 0) {
            return query(modelClass, null, null);
        }
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        String marks = String.join(",", Collections.nCopies(ids.length, "?"));
        return query(modelClass, "id IN (" + marks + ")", args);
    }

    /** The first condition is SQL with ? marks, the rest are the values for them. */
    public static FluentQuery where(String... conditions) {
        if (conditions.length == 0) {
            return new FluentQuery(null, null);
        }
        return new FluentQuery(conditions[0], Arrays.copyOfRange(conditions, 1, conditions.length));
    }

    /** Inserts the model's fields as a new row and returns its id, or -1 on failure. */
    public static long insert(Object model) {
        SQLiteDatabase db = tableFor(model.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                if (field.getName().equalsIgnoreCase("id")) {
                    continue;
                }
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return db.insert(tableName(model.getClass()), null, values);
    }

    static <T> List<T> query(Class<T> modelClass, String selection, String[] args) {
        SQLiteDatabase db = tableFor(modelClass);
        List<Field> fields = columns(modelClass);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(tableName(modelClass), null, selection, args, null, null, "id")) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == int.class) {
                        field.setInt(model, cursor.getInt(index));
                    } else if (type == long.class) {
                        field.setLong(model, cursor.getLong(index));
                    } else if (type == boolean.class) {
                        field.setBoolean(model, cursor.getInt(index) != 0);
                    } else if (type == double.class) {
                        field.setDouble(model, cursor.getDouble(index));
                    } else if (type == float.class) {
                        field.setFloat(model, cursor.getFloat(index));
                    } else {
                        field.set(model, cursor.getString(index));
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** The stored fields: non-static, non-transient ones of the supported types, up the class tree. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only primitive int, long, boolean, double, float and String fields become
                // columns here, so wrapper types such as Integer and java.util.Date fields, which
                // LitePal stores, are skipped.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        } else if (type == double.class || type == float.class) {
            return "REAL";
        } else if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    /** Returns the open database, creating the class's table on its first use. */
    private static synchronized SQLiteDatabase tableFor(Class<?> modelClass) {
        if (database == null) {
            throw new IllegalStateException("LitePal.initialize was not called");
        }
        // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so a field added to the
        // class later gets no column, whereas LitePal upgrades its tables when the litepal.xml
        // version rises.
        if (createdTables.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(modelClass))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                if (!field.getName().equalsIgnoreCase("id")) {
                    sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                }
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }
}
