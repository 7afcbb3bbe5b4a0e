/*
 * Decides where the app goes at launch. It refreshes Firebase Remote Config, then loads the
 * business config from the API, and only then routes the user. If an update is required, it opens
 * the update screen. Otherwise a user with a saved language goes to home when logged in or to
 * login when not, and a user without one sees the language picker, which is the only case that
 * sets a layout.
 */
package com.dallerel.friendi.languageselector;

import android.os.Bundle;
import android.util.Log;

import co.lokalise.android.sdk.LokaliseSDK;

import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.AppUpdateActivity;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.login.LoginActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.businessConfig.BusinessConfig;
import com.dallerel.friendi.util.UserManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class LanguageSelectorActivity extends BaseActivity {
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here and in LoginActivity.onCreate, so each pass through startup begins with the
        // flag false.
        FriendiApp.isPromoChecked = false;
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // enable developer mode
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // set default Remote Config params
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // A cache expiration of zero treats any cached values as stale, so every launch asks the
        // server for fresh values.
        mFirebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                            String apiUrl = mFirebaseRemoteConfig.getString("api_url");
                            Log.d("Firebase",apiUrl);
                        } else {
                            Log.d("Firebbase", "Falied to load config");
                        }
                        // Runs on success and failure alike, so a Remote Config problem never
                        // stops startup; the fetched api_url is only logged.
                        loadConfig();
                    }
                });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("tabName", "tab1");
    }

    private void loadConfig() {
        Observable.just(null)
                .switchMap(o -> NetworkManager.instance.api.business_config())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::setConfig,
                        e -> {
                            Log.i("An error", "Error Loading Business Config");
                            // A failed business config request still routes the user onward,
                            // without storing any config in FriendiApp.
                            resumeLoading();
                        }
                );
    }

    private void setConfig(BusinessConfig businessConfig) {
        FriendiApp.businessConfig = businessConfig;
        // The update screen opens without finishing this activity, and routing stops here on this
        // path.
        if (businessConfig.shouldUpdate())
            AppUpdateActivity.start(this);
        else
            resumeLoading();
    }

    private void resumeLoading() {

        if (UserManager.get().hasSelectedLang()) {
            if (UserManager.get().isUserLoggedIn()) {
                // Reapplies the current language before opening home, and finish removes this
                // screen from the back stack.
                setupLanguage(getCurrentLanguage().toString());
                HomeFriendiActivity.start(this);
                finish();
            } else
                startLoginScreen();
        } else {
            setupLangSelectorScreen();
        }
    }

    private void setupLangSelectorScreen() {
        setContentView(R.layout.activity_language_selector);
        // Each button passes its language code, for example "ar" for the Arabic button.
        RxView.clicks(findViewById(R.id.languageArabicButton)).subscribe(o -> setLangAndNavToLogin("ar"));
        RxView.clicks(findViewById(R.id.languageEnglishButton)).subscribe(o -> setLangAndNavToLogin("en"));
        RxView.clicks(findViewById(R.id.languageBengaliButton)).subscribe(o -> setLangAndNavToLogin("bn"));
        RxView.clicks(findViewById(R.id.languageHindiButton)).subscribe(o -> setLangAndNavToLogin("hi"));
    }

    private void setLangAndNavToLogin(String lang) {
        // Read before setupLanguage so the check below compares against the language from before
        // this tap.
        String previousLang = getCurrentLanguage().toString();
        setupLanguage(lang);
        // Saving the choice and opening login happen only when the tapped language equals the one
        // in effect before the call. For example, with English current, tapping English saves "en"
        // and opens login, while tapping Hindi only runs setLanguage.
        if (previousLang.equals(lang)) {
            LokaliseSDK.setLocale(lang);
            UserManager.get().selectedLang(lang);
            startLoginScreen();
        }
    }

    private void setupLanguage(String lang) {
        setLanguage(lang);
    }

    private void startLoginScreen() {
        // Passes no phone, so the login field starts empty.
        LoginActivity.start(this, null);
        finish();
    }
}
