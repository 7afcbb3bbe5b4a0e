/*
 * Robolectric tests of the offers list on the home, run as a visitor or after logging in. openHome
 * builds the activity visible, waits for the list to fill, then measures and lays out the
 * RecyclerView by hand so rows get view holders. shownOffers clicks each row in order and reads
 * the Offer extra passed to OfferDetailsActivity, so the names come back in list order.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.offers;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.findstore.FindStoreActivity;
import com.dallerel.friendi.home.nonfriendi.HomeNonFriendiActivity;
import com.dallerel.friendi.network.model.nonfriend.Offer;
import com.dallerel.friendi.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home opens on the offers tab; which offers it keeps depends on who looks. */
@RunWith(RobolectricTestRunner.class)
public class NonFriendiOffersFragmentTest {

    private OperatorBackend backend;
    private HomeNonFriendiActivity activity;
    private RecyclerView list;

    @Before
    public void startBackend() {
        backend = Screens.startBackend();
        UserManager.get().deleteLoginResponse();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void openHome() {
        activity = Robolectric.buildActivity(HomeNonFriendiActivity.class).setup().visible().get();
        list = activity.findViewById(R.id.recyclerView);
        // Waits for the offers request to put rows into the adapter.
        Screens.waitUntil("the offers", () -> list != null && list.getAdapter().getItemCount() > 0);
        // A manual measure and layout with a 20000-pixel height gives rows view holders;
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
    }

    private RecyclerView.ViewHolder row(int position) {
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The names of the shown offers, as each row hands its offer to the details screen. */
    private List<String> shownOffers() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            row(i).itemView.performClick();
            Intent details = shadowOf(activity).getNextStartedActivity();
            assertEquals(OfferDetailsActivity.class.getName(), details.getComponent().getClassName());
            names.add(((Offer) details.getSerializableExtra("offer")).getName());
        }
        return names;
    }

    @Test
    public void visitorSeesVisitorOffersAndRowsShareAndFindAStore() {
        openHome();
        // A visitor sees these two offers, in this order.
        assertEquals(Arrays.asList("All in one 5", "International 150 min"), shownOffers());

        // Share goes through a chooser; the offer's text is in the wrapped intent.
        row(0).itemView.findViewById(R.id.shareView).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Data, calls and SMS in one bundle", share.getStringExtra(Intent.EXTRA_TEXT));

        row(1).itemView.findViewById(R.id.findStoreButton).performClick();
        assertEquals(FindStoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void retryAfterARefusedLoadShowsTheOffers() {
        // The first load goes to a missing path and fails; retryWhenBack points requests back at
        // the backend and retries from the error view.
        Screens.pointAt(backend.baseUrl() + "missing/");
        activity = Robolectric.buildActivity(HomeNonFriendiActivity.class).setup().visible().get();
        Screens.retryWhenBack(activity.getWindow().getDecorView(), () -> Screens.pointAt(backend.baseUrl()));
        RecyclerView offers = activity.findViewById(R.id.recyclerView);
        // The two visitor offers appear once the retry succeeds.
        Screens.waitUntil("the offers", () -> offers.getAdapter().getItemCount() == 2);
    }

    @Test
    public void subscriberSeesSubscriberOffers() {
        // Logging in before the home is built changes the list: Data 50 GB comes first and
        // International 150 min is not shown.
        Screens.logIn("91234567");
        openHome();
        assertEquals(Arrays.asList("Data 50 GB", "All in one 5"), shownOffers());
    }
}
