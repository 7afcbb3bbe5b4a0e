/*
 * Screen that checks a phone number with the isFriendi API and reports the answer in a dialog. The
 * number is either typed or taken from a contact: the picker asks for READ_CONTACTS, launches the
 * system contact chooser, and onActivityResult copies that contact's first phone number into the
 * same field. checkNumber reduces the field to digits and '+', runs the call behind a
 * LoadingDialog, and both answers offer a button that opens the home activity. Any edit to the
 * field clears a shown error.
 */
package com.dallerel.friendi.home.friendi.services.isFriendi;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContentResolverCompat;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.PhoneUtils;
import com.dallerel.friendi.util.TrackingUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.android.schedulers.AndroidSchedulers;

public class IsFriendiActivity extends BaseActivity {

    /**
     * Number field: checkNumber reads its EditText, a positive check clears it, and a picked
     * contact fills it.
     */
    private TextInputLayout numberInputLayout;

    public static void start(Context context) {
        Intent intent = new Intent(context, IsFriendiActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_is_friendi);

        initToolbar();
        numberInputLayout = findViewById(R.id.mobileNumberInputLayout);
        // Typing anything removes the error set by checkNumber, so the message stays only until
        // the user edits the field.
        RxTextView.textChanges(numberInputLayout.getEditText()).subscribe(ignore -> {
            numberInputLayout.setError(null);
        });

        RxView.clicks(findViewById(R.id.checkButton)).subscribe(ignore -> {
            checkNumber();
        });

        findViewById(R.id.contactsPickerView).setOnClickListener((view) -> {
            startContactsPicker();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page-open event sent on every resume, so coming back from the contact picker
        // counts again.
        TrackingUtil.fireOpenPageEvent("Is_Number_FRiENDi");
    }

    public void checkNumber() {
        // Keeps only '+' and digits, so '+1 (555) 123-4567' becomes '+15551234567'; a field with
        // no digits ends up empty and gets the required-field error below.
        String number = numberInputLayout.getEditText().getText().toString().replaceAll("[^+0-9]", "");
        if (TextUtils.isEmpty(number)) {
            numberInputLayout.setError(getString(R.string.general_error_required_field));
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog(this);
        // The request starts only after showLoading emits: switchMap turns that emission into the
        // isFriendi call, and the result is handled on the main thread because it touches dialogs
        // and the EditText.
        loadingDialog.showLoading()
                .switchMap(aVoid -> NetworkManager.instance.api.isFriendi(number))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isFriendiResponse -> {
                    // Both branches show a two-button dialog whose second button opens the home
                    // activity; only the positive branch clears the field.
                    if (isFriendiResponse.getData().getIsFriendiNumber()) {
                        loadingDialog.showMessage(getString(R.string.scr_5_4_1_title_dialog),
                                getString(R.string.scr_5_4_1_message_dialog),
                                getString(R.string.general_ok),
                                getString(R.string.scr_5_4_1_action_buy),
                                (dialogInterface, i) -> goToPlansAndRatesCall());
                        numberInputLayout.getEditText().setText(null);
                    } else {
                        loadingDialog.showMessage(getString(R.string.scr_5_4_2_title_dialog),
                                getString(R.string.scr_5_4_2_message_dialog),
                                getString(R.string.general_ok),
                                getString(R.string.scr_5_4_2_action_buy),
                                (dialogInterface, i) -> goToPlansAndRatesCall());
                    }
                }, error -> {
                    showErrorDialog(loadingDialog, error);
                });
    }

    private void goToPlansAndRatesCall() {
        // Starts the home activity with a push name extra and a from-push flag set to true, so the
        // home screen is entered the way a push would enter it.
        startActivity(new Intent(this, HomeFriendiActivity.class)
                .putExtra("com.dallerel.friendi.intent_push_name", "com.dallerel.friendi.intent_PAR_CALLS")
                .putExtra("com.dallerel.friendi..intent_from_push", true));
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.scr_5_4_header);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void showErrorDialog(LoadingDialog loadingDialog, Throwable error) {
        // Handles any failure of the loading stream or the API call: the dialog is dismissed and
        // then reused to show the localised error.
        loadingDialog.dismiss();
        loadingDialog.showErrorLocalised(error);
    }

    private void startContactsPicker() {
        // A denial is filtered out, so nothing happens; only a grant opens the system contact
        // picker with request code 201, the code onActivityResult checks for.
        RxPermissions.getInstance(this)
                .request(Manifest.permission.READ_CONTACTS)
                .filter(granted -> granted)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(granted -> {
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI), 201);
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 201) {
            Uri contactUri = data.getData();
            String contactId;
            ContentResolver cr = getContentResolver();
            // The first query reads the picked contact row itself, for its _ID and
            // HAS_PHONE_NUMBER flag.
            Cursor cursor = ContentResolverCompat.query(cr, contactUri, null, null, null, null, null);
            String phoneNumber = null;
            if (cursor.moveToFirst()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String hasPhoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER holds "1" or "0"; only with "1" is the phone table queried.
                if (hasPhoneNumber.equalsIgnoreCase("1")) {
                    cursor.close();
                    // Replaces the contact cursor with one over that contact's phone rows. Only
                    // the first row's NUMBER is used, so a contact with several numbers fills in
                    // whichever row the provider returns first.
                    cursor = ContentResolverCompat.query(
                            cr, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId},
                            null, null);
                    cursor.moveToFirst();
                    phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                // The picked number goes through PhoneUtils.removeOmanCountryCode before filling
                // the field, and the field's text listener then clears any old error.
                numberInputLayout.getEditText().setText(PhoneUtils.removeOmanCountryCode(phoneNumber));
            }
            // Closes the contact cursor, or the phone-table one that replaced it.
            cursor.close();
        }
    }
}
