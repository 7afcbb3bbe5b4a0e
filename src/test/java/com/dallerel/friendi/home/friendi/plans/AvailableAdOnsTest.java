/*
 * Opens AvailableAdOnsActivity for a logged-in subscriber against a fresh OperatorBackend, and
 * checks that buying an add-on, from its row or from its details page, asks for confirmation,
 * subscribes and lowers the balance. loadedList is the shared wait: it returns only once the
 * balance view shows the expected amount and the list has its two rows, so it also proves that a
 * reload took place. balance() reads the remaining balance from the backend itself.
 */
package com.dallerel.friendi.home.friendi.plans;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.common.ContentWebView;
import com.dallerel.friendi.home.friendi.Subscriber;
import com.dallerel.friendi.network.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-ons screen and an add-on's page. */
@RunWith(RobolectricTestRunner.class)
public class AvailableAdOnsTest {

    private OperatorBackend backend;

    @Before
    public void setUp() {
        backend = Screens.startBackend();
        Screens.logIn("91234567");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Asks the backend, not the screen, for the remaining balance.
     */
    private static String balance() {
        return NetworkManager.instance.api.getBalance().toBlocking().first().getData().getRemainingBalance();
    }

    private static ListView loadedList(AvailableAdOnsActivity activity, String balance) {
        TextView balanceView = activity.findViewById(R.id.balanceView);
        ListView list = activity.findViewById(R.id.listView);
        // Waiting for the expected balance, not just any text, keeps a screen that is still stale
        // from before a purchase from passing.
        Screens.waitUntil("balance " + balance + " and the add-ons", () -> balance.equals(balanceView.getText().toString())
                && list.getChildCount() == 2);
        return list;
    }

    @Test
    public void addingAnAddOnConfirmsSubscribesAndReloads() {
        AvailableAdOnsActivity activity = Robolectric.buildActivity(AvailableAdOnsActivity.class).setup().get();
        ListView list = loadedList(activity, "12.500 OMR");
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("Extra 500 MB", "0.500 OMR", "Extra 30 international minutes", "1.000 OMR")));

        // Row 0 is Extra 500 MB at 0.500 OMR; after confirming, 12.500 minus 0.500 leaves 12.000
        // OMR once the list reloads.
        list.getChildAt(0).findViewById(R.id.addButton).performClick();
        Subscriber.dialogWith("Buy Extra 500 MB for 0.500 OMR?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Subscriber.dialogWith("Extra 500 MB has been added to your line.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loadedList(activity, "12.000 OMR");
    }

    @Test
    public void aRowOpensTheAddOnsPageWhoseBuyLinkSubscribes() {
        AvailableAdOnsActivity adOns = Robolectric.buildActivity(AvailableAdOnsActivity.class).setup().get();
        ListView list = loadedList(adOns, "12.500 OMR");
        // Position 1 is Extra 30 international minutes, whose page URL carries serviceID 502.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent details = Subscriber.started(adOns, AvailableAdOnsDetailsActivity.class);

        AvailableAdOnsDetailsActivity page = Robolectric.buildActivity(AvailableAdOnsDetailsActivity.class, details).setup().get();
        assertEquals("Extra 30 international minutes", page.getTitle().toString());
        ContentWebView web = page.findViewById(R.id.contentWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("plans/add-on.html?serviceID=502&lang=en"));

        // Blanking the web view first means the last loaded URL matches the add-on page again only
        // once the purchase reloads it.
        web.loadUrl("about:blank");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "friendi://buy");
        Subscriber.dialogWith("Buy Extra 30 international minutes for 1.000 OMR?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil("the page to reload", () -> url.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("11.500 OMR", balance());
    }
}
