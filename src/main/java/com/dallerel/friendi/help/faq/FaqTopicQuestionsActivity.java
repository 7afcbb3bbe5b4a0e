/*
 * Shows the questions of one FAQ topic, passed in the intent, as a list loaded page by page from
 * the API as the user scrolls. The Paginate callbacks read isFetchingData and hasAllDataLoaded and
 * call fetchData; the retry button is the only other caller. Each successful load appends the
 * filtered page, increments page and clears the fetching flag on the main thread. A failure stops
 * pagination and shows a retry action in the loading layout. Tapping a question opens it in
 * FaqViewerActivity.
 */
package com.dallerel.friendi.help.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.common.adapter.AllAdapter;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.faq.Topic;
import com.dallerel.friendi.network.response.faq.TopicQuestion;
import com.paginate.Paginate;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class FaqTopicQuestionsActivity extends BaseActivity implements ModelClickListener<TopicQuestion> {

    //region Views

    private LoadingLayout loadingLayout;

    //endregion Views

    //region Properties

    private final int perPage = 10;
    private AllAdapter adapter = new AllAdapter<TopicQuestion>();
    /**
     * 1-based number of the next page to request; it grows only after a successful load, so a
     * retry asks for the same page again.
     */
    private int page = 1;
    /**
     * Set when the server returns fewer than perPage items, and also on error so Paginate stops
     * asking for more.
     */
    private boolean hasAllDataLoaded;
    private boolean isFetchingData;
    private Paginate paginate;

    //endregion Properties

    //region Parameters

    private Topic topic;

    //endregion Parameters

    //region Methods

    public static void start(Context context, Topic topic) {
        Intent intent = new Intent(context, FaqTopicQuestionsActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initToolbar, which takes its title from the topic.
        topic = (Topic) getIntent().getExtras().getSerializable("topic");
        setContentView(R.layout.activity_faq_topics);
        initToolbar();
        loadingLayout = findViewById(R.id.loadingLayout);
        initRecyclerView();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(topic.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setModelClickListener(this);

        // Paginate checks isLoading and hasLoadedAllItems before calling onLoadMore, so these
        // flags keep requests from overlapping or going past the last page.
        paginate = Paginate.with(recyclerView, new Paginate.Callbacks() {

            @Override
            public void onLoadMore() {
                fetchData();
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

    private void fetchData() {
        System.err.println("FaqTopicQuestionsActivity.fetchData");
        System.err.println("page = " + page);
        System.err.println("isFetchingData = " + isFetchingData);
        System.err.println("hasAllDataLoaded = " + hasAllDataLoaded);
        System.err.println("adapter = " + adapter.getItemCount());
        // Set before the request so a scroll during the call does not start a second one.
        isFetchingData = true;

        // Starting from just(null) and switchMap delays the API call until subscription. The end
        // of the list is judged on the raw page size, before filtering: a full page of 10 with 3
        // language notices removed still counts as full, while 7 returned items end the list.
        // After toList the whole page is added to the adapter in one call.
        Observable.just(null)
            .switchMap(__ -> NetworkManager.instance.api.getFaqTopicQuestions(
                topic.getId(), LanguageSetting.getLanguage(this).getLanguage(), perPage, page))
            .doOnNext(faqTopicList -> hasAllDataLoaded = faqTopicList.size() < perPage)
            .switchMap(Observable::from)
            // Skip entries that only hold the "not available in this language" notice
            .filter(faq -> !faq.getContent().contains("qtranxs-available-languages-message qtranxs-available-languages-message-" +
                "en") && !faq.getContent().contains("qtranxs-available-languages-message " +
                "qtranxs-available-languages-message-ar"))
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(faqTopicList -> adapter.addAll(faqTopicList))
            .doOnNext(__ -> loadingLayout.hideLoading())
            .doOnNext(__ -> page++)
            .doOnNext(__ -> isFetchingData = false)
            .doOnNext(faqTopics -> paginate.setHasMoreDataToLoad(!hasAllDataLoaded))
            .doOnError(this::handleError)
            .subscribe(ignore -> {
            }, Throwable::printStackTrace);
    }

    private void handleError(Throwable throwable) {
        // Turning pagination off and marking all data loaded stops further onLoadMore calls while
        // the retry view is shown.
        paginate.setHasMoreDataToLoad(false);
        hasAllDataLoaded = true;
        isFetchingData = false;
        loadingLayout.showRetry(throwable);

        // Only HTTP errors get a retry handler here; it restores the flags and fetches the same
        // page again.
        if (throwable instanceof HttpException) {
            loadingLayout.getRetryButtonClickObservable().subscribe(ignore -> {
                hasAllDataLoaded = false;
                isFetchingData = false;
                paginate.setHasMoreDataToLoad(true);
                fetchData();
            });
        }
    }

    @Override
    public void onClicked(TopicQuestion model, View view) {
        FaqViewerActivity.start(this, model);
    }

    //endregion Methods

}
