package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentActivity;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.findstore.FindStoreActivity;
import com.dallerel.friendi.home.friendi.plans.AvailableAdOnsActivity;
import com.dallerel.friendi.network.NetworkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A plan's page: opened from its card, and the page's links by host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PlanDetailsTest {

    private final OperatorBackend backend = Screens.startBackend();

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Reads the server's current bundles, so each wait checks saved state; throws
     * NoSuchElementException if no bundle has that id.
     */
    private static String renewStatus(int serviceId) {
        return NetworkManager.instance.api.bundlesCurrent().toBlocking().first().getData().getResult().stream()
                .filter(b -> b.getServiceID() == serviceId).findFirst().get().getRenewStatus();
    }

    @Test
    public void aCardOpensItsPageWhoseLinksActOnTheBundle() {
        Screens.logIn("91234567");
        Intent start = new Intent(Screens.context(), PlansAndRatesActivity.class);
        FragmentActivity plans = Robolectric.buildActivity(PlansAndRatesActivity.class, start).setup().visible().get();
        ExpandableListView list = Plans.fragment(plans, PlansAndRatesDataFragment.class).getView().findViewById(R.id.expandableListView);
        // The adapter is set only once the plans request returns.
        Screens.waitUntil("the groups", () -> list.getExpandableListAdapter() != null);
        // Expanding group 0 makes its child cards exist in the list.
        list.expandGroup(0);
        // A one-element array lets the lambda store the card it finds, since a lambda cannot
        // assign a local variable.
        View[] card = new View[1];
        Screens.waitUntil("the card", () -> (card[0] = Plans.card(list, "Data 1 GB")) != null);
        // Clicks the card at its list position, as a tap would, which starts the details activity.
        list.performItemClick(card[0], list.getPositionForView(card[0]), 0);

        Intent details = shadowOf(plans).getNextStartedActivity();
        FragmentActivity page = Robolectric.buildActivity(PlansAndRatesDetailsActivity.class, details).setup().visible().get();
        assertEquals("Data 1 GB", page.getTitle().toString());
        WebView web = page.findViewById(R.id.contentWebView);
        String session = "&sessionID=" + com.dallerel.friendi.util.UserManager.get().getLoginResponse().getData().getSessionId();
        // The expected flag follows the server: yes gives autoRenew=1, anything else 0.
        String renewing = renewStatus(101).equals("yes") ? "1" : "0";
        // The actual URL is the failure message, so a mismatch shows what was loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .endsWith("/plans/data.html?serviceID=101&lang=en&subscribed=1&autoRenew=" + renewing + session));

        // The seed's bundle renews, so stopping comes first: each wait then holds only once its own request is done.
        click(web, "friendi://stop_renew");
        // Both the server status and the reloaded page URL must change before the wait ends.
        Screens.waitUntil("auto-renew off", () -> "no".equals(renewStatus(101)) && shadowOf(web).getLastLoadedUrl().contains("autoRenew=0"));
        click(web, "friendi://set_renew");
        Screens.waitUntil("auto-renew on", () -> "yes".equals(renewStatus(101)) && shadowOf(web).getLastLoadedUrl().contains("autoRenew=1"));

        // change and upgrade return to the plans screen on its data tab; add opens the add-ons
        // list and find_store the store finder.
        String[][] opens = {{"friendi://change", PlansAndRatesActivity.class.getName()}, {"friendi://upgrade", PlansAndRatesActivity.class.getName()},
                {"friendi://add", AvailableAdOnsActivity.class.getName()}, {"friendi://find_store", FindStoreActivity.class.getName()}};
        for (String[] link : opens) {
            click(web, link[0]);
            Intent next = shadowOf(page).getNextStartedActivity();
            // The link is the failure message, so a mismatch names which link opened the wrong
            // screen.
            assertEquals(link[0], link[1], next.getComponent().getClassName());
            if (link[1].equals(PlansAndRatesActivity.class.getName())) {
                assertEquals(PlansAndRatesActivity.INDEX_DATA, next.getIntExtra("index", -1));
            }
        }

        // The link carries only a name, yet the dialog is expected to show the price 1.000 OMR;
        // pressing its negative button must return text containing Cancel.
        click(web, "friendi://buy?service_name=Data%201%20GB%20again");
        assertTrue(Plans.press("Buy Data 1 GB again for 1.000 OMR", DialogInterface.BUTTON_NEGATIVE).contains("Cancel"));
    }

    /**
     * Hands the link to the page's WebViewClient as a tap would; the boolean it returns is not
     * checked here.
     */
    private static void click(WebView web, String link) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }
}
