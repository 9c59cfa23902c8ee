/*
 * Wraps SQLiteDatabase calls so each one is timed and reported. Each database operation builds or
 * takes a SQL string from its arguments, runs the matching database method between two
 * System.currentTimeMillis readings, and hands the start time, elapsed milliseconds, operation
 * name, a payload size and the SQL text to setSqlInfo. setSqlInfo packs these into an EventPayload
 * and stores it in EventCache under "sq". Calls that take ContentValues size the payload with
 * getContentValuesLength, execSQL uses the UTF-8 length of the statement, and deletes and queries
 * report 0. Each method returns the database's own result unchanged, and if that call throws,
 * setSqlInfo is never reached and no event is recorded.
 */
package com.baidu.xray.agent.instrument;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.info.AgentInfo;
import com.baidu.xray.agent.harvest.model.ActionRecord;
import com.baidu.xray.agent.events.EventPayload;
import com.baidu.xray.agent.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@SuppressLint("NewApi")
public class XraySqliteInstrument {

    /**
     * Codes matching SQLiteDatabase's CONFLICT_NONE and CONFLICT_REPLACE; they index
     * CONFLICT_VALUES, so 0 yields an empty clause and 5 yields " OR REPLACE ".
     */
    public static final int CONFLICT_NONE = 0;
    public static final int CONFLICT_REPLACE = 5;
    /**
     * Indexed by conflict algorithm code 0 to 5, in the order of SQLiteDatabase's CONFLICT_NONE,
     * ROLLBACK, ABORT, FAIL, IGNORE and REPLACE; each non-empty entry carries its own leading and
     * trailing space.
     */
    public static final String[] CONFLICT_VALUES =
            new String[] {"", " OR ROLLBACK ", " OR ABORT ", " OR FAIL ", " OR IGNORE ", " OR REPLACE "};
    /**
     * Charset name for every byte count here; if getBytes rejects it, execSQL counts 0 and
     * getContentValuesLength skips that string.
     */
    public static final String SQL_CHARSET = "utf8";

    /**
     * Records a DELETE with payload size 0. whereArgs go to the database but are never written
     * into the text, so table "user" with whereClause "id=?" is recorded as "DELETE FROM user
     * WHERE id=?".
     */
    public static int delete(SQLiteDatabase database, String table, String whereClause, String[] whereArgs) {

        final StringBuilder buf = new StringBuilder(120);
        buf.append("DELETE FROM ");
        // Table
        buf.append(table);
        // A null or empty whereClause adds nothing, leaving just "DELETE FROM user".
        buf.append(!TextUtils.isEmpty(whereClause) ? " WHERE " + whereClause : "");
        // delete
        long beforeTime = System.currentTimeMillis();
        int deleteRes = database.delete(table, whereClause, whereArgs);
        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "delete", 0, buf.toString());
        return deleteRes;
    }

    /**
     * Times the statement and reports its UTF-8 byte length as the payload size; for "DROP TABLE
     * t" that is 12.
     */
    public static void execSQL(final SQLiteDatabase database, final String sql) {
        // The clock brackets only the database call, so the byte counting below does not add to
        // the duration.
        long beforeTime = System.currentTimeMillis();
        database.execSQL(sql);
        long executeTime = System.currentTimeMillis() - beforeTime;

        int sqlByteCount = 0;

        try {
            // A null sql leaves the count at 0.
            if (sql != null)
                sqlByteCount = sql.getBytes(SQL_CHARSET).length;
        } catch (UnsupportedEncodingException e) {
            sqlByteCount = 0;
        }
        setSqlInfo(beforeTime, executeTime, "execSQL", sqlByteCount, sql);
    }

    /**
     * Same as the single-argument form; bindArgs reach the database but are neither counted nor
     * written into the recorded text.
     */
    public static void execSQL(final SQLiteDatabase database, final String sql, final Object[] bindArgs) {

        long beforeTime = System.currentTimeMillis();
        database.execSQL(sql, bindArgs);
        long executeTime = System.currentTimeMillis() - beforeTime;

        int sqlByteCount = 0;

        try {
            if (sql != null)
                sqlByteCount = sql.getBytes(SQL_CHARSET).length;
        } catch (UnsupportedEncodingException e) {
            sqlByteCount = 0;
        }
        setSqlInfo(beforeTime, executeTime, "execSQL", sqlByteCount, sql);
    }

    /**
     * Estimates the payload of a ContentValues in bytes: strings count their UTF-8 length, byte
     * arrays their length, and boxed primitives their Java width (Byte and Boolean 1, Short 2,
     * Integer and Float 4, Long and Double 8). Null entries, unlisted types and strings whose
     * encoding fails add nothing, and a null argument returns 0. For example {name="héllo", age=3}
     * gives 6 + 4 = 10, since é takes two bytes.
     */
    public static long getContentValuesLength(ContentValues values) {
        long cvBytes = 0;
        if (values != null) {
            Set<Map.Entry<String, Object>> set = values.valueSet();
            Iterator<Map.Entry<String, Object>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                Object value = entry.getValue();

                if (value == null) {
                    continue;
                } else if (value instanceof String) {
                    try {
                        String strValue = (String) value;
                        cvBytes += strValue.getBytes(SQL_CHARSET).length;
                    } catch (UnsupportedEncodingException e) {
                        // Only the stack trace is printed; this string contributes 0 and counting
                        // continues with the next entry.
                        e.printStackTrace();
                    }
                } else if (value instanceof byte[]) {
                    cvBytes += ((byte[]) value).length;
                } else if (value instanceof Byte) {
                    cvBytes += 1;
                } else if (value instanceof Short) {
                    cvBytes += 2;
                } else if (value instanceof Integer) {
                    cvBytes += 4;
                } else if (value instanceof Long) {
                    cvBytes += 8;
                } else if (value instanceof Float) {
                    cvBytes += 4;
                } else if (value instanceof Double) {
                    cvBytes += 8;
                } else if (value instanceof Boolean) {
                    cvBytes += 1;
                }
            }
        }

        return cvBytes;
    }

    /**
     * Records an insert with the ContentValues size as payload. The text puts each value inline
     * through its toString, unquoted, so {name="bob", age=3} on table "user" reads like "INSERT
     * INTO user(name,age) VALUES (bob,3)"; the database itself still receives the original
     * ContentValues.
     */
    public static long insert(SQLiteDatabase database, String table, String nullColumnHack, ContentValues values) {
        StringBuilder buf = new StringBuilder();
        buf.append("INSERT");
        // Index 0 is the empty string, so the text carries no conflict clause.
        buf.append(CONFLICT_VALUES[CONFLICT_NONE]);
        buf.append(" INTO ");
        buf.append(table);
        buf.append('(');

        int size = 0;
        // size stays 0 for both null and empty values, and both take the nullColumnHack branch
        // below.
        if (values != null && values.size() > 0) {
            size = values.size();
        }

        if (size > 0) {
            Object[] bindArgs = new Object[size];
            if (values != null) {
                int index = 0;
                // Column names and values are captured in the same pass, so bindArgs[i] lines up
                // with the i-th name in whatever order keySet yields them.
                for (String key : values.keySet()) {
                    buf.append(index > 0 ?"," : "");
                    buf.append(key);
                    bindArgs[index] = values.get(key);
                    Logger.debug("sqlLite insert : key = "+key);
                    index++;
                }
            }
            buf.append(')');
            buf.append(" VALUES (");
            for (int i = 0; i < size; i++) {
                buf.append(i > 0 ? "," : "");
                buf.append(bindArgs[i]);
            }
        } else {
            // With no values the text becomes "INSERT INTO user(note) VALUES (NULL)" once the
            // closing parenthesis below is added; a null nullColumnHack is written as "null".
            buf.append(nullColumnHack + ") VALUES (NULL");
        }
        buf.append(')');

        long beforeTime = System.currentTimeMillis();
        long insertRes = database.insert(table, nullColumnHack, values);

        long diffTime = System.currentTimeMillis() - beforeTime;
        // Payload size is computed after the second clock reading, so it never inflates the
        // measured duration.
        long cvByteSize = getContentValuesLength(values);
        Logger.debug("sqlLite : insert into "+table);
        setSqlInfo(beforeTime, diffTime, "insert", cvByteSize, buf.toString());

        return insertRes;
    }

    /**
     * Builds the same text as insert; only the database call and the recorded operation name
     * differ. An exception from insertOrThrow propagates before setSqlInfo, so a failed insert
     * leaves no event.
     */
    public static long insertOrThrow(SQLiteDatabase database, String table, String nullColumnHack, ContentValues values) {

        StringBuilder buf = new StringBuilder();
        buf.append("INSERT");
        buf.append(CONFLICT_VALUES[CONFLICT_NONE]);
        buf.append(" INTO ");
        buf.append(table);
        buf.append('(');

        int size = 0;
        if (values != null && values.size() > 0) {
            size = values.size();
        }
        if (size > 0) {
            Object[] bindArgs = new Object[size];
            if (values != null) {
                int index = 0;
                for (String key : values.keySet()) {
                    buf.append(index > 0 ? "," : "");
                    buf.append(key);
                    Logger.debug("sqlLite insertOrThrow : key = "+key);
                    bindArgs[index] = values.get(key);
                    index++;
                }
            }
            buf.append(')');
            buf.append(" VALUES (");
            for (int i = 0; i < size; i++) {
                buf.append(i > 0 ? "," : "");
                buf.append(bindArgs[i]);
            }
        } else {
            buf.append(nullColumnHack + ") VALUES (NULL");
        }
        buf.append(')');

        long beforeTime = System.currentTimeMillis();
        long insertOrThrowRes = database.insertOrThrow(table, nullColumnHack, values);

        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "insertOrThrow",
                getContentValuesLength(values), buf.toString());

        return insertOrThrowRes;
    }

    public static long insertWithOnConflict(SQLiteDatabase database, String table, String nullColumnHack,
            ContentValues values, int conflictAlgorithm) {

        StringBuilder buf = new StringBuilder();
        buf.append("INSERT");
        // Codes outside 0 to 5 add no clause to the text, yet the raw code still goes to the
        // database; code 4 gives "INSERT OR IGNORE  INTO ...".
        if (conflictAlgorithm >= CONFLICT_NONE && conflictAlgorithm < CONFLICT_VALUES.length) {
            buf.append(CONFLICT_VALUES[conflictAlgorithm]);
        }
        buf.append(" INTO ");
        buf.append(table);
        buf.append('(');

        int size = 0;
        if (values != null && values.size() > 0) {
            size = values.size();
        }
        if (size > 0) {
            Object[] bindArgs = new Object[size];
            if (values != null) {
                int index = 0;
                for (String key : values.keySet()) {
                    buf.append(index > 0 ? "," : "");
                    buf.append(key);
                    Logger.debug("sqlLite insertWithOnConflict : key = "+key);
                    bindArgs[index] = values.get(key);
                    index++;
                }
            }
            buf.append(')');
            buf.append(" VALUES (");
            for (int i = 0; i < size; i++) {
                buf.append(i > 0 ? "," : "");
                buf.append(bindArgs[i]);
            }
        } else {
            buf.append(nullColumnHack + ") VALUES (NULL");
        }
        buf.append(')');

        long beforeTime = System.currentTimeMillis();
        long insertWithOnConflictRes = database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);

        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "insertWithOnConflict",
                getContentValuesLength(values), buf.toString());

        return insertWithOnConflictRes;
    }

    /**
     * Builds the SELECT text with SQLiteQueryBuilder.buildQueryString before querying;
     * selectionArgs are not substituted, so table "user", projection {"name"} and selection "id=?"
     * record "SELECT name FROM user WHERE id=?". This overload has no limit, hence the null, and
     * payload size is 0.
     */
    public static Cursor query(SQLiteDatabase database, String table, String[] projection, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy) {

        String realSql = SQLiteQueryBuilder.buildQueryString(false, table, projection, selection, groupBy, having,
                orderBy, null);
        long beforeTime = System.currentTimeMillis();
        Cursor queryRes = database.query(table, projection, selection, selectionArgs, groupBy, having, orderBy);
        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "query", 0, realSql);

        return queryRes;
    }

    /**
     * Same as the overload above, with the limit clause included in the recorded text.
     */
    public static Cursor query(SQLiteDatabase database, String table, String[] projection, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {

        String realSql = SQLiteQueryBuilder.buildQueryString(false, table, projection, selection, groupBy, having,
                orderBy, limit);
        long beforeTime = System.currentTimeMillis();
        Cursor queryRes =
                database.query(table, projection, selection, selectionArgs, groupBy, having, orderBy, limit);
        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "query", 0, realSql);

        return queryRes;
    }

    /**
     * distinct goes both to the text builder and to the query, so the recorded text starts with
     * SELECT DISTINCT when it is true.
     */
    public static Cursor query(SQLiteDatabase database, boolean distinct, String table, String[] columns,
            String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
            String limit) {

        String realSql = SQLiteQueryBuilder.buildQueryString(distinct, table, columns, selection, groupBy, having,
                orderBy, limit);
        long beforeTime = System.currentTimeMillis();
        Cursor queryRes =
                database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "query", 0, realSql);

        return queryRes;
    }

    public static Cursor query(SQLiteDatabase database, boolean distinct, String table, String[] columns,
            String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
            String limit, CancellationSignal cancellationSignal) {

        String realSql = SQLiteQueryBuilder.buildQueryString(distinct, table, columns, selection, groupBy, having,
                orderBy, limit);
        Cursor queryRes = null;
        long beforeTime = System.currentTimeMillis();
        // Below API level 16 the query is not run and null is returned, yet an event with the
        // near-zero elapsed time is still recorded.
        if (Build.VERSION.SDK_INT >= 16) {
            queryRes = database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy,
                    limit, cancellationSignal);
        }
        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "query", 0, realSql);

        return queryRes;
    }

    /**
     * cursorFactory is passed to the database only and does not appear in the recorded text.
     */
    public static Cursor queryWithFactory(SQLiteDatabase database, SQLiteDatabase.CursorFactory cursorFactory,
            boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {

        String realSql = SQLiteQueryBuilder.buildQueryString(distinct, table, columns, selection, groupBy, having,
                orderBy, limit);
        long beforeTime = System.currentTimeMillis();
        Cursor queryWithFactoryRes = database.queryWithFactory(cursorFactory, distinct, table, columns, selection,
                selectionArgs, groupBy, having, orderBy, limit);
        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "queryWithFactory", 0, realSql);

        return queryWithFactoryRes;
    }

    public static Cursor queryWithFactory(SQLiteDatabase database, SQLiteDatabase.CursorFactory cursorFactory,
            boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit,
            CancellationSignal cancellationSignal) {

        String realSql = SQLiteQueryBuilder.buildQueryString(distinct, table, columns, selection, groupBy, having,
                orderBy, limit);
        Cursor queryWithFactoryRes = null;
        long beforeTime = System.currentTimeMillis();
        // Same API 16 guard as the cancellable query: below it null is returned and an event is
        // still written.
        if (Build.VERSION.SDK_INT >= 16) {
            queryWithFactoryRes = database.queryWithFactory(cursorFactory, distinct, table, columns, selection,
                    selectionArgs, groupBy, having, orderBy, limit, cancellationSignal);
        }
        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "queryWithFactory", 0, realSql);

        return queryWithFactoryRes;
    }

    /**
     * The caller's SQL is recorded verbatim with its placeholders; selectionArgs are not recorded
     * and payload size is 0.
     */
    public static Cursor rawQuery(SQLiteDatabase database, String sql, String[] selectionArgs) {

        long beforeTime = System.currentTimeMillis();
        Cursor rawQueryRes = database.rawQuery(sql, selectionArgs);
        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "rawQuery", 0, sql);

        return rawQueryRes;
    }

    public static Cursor rawQuery(SQLiteDatabase database, String sql, String[] selectionArgs,
            CancellationSignal cancellationSignal) {

        Cursor res = null;

        long beforeTime = System.currentTimeMillis();

        // Below API level 16 this returns null without querying.
        if (Build.VERSION.SDK_INT >= 16) {
            res = database.rawQuery(sql, selectionArgs, cancellationSignal);
        }
        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "rawQuery", 0, sql);

        return res;
    }

    /**
     * cursorFactory and editTable pass through to the database and are not recorded.
     */
    public static Cursor rawQueryWithFactory(SQLiteDatabase database, SQLiteDatabase.CursorFactory cursorFactory,
            String sql, String[] selectionArgs, String editTable) {
        long beforeTime = System.currentTimeMillis();
        Cursor rawQueryWithFactoryRes = database.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable);
        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "rawQueryWithFactory", 0, sql);

        return rawQueryWithFactoryRes;
    }

    public static Cursor rawQueryWithFactory(SQLiteDatabase database, SQLiteDatabase.CursorFactory cursorFactory,
            String sql, String[] selectionArgs, String editTable,
            CancellationSignal cancellationSignal) {
        Cursor res = null;
        long beforeTime = System.currentTimeMillis();
        // Below API level 16 no query runs and null is returned.
        if (Build.VERSION.SDK_INT >= 16) {
            res = database.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable, cancellationSignal);
        }
        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "rawQueryWithFactory", 0, sql);

        return res;
    }

    public static long replace(SQLiteDatabase database, String table, String nullColumnHack, ContentValues values) {
        StringBuilder buf = new StringBuilder();
        buf.append("INSERT");
        // Index 5 makes the text read "INSERT OR REPLACE  INTO user(...)", the double space coming
        // from the padded entry; everything else matches insert.
        buf.append(CONFLICT_VALUES[CONFLICT_REPLACE]);
        buf.append(" INTO ");
        buf.append(table);
        buf.append('(');

        int size = 0;
        if (values != null && values.size() > 0) {
            size = values.size();
        }
        if (size > 0) {
            Object[] bindArgs = new Object[size];
            if (values != null) {
                int index = 0;
                for (String key : values.keySet()) {
                    buf.append(index > 0 ? "," : "");
                    buf.append(key);
                    Logger.debug("sqlLite replace : key = "+key);
                    bindArgs[index] = values.get(key);
                    index++;
                }
            }
            buf.append(')');
            buf.append(" VALUES (");
            for (int i = 0; i < size; i++) {
                buf.append(i > 0 ? "," : "");
                buf.append(bindArgs[i]);
            }
        } else {
            buf.append(nullColumnHack + ") VALUES (NULL");
        }
        buf.append(')');

        long beforeTime = System.currentTimeMillis();
        long replaceRes = database.replace(table, nullColumnHack, values);

        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "replace", getContentValuesLength(values),
                buf.toString());

        return replaceRes;
    }

    /**
     * Builds the same text as replace; an exception from replaceOrThrow propagates before
     * setSqlInfo, so no event is recorded.
     */
    public static long replaceOrThrow(SQLiteDatabase database, String table, String nullColumnHack,
            ContentValues values) {
        StringBuilder buf = new StringBuilder();
        buf.append("INSERT");
        buf.append(CONFLICT_VALUES[CONFLICT_REPLACE]);
        buf.append(" INTO ");
        buf.append(table);
        buf.append('(');

        int size = 0;
        if (values != null && values.size() > 0) {
            size = values.size();
        }

        if (size > 0) {
            Object[] bindArgs = new Object[size];
            if (values != null) {
                int index = 0;
                for (String key : values.keySet()) {
                    buf.append(index > 0 ? "," : "");
                    buf.append(key);
                    Logger.debug("sqlLite replaceOrThrow : key = "+key);
                    bindArgs[index] = values.get(key);
                    index++;
                }
            }
            buf.append(')');
            buf.append(" VALUES (");
            for (int i = 0; i < size; i++) {
                buf.append(i > 0 ? "," : "");
                buf.append(bindArgs[i]);
            }
        } else {
            buf.append(nullColumnHack + ") VALUES (NULL");
        }
        buf.append(')');

        long beforeTime = System.currentTimeMillis();
        long replaceOrThrowRes = database.replaceOrThrow(table, nullColumnHack, values);

        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "replaceOrThrow",
                getContentValuesLength(values), buf.toString());

        return replaceOrThrowRes;
    }

    /**
     * Packs one measured operation into an EventPayload and queues it in EventCache under "sq".
     * Several fields hold values other than their names say: processName gets a random UUID,
     * stackTrace the AgentInfo.agentKey, threadName ActionRecord.tag, beforeValue the payload size
     * and afterValue a thread id. tableName receives the operation name such as "insert", before
     * is the wall-clock start in milliseconds and execTime the elapsed milliseconds.
     */
    public static void setSqlInfo(long before, long execTime, String tableName, long trafficSize, String sql) {

        EventPayload sqlEvent = new EventPayload();
        // A fresh random UUID per call gives each event its own id, even for identical SQL.
        sqlEvent.setProcessName(UUID.randomUUID().toString());
        sqlEvent.setTimestamp(before);
        sqlEvent.setStackTrace(AgentInfo.agentKey);
        sqlEvent.setThreadName(ActionRecord.tag);
        sqlEvent.setDuration(execTime);
        // the operation name is recorded in the class name slot
        sqlEvent.setClassName(tableName);
        sqlEvent.setBeforeValue(trafficSize);

        // The main thread is reported as 0 rather than its real id; a background thread with id 23
        // reports 23.
        long threadId = Looper.getMainLooper().getThread() == Thread.currentThread() ? 0 : Thread.currentThread().getId();
        sqlEvent.setAfterValue(threadId);

        sqlEvent.setSql(sql);

        EventCache.insertEvent(sqlEvent, "sq");
    }

    /**
     * Records an update with the ContentValues size as payload. values must not be null, since its
     * size is read without a check. Each value is inlined, so {age=3} on "user" with whereClause
     * "id=?" reads "UPDATE user SET age=3 WHERE id=?", and whereArgs stay as placeholders.
     */
    public static int update(SQLiteDatabase database, String table, ContentValues values, String whereClause,
            String[] whereArgs) {
        StringBuilder buf = new StringBuilder(120);
        buf.append("UPDATE ");
        buf.append(CONFLICT_VALUES[CONFLICT_NONE]);
        buf.append(table);
        buf.append(" SET ");

        final int valuesSize = values.size();
        // bindArgs holds the values first and the whereArgs after them; with 2 values and 1
        // whereArg it has 3 slots and whereArgs[0] lands at index 2.
        final int bindArgsSize = (whereArgs == null) ? valuesSize : (valuesSize + whereArgs.length);
        Object[] bindArgs = new Object[bindArgsSize];
        int i = 0;
        for (String key : values.keySet()) {
            buf.append(i > 0 ? "," : "");
            buf.append(key);
            bindArgs[i] = values.get(key);
            buf.append("=" + values.get(key));
            i++;
        }
        if (whereArgs != null) {
            for (i = valuesSize; i < bindArgsSize; i++) {
                bindArgs[i] = whereArgs[i - valuesSize];
            }
        }

        // A null or empty whereClause leaves the text without a WHERE part.
        if (!TextUtils.isEmpty(whereClause)) {
            buf.append(" WHERE ");
            buf.append(whereClause);
        }

        long beforeTime = System.currentTimeMillis();
        int updateRes = database.update(table, values, whereClause, whereArgs);

        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "update", getContentValuesLength(values),
                buf.toString());

        return updateRes;
    }

    public static int updateWithOnConflict(SQLiteDatabase database, String table, ContentValues values,
            String whereClause, String[] whereArgs, int conflictAlgorithm) {

        StringBuilder buf = new StringBuilder(120);
        buf.append("UPDATE ");
        // As with inserts, only codes 0 to 5 add a clause, placed right after "UPDATE "; code 5
        // gives "UPDATE  OR REPLACE user SET ...".
        if (conflictAlgorithm >= CONFLICT_NONE && conflictAlgorithm < CONFLICT_VALUES.length) {
            buf.append(CONFLICT_VALUES[conflictAlgorithm]);
        }
        buf.append(table);
        buf.append(" SET ");

        final int valuesSize = values.size();
        final int bindArgsSize = (whereArgs == null) ? valuesSize : (valuesSize + whereArgs.length);
        Object[] bindArgs = new Object[bindArgsSize];
        int i = 0;
        for (String key : values.keySet()) {
            buf.append(i > 0 ? "," : "");
            buf.append(key);
            bindArgs[i] = values.get(key);
            buf.append("=" + values.get(key));
            i++;
        }
        if (whereArgs != null) {
            for (i = valuesSize; i < bindArgsSize; i++) {
                bindArgs[i] = whereArgs[i - valuesSize];
            }
        }

        if (!TextUtils.isEmpty(whereClause)) {
            buf.append(" WHERE ");
            buf.append(whereClause);
        }

        long beforeTime = System.currentTimeMillis();

        int updateWithOnConflictRes = database.updateWithOnConflict(table, values, whereClause, whereArgs,
                conflictAlgorithm);

        setSqlInfo(beforeTime, System.currentTimeMillis() - beforeTime, "updateWithOnConflict",
                getContentValuesLength(values), buf.toString());

        return updateWithOnConflictRes;
    }
}
