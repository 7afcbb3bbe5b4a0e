/*
 * Reads the saved app language code from a private SharedPreferences file and returns null when
 * none has been stored.
 */
package com.dallerel.friendi.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLanguage {

    /**
     * getLanguage only sees a value that was stored under this exact file name and key.
     */
    private static final String PREFERENCE_LANGUAGE = "pref_language";
    private static final String KEY_LANGUAGE = "key_language";

    public static String getLanguage(Context context) {
        return getLanguagePreference(context).getString(KEY_LANGUAGE, null);
    }

    private static SharedPreferences getLanguagePreference(Context context) {
        return context.getSharedPreferences(PREFERENCE_LANGUAGE, Context.MODE_PRIVATE);
    }
}
