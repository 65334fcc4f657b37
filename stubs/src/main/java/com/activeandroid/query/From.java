// Stand-in for the ActiveAndroid library: the table and WHERE clauses of a Select or a Delete.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * where and and add clauses joined by AND; their arguments are bound in order, each with its own
 * type (see Cache.bind).
 */
public class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArguments = new ArrayList<>();

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        return and(clause, args);
    }

    public From and(String clause, Object... args) {
        if (mWhere.length() > 0) mWhere.append(" AND ");
        mWhere.append('(').append(clause).append(')');
        Collections.addAll(mArguments, args);
        return this;
    }

    /** The matching rows as models; for a Delete, deletes them and returns null. */
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(mType);
        SQLiteDatabase db = Cache.openDatabase(info);
        if (mDelete) {
            SQLiteStatement statement = db.compileStatement("DELETE FROM " + info.getTableName() + where());
            try {
                Cache.bind(statement, mArguments.toArray());
                statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
            return null;
        }
        return query(db, info, "");
    }

    /**
     * For a Delete this stub still runs a SELECT of at most one row and deletes nothing, whereas
     * ActiveAndroid deletes the first matching row and returns null.
     */
    public <T extends Model> T executeSingle() {
        TableInfo info = TableInfo.of(mType);
        List<T> rows = query(Cache.openDatabase(info), info, " LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private String where() {
        return mWhere.length() > 0 ? " WHERE " + mWhere : "";
    }

    private <T extends Model> List<T> query(SQLiteDatabase db, TableInfo info, String limit) {
        final Object[] args = mArguments.toArray();
        Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                Cache.bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, "SELECT * FROM " + info.getTableName() + where() + limit, null, info.getTableName());
        List<T> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T model = (T) mType.getDeclaredConstructor().newInstance();
                model.loadFromCursor(cursor);
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
