/*
 * Drives the FAQ screens under Robolectric against an OperatorBackend that is started for each
 * test. The tests open the top topics screen at parent 0, take the intent that a tapped row
 * starts, and build the next activity from it. At the end they read back the HTML the viewer
 * loaded into its web view. Robolectric only records started activities, so each hop is built by
 * hand. Lists load asynchronously, so the tests wait on adapter counts before reading rows.
 */
package com.dallerel.friendi.help.faq;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;

import androidx.recyclerview.widget.RecyclerView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.common.ContentWebView;
import com.dallerel.friendi.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import java.util.Arrays;
import java.util.List;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The FAQ: topic levels, a topic's paged questions and an answer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    /**
     * Started in setUp and stopped after every test, so no test's backend outlives it.
     */
    private OperatorBackend backend;

    @Before
    public void setUp() {
        backend = Screens.startBackend();
        // Set before any activity is built, since the assertions compare English titles and
        // answers word for word.
        UserManager.get().selectedLang("en");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static List<String> rows(Activity activity) {
        // Idling the main looper first runs any posted adapter or layout work, so the texts read
        // match the latest data.
        ShadowLooper.idleMainLooper();
        return Screens.texts(list(activity));
    }

    /** Opens the top level of topics and waits for its three topics. */
    private static Activity openTopics() {
        // Parent 0 asks for the top level. The three rows expected there are My account, Recharge
        // and Internet, as topicsLeadToTheAnswerOfAQuestion checks.
        Activity topics = Robolectric.buildActivity(FaqTopicsActivity.class,
                new Intent().putExtra("parent", 0)).setup().visible().get();
        // The topics arrive asynchronously, so reading rows before this wait could see an adapter
        // that is still empty.
        Screens.waitUntil("the topics", () -> list(topics).getAdapter().getItemCount() == 3);
        return topics;
    }

    /** Taps a row and returns the screen it starts, passed through a Parcel as the system passes it. */
    private static Intent tap(Activity activity, int position) {
        // Works only for a row that is already laid out, because findViewHolderForAdapterPosition
        // gives null for a position that has no bound holder.
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The intent is written to a Parcel and read back, so its extras go through parceling as
        // they would on a real launch between activities.
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        // The Parcel must be rewound to 0 before reading, or createFromParcel would start reading
        // at the end of the written data.
        parcel.setDataPosition(0);
        Intent passed = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return passed;
    }

    /**
     * The page the viewer's web view shows: base64 data decoded, else the text of a data URL, which
     * ends at a '#' and decodes '%' escapes.
     */
    private static String page(Activity viewer) {
        // Reads the arguments of the web view's most recent loadData call, so only the last page
        // loaded counts.
        ShadowWebView.LoadData data = shadowOf((ContentWebView) viewer.findViewById(R.id.contentWebView)).getLastLoadData();
        // Unencoded data is read like a data URL, where a '#' starts a fragment, so only the text
        // before it is the page. For example, an answer holding "dial *100#." sent unescaped would
        // be cut after "*100", and both the paragraph check and the closing </html> check in
        // anAnswerWithAHashShowsWhole would fail.
        return "base64".equals(data.encoding) ? new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : Uri.decode(data.data.split("#")[0]);
    }

    /**
     * Checks that an answer holding a '#' reaches the web view whole. The first topic leads to two
     * questions, and the first question's page must keep both "*100#." and its closing </html>.
     */
    @Test
    public void anAnswerWithAHashShowsWhole() {
        Activity topics = openTopics();
        // Tapping topic 0 starts the questions screen directly, unlike topic 1, which nests
        // another level of topics.
        Activity account = Robolectric.buildActivity(FaqTopicQuestionsActivity.class, tap(topics, 0)).setup().visible().get();
        Screens.waitUntil("the questions", () -> list(account).getAdapter().getItemCount() == 2);
        assertEquals("How do I check my balance?", rows(account).get(0));
        Activity viewer = Robolectric.buildActivity(FaqViewerActivity.class, tap(account, 0)).setup().visible().get();
        String html = page(viewer);
        // The message argument prints the whole page when the check fails.
        assertTrue(html, html.contains("<p>Open the app home or dial *100#.</p>") && html.trim().endsWith("</html>"));
    }

    /**
     * Walks the whole path. The second topic holds subtopics, so it starts another topics screen;
     * that screen's first subtopic starts a question list, and the list's one question opens the
     * viewer.
     */
    @Test
    public void topicsLeadToTheAnswerOfAQuestion() {
        Activity topics = openTopics();
        assertEquals(Arrays.asList("My account", "Recharge", "Internet"), rows(topics));

        Intent nested = tap(topics, 1);
        // The component is checked before building, which shows that a topic with children reopens
        // the topics screen rather than the question list.
        assertEquals(FaqTopicsActivity.class.getName(), nested.getComponent().getClassName());
        Activity recharge = Robolectric.buildActivity(FaqTopicsActivity.class, nested).setup().visible().get();
        // The nested screen takes its title from the topic that was tapped.
        assertEquals("Recharge", recharge.getTitle().toString());
        assertEquals(Arrays.asList("Vouchers", "Bank cards"), rows(recharge));

        Intent questions = tap(recharge, 0);
        assertEquals(FaqTopicQuestionsActivity.class.getName(), questions.getComponent().getClassName());
        Activity vouchers = Robolectric.buildActivity(FaqTopicQuestionsActivity.class, questions).setup().visible().get();
        Screens.waitUntil("the questions", () -> list(vouchers).getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Where do I find the voucher code?"), rows(vouchers));

        Intent answer = tap(vouchers, 0);
        Activity viewer = Robolectric.buildActivity(FaqViewerActivity.class, answer).setup().visible().get();
        assertEquals("Where do I find the voucher code?", viewer.getTitle().toString());
        String html = page(viewer);
        // The page must be the full HTML document with the answer inserted. The $content$ check
        // below catches a template whose placeholder was left in place.
        assertTrue(html, html.startsWith("<!DOCTYPE html>") && html.contains("<p>Scratch the card: 12 digits.</p>"));
        assertFalse(html.contains("$content$"));
    }

    /**
     * The Internet topic has eleven questions. The first load must show at least ten, and
     * scrolling to position 9, the tenth row, must bring the eleventh.
     */
    @Test
    public void questionsComeTenAPage() {
        Activity topics = openTopics();
        Activity internet = Robolectric.buildActivity(FaqTopicQuestionsActivity.class, tap(topics, 2)).setup().visible().get();
        // Using >= 10 rather than == 10 lets this wait pass even if the second page has already
        // arrived.
        Screens.waitUntil("the first page", () -> list(internet).getAdapter().getItemCount() >= 10);
        list(internet).scrollToPosition(9);
        Screens.waitUntil("the second page", () -> list(internet).getAdapter().getItemCount() == 11);
    }
}
