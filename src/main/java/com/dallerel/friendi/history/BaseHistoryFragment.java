/*
 * Shows one kind of account history for the logged-in number as a list grouped by day, newest day
 * first, with each group headed by a date row. onCreate reads the history type from the arguments
 * and fixes the request window. onViewCreated binds the views and hooks Paginate to the
 * RecyclerView. The shown code calls fetchData only from Paginate's onLoadMore and from the retry
 * button. fetchData makes one network call, and its result, error and completion callbacks fill
 * the adapter, show the retry state, or swap in the empty-history view. Subclasses supply the type
 * string, the layout, the row wrapper and click handling.
 */
package com.dallerel.friendi.history;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.common.adapter.AllAdapter;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.history.HistoryResponse;
import com.dallerel.friendi.util.UserManager;
import com.dallerel.friendi.util.Utils;
import com.paginate.Paginate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.HttpException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Subclasses must put a "type" string in the arguments before onCreate, as each newInstance does.
 * They implement wrapData, and every shown subclass also overrides getLayoutRes and onClicked.
 */
abstract public class BaseHistoryFragment extends BaseFragment implements ModelClickListener<HistoryDataWrapper> {

    /**
     * Formats both ends of the request window. Locale.US keeps digits and separators ASCII
     * whatever the device locale is.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private String type;
    protected RecyclerView recyclerView;
    private Paginate paginate;
    /**
     * Paginate polls these two flags through isLoading and hasLoadedAllItems to decide whether it
     * may call onLoadMore.
     */
    private boolean isFetchingData;
    private boolean hasAllDataLoaded;
    private LoadingLayout loadingLayout;
    /**
     * Both calendars are set to the construction instant. onCreate turns endCalendar into endDate,
     * so the window ends when the fragment object was built.
     */
    private final Calendar startCalendar;
    private final Calendar endCalendar;
    /**
     * Created with the fragment object rather than the view, so rows already added stay in it if
     * only the view is recreated; initRecyclerView reattaches it.
     */
    private AllAdapter<HistoryDataWrapper> adapter = new AllAdapter<>();
    private String phoneNumber;
    private Date lastDate, endDate, startDate;
    private View noHistoryAlertView;
    private View historyContent;
    /**
     * Kept so onDestroyView can stop the request before its callbacks reach views that no longer
     * exist.
     */
    private Subscription historySubscription;

    public BaseHistoryFragment() {
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null and hold "type", as the subclasses' newInstance
        // factories ensure; the value goes unchanged into every history request.
        type = getArguments().getString("type");
        // Needs a stored login response; the number is read once here and reused for every request
        // this fragment makes.
        phoneNumber = UserManager.get().getLoginResponse().getData().getNumber();

        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps the day when the target month is shorter. On the 31st, with a 30-day
        // month two back, the window starts on the 30th at the same time of day.
        calendar.add(Calendar.MONTH, -2);
        lastDate = calendar.getTime();

        endDate = endCalendar.getTime();
        startDate = calendar.getTime();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        loadingLayout = findViewById(R.id.loadingLayout);
        noHistoryAlertView = findViewById(R.id.noHistory);
        // Hidden up front; only the completion callback of a request that leaves the adapter empty
        // makes it visible.
        noHistoryAlertView.setVisibility(View.GONE);
        historyContent = findViewById(R.id.historyContent);
        initRecyclerView();
    }

    /**
     * Protected so a subclass can replace the list setup. Any override must still set recyclerView
     * and paginate, which fetchData, onStop and handleError use without null checks.
     */
    protected void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Row taps go to this fragment's onClicked, which each subclass defines.
        adapter.setModelClickListener(this);

        // Paginate calls onLoadMore as the list nears its end, but only while isLoading and
        // hasLoadedAllItems both return false. The two callbacks below only read the flags that
        // fetchData and handleError set.
        paginate = Paginate.with(recyclerView, new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                // Always passes true, so scrolling takes the network branch of fetchData.
                fetchData(true);
            }

            @Override
            public boolean isLoading() {
                return isFetchingData;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return hasAllDataLoaded;
            }
        }).build();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears Paginate's loading row before unbind detaches it. initRecyclerView is the only
        // shown place that builds a new Paginate, so scrolling this view triggers no further
        // loads.
        paginate.setHasMoreDataToLoad(false);
        paginate.unbind();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing stops the result, error and completion callbacks, which would otherwise
        // touch loadingLayout and the history views after they are gone.
        if (historySubscription != null) {
            historySubscription.unsubscribe();
        }
    }

    private void fetchData(Boolean isLoadMore) {
        // A fragment that is hidden, detached or without a view requests nothing and leaves both
        // flags unchanged.
        if (!isVisible())
            return;

        // Set before the request so Paginate's isLoading blocks a second onLoadMore while this one
        // is in flight.
        isFetchingData = true;
        String endDate = dateFormat.format(this.endDate);
        String startDate = dateFormat.format(this.startDate);

        // The false branch makes no request: it marks everything loaded and turns paging off.
        if (!isLoadMore) {
            isFetchingData = false;
            hasAllDataLoaded = true;
            // post defers Paginate's removal of its loading row until the current callback has
            // returned, outside any RecyclerView scroll or layout pass.
            recyclerView.post(() -> paginate.setHasMoreDataToLoad(false));
            return;
        }

        // Sends the formatted window with the fragment's type and the user's number. Results are
        // delivered on the main thread because every callback changes views.
        historySubscription = NetworkManager.instance.api.history(startDate, endDate, type, 200, phoneNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    System.out.println("Fetching " + type);
                    // Measured before anything is added, so only a response arriving while the
                    // list is still empty jumps to the top.
                    boolean scrollToTop = adapter.getItemCount() == 0;
                    // A null data object, a null list or an empty list skips the grouping, but the
                    // bookkeeping below still runs.
                    if (response.getData() != null && response.getData().getUserAccountHistories() != null && !response.getData().getUserAccountHistories().isEmpty()) {
                        // Day keys ordered newest first; unparseable keys fall back to text order
                        Map<String, List<HistoryDataWrapper>> orderedData = new TreeMap<>(new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                // SimpleDateFormat.parse reads only the leading day, so a key with
                                // trailing text compares equal to the bare day, and TreeMap keeps
                                // them as one key. Example: comparing the 5th with the 3rd of one
                                // month returns -1, so the 5th comes first.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                try {
                                    Date date1 = dateFormat.parse(o1);
                                    Date date2 = dateFormat.parse(o2);
                                    if (date1.before(date2)) {
                                        return 1;
                                    } else if (date1.after(date2)) {
                                        return -1;
                                    } else {
                                        return 0;
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Reached when either key fails to parse. The comparison is
                                // case-insensitive, so keys differing only in case share one
                                // entry.
                                return o1.toLowerCase().compareTo(o2.toLowerCase());
                            }
                        });
                        for (HistoryResponse.UserAccountHistory history : response.getData().getUserAccountHistories()) {
                            String date = Utils.getHistoryDay(history);
                            // Entries with no resolvable day are dropped rather than shown under
                            // any header.
                            if (date == null) continue;
                            List<HistoryDataWrapper> dayEntries = orderedData.get(date);
                            if (dayEntries == null) {
                                dayEntries = new ArrayList<>();
                                orderedData.put(date, dayEntries);
                            }
                            dayEntries.add(wrapData(history));
                        }
                        // Keys come out in the comparator's order, newest day first within this
                        // response; entries inside a day keep the response's order.
                        for (String day : orderedData.keySet()) {
                            List<HistoryDataWrapper> historyDataWrappers = orderedData.get(day);
                            if (!historyDataWrappers.isEmpty()) {
                                // The header's date is parsed from the first entry's event time,
                                // not from the key. Rows are appended after any existing items.
                                adapter.add(new DateGroupModel(Utils.parseHistoryDate(historyDataWrappers.get(0).getData().getEventDateTimeField())));
                                adapter.addAll(historyDataWrappers);
                            }
                        }
                        if (scrollToTop) recyclerView.scrollToPosition(0);
                    }
                    endCalendar.setTime(this.startDate);
                    startCalendar.add(Calendar.DAY_OF_YEAR, -29);
                    // Runs whether or not rows were added, so an empty response still clears the
                    // loading state.
                    loadingLayout.hideLoading();
                    isFetchingData = false;
                    // Calling onStop() turns paging off and unbinds Paginate, so one successful
                    // response ends scroll-driven loading for this view.
                    onStop();
                }, this::handleError, () -> {
                    // RxJava calls this only after a successful result, never after an error. A
                    // failed request therefore shows the retry state, not the empty-history view.
                    // The check covers every item in the adapter, not just this response.
                    if (adapter.getItems().isEmpty()) {
                        Log.d("tag", "Done with the request and everything is empty");
                        historyContent.setVisibility(View.GONE);
                        noHistoryAlertView.setVisibility(View.VISIBLE);

                    } else {
                        Log.d("tag", "Done with the request and it's not empty");
                        noHistoryAlertView.setVisibility(View.GONE);

                    }
                });
    }

    private void handleError(Throwable e) {
        // Paging is stopped so Paginate won't call onLoadMore while the retry state is shown.
        paginate.setHasMoreDataToLoad(false);
        hasAllDataLoaded = true;
        isFetchingData = false;
        loadingLayout.showRetry(e);
        // Only HTTP errors get this retry click handler; other failures show the retry view
        // without it.
        if (e instanceof HttpException)
            loadingLayout.getRetryButtonClickObservable()
                    .subscribe(click -> {
                        // Resets both flags and re-enables paging before fetching, so Paginate's
                        // guards match the new request.
                        hasAllDataLoaded = false;
                        isFetchingData = false;
                        paginate.setHasMoreDataToLoad(true);
                        fetchData(true);
                    });
    }

    /**
     * Called once per history entry while grouping; each subclass returns its own wrapper class.
     */
    protected abstract HistoryDataWrapper wrapData(HistoryResponse.UserAccountHistory data);
}
