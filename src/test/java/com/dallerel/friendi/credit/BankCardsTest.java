/*
 * Drives the bank card screens against a local OperatorBackend: tokenizing a new card from the
 * recharge credit tab, the card form's field checks, choosing a default card, removing and adding
 * saved cards, and the 3-D Secure form. Each test first calls logIn, which starts the backend,
 * keeps the login answer and loads the business config into FriendiApp before any screen is built;
 * the @After hook stops that backend. Dialogs and number pickers are found through ShadowDialog
 * and by walking view trees, while waits run the main looper as network answers arrive on other
 * threads.
 */
package com.dallerel.friendi.credit;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.credit.addcard.AddBankCardActivity;
import com.dallerel.friendi.credit.addcard.AddBankCardFragment;
import com.dallerel.friendi.credit.addcard.ThreeDSecureWebFormFragment;
import com.dallerel.friendi.credit.cardslist.BankCardsListActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.credit.bankcardlist.BankCard;
import com.dallerel.friendi.recharge.RechargeMainActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a bank card (PayFort tokenization) and managing the saved ones, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BankCardsTest {

    private OperatorBackend backend;

    /**
     * Starts a new backend, logs the number in and fetches the business config synchronously.
     * Screens that read FriendiApp.businessConfig therefore find it set when they are built.
     */
    private void logIn(String number) {
        backend = Screens.startBackend();
        Screens.logIn(number);
        FriendiApp.businessConfig = NetworkManager.instance.api.business_config().toBlocking().first();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Waits until the latest dialog is a showing AlertDialog and returns it; the test fails if
     * none appears within Screens.waitUntil's limit.
     */
    private static AlertDialog latestAlert(String what) {
        Screens.waitUntil(what, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the standard message view, so the dialog must have one; the tokenization wait below
     * checks for it before this is called.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static EditText field(Activity activity, int layout) {
        return ((TextInputLayout) activity.findViewById(layout)).getEditText();
    }

    private static CharSequence error(Activity activity, int layout) {
        return ((TextInputLayout) activity.findViewById(layout)).getError();
    }

    /**
     * The walk is depth-first in child order, so pickers come out in layout order. pickExpiry
     * relies on the month picker coming first and the year picker second.
     */
    private static void collect(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Picks March two years on in the month-and-year picker; returns the text the field shows then. */
    private static String pickExpiry(Activity activity) {
        field(activity, R.id.cardExpiryDateInputLayout).performClick();
        AlertDialog picker = latestAlert("expiry picker");
        List<NumberPicker> pickers = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), pickers);
        // Two years ahead keeps the expiry in the future whenever the test runs. For example, if
        // the current year is Y, the year picker is set to Y+2 and the expected field text is "3/"
        // followed by Y+2.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
        pickers.get(0).setValue(3);
        pickers.get(1).setValue(year);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the picker's result reach the expiry field before callers
        // read its text.
        ShadowLooper.idleMainLooper();
        return "3/" + year;
    }

    @Test
    public void newCardFromTheCreditTabIsDeclinedByTokenization() {
        logIn("91234568");
        FragmentActivity activity = Robolectric.buildActivity(RechargeMainActivity.class,
                RechargeMainActivity.getStartIntent(Screens.context(), 1)).setup().get();
        Fragment credit = activity.getSupportFragmentManager().findFragmentById(R.id.rechargeContainer);
        // The credit tab places its add-card form in a child fragment after the tab loads, so the
        // wait needs both that fragment and its add button.
        Screens.waitUntil("add card form", () -> credit.getChildFragmentManager().findFragmentById(R.id.creditRechargeFrame) instanceof AddBankCardFragment
                && activity.findViewById(R.id.creditCardAddButton) != null);

        EditText number = field(activity, R.id.cardNumberInputLayout);
        number.setText("4111111111111111");
        // The number field regroups the digits in fours as they are set.
        assertEquals("4111 1111 1111 1111", number.getText().toString());
        field(activity, R.id.cardHolderNameInputLayout).setText("SALIM AL HARTHY");
        assertEquals(pickExpiry(activity), field(activity, R.id.cardExpiryDateInputLayout).getText().toString());
        field(activity, R.id.cardCvcInputLayout).setText("123");
        activity.findViewById(R.id.creditCardAddButton).performClick();

        // The message view is checked too, because message() reads it and would fail on an alert
        // without one.
        Screens.waitUntil("tokenization answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertEquals(Screens.context().getString(R.string.scr_5_5_2_1_message_dialog), message(ShadowDialog.getLatestDialog()));
        // A declined tokenization must leave this account with no saved card.
        assertTrue(NetworkManager.instance.api.getBankCardsList().toBlocking().first().getResult().isEmpty());
    }

    @Test
    public void cardFormChecksEachField() {
        logIn("91234567");
        Activity activity = Robolectric.buildActivity(AddBankCardActivity.class).setup().get();
        String required = Screens.context().getString(R.string.general_error_required_field);
        View add = activity.findViewById(R.id.creditCardAddButton);

        // Each click stops at the first field that is still wrong, so every step fixes one field
        // and checks that the error moves on. In turn: a 15-digit number is rejected, "A B" is
        // rejected while "Ali" passes, a missing expiry is rejected, and a two-digit CVC is
        // rejected.
        field(activity, R.id.cardNumberInputLayout).setText("4111 1111 1111 111");
        add.performClick();
        assertEquals(required, error(activity, R.id.cardNumberInputLayout).toString());

        field(activity, R.id.cardNumberInputLayout).setText("5555555555554444");
        field(activity, R.id.cardHolderNameInputLayout).setText("A B");
        add.performClick();
        assertNull(error(activity, R.id.cardNumberInputLayout));
        assertEquals(required, error(activity, R.id.cardHolderNameInputLayout).toString());

        field(activity, R.id.cardHolderNameInputLayout).setText("Ali");
        add.performClick();
        assertEquals(required, error(activity, R.id.cardExpiryDateInputLayout).toString());

        pickExpiry(activity);
        field(activity, R.id.cardCvcInputLayout).setText("12");
        add.performClick();
        assertNull(error(activity, R.id.cardExpiryDateInputLayout));
        assertEquals(required, error(activity, R.id.cardCvcInputLayout).toString());
    }

    @Test
    public void savedCardsMakeDefaultRemoveAndAdd() {
        logIn("91234567");
        BankCardsListActivity activity = Robolectric.buildActivity(BankCardsListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The seeded account for this number holds two cards, and the second ends in 4444.
        Screens.waitUntil("cards", () -> list.getChildCount() == 2);
        assertEquals("•••• •••• •••• 4444", ((TextView) list.getChildAt(1).findViewById(R.id.cardNumberView)).getText().toString());

        // Tapping a card makes it the default. The check reads both the list and the backend, so
        // the choice must be saved and not only shown.
        list.getChildAt(1).performClick();
        Screens.waitUntil("default set", () -> list.getChildAt(1).findViewById(R.id.creditCardDefaultView).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.creditCardDefaultView).getVisibility());
        List<BankCard> saved = NetworkManager.instance.api.getBankCardsList().toBlocking().first().getResult();
        assertTrue(saved.get(1).isDefaultCard());

        list.getChildAt(0).findViewById(R.id.removeButton).performClick();
        // In this confirm dialog the negative button is the one that goes on with the removal, as
        // the following wait shows.
        latestAlert("remove confirm").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Screens.waitUntil("card removed", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, NetworkManager.instance.api.getBankCardsList().toBlocking().first().getResult().size());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        assertEquals(AddBankCardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Finishing returns RESULT_OK with the remaining card, id 2, in the bank_card extra.
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, ((BankCard) shadowOf(activity).getResultIntent().getSerializableExtra("bank_card")).getId());
    }

    @Test
    public void noActiveCardShowsTheAlert() {
        logIn("91234568");
        Activity activity = Robolectric.buildActivity(BankCardsListActivity.class).setup().get();
        View alert = activity.findViewById(R.id.noCCAlert);
        // With no active card the alert shows, and finishing then returns no bank_card extra.
        Screens.waitUntil("alert", () -> alert.getVisibility() == View.VISIBLE);
        activity.finish();
        assertNull(shadowOf(activity).getResultIntent().getSerializableExtra("bank_card"));
    }

    @Test
    public void leavingWhileTheCardIsCheckedShowsNoLateAnswer() {
        logIn("91234567");
        ActivityController<AddBankCardActivity> controller = Robolectric.buildActivity(AddBankCardActivity.class).setup();
        Activity activity = controller.get();
        field(activity, R.id.cardNumberInputLayout).setText("4111111111111111");
        field(activity, R.id.cardHolderNameInputLayout).setText("SALIM AL HARTHY");
        pickExpiry(activity);
        field(activity, R.id.cardCvcInputLayout).setText("123");
        activity.findViewById(R.id.creditCardAddButton).performClick();
        // The screen is torn down while tokenization is still in flight. The test then runs the
        // looper for two more seconds so the answer can arrive, and no AlertDialog may appear for
        // the destroyed screen.
        controller.pause().stop().destroy();
        long end = System.currentTimeMillis() + 2000;
        Screens.waitUntil("the answer's time", () -> System.currentTimeMillis() > end);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void secureCheckAnsweredInTheBackgroundClosesTheForm() {
        logIn("91234567");
        ActivityController<AddBankCardActivity> controller = Robolectric.buildActivity(AddBankCardActivity.class).setup();
        List<String> results = new ArrayList<>();
        // The form opens directly on the backend's 3-D Secure page, so the test can drive its
        // WebViewClient by hand.
        ThreeDSecureWebFormFragment form = ThreeDSecureWebFormFragment.newInstance(backend.baseUrl() + "payfort/3ds?order_id=1");
        form.setCallback((reference, status) -> results.add(reference + " " + status));
        form.show(controller.get().getSupportFragmentManager(), ThreeDSecureWebFormFragment.TAG);
        ShadowLooper.idleMainLooper();
        WebView web = form.getView().findViewById(R.id.webview);
        // The result URL is handled while the activity is stopped, and shouldOverrideUrlLoading
        // must claim it by returning true. After start and resume, the callback must have received
        // reference 7 and status 02, and the form must be gone from the fragment manager.
        controller.pause().stop();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://payments.example/success.html?merchant_reference=7&status=02"));
        controller.start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("[7 02]", results.toString());
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(ThreeDSecureWebFormFragment.TAG));
    }
}
