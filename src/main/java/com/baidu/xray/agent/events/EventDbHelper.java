/*
 * Opens an SQLite database with two tables of identical shape, events and logs, each holding an
 * autoincrement id, a text payload and a timestamp. Creation builds both tables. An upgrade drops
 * and recreates them, so stored rows are lost. getReadableDatabase is overridden so that its first
 * call in the process points SQLite's temporary storage at a directory under the app's databases
 * folder.
 */
package com.baidu.xray.agent.events;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.xray.agent.collect.AppInfo;
import com.baidu.xray.agent.util.Logger;

import java.io.File;

public class EventDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "events.db";

    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_EVENTS = "events";

    public static final String TABLE_LOG = "logs";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_EVENT = "event";

    public static final String COLUMN_TIME = "timestamp";

    /**
     * Static, so the temp-directory setup runs once per process across all instances. Only
     * getReadableDatabase checks or sets it.
     */
    public static boolean tempDirCreated;

    // Database creation sql statement
    private static final String DATABASE_EVENT_CREATE = "create table " +
            TABLE_EVENTS + "(" + COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_EVENT + " text not null," + COLUMN_TIME + " long not null);";

    /**
     * The column order (id, event, timestamp) must stay as it is, because EventStore reads rows by
     * position 0, 1 and 2.
     */
    private static final String DATABASE_LOG_CREATE = "create table " +
            TABLE_LOG + "(" + COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_EVENT + " text not null," + COLUMN_TIME + " long not null);";


    public Context mContext;

    public EventDbHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    public String getDbPath() {
        return mContext.getDatabasePath(DATABASE_NAME).getPath();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (!tempDirCreated) {
            final String dbPath = "/data/data/" + AppInfo.getPackageName() + "/databases/temp";
            Logger.debug("xray sqlite temp path = " + dbPath);
            File file = new File(dbPath);
            boolean success = file.mkdir();
            Logger.d("xraysqlite", success+"");
            super.getReadableDatabase().execSQL("PRAGMA temp_store_directory = '" + dbPath + "'");
            tempDirCreated = true;
            return super.getReadableDatabase();
        } else {
            return super.getReadableDatabase();
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        database.execSQL(DATABASE_EVENT_CREATE);
        database.execSQL(DATABASE_LOG_CREATE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Logger.warn("[QAPM] " + EventDbHelper.class.getName() + ": Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all old data"
        );
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG);
        onCreate(db);
    }
}
