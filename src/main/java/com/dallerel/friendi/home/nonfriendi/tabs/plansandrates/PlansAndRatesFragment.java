/*
 * Hosts the plans and rates screen: a ViewPager of offer tabs, a tab strip, a find-store shortcut
 * and, for the FRIENDI_USER type, a balance view. Which tabs appear depends on two remote-config
 * flags. The type read from the arguments picks between the balance view and the find-store and
 * standard-rates controls, and is passed to every tab fragment. The balance is fetched on each
 * resume through the BalanceHolder method, which child offer fragments also call after a purchase.
 * Tracking events fire as tab pages are created and when the find-store button is clicked.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.findstore.FindStoreActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.UserManager;
import com.dallerel.friendi.util.Utils;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jakewharton.rxbinding.support.v4.view.RxViewPager;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.Arrays;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PlansAndRatesFragment extends BaseFragment implements BalanceHolder {

    /**
     * Values for the type argument. FRIENDI_USER shows the balance, and any other value shows the
     * find-store and standard-rates controls. NONE is the tab fragments' own default when they get
     * no type argument.
     */
    public static final int FRIENDI_USER = 1;
    public static final int WIZARD = 2;
    public static final int NONE = 3;

    /**
     * The tab to open. It is kept so that a setSelectedTab call made before the view exists is
     * applied when onViewCreated builds the pager.
     */
    protected int selectedTabIndex;

    @Override
    protected int getLayoutRes() { return R.layout.fragment_plans_and_rates; }

    /**
     * Pairs a display title from the string array with a fixed key that getItem maps to a fragment
     * class.
     */
    private class CustomTab {
        public final String name;
        public final String type;

        public CustomTab(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    /**
     * Builds the list of shown tabs once, in this order: data, international calls and calls
     * always, all-in-one and SMS only when their remote-config flags are true, and standard rates
     * last. Positions therefore shift with the flags, so code that needs the fixed order uses
     * tabNames instead.
     */
    private class TabsAdapter extends FragmentPagerAdapter {

        private ArrayList<CustomTab> tabs = new ArrayList<>();
        /**
         * Holds six titles in the full tab order and is read by index 0 to 5, so the array must
         * have at least six entries.
         */
        private final String[] tabNames = getResources().getStringArray(R.array.scr_4_1_tabs);

        public TabsAdapter() {
            super(getChildFragmentManager());

            tabs.add(new CustomTab(tabNames[0], "data"));
            tabs.add(new CustomTab(tabNames[1], "int"));
            tabs.add(new CustomTab(tabNames[2], "calls"));

            // mFirebaseRemoteConfig must be set before this adapter is built, and onViewCreated
            // does that before creating it.
            if (mFirebaseRemoteConfig.getBoolean("tab_all_in_one")) {
                tabs.add(new CustomTab(tabNames[3], "all"));
            }

            if (mFirebaseRemoteConfig.getBoolean("tab_sms")) {
                tabs.add(new CustomTab(tabNames[4], "sms"));
            }

            tabs.add(new CustomTab(tabNames[5], "standard"));
        }

        /**
         * The pager calls this when it needs a page fragment. Each call fires an open-page event
         * for that tab and creates a new fragment carrying this screen's type.
         */
        @Override
        public Fragment getItem(int position) {

            CustomTab tab = tabs.get(position);
            if(tab.type == "data"){
                trackTabChange("Data");
                return PlansAndRatesDataFragment.newInstance(type);
            }
            else if(tab.type == "int"){
                trackTabChange("IntlCalls");
                return PlansAndRatesIntlCallsFragment.newInstance(type);
            }
            else if(tab.type == "calls"){
                trackTabChange("Calls");
                return PlansAndRatesCallsFragment.newInstance(type);
            }
            else if(tab.type == "all"){
                trackTabChange("All-in-1");
                return PlansAndRatesComboFragment.newInstance(type);
            }
            else if(tab.type == "sms"){
                trackTabChange("SMS");
                return PlansAndRatesSMSFragment.newInstance(type);
            }
            else if(tab.type == "standard"){
                trackTabChange("Standard Rates");
                return PlansAndRatesStandardRatesFragment.newInstance(type);
            }

            // Reached only if a tab key has no branch above.
            throw new IllegalArgumentException("No fragment assigned to this position " + position);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).name;
        }
    }

    /**
     * Read from the arguments in onViewCreated. It decides which controls are shown and whether
     * refreshBalance fetches anything.
     */
    private int type;
    private ViewPager viewPager;
    private LoadingLayout loadingLayout;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * The latest balance request, kept so that onDestroyView can cancel it.
     */
    private Subscription balanceSubscription;

    /**
     * Creates the screen with the given type in its arguments, which survive fragment re-creation.
     */
    public static PlansAndRatesFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        PlansAndRatesFragment fragment = new PlansAndRatesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A missing argument falls back to FRIENDI_USER.
        type = getArguments().getInt("type", FRIENDI_USER);

        loadingLayout = findViewById(R.id.loadingLayout);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults are set before TabsAdapter reads the tab flags, so those flags have a value
        // even before any config is fetched.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        TabLayout tabLayout;

        tabLayout = findViewById(R.id.tabLayout);
        // Logged-in users get the second tab strip. The first strip is hidden, and only the chosen
        // strip is linked to the pager.
        if(UserManager.get().isUserLoggedIn()){
            tabLayout.setVisibility(View.GONE);
            tabLayout = findViewById(R.id.tabLayout2);
            tabLayout.setVisibility(View.VISIBLE);
        }

        viewPager = findViewById(R.id.plansRatesViewPager);
        viewPager.setAdapter(new TabsAdapter());
        // Applies any tab chosen through setSelectedTab before the view existed.
        viewPager.setCurrentItem(selectedTabIndex);
        tabLayout.setupWithViewPager(viewPager);

        RxView.clicks(findViewById(R.id.findStoreButton)).subscribe(v -> {
            // The tab's place in the full six-tab order, which tabNames keeps.
            TabsAdapter tabsAdapter = (TabsAdapter) viewPager.getAdapter();
            // Example: with the all-in-one flag off and SMS on, the shown tabs are data, int,
            // calls, sms and standard. On page 3 the title is tabNames[4], so indexOf gives 4 and
            // the SMS event is logged.
            trackEventStoreClick(Arrays.asList(tabsAdapter.tabNames).indexOf(tabsAdapter.tabs.get(viewPager.getCurrentItem()).name));
            FindStoreActivity.start(getContext());
        });

        View seeStandardRatesButton = findViewById(R.id.seeStandardRatesButton);

        // Friendi users see their balance instead of the find-store button. In that case the
        // standard-rates shortcut gets no listener.
        if (type == FRIENDI_USER) {
            findViewById(R.id.findStoreButtonContainer).setVisibility(View.GONE);
            findViewById(R.id.balanceLayout).setVisibility(View.VISIBLE);
        } else {
            // Page 5 is standard rates when all six tabs show. With fewer tabs, ViewPager clamps
            // an index past the end to the last page, which is still standard rates.
            RxView.clicks(seeStandardRatesButton).subscribe(v -> viewPager.setCurrentItem(5));
            RxViewPager.pageSelections(viewPager).subscribe(integer -> {
                // The shortcut fades out and stops taking clicks on page 3 and on the last page,
                // standard rates, then fades back in on any other page. The alpha checks stop
                // repeated selections from restarting the animation.
                if (integer == 3 && seeStandardRatesButton.getAlpha() > 0f) {
                    seeStandardRatesButton.setClickable(false);
                    seeStandardRatesButton.animate().alpha(0f).start();
                } else if (integer == viewPager.getAdapter().getCount() - 1 && seeStandardRatesButton.getAlpha() > 0f) {
                    seeStandardRatesButton.setClickable(false);
                    seeStandardRatesButton.animate().alpha(0f).start();
                } else if (seeStandardRatesButton.getAlpha() <= 0f) {
                    seeStandardRatesButton.setClickable(true);
                    seeStandardRatesButton.animate().alpha(1f).start();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming re-reads the balance. By this point onViewCreated has already set
        // loadingLayout.
        refreshBalance();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a balance request still running, so its answer never reaches the destroyed view.
        if (balanceSubscription != null) balanceSubscription.unsubscribe();
    }

    /**
     * Shows the loading view on the calling thread and then switches to the balance request. On
     * the main thread it writes the remaining balance and hides loading, while an error goes to
     * handleError.
     */
    private void fetchUserBalance() {
        balanceSubscription = Observable.just(null)
                .doOnNext(i -> loadingLayout.showLoading())
                .switchMap(i -> NetworkManager.instance.api.getBalance())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(balance -> {
                    ((TextView) findViewById(R.id.balanceView)).setText(balance.getData().getRemainingBalance());
                    loadingLayout.hideLoading();
                }, this::handleError);
    }

    /**
     * Any error shows the retry view, whose button fetches the balance again.
     */
    private void handleError(Throwable e) {
        loadingLayout.showRetry(e).getRetryButtonClickObservable().subscribe(i -> fetchUserBalance());
    }

    // BalanceHolder implementation

    @Override
    public void refreshBalance() {
        // Only the FRIENDI_USER type has a balance view, so other types do nothing here.
        if (type == FRIENDI_USER) {
            fetchUserBalance();
        }
    }

    /**
     * Can be called before the view exists, in which case the index is stored and applied when the
     * pager is built. Once the pager exists, it moves at once.
     */
    public void setSelectedTab(int selectedTabIndex) {
        this.selectedTabIndex = selectedTabIndex;
        if (viewPager != null) {
            viewPager.setCurrentItem(selectedTabIndex);
        }
    }

    /**
     * The event name is the prefix from Utils.trackingNonFriendiExt() followed by the tab name,
     * such as "Calls".
     */
    public void trackTabChange(String newTabName){
        TrackingUtil.fireOpenPageEvent(Utils.trackingNonFriendiExt() + newTabName);
    }

    /**
     * Positions follow the full six-tab order, whichever tabs are shown. A position with no
     * matching case logs nothing.
     */
    private void trackEventStoreClick(int tabPosition) {
        switch (tabPosition){
            case 0:
                TrackingUtil.logEvent(Utils.trackingNonFriendiExt() + "Plans_Rates_Data_FindStore", "Plans & Rates", "Click Find Store", "Plans & Rates / Data/ Find Store");
                break;
            case 1:
                TrackingUtil.logEvent(Utils.trackingNonFriendiExt() + "Plans_Rates_IC_FindStore", "Plans & Rates", "Click Find Store", "Plans & Rates / IC/ Find Store");
                break;
            case 2:
                TrackingUtil.logEvent(Utils.trackingNonFriendiExt() + "Plans_Rates_Calls_FindStore", "Plans & Rates", "Click Find Store", "Plans & Rates / Calls/ Find Store");
                break;
            case 3:
                TrackingUtil.logEvent(Utils.trackingNonFriendiExt() + "Plans_Rates_All_in_FindStore", "Plans & Rates", "Click Find Store", "Plans & Rates / All-in/ FindStore");
                break;
            case 4:
                TrackingUtil.logEvent(Utils.trackingNonFriendiExt() + "Plans_Rates_SMS_FindStore", "Plans & Rates", "Click Find Store", "Plans & Rates / SMS bundle / FindStore");
                break;
            case 5:
                TrackingUtil.logEvent(Utils.trackingNonFriendiExt() + "Plans_Rates_SR_FindStore", "Plans & Rates", "Click Find Store", "Plans & Rates / SR / FindStore");
                break;
        }
    }

}
