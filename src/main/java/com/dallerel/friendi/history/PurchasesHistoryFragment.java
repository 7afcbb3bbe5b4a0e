/*
 * Purchases tab: requests entries of type "events" through the base, wraps each as a
 * PurchasesHistoryDataWrapper and ignores taps.
 */
package com.dallerel.friendi.history;

import android.os.Bundle;
import android.view.View;

import com.dallerel.friendi.R;
import com.dallerel.friendi.network.response.history.HistoryResponse;

public class PurchasesHistoryFragment extends BaseHistoryFragment {

    public static PurchasesHistoryFragment newInstance() {
        final Bundle arguments = new Bundle();
        // The type string here is "events"; HistoryFragment's download sends the same value for
        // tab 4.
        arguments.putString("type", "events");
        PurchasesHistoryFragment fragment = new PurchasesHistoryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected HistoryDataWrapper wrapData(HistoryResponse.UserAccountHistory data) {
        return new PurchasesHistoryDataWrapper(data);
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_history_list_purchases;
    }

    /**
     * The empty body means tapping a purchase row has no effect, even though the base attaches the
     * listener.
     */
    @Override
    public void onClicked(HistoryDataWrapper item, View view) {
    }


    public static class PurchasesHistoryDataWrapper extends HistoryDataWrapper {
        public PurchasesHistoryDataWrapper(HistoryResponse.UserAccountHistory data) {
            super(data);
        }

        @Override
        public int getType() {
            // 14 separates these rows from the header's 7 and the other tabs' values.
            return 14;
        }
    }
}
