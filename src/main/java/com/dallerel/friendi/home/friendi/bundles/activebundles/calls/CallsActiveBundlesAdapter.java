/*
 * Renders call-bundle cards as a single row type. Each holder wires an overflow menu and a buy
 * button that both report to the adapter's model click listener. The view passed along carries the
 * id that names the action, so the listener can dispatch on view.getId(). The overflow menu is
 * shown or hidden by a remote-config flag, and its menu is chosen from the bundle's renew status.
 * switchData fills in the title and validity, then shows either the special or combo text rows or
 * the remaining minutes.
 */
package com.dallerel.friendi.home.friendi.bundles.activebundles.calls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.adapter.BaseViewHolder;
import com.dallerel.friendi.common.adapter.holders.BaseAdapter;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.widget.PlansRatesRows2View;
import com.dallerel.friendi.network.response.rates.Card;
import com.dallerel.friendi.util.ResourcesKt;
import com.dallerel.friendi.util.TrackingUtil;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

public class CallsActiveBundlesAdapter extends BaseAdapter<Card> {

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same holder type.
        return 0;
    }

    @Override
    public BaseViewHolder<Card> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(parent);
    }

    private class VH extends BaseViewHolder<Card> {
        /**
         * Java runs these field initializers after the super constructor call, so the inflated
         * item view already exists when they look up their views.
         */
        final TextView titleView = findViewById(R.id.titleView);
        final TextView validityView = findViewById(R.id.validityView);
        final TextView validityViewText = findViewById(R.id.validityViewText);
        final TextView destinationView = findViewById(R.id.destinationView);
        final TextView destinationValueView = findViewById(R.id.destinationValueView);
        final View actionButtons = findViewById(R.id.actionButtons);
        final View actionsDividers = findViewById(R.id.actionsDivider);
        final View destinationLayout = findViewById(R.id.destinationLayout);
        private LinearLayout contentLayout = findViewById(R.id.plansRatesOfferContentLayout);
        private FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        VH(ViewGroup parent) {
            super(parent, R.layout.view_active_bundles_calls_item, getModelClickListener());
            // The flag is read once per holder at creation, so a config change later does not
            // affect holders that already exist.
            if (mFirebaseRemoteConfig.getBoolean("show_calls_3dots"))
                findViewById(R.id.overflowButton).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.overflowButton).setVisibility(View.GONE);

            findViewById(R.id.overflowButton).setOnClickListener(v -> {
                // Starts with the renewed menu and switches unless the status equals "yes"
                // ignoring case. "YES" keeps the renewed menu, while "no" or a null status picks
                // the not-renewed one.
                int menuRes = R.menu.menu_active_bundles_calls_renewed;
                try {
                    final String renewStatus = getItem().getBundle().getRenewStatus();
                    if (!"yes".equalsIgnoreCase(renewStatus)) {
                        menuRes = R.menu.menu_active_bundles_calls_not_renewed;
                    }
                } catch (NullPointerException ex) {
                    // missing bundle info: keep the renewed menu
                }

                PopupMenu popup = new PopupMenu(context, v);
                popup.inflate(menuRes);
                popup.setOnMenuItemClickListener(item -> {
                    // A throwaway View carries the menu item's id, so the listener dispatches menu
                    // actions the same way as real buttons, for example action_stop_renew.
                    View view = new View(context);
                    view.setId(item.getItemId());
                    listener.onClicked(getItem(), view);
                    return true;
                });
                popup.show();
                // Logged on every overflow tap, whether or not a menu item is then chosen.
                TrackingUtil.logEvent("WhatYouHave_3Dots", "What You Have", "3 dot option on active plans", "Calls");
            });

            // The real button is passed, so the listener sees the buyButton id.
            findViewById(R.id.buyButton).setOnClickListener(v -> listener.onClicked(getItem(), v));
        }

        @Override
        protected void initViews(View itemView) {

        }

        @Override
        protected void switchData(Card item) {
            // The localized title wins, and getTitleForInterSpecial() is used when it is null or
            // empty.
            String bundleName = ResourcesKt.localize(item.getLocalizedTitleKeyName(), context);
            if (bundleName == null || bundleName.isEmpty()) bundleName = item.getTitleForInterSpecial();
            titleView.setText(bundleName);
            // Holders are recycled, so rows added for an earlier special card are removed before
            // binding.
            contentLayout.removeAllViews();

            //validity
            if (item.getIsValidityInfinite()) {

                // Infinite validity hides only the date view, and validityViewText keeps its
                // current text.
                validityView.setVisibility(View.GONE);
            } else {
                validityView.setVisibility(View.VISIBLE);
                validityView.setText(item.getExpiresOn());
                validityViewText.setText(context.getString(R.string.general_card_label_valid_until));
            }

            //destination
            if (item.isSpecial() || item.isCombo()) {
                // Special and combo cards replace the destination block with text rows.
                destinationLayout.setVisibility(View.GONE);
                item.getExpiresOn();
                specialCard(item);
            } else {
                // Shown again here because specialCard hides them on a holder that may be reused.
                findViewById(R.id.validityViewDivider).setVisibility(View.VISIBLE);
                destinationValueView.setVisibility(View.VISIBLE);
                actionsDividers.setVisibility(View.VISIBLE);
                destinationLayout.setVisibility(View.VISIBLE);
                destinationView.setText(R.string.general_card_label_remaining);
                destinationValueView.setText(item.getBundle().getRemainingMinutes());
                if (item.isSpecial()) {
                    findViewById(R.id.overflowButton).setVisibility(View.INVISIBLE);
                    actionButtons.setVisibility(View.INVISIBLE);
                }
            }

        }


        private void specialCard(Card item) {
            // These hidden views are made visible again by the other branch of switchData when the
            // holder is reused.
            findViewById(R.id.validityViewDivider).setVisibility(View.GONE);
            destinationValueView.setVisibility(View.GONE);
            actionsDividers.setVisibility(View.GONE);
            addRowsView(item.getSpecialRows(), item.getAlign());
        }

        private void addRowsView(List<String[]> textArrays, String align) {
            // Walks the rows from last to first while appending, so rows [a, b, c] appear as c, b,
            // a. Rows with more than two strings are skipped, and an empty list adds nothing.
            for (int i = textArrays.size() - 1; i >= 0; i--) {
                final String[] texts = textArrays.get(i);
                if (texts.length <= 2) {
                    final PlansRatesRows2View plansRatesRows2View = new PlansRatesRows2View(context);
                    plansRatesRows2View.setData(texts, align);
                    contentLayout.addView(plansRatesRows2View);
                }
            }
        }
    }
}
