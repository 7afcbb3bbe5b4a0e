/*
 * Checks that the about screen loads its page and opens the store from its rate button, and that
 * the terms screen loads the bundled terms asset for each app language.
 */
package com.dallerel.friendi.about;

import android.content.Intent;
import android.net.Uri;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.common.ContentWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about page with its rate button, and the bundled terms in each app language. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsItsPageAndRatesTheAppInTheStore() {
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        ContentWebView page = about.findViewById(R.id.contentWebView);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("/pages?id=3895&lang="));
        // The page stays hidden while it loads; only driving the chrome client's progress to 100
        // makes it shown.
        assertFalse(page.isShown());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertTrue(page.isShown());

        about.findViewById(R.id.rateAppButton).performClick();
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + about.getPackageName()), market.getData());

        // With activity checking on, Robolectric refuses intents that no installed activity
        // resolves, so the second tap finds no market app and the screen falls back to a toast.
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.rateAppButton).performClick();
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsAreTheBundledPageOfTheAppLanguage() throws Exception {
        // Each pass sets the language on the application context before building a fresh activity,
        // so the loaded URL must follow that pass's language.
        for (String lang : new String[]{"ar", "bn", "hi", "en"}) {
            LanguageSetting.setLanguage(Screens.context(), new Locale(lang));
            TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
            String url = shadowOf((ContentWebView) terms.findViewById(R.id.contentWebView)).getLastLoadedUrl();
            assertEquals("file:///android_asset/terms/" + lang + "/terms.html", url);
            try (InputStream in = terms.getAssets().open("terms/" + lang + "/terms.html");
                 Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                String html = all.next();
                assertTrue(lang, html.contains("<html lang=\"" + lang + "\"") && html.contains("</html>"));
                // Each terms file must be a complete self-contained page, with no script tag and
                // no http text anywhere in it.
                assertFalse(lang, html.contains("<script") || html.contains("http"));
            }
        }
    }
}
