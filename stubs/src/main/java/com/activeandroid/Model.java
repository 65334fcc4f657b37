// Stand-in for the ActiveAndroid library: base of the persisted models (one row of its table).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * save() inserts a row (the table's UNIQUE ... ON CONFLICT clauses then decide: REPLACE replaces the
 * stored row, IGNORE keeps it) or, once the row id is known, updates that row. A Model field is
 * stored as the referenced row's id and loaded back with its row. Only mId is held here, so Gson
 * and Parcel copies carry nothing else from this class.
 */
public abstract class Model {

    private Long mId;

    public Long getId() {
        return mId;
    }

    public void save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = Cache.openDatabase(info);
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<Field, String> column : info.getColumns().entrySet()) {
                put(values, column.getValue(), column.getKey().get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Unlike the library's save(), no notifyChange follows, so loaders on this table's content
        // URI do not reload.
        if (mId == null) {
            // -1 : ligne ignorée (ON CONFLICT IGNORE), l'objet reste sans id
            long id = db.insert(info.getTableName(), null, values);
            if (id != -1) mId = id;
        } else {
            db.update(info.getTableName(), values, TableInfo.ID + " = ?", new String[]{mId.toString()});
        }
    }

    /** Fills the fields whose columns the cursor holds, at its current row. */
    public void loadFromCursor(Cursor cursor) {
        TableInfo info = TableInfo.of(getClass());
        int idIndex = cursor.getColumnIndex(TableInfo.ID);
        if (idIndex >= 0 && !cursor.isNull(idIndex)) mId = cursor.getLong(idIndex);
        try {
            for (Map.Entry<Field, String> column : info.getColumns().entrySet()) {
                int index = cursor.getColumnIndex(column.getValue());
                if (index < 0) continue;
                Field field = column.getKey();
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) field.set(this, null);
                } else if (type == String.class) {
                    field.set(this, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(this, cursor.getInt(index) != 0);
                } else if (type == double.class || type == Double.class) {
                    field.set(this, cursor.getDouble(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(this, cursor.getFloat(index));
                } else {
                    @SuppressWarnings("unchecked")
                    Class<? extends Model> modelType = (Class<? extends Model>) type;
                    // Each load builds a new object; the library first looks in its entity cache,
                    // so one row can give one instance.
                    Model reference = new Select().from(modelType)
                            .where(TableInfo.ID + " = ?", cursor.getLong(index)).executeSingle();
                    field.set(this, reference);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value instanceof Model) value = ((Model) value).getId();
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, ((Number) value).longValue());
        }
    }

    /** Same table and same row id; a row not saved yet is only equal to itself. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (mId == null || !(obj instanceof Model)) return false;
        Model other = (Model) obj;
        return mId.equals(other.mId)
                && TableInfo.of(getClass()).getTableName().equals(TableInfo.of(other.getClass()).getTableName());
    }

    @Override
    public int hashCode() {
        if (mId == null) return System.identityHashCode(this);
        return 31 * TableInfo.of(getClass()).getTableName().hashCode() + mId.hashCode();
    }
}
