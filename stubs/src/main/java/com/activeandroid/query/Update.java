// Stand-in for the ActiveAndroid library: UPDATE <table> SET ... WHERE ... .
package com.activeandroid.query;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Update {

    private final Class<? extends Model> mType;
    private String mSet;
    private String mWhere;
    private final List<Object> mArguments = new ArrayList<>();

    public Update(Class<? extends Model> type) {
        mType = type;
    }

    /**
     * This returns the Update itself, unlike ActiveAndroid, where set returns a separate Set
     * object that carries where and execute.
     */
    public Update set(String set, Object... args) {
        mSet = set;
        Collections.addAll(mArguments, args);
        return this;
    }

    public Update where(String where, Object... args) {
        mWhere = where;
        Collections.addAll(mArguments, args);
        return this;
    }

    public void execute() {
        TableInfo info = TableInfo.of(mType);
        SQLiteDatabase db = Cache.openDatabase(info);
        SQLiteStatement statement = db.compileStatement("UPDATE " + info.getTableName() + " SET " + mSet
                + (mWhere != null ? " WHERE " + mWhere : ""));
        try {
            Cache.bind(statement, mArguments.toArray());
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }
}
