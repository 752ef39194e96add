/*
 * Exposes the events table of the AnalyticsDB database through a ContentProvider so EventDatabase
 * can insert, query and delete rows by URI. onCreate registers the authority built from the
 * application package name with path "events" and creates the database helper. Insert and query
 * act only on URIs that match it, while delete runs its selection on the events table for any URI.
 * Each operation catches exceptions and returns a neutral value instead: null for insert and
 * query, 0 for delete.
 */
package com.bridetra.code.analytics.store;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ReportDataContentProvider extends ContentProvider {

    private static final int EVENTS = 1;
    /**
     * Static and shared across instances; its only entry is added in onCreate.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private ContentResolver contentResolver;
    private EventDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        Context localContext = getContext();
        // Without a context dbHelper stays null, and later calls then throw inside their try
        // blocks and return their neutral values.
        if (localContext != null) {
            contentResolver = localContext.getContentResolver();
            String packageName = localContext.getApplicationContext().getPackageName();
            uriMatcher.addURI(packageName + ".ReportDataContentProvider", "events", EVENTS);
            dbHelper = new EventDbHelper(localContext, "AnalyticsDB");
        }
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db;
        Uri result = null;
        try{
            if (uriMatcher.match(uri) == EVENTS) {
                db = dbHelper.getWritableDatabase();
                // SQLiteDatabase.insert returns -1 on failure, and that -1 is appended to the URI
                // as is.
                long id = db.insert(EventTable.EVENTS.getTableName(), "_id", contentValues);
                result = ContentUris.withAppendedId(uri, id);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        int count = 0;
        try{
            db = dbHelper.getWritableDatabase();
            // The count of deleted rows; 0 when nothing matched or the delete threw.
            count = db.delete(EventTable.EVENTS.getTableName(),selection , selectionArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Updates are not supported; the table is left unchanged.
        return 0;
    }

    //query table
    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String orderBy) {
        Cursor result = null;
        try{
            if (uriMatcher.match(uri) == EVENTS) {
                // orderBy is passed through unchanged, which lets EventDatabase append a LIMIT
                // clause to it.
                result = dbHelper.getReadableDatabase().query(EventTable.EVENTS.getTableName(), columns, selection, args, null, null, orderBy);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
