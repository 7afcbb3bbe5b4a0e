/*
 * Hosts a home screen with a navigation drawer whose items swap fragments into homeContentFrame,
 * plus social buttons inside the drawer that open external pages. Fragments shown here install
 * their own toolbar through setSupportActionBar. This activity overrides that method to rebuild
 * the drawer toggle around the new toolbar, so drawer must be set before any fragment view is
 * created. Each menu pick is logged through TrackingUtil before the switch. A language choice
 * returning under request code 1003 is applied through setLanguage.
 */
package com.dallerel.friendi.home.nonfriendi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.WebViewFragment;
import com.dallerel.friendi.help.HelpFragment;
import com.dallerel.friendi.home.nonfriendi.becomedealer.BecomeDealerFragment;
import com.dallerel.friendi.login.LoginActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.Utils;
import com.google.android.material.navigation.NavigationView;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;

public class HomeNonFriendiActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;
    /**
     * Holds the drawer toggle tied to the current toolbar. It is null until the first
     * setSupportActionBar call.
     */
    private ActionBarDrawerToggle toggle;
    private NavigationView navigationView;

    public static void start(Context context) {
        Intent starter = new Intent(context, HomeNonFriendiActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_non_friendi);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        // Titles come from string resources here, so each one follows the strings of the active
        // locale.
        menu.findItem(R.id.nav_home).setTitle(getString(R.string.scr_11_0_home));
        menu.findItem(R.id.nav_help).setTitle(getString(R.string.scr_11_0_help));
        menu.findItem(R.id.nav_dealer).setTitle(getString(R.string.scr_11_0_dealer));
        menu.findItem(R.id.nav_port_in).setTitle(getString(R.string.scr_11_0_portin));
        menu.findItem(R.id.nav_login).setTitle(getString(R.string.scr_11_0_login));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The starting fragment's view later calls setSupportActionBar, and that call needs
        // drawer, which is assigned above.
        fragmentTransaction.replace(R.id.homeContentFrame, NonFriendiHomeFragment.newInstance()).commit();

        Observable<Void> facebookButton = RxView.clicks(navigationView.findViewById(R.id.action_social_facebook));
        // Each social button passes a fixed address to Utils.openExternalWebBrowser on every
        // click.
        facebookButton.subscribe(v -> openFacebook());

        Observable<Void> twitterButton = RxView.clicks(navigationView.findViewById(R.id.action_social_twitter));
        twitterButton.subscribe(v -> openTwitter());

        Observable<Void> instagramButton = RxView.clicks(navigationView.findViewById(R.id.action_social_instagram));
        instagramButton.subscribe(v -> openInstagram());

        Observable<Void> linkedInButton = RxView.clicks(navigationView.findViewById(R.id.action_social_linkedin));
        linkedInButton.subscribe(v -> openLinkedIn());
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);

        // Removing the old toggle first keeps a single toggle listening on the drawer, even though
        // every home or dealer fragment installs a fresh toolbar.
        if (toggle != null)
            drawer.removeDrawerListener(toggle);

        // Both the open and close descriptions use general_ok. syncState then matches the toolbar
        // icon to the drawer's current state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.general_ok, R.string.general_ok);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        BaseFragment fragment;

        // Each case logs a tracking event and then picks a fragment. The login case instead starts
        // LoginActivity, finishes this activity and returns without touching the content or the
        // drawer.
        switch (id) {
            case R.id.nav_home:
                trackNavigationClick("home");
                fragment = NonFriendiHomeFragment.newInstance();
                break;
            case R.id.nav_dealer:
                trackNavigationClick("Dealer_Request");
                fragment = BecomeDealerFragment.newInstance();
                break;
            case R.id.nav_login:
                trackNavigationClick("login");
                LoginActivity.start(this, null);
                finish();
                return true;
            case R.id.nav_port_in:
                trackNavigationClick("Port-In");
                // The port-in page loads in-app from API_URL with the current language code. For
                // example, "en" appends port-in.html?lang=en to API_URL.
                fragment = WebViewFragment.newInstance(
                        getString(R.string.scr_11_0_portin),
                        NetworkManager.API_URL + "port-in.html?lang=" + LanguageSetting.getLanguage(this).getLanguage(),
                        false
                );
                break;

            case R.id.nav_help:
                trackNavigationClick("help");
                fragment = HelpFragment.newInstance();
                break;
            // Unknown ids fall back to the home fragment, so fragment is assigned on every path
            // that reaches the transaction.
            default:
                fragment = NonFriendiHomeFragment.newInstance();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // replace keeps a single fragment in homeContentFrame, and no back stack entry is added,
        // so Back does not return to the previous page.
        fragmentTransaction.replace(R.id.homeContentFrame, fragment).commit();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1003 is handled. A cancel leaves language and selection unchanged.
        // Otherwise the home item is checked, selectedItem 0 picks "ar" and any other value picks
        // "en".
        if (requestCode == 1003) {
            if (resultCode == RESULT_CANCELED) {
                return;
            }
            navigationView.setCheckedItem(R.id.nav_home);
            Bundle b = data.getExtras();
            int selectedItem = b.getInt("selectedItem");
            if (selectedItem == 0) {
                setLanguage("ar");
            } else {
                setLanguage("en");
            }
        }
    }

    private void openFacebook() {
        Utils.openExternalWebBrowser(this, "https://www.facebook.com/ExamplePage");
    }

    private void openTwitter() {
        Utils.openExternalWebBrowser(this, "https://twitter.com/example_account");
    }

    private void openInstagram() {
        Utils.openExternalWebBrowser(this, "https://www.instagram.com/example_account");
    }

    private void openLinkedIn() {
        Utils.openExternalWebBrowser(this, "https://www.linkedin.com/company/0000000");
    }

    private void trackNavigationClick(String eventName) {
        // Prefixes NF_ and upper-cases to build the event name. For example, "Dealer_Request"
        // becomes NF_DEALER_REQUEST, with "Click on Dealer_Request" and "Left menu /
        // Dealer_Request" as the other strings.
        TrackingUtil.logEvent(("NF_" + eventName).toUpperCase(), "Left Menu", "Click on " + eventName, "Left menu / " + eventName);
    }
}
