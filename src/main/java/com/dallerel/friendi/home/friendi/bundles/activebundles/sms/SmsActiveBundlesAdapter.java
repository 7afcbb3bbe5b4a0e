/*
 * Binds SMS bundle cards into list rows that all use one layout. Each row shows a title, expiry
 * and remaining SMS count. Its add button sends the row's card to the adapter's model click
 * listener, and the button is hidden for one service type.
 */
package com.dallerel.friendi.home.friendi.bundles.activebundles.sms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.adapter.BaseViewHolder;
import com.dallerel.friendi.common.adapter.holders.BaseAdapter;
import com.dallerel.friendi.network.response.rates.Card;
import com.dallerel.friendi.util.ResourcesKt;

public class SmsActiveBundlesAdapter extends BaseAdapter<Card> {
    @Override
    public BaseViewHolder<Card> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(parent);
    }

    private class VH extends BaseViewHolder<Card> {
        final TextView titleView;
        final TextView validityView;
        final TextView remainingView;

        VH(ViewGroup parent) {
            // The listener is read from the adapter when the holder is built, so it must be set
            // before any rows are created.
            super(parent, R.layout.view_active_bundles_sms_item, SmsActiveBundlesAdapter.this.getModelClickListener());
            titleView = findViewById(R.id.titleView);
            validityView = findViewById(R.id.validityView);
            remainingView = findViewById(R.id.remainingValue);
            findViewById(R.id.addButton).setOnClickListener(v -> listener.onClicked(getItem(), v));
        }

        @Override
        protected void initViews(View parentView) {
        }

        @Override
        protected void switchData(Card data) {
            String title = ResourcesKt.localize(data.getLocalizedTitleKeyName(), context);
            // A null or empty localized string falls back to the card's own title.
            if (title == null || title.isEmpty()) {
                title = data.getTitle();
            }
            titleView.setText(title);
            validityView.setText(data.getBundle().getExpiresOn());
            remainingView.setText(data.getBundle().getRemainingSMS());

            if (data.getBundle().getServiceTypeid() == 4) {
                // INVISIBLE keeps the button's space in the row; the else branch is needed because
                // holders are reused for other cards.
                findViewById(R.id.addButton).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.addButton).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is a single view type.
        return 0;
    }
}
