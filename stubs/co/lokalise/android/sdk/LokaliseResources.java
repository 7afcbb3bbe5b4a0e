/*
 * Stand-in for the Lokalise Android SDK's LokaliseResources. Lokalise is an over-the-air
 * translation service whose SDK no registry here serves. It would answer from translations
 * downloaded by LokaliseSDK; none are ever downloaded here, so getString finds nothing and
 * returns null, and util/Resources.kt falls back to the app's string resources.
 */
package co.lokalise.android.sdk;

import android.content.Context;

public class LokaliseResources {

    public LokaliseResources(Context context) {
    }

    public String getString(String key) {
        return null;
    }
}
