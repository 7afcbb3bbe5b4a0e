/*
 * Data-usage tab: requests "data" entries through the base, wraps each as a DataHistoryDataWrapper
 * and does nothing on tap.
 */
package com.dallerel.friendi.history;

import android.os.Bundle;
import android.view.View;

import com.dallerel.friendi.R;
import com.dallerel.friendi.network.response.history.HistoryResponse;

public class DataHistoryFragment extends BaseHistoryFragment {

    public static DataHistoryFragment newInstance() {
        final Bundle arguments = new Bundle();
        // Matches the type HistoryFragment downloads while tab 0 is selected.
        arguments.putString("type", "data");
        DataHistoryFragment fragment = new DataHistoryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected HistoryDataWrapper wrapData(HistoryResponse.UserAccountHistory data) {
        return new DataHistoryDataWrapper(data);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_history_list_data;
    }

    /**
     * The click listener is still attached by the base, but this empty body makes taps do nothing.
     */
    @Override
    public void onClicked(HistoryDataWrapper item, View view) {
    }

    public static class DataHistoryDataWrapper extends HistoryDataWrapper {
        public DataHistoryDataWrapper(HistoryResponse.UserAccountHistory data) {
            super(data);
        }

        @Override
        public int getType() {
            // 9 sets these rows apart from the header's 7 and the other tabs' values.
            return 9;
        }
    }
}
