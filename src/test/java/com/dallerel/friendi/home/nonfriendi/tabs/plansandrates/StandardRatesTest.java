package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.findstore.FindStoreActivity;
import com.dallerel.friendi.languageselector.LanguageSelectorActivity;
import com.dallerel.friendi.login.LoginActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.StandardRatesResponse;
import com.dallerel.friendi.realm.RealmController;
import com.dallerel.friendi.realm.model.Entry;
import com.dallerel.friendi.realm.model.RealmWebPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Locale;

import backend.OperatorBackend;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Standard rates, the roaming list and a rate's page, online and from the offline cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StandardRatesTest {

    private final OperatorBackend backend = Screens.startBackend();

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Taps the row and builds the activity it starts. */
    private static <T extends FragmentActivity> T open(FragmentActivity from, ListView list, String row, Class<T> next) {
        // The row's index in the list's texts serves as both adapter position and child index,
        // which holds only while each row gives one text, in order, and every row is laid out from
        // the top of the list.
        Screens.waitUntil(row, () -> Screens.texts(list).contains(row));
        int position = Screens.texts(list).indexOf(row);
        list.performItemClick(list.getChildAt(position), position, position);
        // The class of the started intent is checked before the next activity is built from it, so
        // its extras arrive as in the app.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().visible().get();
    }

    private static String url(FragmentActivity page) {
        // The shadow keeps the last URL passed to loadUrl, null before any load.
        return shadowOf((WebView) page.findViewById(R.id.contentWebView)).getLastLoadedUrl();
    }

    private static void click(FragmentActivity page, String link) {
        WebView web = page.findViewById(R.id.contentWebView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    private static String dialed(FragmentActivity page) {
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Returns the number part after the tel: scheme of the dial intent.
        return dial.getData().getSchemeSpecificPart();
    }

    @Test
    public void standardRatesLeadToRoamingAndToPagesWhoseLinksWork() throws Exception {
        Screens.logIn("91234567");
        // The dialer must exist so the activate button's dial intent resolves.
        Plans.dialerInstalled();
        // English keeps the row texts and the lang=en in the URLs fixed.
        LanguageSetting.setLanguage(Screens.context(), Locale.ENGLISH);
        FragmentActivity plans = Robolectric.buildActivity(PlansAndRatesActivity.class).setup().visible().get();
        ((ViewPager) plans.findViewById(R.id.plansRatesViewPager)).setCurrentItem(5);
        ListView rates = Plans.fragment(plans, PlansAndRatesStandardRatesFragment.class).getView().findViewById(R.id.listView);
        // Waits for all five entries, in order, before any row is opened.
        Screens.waitUntil("the entries", () -> Screens.texts(rates).equals(Arrays.asList("Data", "International calls", "Local calls", "SMS", "Roaming")));

        StandardRatesRoamingActivity roaming = open(plans, rates, "Roaming", StandardRatesRoamingActivity.class);
        assertEquals("Roaming", roaming.getTitle().toString());
        ListView countries = roaming.findViewById(R.id.listView);
        StandardRateDetailsActivity uae = open(roaming, countries, "United Arab Emirates", StandardRateDetailsActivity.class);
        // A country's page carries lang and country and, unlike data roaming below, no session ID.
        assertTrue(url(uae), url(uae).endsWith("/standard_rates/roaming.html?lang=en&country=ae"));
        // The activate button must dial *113#.
        uae.findViewById(R.id.btn_activate_deactivate).performClick();
        assertEquals("*113#", dialed(uae));
        // Pages tied to the subscriber end with the session ID from the saved login response.
        String session = "&sessionID=" + com.dallerel.friendi.util.UserManager.get().getLoginResponse().getData().getSessionId();
        StandardRateDetailsActivity dataRoaming = open(roaming, countries, "Data roaming GCC", StandardRateDetailsActivity.class);
        // Polled because url is null until the page has loaded.
        Screens.waitUntil("the data roaming page", () -> url(dataRoaming) != null
                && url(dataRoaming).endsWith("/standard_rates/data_roaming.html?lang=en&country=gcc" + session));

        StandardRateDetailsActivity data = open(plans, rates, "Data", StandardRateDetailsActivity.class);
        // serviceID 1003 with subscribed=false is the data page before buying.
        Screens.waitUntil("the data page", () -> url(data) != null && url(data).endsWith("/standard_rates/data.html?lang=en&serviceID=1003&subscribed=false" + session));
        click(data, "friendi://buy");
        Plans.press("Buy Data pay as you go");
        assertTrue(Plans.press("Success").contains(Screens.context().getString(R.string.general_message_success_payg_dialog)));
        // After buying the page reloads with subscribed=true; deactivating below turns it back to
        // false.
        Screens.waitUntil("the page as subscribed", () -> url(data).contains("subscribed=true"));
        click(data, "friendi://deactivate");
        Plans.press("Success");
        Screens.waitUntil("the page as unsubscribed", () -> url(data).contains("subscribed=false"));
        click(data, "friendi://find_store");
        assertEquals(FindStoreActivity.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedRatesRequestOffersARetry() {
        // The entry the standard-rates tab passes on; then an address where the stand-in answers 404.
        StandardRatesResponse.Entry dataEntry = NetworkManager.instance.api.getStandardRates("en").toBlocking().first().getOffers().get(0);
        // The entry is fetched first, at the working address, so only the details page's own load
        // hits the failing one.
        Screens.pointAt(backend.baseUrl() + "missing/");
        Intent intent = new Intent(Screens.context(), StandardRateDetailsActivity.class).putExtra("entry", dataEntry);
        StandardRateDetailsActivity page = Robolectric.buildActivity(StandardRateDetailsActivity.class, intent).setup().visible().get();
        // The callback restores the working address; the wait shows the retry then reaches the
        // data page.
        Screens.retryWhenBack(page.getWindow().getDecorView(), () -> Screens.pointAt(backend.baseUrl()));
        Screens.waitUntil("the data page", () -> url(page) != null && url(page).contains("/standard_rates/data.html?"));
    }

    @Test
    public void offlineTheRoamingListAndPagesComeFromTheCacheTheLoginScreenFills() throws Exception {
        // The dialer is registered so the offline buy link can still dial.
        Plans.dialerInstalled();
        // Starts as a fresh install so the picker and login run as on first launch.
        Screens.newInstall();
        // English is already the app's language, so one tap on the picker goes on to login.
        ActivityController<LanguageSelectorActivity> picker = Robolectric.buildActivity(LanguageSelectorActivity.class).setup();
        Screens.waitUntil("the language picker", () -> picker.get().findViewById(R.id.languageEnglishButton) != null);
        picker.get().findViewById(R.id.languageEnglishButton).performClick();
        // Building LoginActivity from the picker's intent is what fills the Realm cache the wait
        // below checks.
        Robolectric.buildActivity(LoginActivity.class, shadowOf(picker.get()).getNextStartedActivity()).setup();
        // Three entries for each of English and Arabic must be stored before going offline.
        Screens.waitUntil("the cached entries", () -> Realm.getDefaultInstance().where(Entry.class).equalTo("lang", "en").findAll().size() == 3
                && Realm.getDefaultInstance().where(Entry.class).equalTo("lang", "ar").findAll().size() == 3);
        // The pages' own addresses reach no server here: put in what their fetch would have stored.
        for (int id : new int[]{RealmWebPage.ROAMING_ENGLISH, RealmWebPage.ROAMING_STYLE}) {
            // The style id gets the CSS and the English roaming id gets the body, the two pieces
            // the page joins below.
            RealmWebPage page = new RealmWebPage();
            page.setId(id);
            page.setWebContent(id == RealmWebPage.ROAMING_STYLE ? "h2{color:red}" : "<body><h2>Roaming rates</h2></body>");
            RealmController.getInstance().addOfflineWebPage(page);
        }
        // The entry the standard-rates tab passed on while online.
        StandardRatesResponse.Entry roamingEntry = NetworkManager.instance.api.getStandardRates("en").toBlocking().first().getOffers().get(4);
        ConnectivityManager connectivity = (ConnectivityManager) Screens.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees no connection, so the roaming screens must read from
        // the cache.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Intent intent = new Intent(Screens.context(), StandardRatesRoamingActivity.class).putExtra("entry", roamingEntry);
        StandardRatesRoamingActivity roaming = Robolectric.buildActivity(StandardRatesRoamingActivity.class, intent).setup().visible().get();
        ListView countries = roaming.findViewById(R.id.listView);
        StandardRateDetailsActivity uae = open(roaming, countries, "United Arab Emirates", StandardRateDetailsActivity.class);
        WebView web = uae.findViewById(R.id.contentWebView);
        // The cached style is wrapped in head and style tags and put before the cached body:
        // h2{color:red} plus the body give exactly this string.
        assertEquals("<head><style>h2{color:red}</style></head><body><h2>Roaming rates</h2></body>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Offline the buy link on a roaming page dials *113#, the same code as the activate
        // button.
        click(uae, "friendi://buy");
        assertEquals("*113#", dialed(uae));
    }
}
