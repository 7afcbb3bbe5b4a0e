package com.dallerel.friendi.transfer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.home.friendi.Subscriber;
import com.dallerel.friendi.util.UserManager;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local and international credit transfer from CreditTransferActivity, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreditTransferTest {

    private OperatorBackend backend;
    private CreditTransferActivity activity;

    @Before
    public void logIn() {
        backend = Screens.startBackend();
        UserManager.get().selectedLang("en");
        Screens.logIn("91234567");
        activity = Robolectric.buildActivity(CreditTransferActivity.class).setup().visible().get();
        waitForBalance("12.500 OMR");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void waitForBalance(String balance) {
        Screens.waitUntil("balance " + balance, () -> balance.equals(text(R.id.balanceView)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private EditText phoneField() {
        return ((TextInputLayout) activity.findViewById(R.id.phoneNumberCreditTransferText)).getEditText();
    }

    private void typeAmount(String ro, String bz) {
        ((EditText) activity.findViewById(R.id.roCreditTransferText)).setText(ro);
        ((EditText) activity.findViewById(R.id.bzCreditTransferText)).setText(bz);
    }

    /** Waits for the OTP dialog, types the code the stand-in sent and confirms. */
    private void confirmOtp(String expectedMessagePart) {
        Screens.waitUntil("the OTP dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.otp_message) != null);
        AlertDialog otp = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().get(1).contains(expectedMessagePart));
        ((TextInputLayout) otp.findViewById(R.id.otpInputLayout)).getEditText().setText(backend.otp("91234567"));
        otp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void waitForSuccess() {
        String success = activity.getString(R.string.scr_5_2_1_4_message_dialog);
        Screens.waitUntil("the success dialog", () -> Screens.dialogTexts().contains(success));
    }

    private void grantContactsAndPick(String number) {
        shadowOf((Application) Screens.context()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Contacts.number = number;
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        activity.findViewById(R.id.contactsPickerView).performClick();
        Screens.waitUntil("the contacts picker", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
    }

    @Test
    public void localTransferToAPickedContact() {
        grantContactsAndPick("+96891234568");
        assertEquals("91234568", phoneField().getText().toString());
        typeAmount("2", "500");
        activity.findViewById(R.id.transferButton).performClick();
        confirmOtp("0096891234568");
        waitForSuccess();
        waitForBalance("10.000 OMR");
        assertEquals("", text(R.id.roCreditTransferText) + text(R.id.bzCreditTransferText) + phoneField().getText());
    }

    @Test
    public void localTransferChecksAmountAndNumber() {
        String maximum = activity.getString(R.string.scr_5_2_1_hint_maximum_amount);
        phoneField().setText("91234568");
        for (String[] amount : new String[][]{{"0", ""}, {"", "0"}, {"50", "1"}, {"51", ""}, {"49", "5000"}}) {
            ShadowToast.reset();
            typeAmount(amount[0], amount[1]);
            activity.findViewById(R.id.transferButton).performClick();
            assertEquals(amount[0] + "." + amount[1], maximum, ShadowToast.getTextOfLatestToast());
        }
        typeAmount("50", "");
        phoneField().setText("");
        activity.findViewById(R.id.transferButton).performClick();
        assertEquals(activity.getString(R.string.scr_5_2_1_1_hint_enter_phone_number), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    private void openInternationalTab() {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof InternationalCreditTransferFragment);
        waitForBalance("12.500 OMR");
    }

    private void typeNumberAndWait(String number) {
        phoneField().setText(number);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void internationalTransferAtAChosenRate() {
        openInternationalTab();
        Spinner rates = activity.findViewById(R.id.amountSpinner);
        typeNumberAndWait("919876543210");
        Screens.waitUntil("the rates", () -> rates.getAdapter().getCount() == 4);
        rates.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("[" + activity.getString(R.string.ro) + " 2.000, 430.00 INR]", Screens.texts(rates.getSelectedView()).toString());
        activity.findViewById(R.id.transferButton).performClick();
        confirmOtp("919876543210");
        waitForSuccess();
        waitForBalance("10.500 OMR");
        assertEquals("", phoneField().getText().toString());
    }

    @Test
    public void internationalRatesNeedAFullForeignNumber() {
        openInternationalTab();
        Spinner rates = activity.findViewById(R.id.amountSpinner);
        typeNumberAndWait("9198765");
        assertEquals(0, rates.getAdapter().getCount());
        activity.findViewById(R.id.transferButton).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());

        typeNumberAndWait("96891234568");
        Screens.waitUntil("the rate error", () -> Screens.dialogTexts().size() > 1);
        assertEquals("", phoneField().getText().toString());
        assertEquals(0, rates.getAdapter().getCount());
    }

    @Test
    public void internationalTabOpenedOfflineLoadsOnRetry() {
        backend.stop();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        View page = activity.findViewById(R.id.contentFrame);
        Screens.waitUntil("the retry view", () -> Screens.texts(page).contains(activity.getString(R.string.loading_layout_error_connection)));
        backend = Subscriber.retryBackOnline(page, "91234567");
        waitForBalance("12.500 OMR");
    }

    /** The contacts provider: contact 7 has one phone, the number set here. */
    public static class Contacts extends ContentProvider {
        static String number;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "has_phone_number"});
                cursor.addRow(new Object[]{"7", "1"});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"data1"});
            if ("7".equals(args[0])) {
                cursor.addRow(new Object[]{number});
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
