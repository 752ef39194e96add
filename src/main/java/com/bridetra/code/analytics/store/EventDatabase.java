/*
 * Stores serialized events through the app's ReportDataContentProvider, using a content URI built
 * from the package name and the events table name. insertEvent checks the database file against
 * free space and the cache limit; when over, it deletes the oldest batch of up to 100 rows before
 * adding the new row, then returns the row count. loadEventBatch reads the oldest rows into an
 * EventBatch, and deleteEventsUpTo removes rows by _id after an upload. Counts come from querying
 * every row and taking the cursor's size.
 */
package com.bridetra.code.analytics.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.ReportConfig;
import com.bridetra.code.analytics.record.RecordConfig;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventDatabase {
    private final File databaseFile;
    private final Context context;
    private ContentResolver resolver;

    private Uri uri ;

    public EventDatabase(Context context ,String packageName) {
        this.context = context;
        resolver = context.getContentResolver();
        // The file the provider writes (its AnalyticsDB database), checked against the cache
        // limit.
        databaseFile = context.getDatabasePath("AnalyticsDB");
        String sqlTableName = EventTable.EVENTS.getTableName();
        // Works only when packageName is the application's package name, so that the authority
        // matches the one the provider registers; ReportFacade passes the package name.
        uri = Uri.parse("content://" + packageName + ".ReportDataContentProvider/" + sqlTableName);
    }

    /**
     * The check passes while the file is no larger than both the free space and the cache limit.
     */
    private boolean hasEnoughSpace() {
        // Example: with 10 GB usable, a 32 MB limit and a 40 MB file, the min is 32 MB, which is
        // below 40 MB, so the check fails; a file not yet created always passes.
        return databaseFile.exists() ?
                Math.min(databaseFile.getUsableSpace(), getCacheLimit()) >= databaseFile.length()
                : true;
    }

    private long getCacheLimit() {
        try {
            RecordConfig logConfig = ReportConfig.getInstance().getLogConfig();
            // Falls back to DEFAULT_CACHE when no log config is set or reading it throws.
            return logConfig != null ? logConfig.getMaxCacheSize() : RecordConfig.DEFAULT_CACHE;
        } catch (Exception e) {
            e.printStackTrace();
            return RecordConfig.DEFAULT_CACHE;
        }
    }

    public int insertEvent(String event) {
        // Stays -1 when an exception is caught below; -2 means space could not be freed; otherwise
        // it ends as the row count.
        int result = -1;
        Cursor cursor = null;
        try {
            if (!hasEnoughSpace()) {
                RLog.i("There is not enough space left on the device to store events, so will delete some old events");
                // Frees space by loading up to the 100 oldest rows by created_at; an empty table
                // or a failed read gives null and the insert is abandoned.
                EventBatch oldest = loadEventBatch(EventTable.EVENTS, 100);
                if (oldest == null) {
                    return -2;
                }

                // deleteEventsUpTo gives the rows left (0 once all are gone), or -1 when it failed.
                int remaining = deleteEventsUpTo(oldest.getLastId(), EventTable.EVENTS);
                if (remaining < 0) {
                    return -2;
                }

                // Keeps the remaining count as the result in case the count query after the insert
                // returns no cursor.
                result = remaining;
            }

            ContentValues values = new ContentValues();
            values.put("data", event);
            values.put("created_at", Long.valueOf(System.currentTimeMillis()));
            // The returned Uri is not checked; the count that follows is the only sign of whether
            // the row went in.
            resolver.insert(uri, values);

            // Always count the number of events in the TABLE_EVENTS table.
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor == null) {
                return result;
            }
            // After a successful insert into a table of 10 rows this is 11.
            result = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Removes every row whose _id is at most id and returns how many rows are left; -1 when the
     * count query gives no cursor or any step throws.
     */
    public int deleteEventsUpTo(String id, EventTable table) {
        Cursor cursor = null;
        int result = -1;
        try {
            // Delete all of the events with _id <= the parameter.
            resolver.delete(uri, "_id <= ?", new String[]{id});
            // Always count the number of events in the TABLE_EVENTS table.
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor == null) {
                return result;
            }
            result = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public EventBatch loadEventBatch(EventTable table, int limit) {
        JSONArray events = new JSONArray();
        String id = null;
        String tableName = table.getTableName();
        Cursor cursor = null;
        try {
            // The limit is appended to the sort order because this query call has no separate
            // limit argument; with limit 10 it becomes "created_at ASC LIMIT 10".
            cursor = resolver.query(uri, null, null, null, "created_at ASC LIMIT " + String.valueOf(limit));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Only the last row's _id is kept, and it becomes the boundary passed to
                    // deleteEventsUpTo after upload.
                    if (cursor.isLast()) {
                        id = cursor.getString(cursor.getColumnIndex("_id"));
                    }
                    try {
                        // A row whose data is not a JSON object is skipped, though its _id still
                        // becomes the boundary when it is the last row.
                        JSONObject jsonobject = new JSONObject(cursor.getString(cursor.getColumnIndex("data")));
                        events.put(jsonobject);
                    } catch (JSONException e) {
                    }
                }
            }
        } catch (SQLiteException e) {
            RLog.i("Could not pull records for ReportData out of database " + tableName + ". Waiting to send." + e);
            id = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns null when no rows were read, when the query threw, or when no row parsed into
        // JSON.
        return (id == null || events.length() <= 0) ? null : new EventBatch(id, events);
    }
}
