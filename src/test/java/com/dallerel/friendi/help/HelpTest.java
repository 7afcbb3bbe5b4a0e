/*
 * Tests the help menu, the USSD code list and the write-to-us form against a local
 * OperatorBackend. setUp starts the backend, chooses English and registers a dialer so that tel:
 * intents resolve. Tests that need an account log in first, and stopping the backend during a test
 * makes its requests fail. Menu items are clicked through their RecyclerView holders, and dialogs
 * are read through Screens.dialogTexts.
 */
package com.dallerel.friendi.help;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.findstore.FindStoreActivity;
import com.dallerel.friendi.help.faq.FaqTopicsActivity;
import com.dallerel.friendi.util.UserManager;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help menu, the self-service codes and the write-to-us form, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private OperatorBackend backend;

    @Before
    public void setUp() {
        backend = Screens.startBackend();
        UserManager.get().selectedLang("en");
        // A dialer, so that UssdDialer finds an app for ACTION_DIAL tel:
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        // The filter matches an implicit dial intent only with ACTION_DIAL, the default category
        // and the tel scheme together.
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(Screens.context().getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(Screens.context().getPackageManager()).addIntentFilterForActivity(dialer, filter);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void logIn() {
        Screens.logIn("91234567");
    }

    /**
     * Idling after setup lets the menu items bind before they are read or clicked.
     */
    private Activity openHelp() {
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return help;
    }

    private List<String> items(Activity help) {
        return Screens.texts(help.findViewById(R.id.recyclerView));
    }

    private void click(Activity help, int position) {
        RecyclerView list = help.findViewById(R.id.recyclerView);
        // A holder exists only for positions already laid out; openHelp's visible() is what lays
        // the list out.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void assertDialed(Activity activity, String uri) {
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(uri, dial.getData().toString());
    }

    @Test
    public void helpMenuOpensEachItem() {
        logIn();
        Activity help = openHelp();
        // Logged in, the menu has five items: the two account items (internet settings and USSD)
        // first, then write to us, FAQ and store locator.
        assertEquals(Arrays.asList(help.getString(R.string.scr_9_1_label_request_internet_settings), help.getString(R.string.scr_9_1_label_ussd),
                help.getString(R.string.scr_9_1_label_write_to_us), help.getString(R.string.scr_9_1_label_faq),
                help.getString(R.string.scr_9_1_label_store_locator)), items(help));
        // Item 0 sends the internet-settings request and, on success, shows a message dialog
        // instead of starting a screen. Items 1 to 4 are checked by the activity each one starts.
        click(help, 0);
        String sent = help.getString(R.string.scr_9_1_1_message_dialog);
        Screens.waitUntil("the settings message", () -> Screens.dialogTexts().contains(sent));
        List<String> opened = new ArrayList<>();
        for (int i = 1; i < 5; i++) {
            click(help, i);
            opened.add(shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(Arrays.asList(UssdHelpActivity.class.getName(), WriteToUsActivity.class.getName(),
                FaqTopicsActivity.class.getName(), FindStoreActivity.class.getName()), opened);
    }

    @Test
    public void helpMenuLoggedOutHasNoAccountItems() {
        UserManager.get().deleteLoginResponse();
        Activity help = openHelp();
        // Logged out, only the three items that need no account remain, in the same order.
        assertEquals(Arrays.asList(help.getString(R.string.scr_9_1_label_write_to_us), help.getString(R.string.scr_9_1_label_faq),
                help.getString(R.string.scr_9_1_label_store_locator)), items(help));
    }

    @Test
    public void internetSettingsDialTheCodeWhenTheRequestFails() {
        logIn();
        Activity help = openHelp();
        // Stopping the backend makes the request fail, so the screen falls back to dialing the
        // settings code. The # is encoded as %23 in the tel URI.
        backend.stop();
        click(help, 0);
        Screens.waitUntil("the dialer", () -> shadowOf(help).peekNextStartedActivity() != null);
        assertDialed(help, "tel:*144%23");
    }

    @Test
    public void ussdCodesFromTheBackendDialAfterConfirming() {
        logIn();
        Activity ussd = Robolectric.buildActivity(UssdHelpActivity.class).setup().visible().get();
        ListView list = ussd.findViewById(R.id.listView);
        Screens.waitUntil("the codes", () -> list.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        // The list shows each code's name followed by the code; the first four texts are two codes
        // from the backend.
        assertEquals(Arrays.asList("Check balance", "*100#", "My number", "*101#"), Screens.texts(list).subList(0, 4));
        // Tapping item 3 must open no dialog. Item 0 asks for confirmation naming *100#, and its
        // positive button starts the dial.
        shadowOf(list).performItemClick(3);
        assertNull("a code that is not linkable asks nothing", ShadowDialog.getLatestDialog());
        shadowOf(list).performItemClick(0);
        assertEquals(ussd.getString(R.string.ussd_dialer_dialog_msg, "*100#"), Screens.dialogTexts().get(0));
        assertTrue(Screens.dialogTexts().contains(ussd.getString(R.string.dial_now)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertDialed(ussd, "tel:*100%23");
    }

    @Test
    public void ussdCodesFallBackToTheAssetOfTheLanguage() {
        logIn();
        // With the backend stopped before the screen opens, the codes come from the bundled asset
        // for the chosen language, English here.
        backend.stop();
        Activity ussd = Robolectric.buildActivity(UssdHelpActivity.class).setup().visible().get();
        ListView list = ussd.findViewById(R.id.listView);
        Screens.waitUntil("the codes", () -> list.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Check balance", "*141#"), Screens.texts(list).subList(0, 2));
    }

    private void fill(Activity form, int layout, String text) {
        ((TextInputLayout) form.findViewById(layout)).getEditText().setText(text);
    }

    private CharSequence error(Activity form, int layout) {
        return ((TextInputLayout) form.findViewById(layout)).getError();
    }

    private void send(Activity form) {
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
    }

    @Test
    public void writeToUsSendsTheFormAndResetsIt() {
        Activity form = Robolectric.buildActivity(WriteToUsActivity.class).setup().visible().get();
        Spinner category = form.findViewById(R.id.categorySpinner);
        category.setSelection(1);
        fill(form, R.id.emailInputTextLayout, "ali@example.com");
        fill(form, R.id.subjectInputTextLayout, "Recharge");
        fill(form, R.id.bodyInputTextLayout, "My voucher did not work.");
        send(form);
        String thanks = form.getString(R.string.scr_9_3_1_message_dialog);
        Screens.waitUntil("the thanks", () -> Screens.dialogTexts().contains(thanks));
        // After a successful send the spinner sits at position count, one past the last category,
        // and the body is emptied; this is the reset the test checks.
        assertEquals(category.getCount(), category.getSelectedItemPosition());
        assertEquals("", ((EditText) ((TextInputLayout) form.findViewById(R.id.bodyInputTextLayout)).getEditText()).getText().toString());
    }

    @Test
    public void writeToUsChecksEachFieldInTurn() {
        Activity form = Robolectric.buildActivity(WriteToUsActivity.class).setup().visible().get();
        Spinner category = form.findViewById(R.id.categorySpinner);
        // Five categories. With none chosen, sending shows only a toast and checks no field.
        assertEquals(5, category.getCount());
        send(form);
        assertEquals(form.getString(R.string.select_category), ShadowToast.getTextOfLatestToast());
        category.setSelection(0);
        // Each send stops at the first invalid field. The first address is rejected, and its error
        // clears as soon as the second address is typed, with no send needed.
        fill(form, R.id.emailInputTextLayout, "ali@example");
        send(form);
        assertEquals(form.getString(R.string.scr_9_3_1_hint_invalid_email), error(form, R.id.emailInputTextLayout));
        fill(form, R.id.emailInputTextLayout, "ali@example.com");
        assertNull(error(form, R.id.emailInputTextLayout));
        fill(form, R.id.bodyInputTextLayout, "text");
        send(form);
        assertEquals(form.getString(R.string.general_error_required_field), error(form, R.id.subjectInputTextLayout));
        fill(form, R.id.subjectInputTextLayout, "Hello");
        // A body of only spaces counts as empty. Because every send was rejected, no dialog may
        // have appeared.
        fill(form, R.id.bodyInputTextLayout, "  ");
        send(form);
        assertEquals(form.getString(R.string.general_error_required_field), error(form, R.id.bodyInputTextLayout));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
