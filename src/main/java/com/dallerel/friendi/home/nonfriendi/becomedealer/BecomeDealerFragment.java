/*
 * Collects a dealer application in five text fields and sends them in one API call when a submit
 * click passes validation. Every field drops its error as the user types, and validateFields sets
 * at most one error per click. A single LoadingDialog shows progress, success or failure. On
 * success the form is emptied, and the submit stream lives in submitSubscription until
 * onDestroyView.
 */
package com.dallerel.friendi.home.nonfriendi.becomedealer;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class BecomeDealerFragment extends BaseFragment {

    private TextInputLayout nameInputLayout;
    private TextInputLayout phoneInputLayout;
    private TextInputLayout shopNameInputLayout;
    private TextInputLayout locationInputLayout;
    private TextInputLayout emailInputLayout;
    /**
     * Holds the submit stream so that onDestroyView can end it together with the view.
     */
    private Subscription submitSubscription;

    public static BecomeDealerFragment newInstance() {
        Bundle args = new Bundle();
        BecomeDealerFragment fragment = new BecomeDealerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        // Runs first so that the host shows this page's toolbar and title.
        initToolbar();

        nameInputLayout = findViewById(R.id.becomeDealerName);
        // Typing drops the field's error. So does clearAll emptying the text, so no message stays
        // on an emptied form.
        RxTextView.textChanges(nameInputLayout.getEditText())
                .subscribe(cs -> nameInputLayout.setError(null));

        phoneInputLayout = findViewById(R.id.becomeDealerPhone);
        RxTextView.textChanges(phoneInputLayout.getEditText())
                .subscribe(cs -> phoneInputLayout.setError(null));

        shopNameInputLayout = findViewById(R.id.becomeDealerShop);
        RxTextView.textChanges(shopNameInputLayout.getEditText())
                .subscribe(cs -> shopNameInputLayout.setError(null));

        locationInputLayout = findViewById(R.id.becomeDealerLocation);
        RxTextView.textChanges(locationInputLayout.getEditText())
                .subscribe(cs -> locationInputLayout.setError(null));

        emailInputLayout = findViewById(R.id.becomeDealerEmail);
        RxTextView.textChanges(emailInputLayout.getEditText())
                .subscribe(cs -> emailInputLayout.setError(null));

        // One dialog serves every submission from this view, showing loading and then the result
        // or a connection error.
        LoadingDialog loadingDialog = new LoadingDialog(getContext());

        Observable<Void> submitBtnClick = RxView.clicks(findViewById(R.id.submitButton));
        // Clicks with invalid fields are filtered out here, so no loading dialog appears for them.
        // Field values are read when a click passes validation. With switchMap, a new valid click
        // drops the pending request, so only the latest response is handled. A failed request shows
        // its error and ends only itself, so the button keeps sending.
        submitSubscription = submitBtnClick
                .map(v -> validateFields())
                .filter(Boolean::valueOf)
                .doOnNext(v -> loadingDialog.showLoading())
                .switchMap(v -> NetworkManager.instance.api.becomeDealer(
                        nameInputLayout.getEditText().getText().toString(),
                        phoneInputLayout.getEditText().getText().toString(),
                        shopNameInputLayout.getEditText().getText().toString(),
                        locationInputLayout.getEditText().getText().toString(),
                        emailInputLayout.getEditText().getText().toString()
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(loadingDialog::showConnectionError)
                        .onErrorResumeNext(Observable.empty()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A successful reply empties the form before the success message. Any other
                    // reply keeps the typed values so the user can correct them and resend.
                    if (response.isSuccessful()) {
                        clearAll();
                        loadingDialog.showMessage(-1, R.string.become_dealer_dialog_success);
                    } else {
                        loadingDialog.showError(null, R.string.become_dealer_dialog_error);
                    }
                }, loadingDialog::showConnectionError);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a request still running, so its answer never reaches the destroyed form and dialog.
        if (submitSubscription != null) submitSubscription.unsubscribe();
    }

    /**
     * Fields are checked top to bottom, and the first blank one stops the check. For example, an
     * empty name and an empty phone show only the name error. The email pattern is tried only when
     * all five fields are filled.
     */
    private boolean validateFields() {
        if (!validateInputLayout(nameInputLayout)) return false;
        if (!validateInputLayout(phoneInputLayout)) return false;
        if (!validateInputLayout(shopNameInputLayout)) return false;
        if (!validateInputLayout(locationInputLayout)) return false;
        if (!validateInputLayout(emailInputLayout)) return false;

        String email = emailInputLayout.getEditText().getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInputLayout.setError(getString(R.string.become_dealer_invalid_email_error));
            return false;
        }

        return true;
    }

    /**
     * Whitespace-only input such as "   " trims to empty and counts as missing, while the
     * untrimmed text is what gets sent.
     */
    private boolean validateInputLayout(TextInputLayout inputLayout) {
        String value = inputLayout.getEditText().getText().toString();
        if (value.isEmpty() || value.trim().isEmpty()) {
            inputLayout.setError(getString(R.string.general_error_required_field));
            return false;
        } else {
            return true;
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.setTitle(R.string.become_a_dealer);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_become_dealer;
    }

    private void clearAll() {
        // Focus moves to the first field before clearing, so a new application starts there.
        nameInputLayout.getEditText().requestFocus();
        clearInputLayout(nameInputLayout);
        clearInputLayout(phoneInputLayout);
        clearInputLayout(shopNameInputLayout);
        clearInputLayout(locationInputLayout);
        clearInputLayout(emailInputLayout);
    }

    private void clearInputLayout(TextInputLayout inputLayout) {
        // Setting null leaves the field empty and fires its text-change stream, which clears any
        // error.
        inputLayout.getEditText().setText(null);
    }
}
