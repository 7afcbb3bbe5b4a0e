/*
 * Shows an FAQ question's name in a text row that reuses the topic item layout, and passes row
 * taps to the listener.
 */
package com.dallerel.friendi.common.adapter.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.adapter.BaseViewHolder;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.network.response.faq.TopicQuestion;

public class FaqTopicQuestionItemViewHolder extends BaseViewHolder<TopicQuestion> {
	private TextView title;

	public FaqTopicQuestionItemViewHolder(ViewGroup parent, ModelClickListener<TopicQuestion> listener) {
		// Uses the same layout as topic rows, so titleView must exist in it for both holders.
		super(parent, R.layout.view_holder_faq_topic_item, listener);
	}

	@Override
	public void initViews(View itemView) {
		title = findViewById(R.id.titleView);

		itemView.setOnClickListener(v -> listener.onClicked(getItem(), v));
	}

	@Override
	public void switchData(TopicQuestion data) {
		title.setText(data.getName());
	}
}
