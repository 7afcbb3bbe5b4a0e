/*
 * Binds one call-history record to a row: the phone number with a plus sign added by PhoneUtils,
 * the trimmed call duration, the time of day from the event date, and the amount as given. The
 * date string goes through Utils.parseHistoryDate and then Utils.formatTime before it is shown.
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

public class CallsHistoryListItemViewHolder extends BaseViewHolder<HistoryDataWrapper> {
	private TextView durationView;
	private TextView numberView;
	private TextView timeView;
	private TextView valueView;

	public CallsHistoryListItemViewHolder(ViewGroup parent, ModelClickListener<HistoryDataWrapper> listener) {
		super(parent, R.layout.view_holder_calls_history_list_item, listener);
	}

	@Override
	public void initViews(final View itemView) {
		numberView = findViewById(R.id.numberView);
		durationView = findViewById(R.id.durationView);
		timeView = findViewById(R.id.timeView);
		valueView = findViewById(R.id.valueView);

		itemView.setOnClickListener(v -> listener.onClicked(getItem(), v));
	}

	@Override
	public void switchData(HistoryDataWrapper data) {
		HistoryResponse.UserAccountHistory accountHistory = data.getData();

		String formattedPhone = PhoneUtils.addPlusSign(accountHistory.getPhoneNumberField());
		numberView.setText(formattedPhone);

		// A null duration makes trim() throw; the row then shows empty text and the message goes
		// to the Crashlytics log, so the rest of the bind still runs.
		try {
			durationView.setText(accountHistory.getDurationField().trim());
		} catch (Exception e) {
			durationView.setText(null);
			FirebaseCrashlytics.getInstance().log(e.getMessage());
			e.printStackTrace();
		}

		Date date = Utils.parseHistoryDate(accountHistory.getEventDateTimeField());

		String timeStr = Utils.formatTime(date);
		timeView.setText(timeStr);
		// The amount is shown exactly as the record holds it, with no formatting.
		valueView.setText(accountHistory.getAmountField());
	}
}
