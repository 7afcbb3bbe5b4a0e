/*
 * Call-history tab: asks the shared base for "call" entries, wraps each as a
 * CallHistoryDataWrapper and dials from the tapped entry.
 */
package com.dallerel.friendi.history;

import android.os.Bundle;
import android.view.View;

import com.dallerel.friendi.R;
import com.dallerel.friendi.network.response.history.HistoryResponse;
import com.dallerel.friendi.util.PhoneUtils;
import com.dallerel.friendi.util.TrackingUtil;

public class CallsHistoryFragment extends BaseHistoryFragment {

    public static CallsHistoryFragment newInstance() {
        final Bundle arguments = new Bundle();
        // This is the type string the base sends with each request; HistoryFragment's download
        // sends the same string for this tab.
        arguments.putString("type", "call");
        CallsHistoryFragment fragment = new CallsHistoryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected HistoryDataWrapper wrapData(HistoryResponse.UserAccountHistory data) {
        return new CallHistoryDataWrapper(data);
    }

    @Override
    public void onClicked(HistoryDataWrapper item, View view) {
        // The tracking event is logged before the dial attempt.
        TrackingUtil.logEvent("History_MO", "History", "Click phone number to dial", "History/ Dial Phone number");
        // Hands over the wrapped history entry itself rather than a number string.
        PhoneUtils.callPhoneNumber(getContext(), item.getData());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_history_list_calls;
    }

    public static class CallHistoryDataWrapper extends HistoryDataWrapper {

        public CallHistoryDataWrapper(HistoryResponse.UserAccountHistory data) {
            super(data);
        }

        @Override
        public int getType() {
            // 8 differs from the date header's 7 and from each other tab's value.
            return 8;
        }
    }
}
