/*
 * Lets the user send local credit to a phone number. The amount is typed in two fields, a whole
 * part in roCreditEditText and thousandths in bzCreditEditText. transferCredit checks the amount
 * and number, requests an OTP, and opens a code dialog whose confirm button calls performTransfer,
 * which sends the transfer and then refreshes the balance. formatAmount builds the three-decimal
 * string that is limit-checked and sent, while formatNumberBasedOnCurrencyValue builds the text
 * shown in the confirmation message.
 */
package com.dallerel.friendi.transfer;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContentResolverCompat;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.util.DialogManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.PhoneUtils;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.UserManager;
import com.dallerel.friendi.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class LocalCreditTransferFragment extends BaseFragment {

    private EditText roCreditEditText;
    private EditText bzCreditEditText;
    private EditText phoneNumberEditText;
    private TextView balanceView;
    private LoadingLayout loadingLayout;

    public static LocalCreditTransferFragment newInstance() {
        Bundle args = new Bundle();
        LocalCreditTransferFragment fragment = new LocalCreditTransferFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_local_credit_transfer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadingLayout = findViewById(R.id.loadingLayout);
        balanceView = findViewById(R.id.balanceView);
        roCreditEditText = findViewById(R.id.roCreditTransferText);
        bzCreditEditText = findViewById(R.id.bzCreditTransferText);
        phoneNumberEditText = ((TextInputLayout)findViewById(R.id.phoneNumberCreditTransferText)).getEditText();
        Locale enLocale = new Locale("en");
        roCreditEditText.setTextLocale(enLocale);
        bzCreditEditText.setTextLocale(enLocale);
        // The balance is fetched as soon as the views are bound.
        fetchData();
        findViewById(R.id.contactsPickerView).setOnClickListener(v -> {
            startContactsPicker();
        });

        RxView.clicks(findViewById(R.id.transferButton))
                .subscribe(v -> {
                    transferCredit();
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtil.fireOpenPageEvent("CT_Local");
    }

    private void fetchData() {
        // On an error the chain switches to the retry button's clicks. Each click starts a new
        // fetchData and is mapped to null, which the filter drops, so the empty subscriber only
        // ever receives balances.
        Observable.just(null)
                .doOnNext(v -> loadingLayout.showLoading())
                .switchMap(s -> NetworkManager.instance.api.getBalance())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(balance -> balanceView.setText(Utils.getFormattedBalance(balance)))
                .doOnNext(balance -> loadingLayout.hideLoading())
                .doOnError(throwable -> loadingLayout.showRetry(throwable))
                .onErrorResumeNext(loadingLayout.getRetryButtonClickObservable()
                        .doOnNext(v -> fetchData())
                        .map(v -> null))
                .filter(b -> b != null)
                .subscribe();
    }


    /**
     * Only a granted permission opens the picker; request code 201 is matched in onActivityResult.
     */
    private void startContactsPicker() {
        RxPermissions.getInstance(getContext())
                .request(Manifest.permission.READ_CONTACTS)
                .filter(Boolean::valueOf)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(granted -> {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 201);
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 201:
                String phone = null;
                Uri contactData = data.getData();
                ContentResolver cr = getActivity().getContentResolver();
                Cursor cursor =  ContentResolverCompat.query(cr, contactData,null,null,null,null,null);
                // Only the first contact row and its first phone row are read; with no phone, null
                // is passed on to PhoneUtils.removeOmanCountryCode.
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (hasPhone.equalsIgnoreCase("1")) {
                        Cursor phones =  ContentResolverCompat.query(cr,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null,null);
                        phones.moveToFirst();
                        phone = phones.getString(phones.getColumnIndex("data1"));
                        phones.close();
                    }
                    // Unlike the international screen, the picked number passes through
                    // PhoneUtils.removeOmanCountryCode before it fills the field.
                    phoneNumberEditText.setText(PhoneUtils.removeOmanCountryCode(phone));
                }
                cursor.close();
                break;
        }
    }

    private void transferCredit() {

        final double amount;
        String formattedAmount;
        String displayNumber;
        String amountStr;
        try {
            // Joins the two fields with a dot, so "12" and "345" give 12.345. An empty whole part
            // still parses (".250" is 0.25), but both fields empty give ".", and the catch returns
            // without a message.
            amount = Double.parseDouble(roCreditEditText.getText().toString() + "." + bzCreditEditText.getText().toString());

            // Both strings are built from the raw field text: displayNumber for the confirmation
            // message and formattedAmount for the limit check and the requests.
            displayNumber = formatNumberBasedOnCurrencyValue(roCreditEditText.getText().toString(), bzCreditEditText.getText().toString());
            formattedAmount = formatAmount(roCreditEditText.getText().toString(), bzCreditEditText.getText().toString());

            // The label follows the parsed amount. "12" and "345" give 12.345, so
            // general_amount_ro gets "12.345"; "0" and "250" give 0.25, so general_amount_bz gets
            // "250" as typed.
            if ( amount >= 1 ) {
                amountStr = getString(R.string.general_amount_ro, displayNumber);
            }else{
                amountStr = getString(R.string.general_amount_bz, displayNumber);
            }

            // Allowed range is above 0 up to 50 inclusive, the upper limit checked on the amount
            // sent. 50.000 passes, while 50.001, 49 with 5000 baisa (54.000) and 0 show the limit hint.
            if (amount > 0 && Double.parseDouble(formattedAmount) <= 50 ) {
            }else{
                Toast.makeText(getContext() ,R.string.scr_5_2_1_hint_maximum_amount, Toast.LENGTH_SHORT ).show();
                return;
            }

        } catch (NumberFormatException e) {
            return;
        }



        // A number of 5 characters or fewer after PhoneUtils.formatPhoneNumber and trimming shows
        // the enter-number hint and stops.
        String phoneNumber = PhoneUtils.formatPhoneNumber(phoneNumberEditText.getText().toString());

        if ( phoneNumber.trim().length() <= 5){
            Toast.makeText(getContext() ,R.string.scr_5_2_1_1_hint_enter_phone_number, Toast.LENGTH_SHORT ).show();
            return;
        }

        // The same string is sent with the OTP request and with the transfer.
        final String sentAmount = formattedAmount;
        final String phone = phoneNumber;

        final String displayAmount = amountStr;

        final LoadingDialog dialog = new LoadingDialog(getContext());
        // The OTP is requested under the number from the stored login response, for the
        // LocalCreditTransfer operation.
        String username = UserManager.get().getLoginResponse().getData().getNumber();
        Observable.just(null)
                .doOnNext(v -> dialog.showLoading())
                .switchMap(v -> NetworkManager.instance.api
                        .requestOTP(username, "LocalCreditTransfer", sentAmount))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    dialog.dismiss();
                    AlertDialog.Builder builder = DialogManager.newBuilder(getContext());
                    builder.setView(R.layout.dialog_request_otp);
                    builder.setTitle(R.string.scr_5_2_1_3_title_dialog);
                    // The null listeners only create the buttons. The confirm listener is set once
                    // the dialog shows, so an empty code sets an error instead of closing the
                    // dialog.
                    builder.setPositiveButton(R.string.general_action_confirm, null);
                    builder.setNegativeButton(R.string.general_action_cancel, null);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.setOnShowListener(dialogInterface -> {
                        AlertDialog otpDialog = (AlertDialog) dialogInterface;
                        TextView textView = otpDialog.findViewById(R.id.otp_message);
                        Button confirmButton = otpDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        TextInputLayout textInputLayout = otpDialog.findViewById(R.id.otpInputLayout);
                        EditText otpEditText = textInputLayout.getEditText();
                        textView.setText(getString(R.string.scr_5_2_1_3_subtitle_dialog, displayAmount, phone) +
                        "\n\n" + getString(R.string.scr_5_2_1_3_message_dialog));
                        // Any edit to the code clears the required-field error.
                        RxTextView.textChanges(otpEditText)
                                .subscribe(s -> textInputLayout.setError(null));
                        confirmButton.setOnClickListener(view -> {
                            String otp = otpEditText.getText().toString();
                            if (TextUtils.isEmpty(otp)) {
                                textInputLayout.setError(getString(R.string.general_error_required_field));
                                return;
                            }
                            dialogInterface.dismiss();
                            performTransfer(sentAmount, phone, otp);
                        });
                    });
                    alertDialog.show();
                }, dialog::showErrorLocalised);
    }

    private void performTransfer(String amount, String phoneNumber, String otp) {
        final LoadingDialog dialog = new LoadingDialog(getContext());
        // The balance call runs only after transferCredit emits. An error from either call shows
        // the error dialog and leaves all three fields filled.
        Observable.just(null)
                .doOnNext(v -> dialog.showLoading())
                .switchMap(v -> NetworkManager.instance.api
                        .transferCredit(amount, phoneNumber, otp))
                .switchMap(s -> NetworkManager.instance.api.getBalance())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(balance -> {
                    balanceView.setText(Utils.getFormattedBalance(balance));
                    // On success all inputs are cleared, so a repeat transfer must be typed in
                    // again.
                    roCreditEditText.setText(null);
                    bzCreditEditText.setText(null);
                    phoneNumberEditText.setText(null);
                    dialog.showMessage(R.string.general_success, R.string.scr_5_2_1_4_message_dialog);
                }, dialog::showErrorLocalised);
    }

    // Amounts of at least one rial are shown as "0.000"; smaller ones keep the baisa input as is
    String formatNumberBasedOnCurrencyValue( String integer, String fractional){
        // The joined text is used only for the at-least-one test. "2" and "500" pass and become
        // "2.500", while "0" and "750" fail and return "750" unchanged.
        String amountText = integer + "." + fractional;
        if ( Double.parseDouble(amountText)>= 1){
            float floatFractional;
            float floatInt;
            try {
                // Text that is not a number counts as 0. The fraction is read as thousandths, so
                // "500" becomes 0.5.
                floatFractional = Float.valueOf(fractional);
                floatFractional = floatFractional / 1000;
            }catch (NumberFormatException nfe){
                floatFractional = 0;
            }

            try {
                floatInt = Float.valueOf(integer);
            }catch (NumberFormatException nfe){
                floatInt = 0;
            }

            float amount = floatInt + floatFractional;
            // DecimalFormat(String) uses the default locale's symbols; this string is only shown
            // to the user.
            DecimalFormat formatter = new DecimalFormat("0.000");
            formatter.setMaximumFractionDigits(3);
            fractional = formatter.format(amount);
        }
        return fractional;
    }
    /**
     * Builds the amount string that is limit-checked and sent: the whole part plus the fraction
     * text read as thousandths, printed with exactly three decimals. "12" and "345" give "12.345",
     * and "5" and "5" give "5.005". An unparsable part counts as 0, so two empty fields give
     * "0.000".
     */
    String formatAmount(String integer, String fractional){
        float floatFractional;
        float floatInt;
        try {
            floatFractional = Float.valueOf(fractional);
            floatFractional = floatFractional / 1000;
        }catch (NumberFormatException nfe){
            floatFractional = 0;
        }

        try {
            floatInt = Float.valueOf(integer);
        }catch (NumberFormatException nfe){
            floatInt = 0;
        }

        // The float sum can carry small binary errors, but rounding to three decimals hides them,
        // so 12 + 0.345f prints as "12.345".
        float amount = floatInt + floatFractional;
        // English symbols keep '.' as the decimal separator, which Double.parseDouble in
        // transferCredit needs in order to parse the result.
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getNumberInstance(Locale.ENGLISH);
        formatter.applyPattern("0.000");
        formatter.setMaximumFractionDigits(3);
        return formatter.format(amount);
    }
}
