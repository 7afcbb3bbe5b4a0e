/*
 * Binds each active data card to a recycled row that shows its localized title, its expiry and
 * label/value rows built in code. Every holder created gets the adapter's model click listener.
 * The overflow popup and the buy button both report back through that listener with the card and a
 * view whose id names the chosen action. The renew status of the card's bundle picks which popup
 * menu is inflated. Special cards hide the overflow and action buttons, and this happens after the
 * common binding has run.
 */
package com.dallerel.friendi.home.friendi.bundles.activebundles.data;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for data cards
 */
class DataActiveBundlesAdapter extends BaseAdapter<Card> {
    @Override
    public BaseViewHolder<Card> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(parent);
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so every card uses the same holder layout.
        return 0;
    }

    /**
     * Card view holder.
     */
    private class VH extends BaseViewHolder<Card> {
        final TextView titleView;
        final TextView remainingView;
        final TextView validityView;
        final TextView validityViewText;
        final View actionButtons;
        final View remainingContainer;

        /**
         * This container receives the PlansRatesRows2View rows that addRowsView creates for the
         * card being bound.
         */
        private LinearLayout contentLayout;

        VH(ViewGroup parent) {
            super(parent, R.layout.view_active_bundles_data_item, getModelClickListener());

            titleView = findViewById(R.id.titleView);
            validityView = findViewById(R.id.validityView);
            remainingView = findViewById(R.id.remainingValue);
            actionButtons = findViewById(R.id.actionButtons);
            remainingContainer = findViewById(R.id.remainingContainer);
            validityViewText = findViewById(R.id.validityViewText);

            contentLayout = findViewById(R.id.plansRatesOfferContentLayout);

            // The menu is chosen at click time from the card bound at that moment, so a recycled
            // holder follows its new card's renew status.
            findViewById(R.id.overflowButton).setOnClickListener(v -> {
                // The renewed menu is the default. A status equal to "yes" in any letter case
                // keeps it. Any other value, or a null status, swaps in the not-renewed menu. A
                // NullPointerException from a missing item or bundle leaves the renewed menu in
                // place.
                int menuRes = R.menu.menu_active_bundles_data_renewed;

                try {
                    if (!"yes".equalsIgnoreCase(getItem().getBundle().getRenewStatus())) {
                        menuRes = R.menu.menu_active_bundles_data_not_renewed;
                    }
                } catch (NullPointerException e) {

                }

                PopupMenu popup = new PopupMenu(context, v);
                popup.inflate(menuRes);
                popup.setOnMenuItemClickListener(item -> {
                    // A new unattached View is given the menu item's id. This lets the listener's
                    // single onClicked(card, view) signature cover menu items as well as real
                    // buttons; the fragment then switches on that id.
                    final View view = new View(context);
                    view.setId(item.getItemId());

                    listener.onClicked(getItem(), view);
                    return true;
                });
                popup.show();
                // The event is logged once per overflow tap, after the popup opens, whichever item
                // is later picked or if none is.
                TrackingUtil.logEvent("WhatYouHave_3Dots","What You Have","3 dot option on active plans","Data");

            });

            // The button's own view is passed, so the listener receives the buyButton id.
            findViewById(R.id.buyButton).setOnClickListener(v -> listener.onClicked(getItem(), v));
        }

        @Override
        protected void initViews(View root) {

        }

        @Override
        protected void switchData(final Card data) {

            // If localizing the title key gives null or an empty string, the title falls back to
            // getTitleForInterSpecial.
            String title = ResourcesKt.localize(data.getLocalizedTitleKeyName(),context);
            if (title == null || title.isEmpty()){
                title = data.getTitleForInterSpecial();
            }
            titleView.setText(title);

            // Only finite validity shows the expiry date with the valid-until label; infinite
            // validity hides the date view.
            if (!data.getIsValidityInfinite()) {
                validityView.setVisibility(View.VISIBLE);
                validityView.setText(data.getExpiresOn());
                validityViewText.setText(context.getString(R.string.general_card_label_valid_until));
            }else {
                validityView.setVisibility(View.GONE);
            }

            // Holders are recycled, so rows from the previously bound card must be removed before
            // new ones are added, and the overflow a special card hid is shown again.
            contentLayout.removeAllViews();
            findViewById(R.id.overflowButton).setVisibility(View.VISIBLE);
            // Combo and special cards show their server-provided rows and hide the divider. Other
            // cards get two rows built from the bundle: [anytime label, remaining anytime data]
            // and then [night label, remaining night data]. Both branches keep the remaining
            // container hidden.
            if (data.isCombo() || data.isSpecial()) {
                findViewById(R.id.validityViewDivider).setVisibility(View.GONE);
                actionButtons.setVisibility(View.VISIBLE);
                remainingContainer.setVisibility(View.GONE);
                addRowsView(data.getSpecialRows(),data.getAlign());
            } else {
                findViewById(R.id.validityViewDivider).setVisibility(View.VISIBLE);
                remainingContainer.setVisibility(View.GONE);
                actionButtons.setVisibility(View.VISIBLE);
                addRowsView(new ArrayList<String[]>() {{
                    add(new String[]{context.getString(R.string.anytime), data.getBundle().getRemainingAnytimeBalanceData()});
                    add(new String[]{context.getString(R.string.night), data.getBundle().getRemainingNightBalanceData()});
                }},data.getAlign());
            }
            // This runs after the branch above, so for special cards it overrides the button
            // visibility and always shows the expiry, even when validity is infinite. INVISIBLE
            // keeps the space the hidden views took.
            if (data.isSpecial()){
                findViewById(R.id.overflowButton).setVisibility(View.INVISIBLE);
                actionButtons.setVisibility(View.INVISIBLE);

                validityView.setVisibility(View.VISIBLE);
                validityView.setText(data.getExpiresOn());
                validityViewText.setText(context.getString(R.string.general_card_label_valid_until));
            }
        }


        /**
         * Adds one row view per entry, in list order. An entry with more than two strings is
         * skipped: a three-element entry adds nothing, while [label, value] adds a row.
         */
        private void addRowsView(List<String[]> combo, String align) {
            for (int i = 0; i < combo.size(); i++) {
                final String[] rowAndProperty = combo.get(i);
                if (rowAndProperty.length > 2) {
                    continue;
                }

                PlansRatesRows2View rowView = new PlansRatesRows2View(context);
                rowView.setData(rowAndProperty, align);
                contentLayout.addView(rowView);
            }
        }
    }
}
