// Stand-in replacement for ActiveAndroid's Model: a row of an SQLite table, its @Column fields read and set by reflection.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Model {

    /**
     * The "Id" column; null until the first save.
     */
    private Long id;

    public final Long getId() {
        return id;
    }

    /**
     * Inserts the row the first time, updates it by id afterwards. Returns the id.
     */
    public final Long save() {
        ContentValues values = new ContentValues();
        for (Field field : columns(getClass())) {
            String name = field.getAnnotation(Column.class).name();
            Object value = get(field, this);
            if (value instanceof Model) value = ((Model) value).getId();
            else if (value instanceof Calendar) value = ((Calendar) value).getTimeInMillis();
            else if (value instanceof Boolean) value = (Boolean) value ? 1 : 0;

            if (value == null) values.putNull(name);
            else if (value instanceof String) values.put(name, (String) value);
            else if (value instanceof Double) values.put(name, (Double) value);
            else values.put(name, ((Number) value).longValue());
        }

        String table = tableName(getClass());
        // No change is announced after the write, whereas ActiveAndroid's save notifies the
        // content URI of the model's table.
        if (id == null) {
            id = ActiveAndroid.getDatabase().insert(table, null, values);
        } else {
            ActiveAndroid.getDatabase().update(table, values, "Id = ?", new String[]{id.toString()});
        }
        return id;
    }

    public final void delete() {
        ActiveAndroid.getDatabase().delete(tableName(getClass()), "Id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Rows of type whose foreignKey column holds this row's id.
     */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }

    /**
     * Runs one SELECT on the table of type and loads each row, Model references loaded by their id.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> query(Class<? extends Model> type, String where, String[] args, String orderBy, String limit) {
        List<T> rows = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase().query(tableName(type), null, where, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                // Every load builds a fresh object, so two loads of one row give two instances.
                // ActiveAndroid instead keeps loaded rows in a cache and returns the cached
                // instance for an id it already holds.
                Model row = type.getDeclaredConstructor().newInstance();
                row.id = cursor.getLong(cursor.getColumnIndex("Id"));
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    if (cursor.isNull(index)) continue;

                    Class<?> fieldType = field.getType();
                    Object value;
                    if (fieldType == String.class) value = cursor.getString(index);
                    else if (fieldType == int.class) value = cursor.getInt(index);
                    else if (fieldType == long.class) value = cursor.getLong(index);
                    else if (fieldType == double.class) value = cursor.getDouble(index);
                    else if (fieldType == boolean.class) value = cursor.getInt(index) != 0;
                    else if (fieldType == Calendar.class) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(cursor.getLong(index));
                        value = calendar;
                    } else {
                        List<Model> referenced = query(fieldType.asSubclass(Model.class), "Id = ?", new String[]{cursor.getString(index)}, null, "1");
                        value = referenced.isEmpty() ? null : referenced.get(0);
                    }
                    field.set(row, value);
                }
                rows.add((T) row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    /**
     * CREATE TABLE of type: the Id column, one column per @Column field, then one UNIQUE constraint
     * per unique group with its ON CONFLICT action.
     */
    static String createTable(Class<?> type) {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> actions = new LinkedHashMap<>();
        StringBuilder sql = new StringBuilder("CREATE TABLE " + tableName(type) + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");

        for (Field field : columns(type)) {
            Column column = field.getAnnotation(Column.class);
            Class<?> fieldType = field.getType();
            sql.append(", ").append(column.name()).append(fieldType == String.class ? " TEXT" : fieldType == double.class ? " REAL" : " INTEGER");

            for (int i = 0; i < column.uniqueGroups().length; i++) {
                String group = column.uniqueGroups()[i];
                if (!groups.containsKey(group)) groups.put(group, new ArrayList<String>());
                groups.get(group).add(column.name());
                if (i < column.onUniqueConflicts().length) actions.put(group, column.onUniqueConflicts()[i]);
            }
        }

        for (String group : groups.keySet()) {
            sql.append(", UNIQUE (").append(TextUtils.join(", ", groups.get(group))).append(")");
            if (actions.containsKey(group)) sql.append(" ON CONFLICT ").append(actions.get(group).name());
        }
        return sql.append(")").toString();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
