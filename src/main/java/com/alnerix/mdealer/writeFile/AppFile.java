/*
 * Reads and writes one line of text in a private internal-storage file whose name is fixed at
 * construction by each subclass.
 */
package com.alnerix.mdealer.writeFile;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/** A one-line text file in the app's internal storage; "" when it is absent. */
class AppFile {
    private final String fileName;

    AppFile(String fileName) {
        this.fileName = fileName;
    }

    public String readFromFile(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)))) {
            // Only the first line is returned; an empty file gives "", as does a missing or
            // unreadable one.
            String line = reader.readLine();
            return line == null ? "" : line;
        } catch (IOException e) {
            return "";
        }
    }

    public void writeToFile(Context context, String data) {
        // MODE_PRIVATE replaces the whole file on each write; a failed write is only logged.
        try (OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            writer.write(data);
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), e.toString());
        }
    }
}
