/*
 * Robolectric tests of the logged-out home: each test starts a backend and clears the stored login
 * before building the activity, so the visitor home is shown. They drive the navigation drawer
 * item by item and check which fragment fills the content frame or which activity starts, then
 * click the social buttons and check the browser intents.
 */
package com.dallerel.friendi.home.nonfriendi;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.common.ContentWebView;
import com.dallerel.friendi.common.WebViewFragment;
import com.dallerel.friendi.help.HelpFragment;
import com.dallerel.friendi.home.nonfriendi.becomedealer.BecomeDealerFragment;
import com.dallerel.friendi.login.LoginActivity;
import com.dallerel.friendi.util.UserManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The visitor's drawer: its items swap the content or open login, its social buttons open the browser. */
@RunWith(RobolectricTestRunner.class)
public class HomeNonFriendiActivityTest {

    private OperatorBackend backend;
    private HomeNonFriendiActivity activity;

    @Before
    public void open() {
        backend = Screens.startBackend();
        // Clearing the saved login before building the activity makes it run as a visitor.
        UserManager.get().deleteLoginResponse();
        activity = Robolectric.buildActivity(HomeNonFriendiActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Calls the item handler directly instead of clicking the drawer, then idles the main looper
     * so the fragment replacement is committed before the frame is read.
     */
    private Fragment select(int itemId) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        activity.onNavigationItemSelected(menu.findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
        // For the login item the returned fragment is ignored; the caller checks the started
        // activity instead.
        return activity.getSupportFragmentManager().findFragmentById(R.id.homeContentFrame);
    }

    @Test
    public void drawerItemsSwapTheContentAndLoginLeaves() {
        // The home starts on the visitor home fragment before any item is selected.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.homeContentFrame) instanceof NonFriendiHomeFragment);
        assertTrue(select(R.id.nav_dealer) instanceof BecomeDealerFragment);
        Fragment portIn = select(R.id.nav_port_in);
        assertTrue(portIn instanceof WebViewFragment);
        ContentWebView web = portIn.getView().findViewById(R.id.contentWebView);
        // The port-in page comes from the backend with the language added, e.g. the base URL plus
        // port-in.html?lang=en.
        assertEquals(backend.baseUrl() + "port-in.html?lang=en", shadowOf(web).getLastLoadedUrl());
        assertTrue(select(R.id.nav_help) instanceof HelpFragment);
        assertTrue(select(R.id.nav_home) instanceof NonFriendiHomeFragment);

        // Login does not swap the content: it starts LoginActivity and finishes the visitor home.
        select(R.id.nav_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void socialButtonsOpenTheBrowser() {
        // The two arrays pair by index, so button i must open a VIEW intent whose host is
        // hosts[i]; each intent is taken off the queue before the next click.
        int[] buttons = {R.id.action_social_facebook, R.id.action_social_twitter, R.id.action_social_instagram, R.id.action_social_linkedin};
        String[] hosts = {"www.facebook.com", "twitter.com", "www.instagram.com", "www.linkedin.com"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(hosts[i], browser.getData().getHost());
        }
    }
}
