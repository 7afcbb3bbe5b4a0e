/*
 * Launches LanguageSelectorActivity under Robolectric after Screens.newInstall clears any saved
 * language and login, then checks where it sends the user. The three outcomes are staying on the
 * picker, moving to login, or moving to the update screen. Each test starts its own backend before
 * launch() so routing reads that backend's business config, and the @After hook stops it.
 */
package com.dallerel.friendi;

import android.app.Activity;
import android.content.Intent;

import com.dallerel.friendi.common.AppUpdateActivity;
import com.dallerel.friendi.languageselector.LanguageSelectorActivity;
import com.dallerel.friendi.login.LoginActivity;
import com.dallerel.friendi.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The launcher routes a user by what the app keeps and what the business config says. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private OperatorBackend backend;

    @Before
    public void newInstall() throws Exception {
        Screens.newInstall();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Returns the activity the launcher started, or null when it stayed on the picker. The wait
     * ends once either the English button is inflated or an activity is queued, and
     * getNextStartedActivity then consumes that intent.
     */
    private Intent launch() {
        Activity activity = Robolectric.buildActivity(LanguageSelectorActivity.class).setup().get();
        Screens.waitUntil("routing", () -> activity.findViewById(R.id.languageEnglishButton) != null
                || shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newUserLandsOnTheLanguagePicker() {
        backend = Screens.startBackend();
        // A null intent means nothing was started, so a new user sees the picker itself first.
        assertEquals(null, launch());
    }

    @Test
    public void loggedOutUserWithALanguageLandsOnLogin() {
        backend = Screens.startBackend();
        UserManager.get().selectedLang("en");
        Intent next = launch();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void updateRequiredConfigOpensTheUpdateScreen() throws Exception {
        // The seed is rewritten so the business config asks for 99.0.0, above the app's version,
        // which must route to the update screen even though a language is chosen.
        backend = Screens.startBackendRequiring("99.0.0");
        UserManager.get().selectedLang("en");
        Intent next = launch();
        assertNotNull(next);
        assertEquals(AppUpdateActivity.class.getName(), next.getComponent().getClassName());
    }
}
