/*
 * Runs the dashboard screen for a signed-in user. Each resume first asks the server whether an
 * advance credit can be requested, then loads the dashboard. setData fills the balance header,
 * three bundle category rows in the adapter and a collapsible list of balance counters. Taps on a
 * row open plans, add-ons or active bundles, depending on which view in the row was hit. A promo
 * code dialog is offered when the view is created. A promo bonus screen is launched after each
 * dashboard load, except the load that follows a return from that screen, which onActivityResult
 * marks through skipLoadingAppBonus.
 */
package com.dallerel.friendi.home.friendi.dahsboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.AppUpdateActivity;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.ContentWebView;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.common.adapter.AllAdapter;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.home.friendi.bundles.activebundles.ActiveBundlesActivity;
import com.dallerel.friendi.home.friendi.dahsboard.widget.BalanceView;
import com.dallerel.friendi.home.friendi.plans.AvailableAdOnsActivity;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesActivity;
import com.dallerel.friendi.login.LoginActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.model.DashboardBundleCategory;
import com.dallerel.friendi.network.response.ErrorResponse;
import com.dallerel.friendi.network.response.LoginResponse;
import com.dallerel.friendi.network.response.SosResponse;
import com.dallerel.friendi.network.response.dashboard.BalanceData;
import com.dallerel.friendi.network.response.dashboard.Counter;
import com.dallerel.friendi.network.response.dashboard.DashboardResponse;
import com.dallerel.friendi.network.response.dashboard.Result;
import com.dallerel.friendi.promo.PromoBonusActivity;
import com.dallerel.friendi.recharge.RechargeMainActivity;
import com.dallerel.friendi.util.DashboardBundlesFilter;
import com.dallerel.friendi.util.DialogManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.ResourcesKt;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.UserManager;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.List;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class DashboardFragment extends BaseFragment implements ModelClickListener<DashboardBundleCategory> {
    /**
     * Holds the DashboardBundleCategory rows. getUserDashboard and setData clear it, and the three
     * process methods add to it.
     */
    private AllAdapter adapter = new AllAdapter<>();
    private LoadingLayout loadingLayout;
    private TextView balanceTextView;
    private LinearLayout balanceLayout;
    private View expandableBalanceArrowView;

    /**
     * The last promo code dialog built by showPromoCodeDialog. checkPromoBonusEligibility will not
     * launch the bonus screen while this dialog is showing.
     */
    private Dialog promoDialog;
    /**
     * Set from the eligibility reply in getUserDashboard, or null when that call failed. The
     * advance credit dialog and its success message read the loan and eligible amounts from it.
     */
    private SosResponse sosResponse;
    private View requestAdvanceCreditView;
    private ContentWebView contentWebViewEn;
    private ContentWebView contentWebViewAr;

    /**
     * Request code for PromoBonusActivity. onActivityResult reacts to it whatever the result code
     * is.
     */
    public static final int REQUEST_CODE = 1353;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_dashboard;
    }

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    /**
     * -1 means the layout has not been measured since its counters were last filled. The next
     * toggle measures it and reuses that height until the counters are filled again.
     */
    private int balanceLayoutHeight = -1;
    /**
     * Set when PromoBonusActivity returns. Android calls onActivityResult before onResume, so the
     * reload started by onResume reaches setData with the flag still set and skips one bonus
     * check. setData then clears it.
     */
    private boolean skipLoadingAppBonus = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initToolbar();

        loadingLayout = findViewById(R.id.loadingLayout);
        balanceTextView = findViewById(R.id.headerBalanceView);
        balanceLayout = findViewById(R.id.dashboardBalanceLayout);

        contentWebViewEn=findViewById(R.id.contentWebViewEn);
        contentWebViewAr=findViewById(R.id.contentWebViewAr);

        // The counters start collapsed. Only toggleBalanceLayout makes them visible.
        balanceLayout.setVisibility(View.GONE);

        // The button is assigned inside the call so getUserDashboard and
        // performRequestAdvanceCredits can later show or hide it.
        RxView.clicks(requestAdvanceCreditView = findViewById(R.id.requestAdvanceCreditButton))
                .subscribe(event -> requestAdvanceCredits());
        expandableBalanceArrowView = findViewById(R.id.expandableBalanceToggleArrow);
        findViewById(R.id.expandableBalanceToggle)
                .setOnClickListener(v -> toggleBalanceLayout());

        findViewById(R.id.headerFabChargeView)
                .setOnClickListener(v -> showRechargeScreen());

        adapter.setModelClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The promo code check runs once per view creation, not on every resume like the dashboard
        // load.
        checkPromoCodeEligibility();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The dashboard is reloaded on every resume, including returns from recharge, bundle and
        // promo screens.
        getUserDashboard();

        TrackingUtil.fireOpenPageEvent("Dashboard");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked. A cancelled or failed PromoBonusActivity still
        // suppresses the next bonus check.
        if (requestCode == REQUEST_CODE) {
            Log.v("dashdev", "i am here");
            skipLoadingAppBonus = true;
        }
    }

    /**
     * The title is the user's msisdn when a login response has a non-empty one. Otherwise it falls
     * back to the app string, for example when the login response is null or the msisdn is "".
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        LoginResponse loginResponse = UserManager.get().getLoginResponse();
        String title = getActivity().getString(R.string.title_activity_home_friendi);

        if (loginResponse != null) {
            String msisdn = loginResponse.getData().getProfile().getMsisdn();
            if (msisdn != null && !msisdn.isEmpty()) {
                title = msisdn;
            }
        }

        getActivity().setTitle(title);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clears the rows and shows the loading layout, then checks advance credit eligibility. Both
     * the success and the error branch go on to loadDashboard, so a failed check only hides the
     * advance credit button. Hiding the loading layout is left to loadDashboard.
     */
    private void getUserDashboard() {
        adapter.clear();

        // check sos eligibility first
        Observable.just(null)
                .doOnNext(v -> loadingLayout.showLoading())
                .switchMap(v -> NetworkManager.instance.api.checkSosEligibility())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    sosResponse = response;
                    requestAdvanceCreditView.setVisibility(View.VISIBLE);

                    loadDashboard();
                }, error -> {
                    sosResponse = null;
                    requestAdvanceCreditView.setVisibility(View.GONE);

                    loadDashboard();
                });
    }

    /**
     * Loads the dashboard and hands the reply to setData on the main thread. Error code -27 sends
     * the user to LoginActivity with the stored number. The stored login response is then deleted
     * and the host activity finished. The number must be read before the delete, because it comes
     * from that response.
     */
    private void loadDashboard() {
        Observable.just(null)
                .doOnNext(v -> loadingLayout.showLoading())
                .switchMap(v -> NetworkManager.instance.api.dashboard())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(v -> loadingLayout.hideLoading())
                .subscribe(this::setData, throwable -> {
                    if (throwable instanceof HttpException) {
                        ErrorResponse error = NetworkManager.instance.getError(((HttpException)throwable).response());

                        if (error.getCode() == -27) {
                            LoginActivity.start(getContext(), UserManager.get().getLoginResponse().getData().getNumber());
                            UserManager.get().deleteLoginResponse();
                            getActivity().finish();
                        } else {
                            // Any other HTTP error code ends in the same retry layout as a
                            // non-HTTP failure.
                            showRetry(throwable);
                        }
                    } else {
                        showRetry(throwable);
                    }
                });
    }

    private void showRetry(Throwable throwable) {
        loadingLayout.showRetry(throwable);
        // The retry button reloads the whole dashboard, including the SOS check, whatever the
        // error.
        loadingLayout.getRetryButtonClickObservable()
                .subscribe(v -> getUserDashboard());
    }

    /**
     * Builds the whole screen from one dashboard reply. The order matters: bonus check, flag
     * reset, business config, then the update check, which returns before the rows and counters
     * are rebuilt.
     */
    private void setData(DashboardResponse response) {
        FragmentActivity activity = getActivity();
        if (!isAdded() || activity == null) {
            // the response can arrive after the fragment has been detached
            return;
        }

        // The check must run before the flag is cleared, or the flag set by onActivityResult would
        // never suppress anything.
        checkPromoBonusEligibility();
        skipLoadingAppBonus = false;

        // The config is stored on FriendiApp, so other screens see the values from the latest
        // load.
        FriendiApp.businessConfig = response.getData().getBusinessConfig();

        // check app update
        if (FriendiApp.businessConfig.shouldUpdate()) {
            // On a required update the method stops here. The adapter stays as getUserDashboard
            // cleared it, and the old counters stay in place.
            AppUpdateActivity.start(getContext());
            return;
        }

        adapter.clear();

        BalanceData balanceData = response.getData().getBalance().getData();

        // String.format turns a null balance into "null", so the string is never null. The text
        // after the last space is shrunk to 80%. For "12.50 XYZ" the space is at index 5 and the
        // span covers indices 6 to 9.
        String balanceViewString = String.format("%s", balanceData.getRemainingBalance());
        if (balanceViewString != null && balanceViewString.contains(" ")) {
            int spaceIndex = balanceViewString.lastIndexOf(' ');
            SpannableString spannable = new SpannableString(balanceViewString);
            spannable.setSpan(new RelativeSizeSpan(0.8f),spaceIndex+1,balanceViewString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            balanceTextView.setText(spannable);
        } else {
            balanceTextView.setText(balanceViewString);
        }
        List<Result> activeServices = response.getData().getBundles().getData().getResult();

        // Rows are added in a fixed order (data, international calls, calls), which is the order
        // the list shows them.
        processBundles(response, activeServices);

        // Counters are rebuilt from scratch. The cached height is reset so the next toggle
        // measures the new content.
        balanceLayout.removeAllViews();
        balanceLayoutHeight = -1;

        List<Counter> counters = balanceData.getCounters();

        for (int i = 0; i < counters.size(); ++i) {
            BalanceView view = new BalanceView(getContext());

            // Titles are looked up by the counter's localised key first, and the server title is
            // used when the lookup is empty.
            String localisedTitle = ResourcesKt.localize(counters.get(i).localizedKeyName(), getContext());
            // localize gives "" (never null) for a key it lacks.
            if (localisedTitle == null || localisedTitle.isEmpty()) {
                localisedTitle = counters.get(i).getTitle();
            }

            view.setTitle(localisedTitle);
            view.setValue(counters.get(i).getValue());
            view.setValidity(counters.get(i).getValidity());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            balanceLayout.addView(view);
        }
    }


    private void processBundles(DashboardResponse response, List<Result> activeBundles) {
        processDataBundles(response, activeBundles);
        processIntCallsBundles(response, activeBundles);
        processCallsBundles(response, activeBundles);
    }

    /**
     * Adds the data row. With no data bundles, the remaining data is shown as a balance unless it
     * is null, "" or "0"; in those cases the pay-as-you-go label is shown with no value. For
     * example "500 MB" shows a balance, and "0" shows pay-as-you-go. With any data bundle, the
     * formatted remaining data is used instead.
     */
    private void processDataBundles(DashboardResponse response, List<Result> activeBundles) {
        List<Result> dataBundles = DashboardBundlesFilter.filterBundlesByServiceTypeId(activeBundles, DashboardBundlesFilter.DATA_SERVICE_TYPE_IDS);

        DashboardBundleCategory category = new DashboardBundleCategory(DashboardBundleCategory.Category.DATA);
        category.setIconRes(R.drawable.ic_bundle_data);
        category.setTitle(getString(R.string.scr_2_1_label_data));

        String freeUsageMessage = getString(R.string.scr_1_2_1_dialog_message);
        String freeUsageTitle =  getString(R.string.scr_1_2_label_free_usage);

        if (dataBundles.isEmpty()) {
            String freeUsage = response.getData().getBalance().getData().getRemainingData();
            if ((freeUsage != null && !freeUsage.isEmpty()) && !response.getData().getBalance().getData().getRemainingData().equals("0")){
                category.setRemainingTitle(getString(R.string.scr_2_1_label_balance));
                category.setRemainingValue(freeUsage);
            }else{
                category.setRemainingTitle(getString(R.string.scr_2_1_label_payg));
                category.setRemainingValue(null);
            }
        } else {
            category.setRemainingTitle(getString(R.string.scr_2_1_label_balance));
            category.setRemainingValue(response.getData().getBalance().getData().getFormattedRemainingData());
        }

        adapter.add(category);
    }

    /**
     * Adds the international calls row. Its balance is the remaining international minutes from
     * the balance data.
     */
    private void processIntCallsBundles(DashboardResponse response, List<Result> activeBundles) {
        DashboardBundleCategory category = new DashboardBundleCategory(DashboardBundleCategory.Category.INT_CALLS);
        category.setIconRes(R.drawable.ic_bundle_int_calls);
        category.setTitle(getString(R.string.scr_2_1_label_international_calls));

        String remainingInternationalMinutes = response.getData().getBalance().getData().getRemainingInternationalMinutes();

        List<Result> intCallsBundles = DashboardBundlesFilter.filterBundlesByServiceTypeId(activeBundles, DashboardBundlesFilter.INT_CALLS_SERVICE_TYPE_IDS);
        DashboardBundlesFilter.filterBundlesByServiceId(intCallsBundles, DashboardBundlesFilter.INT_CALLS_OFF_PEAK_SERVICE_IDS);
        // The bundle with service id 100 counts alone as no real bundle. With bundles 100 and one
        // other, size is 2, so the balance is shown. With only bundle 100, size is 1, so standard
        // rates are shown.
        Result payAsYouGoUsageBundle = DashboardBundlesFilter.getBundlesByServiceId(intCallsBundles, 100);

        if (intCallsBundles.isEmpty() || (intCallsBundles.size() == 1 && payAsYouGoUsageBundle != null)) { // standard rates when there is no bundle or only the PAYG one
            category.setRemainingTitle(getString(R.string.scr_2_1_label_standard_rates));
            category.setRemainingValue(null);
        } else {
            category.setRemainingTitle(getString(R.string.scr_2_1_label_balance));
            category.setRemainingValue(remainingInternationalMinutes);
        }

        adapter.add(category);
    }

    /**
     * Adds the calls row. Services with ids 17, 26 and 32 found among the call bundles are listed
     * under it in that order.
     */
    private void processCallsBundles(DashboardResponse response, List<Result> activeBundles) {
        DashboardBundleCategory category = new DashboardBundleCategory(DashboardBundleCategory.Category.CALLS);
        category.setIconRes(R.drawable.ic_bundle_calls);
        category.setTitle(getString(R.string.scr_2_1_label_calls));

        List<Result> callsBundles = DashboardBundlesFilter.filterBundlesByServiceTypeId(activeBundles, DashboardBundlesFilter.CALLS_SERVICE_TYPE_IDS);

        String remainingFreeMinutes = response.getData().getBalance().getData().getRemainingFreeMinutes();

        category.setRemainingTitle(getString(R.string.scr_2_1_label_balance));
        category.setRemainingValue(remainingFreeMinutes);

        if (!callsBundles.isEmpty()) {
            addServiceToCategory(category, DashboardBundlesFilter.getBundlesByServiceId(callsBundles, 17));
            addServiceToCategory(category, DashboardBundlesFilter.getBundlesByServiceId(callsBundles, 26));
            addServiceToCategory(category, DashboardBundlesFilter.getBundlesByServiceId(callsBundles, 32));
        }

        // This decides the final title and value, replacing those set above. Only the exact string
        // "0" gives standard rates with no value; any other string, such as "0.0", is shown as a
        // balance.
        if (remainingFreeMinutes.equals("0")) {
            category.setRemainingTitle(getString(R.string.scr_2_1_label_standard_rates));
            category.setRemainingValue(null);
        } else {
            category.setRemainingTitle(getString(R.string.scr_2_1_label_balance));
            category.setRemainingValue(remainingFreeMinutes);
        }

        adapter.add(category);
    }

    /**
     * A null bundle is ignored, so a service id missing from the list adds nothing.
     */
    private void addServiceToCategory(DashboardBundleCategory category, Result bundle) {
        if (bundle != null) {
            category.addService(bundle.getServiceName(), bundle.getServiceStatus());
        }
    }

    private void showRechargeScreen() {

        TrackingUtil.logEvent("Dashboard_RechargeIcon","Dashboard","Recharge icon click","recharge icon");

        RechargeMainActivity.start(getContext());
    }

    /**
     * The category chooses the plans tab and the tracking label. SMS keeps the default SMS tab. An
     * unlisted category opens the calls tab and logs an empty label. The tapped view then chooses
     * the target: buy opens plans at that tab, add opens add-ons, and any other view logs a widget
     * click and opens the active bundles for the category.
     */
    @Override
    public void onClicked(DashboardBundleCategory category, View view) {
        int selectedTabIndex = PlansAndRatesActivity.INDEX_SMS;
        String categoryString = "";
        switch (category.getCategory()){
            case DATA:
                selectedTabIndex = PlansAndRatesActivity.INDEX_DATA;
                categoryString="Data";
                break;
            case SMS:
                categoryString="SMS";
                break;
            case CALLS:
                selectedTabIndex = PlansAndRatesActivity.INDEX_CALLS;
                categoryString="Calls";
                break;
            case INT_CALLS:
                selectedTabIndex = PlansAndRatesActivity.INDEX_INT_CALLS;
                categoryString="International Calls";
                break;
            default:
                selectedTabIndex = PlansAndRatesActivity.INDEX_CALLS;
                break;
        }
        switch (view.getId()) {
            case R.id.action_buy:
                PlansAndRatesActivity.start(getContext(), selectedTabIndex);
                break;

            case R.id.action_add:
                AvailableAdOnsActivity.start(getContext());
                break;

            default:

                TrackingUtil.logEvent("Dashboard_Widgets","Dashboard","widgets click",categoryString);
                ActiveBundlesActivity.start(getContext(), category.getCategory());
        }
    }


    /**
     * Expands or collapses the counters by animating the layout height over 150 ms. The height is
     * measured once per fill and reused. If the measured height is 300 and the layout is GONE, it
     * animates 0 to 300, becomes VISIBLE when the animation starts, and the arrow turns to 180. If
     * the layout is visible, it animates 300 to 0, becomes GONE at the end, and the arrow returns
     * to 0.
     */
    private void toggleBalanceLayout() {
        if (balanceLayoutHeight == -1) {
            // Under UNSPECIFIED the size part is ignored, so the measured height is the full
            // height of the counters.
            final int measureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            balanceLayout.measure(measureSpec, measureSpec);
            balanceLayoutHeight = balanceLayout.getMeasuredHeight();
        }

        if (balanceLayout.getVisibility() == View.GONE) {
            // Only expansions are tracked.
            TrackingUtil.logEvent("Dashboard_TotalBalanceExpansion","Dashboard","Balance Expansion","total balance");

        }

        final int start = balanceLayout.getVisibility() == View.VISIBLE ? balanceLayoutHeight : 0;
        final int end = balanceLayout.getVisibility() == View.VISIBLE ? 0 : balanceLayoutHeight;

        expandableBalanceArrowView.animate().rotation(start <= 0 ? 180 : 0);

        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(150);
        // Each frame writes the animated value into the layout params as a fixed pixel height.
        animator.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = balanceLayout.getLayoutParams();
            layoutParams.height = value;
            balanceLayout.setLayoutParams(layoutParams);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (start > 0) {
                    balanceLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (start <= 0) {
                    balanceLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.start();
    }


    /**
     * Asks the user to confirm the loan amount from sosResponse. Confirming sends the request
     * first, then logs the event.
     */
    private void requestAdvanceCredits(){

        final AlertDialog.Builder builder = DialogManager.newBuilder(getContext());
        builder.setTitle(R.string.scr_2_1_3_title_dialog);
        builder.setMessage(getString(R.string.scr_2_1_3_message_dialog, sosResponse.getLoanAmount()));
        builder.setNegativeButton(R.string.general_action_cancel, null);
        builder.setPositiveButton(R.string.general_action_confirm, ((dialog, which) ->
        {
            performRequestAdvanceCredits();

            TrackingUtil.logEvent("Dashboard_RequestAdvanceCredit","Dashboard","Advance Credit Service","Advance Credit Service");

        }));
        builder.show();

    }

    /**
     * Sends the advance credit request behind a loading dialog. A successful reply shows the
     * eligible and loan amounts from the earlier eligibility reply and hides the button. A
     * non-success reply shows the parsed error as its code and message joined by a space.
     * Transport errors show the connection error.
     */
    private void performRequestAdvanceCredits(){
        final LoadingDialog dialog = new LoadingDialog(getContext());
        Observable.just(null)
                .doOnNext(v -> dialog.showLoading())
                .switchMap(v -> NetworkManager.instance.api.requestSos())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        dialog.showMessage(getString(R.string.general_success),
                                getString(R.string.scr_2_1_3_1_message_dialog, sosResponse.getEligibleAmount(), sosResponse.getLoanAmount()),
                                getString(R.string.scr_2_1_3_1_action_done_dialog));

                        requestAdvanceCreditView.setVisibility(View.GONE);
                    } else {
                        ErrorResponse error = NetworkManager.instance.getError(response);

                        dialog.showError(null, error.getCode() + " " + error.getError());
                    }
                }, dialog::showConnectionError);
    }


    /**
     * The skip flag is set before the request, so a failed or refused check still marks the promo
     * as offered. Any successful emission opens the dialog, and errors are ignored.
     */
    private void checkPromoCodeEligibility() {
        if (FriendiApp.isSkipPromo(getContext())) {
            return;
        }

        FriendiApp.setSkipPromo(getContext());

        NetworkManager.instance.api.isPromoEligible(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> showPromoCodeDialog(), throwable -> {
                });
    }

    /**
     * Launches PromoBonusActivity for a result when the check succeeds. It is skipped right after
     * a return from that screen and while the promo code dialog is showing. It is called after
     * each dashboard load and when the promo code flow is cancelled.
     */
    private void checkPromoBonusEligibility() {
        if (skipLoadingAppBonus) return;

        if (promoDialog != null && promoDialog.isShowing()) {
            return;
        }

        NetworkManager.instance.api.isPromoEligible(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Log.v("dashdev", "Success");
                    startActivityForResult(new Intent(getContext(), PromoBonusActivity.class), REQUEST_CODE);
                }, throwable -> {
                    Log.v("dashdev", "Failed");
                });
    }

    /**
     * Both buttons get null listeners and are replaced in the show listener. AlertDialog buttons
     * exist only once the dialog is shown, and the replacement keeps the dialog open when redeem
     * is pressed with an empty code. Typing clears the error.
     */
    private void showPromoCodeDialog() {
        AlertDialog.Builder builder = DialogManager.newBuilder(getContext());
        builder.setView(R.layout.dialog_promo_code_redeem);
        builder.setNegativeButton(R.string.scr_2_1_2_action_skip_dialog, null);
        builder.setPositiveButton(R.string.scr_2_1_2_action_redeem_dialog, null);

        promoDialog = builder.create();
        promoDialog.setOnShowListener(dialog -> {
            final AlertDialog alertDialog = (AlertDialog) dialog;
            Button okButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
            Button cancelButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);

            final TextInputLayout inputLayout = alertDialog.findViewById(R.id.promoCodeInputLayout);
            final EditText editText = inputLayout.getEditText();
            RxTextView.textChanges(editText)
                    .subscribe(value -> inputLayout.setError(null));

            // Skip calls cancel rather than dismiss, so the cancel listener below runs and the
            // bonus check follows.
            cancelButton.setOnClickListener(view -> dialog.cancel());

            okButton.setOnClickListener(view -> {
                String code = editText.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    inputLayout.setError(getString(R.string.general_error_required_field));
                    return;
                }
                // Dismissing does not fire the cancel listener, so the redeem path gets no bonus
                // check until the dashboard reloads.
                alertDialog.dismiss();
                redeemCode(code);
            });
        });

        promoDialog.setOnCancelListener(dialog -> checkPromoBonusEligibility());

        promoDialog.show();
    }

    /**
     * Redeems the code with the current app language once the loading dialog emits. An IsSuccess
     * of false, or an error, leads to a retry dialog. On success the server message is shown, and
     * dismissing it reloads the dashboard, whose setData runs the bonus check.
     */
    private void redeemCode(String code) {
        final LoadingDialog dialog = new LoadingDialog(getContext());
        dialog.showLoading()
                .switchMap(v -> NetworkManager.instance.api.redeemPromo(1, code, LanguageSetting.getLanguage(getContext()).getLanguage()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A 200 reply with IsSuccess false turns the code down with the server's message.
                    if (Boolean.FALSE.equals(response.getData().getResponse().getIsSuccess())) {
                        dialog.dismiss();
                        showRetryDialog(response.getData().getResponse().getErrorMessage());
                        return;
                    }
                    dialog.showMessage(null, response.getData().getResponse().getSuccessMessage());

                    dialog.getDialog().setOnDismissListener(d -> {
                        getUserDashboard();
                    });
                }, throwable -> {
                    showErrorDialog(dialog, throwable);
                });
    }

    /**
     * The loading dialog is dismissed before the retry dialog opens, so only one dialog is on
     * screen.
     */
    private void showErrorDialog(LoadingDialog dialog, Throwable throwable) {
        dialog.dismiss();

        showRetryDialog(dialog.getErrorLocalised(throwable));
    }

    /**
     * Cancel runs the bonus check, like skipping the promo dialog. Retry builds a new promo code
     * dialog.
     */
    private void showRetryDialog(String message) {
        AlertDialog.Builder builder = DialogManager.newBuilder(getContext());
        builder.setMessage(message);
        builder.setNegativeButton(R.string.general_action_cancel, (dialog, which) -> {
            checkPromoBonusEligibility();
        });
        builder.setPositiveButton(R.string.general_action_retry, (dialog, which) -> {
            showPromoCodeDialog();
        });
        builder.show();
    }
}
