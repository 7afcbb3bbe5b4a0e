/*
 * Robolectric tests of the plans-and-rates screens against a backend started per test: a
 * logged-out user browsing the tabs from the home screen, the tab list changing with the two
 * remote-config flags, and logged-in users buying a data bundle with enough and with too little
 * credit. Each test builds the activity, waits for the tab's fragment and its expandable list
 * through Plans and Screens, presses the dialog buttons, then compares what the screen shows with
 * the balance the API reports. tearDown stops the backend and resets the forced tab flags, so no
 * test sees another's config.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.home.nonfriendi.HomeNonFriendiActivity;
import com.dallerel.friendi.recharge.RechargeMainActivity;
import com.dallerel.friendi.util.UserManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the plans tabs as a visitor and a subscriber, and buying a bundle from a card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PlansAndRatesTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own backend, stopped
     * in tearDown.
     */
    private final OperatorBackend backend = Screens.startBackend();

    @After
    public void tearDown() throws Exception {
        backend.stop();
        // theTabSetFollowsTheRemoteConfigFlags leaves the flags forced to its last row (false,
        // true); resetting here keeps later tests on the app's own config.
        Plans.tabFlags(null, null);
    }

    /**
     * Titles come from the adapter, so the check covers every page and its order, not only what is
     * on screen.
     */
    private static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /** The card of that title in the tab's first group, once the tab has loaded and the group is open. */
    private static View card(FragmentActivity activity, Class<? extends PlansAndRatesOffersBasicFragment<?>> tab, String title) {
        View page = Plans.fragment(activity, tab).getView();
        ExpandableListView list = page.findViewById(R.id.expandableListView);
        // The adapter is set only once the tab's data have loaded; expanding group 0 before that
        // would have nothing to open.
        Screens.waitUntil("the groups", () -> list.getExpandableListAdapter() != null);
        // Cards are children of group 0 and only show up in the view tree while the group is
        // expanded, which Plans.card needs to find them.
        list.expandGroup(0);
        View[] card = new View[1];
        Screens.waitUntil(title, () -> (card[0] = Plans.card(list, title)) != null);
        return card[0];
    }

    private static FragmentActivity plansActivity(int index) {
        // start only fires an intent; the shadow application records it, and building the activity
        // from that same intent carries the index extra through as in the app.
        PlansAndRatesActivity.start(Screens.context(), index);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PlansAndRatesActivity.class, intent).setup().visible().get();
    }

    private static String balanceView(Activity activity) {
        return ((TextView) activity.findViewById(R.id.balanceView)).getText().toString();
    }

    @Test
    public void visitorBrowsesTheTabsOfTheHomeScreen() {
        // English keeps the compared titles stable, and deleting the saved login gives the
        // logged-out home screen.
        UserManager.get().selectedLang("en");
        UserManager.get().deleteLoginResponse();
        FragmentActivity activity = Robolectric.buildActivity(HomeNonFriendiActivity.class).setup().visible().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        PlansAndRatesFragment plans = Plans.fragment(activity, PlansAndRatesFragment.class);
        ViewPager pager = plans.getView().findViewById(R.id.plansRatesViewPager);
        // With no forced flags both All-in-One and SMS are present; SMS at index 4 and Standard
        // Rates at 5 are what the steps below rely on.
        assertEquals(Arrays.asList("Data", "International Calls", "Calls", "All-in-One", "SMS", "Standard Rates"), titles(pager));

        View card = card(activity, PlansAndRatesDataFragment.class, "Data 1 GB");
        assertTrue(Screens.texts(card).containsAll(Arrays.asList("1.000 OMR", "1024 MB", "7 days")));
        assertFalse("a visitor can't buy", Screens.texts(card).contains("Buy"));

        // Index 4 is the SMS page in the order asserted above.
        pager.setCurrentItem(4);
        View sms = Plans.fragment(activity, PlansAndRatesSMSFragment.class).getView();
        Screens.waitUntil("the SMS cards", () -> Screens.texts(sms).contains("SMS 100"));
        // The see-standard-rates button must move the pager to the last page, index 5.
        plans.getView().findViewById(R.id.seeStandardRatesButton).performClick();
        assertEquals(5, pager.getCurrentItem());
        View standard = Plans.fragment(activity, PlansAndRatesStandardRatesFragment.class).getView();
        Screens.waitUntil("the standard rates", () -> Screens.texts(standard).containsAll(Arrays.asList("Data", "Local calls", "Roaming")));
    }

    @Test
    public void theTabSetFollowsTheRemoteConfigFlags() throws Exception {
        Screens.logIn("91234567");
        // Row i of expected pairs with row i of flags as {allInOne, sms}: both false drops both
        // tabs, and one true flag adds only its own tab before Standard Rates.
        String[][] expected = {
                {"Data", "International Calls", "Calls", "Standard Rates"},
                {"Data", "International Calls", "Calls", "All-in-One", "Standard Rates"},
                {"Data", "International Calls", "Calls", "SMS", "Standard Rates"}};
        boolean[][] flags = {{false, false}, {true, false}, {false, true}};
        for (int i = 0; i < flags.length; i++) {
            // The flags are forced before each activity is built, so each new activity reads that
            // row's flags.
            Plans.tabFlags(flags[i][0], flags[i][1]);
            FragmentActivity activity = plansActivity(PlansAndRatesActivity.INDEX_DATA);
            assertEquals(Arrays.asList(expected[i]), titles(activity.findViewById(R.id.plansRatesViewPager)));
        }
    }

    @Test
    public void subscriberOpensTheChosenTabAndBuysABundle() {
        Screens.logIn("91234567");
        FragmentActivity activity = plansActivity(PlansAndRatesActivity.INDEX_CALLS);
        ViewPager pager = activity.findViewById(R.id.plansRatesViewPager);
        // The index passed to start picks the first page shown.
        assertEquals(PlansAndRatesActivity.INDEX_CALLS, pager.getCurrentItem());
        // 12.500 OMR is this number's balance before buying.
        Screens.waitUntil("the balance", () -> balanceView(activity).equals("12.500 OMR"));

        pager.setCurrentItem(PlansAndRatesActivity.INDEX_DATA);
        card(activity, PlansAndRatesDataFragment.class, "Data 5 GB").findViewById(R.id.bundleBuyButton).performClick();
        // The confirmation names the bundle and its 3.000 OMR price and carries the do-not-renew
        // text; press returns the texts read before the click.
        assertTrue(Plans.press("Buy Data 5 GB for 3.000 OMR").contains(Screens.context().getString(R.string.do_not_renew)));
        assertTrue(Plans.press("Success").contains("You have successfully subscribed to Data 5 GB."));

        // 12.500 minus the 3.000 price gives 9.500, and both the screen and the API must show it.
        Screens.waitUntil("the new balance", () -> balanceView(activity).equals("9.500 OMR"));
        assertEquals("9.500 OMR", Plans.balance());
        ExpandableListView list = Plans.fragment(activity, PlansAndRatesDataFragment.class).getView().findViewById(R.id.expandableListView);
        // Group 0 is expanded again on every poll, so the card can be found even if the list is
        // rebuilt, until the 5 GB card shows Subscribed.
        Screens.waitUntil("the card subscribed", () -> {
            list.expandGroup(0);
            View card = Plans.card(list, "Data 5 GB");
            return card != null && Screens.texts(card).contains("Subscribed");
        });
    }

    @Test
    public void tooLittleCreditOffersARecharge() {
        // This number's balance is 0.200 OMR, below the 1.000 OMR price of the 1 GB bundle.
        Screens.logIn("91234568");
        FragmentActivity activity = plansActivity(PlansAndRatesActivity.INDEX_DATA);
        card(activity, PlansAndRatesDataFragment.class, "Data 1 GB").findViewById(R.id.bundleBuyButton).performClick();
        // Confirming the buy leads to the no-balance error dialog, and confirming that one starts
        // the recharge screen.
        Plans.press("Buy Data 1 GB");
        Plans.press(Screens.context().getString(R.string.error_no_buy_balance));
        assertEquals(RechargeMainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The failed purchase leaves the balance at 0.200 OMR.
        assertEquals("0.200 OMR", Plans.balance());
    }
}
