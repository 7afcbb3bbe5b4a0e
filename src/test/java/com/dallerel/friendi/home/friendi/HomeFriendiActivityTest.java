/*
 * Builds HomeFriendiActivity under Robolectric for a logged-in number and checks its navigation.
 * Each drawer item swaps the fragment in contentFrame, while Recharge starts its own activity;
 * Back, the social buttons and push-name extras are checked as well. shown() idles the main looper
 * before asking the fragment manager, so queued transactions have run. settle() moves the looper
 * clock forward and calls computeScroll, so the drawer's slide finishes. openFromPush appends a
 * name to the app's push-name prefix and builds a fresh activity from that intent.
 */
package com.dallerel.friendi.home.friendi;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.help.HelpFragment;
import com.dallerel.friendi.history.HistoryFragment;
import com.dallerel.friendi.home.friendi.dahsboard.DashboardFragment;
import com.dallerel.friendi.home.friendi.offers.FriendiOffersFragment;
import com.dallerel.friendi.home.friendi.plans.FriendiPlansAndRatesFragment;
import com.dallerel.friendi.home.friendi.services.ServicesFragment;
import com.dallerel.friendi.home.friendi.settings.SettingsFragment;
import com.dallerel.friendi.promo.PromoCodeFragment;
import com.dallerel.friendi.recharge.RechargeMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's drawer, its Back and social buttons, and the screens a push names. */
@RunWith(RobolectricTestRunner.class)
public class HomeFriendiActivityTest {

    private OperatorBackend backend;

    @Before
    public void setUp() {
        backend = Screens.startBackend();
        Screens.logIn("91234568");
        // Set before any home activity is built, so the first fragment shown is the dashboard, as
        // the tests expect.
        FriendiApp.setSkipPromo(Screens.context());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Fragment shown(HomeFriendiActivity home) {
        // Fragment transactions run on the main looper, so without idling, findFragmentById could
        // still return the previous fragment.
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /** Runs the drawer's slide as frames would: the looper's clock moves on and each frame settles the drag. */
    private static void settle(DrawerLayout drawer) {
        // Fifty frames of 20 ms give the slide one second of looper time. Each computeScroll call
        // steps the drawer's drag toward its target.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static HomeFriendiActivity openFromPush(String name) {
        // The push name is the prefix plus the given name, so HISTORY becomes
        // com.dallerel.friendi.intent_HISTORY.
        Intent push = new Intent(Screens.context(), HomeFriendiActivity.class)
                .putExtra("com.dallerel.friendi.intent_push_name", "com.dallerel.friendi.intent_" + name)
                .putExtra("com.dallerel.friendi..intent_from_push", true);
        return Robolectric.buildActivity(HomeFriendiActivity.class, push).setup().get();
    }

    /**
     * Performs each drawer item in turn, and each must leave its own fragment in contentFrame. The
     * list ends on nav_home, so the dashboard is back before Recharge is tried.
     */
    @Test
    public void drawerItemsOpenTheirScreens() {
        HomeFriendiActivity home = Robolectric.buildActivity(HomeFriendiActivity.class).setup().get();
        assertTrue(shown(home) instanceof DashboardFragment);
        Object[][] items = {
                {R.id.nav_more_offers, FriendiOffersFragment.class}, {R.id.nav_plans_rates, FriendiPlansAndRatesFragment.class},
                {R.id.nav_services, ServicesFragment.class}, {R.id.nav_history, HistoryFragment.class},
                {R.id.nav_help, HelpFragment.class}, {R.id.nav_promo, PromoCodeFragment.class},
                {R.id.nav_settings, SettingsFragment.class}, {R.id.nav_home, DashboardFragment.class}};
        for (Object[] item : items) {
            home.getNavigationView().getMenu().performIdentifierAction((Integer) item[0], 0);
            assertEquals(item[1], shown(home).getClass());
        }

        // Recharge opens as a separate activity, and the dashboard must stay in contentFrame
        // underneath it.
        home.getNavigationView().getMenu().performIdentifierAction(R.id.nav_recharge, 0);
        // started reads past any other screens that were started meanwhile until it finds
        // RechargeMainActivity.
        Subscriber.started(home, RechargeMainActivity.class);
        assertTrue(shown(home) instanceof DashboardFragment);
    }

    @Test
    public void latestOffersListTheSubscribersOfferTypes() {
        HomeFriendiActivity home = Robolectric.buildActivity(HomeFriendiActivity.class).setup().get();
        home.getNavigationView().getMenu().performIdentifierAction(R.id.nav_more_offers, 0);
        // The offers list sits in a child fragment of the offers screen, so it is found through
        // the shown fragment's child manager.
        Fragment offers = shown(home).getChildFragmentManager().findFragmentById(R.id.offersFragment);
        RecyclerView list = offers.getView().findViewById(R.id.recyclerView);
        // of the seed's offer types 1, 3 and 2, a subscriber gets 1 and 3
        Screens.waitUntil("the offers", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(home.getString(R.string.scr_3_1_header), home.getTitle().toString());
    }

    /**
     * The drawer is opened and allowed to settle. The first Back then only closes it and leaves
     * home running; only the second Back finishes the activity.
     */
    @Test
    public void backClosesTheDrawerFirstAndSocialButtonsOpenTheBrowser() {
        HomeFriendiActivity home = Robolectric.buildActivity(HomeFriendiActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The social buttons are inside the navigation view, so they are reached through
        // getNavigationView.
        home.getNavigationView().findViewById(R.id.action_social_instagram).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.instagram.com/example_operator"), browser.getData());

        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Checks three push names. HISTORY shows history and marks its drawer item as checked,
     * PAR_CALLS opens plans and rates, and an unknown name falls back to the dashboard.
     */
    @Test
    public void aPushOpensTheScreenItNames() {
        HomeFriendiActivity history = openFromPush("HISTORY");
        assertTrue(shown(history) instanceof HistoryFragment);
        assertTrue(history.getNavigationView().getMenu().findItem(R.id.nav_history).isChecked());

        Fragment plans = shown(openFromPush("PAR_CALLS"));
        assertTrue(plans instanceof FriendiPlansAndRatesFragment);
        // For PAR_CALLS, the plans screen must receive a selectedIndex of 2 in its arguments.
        assertEquals(2, plans.getArguments().getInt("selectedIndex"));

        assertTrue(shown(openFromPush("SOMETHING_ELSE")) instanceof DashboardFragment);
    }

    /**
     * A recharge push starts RechargeMainActivity while the dashboard stays in place. DEBIT passes
     * a selection of 0 and CREDIT passes 1; the default of -1 distinguishes a missing extra from
     * either value.
     */
    @Test
    public void aRechargePushOpensRechargeOverTheDashboard() {
        HomeFriendiActivity debit = openFromPush("RECHARGE_DEBIT");
        assertEquals(0, Subscriber.started(debit, RechargeMainActivity.class).getIntExtra("com.dallerel.friendi.intent_RECHARGE_SELECTED", -1));
        assertTrue(shown(debit) instanceof DashboardFragment);
        HomeFriendiActivity credit = openFromPush("RECHARGE_CREDIT");
        assertEquals(1, Subscriber.started(credit, RechargeMainActivity.class).getIntExtra("com.dallerel.friendi.intent_RECHARGE_SELECTED", -1));
        assertTrue(shown(credit) instanceof DashboardFragment);
    }
}
