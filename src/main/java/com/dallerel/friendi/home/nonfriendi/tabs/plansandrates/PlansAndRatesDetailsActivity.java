/*
 * Builds a plan details URL from the passed card and card type, then shows it in a WebViewFragment
 * titled with the card's localized name. start packs the card and type as extras, and onCreate
 * turns them into the URL. Both are also copied into the fragment's arguments.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.common.WebViewFragment;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.rates.Card;
import com.dallerel.friendi.util.ResourcesKt;
import com.dallerel.friendi.util.UserManager;

public class PlansAndRatesDetailsActivity extends BaseActivity {
    /**
     * The five placeholders are, in order: the type path segment, service ID, language, subscribed
     * flag and auto-renew flag.
     */
    private static final String DETAILS_BASE_URL = NetworkManager.API_URL + "plans/%s.html?serviceID=%s&lang=%s&subscribed=%s&autoRenew=%s";

    public static void start(Context context, Card card, CardType cardType) {
        Intent intent = new Intent(context, PlansAndRatesDetailsActivity.class);
        intent.putExtra("card_type", cardType);
        intent.putExtra("card", card);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CardType cardType = (CardType) getIntent().getExtras().get("card_type");
        Card card = (Card) getIntent().getExtras().get("card");
        int subscribed = card.isSubscribed() ? 1 : 0;
        // Any renew status other than yes, in any letter case, gives 0, and so does null.
        int autoRenew = "yes".equalsIgnoreCase(card.getBundle().getRenewStatus()) ? 1 : 0;
        // For a data card with service ID 42, language en, subscribed and with renew status YES,
        // the path after API_URL is plans/data.html?serviceID=42&lang=en&subscribed=1&autoRenew=1.
        String detailsUrl = String.format(DETAILS_BASE_URL, cardType.type, card.getServiceId(), LanguageSetting.getLanguage(this).getLanguage(), subscribed, autoRenew);
        detailsUrl = UserManager.addUrlSessionID(detailsUrl);

        setContentView(R.layout.activity_plans_and_rates_details);
        String localizedName = ResourcesKt.localize(card.getLocalizedTitleKeyName(), this);
        // Falls back to the card's own title when the localized key gives nothing.
        if (localizedName == null || localizedName.isEmpty()) {
            localizedName = card.getTitle();
        }
        WebViewFragment webViewFragment = WebViewFragment.newInstance(localizedName, detailsUrl, true);
        // The card and type are added to the arguments that newInstance created, before commit, so
        // the fragment can read them.
        webViewFragment.getArguments().putSerializable("card", card);
        webViewFragment.getArguments().putSerializable("card_type", cardType);
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, webViewFragment).commit();


    }

    public enum CardType {
        DATA("data", PlansAndRatesActivity.INDEX_DATA),
        INT_CALLS("int_call", PlansAndRatesActivity.INDEX_INT_CALLS),
        CALLS("calls", PlansAndRatesActivity.INDEX_CALLS),
        SMS("sms", PlansAndRatesActivity.INDEX_SMS),
        COMBO("combo", PlansAndRatesActivity.INDEX_COMBO);
        public final String type;
        public final int index;

        CardType(String type, int index) {
            this.type = type;
            this.index = index;
        }
    }
}
