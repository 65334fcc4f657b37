// Stand-in for the ActiveAndroid library: the models' tables as content://<package>/<table>[/<id>].
package com.activeandroid.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

/**
 * Declared in the manifest with the application's package as authority. A query answers the
 * whole table of the URI's first segment (projection, selection, arguments and order as given; the
 * id segment only tells loaders apart), with "_id" beside "Id" when no projection is given. Its
 * cursor is notified through the table's URI with descendants, so any notifyChange on
 * content://<package>/<table> or below it reloads every loader of that table.
 */
public class ContentProvider extends android.content.ContentProvider {

    public static Uri createUri(Class<? extends Model> type, Long id) {
        Uri uri = tableUri(TableInfo.of(type).getTableName());
        return id != null ? Uri.withAppendedPath(uri, id.toString()) : uri;
    }

    private static Uri tableUri(String table) {
        return new Uri.Builder().scheme("content").authority(Cache.getContext().getPackageName())
                .appendPath(table).build();
    }

    @Override
    public boolean onCreate() {
        Cache.initializeIfNeeded(getContext());
        return true;
    }

    private static SQLiteDatabase database(String table) {
        return Cache.openDatabase(TableInfo.forTable(table));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPathSegments().get(0);
        Cursor cursor = database(table).query(table,
                projection != null ? projection : new String[]{"*", TableInfo.ID + " AS _id"},
                selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), tableUri(table));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // This is always a dir type, even for .../<id>; the library gives an item type for id
        // URIs.
        return "vnd.android.cursor.dir/vnd." + uri.getAuthority() + "." + uri.getPathSegments().get(0);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        long id = database(table).insert(table, null, values);
        if (id == -1) return null;
        Uri result = ContentUris.withAppendedId(tableUri(table), id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = uri.getPathSegments().get(0);
        int count = database(table).update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = uri.getPathSegments().get(0);
        int count = database(table).delete(table, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
