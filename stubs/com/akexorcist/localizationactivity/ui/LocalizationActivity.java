/*
 * Stand-in for akexorcist's Localization library (LocalizationActivity), which no registry here
 * serves. The activity's base context carries the app language from LanguageSetting. Setting a
 * language stores it, a new one also recreates the activity, and an activity created under another
 * language is recreated when it comes back to the front.
 */
package com.akexorcist.localizationactivity.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate;

import java.util.Locale;

public class LocalizationActivity extends AppCompatActivity {

    /** The language this activity's context was made with. */
    private Locale createdLanguage;

    @Override
    protected void attachBaseContext(Context newBase) {
        createdLanguage = LanguageSetting.getLanguage(newBase);
        super.attachBaseContext(new LocalizationApplicationDelegate().attachBaseContext(newBase));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!createdLanguage.equals(getCurrentLanguage())) {
            recreate();
        }
    }

    /** Takes a code such as "ar" or "en_US" and stores it; only another language recreates. */
    public void setLanguage(String language) {
        Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
        boolean changed = !locale.equals(getCurrentLanguage());
        LanguageSetting.setLanguage(this, locale);
        if (changed) {
            recreate();
        }
    }

    public Locale getCurrentLanguage() {
        return LanguageSetting.getLanguage(this);
    }
}
