/*
 * Drives HomeFriendiActivity under Robolectric against a local OperatorBackend that setUp starts
 * for each test and tearDown stops, and every test logs a subscriber in by number before home
 * opens. Tests read the screen through Screens.texts on the decor view, and before asserting they
 * wait on visible signals, chiefly the header balance turning non-empty. Tests that replay
 * lifecycle steps use the controller kept in a field. Tests that stop or restart the backend store
 * the new one in the field, so tearDown stops whichever is running. Taps that leave the screen are
 * checked through Subscriber.started with the expected activity class.
 */
package com.dallerel.friendi.home.friendi.dahsboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.common.AppUpdateActivity;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.home.friendi.Subscriber;
import com.dallerel.friendi.home.friendi.bundles.activebundles.ActiveBundlesActivity;
import com.dallerel.friendi.home.friendi.plans.AvailableAdOnsActivity;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesActivity;
import com.dallerel.friendi.login.LoginActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.model.DashboardBundleCategory;
import com.dallerel.friendi.promo.PromoBonusActivity;
import com.dallerel.friendi.recharge.RechargeMainActivity;
import com.dallerel.friendi.util.UserManager;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The subscriber's dashboard against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class DashboardFragmentTest {

    /**
     * Reassigned by tests that restart the backend, so tearDown stops the current one rather than
     * one already stopped.
     */
    private OperatorBackend backend;
    /**
     * Kept so a test can drive lifecycle steps after setup, such as the pause and resume that make
     * the dashboard reload.
     */
    private ActivityController<HomeFriendiActivity> controller;

    @Before
    public void setUp() {
        backend = Screens.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens home for the logged-in user; skipPromo leaves out the first-run promo code dialog. */
    private Activity home(boolean skipPromo) {
        // The flag is set before the activity is built, so the first load already sees it; with
        // false, the first-run promo code dialog stays in, as the promo tests need.
        if (skipPromo) {
            FriendiApp.setSkipPromo(Screens.context());
        }
        controller = Robolectric.buildActivity(HomeFriendiActivity.class).setup();
        return controller.get();
    }

    private static void waitForBalance(Activity activity) {
        // A non-empty header balance is the sign that the dashboard answer has been shown, so
        // tests wait on it before reading other texts.
        Screens.waitUntil("the balance", () -> ((TextView) activity.findViewById(R.id.headerBalanceView)).getText().length() > 0);
    }

    private static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    private static View card(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // reaches only cards the list has bound.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsTheNumberBalanceCountersAndBundleCards() {
        Screens.logIn("91234567");
        Activity activity = home(true);
        waitForBalance(activity);
        List<String> texts = texts(activity);
        // 96891234567 is the logged-in 91234567 shown with the 968 prefix; the other texts are the
        // header balance and the titles and amounts of the three bundle cards.
        assertTrue(texts.toString(), texts.containsAll(List.of("96891234567", "12.500 OMR",
                "Data", "800MB", "International calls", "Standard rates", "Calls", "45min", "Local 100 min")));
        // the balance is above the advance-credit threshold
        assertEquals(View.GONE, activity.findViewById(R.id.requestAdvanceCreditButton).getVisibility());

        // Expanding the balance panel shows the counters; idling the main looper for half a second
        // lets the expand step finish before the texts are read.
        activity.findViewById(R.id.expandableBalanceToggle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the seed's counters have no counter_<id> string: the server's titles show
        assertTrue(texts(activity).toString(), texts(activity).containsAll(List.of("Bonus balance", "1.000 OMR", "On-net minutes", "30 min")));
    }

    @Test
    public void balancePanelOpenedBeforeTheBalanceCameOpensToItsCountersAfter() {
        Screens.logIn("91234567");
        FriendiApp.setSkipPromo(Screens.context());
        // Only create and start run here, so the toggle is clicked before any balance answer can
        // arrive; the rest of the lifecycle follows after the click.
        controller = Robolectric.buildActivity(HomeFriendiActivity.class).create().start();
        Activity activity = controller.get();
        View toggle = activity.findViewById(R.id.expandableBalanceToggle);
        toggle.performClick();
        controller.postCreate(null).resume().visible();
        waitForBalance(activity);
        // Two clicks close and then reopen the panel after the balance has loaded; reopened, it
        // must be visible with a positive height, sized for the counters that arrived after the
        // first click.
        for (int i = 0; i < 2; i++) {
            toggle.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        View panel = activity.findViewById(R.id.dashboardBalanceLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(panel.getLayoutParams().height > 0);
    }

    @Test
    public void retryAfterAConnectionErrorLoadsTheDashboard() {
        Screens.logIn("91234567");
        // Stopping the backend before home opens makes the first load fail, which leaves the
        // loading layout in its error state for the retry.
        backend.stop();
        Activity activity = home(true);
        // retryBackOnline returns the restarted backend; storing it in the field lets tearDown
        // stop it.
        backend = Subscriber.retryBackOnline(activity.findViewById(R.id.loadingLayout), "91234567");
        waitForBalance(activity);
    }

    @Test
    public void cardsOpenActiveBundlesTheirMenusBuyOrAddAndTheButtonRecharges() {
        Screens.logIn("91234567");
        Activity activity = home(true);
        waitForBalance(activity);

        // Position 1 is the international calls card and opens ActiveBundlesActivity with that
        // category; the Buy item in card 2's menu opens plans at index 2, and the Add item in card
        // 0's menu opens the add-ons.
        card(activity, 1).performClick();
        assertEquals(DashboardBundleCategory.Category.INT_CALLS,
                Subscriber.started(activity, ActiveBundlesActivity.class).getSerializableExtra("category"));

        card(activity, 2).findViewById(R.id.dashboardOverflowButton).performClick();
        Subscriber.choose("Buy");
        assertEquals(2, Subscriber.started(activity, PlansAndRatesActivity.class).getIntExtra("index", -1));

        card(activity, 0).findViewById(R.id.dashboardOverflowButton).performClick();
        Subscriber.choose("Add");
        Subscriber.started(activity, AvailableAdOnsActivity.class);

        activity.findViewById(R.id.headerFabChargeView).performClick();
        Subscriber.started(activity, RechargeMainActivity.class);
    }

    @Test
    public void internationalCardCountsBundlesOfItsServiceTypesButNotPayAsYouGoAlone() {
        Screens.logIn("91234567");
        // Bundle 100 is subscribed before home opens; with it alone, the international card still
        // reads Standard rates.
        NetworkManager.instance.api.subscribeBundle("en", "100", false).toBlocking().first();
        Activity activity = home(true);
        waitForBalance(activity);
        List<String> payg = texts(activity);
        assertTrue(payg.toString(), payg.containsAll(List.of("International calls", "Standard rates")));

        // Bundle 201 is subscribed while home is open; pausing and resuming makes the dashboard
        // reload, after which the card counts 120min and Standard rates is gone.
        NetworkManager.instance.api.subscribeBundle("en", "201", false).toBlocking().first();
        controller.pause().resume();
        Screens.waitUntil("the international minutes", () -> texts(activity).contains("120min"));
        assertFalse(texts(activity).contains("Standard rates"));
    }

    @Test
    public void advanceCreditIsOfferedBelowTheThresholdAndGivenOnConfirm() {
        // 91234568 is the seed number whose loaded balance makes the advance-credit button appear.
        Screens.logIn("91234568");
        Activity activity = home(true);
        View button = activity.findViewById(R.id.requestAdvanceCreditButton);
        Screens.waitUntil("the advance credit button", () -> button.getVisibility() == View.VISIBLE);

        button.performClick();
        // Confirming the 0.600 deduction grants 0.500; the button must then hide, and the balance
        // is checked by asking the backend directly.
        Subscriber.dialogWith("0.600 will be deducted").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Subscriber.dialogWith("An advance credit of 0.500 has been added");
        assertEquals(View.GONE, button.getVisibility());
        assertEquals("0.700 OMR", NetworkManager.instance.api.getBalance().toBlocking().first().getData().getRemainingBalance());
    }

    @Test
    public void firstRunPromoCodeIsRedeemedThenTheLoginBonusOpens() {
        Screens.logIn("91234567");
        Activity activity = home(false);
        AlertDialog dialog = Subscriber.dialogWith("Redeem");
        EditText code = ((TextInputLayout) dialog.findViewById(R.id.promoCodeInputLayout)).getEditText();
        // With the code field left empty, the positive button must not close the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());

        code.setText("SPRING22");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // turned down in a 200 answer: the server's error, and retry asks for a code again
        Subscriber.dialogWith("This promo code has expired").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the retry a new promo dialog shows, so the dialog and its code field are looked up
        // again.
        dialog = Subscriber.dialogWith("Redeem");
        code = ((TextInputLayout) dialog.findViewById(R.id.promoCodeInputLayout)).getEditText();
        code.setText("WELCOME1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Subscriber.dialogWith("1.000 OMR bonus added to your balance").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TextView balance = activity.findViewById(R.id.headerBalanceView);
        // The 12.500 OMR balance plus the 1.000 OMR bonus gives 13.500 OMR once the dashboard
        // reloads.
        Screens.waitUntil("the reloaded balance", () -> "13.500 OMR".contentEquals(balance.getText()));
        // the login bonus check runs on a dashboard load while no promo code dialog shows
        Screens.waitUntil("the bonus screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The next activity started for a result must be PromoBonusActivity.
        ShadowActivity.IntentForResult bonus = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PromoBonusActivity.class.getName(), bonus.intent.getComponent().getClassName());
    }

    @Test
    public void noPromotionShowsWhenTheNumberIsEligibleForNone() {
        Screens.logIn("91234568");
        // DATA500 is redeemed before home opens, and the test then expects neither a promo dialog
        // nor a bonus screen.
        NetworkManager.instance.api.redeemPromo(1, "DATA500", "en").toBlocking().first();
        Activity activity = home(false);
        waitForBalance(activity);
        // A second of idling gives any dialog or screen that the load triggers time to show before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void anAnswerThatRequiresAnUpdateOpensTheUpdateScreen() throws Exception {
        backend.stop();
        // The replacement backend requires version 99.0.0; home must open AppUpdateActivity and
        // not show the bundle texts.
        backend = Screens.startBackendRequiring("99.0.0");

        Screens.logIn("91234567");
        Activity activity = home(true);
        Subscriber.started(activity, AppUpdateActivity.class);
        assertFalse(texts(activity).contains("800MB"));
    }

    @Test
    public void anEndedSessionSendsTheUserToLogin() {
        Screens.logIn("91234567");
        // Logging out through the API ends the server session while the app still holds the login,
        // so home must open login with the number as the phone extra, clear the local login and
        // finish.
        NetworkManager.instance.api.logout().toBlocking().first();
        Activity activity = home(true);
        Intent login = Subscriber.started(activity, LoginActivity.class);
        assertEquals("91234567", login.getStringExtra("phone"));
        assertFalse(UserManager.get().isUserLoggedIn());
        assertTrue(activity.isFinishing());
    }
}
