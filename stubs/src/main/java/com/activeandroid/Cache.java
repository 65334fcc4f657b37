// Stand-in for the ActiveAndroid library: the application's database and the binding of arguments.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;

import java.util.HashSet;
import java.util.Set;

/**
 * One SQLite file, "Application.db", opened on first use. Tables are created (IF NOT EXISTS) the
 * first time a class's table is used.
 */
public final class Cache {

    public static final String DATABASE_NAME = "Application.db";

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static final Set<String> sCreatedTables = new HashSet<>();

    private Cache() {
    }

    /** Sets the database up for this application; a new application (new process, new test) starts again. */
    public static synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext == sContext) return;
        if (sHelper != null) sHelper.close();
        sContext = appContext;
        // Version stays 1 with an empty onUpgrade; the library runs its migration scripts on
        // upgrade.
        sHelper = new SQLiteOpenHelper(appContext, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        sCreatedTables.clear();
    }

    /** Used by the ContentProvider, which may start before the Application's onCreate. */
    public static synchronized void initializeIfNeeded(Context context) {
        if (sContext == null) initialize(context);
    }

    public static synchronized Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("ActiveAndroid n'est pas initialisé (com.activeandroid.app.Application)");
        }
        return sContext;
    }

    /** The database, with the table of info created if needed (info may be null). */
    public static synchronized SQLiteDatabase openDatabase(TableInfo info) {
        getContext();
        SQLiteDatabase db = sHelper.getWritableDatabase();
        // Tables are made lazily, one class at first use; the library creates every model table
        // when the database file is created.
        if (info != null && sCreatedTables.add(info.getTableName())) {
            db.execSQL(info.createSql());
        }
        return db;
    }

    /** Binds each argument with its own type: null, boolean as 1/0, numbers, Model as its id, else text. */
    public static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i] instanceof Model ? ((Model) args[i]).getId() : args[i];
            if (arg == null) {
                program.bindNull(i + 1);
            } else if (arg instanceof Boolean) {
                program.bindLong(i + 1, (Boolean) arg ? 1 : 0);
            } else if (arg instanceof Float || arg instanceof Double) {
                program.bindDouble(i + 1, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                program.bindLong(i + 1, ((Number) arg).longValue());
            } else {
                program.bindString(i + 1, arg.toString());
            }
        }
    }
}
