/*
 * Shows an offer as an image that Picasso loads from its URL, with a share action and either a
 * find-store or a buy action depending on login state. The login check runs only when the views
 * are created, so a holder keeps its button layout even if login state changes later. Click
 * handlers are set again on each bind and capture the bound offer directly.
 */
package com.dallerel.friendi.common.adapter.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.adapter.BaseViewHolder;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.network.model.nonfriend.Offer;
import com.dallerel.friendi.util.UserManager;
import com.squareup.picasso.Picasso;

public class OfferViewHolder extends BaseViewHolder<Offer> {
	private ImageView      imageView;
	private View           findStoreView;
	private View           shareView;
	private Button         buyButton;

	public OfferViewHolder(ViewGroup parent, ModelClickListener<Offer> listener) {
		super(parent, R.layout.view_holder_non_firendi_offer, listener);
	}

	@Override
	public void initViews(View itemView) {
		imageView = itemView.findViewById(R.id.headerImageView);
		findStoreView = itemView.findViewById(R.id.findStoreButton);
		shareView = itemView.findViewById(R.id.shareView);
		buyButton = itemView.findViewById(R.id.buyButton);

		// Logged-in users see the buy button; everyone else sees find-store instead.
		if (UserManager.get().isUserLoggedIn()) {
			findStoreView.setVisibility(View.GONE);
			buyButton.setVisibility(View.VISIBLE);
		} else {
			findStoreView.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void switchData(Offer data) {
		Picasso.with(context).load(data.getImageUrl()).into(imageView);
		itemView.setOnClickListener(v -> listener.onClicked(data, v));
		findStoreView.setOnClickListener(v -> listener.onClicked(data, v));
		shareView.setOnClickListener(v -> listener.onClicked(data, v));
		// Buy does not call the listener itself but fires the row's click, so a buy tap reaches
		// the listener as a tap on itemView.
		buyButton.setOnClickListener(v -> itemView.callOnClick());
	}
}
