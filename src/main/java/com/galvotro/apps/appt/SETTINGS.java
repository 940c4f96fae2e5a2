/*
 * Opens the named preferences file in private mode on every call and returns the key's string, or
 * the default when it is absent.
 */
package com.galvotro.apps.appt;

import android.content.Context;

/**
 * Reads values from the app's SharedPreferences.
 */
public final class SETTINGS {

    public static String getString(Context context, String prefsName, String key,
                                   String defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }
}
