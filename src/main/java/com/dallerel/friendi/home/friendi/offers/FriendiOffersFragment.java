/*
 * Screen that shows the friendi offers layout and, once its view exists, installs that layout's
 * toolbar as the host activity's action bar, titled with the offers header.
 */
package com.dallerel.friendi.home.friendi.offers;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;

public class FriendiOffersFragment extends BaseFragment {

    public static FriendiOffersFragment newInstance() {

        Bundle args = new Bundle();
        FriendiOffersFragment fragment = new FriendiOffersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initToolbar();
    }

    private void initToolbar() {
        // Lets this fragment take part in the options menu of the toolbar installed below.
        setHasOptionsMenu(true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        activity.setTitle(R.string.scr_3_1_header);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_friendi_offers;
    }
}
