/*
 * Loads the balance and the list of recharge amounts together, shows the balance and fills a
 * spinner with the amounts, and on a button click sends the chosen amount's id to the debit
 * recharge call. An accepted recharge returns HTML and an order ID. The HTML opens in a web form
 * dialog. When that form invokes its callback, the order is confirmed, the balance is fetched
 * again and a success message names the chosen amount.
 */
package com.dallerel.friendi.recharge.debit;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.credit.addcard.DebitWebFormFragment;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.credit.addcard.AddCreditCardResponse;
import com.dallerel.friendi.network.response.credit.paymentvalues.PaymentValue;
import com.dallerel.friendi.network.response.credit.paymentvalues.PaymentValuesResponse;
import com.dallerel.friendi.network.response.dashboard.Balance;
import com.dallerel.friendi.network.response.dashboard.BalanceData;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.TwoHolder;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class DebitCardFragment extends BaseFragment {

    private Button rechargeButton;
    private TextView balanceView;
    private Spinner amountSpinner;

    private LoadingLayout loadingLayout;
    /**
     * Set only after a successful load. The click handler reads the entry at the spinner's
     * position, so this list must stay in step with the adapter built in onResponse.
     */
    private PaymentValuesResponse paymentValues;

    public static DebitCardFragment newInstance() {
        Bundle arguments = new Bundle();
        DebitCardFragment fragment = new DebitCardFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadingLayout = findViewById(R.id.loadingLayout);
        balanceView = findViewById(R.id.balanceView);
        amountSpinner = findViewById(R.id.amountSpinner);
        rechargeButton = findViewById(R.id.rechargeButton);
        // Runs after every view is bound, because initView uses loadingLayout and amountSpinner
        // straight away.
        initView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_debit_card_recharge;
    }

    public void initView() {
        loadingLayout.showLoading();
        // zip waits for both requests and emits one pair, with balance data in a and payment
        // values in b. If either request fails, handleError gets the error and no pair is emitted.
        Observable.zip(
            NetworkManager.instance.api.getBalance().map(Balance::getData),
            NetworkManager.instance.api.getPaymentValues(),
            TwoHolder::create)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                result -> onResponse(result.a, result.b),
                this::handleError
            );

        RxView.clicks(findViewById(R.id.rechargeButton)).subscribe(viewClickEvent -> {
            int selectedItemPosition = amountSpinner.getSelectedItemPosition();
            // Position 1 sends the id of the second PaymentValue, turned into a string for the
            // request.
            performRecharge(Long.toString(paymentValues.getValues().get(selectedItemPosition).getId()));
        });
    }

    private void handleError(Throwable throwable) {
        loadingLayout.showRetry(throwable).getRetryButtonClickObservable().subscribe(v -> initView());
    }

    private void onResponse(BalanceData balanceData, PaymentValuesResponse paymentValuesResponse) {
        FragmentActivity activity = getActivity();
        // The response can arrive after the fragment has left its activity, so views are only
        // touched while it is still added.
        if (!isAdded() || activity == null) return;
        loadingLayout.hideLoading();
        balanceView.setText(balanceData.getMainBalance());
        paymentValues = paymentValuesResponse;
        // Only each value's display text goes into the spinner, in response order, so position i
        // still matches getValues().get(i).
        List<Object> values = new ArrayList<>(paymentValuesResponse.getValues().size());
        for (PaymentValue paymentValue : paymentValuesResponse.getValues()) {
            values.add(paymentValue.getValue());
        }
        amountSpinner.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, values));
    }

    private void performRecharge(String selected) {
        LoadingDialog loadingDialog = new LoadingDialog(getContext());
        // just(null) makes the loading dialog appear on subscription, before switchMap starts the
        // recharge request.
        Observable.just(null)
            .doOnNext(r -> loadingDialog.showLoading())
            .switchMap(r -> NetworkManager.instance.api.rechargeDebit(selected))
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                response -> {
                    // Only status "2" or "20" counts as accepted. An empty body or any other
                    // status shows the generic message dialog instead.
                    if (response.body() != null && ("2".equals(response.body().getStatus()) || "20".equals(response.body().getStatus()))) {
                        loadingDialog.dismiss();
                        handleBankWebView(response, loadingDialog);
                    } else {
                        loadingDialog.showError(null, R.string.scr_5_5_1_2_message_dialog);
                    }
                },
                loadingDialog::showErrorLocalised
            );
    }

    private void handleBankWebView(Response<AddCreditCardResponse> response, LoadingDialog loadingDialog) {
        DebitWebFormFragment instance = DebitWebFormFragment.newInstance(response.body().getHtml());
        // The order ID comes from this same recharge response, so the confirmation refers to the
        // form that was shown.
        instance.setCallback(() -> confirmDebit(response.body().getOrderID()));
        if (getChildFragmentManager() != null) {
            instance.show(getChildFragmentManager(), DebitWebFormFragment.TAG);
        }
    }

    private void confirmDebit(String orderId) {
        LoadingDialog loadingDialog = new LoadingDialog(getContext());
        // The selection is read when confirmation starts, and its text goes into the success
        // message.
        int selectedItemPosition = amountSpinner.getSelectedItemPosition();
        String selectedString = amountSpinner.getAdapter().getItem(selectedItemPosition).toString();
        // showLoading returns an observable here. Its emission starts confirmDC, whose result is
        // ignored, then a fresh balance request, so only the balance reaches the subscriber.
        loadingDialog.showLoading()
            .switchMap(r -> NetworkManager.instance.api.confirmDC(orderId))
            .switchMap(r -> NetworkManager.instance.api.getBalance())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(balance -> {
                // Shows the remaining balance, whereas onResponse shows the main balance.
                balanceView.setText(balance.getData().getRemainingBalance());
                String message = getString(R.string.scr_5_5_1_1_1_message_dialog, selectedString);
                loadingDialog.showMessage(getString(R.string.general_success), message);
                loadingDialog.getDialog().setOnDismissListener(dialogInterface -> {
                });
            }, loadingDialog::showErrorLocalised);
    }
}
