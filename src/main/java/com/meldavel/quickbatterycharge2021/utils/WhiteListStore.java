/*
 * Keeps the whitelist as one comma-joined string under the WhiteList key of the shared
 * AppPreferences file, and splits it back into a mutable list when read.
 */
package com.meldavel.quickbatterycharge2021.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The whitelisted package names, saved comma-separated in AppPreferences.
 */
public class WhiteListStore {
    private static final String KEY = "WhiteList";

    /** Returns null when no list was ever saved. */
    public static ArrayList<String> getWhiteList(Context context) {
        String saved = AppPreferences.getInstance(context).preferences.getString(KEY, null);
        if (saved == null) {
            return null;
        }
        // The result is wrapped in a new ArrayList so callers can add and remove entries. An empty
        // saved string splits into an empty list.
        return new ArrayList<>(Arrays.asList(TextUtils.split(saved, ",")));
    }

    public static void saveWhiteList(Context context, ArrayList<String> list) {
        // An empty list is saved as an empty string, which reads back as an empty list rather than
        // null.
        AppPreferences.getInstance(context).editor.putString(KEY, TextUtils.join(",", list)).commit();
    }
}
