/*
 * One Robolectric test of the first-launch language picker: from a new install, tapping Arabic
 * recreates the picker, a second tap stores the choice and starts LoginActivity, and login built
 * from that intent shows its Arabic label. The backend is started inside the test and stopped
 * after it.
 */
package com.dallerel.friendi.languageselector;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user picks the app language on the first screen, and login opens in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSelectorTest {

    private OperatorBackend backend;

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static Activity pickerOf(ActivityController<LanguageSelectorActivity> controller) {
        // The controller's activity changes when the screen is recreated, so the button is looked
        // up on controller.get() at each poll.
        Screens.waitUntil("the language picker", () -> controller.get().findViewById(R.id.languageArabicButton) != null);
        return controller.get();
    }

    @Test
    public void arabicIsKeptAndLoginOpensInArabic() throws Exception {
        backend = Screens.startBackend();
        Screens.newInstall();
        ActivityController<LanguageSelectorActivity> controller = Robolectric.buildActivity(LanguageSelectorActivity.class).setup();
        Activity first = pickerOf(controller);

        // A new language recreates the screen first; the second tap goes on to login.
        first.findViewById(R.id.languageArabicButton).performClick();
        // Recreation replaces the controller's activity; the first one must have started nothing.
        Screens.waitUntil("the screen to be recreated", () -> controller.get() != first);
        assertNull(shadowOf(first).getNextStartedActivity());
        Activity second = pickerOf(controller);
        assertNotSame(first, second);
        second.findViewById(R.id.languageArabicButton).performClick();

        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The picker finishes itself so back does not return to it.
        assertTrue(second.isFinishing());
        // The choice is stored both in the localization library's setting and in the
        // currentSelectedLang preference.
        assertEquals("ar", LanguageSetting.getLanguage(second).getLanguage());
        assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(second).getString("currentSelectedLang", null));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The login button must show its label from the Arabic resources.
        assertEquals("تسجيل الدخول", ((Button) login.findViewById(R.id.loginButton)).getText().toString());
    }
}
