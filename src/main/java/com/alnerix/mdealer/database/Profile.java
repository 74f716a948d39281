/*
 * Keeps profile records (isdn, serial, password, token) in a local SQLite database named ProfileDb
 * with one profile table. Rows are written by addProfile, updatePassword and deleteAllAccount, and
 * read by getAllProfileLst, which yields only the row with the highest id. updatePassword relies
 * on that read to choose the row it changes. Each data method opens and closes its own database
 * handle.
 */
package com.alnerix.mdealer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alnerix.mdealer.BO.ProfileBean;

import java.util.ArrayList;
import java.util.List;

public class Profile extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ProfileDb";
    private static final String TABLE_NAME = "profile";

    private static final String KEY_ID = "id";
    private static final String KEY_ISDN = "isdn";
    private static final String KEY_SERIAL = "serial";
    private static final String KEY_PW = "password";
    private static final String KEY_TOKEN = "token";

    public Profile(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TEXT,"
                + KEY_ISDN + " TEXT,"
                + KEY_SERIAL + " TEXT,"
                + KEY_PW + " TEXT,"
                + KEY_TOKEN + " TEXT" + ")";

        sqLiteDatabase.execSQL(sql);
        Log.d(DATABASE_NAME, "Created table: " + TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // A schema change drops the table with all profiles and recreates it empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    /**
     * No id is set here; AUTOINCREMENT assigns one larger than any earlier id, so the newest
     * insert becomes the row getAllProfileLst returns.
     */
    public void addProfile(ProfileBean profile) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ISDN, profile.getIsdn());
        values.put(KEY_SERIAL, profile.getSerial());
        values.put(KEY_PW, profile.getPassword());
        values.put(KEY_TOKEN, profile.getToken());

        String tableName = TABLE_NAME;
        db.insert(tableName, null, values);
        db.close();
        Log.d(DATABASE_NAME, "Inserted table: " + TABLE_NAME);
    }

    public void updatePassword(String newPassword) {
        // Changes only the newest profile. With an empty table, get(0) throws
        // IndexOutOfBoundsException and nothing is updated.
        int id = this.getAllProfileLst().get(0).getId();
        List<ProfileBean> filterLst = new ArrayList<>();
        String sql = "UPDATE " + TABLE_NAME + " SET " + KEY_PW + "= ? WHERE " + KEY_ID + "=" + id;

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql, new Object[]{newPassword});
        db.close();
        Log.d(DATABASE_NAME, "Update password successed where id = "+id);
    }

    /**
     * Removes every profile row; the AccountDb database is not touched.
     */
    public void deleteAllAccount() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        db.close();
        Log.d(DATABASE_NAME, "Deleted all data in table: "+TABLE_NAME);
    }

    public List<ProfileBean> getAllProfileLst() {
        List<ProfileBean> profileLst = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        // Although a list is returned, DESC LIMIT 1 gives at most one element: the profile with
        // the highest id, or an empty list when the table is empty.
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + KEY_ID + " DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                ProfileBean profile = new ProfileBean();
                // The integer id is read as text and parsed back to an int.
                profile.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
                profile.setIsdn(cursor.getString(cursor.getColumnIndex(KEY_ISDN)));
                profile.setSerial(cursor.getString(cursor.getColumnIndex(KEY_SERIAL)));
                profile.setPassword(cursor.getString(cursor.getColumnIndex(KEY_PW)));
                profile.setToken(cursor.getString(cursor.getColumnIndex(KEY_TOKEN)));

                profileLst.add(profile);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return profileLst;
    }
}
