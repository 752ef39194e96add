/*
 * Opens the events database under the given name and creates one events table with an
 * autoincrement id, a text payload and a creation time.
 */
package com.bridetra.code.analytics.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 事件数据库，包含events表
 */
class EventDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    EventDbHelper(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + EventTable.EVENTS.getTableName()
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL, created_at INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and every stored event before recreating it empty.
        db.execSQL("DROP TABLE IF EXISTS " + EventTable.EVENTS.getTableName());
        onCreate(db);
    }
}
