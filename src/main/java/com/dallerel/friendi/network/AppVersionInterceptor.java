/*
 * Adds app-identifying headers to each request: an API version taken from NetworkManager, a
 * User-Agent built from the app version name and code plus the Android release and SDK level, and
 * a fixed device OS value. The version data is looked up once and cached in static fields.
 */
package com.dallerel.friendi.network;

import android.content.Context;
import android.os.Build;

import com.dallerel.friendi.util.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class AppVersionInterceptor implements Interceptor {

    /**
     * -1 and null mark a value not yet loaded. These static fields are shared by every instance,
     * so later constructions skip the Utils lookups.
     */
    private static int applicationVersionCode = -1;

    private static String applicationVersionNameSemantic;

    private static String applicationVersionName;

    public AppVersionInterceptor(Context context) {
        if (applicationVersionCode == -1) {
            applicationVersionCode = Utils.getAppVersionCode(context);
        }
        if (applicationVersionNameSemantic == null) {
            applicationVersionNameSemantic = Utils.getAppVersionNameSemantic(context);
        }
        if (applicationVersionName == null) {
            applicationVersionName = Utils.getAppVersionName(context);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // OkHttp requests are immutable, so a copy with the extra headers is built and sent on in
        // place of the original.
        Request request = chain.request();
        // User-Agent example: name 2.5, code 42, Android 11, SDK 30 gives "DalleRel/2.5(42) -
        // (Android 11; API Level 30)". There is no space before the first parenthesis.
        return chain.proceed(request
                .newBuilder()
                .addHeader("Friendi-App-Version", NetworkManager.API_VERSION_NUMBER)
                .addHeader("User-Agent", "DalleRel/"
                        + applicationVersionName
                        + "("
                        + applicationVersionCode
                        + ") - (Android "
                        + Build.VERSION.RELEASE
                        + "; API Level "
                        + Build.VERSION.SDK_INT
                        + ")")
                .addHeader("Friendi-Device-Os", "Android")
                .build());
    }
}
