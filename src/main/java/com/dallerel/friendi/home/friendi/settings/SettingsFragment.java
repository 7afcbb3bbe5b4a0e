/*
 * Drives the settings screen. It loads the user's profile into a cached copy, binds each settings
 * row to a tracked click handler and writes changes back through one save call. Missed-call
 * notifications, customer care language and messaging language are saved by sending all four
 * profile settings: the one being changed, plus the cached values for the rest. Language choices
 * open SingleChoiceActivity for a result, and onActivityResult turns the chosen index back into a
 * language code. The app language goes to the host activity, and logout clears the local login
 * after a confirmation dialog.
 */
package com.dallerel.friendi.home.friendi.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;
import com.dallerel.friendi.about.AboutAppActivity;
import com.dallerel.friendi.about.TermsAndConditionsActivity;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.common.SingleChoiceActivity;
import com.dallerel.friendi.credit.cardslist.BankCardsListActivity;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.home.friendi.transferpassword.CreditTransferPasswordActivity;
import com.dallerel.friendi.login.LoginActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.profile.ProfileResponse;
import com.dallerel.friendi.util.DialogManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.ShareUtil;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.UserManager;
import com.dallerel.friendi.util.Utils;
import com.jakewharton.rxbinding.view.RxView;

import java.util.Arrays;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SettingsFragment extends BaseFragment {

    /**
     * Request codes tell onActivityResult which picker returned, so each must be distinct.
     */
    private static final int REQUEST_MESSAGING_LANGUAGE = 1001;
    private static final int REQUEST_CUSTOMER_CARE_LANGUAGE = 1002;
    private static final int REQUEST_APP_LANGUAGE = 1003;

    private Switch missedCallsNotiSwitch;
    /**
     * Cached profile data, null until setData runs. The switch handler and the customer care and
     * messaging pickers read it, so they rely on the profile fetch having succeeded. Save
     * callbacks update it so later saves resend current values.
     */
    private ProfileResponse.Data profileResponse;
    private LoadingLayout loadingLayout;
    /**
     * Replaced on each fetchSettings call, including retries, and unsubscribed in onDestroyView.
     */
    private Subscription profileSubscription;

    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initToolbar();

        loadingLayout = findViewById(R.id.loadingLayout);
        missedCallsNotiSwitch = findViewById(R.id.missedCallsNotificationsSwitch);

        // Computed once and put in front of every tracked event name on this screen.
        String trackingPrefix = Utils.trackingNonFriendiExt();

        // CompoundButton toggles its state before the click listener runs, so isChecked here
        // already gives the new value the user chose.
        RxView.clicks(missedCallsNotiSwitch)
                .map(n -> missedCallsNotiSwitch.isChecked())
                .subscribe(this::onMissedCallsNotificationSwitchChecked);
        RxView.clicks(findViewById(R.id.customer_care_language)).subscribe(aVoid -> {
            TrackingUtil.logEvent(trackingPrefix + "Settings_Language_CC", "Settings", "Click \"Customer Care Language\"", "Customer Care Language");
            showCustomerCareLanguageDialog();
        });
        RxView.clicks(findViewById(R.id.messaging_language)).subscribe(aVoid -> {
            TrackingUtil.logEvent(trackingPrefix + "Settings_Language_SMS", "Settings", "Click \"Messaging Language\"", "Messaging Language");
            showMessagingLanguageDialog();
        });
        RxView.clicks(findViewById(R.id.app_language)).subscribe(aVoid -> {
            TrackingUtil.logEvent(trackingPrefix + "Settings_Language_App", "Settings", "Click \"App Language\"", "App Language");
            showAppLanguageDialog();
        });
        RxView.clicks(findViewById(R.id.aboutApp)).subscribe(aVoid -> {
            TrackingUtil.logEvent(trackingPrefix + "Settings_App", "Settings", "Click \"About the App\"", "About the App");
            showAboutAppScreen();
        });
        RxView.clicks(findViewById(R.id.termsAndConditions)).subscribe(aVoid -> {
            TrackingUtil.logEvent(trackingPrefix + "Settings_TC", "Settings", "Click \"Terms & Conditions\"", "Terms & Conditions");
            showTermsAndConditionsScreen();
        });
        RxView.clicks(findViewById(R.id.logoutButton)).subscribe(aVoid -> {
            TrackingUtil.logEvent(trackingPrefix + "Settings_Logout", "Settings", "Click \"Logout\" button", "LOGOUT");
            logout();
        });
        RxView.clicks(findViewById(R.id.shareMyNumber)).subscribe(aVoid -> {
            TrackingUtil.logEvent(trackingPrefix + "Settings_Share_MSISDN", "Settings", "Click \"Share My Number\"", "Share My Number");
            shareMyNumber();
        });
        RxView.clicks(findViewById(R.id.changeTransferPassword)).subscribe(aVoid -> showChangeCreditTransferPassword());
        View bankCardView = findViewById(R.id.bankCard);
        // When credit cards are disabled, the bank card row is hidden and gets no click handler at
        // all.
        if (!FriendiApp.creditCardEnabled()) {
            bankCardView.setVisibility(View.GONE);
        } else {
            RxView.clicks(findViewById(R.id.bankCard)).subscribe(aVoid -> {
                showBankCardsScreen();
            });
        }

        TextView fcmIDText = findViewById(R.id.fcmID);
        FriendiApp.getFcmID(getContext());
        fcmIDText.setVisibility(View.GONE);

        fetchSettings();
    }

    private void fetchSettings() {
        // Starting from just(null) makes the loading indicator show at subscription time, before
        // switchMap issues the profile request. Results are moved to the main thread before the
        // loading view is hidden and data is set. An error skips hideLoading and goes to
        // handleError, which swaps in the retry state.
        profileSubscription = Observable.just(null)
                .doOnNext(n -> loadingLayout.showLoading())
                .switchMap(n -> NetworkManager.instance.api.requestProfile())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(response -> loadingLayout.hideLoading())
                .subscribe(
                        this::setData,
                        this::handleError
                );
    }

    @Override
    public void onDestroyView() {
        // The profile request was started with the view, so it ends with it.
        profileSubscription.unsubscribe();
        super.onDestroyView();
    }

    private void handleError(Throwable error) {
        loadingLayout.showRetry(error);
        // Whatever the error, the retry button reloads the profile.
        loadingLayout.getRetryButtonClickObservable()
                .subscribe((aVoid) -> {
                    fetchSettings();
                });
    }

    private void setData(ProfileResponse response) {
        profileResponse = response.data;
        // setChecked does not fire the click stream, so showing the server value sends no save
        // request.
        missedCallsNotiSwitch.setChecked(response.data.missedCallNotificationStatus);
    }

    private void showTermsAndConditionsScreen() {
        TermsAndConditionsActivity.start(getContext());
    }

    private void showAboutAppScreen() {
        AboutAppActivity.start(getContext());
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).setTitle(R.string.scr_11_1_header);
    }

    private void logout() {
        // "No" is wired to the positive button and does nothing but dismiss. Only the negative
        // "Yes" button leads to performLogout.
        AlertDialog.Builder builder = DialogManager.newBuilder(getContext());
        builder.setMessage(R.string.scr_11_1_5_message_dialog);
        builder.setPositiveButton(R.string.general_action_no, null);
        builder.setNegativeButton(R.string.general_action_yes, (dialog, which) -> performLogout());
        builder.show();
    }

    private void performLogout() {
        // The server logout is fire-and-forget: its response is ignored and any error is only
        // printed. Local sign-out below goes ahead whatever the server does.
        NetworkManager.instance.api.logout()
                .subscribe(
                        response -> {
                        },
                        Throwable::printStackTrace
                );
        // Stored login is cleared first, then the stored FCM id is reset. The login screen is
        // opened before this activity finishes, so the user lands on login.
        UserManager.get().deleteLoginResponse();
        FriendiApp.setFcmID(getContext(), null);
        LoginActivity.start(getContext(), null);
        getActivity().finish();
    }

    private void showCustomerCareLanguageDialog() {
        String[] items = getResources().getStringArray(R.array.scr_11_1_1_lbl_language);
        // The stored spokenLanguage is in backend form, so its position in the backend array gives
        // the list index. For example, if it matches the third backend entry, index 2 is
        // preselected. An unknown value falls back to index 0.
        int selectedItem = Arrays.asList(getResources().getStringArray(R.array.customer_care_language_backend)).indexOf(profileResponse.spokenLanguage);
        if(selectedItem == -1) {
            selectedItem = 0;
        }
        Intent intent = SingleChoiceActivity.buildIntent(getContext(), getString(R.string.scr_11_1_1_header), items, selectedItem);
        startActivityForResult(intent, REQUEST_CUSTOMER_CARE_LANGUAGE);
    }

    private void showMessagingLanguageDialog() {
        String[] items = getResources().getStringArray(R.array.settings_messaging_languages);
        // Case-insensitive "ar" maps to index 0. Any other value, including "en", maps to index 1.
        int selectedItem = profileResponse.messagingLanguagePreference.equalsIgnoreCase("ar") ? 0 : 1;
        Intent intent = SingleChoiceActivity.buildIntent(getActivity(), getString(R.string.scr_11_1_2_header), items, selectedItem);
        startActivityForResult(intent, REQUEST_MESSAGING_LANGUAGE);
    }

    private void showAppLanguageDialog() {
        String[] items = getResources().getStringArray(R.array.settings_app_languages);
        // Codes map as ar to 0, en to 1, bn to 2 and hi to 3. Any other current language keeps the
        // default of 0.
        int selectedItem = 0;
        String currentLanguage = LanguageSetting.getLanguage(getContext()).getLanguage();
        if(currentLanguage.equalsIgnoreCase("ar")) {
            selectedItem = 0;
        } else if(currentLanguage.equalsIgnoreCase("en")) {
            selectedItem = 1;
        } else if(currentLanguage.equalsIgnoreCase("bn")) {
            selectedItem = 2;
        } else if(currentLanguage.equalsIgnoreCase("hi")) {
            selectedItem = 3;
        }
        Intent intent = SingleChoiceActivity.buildIntent(getActivity(), getString(R.string.scr_11_1_3_header), items, selectedItem);
        startActivityForResult(intent, REQUEST_APP_LANGUAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns before reading data, so no setting changes and super is not
        // called.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if (requestCode == REQUEST_MESSAGING_LANGUAGE) {
            Bundle extras = data.getExtras();
            int msgLangIndex = extras.getInt("selectedItem");
            // This mirrors showMessagingLanguageDialog: index 0 means "ar", every other index
            // means "en".
            if (msgLangIndex == 0) {
                onMessagingLanguageChanged("ar");
            } else {
                onMessagingLanguageChanged("en");
            }
        } else if (requestCode == REQUEST_CUSTOMER_CARE_LANGUAGE) {
            Bundle extras = data.getExtras();
            int customerCareLangIndex = extras.getInt("selectedItem");
            // The chosen index selects a short code from a parallel array. This relies on the
            // label, short and backend arrays sharing one order; for example, index 1 sends the
            // short code at position 1.
            String newLanguage = getResources().getStringArray(R.array.customer_care_language_short)[customerCareLangIndex];
            onCustomerCareLanguageChanged(newLanguage);
        } else if (requestCode == REQUEST_APP_LANGUAGE) {
            Bundle extras = data.getExtras();
            int selectedIndex = extras.getInt("selectedItem");
            // This mirrors showAppLanguageDialog's mapping. Any index past 2 is treated as "hi".
            if(selectedIndex == 0) {
                onAppLanguageChanged("ar");
            } else if(selectedIndex == 1) {
                onAppLanguageChanged("en");
            } else if(selectedIndex == 2) {
                onAppLanguageChanged("bn");
            } else {
                onAppLanguageChanged("hi");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onMissedCallsNotificationSwitchChecked(boolean checked) {
        // Only the missed-call flag changes. The other three fields are resent from the cache so
        // the server keeps them.
        saveSettings(profileResponse.acceptPromotionalEmail, checked, profileResponse.spokenLanguage, profileResponse.messagingLanguagePreference, new SettingsSaveListener() {
            @Override
            public void onSave() {
                // The cache is updated only after the server accepts the change, so a failed save
                // leaves it at the old value.
                profileResponse.missedCallNotificationStatus = checked;
            }

            @Override
            public void onFailed() {
                // Revert the switch to its previous state
                missedCallsNotiSwitch.setChecked(!checked);
            }
        });
    }

    private void onCustomerCareLanguageChanged(String lang) {
        saveSettings(profileResponse.acceptPromotionalEmail, profileResponse.missedCallNotificationStatus,
                lang, profileResponse.messagingLanguagePreference, new SettingsSaveListener() {

                    @Override
                    public void onSave() {
                        // The short code that was sent is mapped back to its backend name through
                        // the shared array index. This keeps spokenLanguage in the form that
                        // showCustomerCareLanguageDialog looks up.
                        int selectedIndex = Arrays.asList(getResources().getStringArray(R.array.customer_care_language_short)).indexOf(lang);
                        profileResponse.spokenLanguage = getResources().getStringArray(R.array.customer_care_language_backend)[selectedIndex];
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    private void onMessagingLanguageChanged(String lang) {
        saveSettings(profileResponse.acceptPromotionalEmail, profileResponse.missedCallNotificationStatus,
                profileResponse.spokenLanguage, lang, new SettingsSaveListener() {

                    @Override
                    public void onSave() {
                        // The messaging language is stored as the code that was sent, which
                        // matches the "ar" check in showMessagingLanguageDialog.
                        profileResponse.messagingLanguagePreference = lang;
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * The cast requires the host to be HomeFriendiActivity, which applies the new app language
     * itself.
     */
    private void onAppLanguageChanged(String lang) {
        ((HomeFriendiActivity) getActivity()).setLanguage(lang);
    }

    private void shareMyNumber() {
        ShareUtil.shareUserNumber(getActivity());
    }


    private void saveSettings(boolean acceptPromotionalEmail, boolean missedCallNotificationStatus, String spokenLanguage, String messagingLanguagePreference, SettingsSaveListener listener) {
        // A new LoadingDialog is made for each save. It is dismissed only on a successful
        // response; otherwise it is left showing a connection error, with a null error for an
        // unsuccessful HTTP response. The listener runs on the main thread because of the
        // observeOn before subscribe.
        LoadingDialog loadingDialog = new LoadingDialog(getContext());
        Observable.just(null)
                .doOnNext(n -> loadingDialog.showLoading())
                .switchMap(n -> NetworkManager.instance.api.saveSettings(acceptPromotionalEmail, missedCallNotificationStatus, spokenLanguage, messagingLanguagePreference))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // isSuccessful separates an accepted save from a response the server rejected.
                    // Both reach this handler, unlike network errors, which go to the error branch
                    // below.
                    if (response.isSuccessful()) {
                        loadingDialog.dismiss();
                        listener.onSave();
                    } else {
                        loadingDialog.showConnectionError(null);
                        listener.onFailed();
                    }
                }, error -> {
                    loadingDialog.showConnectionError(error);
                    listener.onFailed();
                });
    }

    private void showBankCardsScreen() {
        BankCardsListActivity.start(getContext());
    }

    private void showChangeCreditTransferPassword() {
        CreditTransferPasswordActivity.start(getContext());
    }

    /**
     * saveSettings calls onSave after a successful response, and onFailed after an unsuccessful
     * response or a request error.
     */
    private interface SettingsSaveListener {
        void onSave();

        void onFailed();
    }
}
