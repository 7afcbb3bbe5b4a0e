/*
 * Binds one purchase history record to a row: the adjustment type text, the time of day from the
 * event date, and the amount.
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
import com.dallerel.friendi.util.Utils;

import java.util.Date;

public class PurchaseHistoryListItemViewHolder extends BaseViewHolder<HistoryDataWrapper> {
	private TextView numberView;
	private TextView timeView;
	private TextView valueView;

	public PurchaseHistoryListItemViewHolder(ViewGroup parent, ModelClickListener<HistoryDataWrapper> listener) {
		super(parent, R.layout.view_holder_purchase_history_list_item, listener);
	}

	@Override
	public void initViews(final View itemView) {
		numberView = findViewById(R.id.numberView);
		timeView = findViewById(R.id.timeView);
		valueView = findViewById(R.id.valueView);
		itemView.setOnClickListener(v -> listener.onClicked(getItem(), v));
	}

	@Override
	public void switchData(HistoryDataWrapper data) {
		HistoryResponse.UserAccountHistory item = data.getData();

		// The view with the numberView id holds the adjustment type here, not a phone number, and
		// the text is not trimmed.
		numberView.setText(item.getAdjustmentTypeField());

		// The event date string is parsed by Utils and then formatted to a time of day.
		Date date = Utils.parseHistoryDate(item.getEventDateTimeField());
		String timeStr = Utils.formatTime(date);
		timeView.setText(timeStr);
		valueView.setText(item.getAmountField());
	}
}
