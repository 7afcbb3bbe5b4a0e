/*
 * Binds one account-history entry to a list row built from the transfer history item layout. It
 * has the same fields and flow as the SMS history row. initViews runs once to cache the number,
 * time and amount views and hook the row click, and switchData runs on every bind.
 */
package com.dallerel.friendi.common.adapter.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.adapter.BaseViewHolder;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.history.HistoryDataWrapper;
import com.dallerel.friendi.network.response.history.HistoryResponse;
import com.dallerel.friendi.util.PhoneUtils;
import com.dallerel.friendi.util.Utils;

public class TransferHistoryListItemViewHolder extends BaseViewHolder<HistoryDataWrapper> {

    private TextView numberView;
    private TextView timeView;
    private TextView valueView;

    public TransferHistoryListItemViewHolder(ViewGroup parent, ModelClickListener<HistoryDataWrapper> listener) {
        super(parent, R.layout.view_holder_transfer_history_list_item, listener);
    }

    @Override
    public void initViews(View itemView) {
        numberView = findViewById(R.id.numberView);
        timeView = findViewById(R.id.timeView);
        valueView = findViewById(R.id.valueView);
        itemView.setOnClickListener(v -> listener.onClicked(getItem(), v));
    }

    @Override
    public void switchData(HistoryDataWrapper data) {

        final HistoryResponse.UserAccountHistory item = data.getData();

        numberView.setText(PhoneUtils.addPlusSign(item.getPhoneNumberField()));
        // The raw event date string is never shown: parseHistoryDate turns it into a date value
        // and formatTime renders that. The amount, by contrast, is shown exactly as received.
        final String time = Utils.formatTime(Utils.parseHistoryDate(item.getEventDateTimeField()));
        timeView.setText(time);
        valueView.setText(item.getAmountField());
    }

}
