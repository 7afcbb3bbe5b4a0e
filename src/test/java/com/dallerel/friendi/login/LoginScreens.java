package com.dallerel.friendi.login;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.network.NetworkManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


import static org.robolectric.Shadows.shadowOf;

/** What the login tests share: the login screen with the business config loaded, a login as a user types it. */
public final class LoginScreens {

    private LoginScreens() {}

    /** The login screen, after the business config the launcher would have loaded. */
    public static LoginActivity open() {
        FriendiApp.businessConfig = NetworkManager.instance.api.business_config().toBlocking().first();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    public static Fragment shown(LoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /** Types the number, taps Login and waits until the screen moves on or a dialog other than the loading one shows. */
    public static void logIn(LoginActivity activity, String number) {
        Fragment before = shown(activity);
        ((TextView) activity.findViewById(R.id.mobileNumberEditText)).setText(number);
        activity.findViewById(R.id.loginButton).performClick();
        Screens.waitUntil("the login answer", () -> shown(activity) != before || activity.isFinishing()
                || shadowOf(activity).peekNextStartedActivity() != null || messageDialog() != null);
    }

    /** The latest dialog that shows a message and is still up, other than the loading one; null if none. */
    public static Dialog messageDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing() ? dialog : null;
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static String nextStarted(LoginActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
