/*
 * Opens HomeFriendiActivity on its services menu through push extras, with English selected, a
 * subscriber logged in and a fresh OperatorBackend, then follows the menu rows to their screens.
 * tap clicks a row, checks the class of the started activity and returns its intent, so a test can
 * build that screen with Robolectric. The SMS parking tests share openSmsParking and payParking.
 * These fill in the plate and the duration, submit, confirm the dialog whose expected text is
 * built from the same resources, and return the started intent. The number check test registers
 * the Contacts provider so that picking contact 7 fills in the number field.
 */
package com.dallerel.friendi.home.friendi.services;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.home.friendi.Subscriber;
import com.dallerel.friendi.home.friendi.plans.FriendiPlansAndRatesFragment;
import com.dallerel.friendi.home.friendi.services.isFriendi.IsFriendiActivity;
import com.dallerel.friendi.home.friendi.services.smsparking.SmsParkingActivity;
import com.dallerel.friendi.transfer.CreditTransferActivity;
import com.dallerel.friendi.util.UserManager;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services menu and the two services screens of its own, as a logged-in subscriber uses them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private OperatorBackend backend;
    /**
     * The activity every tap starts from; the intents it starts are read through its shadow.
     */
    private HomeFriendiActivity home;

    @Before
    public void openServices() {
        backend = Screens.startBackend();
        UserManager.get().selectedLang("en");
        Screens.logIn("91234567");
        // These push extras open home on the services menu, and setup waits until a services row
        // exists.
        Intent push = new Intent(Screens.context(), HomeFriendiActivity.class)
                .putExtra("com.dallerel.friendi.intent_push_name", "com.dallerel.friendi.intent_SERVICES")
                .putExtra("com.dallerel.friendi..intent_from_push", true);
        home = Robolectric.buildActivity(HomeFriendiActivity.class, push).setup().get();
        Screens.waitUntil("the services menu", () -> home.findViewById(R.id.servicesIsFriendiView) != null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private Intent tap(int row, Class<?> opens) {
        home.findViewById(row).performClick();
        // getNextStartedActivity consumes the intent, so each tap sees only the activity it
        // started itself.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(opens.getName(), next.getComponent().getClassName());
        return next;
    }

    private void confirm(String message) {
        // Waits for the message, presses the positive button of the latest dialog, then idles the
        // main looper so the work the click posts runs before the caller reads results.
        Screens.waitUntil("the dialog " + message, () -> Screens.dialogTexts().contains(message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private SmsParkingActivity openSmsParking() {
        SmsParkingActivity parking = Robolectric.buildActivity(SmsParkingActivity.class, tap(R.id.servicesSmsParkingView, SmsParkingActivity.class)).setup().get();
        Screens.waitUntil("the balance", () -> ((TextView) parking.findViewById(R.id.balanceView)).getText().length() > 0);
        return parking;
    }

    private Intent payParking(SmsParkingActivity parking, String plate, int position) {
        ((TextInputLayout) parking.findViewById(R.id.smsParkingCarPlateInputLayout)).getEditText().setText(plate);
        ((Spinner) parking.findViewById(R.id.smsParkingSpinner)).setSelection(position);
        parking.findViewById(R.id.submitButton).performClick();
        // The expected confirmation is built from the plate and from the minutes string at the
        // same spinner position, so the spinner and that array must line up.
        String minutes = parking.getResources().getStringArray(R.array.sms_parking_minutes)[position];
        confirm(parking.getString(R.string.scr_5_3_1_message_dialog, plate, minutes));
        // Returns the intent started by the confirmed payment.
        return shadowOf(parking).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsService() {
        tap(R.id.servicesCreditTransferView, CreditTransferActivity.class);
        tap(R.id.servicesSmsParkingView, SmsParkingActivity.class);
        tap(R.id.servicesIsFriendiView, IsFriendiActivity.class);
    }

    @Test
    public void smsParkingSendsPlateAndMinutesToTheParkingNumber() {
        SmsParkingActivity parking = openSmsParking();
        // The balance is searched for inside the loading layout, so it must show on the parking
        // screen itself.
        assertTrue(Screens.texts(parking.findViewById(R.id.loadingLayout)).toString(),
                Screens.texts(parking.findViewById(R.id.loadingLayout)).contains("12.500 OMR"));
        // Position 1 is 60 minutes, so plate 1234 AB gives the body 1234 AB 60, sent with
        // ACTION_SENDTO to sms:90091.
        Intent sms = payParking(parking, "1234 AB", 1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("sms:90091"), sms.getData());
        assertEquals("1234 AB 60", sms.getStringExtra("sms_body"));
    }

    @Test
    public void smsParkingRetryAfterAConnectionErrorLoadsTheBalance() {
        Intent open = tap(R.id.servicesSmsParkingView, SmsParkingActivity.class);
        // The backend is stopped between the tap and the build, so the parking screen's first
        // balance load fails and its retry can be tried.
        backend.stop();
        SmsParkingActivity parking = Robolectric.buildActivity(SmsParkingActivity.class, open).setup().get();
        backend = Subscriber.retryBackOnline(parking.findViewById(R.id.loadingLayout), "91234567");
        Screens.waitUntil("the balance", () -> "12.500 OMR".contentEquals(((TextView) parking.findViewById(R.id.balanceView)).getText()));
    }

    @Test
    public void everyDurationShownSendsTheMinutesAtItsPosition() {
        SmsParkingActivity parking = openSmsParking();
        String[] labels = parking.getResources().getStringArray(R.array.scr_5_3_lbl_price);
        String[] minutes = parking.getResources().getStringArray(R.array.sms_parking_minutes);
        Spinner spinner = parking.findViewById(R.id.smsParkingSpinner);
        // The labels, the minutes and the spinner entries must have equal counts, so every shown
        // duration has minutes at its own index.
        assertEquals(labels.length, minutes.length);
        assertEquals(labels.length, spinner.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], spinner.getAdapter().getItem(i));
            // For plate P1 at position i the body is P1 followed by minutes[i], so position 1
            // gives P1 60.
            assertEquals("P1 " + minutes[i], payParking(parking, "P1", i).getStringExtra("sms_body"));
        }
    }

    @Test
    public void smsParkingWithNoMessagingAppShowsTheError() {
        SmsParkingActivity parking = openSmsParking();
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent, so the SMS send fails and the screen must show its failure dialog.
        shadowOf(parking.getApplication()).checkActivities(true);
        payParking(parking, "1234 AB", 0);
        Screens.waitUntil("the error", () -> Screens.dialogTexts().contains(parking.getString(R.string.sms_sent_failed_dialog_msg)));
    }

    @Test
    public void numberCheckTellsOnNetworkOrNotAndOffersCallsPlans() {
        IsFriendiActivity check = Robolectric.buildActivity(IsFriendiActivity.class, tap(R.id.servicesIsFriendiView, IsFriendiActivity.class)).setup().get();
        EditText number = ((TextInputLayout) check.findViewById(R.id.mobileNumberInputLayout)).getEditText();

        // 9999 0000 gets the no dialog, scr_5_4_2.
        number.setText("9999 0000");
        check.findViewById(R.id.checkButton).performClick();
        Screens.waitUntil("the no dialog", () -> Screens.dialogTexts().contains(check.getString(R.string.scr_5_4_2_message_dialog)));
        ShadowDialog.getLatestDialog().dismiss();

        // A number picked from the contacts, +968 and all.
        shadowOf(check.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers Contacts under the contacts authority, so the queries the picker result leads
        // to reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        check.findViewById(R.id.contactsPickerView).performClick();
        Screens.waitUntil("the picker", () -> shadowOf(check).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(check).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked URI ends in 7, the only id the provider gives a phone number for; its
        // +96891234568 must land in the field as 91234568, without the country code.
        shadowOf(check).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("91234568", number.getText().toString());

        check.findViewById(R.id.checkButton).performClick();
        Screens.waitUntil("the yes dialog", () -> Screens.dialogTexts().contains(check.getString(R.string.scr_5_4_1_message_dialog)));
        Dialog yes = ShadowDialog.getLatestDialog();
        ((AlertDialog) yes).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        HomeFriendiActivity plans = Robolectric.buildActivity(HomeFriendiActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        Screens.waitUntil("the plans", () -> plans.getSupportFragmentManager().findFragmentById(R.id.contentFrame) != null);
        Fragment shown = plans.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        assertTrue(shown instanceof FriendiPlansAndRatesFragment);
        // That home must show FriendiPlansAndRatesFragment with selectedIndex 2.
        assertEquals(2, shown.getArguments().getInt("selectedIndex"));
    }

    /** One contact, id 7, with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers two kinds of query. A URI under the Phone content URI gets a number row only
         * when the first selection argument is 7, and an empty cursor otherwise. Any other URI
         * gets one contact row, with the URI's last segment as id and 1 as its has-phone-number
         * flag.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("7".equals(args[0])) {
                    phones.addRow(new Object[]{"+96891234568"});
                }
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contact.addRow(new Object[]{uri.getLastPathSegment(), "1"});
            return contact;
        }

        /**
         * The type lookup and the writes change nothing and return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
