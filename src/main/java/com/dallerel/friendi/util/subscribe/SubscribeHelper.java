/*
 * Buys a bundle for a card through the network API while a loading dialog is shown, then shows a
 * success message chosen by the card's service id, or an error. A no-credit error code opens a
 * recharge prompt instead of the connection error. A separate confirmation dialog, exposed as an
 * Observable, emits one BuyBundleModel carrying whether the user chose to buy and the auto-renew
 * choice. The Callback reports the purchase outcome back to the caller.
 */
package com.dallerel.friendi.util.subscribe;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.ErrorResponse;
import com.dallerel.friendi.network.response.rates.Card;
import com.dallerel.friendi.recharge.RechargeMainActivity;
import com.dallerel.friendi.util.DialogManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.ResourcesKt;
import com.dallerel.friendi.util.TrackingUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class SubscribeHelper {
    /**
     * Starts the request at once and returns nothing; the outcome reaches the caller only through
     * the listener.
     */
    public static void subscribe(final Context context, final Card card, final boolean autoRenew, final Callback listener) {

        final LoadingDialog loadingDialog = new LoadingDialog(context);

        // The dummy item exists only to show the loading dialog before the API call is made.
        // doOnEach dismisses it on every notification, whether success, error or completion.
        // observeOn moves the handlers below to the main thread so they can touch the dialogs.
        Observable.just(null).doOnNext(o -> loadingDialog.showLoading()).switchMap(o -> NetworkManager.instance.api
                .subscribeBundle(LanguageSetting.getLanguage(context).getLanguage(), card.getServiceId(), autoRenew))
                .doOnEach(done -> loadingDialog.dismiss())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // If the localized title is null or empty, the card's plain title is used
                    // instead.
                    String title = ResourcesKt.localize(card.getLocalizedTitleKeyName(), context);

                    if(title == null || title.isEmpty()) {
                        title = card.getTitle();
                    }
                    // The literal is compared first, so a null service id falls through without
                    // throwing. Id "100" gets the calls message with the title, "114" and "1003"
                    // get the payg message with no title, and any other id gets the generic
                    // message with the title.
                    if("100".equalsIgnoreCase(card.getServiceId())) {
                        loadingDialog.showMessage(context.getString(R.string.general_success),
                                context.getString(R.string.general_message_success_calls_dialog, title));
                    } else {
                        if ("114".equalsIgnoreCase(card.getServiceId())
                                || "1003".equalsIgnoreCase(card.getServiceId())) {
                            loadingDialog.showMessage(context.getString(R.string.general_success),
                                    context.getString(R.string.general_message_success_payg_dialog));
                        } else {
                            loadingDialog.showMessage(context.getString(R.string.general_success),
                                    context.getString(R.string.general_message_success_dialog, title));
                        }
                    }

                    // onSuccess fires only when the user dismisses the success message, not when
                    // the response arrives.
                    loadingDialog.getDialog().setOnDismissListener(dialog -> {
                        listener.onSuccess();
                    });
                }, e -> {

                    // An HTTP error body is parsed into an ErrorResponse. Any other failure goes
                    // straight to the connection error.
                    if (e instanceof HttpException) {
                        final ErrorResponse error = NetworkManager.instance.getError(((HttpException) e).response());

                        // For code -180 the error is logged to Crashlytics and the recharge prompt
                        // is shown, and listener.onError is not called on this path.
                        if (error.getCode() == -180) /*no_credit*/ {
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                            showNotEnoughCreditDialog(context, error.getError());
                        } else {
                            listener.onError();
                            loadingDialog.showConnectionError(e);
                        }
                    }  else {
                        listener.onError();
                        loadingDialog.showConnectionError(e);
                    }
                });
    }

    /**
     * The message argument is overwritten with a fixed resource string, so the text passed in is
     * never shown.
     */
    public static void showNotEnoughCreditDialog(Context context, String message) {
        message = context.getString(R.string.error_no_buy_balance);

        AlertDialog.Builder builder = DialogManager.newBuilder(context);
        builder.setMessage(message);
        builder.setTitle(R.string.general_error);
        builder.setNegativeButton(R.string.general_action_cancel, null);
        // Recharge opens the recharge screen. Cancel has no listener and only closes the dialog.
        builder.setPositiveButton(R.string.general_action_recharge, (dialog, which) -> RechargeMainActivity.start(context));

        builder.show();
    }

    public static Observable<BuyBundleModel> showBuyBundleDialog(Context context, Card assignedBundleCard) {
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);

        // The dialog is built and shown on subscription, so each subscriber gets its own dialog.
        // Either button emits exactly one model and then completes.
        return Observable.create(subscriber -> {
            boolean isRenewable = assignedBundleCard.getIsRenewable();

            final View dialogView = View.inflate(new ContextThemeWrapper(context, R.style.FriendiTheme), R.layout.dialog_buy_bundle, null);
            final TextView message = dialogView.findViewById(R.id.text1);

            String cardName = ResourcesKt.localize(assignedBundleCard.getLocalizedTitleKeyName(), context);

            // The message is formatted with the localized name, or the title as a fallback, and
            // the bundle cost with its currency.
            message.setText(context.getString(R.string.scr_4_1_2_message_dialog, (cardName == null || cardName.isEmpty() ? assignedBundleCard.getTitle() : cardName), assignedBundleCard.getBundle().getCostWithCurrency()));

            final CheckBox checkBox1 = dialogView.findViewById(R.id.checkbox1);

            // Checked means re-buy is off, so checking logs an event ending in OFF and unchecking
            // logs one ending in ON. For example, a type name of "Data" when checked gives
            // "Plans_Rates_Data_Re_Buy_OFF". The listener is attached before the forced check
            // below, so that check also logs OFF if the box was unchecked.
            checkBox1.setOnCheckedChangeListener((buttonView, isChecked) -> {

                String event = "Plans_Rates_" + assignedBundleCard.getTypeName() + "_Re_Buy_";

                if (isChecked) {
                    TrackingUtil.logEvent(event + "OFF", "Plans & Rates", assignedBundleCard.getTitle(), String.valueOf(assignedBundleCard.getServiceId()));
                } else {
                    TrackingUtil.logEvent(event + "ON", "Plans & Rates", assignedBundleCard.getTitle(), String.valueOf(assignedBundleCard.getServiceId()));
                }
            });

            // For non-renewable cards the checkbox is hidden and left checked. Checked means re-buy
            // off, so Buy passes the unchecked state as autoRenew.
            if (!isRenewable) {
                checkBox1.setChecked(true);
                checkBox1.setVisibility(View.GONE);
            }

            final AlertDialog.Builder builder = DialogManager.newBuilder(context);
            builder.setView(dialogView);
            builder.setTitle(R.string.scr_4_1_2_title_dialog);

            builder.setNegativeButton(R.string.general_action_cancel, (dialog, which) -> {
                TrackingUtil.logEvent("Plans_Rates_" + assignedBundleCard.getTypeName() + "_BUY_CANCEL", "Plans & Rates", assignedBundleCard.getTitle(), String.valueOf(assignedBundleCard.getServiceId()));

                // Cancel emits proceed false and autoRenew false.
                subscriber.onNext(new BuyBundleModel(false, false));
                subscriber.onCompleted();
            });

            builder.setPositiveButton(R.string.general_action_buy, (dialog, which) -> {
                TrackingUtil.logEvent("Plans_Rates_" + assignedBundleCard.getTypeName() + "_BUY_OK", "Plans & Rates", assignedBundleCard.getTitle(), String.valueOf(assignedBundleCard.getServiceId()));

                // Buy sends autoRenew as the inverse of the box. A non-renewable card is always
                // checked, so it always gets autoRenew false.
                subscriber.onNext(new BuyBundleModel(true, !checkBox1.isChecked()));
                subscriber.onCompleted();
            });

            builder.show();
        });
    }

    /**
     * Immutable result of the confirmation dialog.
     */
    public static class BuyBundleModel {
        public final boolean proceed;
        public final boolean autoRenew;

        public BuyBundleModel(boolean proceed, boolean autoRenew) {
            this.proceed = proceed;
            this.autoRenew = autoRenew;
        }
    }

    /**
     * onSuccess runs after the success message is closed. onError runs on every failure except the
     * no-credit code.
     */
    public interface Callback {
        void onSuccess();
        void onError();
    }
}
