/*
 * Wraps the events and logs tables. open must run first to obtain the writable database; callers
 * can then add rows, read them back in time order, count them, and delete by timestamp, by id or
 * all at once. Most methods take an int cmd where 1 picks the logs table and any other value the
 * events table; addEvent instead does nothing for values other than 0 and 1. Database failures are
 * caught and logged, giving null, false, an empty list or 0, except in open's second attempt and
 * in clearTable.
 */
package com.baidu.xray.agent.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.xray.agent.XraySDK;
import com.baidu.xray.agent.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 事件存储，存储在本地数据库
 */
public class EventStore {

    //数据库
    public SQLiteDatabase database;

    //数据库Helper
    public EventDbHelper helper;

    //所有列
    public String[] columns = {
            EventDbHelper.COLUMN_ID,
            EventDbHelper.COLUMN_EVENT,
            EventDbHelper.COLUMN_TIME
    };

    /**
     * Creating the helper does not open the database; database stays null until open is called.
     */
    public EventStore(final Context context) {
        helper = new EventDbHelper(context);
    }

    /**
     * 读取一行数据
     * @param cursor Cursor
     * @return EventRecord
     */
    private EventRecord readRecord(final Cursor cursor) {
        // Reads by column position, relying on the id, event, timestamp order of both table
        // schemas and of the columns array.
        EventRecord eventRecord = new EventRecord();
        eventRecord.setId(cursor.getLong(0));
        eventRecord.setEvent(cursor.getString(1));
        eventRecord.setTimestamp(cursor.getLong(2));
        return eventRecord;
    }



    /**
     * 添加事件
     */
    private EventRecord insertEvent(final String str, final long timestamp) {
        EventRecord event = null;
        if (database != null) {
            Cursor cursor = null;
            try {
                ContentValues values = new ContentValues();
                values.put(EventDbHelper.COLUMN_EVENT, str);
                values.put(EventDbHelper.COLUMN_TIME, timestamp);
                // The inserted row is read back by its id so the returned record carries the
                // stored id. If the insert fails, Android returns -1, no row matches, reading the
                // empty cursor throws, and the catch leaves the result null.
                long insertId = database.insert(EventDbHelper.TABLE_EVENTS, null, values);
                cursor = database.query(EventDbHelper.TABLE_EVENTS,
                        columns, EventDbHelper.COLUMN_ID + " = " + insertId, null,
                        null, null, null);
                cursor.moveToFirst();
                event = readRecord(cursor);
            } catch (Exception e) {
                Logger.error("[insertInExecutors]", e);
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return event;
    }

    /**
     * 添加日志
     */
    private EventRecord insertLog(final String str, final long timestamp) {
        EventRecord event = null;
        if (database != null) {
            Cursor cursor = null;
            try {
                ContentValues values = new ContentValues();
                values.put(EventDbHelper.COLUMN_EVENT, str);
                values.put(EventDbHelper.COLUMN_TIME, timestamp);
                // Same as insertEvent but on the logs table. It returns null when the store is not
                // open or the insert fails.
                long insertId = database.insert(EventDbHelper.TABLE_LOG, null, values);
                cursor = database.query(EventDbHelper.TABLE_LOG,
                        columns, EventDbHelper.COLUMN_ID + " = " + insertId, null,
                        null, null, null);
                cursor.moveToFirst();
                event = readRecord(cursor);
            } catch (Exception e) {
                Logger.error("[insertLogInExecutors]", e);
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return event;
    }

    /**
     * Synchronized on this store. cmd 0 writes an event; cmd 1 writes a log and then prunes old
     * logs; any other value writes nothing.
     */
    public synchronized void addEvent(final String eventInfo, final long timestamp, final int cmd) {
        switch (cmd) {
            case 0:
                try {
                    insertEvent(eventInfo, timestamp);
                } catch (Exception e) {
                    Logger.error("[insert]", e);
                }
                break;
            case 1:
                try {
                    insertLog(eventInfo, timestamp);
                    // Logs older than the configured retention are removed after each log insert.
                    // With 24 hours, the cutoff is now minus 24*60*60*1000 = 86,400,000 ms.
                    final long maxTimeMs = System.currentTimeMillis() - XraySDK.getAgentConfig().getLogRetentionHours() * 60 * 60 * 1000;
                    deleteOlderThan(maxTimeMs, 1);
                } catch (Exception e) {
                    Logger.error("[insert]", e);
                }
                break;
        }
    }

    /**
     * 删除指定时间以前的日志
     *
     * @param maxTimeMs 最大时间
     */
    public boolean deleteOlderThan(final long maxTimeMs, final int cmd) {

        String tables = EventDbHelper.TABLE_EVENTS;
        if (cmd == 1) {
            tables = EventDbHelper.TABLE_LOG;
        }
        // Returns false when open has not run or the delete throws. Rows whose timestamp equals
        // maxTimeMs are kept because the comparison is strict.
        if (database == null) {
            return false;
        } else {
            boolean status = true;
            try {
                final String str = EventDbHelper.COLUMN_TIME + " < "  + maxTimeMs;
                int count = database.delete(tables, str, new String[]{});
                Logger.warn("delete old data 1 dag before, data nums = " + count);
            } catch (Exception e) {
                Logger.error("[deleteCommentsByTime]", e);
                status = false;
            }
            return status;
        }
    }



    /**
     * return db size
     *
     * @return db size
     */
    public long getDbSizeMb() {
        String dbPath = helper.getDbPath();
        File file = new File(dbPath);
        if (file.exists() && file.isFile()) {
            // Reports whole megabytes, rounded down by integer division: 1,572,864 bytes is 1536
            // KB and reports 1. Anything under 1 MB, or a missing file, reports 0.
            return file.length() / 1024 / 1024;
        }
        return 0;
    }

    /**
     * 获取所有日志
     *
     * @return 所有日志
     */
    public List<EventRecord> getAllLogs() {
        List<EventRecord> comments = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Newest first and with no limit, so every log row is loaded into the list.
            String sql = "select * from " + EventDbHelper.TABLE_LOG + " order by " + EventDbHelper.COLUMN_TIME + " DESC";
            cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            while (!cursor.isAfterLast()) {
                EventRecord comment = readRecord(cursor);
                comments.add(comment);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("[getAllEvents]", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return comments;
    }

    /**
     * 打开数据库，事件和日志
     */
    public void open() {
        try {
            // A failed first open is retried once; an exception from the retry propagates to the
            // caller.
            database = helper.getWritableDatabase();
        } catch (SQLException e) {
            database = helper.getWritableDatabase();
        }
    }

    /**
     * 删除id不大于指定值的事件
     *
     * @param id 事件id
     */
    public void deleteEventsUpTo(final long id) {
        if (database == null) {
            return;
        }
        try {
            // Ids autoincrement, so removing ids up to the given one deletes that row and every
            // event inserted before it. The logged number is the count of deleted rows.
            int count = database.delete(EventDbHelper.TABLE_EVENTS,
                    EventDbHelper.COLUMN_ID + "<=  " + id, new String[] {});
            Logger.debug("删除数据成功，id=" + count);
        } catch (Exception e) {
            Logger.error("deleteCommentsById", e);
        }
    }


    /**
     * 查询事件表或日志表
     * @param maxLength 最大长度
     * @param cmd 表选择
     * @return 按时间升序的记录
     */
    public List<EventRecord> getEvents(final int maxLength, final int cmd) {
        String tables = EventDbHelper.TABLE_EVENTS;
        if (cmd == 0) {
            tables = EventDbHelper.TABLE_EVENTS;
        } else if (cmd == 1) {
            tables = EventDbHelper.TABLE_LOG;
        }
        List<EventRecord> comments = new ArrayList<>();
        Cursor cursor = null;
        try {

            String limit = " limit ";
            // Oldest first and capped at maxLength; for example, 50 gives "select * from events
            // order by timestamp ASC limit 50". An unopened store ends in the catch and returns an
            // empty list.
            String sql = "select * from " + tables + " order by " + EventDbHelper.COLUMN_TIME + " ASC" + limit + maxLength;
            cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                EventRecord comment = readRecord(cursor);
                comments.add(comment);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("[getEvents]", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return comments;
    }

    //删除数据库中所有数据
    public void clearTable(final int cmd) {
        // There is no null check or catch here, so open must have succeeded, and any SQL error
        // reaches the caller.
        final String tables = cmd == 1 ?  EventDbHelper.TABLE_LOG : EventDbHelper.TABLE_EVENTS;
        //执行delete语句清空表
        database.execSQL("DELETE FROM " + tables);
        Logger.debug("表单数据清除成功！");
    }

    /**
     * Count rows in the events or logs table.
     */
    public int getEventCount(final int cmd) {
        String tables = EventDbHelper.TABLE_EVENTS;
        if (cmd == 0) {
            tables = EventDbHelper.TABLE_EVENTS;
        } else if (cmd == 1) {
            tables = EventDbHelper.TABLE_LOG;
        }
        Cursor cursor = null;
        int count = 0;
        try {
            String sql = "select COUNT(" + EventDbHelper.COLUMN_ID + ") FROM " + tables;
            cursor = database.rawQuery(sql, null);
            // COUNT returns one row. count stays 0 if the query fails or the store is not open.
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.error("[getEventsCount]", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
