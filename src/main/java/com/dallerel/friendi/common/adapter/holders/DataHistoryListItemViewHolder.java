/*
 * Binds one data-usage history record to a row: the trimmed data volume and duration, the time of
 * day from the event date, and the amount. Volume and duration are each guarded on their own, so a
 * bad value blanks only its own field.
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

public class DataHistoryListItemViewHolder extends BaseViewHolder<HistoryDataWrapper> {
	private TextView volumeView;
	private TextView durationView;
	private TextView timeView;
	private TextView valueView;

	public DataHistoryListItemViewHolder(ViewGroup parent, ModelClickListener<HistoryDataWrapper> listener) {
		super(parent, R.layout.view_holder_data_history_list_item, listener);
	}

	@Override
	public void initViews(final View itemView) {
		volumeView = findViewById(R.id.volumeView);
		durationView = findViewById(R.id.durationView);
		timeView = findViewById(R.id.timeView);
		valueView = findViewById(R.id.valueView);

		itemView.setOnClickListener(v -> listener.onClicked(getItem(), v));
	}

	@Override
	public void switchData(HistoryDataWrapper data) {
		HistoryResponse.UserAccountHistory item = data.getData();

		// A null volume makes trim() throw; the view is blanked and the message goes to
		// Crashlytics, so the remaining fields still bind.
		try {
			volumeView.setText(item.getDataVolumeField().trim());
		} catch (Exception e) {
			volumeView.setText(null);
			FirebaseCrashlytics.getInstance().log(e.getMessage());
			e.printStackTrace();
		}
		// A separate try means a missing duration leaves the volume already set untouched.
		try {
			durationView.setText(item.getDurationField().trim());
		} catch (Exception e) {
			durationView.setText(null);
			FirebaseCrashlytics.getInstance().log(e.getMessage());
			e.printStackTrace();
		}

		// The raw date string is parsed by Utils and then formatted to a time string for display.
		Date date = Utils.parseHistoryDate(item.getEventDateTimeField());
		String timeStr = Utils.formatTime(date);
		timeView.setText(timeStr);
		valueView.setText(item.getAmountField());
	}
}
