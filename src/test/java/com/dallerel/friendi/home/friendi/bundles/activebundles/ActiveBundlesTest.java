/*
 * Exercises ActiveBundlesActivity against a newly started OperatorBackend. It covers the
 * category's three-tab pager, the data card's overflow menu, the buy buttons that open plans and
 * rates, and what a tab shows after bundles are bought while the screen is stopped. Pages are
 * found through the pager's child fragments by their switcher tags, and firstCard waits for
 * position 0 to be bound. Purchases go straight through NetworkManager's API as blocking calls
 * between stop and restart, so the assertions observe the reload that happens on restart.
 */
package com.dallerel.friendi.home.friendi.bundles.activebundles;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.common.adapter.holders.BaseAdapter;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.home.friendi.Subscriber;
import com.dallerel.friendi.home.friendi.plans.AvailableAdOnsActivity;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.model.DashboardBundleCategory;
import com.dallerel.friendi.network.response.rates.Card;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What you have: the active bundles of the three tabs and their card actions. */
@RunWith(RobolectricTestRunner.class)
public class ActiveBundlesTest {

    private OperatorBackend backend;

    @Before
    public void setUp() {
        backend = Screens.startBackend();
        // the launcher loads the remote config defaults (show_calls_3dots true, show_int_3dots false)
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        // Most tests use this number. Others log in as 91234568, whose calls tab starts out empty.
        Screens.logIn("91234567");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static ActiveBundlesActivity open(DashboardBundleCategory.Category category) {
        // The category picks the tab the pager opens on: CALLS opens tab 2 and INT_CALLS opens tab
        // 1, as tabsOpenOnTheCategoryAndShowTheirMenusAsRemoteConfigSays asserts.
        Intent intent = new Intent(Screens.context(), ActiveBundlesActivity.class).putExtra("category", category);
        return Robolectric.buildActivity(ActiveBundlesActivity.class, intent).setup().get();
    }

    private static View page(ActiveBundlesActivity activity, int tab) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
        // position. A page can be found this way only after the pager has created it.
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.activity_active_bundles)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.activeBundlesViewPager + ":" + tab);
        return page.getView();
    }

    private static RecyclerView list(ActiveBundlesActivity activity, int tab) {
        return page(activity, tab).findViewById(R.id.recyclerView);
    }

    /** The first card of the tab's list, once it has loaded. */
    private static View firstCard(ActiveBundlesActivity activity, int tab) {
        RecyclerView list = list(activity, tab);
        // The wait is on a bound view holder rather than the item count, since the test clicks and
        // reads the card's view.
        Screens.waitUntil("the cards of tab " + tab, () -> list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Waits until the reloaded data list holds the card with this renew status, which picks its menu. */
    @SuppressWarnings("unchecked")
    private static void waitForRenew(ActiveBundlesActivity activity, String status) {
        // The cast assumes the data tab's adapter is a BaseAdapter of Card, which lets the wait
        // read each card's bundle directly.
        BaseAdapter<Card> cards = (BaseAdapter<Card>) list(activity, 0).getAdapter();
        // Requiring exactly one card with the asked-for renew status separates the reloaded data
        // from what was shown before the menu action.
        Screens.waitUntil("renew " + status, () -> cards.getItemCount() == 1 && status.equals(cards.get(0).getBundle().getRenewStatus()));
    }

    /**
     * Walks the data card's menu. Stopping auto-renew must reload the card with renew status "no",
     * which makes the menu offer starting it again; that then leads back to "yes". Add opens the
     * add-ons screen. Both the card's buy button and the page's more_plans open plans and rates at
     * index 0.
     */
    @Test
    public void dataCardMenuStopsAndStartsRenewalAddsAndBuys() {
        ActiveBundlesActivity activity = open(DashboardBundleCategory.Category.DATA);
        View card = firstCard(activity, 0);
        List<String> texts = Screens.texts(card);
        assertTrue(texts.toString(), texts.containsAll(List.of("Data 1 GB", "Anytime", "800 MB")));

        card.findViewById(R.id.overflowButton).performClick();
        Subscriber.choose(activity.getString(R.string.stop_auto_renew));
        waitForRenew(activity, "no");

        // The card is looked up again after each reload instead of reusing the earlier view.
        firstCard(activity, 0).findViewById(R.id.overflowButton).performClick();
        Subscriber.choose(activity.getString(R.string.start_auto_renew));
        waitForRenew(activity, "yes");

        firstCard(activity, 0).findViewById(R.id.overflowButton).performClick();
        Subscriber.choose("Add");
        Subscriber.started(activity, AvailableAdOnsActivity.class);

        firstCard(activity, 0).findViewById(R.id.buyButton).performClick();
        assertEquals(0, Subscriber.started(activity, PlansAndRatesActivity.class).getIntExtra("index", -1));
        activity.findViewById(R.id.more_plans).performClick();
        assertEquals(0, Subscriber.started(activity, PlansAndRatesActivity.class).getIntExtra("index", -1));
    }

    @Test
    public void tabsOpenOnTheCategoryAndShowTheirMenusAsRemoteConfigSays() {
        // Bundle 201 is bought and waited for before any screen opens, so the international tab
        // has a card to show.
        NetworkManager.instance.api.subscribeBundle("en", "201", false).toBlocking().first();
        ActiveBundlesActivity calls = open(DashboardBundleCategory.Category.CALLS);
        assertEquals(2, ((ViewPager) calls.findViewById(R.id.activeBundlesViewPager)).getCurrentItem());
        View callsCard = firstCard(calls, 2);
        assertTrue(Screens.texts(callsCard).contains("Local 100 min"));
        // With the remote config defaults loaded, the calls card shows its overflow button and the
        // international card hides it.
        assertEquals(View.VISIBLE, callsCard.findViewById(R.id.overflowButton).getVisibility());

        ActiveBundlesActivity intl = open(DashboardBundleCategory.Category.INT_CALLS);
        assertEquals(1, ((ViewPager) intl.findViewById(R.id.activeBundlesViewPager)).getCurrentItem());
        View intlCard = firstCard(intl, 1);
        assertTrue(Screens.texts(intlCard).contains("International 60 min"));
        assertEquals(View.GONE, intlCard.findViewById(R.id.overflowButton).getVisibility());
    }

    @Test
    public void callsEmptyTextHidesOnceABundleBoughtFromTheEmptyTabShows() {
        // For this number, the calls tab first shows its empty text.
        Screens.logIn("91234568");
        Intent intent = new Intent(Screens.context(), ActiveBundlesActivity.class).putExtra("category", DashboardBundleCategory.Category.CALLS);
        ActivityController<ActiveBundlesActivity> controller = Robolectric.buildActivity(ActiveBundlesActivity.class, intent).setup();
        View empty = page(controller.get(), 2).findViewById(R.id.noActivePlansView);
        Screens.waitUntil("the empty text", () -> empty.getVisibility() == View.VISIBLE);

        page(controller.get(), 2).findViewById(R.id.more_plans).performClick();
        Subscriber.started(controller.get(), PlansAndRatesActivity.class);
        // The screen is stopped before buying, so the new bundle can appear only through the
        // reload on restart.
        controller.pause().stop();
        // The voucher is redeemed before subscribing to bundle 17.
        NetworkManager.instance.api.useVoucher("111122223333").toBlocking().first();
        NetworkManager.instance.api.subscribeBundle("en", "17", false).toBlocking().first();
        controller.restart().start().resume();
        assertTrue(Screens.texts(firstCard(controller.get(), 2)).contains("Local 100 min"));
        // empty was found before the restart, so this checks that the same view is now hidden.
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** Opens the tab on the bundles bought so far, then after buying one more comes back to it. */
    private static View firstCardAfterBuying(DashboardBundleCategory.Category category, int tab, String bundle) {
        Intent intent = new Intent(Screens.context(), ActiveBundlesActivity.class).putExtra("category", category);
        ActivityController<ActiveBundlesActivity> controller = Robolectric.buildActivity(ActiveBundlesActivity.class, intent).setup();
        // Waiting for the first card makes sure the initial load has finished before the stop, so
        // the count of two below can come only from the reload.
        firstCard(controller.get(), tab);
        controller.pause().stop();
        NetworkManager.instance.api.subscribeBundle("en", bundle, false).toBlocking().first();
        controller.restart().start().resume();
        RecyclerView list = list(controller.get(), tab);
        // Two cards mean the reload added the new bundle next to the one bought earlier; firstCard
        // then reads whichever card the list puts first.
        Screens.waitUntil("the second card", () -> list.getAdapter().getItemCount() == 2);
        return firstCard(controller.get(), tab);
    }

    /**
     * Bundle 104 is bought first and data bundle 101 after it, with vouchers redeemed before each
     * purchase. The first data card after the reload must still show its overflow button.
     */
    @Test
    public void aDataCardShownWhereASpecialOneWasKeepsItsMenu() {
        Screens.logIn("91234568");
        NetworkManager.instance.api.useVoucher("777788889999").toBlocking().first();
        NetworkManager.instance.api.subscribeBundle("en", "104", false).toBlocking().first();
        NetworkManager.instance.api.useVoucher("111122223333").toBlocking().first();
        View card = firstCardAfterBuying(DashboardBundleCategory.Category.DATA, 0, "101");
        assertTrue(Screens.texts(card).contains("Data 1 GB"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.overflowButton).getVisibility());
    }

    @Test
    public void aCallsCardShownWhereASpecialOneWasShowsItsMinutes() throws Exception {
        backend.stop();
        // Restarts the backend on seed data in which the "Favourite number" entry gains "special":
        // true, by replacing that text in the seed.
        backend = Screens.startBackendOnSeed("\"name\": \"Favourite number\",", "\"name\": \"Favourite number\", \"special\": true,");
        Screens.logIn("91234568");
        NetworkManager.instance.api.useVoucher("111122223333").toBlocking().first();
        NetworkManager.instance.api.subscribeBundle("en", "32", false).toBlocking().first();
        // After bundle 32, local bundle 17 is bought; its card must show the destination value and
        // the actions divider.
        View card = firstCardAfterBuying(DashboardBundleCategory.Category.CALLS, 2, "17");
        assertTrue(Screens.texts(card).contains("Local 100 min"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.destinationValueView).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.actionsDivider).getVisibility());
    }

    /**
     * When this screen is its task's root, Back must start HomeFriendiActivity so that home sits
     * beneath it.
     */
    @Test
    public void backFromATaskRootPutsHomeBeneath() {
        ActiveBundlesActivity activity = open(DashboardBundleCategory.Category.DATA);
        shadowOf(activity).setIsTaskRoot(true);
        activity.onBackPressed();
        // Idling runs whatever Back posted before the started screens are read.
        ShadowLooper.idleMainLooper();
        Subscriber.started(activity, HomeFriendiActivity.class);
    }
}
