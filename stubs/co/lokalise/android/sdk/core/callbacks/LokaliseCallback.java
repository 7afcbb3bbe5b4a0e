/*
 * Stand-in for the Lokalise Android SDK's LokaliseCallback. Lokalise is an over-the-air
 * translation service whose SDK no registry here serves. It is told when new translations have
 * been downloaded, which never happens here (see LokaliseSDK).
 */
package co.lokalise.android.sdk.core.callbacks;

public interface LokaliseCallback {

    void onTranslationsUpdated(long oldBundleId, long newBundleId);
}
