/*
 * Reads and writes int values in a private preferences file, with 0 for any key never saved;
 * writes are applied in the background.
 */
package com.syvinor.applocker.vaultutils;

import android.content.Context;

public class Utils {
    private static final String PREFS_NAME = "vault_prefs";

    public static int getIntegerFromUserDefaults(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void saveIntegerToUserDefaults(Context context, String key, int value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
