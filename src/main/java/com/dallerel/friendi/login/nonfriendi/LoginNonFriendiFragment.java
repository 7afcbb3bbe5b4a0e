/*
 * Shows a single screen whose getToKnowUs button starts HomeNonFriendiActivity and finishes the
 * current activity.
 */
package com.dallerel.friendi.login.nonfriendi;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.home.nonfriendi.HomeNonFriendiActivity;
import com.jakewharton.rxbinding.view.RxView;

public class LoginNonFriendiFragment extends BaseFragment {

    public static LoginNonFriendiFragment newInstance(String number) {
        Bundle bundle = new Bundle();
        bundle.putString("number", number);
        LoginNonFriendiFragment fragment = new LoginNonFriendiFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        RxView.clicks(rootView.findViewById(R.id.getToKnowUs))
                .subscribe(v -> {
                    // The current activity is finished right after the home activity is started,
                    // so back does not lead to this login screen.
                    HomeNonFriendiActivity.start(getContext());
                    getActivity().finish();
                });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_login_non_friendi;
    }
}
