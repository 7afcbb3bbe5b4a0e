/*
 * Shows one plan card and rebuilds its price table each time switchData binds a Card. switchData
 * fills the title, value, subscribed marker, buy button and validity line, then clears
 * contentLayout down to validityView and inserts fresh header and row views. Two-column and
 * three-column header views and row views are chosen by column count. The buy button sends the
 * last bound Card and the clicked view to the listener given at construction, so a click before
 * switchData sends null. The same instance can be bound again to another card.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.network.response.rates.Card;
import com.dallerel.friendi.util.ResourcesKt;
import com.dallerel.friendi.util.UserManager;

import java.util.ArrayList;
import java.util.List;

public class PlansDataChildView extends FrameLayout {

    private final int type;
    private final ModelClickListener<Card> superClickListener;
    /**
     * Read once in init, so logging in or out later does not change whether the buy button shows.
     */
    private boolean isUserLoggedIn;
    private LinearLayout contentLayout;
    private TextView planTitle, planValue, validityView;
    private View subscribedView;
    private Button buyButton;

    /**
     * Null until switchData runs, and replaced on each call.
     */
    private Card data;

    public PlansDataChildView(Context context, int type, ModelClickListener<Card> listener) {
        super(context);
        this.type = type;
        superClickListener = listener;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.explandable_group_plans_data_child_view, this);
        contentLayout = findViewById(R.id.plansRatesOfferContentLayout);
        planTitle = findViewById(R.id.titleView);
        planValue = findViewById(R.id.valueView);
        validityView = findViewById(R.id.validityView);
        subscribedView = findViewById(R.id.subscribedView);
        buyButton = findViewById(R.id.bundleBuyButton);
        // Reads the card at click time, so it sends whichever Card was bound last, not the one
        // present when the listener was set.
        buyButton.setOnClickListener(v -> {
            superClickListener.onClicked(getData(), v);
        });
        isUserLoggedIn = UserManager.get().isUserLoggedIn();
        // Keeps the button from taking focus, so focus stays with the surrounding view.
        buyButton.setFocusable(false);
    }

    public Card getData() {
        return data;
    }

    public void switchData(Card data) {
        this.data = data;
        // Set again on each bind because the same view can be rebound to another card.
        buyButton.setText(R.string.general_action_buy);

        try {
            subscribedView.setVisibility(data.isSubscribed() ? VISIBLE : INVISIBLE);
            buyButton.setEnabled(true);
            // GONE for guests, so the button takes no space, while the subscribed marker uses
            // INVISIBLE and keeps its space.
            buyButton.setVisibility(isUserLoggedIn ? VISIBLE : GONE);
            String title = ResourcesKt.localize(data.getLocalizedTitleKeyName(), getContext());
            // Falls back to the raw title when the localized key gives null or an empty string.
            if (title == null || title.isEmpty()) title = data.getTitle();
            planTitle.setText(title);
            planValue.setText(data.getValue());

            List<String> head = data.getTableHead();
            List<String> headLocalized = new ArrayList<>();
            // Keeps the header order, so each localized label stays in its column. The size of
            // this list later picks the two- or three-column header.
            for (int i = 0; i < head.size(); i++) {
                headLocalized.add(ResourcesKt.localize(head.get(i), getContext()));
            }

            // Drops the header and rows of a card bound earlier. validityView, the last child, stays.
            contentLayout.removeViews(0, contentLayout.getChildCount() - 1);
            // Special cards insert their rows at index 0 and get no header. Other cards put the
            // header, if any, at index 0 and their rows below it, above validityView.
            if (this.data.isSpecial()) {
                addRowsView(this.data.getSpecialRows(), this.data.getAlign(), 0);
            } else {
                addHeadView(headLocalized, data.getAlign());
                // The index is taken after the header is added, so rows land just above
                // validityView. Example: with a header present, childCount is 2 (header,
                // validityView), so rows go in at index 1.
                addRowsView(data.getTableRows(), data.getAlign(), contentLayout.getChildCount() - 1);
            }
            // An infinite validity shows the fixed unlimited label and ignores getValidity.
            if (this.data.getIsValidityInfinite()) {
                validityView.setText(R.string.general_card_label_unlimited_validity);
            } else validityView.setText(data.getValidity());

        } catch (Exception ex) {
        }
    }

    /**
     * Exactly two entries use the two-column header and exactly three use the three-column one.
     * Any other size adds nothing. The header is inserted at index 0, above existing content.
     */
    private void addHeadView(List<String> data, String align) {
        if (data.size() == 2) {
            PlansRatesHead2View head2View = new PlansRatesHead2View(getContext());
            contentLayout.addView(head2View, 0);
            head2View.setData(data, align);
        } else if (data.size() == 3) {
            PlansRatesHead3View head3View = new PlansRatesHead3View(getContext());
            contentLayout.addView(head3View, 0);
            head3View.setData(data);
        }
    }

    /**
     * Walks rows from last to first and inserts each at the same index, so earlier rows push later
     * ones down and the final order matches the list. Example: rows A, B, C at index 1: C goes to
     * 1, B to 1 (C moves to 2), A to 1, giving A, B, C. Rows of length at most two take the
     * two-column view, length three the three-column view, and longer rows are skipped.
     */
    private void addRowsView(List<String[]> data, String align, int index) {

        for (int j = data.size() - 1; j >= 0; j--) {
            String[] row = data.get(j);
            if (row.length <= 2) {
                PlansRatesRows2View rowsView = new PlansRatesRows2View(getContext());
                rowsView.setData(row, align);
                contentLayout.addView(rowsView, index);
            } else if (row.length == 3) {
                PlansRatesRows3View rows3View = new PlansRatesRows3View(getContext());
                rows3View.setData(row);
                contentLayout.addView(rows3View, index);
            }
        }
    }
}
