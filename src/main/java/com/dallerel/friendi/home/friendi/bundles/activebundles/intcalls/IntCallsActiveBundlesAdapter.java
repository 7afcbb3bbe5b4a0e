/*
 * Binds each active international calls card to a row showing its title, remaining international
 * minutes and validity, with an add button and an overflow menu that may be hidden. The add button
 * and the overflow menu items both report to the adapter's model click listener, passing the card
 * and a view whose id names the action. Whether the overflow button is visible is read from
 * Firebase Remote Config when each holder is created.
 */
package com.dallerel.friendi.home.friendi.bundles.activebundles.intcalls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.adapter.BaseViewHolder;
import com.dallerel.friendi.common.adapter.holders.BaseAdapter;
import com.dallerel.friendi.network.response.rates.Card;
import com.dallerel.friendi.util.ResourcesKt;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class IntCallsActiveBundlesAdapter extends BaseAdapter<Card> {
    @Override
    public BaseViewHolder<Card> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(parent);
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type, so all cards share the same holder layout.
        return 0;
    }

    /**
     * Int calls card view holder
     */
    private class VH extends BaseViewHolder<Card> {

        final TextView titleView;
        final TextView remainingView;
        final TextView validityView;
        final TextView validityViewText;
        final View bottomView;
        private FirebaseRemoteConfig mFirebaseRemoteConfig;

        VH(final ViewGroup parent) {
            super(parent, R.layout.view_active_bundles_int_calls_item, getModelClickListener());

            titleView = findViewById(R.id.titleView);
            validityView = findViewById(R.id.validityView);
            remainingView = findViewById(R.id.remainingValue);
            validityViewText = findViewById(R.id.validityViewText);

            findViewById(R.id.addButton).setOnClickListener(v -> listener.onClicked(getItem(), v));

            bottomView = findViewById(R.id.bottomLayout);
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // The flag is read once, when the holder is created, and switchData never changes the
            // overflow visibility. A later change to the config value therefore affects only
            // holders created afterwards.
            if (mFirebaseRemoteConfig.getBoolean("show_int_3dots")){
                findViewById(R.id.overflowButton).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.overflowButton).setVisibility(View.GONE);
            }
            findViewById(R.id.overflowButton).setOnClickListener(v -> {
                // The renewed menu is the default. A null or non-"yes" renew status selects the
                // not-renewed menu. A NullPointerException from a missing item or bundle leaves
                // the default in place.
                int menuRes = R.menu.menu_active_bundles_calls_renewed;

                try {
                    if (!"yes".equalsIgnoreCase(getItem().getBundle().getRenewStatus())) {
                        menuRes = R.menu.menu_active_bundles_calls_not_renewed;
                    }
                } catch (NullPointerException e) {

                }

                PopupMenu popup = new PopupMenu(context, v);
                popup.inflate(menuRes);
                popup.setOnMenuItemClickListener(item -> {
                    // The menu item's id is carried on a new View, so the listener can switch on
                    // it the same way it does for the add button's id.
                    final View view = new View(context);
                    view.setId(item.getItemId());

                    listener.onClicked(getItem(), view);
                    return true;
                });
                popup.show();
            });
        }

        @Override
        protected void initViews(View root) {

        }

        @Override
        protected void switchData(Card data) {


            // If localizing the title key gives null or an empty string, the title falls back to
            // getTitleForInterSpecial.
            String title = ResourcesKt.localize(data.getLocalizedTitleKeyName(),context);
            if (title == null || title.isEmpty()){
                title = data.getTitleForInterSpecial();
            }
            titleView.setText(title);

            // The remaining-minutes text is shown exactly as the bundle supplies it.
            remainingView.setText(data.getBundle().getRemainingIntlMinutes());

            // Infinite validity hides the date and shows the unlimited-validity label. Otherwise
            // the expiry date is shown with the valid-until label.
            if (data.getIsValidityInfinite()) {
                validityView.setVisibility(View.GONE);
                validityViewText.setText(context.getString(R.string.general_card_label_unlimited_validity));
            } else {
                validityView.setVisibility(View.VISIBLE);
                validityView.setText(data.getExpiresOn());
                validityViewText.setText(context.getString(R.string.general_card_label_valid_until));
            }

            // A card whose service id is "100" in any letter case has its bottom layout hidden.
            // Every other card sets it visible, which also restores it on a recycled holder.
            if ("100".equalsIgnoreCase(data.getServiceId())){
                bottomView.setVisibility(View.GONE);
            }else {
                bottomView.setVisibility(View.VISIBLE);
            }

        }
    }
}
