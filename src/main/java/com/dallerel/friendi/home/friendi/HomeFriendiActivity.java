/*
 * Hosts the signed-in main screen as a navigation drawer. Drawer items swap a fragment into
 * contentFrame, and the recharge item starts RechargeMainActivity instead. onCreate builds the
 * drawer in initViews first, then reads two push extras to pick the first screen, falling back to
 * the dashboard. The drawer field is shared by initViews, onResume, setSupportActionBar and
 * onNavigationItemSelected. Each setSupportActionBar call rebinds the hamburger toggle to the
 * given toolbar.
 */
package com.dallerel.friendi.home.friendi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.help.HelpFragment;
import com.dallerel.friendi.history.HistoryFragment;
import com.dallerel.friendi.home.friendi.dahsboard.DashboardFragment;
import com.dallerel.friendi.home.friendi.offers.FriendiOffersFragment;
import com.dallerel.friendi.home.friendi.plans.FriendiPlansAndRatesFragment;
import com.dallerel.friendi.home.friendi.services.ServicesFragment;
import com.dallerel.friendi.home.friendi.settings.SettingsFragment;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesActivity;
import com.dallerel.friendi.login.LoginActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.promo.PromoCodeFragment;
import com.dallerel.friendi.recharge.RechargeMainActivity;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.UserManager;
import com.dallerel.friendi.util.Utils;
import com.google.android.material.navigation.NavigationView;
import com.jakewharton.rxbinding.view.RxView;

public class HomeFriendiActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Boxed, but it is only ever assigned from getBoolean, which returns a primitive, so the
     * unboxing in onCreate cannot meet null.
     */
    private Boolean fromPush = false;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;
    /**
     * Stays null unless the launching intent carries a push name, and a null name sends onCreate
     * to the dashboard.
     */
    private String intentName;

    /**
     * Passes an empty name and a false flag, so onCreate takes the plain dashboard path.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HomeFriendiActivity.class);
        intent.putExtra("com.dallerel.friendi.intent_push_name", "");
        intent.putExtra("com.dallerel.friendi..intent_from_push", false);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_friendi);
        // Must run before the push handling below, which reads navigationView's menu and relies on
        // the listener being set.
        initViews();

        Bundle intentBundle = getIntent().getExtras();

        // getExtras is null for an intent with no extras; fromPush then stays false and the
        // dashboard is shown.
        if (intentBundle != null) {
            fromPush = intentBundle.getBoolean("com.dallerel.friendi..intent_from_push", false);
            intentName = intentBundle.getString("com.dallerel.friendi.intent_push_name", null);
        }

        // Opened from a push notification: jump to the screen it names
        if (fromPush && intentName != null) {
            // Menu-backed pushes go through onNavigationItemSelected, so they open the same
            // fragment a drawer tap would and also close the drawer.
            if (intentName.equals("com.dallerel.friendi.intent_OFFERS")) {
                MenuItem item = navigationView.getMenu().findItem(R.id.nav_more_offers);
                navigationView.setCheckedItem(item.getItemId());
                onNavigationItemSelected(item);
            } else if (intentName.equals("com.dallerel.friendi.intent_PROMO")) {
                MenuItem item = navigationView.getMenu().findItem(R.id.nav_promo);
                navigationView.setCheckedItem(item.getItemId());
                onNavigationItemSelected(item);
            } else if (intentName.equals("com.dallerel.friendi.intent_RECHARGE_DEBIT")) {
                MenuItem item = navigationView.getMenu().findItem(R.id.nav_recharge);
                navigationView.setCheckedItem(item.getItemId());
                // Recharge is a separate activity: the debit push passes 0 and the credit push
                // passes 1. The dashboard goes beneath it, for the return from recharge.
                switchFragment(DashboardFragment.newInstance());
                // The second argument selects the recharge mode. Here the debit push passes 0 and
                // the credit branch below passes 1, unlike the drawer path, which calls start with
                // no mode.
                RechargeMainActivity.start(this, 0);
            } else if (intentName.equals("com.dallerel.friendi.intent_RECHARGE_CREDIT")) {
                MenuItem item = navigationView.getMenu().findItem(R.id.nav_recharge);
                navigationView.setCheckedItem(item.getItemId());
                switchFragment(DashboardFragment.newInstance());
                RechargeMainActivity.start(this, 1);
            } else if (intentName.equals("com.dallerel.friendi.intent_RECHARGE_SETTINGS")) {
                MenuItem item = navigationView.getMenu().findItem(R.id.nav_settings);
                navigationView.setCheckedItem(item.getItemId());
                onNavigationItemSelected(item);
            } else if (intentName.equals("com.dallerel.friendi.intent_HISTORY")) {
                MenuItem item = navigationView.getMenu().findItem(R.id.nav_history);
                navigationView.setCheckedItem(item.getItemId());
                onNavigationItemSelected(item);
            } else if (intentName.equals("com.dallerel.friendi.intent_HELP")) {
                MenuItem item = navigationView.getMenu().findItem(R.id.nav_help);
                navigationView.setCheckedItem(item.getItemId());
                onNavigationItemSelected(item);
            } else if (intentName.equals("com.dallerel.friendi.intent_PAR_CALLS")) {
                MenuItem item = navigationView.getMenu().findItem(R.id.nav_plans_rates);
                navigationView.setCheckedItem(item.getItemId());
                // Calls switchFragment directly so a tab index can be passed; the drawer path uses
                // the no-argument factory.
                switchFragment(FriendiPlansAndRatesFragment.newInstance(PlansAndRatesActivity.INDEX_CALLS));
            } else if (intentName.equals("com.dallerel.friendi.intent_PAR_DATA")) {
                MenuItem item = navigationView.getMenu().findItem(R.id.nav_plans_rates);
                navigationView.setCheckedItem(item.getItemId());
                switchFragment(FriendiPlansAndRatesFragment.newInstance(PlansAndRatesActivity.INDEX_DATA));
            } else if (intentName.equals("com.dallerel.friendi.intent_SERVICES")) {
                MenuItem item = navigationView.getMenu().findItem(R.id.nav_services);
                navigationView.setCheckedItem(item.getItemId());
                onNavigationItemSelected(item);
            } else {
                // An unrecognised push name still lands on the dashboard rather than an empty
                // content frame.
                switchFragment(DashboardFragment.newInstance());
            }

        } else {
            switchFragment(DashboardFragment.newInstance());
        }

    }

    /**
     * Closes the drawer every time the activity returns to the front. This covers coming back from
     * RechargeMainActivity, whose drawer branch returns before closing it.
     */
    @Override
    public void onResume() {
        super.onResume();
        drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    private void initViews() {

        drawer = findViewById(R.id.drawer_layout);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();

        // Titles are set from string resources at runtime, so they follow the locale the activity
        // is running in.
        menu.findItem(R.id.nav_more_offers).setTitle(getString(R.string.scr_2_1_1_latest_offers));
        menu.findItem(R.id.nav_home).setTitle(getString(R.string.scr_2_1_1_home));
        menu.findItem(R.id.nav_plans_rates).setTitle(getString(R.string.scr_2_1_1_plans_and_rates));
        menu.findItem(R.id.nav_services).setTitle(getString(R.string.scr_2_1_1_services));
        menu.findItem(R.id.nav_recharge).setTitle(getString(R.string.scr_2_1_1_recharge));
        menu.findItem(R.id.nav_history).setTitle(getString(R.string.scr_2_1_1_history));
        menu.findItem(R.id.nav_help).setTitle(getString(R.string.scr_2_1_1_help));
        menu.findItem(R.id.nav_promo).setTitle(getString(R.string.scr_2_1_1_promo_code));
        menu.findItem(R.id.nav_settings).setTitle(getString(R.string.scr_2_1_1_settings));

        // Each social icon opens a fixed page in an external browser through Utils.
        RxView.clicks(navigationView.findViewById(R.id.action_social_facebook))
                .subscribe(aVoid -> openFacebook());

        RxView.clicks(navigationView.findViewById(R.id.action_social_twitter))
                .subscribe(aVoid -> openTwitter());

        RxView.clicks(navigationView.findViewById(R.id.action_social_instagram))
                .subscribe(aVoid -> openInstagram());

        RxView.clicks(navigationView.findViewById(R.id.action_social_linkedin))
                .subscribe(aVoid -> openLinkedIn());
    }

    public NavigationView getNavigationView() {
        return navigationView;
    }

    /**
     * Can be called more than once. The old toggle is removed first so listeners do not stack,
     * since stacked listeners would log the tracking event once per copy.
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);

        if (toggle != null) {
            drawer.removeDrawerListener(toggle);
        }
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.general_ok, R.string.general_ok) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Logged on every drawer open, whether the drawer was opened by the icon or by a
                // swipe.
                TrackingUtil.logEvent("Dashboard_LeftMenu", "Dashboard", "Left Menu Click", "Left Menu icon");

            }
        };
        drawer.addDrawerListener(toggle);
        // Aligns the toggle icon with the drawer's current open or closed state.
        toggle.syncState();
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // shut.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return onNavigationItemSelected(item.getItemId());
    }

    /**
     * This overload lets callers navigate by id without a MenuItem, and any id not listed falls
     * back to the dashboard.
     */
    public boolean onNavigationItemSelected(int id) {
        switch (id) {
            case R.id.nav_home:
                switchFragment(DashboardFragment.newInstance());
                break;
            case R.id.nav_more_offers:
                switchFragment(FriendiOffersFragment.newInstance());
                break;
            case R.id.nav_plans_rates:
                switchFragment(FriendiPlansAndRatesFragment.newInstance());
                break;
            case R.id.nav_services:
                switchFragment(ServicesFragment.newInstance());
                break;
            case R.id.nav_recharge:
                // Returns early, so the drawer stays open until onResume closes it on the way
                // back.
                RechargeMainActivity.start(this);
                return true;
            case R.id.nav_history:
                switchFragment(HistoryFragment.newInstance());
                break;
            case R.id.nav_help:
                switchFragment(HelpFragment.newInstance());
                break;
            case R.id.nav_promo:
                switchFragment(PromoCodeFragment.newInstance());
                break;
            case R.id.nav_settings:
                switchFragment(SettingsFragment.newInstance());
                break;
            default:
                switchFragment(DashboardFragment.newInstance());
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Replaces the fragment without adding a back stack entry. Back from any section therefore
     * leaves the activity instead of returning to the previous section. commit runs
     * asynchronously.
     */
    public void switchFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contentFrame, fragment)
                .commit();
    }

    /**
     * The logout request is fired without waiting, and errors are only printed. Stored login data
     * is deleted and the login screen opened regardless of the server's answer.
     */
    private void logout() {

        NetworkManager.instance
                .api
                .logout()
                .subscribe(response -> {
                }, Throwable::printStackTrace);

        UserManager.get().deleteLoginResponse();
        LoginActivity.start(this, null);
        this.finish();
    }

    /**
     * Only the current language "ar" switches to "en"; any other language switches to "ar".
     */
    private void switchLanguage() {
        if ("ar".equals(LanguageSetting.getLanguage(this).getLanguage())) {
            setLanguage("en");
        } else {
            setLanguage("ar");
        }
        restart();
    }

    /**
     * Relaunches the app's launch activity with CLEAR_TOP and finishes this one, so the screens
     * are rebuilt under the new language.
     */
    private void restart() {
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    private void openFacebook() {
        Utils.openExternalWebBrowser(this, "https://www.facebook.com/example-operator");
    }

    private void openTwitter() {
        Utils.openExternalWebBrowser(this, "https://twitter.com/example_operator");
    }

    private void openInstagram() {
        Utils.openExternalWebBrowser(this, "https://www.instagram.com/example_operator");
    }

    private void openLinkedIn() {
        Utils.openExternalWebBrowser(this, "https://www.linkedin.com/company/example-operator");
    }
}
