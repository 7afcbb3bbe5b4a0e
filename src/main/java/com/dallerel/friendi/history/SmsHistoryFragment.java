/*
 * SMS tab: requests "sms" entries through the base, wraps each as an SmsHistoryDataWrapper and, on
 * tap, passes the entry to the same dial helper the calls tab uses.
 */
package com.dallerel.friendi.history;

import android.os.Bundle;
import android.view.View;

import com.dallerel.friendi.R;
import com.dallerel.friendi.network.response.history.HistoryResponse;
import com.dallerel.friendi.util.PhoneUtils;

public class SmsHistoryFragment extends BaseHistoryFragment {

    public static SmsHistoryFragment newInstance() {
        final Bundle arguments = new Bundle();
        // Matches the type HistoryFragment downloads while tab 2 is selected.
        arguments.putString("type", "sms");
        SmsHistoryFragment fragment = new SmsHistoryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected HistoryDataWrapper wrapData(HistoryResponse.UserAccountHistory data) {
        return new SmsHistoryDataWrapper(data);
    }

    @Override
    public void onClicked(HistoryDataWrapper item, View view) {
        // Unlike the calls tab, no tracking event is logged before the dial attempt.
        PhoneUtils.callPhoneNumber(getContext(), item.getData());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_history_list_sms;
    }

    public static class SmsHistoryDataWrapper extends HistoryDataWrapper {
        public SmsHistoryDataWrapper(HistoryResponse.UserAccountHistory data) {
            super(data);
        }

        @Override
        public int getType() {
            // 10 sets these rows apart from the header's 7 and the other tabs' values.
            return 10;
        }
    }
}
