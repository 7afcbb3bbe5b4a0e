/*
 * Lets the user add a chosen amount to their balance from a saved bank card, guarded by a one-time
 * password. newInstance packs the card, balance and payment values into arguments, and onCreate
 * unpacks them. onViewCreated fills the balance label and amount spinner, then shows either the
 * card details or a prompt to pick a card. Pressing recharge first asks the server for an OTP and
 * opens a dialog that collects it. The dialog then calls performRecharge, which submits the
 * recharge, reloads the balance and finishes the host activity with RESULT_OK once the success
 * message is dismissed.
 */
package com.dallerel.friendi.recharge.credit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.credit.cardslist.BankCardsListActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.credit.bankcardlist.BankCard;
import com.dallerel.friendi.network.response.credit.paymentvalues.PaymentValue;
import com.dallerel.friendi.network.response.credit.paymentvalues.PaymentValuesResponse;
import com.dallerel.friendi.network.response.dashboard.BalanceData;
import com.dallerel.friendi.util.DialogManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.UserManager;
import com.dallerel.friendi.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class BankCardRechargeFragment extends BaseFragment {

    /**
     * bankCard may be null: the parent fragment passes null when the user has active cards but
     * none is marked default, and that leads to the no-card layout. All three values travel as
     * Serializable arguments.
     */
    public static BankCardRechargeFragment newInstance(
            BankCard bankCard,
            BalanceData balance,
            PaymentValuesResponse paymentValues) {
        Bundle args = new Bundle();
        args.putSerializable("bank_card", bankCard);
        args.putSerializable("balance", balance);
        args.putSerializable("paymentValues", paymentValues);
        BankCardRechargeFragment fragment = new BankCardRechargeFragment();
        fragment.setArguments(args);
        return fragment;
    }
    private View noBankCardLayout;
    private View bankCardDetailsLayout;
    private ImageView creditCardIcon;
    private TextView cardNumberView;
    private TextView balanceView;
    private Spinner spinner;

    /**
     * The card being charged. It is null until one is supplied by the arguments or chosen in the
     * card list, and it is replaced on each successful return from that list.
     */
    private BankCard bankCard;
    private BalanceData balance;
    /**
     * Its getValues() list backs the spinner in the same order, so a spinner position indexes
     * straight into it.
     */
    private PaymentValuesResponse paymentValues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        bankCard = (BankCard) args.get("bank_card");
        balance = (BalanceData) args.get("balance");
        paymentValues = (PaymentValuesResponse) args.get("paymentValues");

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_bank_card_recharge;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        noBankCardLayout = findViewById(R.id.noBankCardLayout);
        bankCardDetailsLayout = findViewById(R.id.bankCardDetailsLayout);

        creditCardIcon = findViewById(R.id.creditCardIcon);
        cardNumberView = findViewById(R.id.cardNumberView);

        balanceView = findViewById(R.id.balanceView);
        balanceView.setText(Utils.getFormattedBalance(balance));
        spinner = findViewById(R.id.amountSpinner);
        // One label per payment value, in list order. performRecharge relies on this one-to-one
        // order to map the selected position back to a PaymentValue.
        List<String> amounts = new ArrayList<>(paymentValues.getValues().size());
        for (PaymentValue value : paymentValues.getValues()) {
            amounts.add(value.getValue());
        }
        spinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, amounts));

        invalidateBankCardDetails();

        RxView.clicks(findViewById(R.id.changeButton)).subscribe(v -> showBankCardListScreen());
        RxView.clicks(findViewById(R.id.rechargeButton)).subscribe(v -> recharge());
    }

    /**
     * Runs on first display and again after a card is picked, so it sets the visibility of both
     * layouts each time instead of assuming the starting state.
     */
    private void invalidateBankCardDetails() {
        System.out.println("bankCard = " + bankCard);
        if (bankCard == null) {
            showNoBankCardLayout();
            return;
        }
        noBankCardLayout.setVisibility(View.GONE);
        bankCardDetailsLayout.setVisibility(View.VISIBLE);

        // The card type is matched case-insensitively. Any type other than visa or mastercard
        // clears the icon, so a previous card's logo does not linger.
        if ("visa".equalsIgnoreCase(bankCard.getCardType())) {
            creditCardIcon.setImageResource(R.drawable.ic_card_list_visa);
        } else if ("mastercard".equalsIgnoreCase(bankCard.getCardType())) {
            creditCardIcon.setImageResource(R.drawable.ic_card_list_master);
        } else {
            creditCardIcon.setImageBitmap(null);
        }
        // Masking characters in either case are stripped, so "XXXXXXXXXXXX1234" becomes "1234"
        // before it goes into the format string.
        String number = bankCard.getCardNumber().replaceAll("X", "").replaceAll("x", "");
        String formattedCardNumber = getString(R.string.credit_card_number_format, number);
        cardNumberView.setText(formattedCardNumber);
    }

    private void showNoBankCardLayout() {
        noBankCardLayout.setVisibility(View.VISIBLE);
        bankCardDetailsLayout.setVisibility(View.GONE);

        RxView.clicks(findViewById(R.id.noBankCardButton)).subscribe(v->showBankCardListScreen());
    }

    private void showBankCardListScreen() {
        // 1001 is the request code that onActivityResult checks for.
        startActivityForResult(new Intent(getContext(), BankCardsListActivity.class), 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // Any other result, such as the user backing out, keeps the current card. The returned
            // card is read from the "bank_card" extra, the same key used for the arguments.
            if (resultCode == Activity.RESULT_OK) {
                bankCard = (BankCard) data.getExtras().get("bank_card");
                invalidateBankCardDetails();
            }
        }
    }

    private void recharge() {
        LoadingDialog loadingDialog = new LoadingDialog(getContext());
        // The OTP request uses the logged-in user's number and the amount label selected now; the
        // same label later appears in the confirmation text.
        String mobileNumber = UserManager.get().getLoginResponse().getData().getNumber();
        int position = spinner.getSelectedItemPosition();
        String amountText = spinner.getAdapter().getItem(position).toString();

        Observable.just(null)
                .doOnNext(v -> loadingDialog.showLoading())
                .switchMap(v -> NetworkManager.instance.api.requestOTP( mobileNumber, "Recharge", amountText))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    loadingDialog.dismiss();

                    AlertDialog.Builder builder = DialogManager.newBuilder(getContext());
                    builder.setView(R.layout.dialog_request_otp);
                    builder.setTitle(R.string.otp_title);
                    // These listeners are null here and replaced in the show listener below. A
                    // button listener given through the builder dismisses the dialog on every
                    // click, whereas one set directly on the button lets an empty OTP keep the
                    // dialog open with an error.
                    builder.setPositiveButton(R.string.general_action_confirm, null);
                    builder.setNegativeButton(R.string.general_action_cancel, null);
                    Dialog dialog = builder.create();
                    dialog.setOnShowListener(dialogInterface -> {
                        AlertDialog dlg = (AlertDialog) dialogInterface;
                        TextView messageTextView = dlg.findViewById(R.id.otp_message);
                        Button confirmBtn = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
                        TextInputLayout otpInputLayout = dlg.findViewById(R.id.otpInputLayout);
                        EditText otpView = otpInputLayout.getEditText();

                        String message = getString(R.string.recharge_confirmation_dialog, amountText) + "\n\n" + getString(R.string.otp_msg);
                        messageTextView.setText(message);

                        // Clearing the error on each keystroke removes the "required" message as
                        // soon as the user starts typing.
                        RxTextView.textChanges(otpView).subscribe(sequence -> otpInputLayout.setError(null));
                        confirmBtn.setOnClickListener(b -> {
                            String otpCode = otpView.getText().toString();
                            if (TextUtils.isEmpty(otpCode)) {
                                otpInputLayout.setError(getString(R.string.general_error_required_field));
                            } else {
                                dialogInterface.dismiss();
                                performRecharge(otpCode);
                            }
                        });
                    });
                    dialog.show();
                }, error->{
                    // HTTP errors carry a server response that is parsed into a readable message;
                    // any other error is shown as a connection error.
                    if (error instanceof HttpException) {
                        loadingDialog.showResponseError(error, NetworkManager.instance.getError(((HttpException) error).response()));
                    } else {
                        loadingDialog.showConnectionError(error);
                    }
                });
    }

    /**
     * Submits the recharge with the entered OTP, then chains a balance request so the label shows
     * the server's new figure. Nothing happens if no card is set.
     */
    private void performRecharge(String otpCode) {
        if (bankCard == null) {
            return;
        }
        int position = spinner.getSelectedItemPosition();
        String selectedAmount = spinner.getAdapter().getItem(position).toString();
        // The id sent to bankCardRechargeNow is the selected payment value's id, looked up at the
        // same spinner position as the amount label.
        PaymentValue paymentValue = paymentValues.getValues().get(position);
        long cardId = paymentValue.getId();
        LoadingDialog loadingDialog = new LoadingDialog(getContext());

        Observable.just(null)
                .doOnNext(v -> loadingDialog.showLoading())
                .switchMap(v -> NetworkManager.instance.api.bankCardRechargeNow(Long.toString(cardId), otpCode))
                .switchMap(v -> NetworkManager.instance.api.getBalance())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(balance -> {
                    balanceView.setText(balance.getData().getRemainingBalance());
                    String message = getString(R.string.recharge_cc_success_format, selectedAmount);
                    loadingDialog.showMessage(getString(R.string.general_success), message);
                    // The host activity returns RESULT_OK and closes only after the user dismisses
                    // the success message.
                    loadingDialog.getDialog().setOnDismissListener(dialog->{
                        Activity activity = getActivity();
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    });

                }, error->{
                    if (error instanceof HttpException) {
                        loadingDialog.showResponseError(error, NetworkManager.instance.getError(((HttpException) error).response()));
                    } else {
                        loadingDialog.showConnectionError(error);
                    }
                });
    }
}
