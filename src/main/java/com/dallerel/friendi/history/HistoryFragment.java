/*
 * Hosts the history screen: a toolbar with a download action, plus six tabs that each swap a new
 * child list fragment into the container. tabPosition records the selected tab. The download
 * action maps it to the same type string the matching list requests, then asks the server for an
 * export covering the last two months. The returned link opens in a browser. The download request
 * and its dialog are kept in fields, so leaving the view cancels the request and closes the
 * dialog.
 */
package com.dallerel.friendi.history;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.UserManager;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class HistoryFragment extends BaseFragment {

    /**
     * Mirrors the selected tab index, 0 to 5, for onOptionsItemSelected to choose the download
     * type; it starts at 0 to match the data list shown on open.
     */
    int tabPosition = 0;

    /**
     * The latest download request and its dialog, released with the view.
     */
    private Subscription download;
    private LoadingDialog downloadDialog;

    public static HistoryFragment newInstance() {
        Bundle arguments = new Bundle();
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initToolbar();
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        // Each selection creates a new child fragment that replaces the old one, so switching tabs
        // reloads that list from scratch rather than keeping its rows.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        tabPosition = 0;
                        switchToData();
                        break;
                    case 1:
                        tabPosition = 1;
                        switchToCalls();
                        break;
                    case 2:
                        tabPosition = 2;
                        switchToSms();
                        break;
                    case 3:
                        tabPosition = 3;
                        switchToRecharge();
                        break;
                    case 4:
                        tabPosition = 4;
                        switchToPurchases();
                        break;
                    case 5:
                        tabPosition = 5;
                        switchToTransfer();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab does nothing, so the list is not reloaded.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The array needs at least six entries and the layout six tabs; otherwise these lines
        // throw on a missing index or a null tab.
        String[] tabs = getResources().getStringArray(R.array.scr_7_1_tabs);
        tabLayout.getTabAt(0).setText(tabs[0]);//switchToData
        tabLayout.getTabAt(1).setText(tabs[1]);//switchToCalls
        tabLayout.getTabAt(2).setText(tabs[2]);//switchToSms
        tabLayout.getTabAt(3).setText(tabs[3]);//switchToRecharge
        tabLayout.getTabAt(4).setText(tabs[4]);//switchToPurchases
        tabLayout.getTabAt(5).setText(tabs[5]);//switchToTransfer

        // The listener only fires on a change of selection, so the first list is loaded here
        // directly to match tabPosition 0.
        switchToData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // download is assigned only after downloadDialog, so the dialog is non-null whenever the
        // subscription is.
        if (download != null) {
            // Unsubscribing drops the pending response, so downloadPDF never runs after the view
            // is gone.
            download.unsubscribe();
            downloadDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires every time the screen resumes, not only when it first opens.
        TrackingUtil.fireOpenPageEvent("History_Tracking");

    }

    private void initToolbar() {
        // Repeats the call from onCreate; setting it again changes nothing.
        setHasOptionsMenu(true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Assumes the host is an AppCompatActivity; any other host throws ClassCastException here.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.setTitle(R.string.scr_7_1_header);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.history_download, menu);
        // The title is set in code after inflation, replacing the one from the menu resource.
        menu.findItem(R.id.action_download).setTitle(R.string.scr_7_1_download_action);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_download) {
            Log.i("I am here", "position: " + tabPosition);
            // Each index maps to the type string its tab's list fragment puts in its arguments. An
            // index outside 0 to 5 downloads nothing, but the event below is still logged.
            if (tabPosition == 0)//switchToData
                fetchDownload("data");
            else if (tabPosition == 1)//switchToCalls
                fetchDownload("call");
            else if (tabPosition == 2)//switchToSms
                fetchDownload("sms");
            else if (tabPosition == 3)//switchToRecharge
                fetchDownload("recharge");
            else if (tabPosition == 4)//switchToPurchases
                fetchDownload("events");
            else if (tabPosition == 5)//switchToTransfer
                fetchDownload("credittransfer");


            TrackingUtil.logEvent("History_Download", "History", "Click Download Link", "History/Download");

            // Returning true consumes the click, so it is not passed further.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the same window as the list fragments, from two months back up to the moment of the
     * tap, with the same pattern and locale. It then requests a download link for that window.
     */
    public void fetchDownload(String content) {
        // Requires a stored login response.
        String phoneNumber = UserManager.get().getLoginResponse().getData().getNumber();

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.add(Calendar.MONTH, -2);
        Date startDate = startCalendar.getTime();

        Date endDate = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String strDateStart = dateFormat.format(startDate);
        String strDateEnd = dateFormat.format(endDate);

        LoadingDialog dialog = new LoadingDialog(getContext(), false);
        // Stored before the request starts so onDestroyView can dismiss it.
        downloadDialog = dialog;

        // switchMap starts the network call only when showLoading emits, and drops an earlier
        // in-flight call if it emits again.
        download = dialog.showLoading()
                .switchMap(showLoading -> NetworkManager.instance.api
                        .historyDownload(strDateStart, strDateEnd, content, 200, phoneNumber))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Dismissed before the browser opens, so the dialog is not left over the
                    // screen.
                    dialog.dismiss();
                    downloadPDF(response.getUrl());

                }, e -> {
                    // On error the dialog is not dismissed; it is handed the error through
                    // showErrorLocalised instead.
                    handleError(e);
                    dialog.showErrorLocalised(e);
                }, dialog::dismiss);
    }

    /**
     * Only logs; the user-facing message comes from the dialog in fetchDownload.
     */
    private void handleError(Throwable e) {
        Log.i("Download", "Failed");
    }

    public void downloadPDF(String url) {
        // The URL comes straight from the response; a null URL makes Uri.parse throw.
        Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
        // NEW_TASK lets the browser start in its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.android.chrome"); // to force the intent to go with Chrome browser

        // Will open Chrome if its installed on user's device otherwise it will open other browser
        try {
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            // With the package cleared, any app that handles VIEW for the link can open it.
            i.setPackage(null);
            startActivity(i);
        }
    }

    /**
     * Each switch method logs a page event and replaces the container's child with a new list
     * instance. commit() is asynchronous, so the new list appears once pending transactions run.
     */
    private void switchToData() {
        TrackingUtil.fireOpenPageEvent("History_Data");
        getChildFragmentManager().beginTransaction().replace(R.id.fragmentContainer, DataHistoryFragment.newInstance()).commit();
    }

    private void switchToCalls() {
        TrackingUtil.fireOpenPageEvent("History_Calls");
        getChildFragmentManager().beginTransaction().replace(R.id.fragmentContainer, CallsHistoryFragment.newInstance()).commit();
    }

    private void switchToSms() {
        TrackingUtil.fireOpenPageEvent("History_SMS");
        getChildFragmentManager().beginTransaction().replace(R.id.fragmentContainer, SmsHistoryFragment.newInstance()).commit();
    }

    private void switchToTransfer() {
        TrackingUtil.fireOpenPageEvent("History_Transfer");
        getChildFragmentManager().beginTransaction().replace(R.id.fragmentContainer, TransferHistoryFragment.newInstance()).commit();
    }

    private void switchToRecharge() {
        TrackingUtil.fireOpenPageEvent("History_Recharge");
        getChildFragmentManager().beginTransaction().replace(R.id.fragmentContainer, RechargeHistoryFragment.newInstance()).commit();
    }

    private void switchToPurchases() {
        TrackingUtil.fireOpenPageEvent("History_Purchases");
        getChildFragmentManager().beginTransaction().replace(R.id.fragmentContainer, PurchasesHistoryFragment.newInstance()).commit();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_history;
    }
}
