/*
 * Stand-in for akexorcist's Localization library (LanguageSetting), which no registry here
 * serves. It keeps the app language in SharedPreferences "pref_language", key "key_language", as
 * locale.toString() (e.g. "ar"), where util/AppLanguage reads it too. Until a language is
 * stored, the language is the default one set through LocalizationApplicationDelegate, or the
 * device locale when none was set.
 */
package com.akexorcist.localizationactivity.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class LanguageSetting {

    private static final String PREFERENCE_LANGUAGE = "pref_language";
    private static final String KEY_LANGUAGE = "key_language";

    private static Locale defaultLanguage;

    static void setDefaultLanguage(Locale locale) {
        defaultLanguage = locale;
    }

    public static Locale getLanguage(Context context) {
        String stored = getLanguagePreference(context).getString(KEY_LANGUAGE, null);
        if (stored != null) {
            return Locale.forLanguageTag(stored.replace('_', '-'));
        }
        return defaultLanguage != null ? defaultLanguage : Locale.getDefault();
    }

    public static void setLanguage(Context context, Locale locale) {
        getLanguagePreference(context).edit().putString(KEY_LANGUAGE, locale.toString()).apply();
    }

    private static SharedPreferences getLanguagePreference(Context context) {
        return context.getSharedPreferences(PREFERENCE_LANGUAGE, Context.MODE_PRIVATE);
    }
}
