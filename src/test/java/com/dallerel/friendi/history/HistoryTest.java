/*
 * Opens the history screen the way a push does, by starting HomeFriendiActivity with the push name
 * HISTORY for a logged-in number. The tests then check the six tabs' row layouts, dialling from a
 * call row, that paging stops, and the download menu action. All tests share the activity and
 * backend that openHistory builds. rows() waits for the shown tab's list to fill and returns its
 * view types, and other steps use it as the sign that a tab's data is in.
 */
package com.dallerel.friendi.history;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.util.UserManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The six history tabs of a logged-in subscriber, filled from the stand-in's history. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private OperatorBackend backend;
    /**
     * Kept so a test can drive the lifecycle to destroy, as
     * leavingWhileTheDownloadIsPendingOpensNothingLater does.
     */
    private ActivityController<HomeFriendiActivity> controller;
    private HomeFriendiActivity home;

    @Before
    public void openHistory() {
        backend = Screens.startBackend();
        UserManager.get().selectedLang("en");
        // Logs in before the activity is built. The rows expected in every tab below belong to
        // this number.
        Screens.logIn("91234567");
        // The push name HISTORY makes home show the history screen instead of the dashboard.
        Intent push = new Intent(Screens.context(), HomeFriendiActivity.class)
                .putExtra("com.dallerel.friendi.intent_push_name", "com.dallerel.friendi.intent_HISTORY")
                .putExtra("com.dallerel.friendi..intent_from_push", true);
        controller = Robolectric.buildActivity(HomeFriendiActivity.class, push).setup();
        home = controller.get();
        // The tab layout belongs to the history screen's view, so it can be found only once that
        // screen is attached.
        Screens.waitUntil("the history tabs", () -> home.findViewById(R.id.tabLayout) != null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The view types of the shown tab's rows, once loaded. */
    private List<Integer> rows() {
        // Waits for a non-empty adapter, so a tab with no history would time out here instead of
        // returning an empty list.
        Screens.waitUntil("a loaded list", () -> home.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        RecyclerView.Adapter<?> adapter = ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter();
        List<Integer> types = new ArrayList<>();
        // View types are compared rather than texts, which fixes each row's layout without tying
        // the test to dates or amounts.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    /**
     * Tab 0 is shown first with the types [7, 9]. Each further tab is checked for its title from
     * scr_7_1_tabs and, once selected, for its types. Tab 1 gives [7, 8, 7, 8]; the others give 7
     * followed by their entry in rowType, so tab 2 gives [7, 10].
     */
    @Test
    public void eachTabListsItsHistoryByDay() {
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        assertEquals(6, tabs.getTabCount());
        assertEquals(Arrays.asList(7, 9), rows());
        // "120 MB" is a text in the first tab's rows, which shows that values are rendered, not
        // only the layouts.
        assertTrue(Screens.texts(home.findViewById(R.id.recyclerView)).contains("120 MB"));
        int[] rowType = {9, 8, 10, 12, 14, 11};
        for (int tab = 1; tab < 6; tab++) {
            assertEquals(home.getResources().getStringArray(R.array.scr_7_1_tabs)[tab], tabs.getTabAt(tab).getText().toString());
            tabs.getTabAt(tab).select();
            // Selecting a tab posts the switch, so the looper is idled before rows() reads the
            // list.
            ShadowLooper.idleMainLooper();
            List<Integer> expected = tab == 1 ? Arrays.asList(7, 8, 7, 8) : Arrays.asList(7, rowType[tab]);
            assertEquals("tab " + tab, expected, rows());
        }
    }

    /**
     * Position 1 of tab 1 is a row of type 8. Tapping it must ask before calling +96891234568, and
     * a yes must start the dialler with that number.
     */
    @Test
    public void aCallRowOffersToDialItsNumber() {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        rows();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Measuring the list and laying it out at 1080 by 1920 binds its visible rows, so position
        // 1 has a view holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The expected text is formatted from the app's own sure_to_call_msg resource, so the
        // check follows the resource rather than a fixed sentence.
        Screens.waitUntil("the call question", () -> Screens.dialogTexts().contains(home.getString(R.string.sure_to_call_msg, "+96891234568")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent dial = shadowOf(home).getNextStartedActivity();
        // ACTION_DIAL only fills in the dialler. The tel: URI must carry the same number the
        // dialog showed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+96891234568"), dial.getData());
    }

    /**
     * Checks that a single reply ends the paging. The item count after three extra layout passes
     * must equal the count that rows() first saw.
     */
    @Test
    public void pagingStopsAfterTheFirstAnswer() throws InterruptedException {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        int loaded = rows().size();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Each layout asks Paginate whether to load more; a second answer would add the rows again.
        for (int i = 0; i < 3; i++) {
            list.requestLayout();
            ShadowLooper.idleMainLooper();
            // The real-time sleep gives a background request time to answer, and the idle after
            // the loop delivers any update it caused, so a second load would show in the count.
            Thread.sleep(300);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(loaded, list.getAdapter().getItemCount());
    }

    /**
     * Tab 3 is selected first because the export link carries the shown tab's event type, which
     * for tab 3 is recharge.
     */
    @Test
    public void downloadOpensTheShownTabsExportInTheBrowser() {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select();
        rows();
        shadowOf(home).clickMenuItem(R.id.action_download);
        // The browser starts only after the download request answers, so the test polls for a
        // started activity rather than reading one at once.
        Screens.waitUntil("the browser", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().contains("/history/export.csv?"));
        assertEquals("recharge", view.getData().getQueryParameter("event_type"));
    }

    @Test
    public void aDownloadThatFailsSaysSo() {
        // Loading the tab before the backend stops means the only request that can fail is the
        // download.
        rows();
        backend.stop();
        shadowOf(home).clickMenuItem(R.id.action_download);
        // With the backend unreachable, the download must show general_error_unknown in a dialog.
        Screens.waitUntil("the error", () -> Screens.dialogTexts().contains(home.getString(R.string.general_error_unknown)));
    }

    @Test
    public void leavingWhileTheDownloadIsPendingOpensNothingLater() throws InterruptedException {
        rows();
        shadowOf(home).clickMenuItem(R.id.action_download);
        // Destroying right after the tap leaves the download request in flight. Its late reply
        // must neither start the browser nor show the error dialog.
        controller.pause().stop().destroy();
        // The one-second sleep gives the pending reply time to come back before the checks run.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(Screens.dialogTexts().contains(home.getString(R.string.general_error_unknown)));
    }
}
