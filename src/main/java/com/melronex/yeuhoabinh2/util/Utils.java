package com.melronex.yeuhoabinh2.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Utils {
    private static final String PREFS_FILE = "MyPrefsFile";

    /**
     * Reads an asset as UTF-8 text; a missing or unreadable asset gives back what was read, or
     * an empty string.
     */
    public String ReadFromfile(String fileName, Context context) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "utf8"))) {
            String sLine;
            while ((sLine = r.readLine()) != null) {
                // Every line, the last too, ends with '\n', and "\r\n" line ends become '\n'.
                text.append(sLine).append('\n');
            }
        } catch (IOException e) {
        }
        return text.toString();
    }

    /**
     * Stores the values under key as a count ("key_size") and one entry per index ("key_i").
     */
    public static void saveArrayConvert(String[] values, String key, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        // Only this count bounds loadArray, so entries left over from a longer earlier save are
        // never read.
        editor.putInt(key + "_size", values.length);
        for (int i = 0; i < values.length; i++) {
            editor.putString(key + "_" + i, values[i]);
        }
        // apply() writes to disk later; loadArray sees the values at once.
        editor.apply();
    }

    /**
     * Loads the values saved by saveArrayConvert, in order; an unknown key gives an empty array.
     */
    public static String[] loadArray(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String[] values = new String[prefs.getInt(key + "_size", 0)];
        for (int i = 0; i < values.length; i++) {
            // An entry missing under a stored count comes back as "".
            values[i] = prefs.getString(key + "_" + i, "");
        }
        return values;
    }
}
