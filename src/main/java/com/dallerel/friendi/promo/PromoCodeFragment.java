/*
 * Lets the user type a promo code and redeem it: redeemCode checks the input, then runs an
 * eligibility call followed by the redeem call in one Rx chain behind a LoadingDialog, showing the
 * server's message there. HTTP failures close that dialog and go to showRetryDialog, which picks
 * text by error code; other failures show a connection error. Cancel in the retry dialog switches
 * the host to its home item, so the host must be a HomeFriendiActivity.
 */
package com.dallerel.friendi.promo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.ErrorResponse;
import com.dallerel.friendi.util.DialogManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.ResourcesKt;
import com.dallerel.friendi.util.TrackingUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import retrofit2.HttpException;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The Promo code fragment.
 */

public class PromoCodeFragment extends BaseFragment {

    private TextInputLayout promoInputLayout;

    public static PromoCodeFragment newInstance() {
        return new PromoCodeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        promoInputLayout = findViewById(R.id.promoCodeInputLayout);
        // Any edit clears a shown error, such as the required-field one set by redeemCode.
        RxTextView.textChanges(promoInputLayout.getEditText())
                .subscribe(__ -> promoInputLayout.setError(null));

        // Every tap runs redeemCode afresh, with a new dialog and request chain.
        RxView.clicks(findViewById(R.id.redeemButton)).subscribe(__ -> redeemCode());
        initToolbar();
    }

    @Override public void onResume() {
        super.onResume();
        TrackingUtil.fireOpenPageEvent("Promo_Code");
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        activity.setSupportActionBar(toolbar);
        activity.setTitle(R.string.scr_10_1_header);
    }

    /**
     * We'll start redeem after isPromoEligible will be successful.
     */
    private void redeemCode() {
        // Sent as typed; TextUtils.isEmpty only rejects a zero-length string, so a code of spaces
        // still reaches the server.
        final String code = promoInputLayout.getEditText().getText().toString();
        if (TextUtils.isEmpty(code)) {
            promoInputLayout.setError(getString(R.string.general_error_required_field));
            return;
        }

        LoadingDialog dialog = new LoadingDialog(getContext());
        // The eligibility reply is ignored; if that call errors, switchMap passes the error on,
        // the redeem call never runs, and showErrorDialog handles it.
        dialog.showLoading()
                .switchMap(aVoid -> NetworkManager.instance.api.isPromoEligible(1))
                .switchMap(aVoid -> NetworkManager.instance.api
                        .redeemPromo(1, code, LanguageSetting.getLanguage(getContext()).getLanguage()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A 200 reply can still turn the code down: IsSuccess false carries the
                    // server's error message, and the code is kept for correcting.
                    if (Boolean.FALSE.equals(response.getData().getResponse().getIsSuccess())) {
                        dialog.showError(null, response.getData().getResponse().getErrorMessage());
                        return;
                    }
                    dialog.showMessage(null, response.getData().getResponse().getSuccessMessage());
                    // Clearing the field after success also fires the text-change subscription,
                    // which resets the input error.
                    promoInputLayout.getEditText().setText(null);
                }, e -> showErrorDialog(dialog, e));
        // Logged right after subscribing, before any reply, for each tap that passes the empty
        // check.
        TrackingUtil.logEvent("Promo_Code_Redeem", "Promo Code", "Click Redeem Button", "Redeem");
    }

    private void showErrorDialog(LoadingDialog dialog, final Throwable throwable) {
        // Only HTTP status failures are parsed into an ErrorResponse; anything else, such as no
        // connection, gets the dialog's connection error.
        if (throwable instanceof HttpException) {
            dialog.dismiss();
            ErrorResponse error = NetworkManager.instance
                    .getError(((HttpException) throwable).response());
            showRetryDialog(error);
        } else {
            dialog.showConnectionError(throwable);
        }
    }

    @Override protected int getLayoutRes() {
        return R.layout.fragment_promo;
    }

    private void showRetryDialog(ErrorResponse response) {
        Context context = getContext();
        AlertDialog.Builder builder = DialogManager.newBuilder(context);
        String message;
        // Two codes have dedicated texts; others try a localized string looked up by the
        // response's key.
        switch (response.getCode()){
            case -195:
                message = getString(R.string.error_195);
                break;
            case -197:
                message = getString(R.string.error_197);
                break;
            default:
                message = ResourcesKt.localize(response.lokalizationKey(), context);
                // An empty localization falls back to the raw error minus its first "Error - "
                // plus the code, e.g. "Error - Bad code" with code -100 gives "Bad code  -100";
                // any exception, such as a null error text, ends on error_180.
                if (message.isEmpty()) {
                    try {
                        message = response.getError().replaceFirst("Error - ", "") + "  " + response.getCode();
                    } catch (Exception e) {
                        message = context.getString(R.string.error_180);
                    }
                }
                break;
        }
        builder.setMessage(message);
        builder.setNegativeButton(R.string.general_action_cancel, (dialog, which) -> navigateBackToDashboard());
        // With no listener Retry only closes the dialog; the user must tap redeem again.
        builder.setPositiveButton(R.string.general_action_retry, null);
        builder.show();
    }

    private void navigateBackToDashboard() {
        // A host other than HomeFriendiActivity throws ClassCastException here.
        HomeFriendiActivity activity = (HomeFriendiActivity) getActivity();
        activity.onNavigationItemSelected(R.id.nav_home);
        // The home item is marked checked 500 ms later via a runnable posted to the navigation
        // view.
        activity.getNavigationView()
                .postDelayed(() -> activity.getNavigationView().setCheckedItem(R.id.nav_home), 500);
    }
}
