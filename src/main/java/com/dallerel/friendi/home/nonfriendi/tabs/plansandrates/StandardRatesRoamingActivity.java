/*
 * Lists the roaming standard-rate entries and opens StandardRateDetailsActivity for a tapped one.
 * With a network, it fetches the roaming rates in the current language under a loading layout. On
 * failure it shows a retry button that runs the fetch again. Without a network, it reads the
 * stored Entry records for the app language from Realm and converts them for the same adapter.
 * Only the network request is held in ratesSubscription, which onDestroy cancels.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.StandardRatesResponse;
import com.dallerel.friendi.realm.RealmConverter;
import com.dallerel.friendi.realm.model.Entry;
import com.dallerel.friendi.util.AppLanguage;
import com.jakewharton.rxbinding.widget.RxAdapterView;

import io.realm.Realm;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class StandardRatesRoamingActivity extends BaseActivity {

  private LoadingLayout loadingLayout;
  /**
   * The entry passed in is used only for the screen title.
   */
  private StandardRatesResponse.Entry entry;
  private Subscription ratesSubscription;

  public static void start(Context context, StandardRatesResponse.Entry entry) {
    Intent intent = new Intent(context, StandardRatesRoamingActivity.class);
    intent.putExtra("entry", entry);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_standard_rates_roaming);
    loadingLayout = findViewById(R.id.loadingLayout);

    // Read before initToolbar because the title comes from the entry's name. The intent must carry
    // extras.
    entry = (StandardRatesResponse.Entry) getIntent().getExtras().getSerializable("entry");
    initToolbar();
    fetchData();
  }

  private void initToolbar() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }
    setTitle(entry.getName());
  }

  /**
   * The network check runs on each call, so a retry made while offline switches to the stored
   * list.
   */
  private void fetchData() {
    if (FriendiApp.hasNetwork()) {
      ratesSubscription = Observable
          .just(null)
          .doOnNext(dummy -> loadingLayout.showLoading())
          .switchMap(dummy -> NetworkManager.instance
              .api
              .getStandardRatesRoaming(LanguageSetting.getLanguage(StandardRatesRoamingActivity.this).getLanguage()))
          .observeOn(AndroidSchedulers.mainThread())
          .doOnNext(dummy -> loadingLayout.hideLoading())
          .subscribe(this::setData, this::handleRetry);
    } else {
      // Entries stored in Realm are filtered by the app language and converted to response
      // entries, so both paths feed the same adapter and click handling.
      Realm realm = Realm.getDefaultInstance();
      ListView listView = findViewById(R.id.listView);
      List<StandardRatesResponse.Entry> offers = RealmConverter.convert(realm.where(Entry.class).equalTo("lang", AppLanguage.getLanguage(StandardRatesRoamingActivity.this)).findAll());
      StandardRatesAdapter adapter = new StandardRatesAdapter(offers);
      listView.setAdapter(adapter);
      // The position indexes the same list the adapter holds, so a tap opens the entry shown in
      // that row.
      RxAdapterView.itemClickEvents(listView).subscribe(itemEvent -> {
        StandardRatesResponse.Entry entry = offers.get(itemEvent.position());
        StandardRateDetailsActivity.start(StandardRatesRoamingActivity.this, entry);
      });
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops a request still running, so its answer never reaches the destroyed screen.
    if (ratesSubscription != null) ratesSubscription.unsubscribe();
  }

  /**
   * Called on the main thread through observeOn. Each call installs a new adapter and a new click
   * subscription.
   */
  protected void setData(StandardRatesResponse data) {
    ListView listView = findViewById(R.id.listView);
    List<StandardRatesResponse.Entry> offers = data.getOffers();
    StandardRatesAdapter adapter = new StandardRatesAdapter(offers);
    listView.setAdapter(adapter);
    RxAdapterView.itemClickEvents(listView).subscribe(itemEvent -> {
      StandardRatesResponse.Entry entry = offers.get(itemEvent.position());
      StandardRateDetailsActivity.start(StandardRatesRoamingActivity.this, entry);
    });
  }

  protected void handleRetry(Throwable throwable) {
    loadingLayout.showRetry(throwable).getRetryButtonClickObservable().subscribe(dummy -> fetchData());
  }

  /**
   * ArrayAdapter shows each entry's toString() in the text1 view of the row layout, the same
   * layout the fragment list uses.
   */
  private class StandardRatesAdapter extends ArrayAdapter<StandardRatesResponse.Entry> {

    StandardRatesAdapter(List<StandardRatesResponse.Entry> items) {
      super(StandardRatesRoamingActivity.this, R.layout.view_list_item_standard_rates, R.id.text1, items);
    }

  }
}
