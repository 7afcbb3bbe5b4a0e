/*
 * Robolectric tests that start a local operator backend, log in, and open the logged-in home
 * straight onto its settings section through a push intent. They check that the switch and the
 * pickers save to the server profile, that rows start the expected activities, and that logout and
 * the transfer-password screen behave. Each test calls openSettings first, because it assigns
 * backend and home, and stopBackend stops whichever backend the field holds at the end. The tap
 * and pick helpers each click a row and take one started intent off the shadow's queue, so each
 * click needs its own read.
 */
package com.dallerel.friendi.home.friendi.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.about.AboutAppActivity;
import com.dallerel.friendi.about.TermsAndConditionsActivity;
import com.dallerel.friendi.common.SingleChoiceActivity;
import com.dallerel.friendi.credit.cardslist.BankCardsListActivity;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.home.friendi.Subscriber;
import com.dallerel.friendi.home.friendi.transferpassword.CreditTransferPasswordActivity;
import com.dallerel.friendi.login.LoginActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.profile.ProfileResponse;
import com.dallerel.friendi.util.UserManager;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings of a logged-in subscriber, saved on the stand-in, and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private OperatorBackend backend;
    /**
     * The home activity opened on settings; helpers click its rows and read its shadow's queue of
     * started activities.
     */
    private HomeFriendiActivity home;

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Order matters: the backend starts before login and before business_config is fetched, and
     * the credit-card flag is set on that fetched config before the activity is built. Passing
     * false is what hides the bank card row in bankCardsRowIsHiddenWithoutCreditCards.
     */
    private void openSettings(boolean creditCard) {
        backend = Screens.startBackend();
        // The user manager and the localization library both start in English, so strings and the
        // later app-language check begin from a known language.
        UserManager.get().selectedLang("en");
        LanguageSetting.setLanguage(Screens.context(), java.util.Locale.ENGLISH);
        Screens.logIn("91234567");
        // An FCM id is stored here so the logout test can check that logging out clears it to
        // null.
        FriendiApp.setFcmID(Screens.context(), "fcm-1");
        // A blocking fetch against the running backend; the flag must be set on this same static
        // object for the home to see it.
        FriendiApp.businessConfig = NetworkManager.instance.api.business_config().toBlocking().first();
        FriendiApp.businessConfig.getFeatures().setCreditCard(creditCard);
        // The push extras ask the home to open its recharge-settings section directly instead of
        // going through the drawer.
        Intent push = new Intent(Screens.context(), HomeFriendiActivity.class)
                .putExtra("com.dallerel.friendi.intent_push_name", "com.dallerel.friendi.intent_RECHARGE_SETTINGS")
                .putExtra("com.dallerel.friendi..intent_from_push", true);
        // setup() drives the activity through create, start and resume, so the settings request is
        // already sent when it returns.
        home = Robolectric.buildActivity(HomeFriendiActivity.class, push).setup().get();
        // The wait ends only when the switch exists and is checked, so the loaded profile must
        // have missed-call notifications on; the first test relies on one click turning them off.
        Screens.waitUntil("the profile", () -> home.findViewById(R.id.missedCallsNotificationsSwitch) != null
                && ((Switch) home.findViewById(R.id.missedCallsNotificationsSwitch)).isChecked());
    }

    /**
     * Reads the profile from the server on each call, so waits built on it poll the saved state
     * rather than the screen.
     */
    private ProfileResponse.Data profile() {
        return NetworkManager.instance.api.requestProfile().toBlocking().first().data;
    }

    /**
     * Clicks a row and pops the next started intent; if nothing started, next is null and
     * getComponent throws. The intent is returned so a caller can build the opened screen from it.
     */
    private Intent tap(int row, Class<?> opens) {
        home.findViewById(row).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(opens.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens a picker row, checks what it shows, and picks an item. */
    private void pick(int row, String title, int checked, int choice) {
        home.findViewById(row).performClick();
        // The picker is started for a result, so it appears in the for-result queue, not the plain
        // one.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Robolectric does not launch the picker itself; it is built here from the captured
        // intent.
        SingleChoiceActivity picker = Robolectric.buildActivity(SingleChoiceActivity.class, started.intent).setup().get();
        assertTrue(Screens.texts(picker.findViewById(R.id.singleChoiceTitle)).contains(title));
        ListView list = picker.findViewById(R.id.singleChoiceList);
        // checked is the position already marked for the current setting, 1 in each of the first
        // test's three picks.
        assertEquals(checked, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(choice);
        // Clicking an item is expected to finish the picker at once with a result.
        assertTrue(picker.isFinishing());
        // The picker's result code and data are handed back to home by hand, since nothing routes
        // them; home's result handling then saves the choice.
        shadowOf(home).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void settingsAreSavedOnTheServer() {
        openSettings(true);
        // The click turns the switch from on to off; the wait polls the server until that is
        // saved.
        home.findViewById(R.id.missedCallsNotificationsSwitch).performClick();
        Screens.waitUntil("missed calls off", () -> !profile().missedCallNotificationStatus);

        // Position 1 is marked; choosing position 2 is expected to save Bengali as the spoken
        // language.
        pick(R.id.customer_care_language, home.getString(R.string.scr_11_1_1_header), 1, 2);
        Screens.waitUntil("customer care in Bengali", () -> "Bengali".equals(profile().spokenLanguage));

        // Choosing position 0 in the messaging picker saves the language code ar.
        pick(R.id.messaging_language, home.getString(R.string.scr_11_1_2_header), 1, 0);
        Screens.waitUntil("messages in Arabic", () -> "ar".equals(profile().messagingLanguagePreference));
        // Rechecking the two earlier values shows that saving one setting does not reset the
        // others.
        assertFalse(profile().missedCallNotificationStatus);
        assertEquals("Bengali", profile().spokenLanguage);

        // The app language is read back from the localization library's stored setting, not from
        // the server; position 3 gives hi.
        pick(R.id.app_language, home.getString(R.string.scr_11_1_3_header), 1, 3);
        assertEquals("hi", LanguageSetting.getLanguage(Screens.context()).getLanguage());
    }

    @Test
    public void retryAfterAConnectionErrorLoadsTheProfile() {
        openSettings(true);
        // With the backend stopped, the profile request made when settings reopens fails and the
        // loading layout shows its error.
        backend.stop();
        // Selecting settings through the drawer menu sends a fresh profile request.
        home.getNavigationView().getMenu().performIdentifierAction(R.id.nav_settings, 0);
        ShadowLooper.idleMainLooper();
        // retryBackOnline returns a new backend; it is kept in the field so the @After hook stops
        // it rather than the one already stopped.
        backend = Subscriber.retryBackOnline(home.findViewById(R.id.loadingLayout), "91234567");
        // The switch being checked again proves the profile loaded after the retry.
        Screens.waitUntil("the profile", () -> ((Switch) home.findViewById(R.id.missedCallsNotificationsSwitch)).isChecked());
    }

    @Test
    public void rowsOpenTheirScreensAndShareTheNumber() {
        openSettings(true);
        tap(R.id.aboutApp, AboutAppActivity.class);
        tap(R.id.termsAndConditions, TermsAndConditionsActivity.class);
        tap(R.id.bankCard, BankCardsListActivity.class);
        // Sharing goes through a chooser, so the number is in the wrapped EXTRA_INTENT rather than
        // on the chooser itself.
        home.findViewById(R.id.shareMyNumber).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("91234567", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bankCardsRowIsHiddenWithoutCreditCards() {
        openSettings(false);
        assertEquals(View.GONE, home.findViewById(R.id.bankCard).getVisibility());
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        openSettings(true);
        // Logout first asks for confirmation in a dialog.
        home.findViewById(R.id.logoutButton).performClick();
        Screens.waitUntil("the question", () -> Screens.dialogTexts().contains(home.getString(R.string.scr_11_1_5_message_dialog)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button is the one that confirms logging out here; idling the main looper
        // lets the posted logout work and the activity start run.
        ShadowLooper.idleMainLooper();

        // Home is replaced by login, the session ends and the FCM id stored in openSettings is
        // cleared.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(UserManager.get().isUserLoggedIn());
        assertNull(FriendiApp.getFcmID(Screens.context()));
    }

    /**
     * Opens settings, taps the password row and builds the password activity from the captured
     * intent.
     */
    private CreditTransferPasswordActivity openPasswordScreen() {
        openSettings(true);
        return Robolectric.buildActivity(CreditTransferPasswordActivity.class,
                tap(R.id.changeTransferPassword, CreditTransferPasswordActivity.class)).setup().get();
    }

    /**
     * Text is replaced rather than appended, so a test can call this repeatedly on one screen.
     */
    private void typePasswords(CreditTransferPasswordActivity screen, String old, String fresh) {
        ((TextInputLayout) screen.findViewById(R.id.oldPassword)).getEditText().setText(old);
        ((TextInputLayout) screen.findViewById(R.id.newPassword)).getEditText().setText(fresh);
    }

    private void save(CreditTransferPasswordActivity screen) {
        screen.findViewById(R.id.savePasswordButton).performClick();
    }

    @Test
    public void changingTheTransferPasswordClosesTheScreen() {
        CreditTransferPasswordActivity screen = openPasswordScreen();
        typePasswords(screen, "1234", "5678");
        save(screen);
        // The success dialog's positive button is what closes the screen.
        Screens.waitUntil("the success", () -> Screens.dialogTexts().contains(screen.getString(R.string.credit_password_changed)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The call after this check also puts the server's password back from 5678 to 1234.
        assertTrue(screen.isFinishing());
        // The stand-in now takes the new password as the old one.
        assertTrue(NetworkManager.instance.api.changeTransferPassword("5678", "1234").toBlocking().first().isSuccessful());
    }

    @Test
    public void transferPasswordsNeedFourCharactersAndTheRightOldOne() {
        CreditTransferPasswordActivity screen = openPasswordScreen();
        TextInputLayout old = screen.findViewById(R.id.oldPassword);
        TextInputLayout fresh = screen.findViewById(R.id.newPassword);
        String required = screen.getString(R.string.general_error_required_field);

        // A three-character old password fails the local check: only the old field gets the
        // required-field error.
        typePasswords(screen, "123", "5678");
        save(screen);
        assertEquals(required, String.valueOf(old.getError()));
        assertNull(fresh.getError());

        // With a valid old value and a three-character new one, the new field gets the error, and
        // no dialog has appeared, so no server reply came.
        typePasswords(screen, "1234", "567");
        save(screen);
        assertEquals(required, String.valueOf(fresh.getError()));
        assertNull(ShadowDialog.getLatestDialog());

        // Four characters each pass the local check, but 9999 is not the current password, so the
        // server refuses and the screen stays open.
        typePasswords(screen, "9999", "5678");
        save(screen);
        Screens.waitUntil("the refusal", () -> Screens.dialogTexts().contains(screen.getString(R.string.change_transfer_password_error)));
        assertFalse(screen.isFinishing());
    }
}
