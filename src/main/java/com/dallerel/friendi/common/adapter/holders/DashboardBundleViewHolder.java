/*
 * Renders one dashboard bundle category card: title, icon, a remaining label and value, and one
 * inflated row for each service. An overflow button opens a popup menu chosen by category, and
 * each menu pick reaches the shared listener as a new View whose id is the menu item id, so menu
 * choices and real clicks go through the same id-based callback. Service rows are appended on
 * every bind and removed in onRecycled, so those two steps must stay paired.
 */
package com.dallerel.friendi.common.adapter.holders;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MenuRes;
import androidx.appcompat.widget.PopupMenu;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.adapter.BaseViewHolder;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.network.model.DashboardBundleCategory;
import com.dallerel.friendi.util.TrackingUtil;

public class DashboardBundleViewHolder extends BaseViewHolder<DashboardBundleCategory> {
	private TextView bundleTitle, remainingText, remainingValue;
	private ImageView bundleIcon;
	private LinearLayout servicesLayout;

	public DashboardBundleViewHolder(ViewGroup parent, ModelClickListener<DashboardBundleCategory> listener) {
		super(parent, R.layout.view_holder_dashboard_bundle, listener);
	}

	@Override
	public void initViews(View itemView) {
		bundleTitle = findViewById(R.id.dashboardBundleTitle);
		bundleIcon = findViewById(R.id.bundleIcon);
		remainingText = findViewById(R.id.remainingText);
		remainingValue = findViewById(R.id.remainingValue);
		servicesLayout = findViewById(R.id.servicesLayout);

		itemView.setOnClickListener(v -> listener.onClicked(getItem(), v));

		View overflowButton = findViewById(R.id.dashboardOverflowButton);
		overflowButton.setOnClickListener(v -> {
			@MenuRes int menuRes;
			// DATA categories get their own menu, and every other category shares one.
			if (getItem().getCategory() == DashboardBundleCategory.Category.DATA) {
				menuRes = R.menu.menu_dashboard_category_data;
			} else {
				menuRes = R.menu.menu_dashboard_category_other;
			}

			PopupMenu popupMenu = new PopupMenu(itemView.getContext(), v);
			popupMenu.inflate(menuRes);

			popupMenu.setOnMenuItemClickListener(item -> {
				// A bare View carries only the menu item id, which lets the listener switch on
				// getId() just as it does for real clicks.
				View newView = new View(context);
				newView.setId(item.getItemId());
				listener.onClicked(getItem(), newView);
				return true;
			});

			// Both menus must contain action_buy and action_add, because findItem returns null for
			// a missing id and setTitle would then throw.
			popupMenu.getMenu().findItem(R.id.action_buy).setTitle(context.getString(R.string.general_action_buy));
			popupMenu.getMenu().findItem(R.id.action_add).setTitle(context.getString(R.string.general_action_add));
			// The tracking event is logged each time the menu opens, tagged with the item's title.
			TrackingUtil.logEvent("Dashboard_3Dots", "Dashboard", "3 dots in widgets click", getItem().getTitle());
			popupMenu.show();
		});
	}

	@Override
	public void switchData(DashboardBundleCategory data) {
		bundleTitle.setText(data.getTitle());
		bundleIcon.setImageResource(data.getIconRes());

		remainingText.setText(data.getRemainingTitle());
		String rem = data.getRemainingValue();

		if (rem != null && rem.contains(" ")) {
			// make smaller the part after the last space
			int pos = rem.lastIndexOf(' ');
			StringBuilder stringBuilder = new StringBuilder(rem);
			stringBuilder.deleteCharAt(pos);

			SpannableString spannableString = new SpannableString(stringBuilder);
			spannableString.setSpan(new RelativeSizeSpan(0.8f), pos, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			remainingValue.setText(spannableString);
		} else {
			// Null values and values with no space are shown unchanged.
			remainingValue.setText(rem);
		}

		if (!data.getServiceList().isEmpty()) {
			LayoutInflater inflater = LayoutInflater.from(context);
			for (DashboardBundleCategory.Service service : data.getServiceList()) {
				View v = inflater.inflate(R.layout.view_dashboard_bundle_service, servicesLayout, false);


				TextView serviceTitle = v.findViewById(R.id.serviceTitle);
				TextView status = v.findViewById(R.id.serviceStatus);
				serviceTitle.setText(service.getTitle());
				// Both "active" and "stopped" show the same active string, while any other status
				// is shown raw.
				if ("active".equalsIgnoreCase(service.getStatus()) || "stopped".equalsIgnoreCase(service.getStatus())) {
					status.setText(R.string.active);
				} else {
					status.setText(service.getStatus());
				}

				// Rows are appended without clearing first; clearing happens in onRecycled.
				servicesLayout.addView(v);
			}
		}
	}

	@Override
	public void onRecycled() {
		super.onRecycled();
		// Drops the service rows added by switchData so that a reused holder does not stack the
		// previous item's rows over the new ones.
		servicesLayout.removeAllViews();
	}
}
