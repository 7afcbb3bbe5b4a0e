/*
 * Stand-in for akexorcist's Localization library (LocalizationApplicationDelegate), which no
 * registry here serves. The Application hands it its contexts: it sets the default language and
 * gives back contexts whose configuration carries the app language from LanguageSetting.
 */
package com.akexorcist.localizationactivity.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocalizationApplicationDelegate {

    /** The language used until the user stores one. */
    public void setDefaultLanguage(Context context, Locale locale) {
        LanguageSetting.setDefaultLanguage(locale);
    }

    /** A context like the given one whose resources are in the app language. */
    public Context attachBaseContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(LanguageSetting.getLanguage(context));
        return context.createConfigurationContext(configuration);
    }

    /** A configuration change resets the locale to the device's; this puts the app language back. */
    public void onConfigurationChanged(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(LanguageSetting.getLanguage(context));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public Context getApplicationContext(Context applicationContext) {
        return attachBaseContext(applicationContext);
    }
}
