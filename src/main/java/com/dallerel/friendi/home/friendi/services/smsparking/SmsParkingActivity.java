/*
 * Screen for SMS parking: it shows the current balance, takes a car plate and a duration, and
 * hands a prepared text to the device's messaging app. The balance is fetched on each onStart
 * through a LoadingLayout, which offers a retry button on failure. Submitting checks the plate and
 * reads the minutes at the spinner's position from a separate array. It then asks for
 * confirmation, and only after that builds an SMS intent addressed to the number in the
 * sms_phone_number resource.
 */
package com.dallerel.friendi.home.friendi.services.smsparking;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.util.DialogManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class SmsParkingActivity extends BaseActivity {

    private final String smsIntentAction = "sms_sent_filter_friendi";

    private TextInputLayout carPlateInputLayout;
    private EditText plateNumberEditText;

    private TextView balanceView;

    private LoadingLayout loadingLayout;

    /**
     * Spinner over the price labels. Its selected position is also the index into
     * sms_parking_minutes, so both arrays must list the same durations in the same order.
     */
    private Spinner spinner;

    public static void start(Context context) {
        Intent intent = new Intent(context, SmsParkingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_parking);
        initToolbar();
        loadingLayout = findViewById(R.id.loadingLayout);
        balanceView = findViewById(R.id.balanceView);

        spinner = findViewById(R.id.smsParkingSpinner);
        spinner.setAdapter(new SmsParkingAdapter(this));

        carPlateInputLayout = findViewById(R.id.smsParkingCarPlateInputLayout);
        plateNumberEditText = carPlateInputLayout.getEditText();
        // Any edit clears the required-field error set by sendSms.
        RxTextView.textChanges(carPlateInputLayout.getEditText()).subscribe(ignore -> {
            carPlateInputLayout.setError(null);
        });

        RxView.clicks(findViewById(R.id.submitButton)).subscribe(ignore -> {
            sendSms();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart reloads the balance each time the screen becomes visible again, for
        // example after returning from the messaging app.
        fetchData();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtil.fireOpenPageEvent("SMS_Parking");
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.scr_5_3_header);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void fetchData() {
        // Observable.just(null) only serves as a trigger. showLoading runs on the subscribing
        // thread, switchMap replaces the trigger with getBalance, and hideLoading plus the text
        // update run on the main thread once a balance arrives; an error skips both and goes to
        // handleError.
        Observable.just(null)
                .doOnNext(ignore -> loadingLayout.showLoading())
                .switchMap(ignore -> NetworkManager.instance.api.getBalance())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(ignore -> loadingLayout.hideLoading())
                .subscribe(balance -> balanceView.setText(Utils.getFormattedBalance(balance)),
                        this::handleError);
    }

    private void handleError(Throwable error) {
        // Replaces the loading state with a retry view that carries the error.
        loadingLayout.showRetry(error);
        // Whatever the error, retry fetches the balance again.
        loadingLayout.getRetryButtonClickObservable().subscribe(aVoid -> fetchData());
    }

    private void sendSms() {
        // Leading and trailing spaces are trimmed, so a plate of only spaces counts as empty and
        // gets the required-field error.
        String plate = carPlateInputLayout.getEditText().getText().toString().trim();
        if (plate.isEmpty()) {
            carPlateInputLayout.setError(getString(R.string.general_error_required_field));
            return;
        }
        // Example: with the third spinner row selected, position 2 picks the third entry of
        // sms_parking_minutes.
        String minutes = getResources().getStringArray(R.array.sms_parking_minutes)[spinner.getSelectedItemPosition()];
        // The confirmation text is formatted with the plate and the minutes. The SMS body actually
        // sent is plainer: the plate and the minutes separated by one space.
        String message = getString(R.string.scr_5_3_1_message_dialog, plate, minutes);
        DialogManager.newBuilder(this)
                .setTitle(R.string.scr_5_3_1_title_dialog)
                .setMessage(message)
                .setNegativeButton(R.string.general_action_cancel, null)
                .setPositiveButton(R.string.general_action_confirm, (dialogInterface, i) -> {
                    // Runs only on confirm; cancel has no listener and just closes the dialog.
                    performSendingSms(String.format("%s %s", plate, minutes));
                }).show();
    }

    private void performSendingSms(String message) {
        // SENDTO with an sms: URI opens a messaging app with the recipient filled in and the body
        // from the sms_body extra; the user still sends the message from that app.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.setData(Uri.parse("sms:" + getString(R.string.sms_phone_number)));
        sendIntent.putExtra("sms_body", message);

        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, startActivity throws ActivityNotFoundException
            // and an error dialog is shown instead.
            new LoadingDialog(this).showMessage(R.string.general_error, R.string.sms_sent_failed_dialog_msg, R.string.done);
        }
    }

    /**
     * Spinner adapter that shows the scr_5_3_lbl_price labels in the platform's simple dropdown
     * row, with the text placed in android.R.id.text1.
     */
    private class SmsParkingAdapter extends ArrayAdapter<String> {

        SmsParkingAdapter(Context context) {
            super(context, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1,
                    context.getResources().getStringArray(R.array.scr_5_3_lbl_price));
        }
    }
}
