/*
 * Shows a help entry as a title and an icon, both taken from the item as resource ids, and passes
 * row taps to the listener.
 */
package com.dallerel.friendi.common.adapter.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.adapter.BaseViewHolder;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.help.HelpItem;

public class HelpItemViewHolder extends BaseViewHolder<HelpItem> {
	private TextView title;
	private ImageView icon;

	public HelpItemViewHolder(ViewGroup parent, ModelClickListener listener) {
		super(parent, R.layout.view_holder_help_item, listener);
	}

	@Override
	public void initViews(View itemView) {
		title = findViewById(R.id.titleView);
		icon = findViewById(R.id.iconView);

		itemView.setOnClickListener(v -> listener.onClicked(getItem(), v));
	}

	@Override
	public void switchData(HelpItem data) {
		// setText with an int treats it as a string resource id, so getTitleRes must return a
		// valid id.
		title.setText(data.getTitleRes());
		icon.setImageResource(data.getIconRes());
	}
}
