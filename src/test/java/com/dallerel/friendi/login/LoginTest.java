/*
 * Drives the login screen under Robolectric against an OperatorBackend that each test starts and
 * stops, beginning from Screens.newInstall. Each test types a number through LoginScreens.logIn,
 * which clicks Login and blocks until the screen changes, the activity finishes or starts another,
 * or a message dialog appears. The test then checks where the backend's answer for that number
 * led: a fragment in the content frame, a dialog text, the next started activity, and whether
 * UserManager now holds a login. The numbers are chosen for their answers: 91234567 and 91234568
 * log in, 91234569 is pending, 91234570 is blocked, and 99999999 and 123 are not accepted.
 */
package com.dallerel.friendi.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.home.nonfriendi.HomeNonFriendiActivity;
import com.dallerel.friendi.languageselector.LanguageSelectorActivity;
import com.dallerel.friendi.login.friendi.LoginActivationFragment;
import com.dallerel.friendi.login.friendi.LoginWelcomeFragment;
import com.dallerel.friendi.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.OperatorBackend;

import static com.dallerel.friendi.login.LoginScreens.logIn;
import static com.dallerel.friendi.login.LoginScreens.message;
import static com.dallerel.friendi.login.LoginScreens.messageDialog;
import static com.dallerel.friendi.login.LoginScreens.nextStarted;
import static com.dallerel.friendi.login.LoginScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in with a mobile number, and where each answer of the operator takes the user. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private OperatorBackend backend;

    @Before
    public void startBackend() throws Exception {
        // The backend has to be running before any screen is built, because LoginScreens.open and
        // logIn call it.
        backend = Screens.startBackend();
        // Each test expects a fresh install, and theWizardIsShownOncePerInstall relies on it: the
        // first login of a test must still reach the welcome fragment.
        Screens.newInstall();
    }

    @After
    public void stopBackend() {
        // Stopped after every test, including failed ones, so the next test starts its own
        // backend.
        backend.stop();
    }

    @Test
    public void newUserFromTheLauncherLogsInAndMeetsTheWizard() {
        // This follows the launcher path: the language picker is the entry point, and it leads on
        // to login.
        Activity picker = Robolectric.buildActivity(LanguageSelectorActivity.class).setup().get();
        // The English button is waited for instead of assumed, because the picker may fill its
        // layout after setup returns.
        Screens.waitUntil("the language picker", () -> picker.findViewById(R.id.languageEnglishButton) != null);
        picker.findViewById(R.id.languageEnglishButton).performClick();
        // The picker only starts LoginActivity here. The test checks the intent and then builds
        // that activity itself.
        assertEquals(LoginActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());

        // Built directly, not through LoginScreens.open, so the test does not load the business
        // config itself before this login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "91234567");

        // On a fresh install, the first successful login shows the welcome fragment instead of
        // going home.
        assertTrue(shown(login) instanceof LoginWelcomeFragment);
        assertEquals("91234567", UserManager.get().getLoginResponse().getData().getNumber());
        // Reaching the welcome fragment is already enough to set the wizard flag in the default
        // shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("is_wizard_shown_before", false));
    }

    @Test
    public void theWizardIsShownOncePerInstall() {
        LoginActivity first = LoginScreens.open();
        logIn(first, "91234567");
        assertTrue(shown(first) instanceof LoginWelcomeFragment);

        // This is a second activity in the same test. The preferences written by the first login
        // persist, so this login skips the welcome step.
        LoginActivity second = LoginScreens.open();
        logIn(second, "91234568");
        // With the flag set, a successful login starts the home activity and finishes the login
        // screen.
        assertEquals(HomeFriendiActivity.class.getName(), nextStarted(second));
        assertTrue(second.isFinishing());
        // The stored login response is replaced by the second number's response, not kept from the
        // first login.
        assertEquals("91234568", UserManager.get().getLoginResponse().getData().getNumber());
    }

    @Test
    public void blockedNumberIsToldSoAndTheScreenCloses() {
        LoginActivity login = LoginScreens.open();
        logIn(login, "91234570");

        // logIn returned because this dialog appeared, so messageDialog is not null here.
        Dialog dialog = messageDialog();
        assertEquals(login.getString(R.string.scr_1_2_2_dialog_message), message(dialog));
        // The screen stays open while the blocked message is up. It closes only after the negative
        // button is clicked.
        assertFalse(login.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Closing happens after the click, so the test waits for it instead of asserting at once.
        Screens.waitUntil("the screen to close", login::isFinishing);
        assertFalse(UserManager.get().isUserLoggedIn());
    }

    @Test
    public void pendingNumberOpensTheActivationScreen() {
        LoginActivity login = LoginScreens.open();
        logIn(login, "91234569");

        // A pending number moves to the activation fragment, with no login stored yet.
        // LoginActivationTest continues from here.
        assertTrue(shown(login) instanceof LoginActivationFragment);
        assertFalse(UserManager.get().isUserLoggedIn());
    }

    @Test
    public void unknownNumbersOfferToGetToKnowUs() {
        LoginActivity login = LoginScreens.open();
        // "123" is too short, but it gets the same message as an unknown number, checked on the
        // next lines.
        logIn(login, "123");
        Dialog invalid = messageDialog();
        assertEquals(login.getString(R.string.scr_1_2_1_dialog_message), message(invalid));
        ((AlertDialog) invalid).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The test must wait until the dialog is gone. Otherwise the next logIn's wait would end
        // at once on this dialog, because messageDialog is one of its stop conditions.
        Screens.waitUntil("the dialog to close", () -> messageDialog() == null);

        logIn(login, "99999999");
        Dialog unknown = messageDialog();
        assertEquals(login.getString(R.string.scr_1_2_1_dialog_message), message(unknown));
        ((AlertDialog) unknown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil("the visitor home", () -> login.isFinishing());
        assertEquals(HomeNonFriendiActivity.class.getName(), nextStarted(login));
        assertFalse(UserManager.get().isUserLoggedIn());
    }

    @Test
    public void getToKnowUsLinkOpensTheVisitorHome() {
        LoginActivity login = LoginScreens.open();
        // The link calls no backend, so the next activity and the finishing state are checked
        // without waiting.
        login.findViewById(R.id.getToKnowUs).performClick();

        assertEquals(HomeNonFriendiActivity.class.getName(), nextStarted(login));
        assertTrue(login.isFinishing());
    }
}
