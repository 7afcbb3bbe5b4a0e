/*
 * Runs the login code step: the user types the code sent to the phone number from the arguments,
 * the server checks it, and the user goes either to a one-time wizard welcome screen or to the
 * home screen. Resend and verify each show a loading dialog, start their request once the dialog
 * emits, and switch back to the main thread for UI work. A failed verify is sorted by server error
 * code, and two codes lead to a dialog that finishes the activity when dismissed.
 */
package com.dallerel.friendi.login.friendi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.ErrorResponse;
import com.dallerel.friendi.network.response.businessConfig.BusinessConfig;
import com.dallerel.friendi.util.DialogManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.UserManager;
import com.jakewharton.rxbinding.support.v7.widget.RxToolbar;
import com.jakewharton.rxbinding.view.RxView;

import retrofit2.HttpException;

import rx.android.schedulers.AndroidSchedulers;

public class LoginActivationFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreate, then sent with each resend and verify and handed on to
     * the welcome screen.
     */
    private String phoneNumber;

    public static LoginActivationFragment newInstance(String number) {
        Bundle bundle = new Bundle();
        bundle.putString("number", number);
        LoginActivationFragment fragment = new LoginActivationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on newInstance having set the arguments; a fragment built with the plain
        // constructor has no arguments, and this line throws a NullPointerException.
        phoneNumber = getArguments().getString("number");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_login_activation;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // Toolbar navigation pops the activity's fragment back stack instead of finishing the
        // activity.
        RxToolbar.navigationClicks(toolbar).subscribe(v ->
                getActivity().getSupportFragmentManager().popBackStack());

        final EditText codeInput = findViewById(R.id.codeInput);

        RxView.clicks(findViewById(R.id.resendButton)).subscribe(v -> resendCode());

        // The text is read when the button is clicked; an empty field is filtered out, so no
        // dialog or request starts.
        RxView.clicks(findViewById(R.id.okButton))
                .map(v -> codeInput.getText())
                .filter(code -> !TextUtils.isEmpty(code))
                .subscribe(this::validateCode);
    }

    private void resendCode() {
        final LoadingDialog loadingDialog = new LoadingDialog(getContext(), false);
        // A request failure becomes a null item, so doOnNext still dismisses the dialog and the
        // subscriber, which has no error handler, never gets an error. The user sees no failure
        // message.
        loadingDialog.showLoading()
                .switchMap(v -> NetworkManager.instance.api.sendLoginCode(phoneNumber,
                        LanguageSetting.getLanguage(getContext()).getLanguage())
                        .onErrorReturn(throwable -> null))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(v -> loadingDialog.dismiss())
                .subscribe();
    }

    /**
     * On success the response is saved through UserManager and the screen moves on. On failure,
     * HTTP errors have their body parsed into an ErrorResponse, and any other error is shown as a
     * connection error.
     */
    private void validateCode(CharSequence code) {
        final LoadingDialog loadingDialog = new LoadingDialog(getContext(), false);
        // switchMap starts verification for each item showLoading emits and drops a request still
        // in flight if another item arrives.
        loadingDialog.showLoading()
                .switchMap(v -> NetworkManager.instance.api.verifyLoginCode(code.toString(), phoneNumber,
                        LanguageSetting.getLanguage(getContext()).getLanguage()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    UserManager.get().saveLoginResponse(data);
                    loadingDialog.dismiss();

                    goToLoginWelcomeScreen(phoneNumber);

                }, throwable -> {
                    throwable.printStackTrace();

                    // An HttpException means the server answered with an error status. getError
                    // returns code 0 when there is no readable body, and code 0 falls to the
                    // default branch.
                    if (throwable instanceof HttpException) {
                        loadingDialog.dismiss();

                        ErrorResponse error = NetworkManager.instance.getError(((HttpException) throwable).response());
                        // Example: code -8 or -108 opens the blocked-account dialog; 0 or any
                        // other code goes to showResponseError.
                        switch (error.getCode()) {

                            // blocked account codes
                            case -108:
                            case -8:
                                showBlockedAccountDialog();
                                break;

                            default:
                                loadingDialog.showResponseError(throwable, error);
                                break;
                        }

                    } else {
                        loadingDialog.showConnectionError(throwable);
                    }
                });
    }

    private void showBlockedAccountDialog() {
        final AlertDialog.Builder builder = DialogManager.newBuilder(getContext());
        builder.setTitle(R.string.scr_1_2_2_dialog_title);
        builder.setMessage(R.string.scr_1_2_2_dialog_message);
        builder.setNegativeButton(R.string.general_ok, null);
        // Any dismissal, including the OK button, finishes the activity, so the user cannot retry
        // from this screen.
        builder.setOnDismissListener(dialog -> getActivity().finish());
        builder.show();
    }

    /**
     * Shows the wizard at most once while the preference stays stored. With the wizard feature on
     * and the flag unset, the flag is saved and the welcome fragment replaces this one. On the
     * next login the flag is true, so skipWizard runs. A null business config also skips the
     * wizard.
     */
    private void goToLoginWelcomeScreen(String phoneNumber) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        BusinessConfig businessConfig = FriendiApp.businessConfig;

        if (businessConfig == null) {
            skipWizard();
            return;
        }

        if (businessConfig.getFeatures().getWizard() && !preferences.getBoolean("is_wizard_shown_before", false)) {
            // The flag is written before the transaction, so the wizard counts as shown even if
            // the user leaves it early.
            preferences.edit().putBoolean("is_wizard_shown_before", true).apply();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, LoginWelcomeFragment.newInstance(phoneNumber))
                    .commit();
        }else{
            skipWizard();
        }
    }

    /**
     * Starting home and finishing this activity keeps the back button from returning to login.
     */
    private void skipWizard(){
        HomeFriendiActivity.start(getContext());
        getActivity().finish();
    }
}
