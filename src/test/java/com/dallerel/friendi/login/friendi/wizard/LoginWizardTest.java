/*
 * Logs in on a fresh install in @Before, taps OK on the welcome fragment, and checks that the plan
 * wizard fragment is showing. Each step is then identified by two things: the title text, and the
 * class of the child fragment in the wizard's own content frame. The steps run in this order:
 * data, international calls, calls and SMS. Next, the Back button and the system back press move
 * between them, and Next on the last step or Skip starts the home activity and finishes the login
 * screen.
 */
package com.dallerel.friendi.login.friendi.wizard;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesCallsFragment;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesDataFragment;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesIntlCallsFragment;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesSMSFragment;
import com.dallerel.friendi.login.LoginActivity;
import com.dallerel.friendi.login.LoginScreens;
import com.dallerel.friendi.login.friendi.LoginWelcomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.OperatorBackend;

import static com.dallerel.friendi.login.LoginScreens.logIn;
import static com.dallerel.friendi.login.LoginScreens.nextStarted;
import static com.dallerel.friendi.login.LoginScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The plan wizard a user meets after the first login: four steps, Next, Back, Skip, then home. */
@RunWith(RobolectricTestRunner.class)
public class LoginWizardTest {

    private OperatorBackend backend;
    private LoginActivity login;

    @Before
    public void openWizard() throws Exception {
        backend = Screens.startBackend();
        Screens.newInstall();
        login = LoginScreens.open();
        // This number is the one that reaches the welcome fragment on a fresh install, so the
        // wizard follows.
        logIn(login, "91234567");
        assertTrue(shown(login) instanceof LoginWelcomeFragment);
        login.findViewById(R.id.okButton).performClick();
        // The OK tap schedules the fragment change on the main looper. Idling runs it so the next
        // assertion sees the wizard.
        ShadowLooper.idleMainLooper();
        assertTrue(shown(login) instanceof LoginWizardFragment);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void assertStep(int title, Class<? extends Fragment> plans) {
        // Idled first so that a step change scheduled by the last tap or back press has been
        // applied before reading the title.
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(title), ((TextView) login.findViewById(R.id.titleView)).getText().toString());
        // Steps are child fragments of the wizard fragment, not of the activity, so they are
        // looked up through its child fragment manager.
        Fragment step = shown(login).getChildFragmentManager().findFragmentById(R.id.wizardContentFrame);
        assertEquals(plans, step.getClass());
    }

    private void tap(int id) {
        // Clicks are looked up by id on the activity each time, because the step views change.
        login.findViewById(id).performClick();
    }

    @Test
    public void nextAndBackWalkTheFourStepsThenHome() {
        assertStep(R.string.pick_a_data_plan, PlansAndRatesDataFragment.class);
        tap(R.id.nextButton);
        assertStep(R.string.pick_an_international_call_plan, PlansAndRatesIntlCallsFragment.class);
        // The Back button returns one step, here from international calls to data.
        tap(R.id.backButton);
        assertStep(R.string.pick_a_data_plan, PlansAndRatesDataFragment.class);
        tap(R.id.nextButton);
        tap(R.id.nextButton);
        assertStep(R.string.pick_a_call_plan, PlansAndRatesCallsFragment.class);
        // The system back press also steps back one step inside the wizard instead of leaving the
        // screen.
        login.onBackPressed();
        assertStep(R.string.pick_an_international_call_plan, PlansAndRatesIntlCallsFragment.class);
        tap(R.id.nextButton);
        tap(R.id.nextButton);
        assertStep(R.string.pick_an_sms_plan, PlansAndRatesSMSFragment.class);
        // Reaching the fourth step does not end the wizard; only the next Next does.
        assertFalse(login.isFinishing());

        tap(R.id.nextButton);
        // Next on the last step starts the home activity and finishes the login screen.
        assertEquals(HomeFriendiActivity.class.getName(), nextStarted(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void backTwiceOnTheFirstStepThenNextShowsTheSecondStep() {
        // Two back presses on the first step do not move the wizard before step one; the Next that
        // follows still shows step two.
        login.onBackPressed();
        login.onBackPressed();
        tap(R.id.nextButton);
        assertStep(R.string.pick_an_international_call_plan, PlansAndRatesIntlCallsFragment.class);
    }

    @Test
    public void skipGoesHome() {
        // Skip leaves from the first step, straight to home, without walking the steps.
        tap(R.id.skipButton);

        assertEquals(HomeFriendiActivity.class.getName(), nextStarted(login));
        assertTrue(login.isFinishing());
    }
}
