/*
 * Renders a date divider row in a history list as the day and month followed by the year, with
 * both strings built by Utils from the group's date.
 */
package com.dallerel.friendi.common.adapter.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.adapter.BaseViewHolder;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.history.DateGroupModel;
import com.dallerel.friendi.util.Utils;

public class HistoryDateGroupListItemViewHolder extends BaseViewHolder<DateGroupModel> {

	private TextView dayMonthView;
	private TextView yearView;

	public HistoryDateGroupListItemViewHolder(ViewGroup parent, ModelClickListener<DateGroupModel> listener) {
		super(parent, R.layout.view_holder_history_date_divider_list_item, listener);
	}

	@Override
	public void initViews(final View itemView) {
		// Only dayMonthView is looked up, since it holds both parts of the date; no click listener
		// is attached.
		dayMonthView = findViewById(R.id.dayMonthView);

	}

	@Override
	public void switchData(DateGroupModel data) {
		String year = Utils.getYear(data.getDate());
		String dayMonth = Utils.getDayMonth(data.getDate());
		// The text is getDayMonth's result, one space, and then getYear's result.
		dayMonthView.setText(dayMonth + " " + year);
	}
}
