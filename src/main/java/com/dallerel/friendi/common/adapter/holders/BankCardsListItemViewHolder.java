/*
 * Binds one bank card to a list row: it picks a brand icon from the card type, shows the card
 * number with its X mask letters stripped inside a format string, marks the default card and dims
 * inactive cards. Taps on the whole row and on the remove button both go to the same listener, so
 * the listener tells them apart by the view passed in.
 */
package com.dallerel.friendi.common.adapter.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.adapter.BaseViewHolder;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.network.response.credit.bankcardlist.BankCard;

public class BankCardsListItemViewHolder extends BaseViewHolder<BankCard> {
	private ImageView creditCardIcon;
	private TextView cardNumberView;

	private View creditCardDefaultView, cardContentLayout;

	public BankCardsListItemViewHolder(ViewGroup parent, ModelClickListener<BankCard> listener) {
		super(parent, R.layout.view_holder_bank_card_list_item, listener);
	}

	@Override
	public void initViews(final View itemView) {
		creditCardIcon = findViewById(R.id.creditCardIcon);
		cardNumberView = findViewById(R.id.cardNumberView);

		creditCardDefaultView = findViewById(R.id.creditCardDefaultView);
		cardContentLayout = findViewById(R.id.cardContentLayout);

		// Handlers are attached once here, not on each bind, and read getItem() only when tapped.
		itemView.setOnClickListener(v -> listener.onClicked(getItem(), v));
		findViewById(R.id.removeButton).setOnClickListener(v -> listener.onClicked(getItem(), v));
	}

	@Override
	public void switchData(BankCard data) {
		// set card type icon
		if ("visa".equalsIgnoreCase(data.getCardType())) {
			creditCardIcon.setImageResource(R.drawable.ic_card_list_visa);
		} else if ("mastercard".equalsIgnoreCase(data.getCardType())) {
			creditCardIcon.setImageResource(R.drawable.ic_card_list_master);
		} else {
			// clear view
			creditCardIcon.setImageBitmap(null);
		}

		// set card number without its mask characters
		String maskedCardNumber = data.getCardNumber() != null ? data.getCardNumber() : "";
		// Both upper and lower case X are removed, so "XXXX XXXX XXXX 1234" becomes "   1234" with
		// its spaces kept; a null number was turned into an empty string first, so replaceAll
		// never sees null.
		maskedCardNumber = maskedCardNumber.replaceAll("X", "").replaceAll("x", "");
		String cardNumberStr = context.getString(R.string.credit_card_number_format, maskedCardNumber);
		cardNumberView.setText(cardNumberStr);

		// set default indicator
		creditCardDefaultView.setVisibility(data.isDefaultCard() ? View.VISIBLE : View.INVISIBLE);

		// set active indicator
		if (data.isActive()) {
			// Alpha is set back to 1 for active cards because a reused row may still carry the
			// half opacity of an inactive card.
			cardContentLayout.setAlpha(1);
		} else {
			cardContentLayout.setAlpha(0.5f);
		}
		System.out.println("data = [" + data + "]");
	}
}
