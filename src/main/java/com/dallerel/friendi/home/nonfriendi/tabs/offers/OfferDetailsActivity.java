/*
 * Shows one offer's header image and web content, and turns links clicked inside that page into
 * app actions. onCreate reads the Offer passed by start, then sets up the toolbar, image and web
 * view, each of which needs the content view to be set first. onFriendiLinkClicked maps the link
 * host to a screen. A buy link opens the purchase dialog through buyBundle, and a successful
 * purchase in performBuy reloads the page by calling initWebView again.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.offers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.common.ContentWebView;
import com.dallerel.friendi.findstore.FindStoreActivity;
import com.dallerel.friendi.help.faq.FaqTopicsActivity;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesActivity;
import com.dallerel.friendi.network.model.nonfriend.Offer;
import com.dallerel.friendi.network.response.rates.Card;
import com.dallerel.friendi.recharge.RechargeMainActivity;
import com.dallerel.friendi.transfer.CreditTransferActivity;
import com.dallerel.friendi.util.ShareUtil;
import com.dallerel.friendi.util.UserManager;
import com.dallerel.friendi.util.subscribe.SubscribeHelper;
import com.squareup.picasso.Picasso;

public class OfferDetailsActivity extends BaseActivity implements ContentWebView.FriendiWebCallback {
    private Offer incomingOffer;

    public static void start(Context context, Offer offer) {
        Intent starter = new Intent(context, OfferDetailsActivity.class);
        // The offer travels as an extra under the key "offer", and onCreate reads it back with
        // getSerializable under the same key.
        starter.putExtra("offer", offer);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        incomingOffer = (Offer) getIntent().getExtras().getSerializable("offer");
        setContentView(R.layout.activity_offer_details_acitivty);
        initToolbar();
        initImage();
        initWebView();
    }

    private void initImage() {
        ImageView imageView = findViewById(R.id.headerImageView);
        Picasso.with(this)
                .load(incomingOffer.getImageUrl())
                .into(imageView);
    }

    private void initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.offers);

    }

    private void initWebView() {
        ContentWebView webView = findViewById(R.id.contentWebView);
        webView.setWebCallback(this);
        // The session ID is added to the offer's content URL on every load, including the reload
        // after a purchase.
        webView.loadUrl(UserManager.addUrlSessionID(incomingOffer.getContentUrl()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_offer_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            ShareUtil.shareOffer(this, incomingOffer);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFriendiLinkClicked(Uri uri) {
        // This works in two steps: the host picks a number, then the number picks the action. A
        // host of find_store maps to 0 and opens FindStoreActivity. An unknown host maps to -1,
        // which no case handles, so the click is ignored.
        int actionType;
        switch (uri.getHost()) {
            case "buy":
                actionType = 1;
                break;
            case "find_store":
                actionType = 0;
                break;
            case "credit_transfer":
                actionType = 2;
                break;
            case "recharge_section":
                actionType = 3;
                break;
            case "plans_rates":
                actionType = 4;
                break;
            case "help":
                actionType = 5;
                break;
            default:
                actionType = -1;
        }
        switch (actionType) {
            case 1:
                buyBundle(uri);
                break;
            case 0:
                FindStoreActivity.start(this);
                break;
            case 2:
                CreditTransferActivity.start(this);

                break;
            case 3:
                RechargeMainActivity.start(this);
                break;
            case 4:
                // Plans and rates links always open on the data tab, whatever else the link
                // carries.
                PlansAndRatesActivity.start(this,PlansAndRatesActivity.INDEX_DATA);
                break;
            case 5:
                FaqTopicsActivity.start(this);
                break;
        }
    }

    private void buyBundle(Uri uri) {
        // Uri.getQueryParameter returns null when the link has no service_price, and that null
        // becomes the bundle's cost text.
        String servicePrice = uri.getQueryParameter("service_price");
        // The card is built from the open offer plus the link's price rather than fetched, so its
        // title and service ID come from incomingOffer.
        Card unSubscribedDataCard = new Card();
        unSubscribedDataCard.setTitle(incomingOffer.getName());
        // Appending an empty string turns the offer's ID into text, so an ID of 42 becomes "42".
        unSubscribedDataCard.setmServiceID(incomingOffer.getId() + "");
        // SubscribeHelper reads the renewable flag and the bundle's service type: the link gives
        // neither, so the buy dialog offers the renewal choice and the type is none of the listed ones.
        unSubscribedDataCard.setIsRenewable(true);
        com.dallerel.friendi.network.response.rates.Bundle cardBundle = new com.dallerel.friendi.network.response.rates.Bundle();
        cardBundle.setCostWithCurrency(servicePrice);
        cardBundle.setServiceTypeid(0L);
        unSubscribedDataCard.setBundle(cardBundle);
        // Only a dialog result with proceed set moves on to the purchase, and it carries the
        // auto-renew choice made in the dialog.
        SubscribeHelper.showBuyBundleDialog(this, unSubscribedDataCard)
                .filter(model -> model.proceed)
                .subscribe(model -> performBuy(uri, unSubscribedDataCard, model.autoRenew));
    }

    private void performBuy(Uri uri, Card unSubscribedDataCard, boolean autoRenew) {
        SubscribeHelper.subscribe(this, unSubscribedDataCard, autoRenew, new SubscribeHelper.Callback() {
            @Override
            public void onSuccess() {
                // Reloads the offer page with a fresh session URL once the subscription succeeds,
                // while onError changes nothing on screen.
                initWebView();
            }

            @Override
            public void onError() {

            }
        });
    }
}
