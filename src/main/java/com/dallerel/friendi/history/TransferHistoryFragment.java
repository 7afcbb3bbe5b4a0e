/*
 * Builds the credit-transfer tab of the history list. newInstance stores the type "credittransfer"
 * in the fragment arguments, and wrapData wraps each account history entry in a
 * TransferHistoryDataWrapper whose getType is fixed at 11. A tap on an entry passes that entry's
 * getData to PhoneUtils.callPhoneNumber.
 */
package com.dallerel.friendi.history;

import android.os.Bundle;
import android.view.View;

import com.dallerel.friendi.R;
import com.dallerel.friendi.network.response.history.HistoryResponse;
import com.dallerel.friendi.util.PhoneUtils;

public class TransferHistoryFragment extends BaseHistoryFragment {

    /**
     * Use this factory rather than the constructor, because the "type" argument it sets is the
     * only place this fragment names its history type.
     */
    public static TransferHistoryFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("type", "credittransfer");

        TransferHistoryFragment fragment = new TransferHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected HistoryDataWrapper wrapData(HistoryResponse.UserAccountHistory data) {
        return new TransferHistoryDataWrapper(data);
    }

    /**
     * The wrapper's getData value goes straight to PhoneUtils as the number to call, with no check
     * on it here.
     */
    @Override
    public void onClicked(HistoryDataWrapper dataWrapper, View view) {
        PhoneUtils.callPhoneNumber(getContext(), dataWrapper.getData());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_history_list_transfer;
    }

    public static class TransferHistoryDataWrapper extends HistoryDataWrapper {

        public TransferHistoryDataWrapper(HistoryResponse.UserAccountHistory data) {
            super(data);
        }

        @Override
        public int getType() {
            // Every transfer entry reports the same view type, whatever its data.
            return 11;
        }
    }
}
