/*
 * Takes the pending number 91234569 from the login screen to the activation fragment in @Before,
 * then checks how the activation code is handled. The helper enter types a code, taps OK and waits
 * for either a fragment change or a message dialog. The code comes from OperatorBackend.loginCode
 * for the right-code case. For the resend case it is read from what the backend prints to
 * System.out, which the test captures for that step only.
 */
package com.dallerel.friendi.login.friendi;

import android.app.Dialog;
import android.widget.EditText;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.login.LoginActivity;
import com.dallerel.friendi.login.LoginScreens;
import com.dallerel.friendi.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.OperatorBackend;

import static com.dallerel.friendi.login.LoginScreens.logIn;
import static com.dallerel.friendi.login.LoginScreens.message;
import static com.dallerel.friendi.login.LoginScreens.messageDialog;
import static com.dallerel.friendi.login.LoginScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A number whose activation is pending logs in with the code the operator sends by SMS. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivationTest {

    /**
     * The test backend answers a login for this number with the activation screen instead of a
     * session.
     */
    private static final String PENDING = "91234569";

    private OperatorBackend backend;
    private LoginActivity login;

    @Before
    public void openActivation() throws Exception {
        backend = Screens.startBackend();
        Screens.newInstall();
        login = LoginScreens.open();
        logIn(login, PENDING);
        // A guard: if setup did not reach the activation fragment, every test here would fail in a
        // misleading place.
        assertTrue(shown(login) instanceof LoginActivationFragment);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Stops on either outcome: a right code replaces the activation fragment, and a wrong one
     * shows a message dialog.
     */
    private void enter(String code) {
        ((EditText) login.findViewById(R.id.codeInput)).setText(code);
        login.findViewById(R.id.okButton).performClick();
        Screens.waitUntil("the code check", () -> !(shown(login) instanceof LoginActivationFragment) || messageDialog() != null);
    }

    @Test
    public void thePrintedCodeLogsIn() {
        // loginCode returns the code the backend issued for this number when @Before logged in.
        enter(backend.loginCode(PENDING));

        assertTrue(shown(login) instanceof LoginWelcomeFragment);
        assertEquals(PENDING, UserManager.get().getLoginResponse().getData().getNumber());
    }

    @Test
    public void aWrongCodeShowsItsErrorAndResendSendsANewCode() {
        // A code the backend did not issue; "00000" is assumed never to be the one it generated.
        enter("00000");
        Dialog error = messageDialog();
        assertEquals("The activation code is not correct. Please check the SMS and try again.", message(error));
        assertFalse(UserManager.get().isUserLoggedIn());
        // Dismissed so that the next enter does not stop at once on this dialog, since
        // messageDialog requires the dialog to be showing.
        error.dismiss();

        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The backend prints the resent code instead of sending an SMS. Capturing only from here
        // on means the buffer holds only output from the resend onward.
        System.setOut(new PrintStream(printed, true));
        Matcher sent;
        try {
            login.findViewById(R.id.resendButton).performClick();
            // The pattern matches a printed line such as "login code for 91234569: 48213", and
            // group 1 is then "48213".
            Pattern line = Pattern.compile("login code for " + PENDING + ": (\\d+)");
            Screens.waitUntil("the new code", () -> line.matcher(printed.toString()).find());
            // A fresh matcher is needed because the matcher in the wait lambda was discarded. find
            // must run again before group can be read.
            sent = line.matcher(printed.toString());
            sent.find();
        } finally {
            // System.out is restored even if the wait times out, so later tests and the runner
            // print to the console again.
            System.setOut(console);
        }
        // The resent code logs in the same way the first code would have.
        enter(sent.group(1));
        assertTrue(shown(login) instanceof LoginWelcomeFragment);
    }
}
