/*
 * Lets the user send credit to an international number: it shows the balance, looks up transfer
 * rates as a number is typed, and sends the rate chosen in the spinner. A debounced text-change
 * stream empties and refills the rates adapter, and the spinner reads from that adapter when the
 * transfer button is pressed. A transfer takes two network steps: an OTP request for the rate's
 * local amount, then, after the code is entered in a dialog, the transfer call followed by a
 * balance refresh.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContentResolverCompat;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.credit.transfer.InternationalRates;
import com.dallerel.friendi.util.DialogManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.UserManager;
import com.dallerel.friendi.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class InternationalCreditTransferFragment extends BaseFragment {


    /**
     * Filled by the rate stream and read by transfer() through the spinner's selected position.
     */
    private RatesAdapter adapter;
    private Spinner spinner;
    private EditText phoneNumberEditText;
    private TextView balanceView;
    private LoadingLayout loadingLayout;
    /**
     * Visible only while a rate lookup for a long enough number is pending.
     */
    private ProgressBar progressBar;

    public static InternationalCreditTransferFragment newInstance() {
        Bundle args = new Bundle();
        InternationalCreditTransferFragment fragment = new InternationalCreditTransferFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_international_credit_transfer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        balanceView = findViewById(R.id.balanceView);
        loadingLayout = findViewById(R.id.loadingLayout);
        phoneNumberEditText = ((TextInputLayout)findViewById(R.id.phoneNumberCreditTransferText)).getEditText();
        findViewById(R.id.contactsPickerView).setOnClickListener((v) -> {
            startContactsPicker();
        });
        spinner = findViewById(R.id.amountSpinner);
        spinner.setAdapter(adapter = new RatesAdapter());
        progressBar = findViewById(R.id.progressBar);
        // transfer() returns without doing anything while no rates are loaded or the phone field
        // is blank.
        RxView.clicks(findViewById(R.id.transferButton))
                .subscribe(v -> {
                    transfer();
                });
        startObservingRates();
        fetchBalance();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtil.fireOpenPageEvent("CT_International");
    }

    private void fetchBalance() {
        // just(null) only triggers the chain, so the loading view is shown inside it and the
        // balance call runs through switchMap.
        Observable.just(null)
                .doOnNext(v -> loadingLayout.showLoading())
                .switchMap(aVoid -> NetworkManager.instance.api.getBalance())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(balance -> {
                    balanceView.setText(Utils.getFormattedBalance(balance));
                    loadingLayout.hideLoading();
                })
                .doOnError(throwable -> {
                    loadingLayout.showRetry(throwable);
                    // Any failure gets a handler on the retry button.
                    loadingLayout
                            .getRetryButtonClickObservable()
                            .subscribe(v -> fetchBalance());
                })
                // The error is handled above; this handler keeps it from reaching Rx as unhandled.
                .subscribe(balance -> { }, throwable -> { });
    }

    /**
     * A refused permission is filtered out, so nothing happens; only a grant opens the picker,
     * with request code 201, which onActivityResult matches.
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
                // Only the first contact row is read; an empty result leaves the phone field as it
                // was.
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (hasPhone.equalsIgnoreCase("1")) {
                        // Finds the phone rows of the picked contact by its id and takes only the
                        // first; data1 is the column that holds the number for phone rows.
                        Cursor phones =  ContentResolverCompat.query(cr,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null,null);
                        phones.moveToFirst();
                        phone = phones.getString(phones.getColumnIndex("data1"));
                        phones.close();
                    }
                    // With no phone, phone is still null here, which empties the field. Setting
                    // the text also feeds the rate stream, so a picked number starts a rate
                    // lookup.
                    phoneNumberEditText.setText(phone);
                }
                cursor.close();
                break;
        }
    }

    private void startObservingRates() {
        final LoadingDialog dialog = new LoadingDialog(getContext());
        // Each keystroke clears the rates at once, before the debounce, so the spinner never keeps
        // rates for an older number. Only text that stays unchanged for 500 ms and is longer than
        // 7 characters is sent: a 7-character entry hides the progress bar and sends nothing,
        // while an 8-character one shows it and calls transferRate.
        RxTextView.textChanges(phoneNumberEditText)
                .doOnNext(s -> adapter.clear())
                .map(CharSequence::toString)
                .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnNext(s -> progressBar.setVisibility(s.length() > 7 ? View.VISIBLE : View.INVISIBLE))
                .filter(s -> s.length() > 7)
                .switchMap(s -> NetworkManager.instance.api.transferRate(s))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(response -> progressBar.setVisibility(View.INVISIBLE))
                .subscribe(response -> {
                    if (response != null) {
                        adapter.addAll(response.getData().getResults());
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }, error -> {
                    // An error ends this subscription, so the handler empties the field, shows the
                    // error, and subscribes again so rate lookups keep working.
                    phoneNumberEditText.setText("");
                    progressBar.setVisibility(View.INVISIBLE);
                    dialog.showErrorLocalised(error);
                    startObservingRates();
                });
    }

    private void transfer() {
        // Both guards return silently: with no rates there is nothing to read from the spinner,
        // and a blank number is not sent.
        if (adapter.getCount() == 0) return;
        // The rate and the number are captured here, so edits made while the OTP dialog is open do
        // not change what is transferred.
        InternationalRates.Result rate = adapter.getItem(spinner.getSelectedItemPosition());
        String phoneNumber = phoneNumberEditText.getText().toString();
        if (phoneNumber.trim().isEmpty()) return;

        final LoadingDialog dialog = new LoadingDialog(getContext());
        // The OTP is requested under the number from the stored login response, with the operation
        // name and the rate's local amount.
        String username = UserManager.get().getLoginResponse().getData().getNumber();
        Observable.just(null)
                .doOnNext(v -> dialog.showLoading())
                .switchMap(v -> NetworkManager.instance.api
                        .requestOTP(username, "IntCreditTransfer", rate.getLocalAmount()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    dialog.dismiss();
                    AlertDialog.Builder builder = DialogManager.newBuilder(getContext());
                    builder.setView(R.layout.dialog_request_otp);
                    builder.setTitle(R.string.scr_5_2_1_3_title_dialog);
                    // The null listeners only create the buttons. The confirm button gets its real
                    // listener in the show listener, so an empty code sets an error and the dialog
                    // stays open instead of closing on every click.
                    builder.setPositiveButton(R.string.general_action_confirm, null);
                    builder.setNegativeButton(R.string.general_action_cancel, null);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.setOnShowListener(dialogInterface -> {
                        AlertDialog otpDialog = (AlertDialog) dialogInterface;
                        TextView textView = otpDialog.findViewById(R.id.otp_message);
                        Button confirmButton = otpDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        TextInputLayout textInputLayout = otpDialog.findViewById(R.id.otpInputLayout);
                        EditText otpEditText = textInputLayout.getEditText();
                        textView.setText(getString(R.string.scr_5_2_1_3_subtitle_dialog, rate.getLocalAmount(), phoneNumber) +
                                "\n\n" + getString(R.string.scr_5_2_1_3_message_dialog));
                        // Typing in the code field clears the required-field error set by the
                        // confirm button.
                        RxTextView.textChanges(otpEditText)
                                .subscribe(s -> textInputLayout.setError(null));
                        confirmButton.setOnClickListener(view -> {
                            String otp = otpEditText.getText().toString();
                            if (TextUtils.isEmpty(otp)) {
                                textInputLayout.setError(getString(R.string.general_error_required_field));
                                return;
                            }
                            // The dialog closes only once a code is entered, and the transfer then
                            // uses the rate and number captured before the OTP request.
                            dialogInterface.dismiss();
                            performTransfer(rate, phoneNumber, otp);
                        });
                    });
                    alertDialog.show();
                }, dialog::showErrorLocalised);
    }

    private void performTransfer(InternationalRates.Result rate, String phoneNumber, String otp) {
        final LoadingDialog dialog = new LoadingDialog(getContext());
        // The balance is fetched only after transferInternationalCredit emits. An error from
        // either call goes to the error dialog, and the fields stay as they were.
        Observable.just(null)
                .doOnNext(v -> dialog.showLoading())
                .switchMap(v -> NetworkManager.instance.api
                        .transferInternationalCredit(phoneNumber, rate.getDestAmount(), rate.getDestCurrency(), rate.getLocalAmount(), otp))
                .switchMap(s -> NetworkManager.instance.api.getBalance())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(balance -> {
                    balanceView.setText(Utils.getFormattedBalance(balance));
                    // Clearing the phone field also clears the rates through the rate stream, so
                    // another transfer needs a new lookup.
                    phoneNumberEditText.setText(null);
                    dialog.showMessage(R.string.general_success, R.string.scr_5_2_1_4_message_dialog);
                }, dialog::showErrorLocalised);

    }

    /**
     * Spinner adapter over the rate results: each row shows the prefixed local amount and the
     * destination amount with its currency. Items change only through addAll and clear, and both
     * notify the spinner.
     */
    private class RatesAdapter extends BaseAdapter {

        private final List<InternationalRates.Result> items = new ArrayList<>();
        final LayoutInflater inflater;
        final String ro;

        public RatesAdapter() {
            // The prefix is built once from the ro string plus a space and is put before every
            // local amount.
            ro = getString(R.string.ro) + " ";
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public InternationalRates.Result getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so a view is inflated only when none is passed in.
            if (convertView == null) {
               convertView = inflater.inflate(R.layout.view_item_internation_rate_result, parent, false);
            }
            InternationalRates.Result item = getItem(position);
            ((TextView)convertView.findViewById(R.id.localRateView)).setText(ro.concat(item.getLocalAmount()));
            ((TextView)convertView.findViewById(R.id.destRateTextView)).setText(item.getDestAmount().concat(" ").concat(item.getDestCurrency()));
            return convertView;
        }

        public void addAll(List<InternationalRates.Result> data) {
            // Appends without clearing, because the rate stream already clears on each keystroke
            // before new results arrive.
            items.addAll(data);
            notifyDataSetChanged();
        }

        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }
    }
}
