/*
 * Screen offering redemption of a fixed promo code: tapping redeem shows a loading dialog, calls
 * the redeem API with the current language, and reports the outcome in that dialog. Close, or
 * dismissing the success message, ends it with RESULT_OK.
 */
package com.dallerel.friendi.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.jakewharton.rxbinding.view.RxView;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The Promo Bonus activity.
 */
public class PromoBonusActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, PromoBonusActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_bonus);

        initUI();
    }

    private void initUI() {
        // Closing also returns RESULT_OK, so a caller cannot tell a skipped bonus from a redeemed
        // one.
        RxView.clicks(findViewById(R.id.close)).subscribe(aVoid -> setResultAndFinish());
        // Each tap builds its own LoadingDialog and request chain.
        RxView.clicks(findViewById(R.id.redeemButton)).subscribe(aVoid -> redeemPromoCodeBonus());
    }

    private void redeemPromoCodeBonus() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        // The redeem call is chained on what showLoading emits, and replies move to the main
        // thread before dialogs or finish are touched.
        loadingDialog.showLoading()
                .switchMap(aVoid ->
                        NetworkManager.instance.api
                                .redeemPromo(3, "10MBLoginBonus", LanguageSetting.getLanguage(this).getLanguage()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(redeemResponse -> {
                    // IsSuccess false (e.g. already redeemed) shows the server's error and stays.
                    if (Boolean.FALSE.equals(redeemResponse.getData().getResponse().getIsSuccess())) {
                        loadingDialog.showError(null, redeemResponse.getData().getResponse().getErrorMessage());
                        return;
                    }
                    // Also reached when IsSuccess is null, since Boolean.FALSE.equals(null) is
                    // false.
                    loadingDialog.showMessage(null, getString(R.string.scr_2_1_4_1_message_dialog));
                    // Attached after the message is shown, so the screen closes only once the user
                    // dismisses it.
                    loadingDialog.getDialog().setOnDismissListener(dialog -> setResultAndFinish());
                }, loadingDialog::showErrorLocalised);
    }

    private void setResultAndFinish() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
