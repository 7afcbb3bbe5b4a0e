/*
 * Shows the login form, sends the entered phone number with a device identifier to the login API,
 * and routes by the outcome. On success it saves the response and goes to a one-time welcome
 * wizard or straight to home. Known server error codes lead to a blocked-account dialog, an
 * activation screen or an invalid-number dialog, and other failures use the loading dialog's error
 * views. Follow-up screens replace this fragment in the content frame, and only the activation
 * screen is added to the back stack.
 */
package com.dallerel.friendi.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.home.nonfriendi.HomeNonFriendiActivity;
import com.dallerel.friendi.login.friendi.LoginActivationFragment;
import com.dallerel.friendi.login.friendi.LoginWelcomeFragment;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.ErrorResponse;
import com.dallerel.friendi.util.CachingUtils;
import com.dallerel.friendi.util.DialogManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.LoginHelper;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.UserManager;
import com.jakewharton.rxbinding.view.RxView;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class LoginFragment extends BaseFragment {

    public static LoginFragment newInstance(String prefill) {
        Bundle args = new Bundle();
        args.putString("phone", prefill);
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String preFilledPhoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are set whenever the fragment is created through newInstance, but the phone
        // value inside may be null.
        preFilledPhoneNumber = getArguments().getString("phone");
        CachingUtils.getInstance().start();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView mobileNumberEditText = view.findViewById(R.id.mobileNumberEditText);

        if (preFilledPhoneNumber != null) {
            mobileNumberEditText.setText(preFilledPhoneNumber);
        }
        // The focus flag is ignored, so every emitted focus change, gained or lost, logs the same
        // event.
        RxView.focusChanges(mobileNumberEditText).subscribe(b -> {
            TrackingUtil.logEvent("Login_Input_focus", "Login", "Input focus", "Enter Your Friendi Mobile Number");
        });
        // The text is read at tap time, so each tap sends whatever the field holds then, even an
        // empty string.
        RxView.clicks(view.findViewById(R.id.loginButton))
                .map(o -> mobileNumberEditText.getText().toString())
                .subscribe(this::startLoginProcess);
        RxView.clicks(view.findViewById(R.id.getToKnowUs))
                .subscribe(o -> {
                    TrackingUtil.logEvent("NF_Get_To_Know_Us_Link", "Login", "Click \"Get to know us\"", "Not a Friendi, Click to know us");
                    HomeNonFriendiActivity.start(getContext());
                    getActivity().finish();
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtil.fireOpenPageEvent("Login_primary");
    }

    private void startLoginProcess(String phoneNumber) {

        LoadingDialog loadingDialog = new LoadingDialog(getContext(), false);
        TrackingUtil.logEvent("Login_Button_click", "Login", "Click Login Button", "Login");
        // Starting from a single null item lets showLoading run before switchMap sends the login
        // request with the phone and the IMSI value LoginHelper derives for it.
        Observable.just(null)
                .doOnNext(o -> loadingDialog.showLoading())
                .switchMap(o -> NetworkManager.instance.api.login(phoneNumber, LoginHelper.getImsi(getContext(), phoneNumber)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginResponse -> {
                    UserManager.get().saveLoginResponse(loginResponse);
                    loadingDialog.dismiss();
                    goToLoginWelcomeScreen(phoneNumber);
                }, e -> {
                    e.printStackTrace();
                    if (e instanceof HttpException) {
                        // Dismissed before the error code is read from the response body; non-HTTP
                        // errors skip this and go to showConnectionError.
                        loadingDialog.dismiss();
                        ErrorResponse error = NetworkManager.instance.getError(((HttpException) e).response());
                        // For example, code -102 opens the activation screen for the same number,
                        // -4 and -2 share the invalid-number dialog, and unlisted codes fall back
                        // to the generic response error.
                        switch (error.getCode()) {
                            // account is blocked
                            case -108:
                                showBlockedAccountDialog();
                                break;

                            // activation pending
                            case -102:
                                goToActivationScreen(phoneNumber);
                                break;

                            // invalid phone number
                            case -4:
                            case -2:
                                showInvalidPhoneNumberDialog();
                                break;

                            default:
                                loadingDialog.showResponseError(e, error);
                                break;
                        }
                    } else {
                        loadingDialog.showConnectionError(e);
                    }
                });
    }

    private void showBlockedAccountDialog() {
        AlertDialog.Builder builder = DialogManager.newBuilder(getContext());
        builder.setTitle(R.string.scr_1_2_2_dialog_title);
        builder.setMessage(R.string.scr_1_2_2_dialog_message);
        builder.setNegativeButton(R.string.general_ok, null);
        // Any dismissal, by OK or otherwise, finishes the host activity, so a blocked user leaves
        // the login flow.
        builder.setOnDismissListener(dialog -> getActivity().finish());
        builder.show();
    }

    private void showInvalidPhoneNumberDialog() {
        AlertDialog.Builder builder = DialogManager.newBuilder(getContext());
        builder.setMessage(getString(R.string.scr_1_2_1_dialog_message));
        // Retry only closes the dialog and keeps the typed number for editing.
        builder.setNegativeButton(R.string.general_action_retry, null);
        builder.setPositiveButton(R.string.scr_1_2_1_action_get_to_know_us, (di, index) -> {
            HomeNonFriendiActivity.start(getContext());
            getActivity().finish();
        });
        builder.show();
    }

    private void goToActivationScreen(String phone) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentFrame, LoginActivationFragment.newInstance(phone))
                .addToBackStack(LoginFragment.class.getName())
                .commit();
    }

    private void goToLoginWelcomeScreen(String phoneNumber) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Defaults to false when the preference has never been written, so the first successful
        // login can show the wizard.
        boolean wizardShownBefore = prefs.getBoolean("is_wizard_shown_before", false);
        if (FriendiApp.businessConfig.getFeatures().getWizard() && !wizardShownBefore) {
            // Written before the welcome screen opens, so the wizard appears at most once while
            // this preference is kept. With the wizard feature on, the first login shows the
            // welcome screen and later logins go straight to home.
            prefs.edit().putBoolean("is_wizard_shown_before", true).apply();
            // Not added to the back stack, so back from the welcome screen does not return to the
            // form.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, LoginWelcomeFragment.newInstance(phoneNumber))
                    .commit();
        } else {
            skipWizard();
        }

    }

    private void skipWizard() {
        // Finishing LoginActivity keeps the login screens out of the back stack behind home.
        HomeFriendiActivity.start(getContext());
        getActivity().finish();
    }

}
