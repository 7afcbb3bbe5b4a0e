/*
 * Services menu screen: once the view exists, it installs its toolbar as the host activity's
 * action bar and sets the title, then wires three tappable views so each click opens its own
 * activity (credit transfer, SMS parking or the number check). The fragment keeps no state; each
 * click only starts an activity with the fragment's context.
 */
package com.dallerel.friendi.home.friendi.services;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.home.friendi.services.isFriendi.IsFriendiActivity;
import com.dallerel.friendi.home.friendi.services.smsparking.SmsParkingActivity;
import com.dallerel.friendi.transfer.CreditTransferActivity;
import com.jakewharton.rxbinding.view.RxView;

public class ServicesFragment extends BaseFragment {

    /**
     * Factory that attaches an empty argument Bundle, so getArguments() returns non-null even
     * though no values are stored.
     */
    public static ServicesFragment newInstance() {
        Bundle args = new Bundle();
        ServicesFragment fragment = new ServicesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_services;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Toolbar first, then one click subscription per service row; each subscription only
        // forwards to its show method.
        initToolbar();
        RxView.clicks(findViewById(R.id.servicesCreditTransferView)).subscribe(ignore -> {
            showCreditTransferScreen();
        });

        RxView.clicks(findViewById(R.id.servicesSmsParkingView)).subscribe(ignore -> {
            showSmsParkingScreen();
        });

        RxView.clicks(findViewById(R.id.servicesIsFriendiView)).subscribe(ignore -> {
            showIsFriendiScreen();
        });
    }

    private void initToolbar() {
        // Lets this fragment add items to the options menu of the toolbar it installs.
        setHasOptionsMenu(true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The cast assumes the host is an AppCompatActivity, because setSupportActionBar exists
        // only there; the fragment takes over that activity's action bar and title.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.setTitle(R.string.scr_5_1_header);
    }

    private void showCreditTransferScreen() {
        CreditTransferActivity.start(getContext());
    }

    private void showSmsParkingScreen() {
        SmsParkingActivity.start(getContext());
    }

    private void showIsFriendiScreen() {
        IsFriendiActivity.start(getContext());
    }
}
