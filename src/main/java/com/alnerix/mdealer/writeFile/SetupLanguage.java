package com.alnerix.mdealer.writeFile;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SetupLanguage {
    private static final String FILE_NAME = "language.txt";

    public String readFromFile(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(FILE_NAME)))) {
            String line = reader.readLine();
            return line == null ? "" : line;
        } catch (IOException e) {
            return "";
        }
    }

    public void writeToFile(Context context, String language) {
        try (OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))) {
            writer.write(language);
        } catch (IOException e) {
            Log.e("SetupLanguage", e.toString());
        }
    }
}
