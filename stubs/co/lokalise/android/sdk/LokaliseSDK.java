/*
 * Stand-in for the Lokalise Android SDK's LokaliseSDK. Lokalise is an over-the-air translation
 * service whose SDK no registry here serves, and its servers can't be reached from here. It
 * keeps the project, flags, locale and callbacks it is given; updateTranslations downloads
 * nothing, so no callback is told of new translations and LokaliseResources holds no strings.
 */
package co.lokalise.android.sdk;

import android.content.Context;

import co.lokalise.android.sdk.core.callbacks.LokaliseCallback;

import java.util.ArrayList;
import java.util.List;

public class LokaliseSDK {

    private static String apiToken;
    private static String projectId;
    private static boolean preRelease;
    private static String locale;
    private static final List<LokaliseCallback> callbacks = new ArrayList<>();

    public static void init(String apiToken, String projectId, Context context) {
        LokaliseSDK.apiToken = apiToken;
        LokaliseSDK.projectId = projectId;
    }

    public static void setPreRelease(boolean preRelease) {
        LokaliseSDK.preRelease = preRelease;
    }

    public static void setLocale(String locale) {
        LokaliseSDK.locale = locale;
    }

    public static void addCallback(LokaliseCallback callback) {
        callbacks.add(callback);
    }

    /** No translation server is reachable, so no bundle arrives and no callback runs. */
    public static void updateTranslations() {
    }
}
