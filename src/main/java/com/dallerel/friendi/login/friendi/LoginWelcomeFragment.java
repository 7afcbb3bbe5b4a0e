/*
 * Shows a welcome screen between code verification and the wizard. Its OK button replaces it in
 * the activity's contentFrame with the wizard fragment and passes the same phone number on.
 */
package com.dallerel.friendi.login.friendi;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.login.friendi.wizard.LoginWizardFragment;
import com.jakewharton.rxbinding.view.RxView;

public class LoginWelcomeFragment extends BaseFragment {

    private String phoneNumber;

    public static LoginWelcomeFragment newInstance(String number) {
        Bundle bundle = new Bundle();
        bundle.putString("number", number);
        LoginWelcomeFragment fragment = new LoginWelcomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same "number" argument as the other login fragments; here the number is only
        // forwarded to the wizard.
        phoneNumber = getArguments().getString("number");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_login_welcome;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        RxView.clicks(findViewById(R.id.okButton))
                .subscribe(v -> {
                    // The replace is not added to the back stack, so popping the stack does not
                    // bring this screen back.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.contentFrame, LoginWizardFragment.newInstance(phoneNumber))
                            .commit();
                });
    }
}
