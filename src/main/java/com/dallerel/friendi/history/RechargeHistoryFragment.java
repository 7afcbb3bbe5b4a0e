/*
 * Recharge tab: requests "recharge" entries through the base, wraps each as a
 * RechargeHistoryDataWrapper and ignores taps.
 */
package com.dallerel.friendi.history;

import android.os.Bundle;
import android.view.View;

import com.dallerel.friendi.R;
import com.dallerel.friendi.network.response.history.HistoryResponse;

public class RechargeHistoryFragment extends BaseHistoryFragment {

    public static RechargeHistoryFragment newInstance() {
        final Bundle arguments = new Bundle();
        // Matches the type HistoryFragment downloads while tab 3 is selected.
        arguments.putString("type", "recharge");
        RechargeHistoryFragment fragment = new RechargeHistoryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected HistoryDataWrapper wrapData(HistoryResponse.UserAccountHistory data) {
        return new RechargeHistoryDataWrapper(data);
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_history_list_recharge;
    }

    /**
     * The empty body means tapping a recharge row has no effect, even though the base attaches the
     * listener.
     */
    @Override
    public void onClicked(HistoryDataWrapper item, View view) {
    }

    public static class RechargeHistoryDataWrapper extends HistoryDataWrapper {
        public RechargeHistoryDataWrapper(HistoryResponse.UserAccountHistory data) {
            super(data);
        }

        @Override
        public int getType() {
            // 12 separates these rows from the header's 7 and the other tabs' values.
            return 12;
        }
    }
}
