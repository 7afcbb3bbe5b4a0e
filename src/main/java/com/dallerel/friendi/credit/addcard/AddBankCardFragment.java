/*
 * Collects card details, checks them and registers the card through a chain of network calls. Each
 * input clears its error on edit, the number also drives the brand icon, and the expiry is filled
 * by a month-year picker that also stores a compact form in expiryDate. On the add button, addCard
 * validates the input and requests a card alias through payFortNetwork, and sendCardAlias posts
 * the returned token name. A status of "2" opens a 3-D Secure web form whose result goes to
 * confirmCC, and both success paths end in onDone.
 */
package com.dallerel.friendi.credit.addcard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.payfort.PayFortNetwork;
import com.dallerel.friendi.network.request.PayFortRequest;
import com.dallerel.friendi.network.response.credit.addcard.AddCreditCardResponse;
import com.dallerel.friendi.util.CreditCardValidator;
import com.dallerel.friendi.util.DialogManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.datepicker.MonthYearPickerDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.Locale;
import java.util.UUID;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class AddBankCardFragment extends BaseFragment {

    private Operation operation;

    private final PayFortNetwork payFortNetwork = new PayFortNetwork();

    private ImageView ccIconImageView;
    private TextInputEditText cardCvcInput;
    private Button creditCardAddButton;
    private TextInputLayout cardNumberTextInputLayout;
    private TextInputLayout cardNameHolderTextInputLayout;
    private TextInputLayout cardExpiryDateTextInputLayout;
    private TextInputLayout cardCVCTextInputLayout;
    /**
     * Expiry in MM/YY form as set by the picker; addCard sends this value, not the field's shown
     * text.
     */
    private String expiryDate;
    // The card requests in flight; cleared with the view so no answer reaches a gone screen.
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The operation is stored as a Serializable under "operation" and onViewCreated reads it back
     * from the arguments. The fragment therefore has to be created here rather than through a bare
     * constructor.
     */
    public static AddBankCardFragment newInstance(Operation operation) {

        Bundle args = new Bundle();
        args.putSerializable("operation", operation);

        AddBankCardFragment fragment = new AddBankCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_add_bank_card;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        operation = (Operation) getArguments().getSerializable("operation");
        // The picked expiry is saved alongside the field's shown text, so both come back together.
        if (savedInstanceState != null) {
            expiryDate = savedInstanceState.getString("expiryDate");
        }

        ccIconImageView = findViewById(R.id.ccIcon);
        cardCvcInput = findViewById(R.id.cardCvcInput);
        creditCardAddButton = findViewById(R.id.creditCardAddButton);
        ccIconImageView.setVisibility(View.GONE);

        initCreditCardNumberInput();
        initCardNameHolderInput();
        initCardExpiryDateInput();
        initCardCvvInput();
        initCvcMoreInfoView();

        // The click is routed by operation; only ADD_CARD starts the addCard network flow.
        RxView.clicks(findViewById(R.id.creditCardAddButton)).subscribe(aVoid -> {
            if (operation.equals(Operation.ADD_CARD)){
                addCard();
            }
            else if (operation.equals(Operation.MAKE_PAYMENT)){
                Toast.makeText(getActivity(), "here we go :)", Toast.LENGTH_SHORT).show();
            }

        } );
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("expiryDate", expiryDate);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptions.clear();
    }

    private void initCreditCardNumberInput() {
        cardNumberTextInputLayout = findViewById(R.id.cardNumberInputLayout);
        if (LanguageSetting.getLanguage(getContext()).getLanguage().equals("ar")) {
            cardCvcInput.setTextDirection(View.TEXT_DIRECTION_RTL);
            cardNumberTextInputLayout.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        cardNumberTextInputLayout.getEditText().addTextChangedListener(new FourDigitCardFormatWatcher());
        // There are two subscriptions on the number text: this one clears the error set by
        // addCard, and the next updates the brand icon. RxBinding's textChanges emits the current
        // text on subscribe, so the icon check also runs once at setup.
        RxTextView.textChanges(cardNumberTextInputLayout.getEditText())
                .subscribe(__ -> cardNumberTextInputLayout.setError(null));
        RxTextView.textChanges(cardNumberTextInputLayout.getEditText())
                .subscribe(text -> checkCreditCardType(text.toString()));
    }

    private void checkCreditCardType(String text) {
        final CreditCardValidator.CreditCardType creditCardType =
                CreditCardValidator.getCreditCardType(text.replaceAll(" ", ""));
        // An unrecognised number clears and hides the brand icon; a recognised one shows it.
        if (creditCardType == null) {
            ccIconImageView.setImageBitmap(null);
        } else {
            ccIconImageView.setImageResource(creditCardType.getIcon());
        }
        ccIconImageView.setVisibility(creditCardType == null ? View.GONE : View.VISIBLE);
    }

    private void initCardNameHolderInput() {
        cardNameHolderTextInputLayout = findViewById(R.id.cardHolderNameInputLayout);
        RxTextView.textChanges(cardNameHolderTextInputLayout.getEditText())
                .subscribe(__ -> cardNameHolderTextInputLayout.setError(null));
    }

    private void initCardExpiryDateInput() {
        cardExpiryDateTextInputLayout = findViewById(R.id.cardExpiryDateInputLayout);
        RxTextView.textChanges(cardExpiryDateTextInputLayout.getEditText())
                .subscribe(__ -> cardExpiryDateTextInputLayout.setError(null));

        //disable long click on expiry date edittext
        cardExpiryDateTextInputLayout.getEditText().setLongClickable(false);

        // Each tap on the field opens a new picker dialog, and its result is written to both the
        // field and expiryDate.
        RxView.clicks(cardExpiryDateTextInputLayout.getEditText())
                .subscribe(aVoid -> showExpiryDatePicker());
    }

    private void initCardCvvInput() {
        cardCVCTextInputLayout = findViewById(R.id.cardCvcInputLayout);
        RxTextView.textChanges(cardCVCTextInputLayout.getEditText())
                .subscribe(__ -> cardCVCTextInputLayout.setError(null));
    }

    private void initCvcMoreInfoView() {
        RxView.clicks(findViewById(R.id.cvcMoreInfoView))
                .subscribe(__ -> showCvcMoreInfoDialog());
    }

    private void addCard() {

        // The checks run in order and stop at the first failure, so one tap marks at most one
        // field. That field's error clears on its next edit.
        final String number = cardNumberTextInputLayout.getEditText().getText().toString();
        final String cardNumber = number.replaceAll(" ", "");
        // After spaces are removed the number needs at least 16 characters, so "4111 1111 1111
        // 111" becomes 15 characters and is rejected.
        if (cardNumber.isEmpty() || cardNumber.length() < 16) {
            cardNumberTextInputLayout.setError(getString(R.string.general_error_required_field));
            return;
        }

        final String cardHolder = cardNameHolderTextInputLayout.getEditText().getText().toString();
        // The holder name needs three non-space characters: "A B" strips to "AB", length 2, and
        // fails. The name is still sent with its spaces.
        if (cardHolder.replaceAll(" ", "").isEmpty() || cardHolder.replaceAll(" ", "").length() < 3) {
            cardNameHolderTextInputLayout.setError(getString(R.string.general_error_required_field));
            return;
        }

        // This local shadows the expiryDate field. It only checks that the field shows something;
        // the value sent is the field's MM/YY form from the picker.
        final String expiryDate = cardExpiryDateTextInputLayout.getEditText().getText().toString().replaceAll(" ", "");
        if (expiryDate.isEmpty()) {
            cardExpiryDateTextInputLayout.setError(getString(R.string.general_error_required_field));
            return;
        }

        final String expireCardDate = this.expiryDate;

        final String CVC = cardCVCTextInputLayout.getEditText().getText().toString();
        // The CVC follows the same rule as the holder name: at least three characters once spaces
        // are removed.
        if (CVC.replaceAll(" ", "").isEmpty() || CVC.replaceAll(" ", "").length() < 3) {
            cardCVCTextInputLayout.setError(getString(R.string.general_error_required_field));
            return;
        }

        final LoadingDialog dialog = new LoadingDialog(getContext());

        // Each attempt gets a new random merchant reference. The parameters are signed by
        // getRequestedParamsWithShaSign when the call is made.
        final PayFortRequest request = PayFortRequest.builder()
                .holderName(cardHolder)
                .cardNumber(cardNumber)
                .expiryDate(expireCardDate)
                .cvc(CVC)
                .merchantReference(UUID.randomUUID().toString())
                .build();

        // Starting from just(null) puts showLoading inside the chain, so the loading dialog opens
        // on subscription and the alias call follows it. Results are handled on the main thread
        // because they update dialogs.
        subscriptions.add(Observable.just(null)
                .doOnNext(o -> dialog.showLoading())
                .switchMap(o -> payFortNetwork.api.generateAliasWithOptions(request.getRequestedParamsWithShaSign()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
            if (response.isSuccessful()) {
                // The token name is read from the query of the request behind the raw response,
                // which in OkHttp is the last request after redirects. An empty or missing value
                // counts as a failure.
                String url = response.raw().request().url().queryParameter("token_name");
                if (TextUtils.isEmpty(url)) {
                    dialog.showError(null, R.string.scr_5_5_2_1_message_dialog);
                } else {
                    sendCardAlias(url, dialog);
                }
            } else {
                dialog.showError(null, R.string.scr_5_5_2_1_message_dialog);
            }
        }, dialog::showTestError));
    }

    private void sendCardAlias(String tokenName, LoadingDialog dialog) {

        subscriptions.add(NetworkManager.instance.api.addCreditCardAlias(tokenName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            if (response.isSuccessful()) {
                                //handle responses
                                if (response.body() != null && "2".equals(response.body().getStatus())) {
                                    dialog.dismiss();
                                    handle3DSecureResponse(response, dialog);
                                } else {
                                    dialog.showMessage(R.string.general_success, R.string.scr_5_5_2_3_message_dialog);
                                    // The listener is set on the dialog returned by getDialog
                                    // after showMessage, so closing the success message is what
                                    // triggers onDone.
                                    dialog.getDialog().setOnDismissListener(dialogInterface -> onDone());
                                }
                            } else {
                                dialog.showError(null, R.string.cc_alias_error);
                            }
                        },
                        dialog::showConnectionError
                ));
    }

    private void handle3DSecureResponse(Response<AddCreditCardResponse> response, LoadingDialog dialog) {
        // The body's html goes to the form, and its callback delivers the merchant reference and
        // status from the form's result.
        ThreeDSecureWebFormFragment fragment = ThreeDSecureWebFormFragment.newInstance(response.body().getHtml());
        fragment.setCallback((merchantReference, status) -> {
            // Both "02" and "2" count as approved. Any other status reuses the earlier loading
            // dialog to show the failure.
            if ("02".equals(status) || "2".equals(status)) {
                confirmCC(merchantReference, status);
            } else {
                dialog.showError(null, R.string.scr_5_5_2_1_message_dialog);
            }
        });
        if (getChildFragmentManager() != null) {
            fragment.show(getChildFragmentManager(), ThreeDSecureWebFormFragment.TAG);
        }
    }

    private void confirmCC(String referenceNumber, String status) {
        final LoadingDialog dialog = new LoadingDialog(getContext());
        // Here showLoading returns an observable that serves as the chain's source, so confirmCc
        // starts once the loading dialog is up. Every emitted value is treated as success, and
        // only errors reach showConnectionError.
        subscriptions.add(dialog.showLoading()
                .switchMap(v -> NetworkManager.instance.api.confirmCc(referenceNumber, status))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    dialog.showMessage(R.string.general_success, R.string.scr_5_5_2_3_message_dialog);
                    dialog.getDialog().setOnDismissListener(dialogInterface -> onDone());
                }, dialog::showConnectionError));
    }

    private void showExpiryDatePicker() {
        MonthYearPickerDialog pickerDialog = new MonthYearPickerDialog();
        pickerDialog.setListener((view, year, month, dayOfMonth) -> {
            // The field shows month/year without padding, while expiryDate keeps a two-digit MM/YY
            // form. For example, month 3 and year 2027 give "3/2027" on screen and "03/27" to
            // send.
            cardExpiryDateTextInputLayout.getEditText().setText(String.format(Locale.US, "%d/%d", month, year));
            expiryDate = String.format(Locale.US, "%02d/%02d", month, year % 100);
        });
        pickerDialog.show(getChildFragmentManager(), "date_dialog");
    }

    private void showCvcMoreInfoDialog() {
        AlertDialog.Builder builder = DialogManager.newBuilder(getContext());
        builder.setView(R.layout.dialog_cvc_info);
        builder.setPositiveButton(R.string.done, null);
        builder.show();
    }

    /**
     * A parent fragment that implements AddCardCallback keeps control of the screen; otherwise the
     * host activity, such as AddBankCardActivity, is closed.
     */
    private void onDone() {
        if (getParentFragment() instanceof AddCardCallback) {
            ((AddCardCallback) getParentFragment()).onCardAdded();
        } else {
            getActivity().finish();
        }
    }

    public enum Operation {
        ADD_CARD,
        MAKE_PAYMENT

    }

    public interface AddCardCallback {
        void onCardAdded();
    }

}
