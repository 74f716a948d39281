/*
 * Stores account records (username, password, PIN, status, creation date) in a local SQLite
 * database named AccountDb. The database has a single account table and is managed through
 * Android's SQLiteOpenHelper. A row counts as active when its status is 1: addAccount writes every
 * new row as active, and deactivatePin sets a row to 0. The readers getAccountLst and getPin look
 * only at the active row with the highest id. Each data method opens the database itself and
 * closes it before returning, so callers hold no connection between calls.
 */
package com.alnerix.mdealer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AccountDB extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * the table and every stored account.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "AccountDb";
    private static final String TABLE_NAME = "account";
    private static final String KEY_ID = "id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PIN = "pin";
    private static final String KEY_STATUS = "status";
    private static final String KEY_CREATED_DATE = "createdDate";

    public AccountDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE " + TABLE_NAME + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                KEY_USERNAME + " TEXT," +
                KEY_PASSWORD + " TEXT," +
                KEY_PIN + " TEXT," +
                KEY_STATUS + " INTEGER," +
                KEY_CREATED_DATE + " TEXT" +
                ")";
        sqLiteDatabase.execSQL(sql);
        Log.d(DATABASE_NAME, "Created table: " + TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards all rows instead of migrating them; onCreate then rebuilds the table
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void addAccount(Account account) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_USERNAME, account.getUsername());
        values.put(KEY_PASSWORD, account.getPassword());
        values.put(KEY_PIN, account.getPin());
        // Status is set to 1 whatever the Account object holds, so each new row is active and
        // becomes the one the readers return while it has the highest id.
        values.put(KEY_STATUS, 1);
        values.put(KEY_CREATED_DATE, account.getCreateDate());
        String sql = TABLE_NAME;
        db.insert(sql, null, values);
        db.close();
        Log.d(DATABASE_NAME, "Inserted table: " + TABLE_NAME);
    }

    public void updatePassword(String newPassword) {
        // Targets the newest active row. If no row has status 1, the list is empty and get(0)
        // throws IndexOutOfBoundsException before anything is written.
        int id = this.getAccountLst().get(0).getId();
        List<Account> accountLst = new ArrayList<>();
        // The id comes from the database as an int and is concatenated into the SQL, while the
        // password is bound through the ? placeholder.
        String sql = "UPDATE " + TABLE_NAME + " SET " + KEY_PASSWORD + "=? WHERE " + KEY_ID + "=" + id;
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql, new Object[]{newPassword});
        db.close();
        Log.d(DATABASE_NAME, "Update password successed");
    }

    public void deleteAllAccount() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        db.close();
    }

    public List<Account> getAccountLst() {
        List<Account> accountLst = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        // Descending id with LIMIT 1 means the list holds at most one account. With rows id 1
        // (status 0) and ids 2 and 3 (both status 1), it returns only id 3. Status is filtered on
        // but not copied into the Account.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_STATUS + " = " + 1 + " ORDER BY " + KEY_ID + " DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Account account = new Account();
                account.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
                account.setUsername(cursor.getString(cursor.getColumnIndex(KEY_USERNAME)));
                account.setPassword(cursor.getString(cursor.getColumnIndex(KEY_PASSWORD)));
                account.setPin(cursor.getString(cursor.getColumnIndex(KEY_PIN)));
                account.setCreateDate(cursor.getString(cursor.getColumnIndex(KEY_CREATED_DATE)));
                accountLst.add(account);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return accountLst;
    }

    public String getPin() {
        SQLiteDatabase db = getWritableDatabase();
        // There is no LIMIT here, but only the first row of the descending order is read. The
        // result is the PIN of the highest-id active row, or an empty string when no row is
        // active.
        String selectQuery = "SELECT " + KEY_PIN + " FROM " + TABLE_NAME + " WHERE " + KEY_STATUS + " = " + 1 + " ORDER BY " + KEY_ID + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        String pin = "";

        if (cursor.moveToFirst()) {
            pin = cursor.getString(cursor.getColumnIndex(KEY_PIN));
        }
        cursor.close();
        db.close();
        return pin;
    }

    /**
     * Setting status to 0 hides the row from getAccountLst and getPin, so both move on to the next
     * lower active id.
     */
    public void deactivatePin(int id) {
        String query = "UPDATE " + TABLE_NAME +
                " SET " + KEY_STATUS + " = 0 WHERE " + KEY_ID + " = " + id;
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(query);
        db.close();
        Log.d(DATABASE_NAME, "Update PIN successed");
    }

    /**
     * This overload targets a caller-given id and reports SQL exceptions as false instead of
     * throwing. An id with no matching row still returns true, because an UPDATE that matches
     * nothing is not an error.
     */
    public boolean updatePassword(int id, String newPassword) {
        String query = "UPDATE " + TABLE_NAME +
                " SET " + KEY_PASSWORD + " = ? WHERE " + KEY_ID + " = " + id;
        SQLiteDatabase db = getWritableDatabase();

        try {
            db.execSQL(query, new Object[]{newPassword});
            db.close();
            Log.d(DATABASE_NAME, "Update PASSWORD successed");
            return true;
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
            db.close();
            Log.d(DATABASE_NAME, "Update PASSWORD failed");
            return false;
        }
    }
}
