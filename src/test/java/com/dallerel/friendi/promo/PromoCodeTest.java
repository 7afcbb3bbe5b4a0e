/*
 * Reaches the promo code screen the way a user would. It logs in, builds the home activity from an
 * intent carrying push extras, and picks the promo item in the navigation drawer. Then it redeems
 * codes known to the test backend. redeem types a code, taps Redeem and waits until some dialog
 * contains the expected text; it returns the latest dialog so a test can tap its buttons. Each
 * test starts the backend itself, since there is no @Before, and @After stops it. Codes are spent
 * per number: WELCOME1 works once for 91234567 and is then refused for 91234568.
 */
package com.dallerel.friendi.promo;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.home.friendi.dahsboard.DashboardFragment;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.util.UserManager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;

/** The promo code screen, opened from the drawer, against the stand-in's codes. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeTest {

    private OperatorBackend backend;
    private HomeFriendiActivity home;

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void openPromo(String number) {
        // The language is set to English before login, so the server's texts and the resource
        // strings compared below are in English.
        UserManager.get().selectedLang("en");
        Screens.logIn(number);
        // The extras make the home activity start as if from a push naming the services
        // destination. The keys have to match the strings the activity reads.
        Intent push = new Intent(Screens.context(), HomeFriendiActivity.class)
                .putExtra("com.dallerel.friendi.intent_push_name", "com.dallerel.friendi.intent_SERVICES")
                .putExtra("com.dallerel.friendi..intent_from_push", true);
        home = Robolectric.buildActivity(HomeFriendiActivity.class, push).setup().get();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The drawer item is triggered through its menu id instead of opening the drawer and
        // clicking.
        drawer.getMenu().performIdentifierAction(R.id.nav_promo, 0);
        // The promo screen is loaded after the drawer action, so its Redeem button is waited for.
        Screens.waitUntil("the promo screen", () -> home.findViewById(R.id.redeemButton) != null);
    }

    private AlertDialog redeem(String code, String answer) {
        ((TextInputLayout) home.findViewById(R.id.promoCodeInputLayout)).getEditText().setText(code);
        home.findViewById(R.id.redeemButton).performClick();
        // The answer's text is part of the wait's label, so a timeout names the text that never
        // appeared.
        Screens.waitUntil("the answer " + answer, () -> Screens.dialogTexts().contains(answer));
        // The latest dialog is assumed to be the one holding the answer, since the wait just saw
        // that text.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void redeemingACodeShowsTheServersMessage() {
        backend = Screens.startBackend();
        openPromo("91234567");
        redeem("WELCOME1", "1.000 OMR bonus added to your balance");
        // 12.500 before, plus the 1.000 bonus, gives 13.500, read back from the backend instead of
        // from the screen.
        assertEquals("13.500 OMR", NetworkManager.instance.api.getBalance().toBlocking().first().getData().getRemainingBalance());
    }

    @Test
    public void unknownAndUsedCodesShowTheirTextsAndCancelGoesHome() {
        backend = Screens.startBackend();
        openPromo("91234567");
        // An unknown code gets the app's error_195 text, and the positive button only dismisses
        // the dialog, leaving the promo screen open.
        redeem("NOSUCHCODE", home.getString(R.string.error_195))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the refused code, the same screen can still redeem a valid code.
        redeem("WELCOME1", "1.000 OMR bonus added to your balance");

        // This is a new session and a new home activity for the second number; the home field is
        // replaced.
        openPromo("91234568");
        // WELCOME1 was spent by the first number, so the second number gets error_197.
        redeem("WELCOME1", home.getString(R.string.error_197))
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button on this dialog returns to the dashboard fragment in the home content
        // frame.
        Screens.waitUntil("the dashboard", () -> home.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof DashboardFragment);
    }

    @Test
    public void expiredCodeShowsTheServersErrorAndKeepsTheCode() {
        backend = Screens.startBackend();
        openPromo("91234567");
        // An expired code shows the server's own text instead of a resource string.
        redeem("SPRING22", "This promo code has expired");
        // After the error, the typed code stays in the input, so the user can correct it.
        assertEquals("SPRING22", ((TextInputLayout) home.findViewById(R.id.promoCodeInputLayout)).getEditText().getText().toString());
    }
}
