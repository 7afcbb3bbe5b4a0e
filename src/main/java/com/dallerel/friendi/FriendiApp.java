/*
 * Sets up process-wide services when the app starts and holds static state that other screens
 * read. onCreate starts Firebase, opens a Realm database, starts Lokalise translations, the
 * network manager, crash reporting and the user manager. It then fetches an instance ID off the
 * main thread and, if an FCM token was saved earlier, sends that token to the backend.
 * attachBaseContext and getApplicationContext pass contexts through a localization delegate, so
 * the context saved in onCreate uses the chosen language. Small helpers keep the skip-promo flag
 * and the FCM token in default shared preferences, and build analytics lazily.
 */
package com.dallerel.friendi;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import co.lokalise.android.sdk.LokaliseSDK;
import co.lokalise.android.sdk.core.callbacks.LokaliseCallback;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.LoginResponse;
import com.dallerel.friendi.network.response.businessConfig.BusinessConfig;
import com.dallerel.friendi.util.UserManager;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FriendiApp extends MultiDexApplication {
    private static FriendiApp instance;
    private FirebaseAnalytics firebase;
    public static boolean isPromoChecked = false;

    public static String fcmID;

    public static BusinessConfig businessConfig;

    /**
     * Android creates the application before any component, so getInstance and hasNetwork can use
     * this reference once construction has finished.
     */
    public FriendiApp() {
        instance = this;
    }

    public static FriendiApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Where no FirebaseInitProvider ran first (the manifest is not merged), Firebase starts here.
        FirebaseApp.initializeApp(this);
        // Goes through the overridden getApplicationContext, so the stored context is the
        // locale-wrapped one.
        mContext = getApplicationContext();

        // Realm.init must run before the configuration is built. Because of
        // deleteRealmIfMigrationNeeded, a schema change that needs a migration deletes the stored
        // data instead of migrating it.
        Realm.init(this);
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name(FriendiApp.class.getSimpleName())
                .schemaVersion(2)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.getInstance(realmConfiguration);
        // Token and project ID come from string resources, so changing them needs no code change.
        initializeLokalise(getString(R.string.settings_lokalise_api_token), getString(R.string.settings_lokalise_project_id));

        // A failed init is only logged and startup goes on, but the device registration below
        // still uses NetworkManager.instance.
        try {
            NetworkManager.instance.init(this);
        } catch (Exception e) {
            Log.e("eee", "Failed to init Network Manager");
        }

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        UserManager.init(this);

        // The instance ID is read on the computation scheduler and handed to NetworkManager before
        // the token is sent. The result and error handlers of sendDevice are empty, so a failed
        // registration is ignored.
        Observable.fromCallable(() -> InstanceID.getInstance(FriendiApp.this).getId()).
                observeOn(Schedulers.computation()).
                subscribeOn(Schedulers.computation()).
                doOnNext(NetworkManager.instance::setDeviceId).
                subscribe(deviceId -> {
                    // This local shadows the static field: the token is read from preferences, and
                    // nothing is sent when none was saved.
                    String fcmID = getFcmID(this);
                    if (fcmID != null) {
                        NetworkManager.instance.api.sendDevice(fcmID).
                                observeOn(AndroidSchedulers.mainThread()).
                                subscribe(response -> {

                                }, throwable -> {

                                });
                    }
                });
    }

    /**
     * The field initializer runs during construction, so the delegate exists before Android calls
     * attachBaseContext.
     */
    LocalizationApplicationDelegate localizationDelegate = new LocalizationApplicationDelegate();

    @Override
    protected void attachBaseContext(Context base) {
        localizationDelegate.setDefaultLanguage(base, Locale.ENGLISH);
        super.attachBaseContext(localizationDelegate.attachBaseContext(base));
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        localizationDelegate.onConfigurationChanged(this);
    }

    @Override
    public Context getApplicationContext() {
        // Every caller gets the delegate-wrapped context, so resources resolve in the selected
        // language rather than the system one.
        return localizationDelegate.getApplicationContext(super.getApplicationContext());
    }

    // Check for network
    private static Context mContext;
    public static Context getContext() {
        return mContext;
    }
    /**
     * Depends on instance having been set by the constructor.
     */
    public static boolean hasNetwork() {
        return instance.checkIfHasNetwork();
    }
    public boolean checkIfHasNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network (null info) or when that network is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Only ever writes true; nothing in this class clears the flag.
     */
    public static void setSkipPromo(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).
                edit().
                putBoolean("skipPromo", true).
                apply();
    }

    public static Boolean isSkipPromo(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean("skipPromo", false);
    }

    /**
     * Any exception, such as businessConfig still being null before the config arrives, makes this
     * return false.
     */
    public static Boolean creditCardEnabled(){
        try {
            return businessConfig.getFeatures().getCreditCard();
        }catch (Exception e){}
        return false;
    }

    /**
     * Returns null when setFcmID has never stored a value.
     */
    public static String getFcmID(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString("fcmID", null);
    }

    public static void setFcmID(Context context, String fcmID){
        PreferenceManager.getDefaultSharedPreferences(context).
                edit().
                putString("fcmID", fcmID).
                apply();
    }

    /**
     * The first call creates the analytics instance, turns collection on and sets the user
     * properties. Later calls return the same instance without setting the properties again.
     */
    public FirebaseAnalytics getFirebaseInstance() {
        if (firebase == null) {
            firebase = FirebaseAnalytics.getInstance(this);
            firebase.setAnalyticsCollectionEnabled(true);
            updateFirebaseUserProperties();
        }
        return firebase;
    }

    private void updateFirebaseUserProperties() {
        if (firebase == null) {
            return;
        }
        firebase.setUserProperty("deviceid", InstanceID.getInstance(this).getId());
        firebase.setUserProperty("operatingsystem", "Android");
        firebase.setUserProperty("apptype", "FriendiApp");
        // A logged-in user's number is used as both the user ID and "uuid". Otherwise "unknown" is
        // used, and only this branch sets SessionId.
        if(UserManager.get().isUserLoggedIn()) {
            LoginResponse loginResponse = UserManager.get().getLoginResponse();
            firebase.setUserId(String.valueOf(loginResponse.getData().getNumber()));
            firebase.setUserProperty("uuid", loginResponse.getData().getNumber());
        } else{
            firebase.setUserId("unknown");
            firebase.setUserProperty("uuid", "unknown");
            firebase.setUserProperty("SessionId", "unknown");
        }
        // Uses the static context, so onCreate must have run. A null or empty language code is
        // recorded as "unknown".
        String currentLanguage = LanguageSetting.getLanguage(getContext()).getLanguage();
        if(currentLanguage!=null && currentLanguage.isEmpty() == false){
            firebase.setUserProperty("applanguage", currentLanguage);
        }else{
            firebase.setUserProperty("applanguage", "unknown");
        }
    }

    protected void initializeLokalise(String apiToken, String projectID) {

        // Init comes first; pre-release mode and the callback are set before updateTranslations
        // asks for a fresh bundle.
        LokaliseSDK.init(apiToken, projectID, this);
        LokaliseSDK.setPreRelease(true);
        LokaliseSDK.addCallback(new LokaliseCallback() {
            @Override
            public void onTranslationsUpdated(long oldBundleId, long newBundleId) {
                Log.v("translations", "Translation done");
            }
        });
        LokaliseSDK.updateTranslations();


    }

}
