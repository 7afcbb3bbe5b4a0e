/*
 * Robolectric tests of the dealer request form: each test starts a backend, clears the login,
 * builds the visitor home, selects the dealer drawer item and keeps the form's root view. fill
 * writes values into the five fields in FIELDS order, and submitAndWait clicks submit, waits for a
 * showing AlertDialog and returns its message text for comparison with string resources.
 * Screens.pointAt redirects requests to an address with no listener or to a missing path, to test
 * failed and refused sends.
 */
package com.dallerel.friendi.home.nonfriendi.becomedealer;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.home.nonfriendi.HomeNonFriendiActivity;
import com.dallerel.friendi.util.UserManager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The dealer request form, reached from the visitor's drawer. */
@RunWith(RobolectricTestRunner.class)
public class BecomeDealerFragmentTest {

    /**
     * fill pairs its arguments with these ids by index, so the order name, phone, shop, location,
     * email matters, and fewer than five values throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] FIELDS = {R.id.becomeDealerName, R.id.becomeDealerPhone, R.id.becomeDealerShop,
            R.id.becomeDealerLocation, R.id.becomeDealerEmail};

    private OperatorBackend backend;
    private View form;

    @Before
    public void openForm() {
        backend = Screens.startBackend();
        UserManager.get().deleteLoginResponse();
        HomeNonFriendiActivity activity = Robolectric.buildActivity(HomeNonFriendiActivity.class).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_dealer));
        // Idling the main looper commits the fragment transaction, so the content frame holds the
        // form before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        form = activity.getSupportFragmentManager().findFragmentById(R.id.homeContentFrame).getView();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private TextInputLayout field(int id) {
        return form.findViewById(id);
    }

    private void fill(String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            field(FIELDS[i]).getEditText().setText(values[i]);
        }
    }

    /**
     * Converts the error to a String so it compares equal to a resource string; null when the
     * field has no error.
     */
    private String errorOf(int id) {
        CharSequence error = field(id).getError();
        return error == null ? null : error.toString();
    }

    private String submitAndWait() {
        form.findViewById(R.id.submitButton).performClick();
        // Only a showing AlertDialog ends the wait; any other kind of dialog does not count as the
        // answer.
        Screens.waitUntil("the answer", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing();
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void sentRequestThanksAndClearsTheForm() {
        // After a successful send, each field is expected to be empty.
        fill("Salim", "91112222", "Salim Mobiles", "Nizwa souq", "salim@mail.example");
        assertEquals(Screens.context().getString(R.string.become_dealer_dialog_success), submitAndWait());
        for (int id : FIELDS) {
            assertEquals("", field(id).getEditText().getText().toString());
        }
    }

    @Test
    public void checksMarkTheFirstBadFieldAndSendNothing() {
        String required = Screens.context().getString(R.string.general_error_required_field);
        // Phone holds only spaces and shop is empty; a phone error with no shop error shows that
        // blank counts as empty and that checking stops at the first bad field.
        fill("Salim", "   ", "", "Nizwa souq", "salim@mail.example");
        form.findViewById(R.id.submitButton).performClick();
        assertEquals(required, errorOf(R.id.becomeDealerPhone));
        assertNull(errorOf(R.id.becomeDealerShop));
        // Typing into the field clears its error at once, without submitting again.
        field(R.id.becomeDealerPhone).getEditText().setText("91112222");
        assertNull(errorOf(R.id.becomeDealerPhone));

        fill("Salim", "91112222", "Salim Mobiles", "Nizwa souq", "salim@mail");
        form.findViewById(R.id.submitButton).performClick();
        assertEquals(Screens.context().getString(R.string.become_dealer_invalid_email_error), errorOf(R.id.becomeDealerEmail));
        // Idling lets any posted work run before checking that no dialog appeared, so a failed
        // check sends nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void afterAFailedSendTheButtonStillSends() {
        // A port where nothing listens, as when the network is down.
        Screens.pointAt("http://127.0.0.1:1/");
        fill("Salim", "91112222", "Salim Mobiles", "Nizwa souq", "salim@mail.example");
        // An unreachable server gives the general unknown-error text.
        assertEquals(Screens.context().getString(R.string.general_error_unknown), submitAndWait());
        // Dismissing the error dialog is needed so the next wait sees a new showing dialog rather
        // than this one.
        ShadowDialog.getLatestDialog().dismiss();

        // Pointing back at the backend, the same button sends again and succeeds after the earlier
        // failure.
        Screens.pointAt(backend.baseUrl());
        assertEquals(Screens.context().getString(R.string.become_dealer_dialog_success), submitAndWait());
    }

    @Test
    public void refusedRequestShowsTheError() {
        // A path under missing/ reaches the backend but is refused, giving the dealer-specific
        // error rather than the unknown one.
        Screens.pointAt(backend.baseUrl() + "missing/");
        fill("Salim", "91112222", "Salim Mobiles", "Nizwa souq", "salim@mail.example");
        assertEquals(Screens.context().getString(R.string.become_dealer_dialog_error), submitAndWait());
        // A refused request leaves the typed values in place.
        assertEquals("Salim", field(R.id.becomeDealerName).getEditText().getText().toString());
    }
}
