/*
 * Buffers transaction log records in a local SQLite database named TransLogDb, one translog row
 * per entry. Each row holds token, timing, web-service code, caller class and method, request,
 * response, error, signal and OS details. insertLog writes a row inside a transaction, then starts
 * the SendLog service through the stored Context whether the insert succeeded or not. Readers
 * return rows newest first, getLastLog returns only the highest id, and deleteLogLastRecord
 * removes that same highest-id row. A row read with getLastLog is therefore the one deleted,
 * provided nothing is inserted in between.
 */
package com.alnerix.mdealer.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alnerix.mdealer.Log.SendLog;

import java.util.ArrayList;

public class TransLogDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "TransLogDb";
    private static final String TABLE_NAME = "translog";

    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN_VALUE = "token_value";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_END_TIME = "end_time";
    private static final String KEY_WS_CODE = "ws_code";
    private static final String KEY_CLASS_NAME = "class_name";
    private static final String KEY_METHOD_NAME = "method_name";
    private static final String KEY_WS_REQUEST = "ws_request";
    private static final String KEY_WS_RESPONSE = "ws_response";
    private static final String KEY_ERROR_CODE = "error_code";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_SIGNAL = "signal";
    private static final String KEY_OS_SYSTEM = "os_system";
    private static final String KEY_OS_VERSION = "os_version";

    /**
     * Kept from the constructor so insertLog can start the SendLog service; no other method in the
     * class reads it.
     */
    Context context;

    public TransLogDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + KEY_TOKEN_VALUE + " TEXT,"
                + KEY_START_TIME + " TEXT,"
                + KEY_END_TIME + " TEXT,"
                + KEY_WS_CODE + " TEXT,"
                + KEY_CLASS_NAME + " TEXT,"
                + KEY_METHOD_NAME + " TEXT,"
                + KEY_WS_REQUEST + " TEXT,"
                + KEY_WS_RESPONSE + " TEXT,"
                + KEY_ERROR_CODE + " TEXT,"
                + KEY_MESSAGE + " TEXT,"
                + KEY_SIGNAL + " TEXT,"
                + KEY_OS_SYSTEM + " TEXT,"
                + KEY_OS_VERSION + " TEXT" + ")";
        db.execSQL(sql);
        Log.d(DATABASE_NAME, "Created table" + TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // Upgrading drops every buffered log row before recreating the table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void insertLog(TransLog transLog) {
        SQLiteDatabase db = getWritableDatabase();
        // The insert runs inside a transaction. If building the values throws, endTransaction in
        // finally rolls back, because setTransactionSuccessful was never reached.
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_TOKEN_VALUE, transLog.getToken());
            values.put(KEY_START_TIME, transLog.getStartTime());
            values.put(KEY_END_TIME, transLog.getEndTime());

            // These three codes are stored as an empty ws_code, while any other code is kept; for
            // example, "Debug" is saved as "". A null code throws NullPointerException here, which
            // the catch logs, and the transaction rolls back.
            if (transLog.getWsCode().equals("Debug") ||
                    transLog.getWsCode().equals("error_by_phone") ||
                    transLog.getWsCode().equals("error_by_user")) {

                values.put(KEY_WS_CODE, "");
            } else {
                values.put(KEY_WS_CODE, transLog.getWsCode());
            }

            values.put(KEY_CLASS_NAME, transLog.getClassName());
            values.put(KEY_METHOD_NAME, transLog.getMethodName());
            values.put(KEY_WS_REQUEST, transLog.getRequest());
            values.put(KEY_WS_RESPONSE, transLog.getResponse());
            values.put(KEY_ERROR_CODE, transLog.getErrorCode());
            values.put(KEY_MESSAGE, transLog.getErrorMessage());
            values.put(KEY_OS_SYSTEM, transLog.getOsSystem());
            values.put(KEY_OS_VERSION, transLog.getOsVersion());
            values.put(KEY_SIGNAL, transLog.getSignalType());

            db.insert(TABLE_NAME, null, values);
            // Reaching this line after the insert makes endTransaction commit the row.
            db.setTransactionSuccessful();
            Log.d(DATABASE_NAME, "Inserted table: " + TABLE_NAME);
        } catch (Exception e) {
            Log.e(DATABASE_NAME, "Error in transaction" + e.toString());
        } finally {
            db.endTransaction();
            Log.d(DATABASE_NAME, "End the transaction");

            // The service start sits in finally, so it runs on both success and failure, before
            // the database is closed.
            Intent intent = new Intent(context, SendLog.class);
            context.startService(intent);

            db.close();
        }
    }

    /**
     * Empties the whole log table with no filter.
     */
    public void deleteAllLog() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        Log.d(DATABASE_NAME, "Deleted data of table: " + TABLE_NAME);
        db.close();
    }

    public boolean deleteLogLastRecord() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // The subquery picks the highest id. On an empty table it yields NULL, which matches
            // no row, and the method still returns true.
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + KEY_ID + " = (SELECT MAX(" + KEY_ID + ") FROM " + TABLE_NAME + ")");
            Log.d(DATABASE_NAME, "Deleted data of table: " + TABLE_NAME);
            return true;
        } catch (Exception ex) {
            Log.d(DATABASE_NAME, "Delete data of table: " + TABLE_NAME + " Failed");
            return false;
        } finally {
            // Closing in finally covers both the true and false returns.
            db.close();
        }
    }

    public ArrayList<TransLog> getLastLog() {
        ArrayList<TransLog> transLogs = new ArrayList<>();
        TransLog transLog;
        SQLiteDatabase db = getWritableDatabase();
        // Yields zero or one entry, the row with the highest id. The id column is not copied into
        // the TransLog.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + KEY_ID + " DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                transLog = new TransLog();
                transLog.setToken(cursor.getString(cursor.getColumnIndex(KEY_TOKEN_VALUE)));
                transLog.setStartTime(cursor.getString(cursor.getColumnIndex(KEY_START_TIME)));
                transLog.setEndTime(cursor.getString(cursor.getColumnIndex(KEY_END_TIME)));
                transLog.setWsCode(cursor.getString(cursor.getColumnIndex(KEY_WS_CODE)));
                transLog.setClassName(cursor.getString(cursor.getColumnIndex(KEY_CLASS_NAME)));
                transLog.setMethodName(cursor.getString(cursor.getColumnIndex(KEY_METHOD_NAME)));
                transLog.setRequest(cursor.getString(cursor.getColumnIndex(KEY_WS_REQUEST)));
                transLog.setResponse(cursor.getString(cursor.getColumnIndex(KEY_WS_RESPONSE)));
                transLog.setErrorCode(cursor.getString(cursor.getColumnIndex(KEY_ERROR_CODE)));
                transLog.setErrorMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
                transLog.setOsSystem(cursor.getString(cursor.getColumnIndex(KEY_OS_SYSTEM)));
                transLog.setOsVersion(cursor.getString(cursor.getColumnIndex(KEY_OS_VERSION)));
                transLog.setSignalType(cursor.getString(cursor.getColumnIndex(KEY_SIGNAL)));
                transLogs.add(transLog);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return transLogs;
    }

    public ArrayList<TransLog> getAllLog() {
        ArrayList<TransLog> transLogs = new ArrayList<>();
        TransLog transLog;
        SQLiteDatabase db = getWritableDatabase();
        // Returns every row, newest first, loading the whole table into memory at once.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + KEY_ID + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                transLog = new TransLog();
                transLog.setToken(cursor.getString(cursor.getColumnIndex(KEY_TOKEN_VALUE)));
                transLog.setStartTime(cursor.getString(cursor.getColumnIndex(KEY_START_TIME)));
                transLog.setEndTime(cursor.getString(cursor.getColumnIndex(KEY_END_TIME)));
                transLog.setWsCode(cursor.getString(cursor.getColumnIndex(KEY_WS_CODE)));
                transLog.setClassName(cursor.getString(cursor.getColumnIndex(KEY_CLASS_NAME)));
                transLog.setMethodName(cursor.getString(cursor.getColumnIndex(KEY_METHOD_NAME)));
                transLog.setRequest(cursor.getString(cursor.getColumnIndex(KEY_WS_REQUEST)));
                transLog.setResponse(cursor.getString(cursor.getColumnIndex(KEY_WS_RESPONSE)));
                transLog.setErrorCode(cursor.getString(cursor.getColumnIndex(KEY_ERROR_CODE)));
                transLog.setErrorMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
                transLog.setOsSystem(cursor.getString(cursor.getColumnIndex(KEY_OS_SYSTEM)));
                transLog.setOsVersion(cursor.getString(cursor.getColumnIndex(KEY_OS_VERSION)));
                transLog.setSignalType(cursor.getString(cursor.getColumnIndex(KEY_SIGNAL)));
                transLogs.add(transLog);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return transLogs;
    }
}
