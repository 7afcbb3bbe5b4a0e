/*
 * Exercises the recharge hub RechargeMainActivity and its three tabs against an OperatorBackend
 * that @Before starts and logs in as 91234567. @Before also loads the business config, whose
 * features decide the credit tab's fragment. Tests open the hub on a tab index (0 debit, 1 credit,
 * 2 voucher), drive the tab's form and read the outcome from the message dialog shown last. Bank
 * pages are followed by fetching the page URL the web view loaded and handing its refresh target
 * to the web view client. The @Before method doubles as the restart action for the offline test.
 * Calling it starts a new backend and stores it in the field that @After stops.
 */
package com.dallerel.friendi.recharge;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.credit.addcard.DebitWebFormFragment;
import com.dallerel.friendi.credit.cardslist.BankCardsListActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.credit.bankcardlist.BankCard;
import com.dallerel.friendi.recharge.credit.BankCardRechargeFragment;
import com.dallerel.friendi.recharge.credit.CreditCardComingSoonFragment;
import com.dallerel.friendi.recharge.credit.CreditCardRechargeFragment;
import com.dallerel.friendi.recharge.debit.DebitCardFragment;
import com.dallerel.friendi.recharge.voucher.VoucherRechargeFragment;
import com.dallerel.friendi.recharge.voucher.VoucherScannerActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recharge hub and its debit, bank card and voucher tabs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    private OperatorBackend backend;

    @Before
    public void logIn() {
        backend = Screens.startBackend();
        Screens.logIn("91234567");
        // The hub reads features from this shared config object. It must be set before any open
        // call, and tests may change it in place.
        FriendiApp.businessConfig = NetworkManager.instance.api.business_config().toBlocking().first();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private FragmentActivity open(int tab) {
        // The start intent carries the tab index that the hub selects on creation, as the first
        // test checks with index 1.
        Intent intent = RechargeMainActivity.getStartIntent(Screens.context(), tab);
        return Robolectric.buildActivity(RechargeMainActivity.class, intent).setup().get();
    }

    private static Fragment shown(FragmentActivity activity) {
        // Every tab's fragment is placed in rechargeContainer, so this returns whichever tab is
        // active.
        return activity.getSupportFragmentManager().findFragmentById(R.id.rechargeContainer);
    }

    private static void select(FragmentActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // Running the queued transactions makes the new tab's fragment visible to shown at once.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** The message dialog shown last, once it is up. */
    private static AlertDialog message(String what) {
        // An earlier AlertDialog that is still showing would satisfy this wait at once. Callers
        // that expect a new dialog must dismiss the old one or wait for a different one first.
        Screens.waitUntil(what, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String string(int id) {
        return Screens.context().getString(id);
    }

    @Test
    public void hubOpensOnTheNamedTabAndTheCreditTabFollowsTheFeatureSwitch() {
        // Index 1 is the credit tab, and the config loaded in @Before has the credit card feature
        // on.
        FragmentActivity activity = open(1);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(shown(activity) instanceof CreditCardRechargeFragment);
        select(activity, 2);
        assertTrue(shown(activity) instanceof VoucherRechargeFragment);
        select(activity, 0);
        assertTrue(shown(activity) instanceof DebitCardFragment);

        // Changing the shared config affects only activities opened afterwards, so a new hub is
        // opened to see the switch.
        FriendiApp.businessConfig.getFeatures().setCreditCard(false);
        // With the feature off, the same tab shows the coming-soon fragment instead of the
        // recharge form.
        assertTrue(shown(open(1)) instanceof CreditCardComingSoonFragment);
    }

    @Test
    public void eachTabOpenedOfflineShowsItsScreenAndLoadsOnRetry() {
        Class<?>[] screens = {DebitCardFragment.class, CreditCardRechargeFragment.class, VoucherRechargeFragment.class};
        for (int tab = 0; tab < 3; tab++) {
            // Stopping at the start of each round means every tab is opened with no backend,
            // including after the restart of the round before.
            backend.stop();
            FragmentActivity activity = open(tab);
            // The tab's own fragment still shows offline. The message names the fragment actually
            // shown, should it differ.
            assertTrue(shown(activity).toString(), screens[tab].isInstance(shown(activity)));
            View page = activity.findViewById(R.id.rechargeContainer);
            // The connection error text is searched in all texts under the container, because it
            // sits inside the tab's loading layout.
            Screens.waitUntil("the retry view", () -> Screens.texts(page).contains(string(R.string.loading_layout_error_connection)));
            // retryWhenBack runs logIn to bring up a new backend and session, then retries from
            // the error view.
            Screens.retryWhenBack(page, this::logIn);
            // The balance view must exist, be shown and hold text. A view still hidden behind the
            // loading layout would not count.
            Screens.waitUntil("the balance", () -> activity.findViewById(R.id.balanceView) != null
                    && activity.findViewById(R.id.balanceView).isShown() && ((TextView) activity.findViewById(R.id.balanceView)).length() > 0);
        }
    }

    private FragmentActivity openVoucher() {
        // The hub opens on the debit tab and the voucher tab is then selected, which also
        // exercises switching tabs.
        FragmentActivity activity = open(0);
        select(activity, 2);
        TextView balance = activity.findViewById(R.id.balanceView);
        // The voucher form is usable only after its balance has loaded; an empty balance text
        // means it is still loading.
        Screens.waitUntil("balance", () -> balance.getText().length() > 0);
        return activity;
    }

    private String redeem(FragmentActivity activity, String code) {
        ((TextInputLayout) activity.findViewById(R.id.voucherInputLayout)).getEditText().setText(code);
        activity.findViewById(R.id.rechargeButton).performClick();
        // The message dialog shown after the tap carries the voucher answer, and its text is
        // returned for comparison.
        return text(message("voucher answer"));
    }

    @Test
    public void voucherRechargesTheBalance() {
        FragmentActivity activity = openVoucher();
        TextView balance = activity.findViewById(R.id.balanceView);
        // The balance starts at 12.500 for this number, in the format the screen shows before any
        // recharge.
        assertEquals("12.500 OMR", balance.getText().toString());
        assertEquals("Your account was recharged with RO 2.000.", redeem(activity, "111122223333"));
        // After the recharge, the screen shows 12.500 + 2.000 = 14.500 in the format taken from
        // the recharge answer.
        assertEquals("RO 14.500", balance.getText().toString());
    }

    @Test
    public void voucherErrorsTellBlockedFromNotFound() {
        FragmentActivity activity = openVoucher();
        assertEquals(string(R.string.voucher_blocked), redeem(activity, "999900001111"));
        // The blocked dialog is dismissed and the looper idled, so the next message call waits for
        // the new dialog instead of returning this one.
        message("blocked").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(string(R.string.voucher_not_found), redeem(activity, "123412341234"));

        TextInputLayout input = activity.findViewById(R.id.voucherInputLayout);
        // A five-digit code fails the form's own check: the error is on the input, and no dialog
        // is waited for.
        input.getEditText().setText("12345");
        activity.findViewById(R.id.rechargeButton).performClick();
        assertEquals(string(R.string.general_error_required_field), input.getError().toString());
    }

    @Test
    public void scannedVoucherCodeFillsTheInput() {
        FragmentActivity activity = openVoucher();
        // With the camera permission already granted, the scanner tap starts the scanner for a
        // result at once, instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.voucherScanner).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VoucherScannerActivity.class.getName(), scan.getComponent().getClassName());

        // The scanner needs the camera feature to be present, so it is declared before the scanner
        // activity is built.
        shadowOf(Screens.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        VoucherScannerActivity scanner = Robolectric.buildActivity(VoucherScannerActivity.class, scan).setup().get();
        // Text that is not a voucher code is ignored, and the scanner stays open.
        scanner.onQRCodeRead("not a voucher", new PointF[0]);
        assertFalse(scanner.isFinishing());
        // A spaced twelve-digit code is accepted and returned with RESULT_OK.
        scanner.onQRCodeRead("4444 5555 6666", new PointF[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Feeding the scanner's result intent back to the hub fills the input with the spaces
        // removed: "4444 5555 6666" becomes "444455556666".
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("444455556666", ((TextInputLayout) activity.findViewById(R.id.voucherInputLayout)).getEditText().getText().toString());
    }

    @Test
    public void debitCardPaymentIsDeclinedByTheBank() throws Exception {
        FragmentActivity activity = open(0);
        Spinner amounts = activity.findViewById(R.id.amountSpinner);
        // The spinner gets its adapter only after the payment values load, so its items cannot be
        // read before that.
        Screens.waitUntil("payment values", () -> amounts.getAdapter() != null);
        // On this tab the balance shows without a currency, unlike the voucher tab.
        assertEquals("12.500", ((TextView) activity.findViewById(R.id.balanceView)).getText().toString());
        assertEquals("1.000 OMR", amounts.getAdapter().getItem(0).toString());
        // Index 2 is the third amount; index 0 is "1.000 OMR".
        amounts.setSelection(2);
        activity.findViewById(R.id.rechargeButton).performClick();

        Fragment debit = shown(activity);
        // The bank form is a child fragment of the debit tab, found by its tag once the payment
        // request returns.
        Screens.waitUntil("bank page", () -> debit.getChildFragmentManager().findFragmentByTag(DebitWebFormFragment.TAG) != null);
        DebitWebFormFragment form = (DebitWebFormFragment) debit.getChildFragmentManager().findFragmentByTag(DebitWebFormFragment.TAG);
        WebView web = form.getView().findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        // The loaded page is the backend's own bank page for this order, served under its base
        // URL.
        assertTrue(page, page.startsWith(backend.baseUrl() + "bank/debit?order_id="));

        // The bank's page (the stand-in's) sends the browser back to the response address, unpaid.
        String back = returnAddress(page);
        // Handing the return address to the web view client acts as the browser following the
        // page's refresh. The client returning true means the app took over that navigation.
        assertTrue(back, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
        // Without payment, the bank's answer is a decline, reported in the message dialog.
        assertEquals("The payment was declined. No amount was charged.", text(message("confirm answer")));
    }

    @Test
    public void bankAnswerArrivingInTheBackgroundClosesThePage() throws Exception {
        // The controller is kept so the activity can be paused and stopped while the bank answer
        // arrives.
        ActivityController<RechargeMainActivity> controller = Robolectric.buildActivity(RechargeMainActivity.class,
                RechargeMainActivity.getStartIntent(Screens.context(), 0)).setup();
        FragmentActivity activity = controller.get();
        Screens.waitUntil("payment values", () -> ((Spinner) activity.findViewById(R.id.amountSpinner)).getAdapter() != null);
        activity.findViewById(R.id.rechargeButton).performClick();
        Fragment debit = shown(activity);
        Screens.waitUntil("bank page", () -> debit.getChildFragmentManager().findFragmentByTag(DebitWebFormFragment.TAG) != null);
        WebView web = debit.getChildFragmentManager().findFragmentByTag(DebitWebFormFragment.TAG).getView().findViewById(R.id.webview);
        String back = returnAddress(shadowOf(web).getLastLoadedUrl());
        // The activity is sent to the background before the return address is followed.
        controller.pause().stop();
        assertTrue(back, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
        // After returning to the foreground, the answer is shown and the bank form has been
        // removed.
        controller.start().resume();
        assertEquals("The payment was declined. No amount was charged.", text(message("confirm answer")));
        assertEquals(null, debit.getChildFragmentManager().findFragmentByTag(DebitWebFormFragment.TAG));
    }

    /** The address the page's refresh sends the browser to. */
    private static String returnAddress(String page) throws Exception {
        // The page is fetched over HTTP from the backend, outside the web view, to read where it
        // sends the browser.
        try (InputStream in = new URL(page).openStream()) {
            // The \A delimiter makes next return the whole stream as one string.
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            // The capture stops at the closing quote of the refresh attribute, so only the URL is
            // taken.
            Matcher m = Pattern.compile("url=([^\"]+)\"").matcher(html);
            assertTrue(html, m.find());
            // The URL sits inside an HTML attribute, so its ampersands arrive as &amp; and are
            // unescaped, e.g. a=1&amp;b=2 becomes a=1&b=2.
            return m.group(1).replace("&amp;", "&");
        }
    }

    private FragmentActivity openBankCardRecharge() {
        FragmentActivity activity = open(1);
        Fragment credit = shown(activity);
        // The credit tab holds its own child frame. The form counts as ready only when the bank
        // card fragment is in that frame and the card number view exists.
        Screens.waitUntil("recharge form", () -> credit.getChildFragmentManager().findFragmentById(R.id.creditRechargeFrame) instanceof BankCardRechargeFragment
                && activity.findViewById(R.id.cardNumberView) != null);
        return activity;
    }

    @Test
    public void bankCardRechargeAsksForTheOtpAndTheChargeIsDeclined() {
        FragmentActivity activity = openBankCardRecharge();
        // The shown card is the first saved card, masked down to its last four digits.
        assertEquals("•••• •••• •••• 1111", ((TextView) activity.findViewById(R.id.cardNumberView)).getText().toString());
        ((Spinner) activity.findViewById(R.id.amountSpinner)).setSelection(1);
        activity.findViewById(R.id.rechargeButton).performClick();

        AlertDialog otp = message("otp dialog");
        assertTrue(((TextView) otp.findViewById(R.id.otp_message)).getText().toString()
                .startsWith("You are about to recharge 2.000 OMR from your bank card."));
        Button confirm = otp.getButton(AlertDialog.BUTTON_POSITIVE);
        // Confirming with an empty code sets a required-field error on the input and keeps the
        // dialog open.
        confirm.performClick();
        TextInputLayout code = otp.findViewById(R.id.otpInputLayout);
        assertEquals(string(R.string.general_error_required_field), code.getError().toString());
        // backend.otp reads the code the backend generated when the recharge asked for an OTP.
        code.getEditText().setText(backend.otp("91234567"));
        confirm.performClick();
        // The OTP dialog is still the latest one until the answer shows. Waiting for a different
        // AlertDialog keeps message from returning the OTP dialog.
        Screens.waitUntil("recharge answer", () -> ShadowDialog.getLatestDialog() != otp && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("The payment was declined. No amount was charged.", text(message("recharge answer")));
    }

    @Test
    public void cardChosenFromTheListReplacesTheShownCard() {
        FragmentActivity activity = openBankCardRecharge();
        activity.findViewById(R.id.changeButton).performClick();
        // The change button starts the card list for a result; its intent is needed to deliver the
        // result below.
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BankCardsListActivity.class.getName(), list.getComponent().getClassName());
        // The second card from the backend's own list is used, so the test needs no card data of
        // its own.
        BankCard chosen = NetworkManager.instance.api.getBankCardsList().toBlocking().first().getResult().get(1);
        // The chosen card is passed back under "bank_card", the extra the recharge form reads from
        // the result.
        shadowOf(activity).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("bank_card", chosen));
        assertEquals("•••• •••• •••• 4444", ((TextView) activity.findViewById(R.id.cardNumberView)).getText().toString());
    }
}
