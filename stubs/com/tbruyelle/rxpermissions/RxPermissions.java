package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import rx.Observable;

/**
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions, the RxJava 1 line with the static
 * getInstance(Context)), which the registry does not serve. It shows no permission prompt: request
 * answers, when subscribed, whether the app already holds every permission asked for.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";

    private final Context context;
    private boolean logging;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.fromCallable(() -> {
            boolean granted = true;
            for (String permission : permissions) {
                boolean held = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                if (logging) {
                    Log.d(TAG, permission + (held ? " granted" : " denied"));
                }
                granted &= held;
            }
            return granted;
        });
    }
}
