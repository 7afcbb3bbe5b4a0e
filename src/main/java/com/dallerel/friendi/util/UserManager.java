/*
 * Process-wide singleton that keeps the login response both in a static field and as Gson JSON in
 * the default SharedPreferences, plus a flag for the selected language. init must run before get,
 * which throws otherwise. getLoginResponse fills the static cache lazily from preferences.
 * saveLoginResponse writes to both stores, and saving null or calling deleteLoginResponse clears
 * both. addUrlSessionID uses the login to tag URLs with the session id.
 */
package com.dallerel.friendi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dallerel.friendi.network.response.LoginResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import okhttp3.HttpUrl;

public class UserManager {

    private static UserManager manager;
    /**
     * The cache is static, so all callers share it; it stays null until a save or the first
     * successful read from preferences.
     */
    private static LoginResponse loginResponseInstance;
    private SharedPreferences preferences;
    private Gson gson;

    private UserManager(Context context) {
        gson = new Gson();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void init(Context context) {
        // Only the first call creates the manager. Keeping the application context avoids holding
        // an Activity.
        if (manager == null)
            manager = new UserManager(context.getApplicationContext());
    }

    public static UserManager get() {
        if (manager == null) {
            throw new IllegalStateException("Did you forget to call Init?");
        }
        return manager;
    }

    public void saveLoginResponse(LoginResponse loginResponse) {
        // The cache is set before serialising. If toJson fails, the exception is swallowed, the
        // cache keeps the new login and preferences keep the previous value.
        loginResponseInstance = loginResponse;
        if (loginResponse == null) {
            deleteLoginResponse();
        } else {
            try {
                String data = gson.toJson(loginResponse);
                preferences.edit().putString("user_login_response", data).apply();
            } catch (Exception e) {
            }
        }
    }

    public void selectedLang(String lang) {
        preferences.edit().putString("currentSelectedLang", lang).apply();
    }

    /**
     * Only checks whether some language was ever stored, not which one.
     */
    public Boolean hasSelectedLang() {
        return preferences.getString("currentSelectedLang", null) != null;
    }


    public synchronized LoginResponse getLoginResponse() {
        // A stored value that fails to parse leaves the cache null. The user then reads as logged
        // out, and the parse is tried again on the next call.
        if (loginResponseInstance == null) {
            String data = preferences.getString("user_login_response", null);
            if (data == null) {
                loginResponseInstance = null;
            } else {
                try {
                    loginResponseInstance = gson.fromJson(data, LoginResponse.class);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.getMessage());

                    e.printStackTrace();
                }
            }
        }
        return loginResponseInstance;
    }

    public boolean isUserLoggedIn() {
        return getLoginResponse() != null;
    }

    public synchronized void deleteLoginResponse() {
        loginResponseInstance = null;
        preferences.edit().remove("user_login_response").apply();
    }

    /**
     * setting the session ID from the user
     **/
    public static String addUrlSessionID(String url) {
        // The url must be one that HttpUrl.parse accepts. When logged in, sessionID is appended to
        // any existing query, so p=1 becomes p=1&sessionID=abc; otherwise the url is returned
        // unchanged.
        return UserManager.get().isUserLoggedIn()
                ? HttpUrl.parse(url).newBuilder()
                .addQueryParameter("sessionID", UserManager.get().getLoginResponse().getData().getSessionId())
                .build().toString()
                : url;
    }

}
