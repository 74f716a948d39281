/*
 * Reads the contacts provider on a background thread and hands the finished list to a listener on
 * the main thread.
 */
package com.alnerix.mdealer.utils;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.alnerix.mdealer.BO.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads every phone number of the device contacts, sorted by name, one Contact per number.
 */
public class FetchContacts extends AsyncTask<Void, Void, List<Contact>> {
    private final Activity activity;
    private final OnContactFetchListener listener;

    public FetchContacts(Activity activity, OnContactFetchListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected List<Contact> doInBackground(Void... params) {
        List<Contact> contacts = new ArrayList<>();
        // Only name and number are fetched; a contact with several numbers yields several rows,
        // all sorted by display name. A null cursor gives an empty list.
        Cursor cursor = activity.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                // Column indexes are looked up again on every row; both columns exist since they
                // are in the projection.
                contact.setName(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
                contact.setPhoneNumber(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                contacts.add(contact);
            }
            cursor.close();
        }
        return contacts;
    }

    @Override
    protected void onPostExecute(List<Contact> contacts) {
        // Runs on the main thread; the listener is not checked for null.
        listener.onContactFetch(contacts);
    }

    public interface OnContactFetchListener {
        void onContactFetch(List<Contact> contacts);
    }
}
