/*
 * Lists FAQ topics under one parent and lets the user move through nested topics down to a topic's
 * questions. The full topic tree is fetched only on a screen opened without a FaqTopics extra.
 * That tree is then handed through the intent to each nested screen, which only filters it by its
 * parent id. Tapping a topic with children opens another instance of this activity for that topic;
 * tapping a leaf opens FaqTopicQuestionsActivity.
 */
package com.dallerel.friendi.help.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.dallerel.friendi.network.response.faq.FaqTopics;
import com.dallerel.friendi.network.response.faq.Topic;

import java.util.List;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class FaqTopicsActivity extends BaseActivity implements ModelClickListener<Topic> {

    //region Views

    private LoadingLayout loadingLayout;

    //endregion Views

    //region Parameters

    /**
     * Id of the topic whose child topics are listed; {@code 0} lists the top-level topics
     */
    private int parent = 0;
    /**
     * Whole topic tree shared with the nested screens; null until fetched on a screen started
     * without it.
     */
    private FaqTopics faqTopics;

    //endregion Parameters

    //region Properties

    private AllAdapter adapter = new AllAdapter<Topic>();

    //endregion Properties

    //region Methods

    public static void start(Context context) {
        // Top level: parent 0 and no data, so the new screen fetches the tree itself.
        startWithParent(context, 0, null);
    }

    public static void startWithParent(Context context, int parent, FaqTopics faqTopics) {
        Intent intent = new Intent(context, FaqTopicsActivity.class);
        intent.putExtra("parent", parent);
        intent.putExtra("faqTopics", faqTopics);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_topics);
        // Both extras are read before initToolbar, whose title depends on them.
        parent = getIntent().getExtras().getInt("parent");
        faqTopics = (FaqTopics) getIntent().getExtras().getSerializable("faqTopics");

        initToolbar();
        loadingLayout = findViewById(R.id.loadingLayout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setModelClickListener(this);

        // Only a screen started without data calls the network; nested ones reuse their caller's
        // tree.
        if (faqTopics == null) {
            fetchData();
        } else {
            fillData(faqTopics);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (faqTopics == null) {
            // With no tree yet the parent topic's name can't be looked up, so the generic title is
            // used.
            setTitle(R.string.faq);
        } else {
            setTitle(faqTopics.titleForTopic(parent));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void fetchData() {
        Observable.just(null)
            .doOnNext(__ -> loadingLayout.showLoading())
            .switchMap(__ -> NetworkManager.instance.api.getFaqTopics(LanguageSetting.getLanguage(this).getLanguage()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::fillData, this::handleError);
    }

    private void handleError(Throwable throwable) {
        loadingLayout.showRetry(throwable);
        // Only HTTP errors wire the retry button, which repeats the whole fetch.
        if (throwable instanceof HttpException) {
            loadingLayout.getRetryButtonClickObservable().subscribe(ignore -> fetchData());
        }
    }

    private void fillData(FaqTopics data) {
        loadingLayout.hideLoading();
        faqTopics = data;
        // Only topics under this screen's parent go into the list, while the whole tree is kept
        // for later clicks.
        List<Topic> adapterData = faqTopics.getTopicsWithParent(parent);
        adapter.addAll(adapterData);
    }

    @Override
    public void onClicked(Topic model, View view) {
        if (faqTopics.topicHasChildren(model)) {
            Log.i("info", "load nested");
            // Passing the already loaded tree lets the nested screen skip the fetch.
            startWithParent(this, model.getId(), faqTopics);
        } else {
            FaqTopicQuestionsActivity.start(this, model);
        }
    }

    //endregion Methods

}
