package com.dallerel.friendi.home.nonfriendi.tabs.offers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.common.ContentWebView;
import com.dallerel.friendi.findstore.FindStoreActivity;
import com.dallerel.friendi.help.faq.FaqTopicsActivity;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.model.nonfriend.Offer;
import com.dallerel.friendi.recharge.RechargeMainActivity;
import com.dallerel.friendi.transfer.CreditTransferActivity;
import com.dallerel.friendi.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One offer's page: its content, Share, and the app links in the page. */
@RunWith(RobolectricTestRunner.class)
public class OfferDetailsActivityTest {

    private OperatorBackend backend;
    private OfferDetailsActivity activity;
    private ContentWebView web;

    @Before
    public void startBackend() {
        backend = Screens.startBackend();
        UserManager.get().deleteLoginResponse();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * The loop keeps the last offer whose name matches; with no match offer stays null and the
     * activity gets a null extra.
     */
    private Offer open(String name) {
        Offer offer = null;
        for (Offer each : NetworkManager.instance.api.getOffers("en").toBlocking().first().body().getOffers()) {
            if (each.getName().equals(name)) {
                offer = each;
            }
        }
        Intent intent = new Intent(Screens.context(), OfferDetailsActivity.class).putExtra("offer", offer);
        activity = Robolectric.buildActivity(OfferDetailsActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.contentWebView);
        return offer;
    }

    /** The page's link as the web view hands it over when tapped. */
    private void tap(String link) {
        // true means the client handled the link itself instead of letting the web view load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
    }

    private String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void showsTheOfferPageAndSharesIt() {
        Offer offer = open("All in one 5");
        // As a visitor the page loads the content URL unchanged, with no session id.
        assertEquals(offer.getContentUrl(), shadowOf(web).getLastLoadedUrl());
        assertEquals("Offers", activity.getTitle().toString());

        // The share item is passed in directly as a fake menu item; the wrapped intent carries the
        // offer's text.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Data, calls and SMS in one bundle", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pageLinksOpenTheirScreens() {
        open("All in one 5");
        // hosts and screens pair by index; the plans link must also ask for the data tab through
        // the index extra.
        String[] hosts = {"find_store", "credit_transfer", "recharge_section", "plans_rates", "help"};
        Class<?>[] screens = {FindStoreActivity.class, CreditTransferActivity.class, RechargeMainActivity.class,
                PlansAndRatesActivity.class, FaqTopicsActivity.class};
        for (int i = 0; i < hosts.length; i++) {
            tap("friendi://" + hosts[i]);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (screens[i] == PlansAndRatesActivity.class) {
                assertEquals(PlansAndRatesActivity.INDEX_DATA, next.getIntExtra("index", -1));
            }
        }
    }

    @Test
    public void buyLinkSubscribesTheSubscriberToTheOffer() {
        Screens.logIn("91234567");
        Offer offer = open("All in one 5");
        // Logged in, the loaded URL is the content URL with the session id added as one more query
        // parameter.
        assertEquals(offer.getContentUrl() + "&sessionID=" + UserManager.get().getLoginResponse().getData().getSessionId(),
                shadowOf(web).getLastLoadedUrl());

        // Price and name arrive URL-encoded and the confirm text shows them decoded, e.g.
        // 5.000%20OMR becomes 5.000 OMR.
        tap("friendi://buy?service_price=5.000%20OMR&service_name=All%20in%20one%205");
        AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Screens.context().getString(R.string.scr_4_1_2_message_dialog, "All in one 5", "5.000 OMR"),
                ((TextView) buy.findViewById(R.id.text1)).getText().toString());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.checkbox1).getVisibility());
        // The positive button confirms the purchase.
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String success = Screens.context().getString(R.string.general_message_success_dialog, "All in one 5");
        // The wait checks the message view exists first, since the latest dialog may still be the
        // confirm dialog, which has none.
        Screens.waitUntil("the success message", () -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && message(ShadowDialog.getLatestDialog()).equals(success));
        // The purchase is charged on the server: the balance afterwards reads 7.500 OMR.
        assertEquals("7.500 OMR", NetworkManager.instance.api.getBalance().toBlocking().first().getData().getRemainingBalance());
        // The box was left unticked, which is re-buy on.
        assertTrue(NetworkManager.instance.api.dashboard().toBlocking().first().getData().getBundles().getData().getResult().stream()
                .anyMatch(bundle -> bundle.getServiceID() == 401 && "yes".equals(bundle.getRenewStatus())));

        // Blanking the page first lets the wait tell the reload, set off by the success dialog's
        // button, apart from the earlier load.
        web.loadUrl("about:blank");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil("the page to reload", () -> shadowOf(web).getLastLoadedUrl().startsWith(offer.getContentUrl()));
    }
}
