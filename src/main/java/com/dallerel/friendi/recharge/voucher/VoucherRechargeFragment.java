/*
 * Shows the current balance and redeems a voucher PIN that the user types or scans with the
 * camera. recharge rejects PINs shorter than 12 non-blank characters, then sends the PIN. On
 * success it shows the new balance and a message, and dismissing that message clears the field and
 * fetches the balance again. HTTP failures are sorted by server error code into a blocked or a
 * not-found message. A scan runs VoucherScannerActivity under request code 897, and its result is
 * copied into the PIN field.
 */
package com.dallerel.friendi.recharge.voucher;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.findstore.FindStoreActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.ErrorResponse;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.tbruyelle.rxpermissions.RxPermissions;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class VoucherRechargeFragment extends BaseFragment {

    private TextView balanceTextView;
    private TextInputLayout voucherInputLayout;
    private LoadingLayout loadingLayout;

    public static VoucherRechargeFragment newInstance() {
        Bundle arguments = new Bundle();
        VoucherRechargeFragment fragment = new VoucherRechargeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadingLayout = findViewById(R.id.loadingLayout);
        balanceTextView = findViewById(R.id.balanceView);
        voucherInputLayout = findViewById(R.id.voucherInputLayout);
        // Any edit clears the error left by a failed validation.
        RxTextView.textChanges(voucherInputLayout.getEditText())
                .subscribe(s -> voucherInputLayout.setError(null));
        // The text is read at click time, so a scanned PIN that was written into the field is what
        // gets sent.
        RxView.clicks(findViewById(R.id.rechargeButton))
                .map(r -> voucherInputLayout.getEditText().getText().toString())
                .subscribe(this::recharge);

        RxView.clicks(findViewById(R.id.voucherScanner)).subscribe(x -> launchVoucherScanner());
        // Fires on both gaining and losing focus, so one visit to the field logs two events.
        RxView.focusChanges(voucherInputLayout.getEditText())
                .subscribe(x -> TrackingUtil.logEvent(
                        "Recharge_Voucher_PIN", "Recharge", "Input focus",
                        "Enter your 12 digit voucher PIN"
                ));
        fetchBalance();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtil.fireOpenPageEvent("Recharge_Voucher");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_voucher_recharge;
    }

    private void fetchBalance() {
        // just(null) shows the loading state on subscription, before switchMap starts the request.
        // hideLoading runs only on success, since errors skip doOnNext and go to handleError.
        Observable.just(null)
                .doOnNext(r -> loadingLayout.showLoading())
                .switchMap(r -> NetworkManager.instance.api.getBalance())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(r -> loadingLayout.hideLoading())
                .subscribe(balance -> balanceTextView.setText(Utils.getFormattedBalance(balance)),
                        this::handleError);
    }

    private void handleError(Throwable e) {
        // Any error wires the retry button to fetchBalance here.
        loadingLayout.showRetry(e);
        loadingLayout.getRetryButtonClickObservable().subscribe(r -> fetchBalance());
    }

    private void showFindStore() {
        TrackingUtil.logEvent(
                "Recharge_Voucher_FindStore", "Recharge", "Click Find Store Link", "Find Store"
        );

        FindStoreActivity.start(getContext());
    }

    private void recharge(String voucherId) {
        // Length is checked on the trimmed text but the untrimmed text is sent. So " 123456789012
        // " passes and goes out with its spaces, while "12345" fails.
        if (voucherId == null || voucherId.isEmpty() || voucherId.trim().length() < 12) {
            voucherInputLayout.setError(getString(R.string.general_error_required_field));
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(getContext());
        Observable.just(null)
                .doOnNext(o -> loadingDialog.showLoading())
                .switchMap(o -> NetworkManager.instance.api.useVoucher(voucherId))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                response -> {
                    // The balance from the voucher response is shown at once. The dismiss listener
                    // below then replaces it with a fresh fetch.
                    balanceTextView
                            .setText(getString(
                                    R.string.currency_format_ro_d, response.getData().getBalance()
                            ));
                    String message = getString(
                            R.string.recharge_voucher_success_format, response.getData().getRefillAmount()
                    );
                    loadingDialog
                            .showMessage(getString(R.string.general_success), message);
                    loadingDialog.getDialog().setOnDismissListener(dialogInterface -> {
                        voucherInputLayout.getEditText().setText(null);
                        fetchBalance();
                        TrackingUtil.logEvent(
                                "Recharge_Voucher_OK", "Recharge", "Click Recharge button", "Recharge"
                        );
                    });
                }, throwable -> {
                    // Only HTTP errors carry a server error body. Codes -87 and -7038 show the
                    // blocked message, and every other code shows not found.
                    if (throwable instanceof HttpException) {
                        HttpException exception = (HttpException) throwable;
                        ErrorResponse error = NetworkManager.instance.getError(exception.response());

                        if (error.getCode() == -87 ||
                                error.getCode() == -7038) {
                            loadingDialog.showError(throwable, R.string.voucher_blocked);
                        } else {
                            loadingDialog.showError(throwable, R.string.voucher_not_found);
                        }
                    } else {
                        // Any non-HTTP failure is treated as a connection problem.
                        loadingDialog.showConnectionError(throwable);
                    }
                }
        );
    }

    private void launchVoucherScanner() {
        TrackingUtil.logEvent("Recharge_Voucher_QR", "Recharge", "Click Scan You Voucher icon",
                "Voucher Recharge / Scan your voucher icon");

        // filter drops a denied result, so denying the camera permission does nothing further.
        RxPermissions.getInstance(getContext()).request(Manifest.permission.CAMERA)
                .filter(Boolean::valueOf)
                .subscribe(permit ->
                        startActivityForResult(new Intent(getContext(), VoucherScannerActivity.class), 897));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code must match the one used in launchVoucherScanner, and a cancelled scan
        // leaves the field untouched.
        if (requestCode == 897 && resultCode == Activity.RESULT_OK) {
            voucherInputLayout.getEditText().setText(data.getStringExtra("text"));
        }
    }
}
