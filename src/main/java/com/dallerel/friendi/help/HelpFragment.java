/*
 * Shows the help menu as a list. getHelpItems picks the entries by login state, AllAdapter
 * displays them, and the click listener dispatches on each item's title resource. Each click logs
 * a tracking event, then opens FAQ, the store locator, the USSD codes screen or write-to-us, or
 * requests internet settings. The settings request calls the API behind a loading dialog. When the
 * response is unsuccessful or the call errors, it falls back to dialing a USSD code. mContext,
 * captured in onAttach, is used for the layout manager and for every screen launch.
 */
package com.dallerel.friendi.help;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.adapter.AllAdapter;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.findstore.FindStoreActivity;
import com.dallerel.friendi.help.faq.FaqTopicsActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.UserManager;
import com.dallerel.friendi.util.UssdDialer;
import com.dallerel.friendi.util.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class HelpFragment
        extends BaseFragment {

    /**
     * Assigned in onAttach, which runs before onViewCreated, so it is set by the time the list and
     * the click handlers use it.
     */
    private Context mContext;

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initToolbar();

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        AllAdapter<HelpItem> helpItemsAdapter = new AllAdapter<>();
        helpItemsAdapter.setModelClickListener(modelClickListener);

        helpItemsAdapter.addAll(getHelpItems());

        recyclerView.setAdapter(helpItemsAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Firing in onResume rather than onViewCreated counts every return to this screen as a
        // page open, under the non-Friendi prefix plus "Help".
        TrackingUtil.fireOpenPageEvent(Utils.trackingNonFriendiExt() + "Help");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_help;
    }

    private void initToolbar() {
        // setHasOptionsMenu lets the fragment take part in the toolbar's options menu once the
        // toolbar is installed as the action bar.
        setHasOptionsMenu(true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        getActivity().setTitle(R.string.scr_9_1_header);
    }

    /**
     * A logged-in user gets five items in this order: internet settings, USSD, write to us, FAQ,
     * store locator. A logged-out user gets only the last three.
     */
    private HelpItem[] getHelpItems() {
        List<HelpItem> items = new ArrayList<>();

        if (UserManager.get().isUserLoggedIn()) {
            items.add(new HelpItem(R.string.scr_9_1_label_request_internet_settings, R.drawable.ic_help_internet_settings));
            items.add(new HelpItem(R.string.scr_9_1_label_ussd, R.drawable.ic_help_ussd));
        }

        items.add(new HelpItem(R.string.scr_9_1_label_write_to_us, R.drawable.ic_help_write_to_use));
        items.add(new HelpItem(R.string.scr_9_1_label_faq, R.drawable.ic_help_faq));
        items.add(new HelpItem(R.string.scr_9_1_label_store_locator, R.drawable.ic_help_store_locator));

        // The array is sized exactly from the list, so toArray fills it instead of allocating a
        // new one.
        return items.toArray(new HelpItem[items.size()]);
    }

    /**
     * The title string resource doubles as the item's identity, so each item's titleRes must stay
     * unique. An item whose title matches no case is ignored.
     */
    private final ModelClickListener<HelpItem> modelClickListener = (item, view) -> {

        int title = item.getTitleRes();

        // The tracking prefix is read once per click and prepended to each event name below.
        String nonFriendiExt = Utils.trackingNonFriendiExt();

        switch (title) {
            case R.string.scr_9_1_label_faq:
                TrackingUtil.logEvent(nonFriendiExt + "Help_FAQ", "Help", "Click FAQ section", "Help/FAQ");
                FaqTopicsActivity.start(mContext);
                break;

            case R.string.scr_9_1_label_request_internet_settings:
                TrackingUtil.logEvent(nonFriendiExt + "Help_InternetSettings", "Help", "Request Internet Settings", "Help/Request Internet Settings");
                requestDataSettings();
                break;

            case R.string.scr_9_1_label_store_locator:
                TrackingUtil.logEvent(nonFriendiExt + "Help_StoreLocator_F", "Help", "Click Store Locator", "Help/Store Locator");
                FindStoreActivity.start(mContext);
                break;

            case R.string.scr_9_1_label_ussd:
                TrackingUtil.logEvent(nonFriendiExt + "Help_USSD", "Help", "Click Self Service Codes", "Help/Self Service Codes");
                startUssdScreen();
                break;

            case R.string.scr_9_1_label_write_to_us:
                TrackingUtil.logEvent(nonFriendiExt + "Help_WriteToUs", "Help", "Click Write To Us section", "Help/WriteToUs/ Send");
                startWriteToUsScreen();
                break;

        }
    };

    /**
     * Observable.just(null) gives the chain a start, so showLoading runs at subscription before
     * switchMap issues the request. After observeOn, the dialog is dismissed on the main thread
     * whenever a response arrives, whether or not it succeeded.
     */
    private void requestDataSettings() {
        LoadingDialog dialog = new LoadingDialog(mContext);

        Observable.just(null)
                .doOnNext(__ -> dialog.showLoading())
                .switchMap(__ -> NetworkManager.instance.api.requestDataSettings())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(__ -> dialog.dismiss())
                .subscribe(
                        response -> {

                            // A successful response reuses the same dialog to show a confirmation
                            // message. An unsuccessful one dismisses it again and falls back to
                            // USSD.
                            if (response.isSuccessful()) {
                                dialog.showMessage(R.string.scr_9_1_label_request_internet_settings,
                                        R.string.scr_9_1_1_message_dialog
                                );
                            } else {
                                dialog.dismiss();
                                requestDataSettingsUsingUssd();
                            }
                        }, throwable -> {
                            // The error path never reaches the doOnNext dismiss above, so it must
                            // dismiss the dialog itself before falling back.
                            dialog.dismiss();
                            requestDataSettingsUsingUssd();
                        }
                );
    }

    private void requestDataSettingsUsingUssd() {
        UssdDialer.callDataSettingsUssd(mContext);
    }


    private void startWriteToUsScreen() {
        WriteToUsActivity.start(mContext);
    }

    private void startUssdScreen() {
        UssdHelpActivity.start(mContext);
    }
}
