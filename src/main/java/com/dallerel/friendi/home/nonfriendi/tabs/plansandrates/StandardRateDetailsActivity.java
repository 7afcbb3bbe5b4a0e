/*
 * Shows the web page of one standard-rate entry and handles the actions its links trigger. Online,
 * loadEntry picks an offer from a fresh rates response by substring match on the entry URL and
 * replaces the entry field with it. loadData(entry) then adds the session id and loads the page,
 * with the loading layout visible until progress reaches 100. Offline, only the roaming and data
 * roaming entries render, built from HTML pages stored in Realm. Web links with the hosts buy,
 * deactivate and find_store call back into this activity. A buy or deactivate that succeeds flips
 * the card's subscribed flag and the "subscribed=" value in the URL, then reloads that URL.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.common.ContentWebView;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.common.adapter.RoamingDataAdapter;
import com.dallerel.friendi.findstore.FindStoreActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.StandardRatesResponse;
import com.dallerel.friendi.network.response.rates.Card;
import com.dallerel.friendi.realm.RealmController;
import com.dallerel.friendi.realm.RealmConverter;
import com.dallerel.friendi.realm.model.RealmCard;
import com.dallerel.friendi.realm.model.RealmWebPage;
import com.dallerel.friendi.util.AppLanguage;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.UserManager;
import com.dallerel.friendi.util.UssdDialer;
import com.dallerel.friendi.util.subscribe.SubscribeHelper;
import com.jakewharton.rxbinding.view.RxView;

import io.realm.Case;
import io.realm.Realm;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class StandardRateDetailsActivity extends BaseActivity implements ContentWebView.FriendiWebCallback {
  private static final String TAG = StandardRatesResponse.class.getSimpleName();

  private EditText searchInput;
  private StandardRatesResponse.Entry entry;
  private ContentWebView contentWebView;
  private LoadingLayout loadingLayout;
  private RoamingDataAdapter roamingDataAdapter;
  /**
   * The default Realm instance is opened when the activity is constructed. The offline search
   * query reads from it.
   */
  private Realm realm = Realm.getDefaultInstance();
  private NestedScrollView nestedScrollContainer;

  private RecyclerView offlineRoamingRecycler;
  private ContentWebView footerWebView;
  private ContentWebView headerWebView;
  private Button activateDeactivateButton;

  /**
   * The entry travels as a Serializable extra under "entry", the key onCreate reads back.
   */
  public static void start(Context context, StandardRatesResponse.Entry entry) {
    Intent intent = new Intent(context, StandardRateDetailsActivity.class);
    intent.putExtra("entry", entry);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The entry is read before initView because initToolbar uses its name as the title. The intent
    // must carry extras.
    entry = (StandardRatesResponse.Entry) getIntent().getExtras().getSerializable("entry");
    setContentView(R.layout.activity_standard_rate_details);
    initView();
    // Offline, only roaming and data roaming URLs are handled. Any other entry leaves the page
    // empty.
    if(FriendiApp.hasNetwork()) {
      loadEntry();
    } else loadOfflineData();
  }

  private void initView() {
    initToolbar();
    loadingLayout = findViewById(R.id.loadingLayout);
    contentWebView = findViewById(R.id.contentWebView);
    nestedScrollContainer = findViewById(R.id.nestedScrollContainer);
    offlineRoamingRecycler = findViewById(R.id.offlineRoamingExpandableRecycler);
    searchInput = findViewById(R.id.searchInput);
    footerWebView = findViewById(R.id.footerWebView);
    headerWebView = findViewById(R.id.headerWebView);
    activateDeactivateButton = findViewById(R.id.btn_activate_deactivate);
    contentWebView.setWebCallback(this);
    // Dials the USSD string "*113#" through UssdDialer on every click, whatever the subscription
    // state.
    RxView.clicks(findViewById(R.id.btn_activate_deactivate)).subscribe(v -> {
      UssdDialer.callUssd(this, "*113#");
    });
  }

  private void initToolbar() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
      if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }
      setTitle(entry.getName());
  }

  private void loadEntry() {
    // Matching is by substring. A URL ending in "standard_rates/data_roaming" contains
    // "standard_rates/data" but not "standard_rates/roaming", so it needs the separate check
    // below.
    if (entry.getUrl().contains("standard_rates/roaming")) {
      loadData();
    }

    if (entry.getUrl().contains("standard_rates/data_roaming")) {
      // Data roaming refetches the roaming rates in the current language. The entry is then
      // replaced by offer 1 of that response, which is shown.
      Observable
          .just(null)
          .doOnNext(dummy -> loadingLayout.showLoading())
          .switchMap(dummy -> NetworkManager.instance.api.getStandardRatesRoaming(LanguageSetting.getLanguage(this).getLanguage()))
          .observeOn(AndroidSchedulers.mainThread())
          .doOnNext(dummy -> loadingLayout.hideLoading())
          .subscribe(data -> {
            entry = data.getOffers().get(1);
            loadData(data.getOffers().get(1));
          }, this::handleError);
    } else {
      Observable
          .just(null)
          .doOnNext(dummy -> loadingLayout.showLoading())
          .switchMap(dummy -> NetworkManager.instance.api.getStandardRates(LanguageSetting.getLanguage(this).getLanguage()))
          .observeOn(AndroidSchedulers.mainThread())
          .doOnNext(dummy -> loadingLayout.hideLoading())
          .subscribe(data -> {
            // Fixed positions in the response: data is 0, international2 is 1, calls is 2 and sms
            // is 3. Replacing the field as well as loading means later buy and deactivate actions
            // use the fresh card and URL. A URL that matches none of these loads nothing here.
            if (entry.getUrl().contains("standard_rates/data")) {
              entry = data.getOffers().get(0);
              loadData(data.getOffers().get(0));
            } else if (entry.getUrl().contains("standard_rates/international2")) {
              entry = data.getOffers().get(1);
              loadData(data.getOffers().get(1));
            } else if (entry.getUrl().contains("standard_rates/calls")) {
              entry = data.getOffers().get(2);
              loadData(data.getOffers().get(2));
            } else if (entry.getUrl().contains("standard_rates/sms")) {
              entry = data.getOffers().get(3);
              loadData(data.getOffers().get(3));
            }
          }, this::handleError);
    }
  }

  /**
   * Shows the error in place of the loading indicator. Its retry button loads the entry again.
   */
  private void handleError(Throwable e) {
    Log.e(TAG, "loadEntry: " + e.getMessage());
    loadingLayout.showRetry(e).getRetryButtonClickObservable().subscribe(v -> loadEntry());
  }

  private void loadOfflineData() {
    if (entry.getUrl().contains("standard_rates/data_roaming")) {
      loadDataRoaming();
    } else if (entry.getUrl().contains("standard_rates/roaming")) {
      loadRoaming();
    }

  }

  /**
   * Builds a page from stored HTML: a head holding the ROAMING_STYLE CSS, followed by the roaming
   * content in Arabic when the app language is "ar" and in English otherwise. If any needed page
   * is missing from storage, the resulting NullPointerException closes the activity.
   */
  private void loadRoaming() {
    nestedScrollContainer.setVisibility(View.GONE);
    String roaming = null;

    try {
      if (AppLanguage.getLanguage(this).equals("ar")) {
        roaming = RealmController.getInstance().getWebPage(RealmWebPage.ROAMING_ARABIC).getWebContent();
      } else roaming = RealmController.getInstance().getWebPage(RealmWebPage.ROAMING_ENGLISH).getWebContent();
      if (roaming != null) {
        String roamingStyle = RealmController.getInstance().getWebPage(RealmWebPage.ROAMING_STYLE).getWebContent();
        String roamingHtml = "<head><style>" + roamingStyle + "</style></head>";
        String roamingContent = roamingHtml.concat(roaming);
        // The base URL is only a placeholder, and the content is decoded as UTF-8.
        contentWebView.loadDataWithBaseURL("fake://not/needed", roamingContent, "text/html", "utf-8", "");
      }
    } catch (NullPointerException ex) {
      finish();
      Log.e(TAG, "loadRoaming: null");
    }
  }

  private void loadDataRoaming() {
    nestedScrollContainer.setVisibility(View.GONE);
    String dataRoaming = null;
    try {
      if (AppLanguage.getLanguage(this).equals("ar")) {
        dataRoaming = RealmController.getInstance().getWebPage(RealmWebPage.DATA_ROAMING_ARABIC).getWebContent();
      } else
        dataRoaming = RealmController.getInstance().getWebPage(RealmWebPage.DATA_ROAMING_ENGLISH).getWebContent();
      if (dataRoaming != null) {
        String roamingStyle = RealmController.getInstance().getWebPage(RealmWebPage.ROAMING_STYLE).getWebContent();
        // The stored script page is stripped of its body tags so its contents can sit inside a
        // script element in the head.
        String dataScript = RealmController.getInstance().getWebPage(RealmWebPage.DATA_SCRIPT).getWebContent().replace("<body>", "").replace("</body>", "");
        String dataRoamingHtml = "<head><style>" + roamingStyle + "</style><script type=\"text/javascript\">" + dataScript + "</script></head>";
        String dataRoamingContent = dataRoamingHtml.concat(dataRoaming);
        // JavaScript is turned on only here, because this page carries a script.
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.loadDataWithBaseURL("fake://not/needed", dataRoamingContent, "text/html", "utf-8", "");
      }
    } catch (NullPointerException ex) {
      finish();
      Log.e(TAG, "loadRoaming: null");
    }

  }

  /**
   * Reloads the current field entry's URL. The filter drops progress values under 100, so the
   * loading layout hides once the page finishes.
   */
  private void loadData() {
    nestedScrollContainer.setVisibility(View.GONE);
    Observable
        .just(null)
        .doOnNext(dummy -> loadingLayout.showLoading())
        .doOnNext(dummy -> contentWebView.loadUrl(entry.getUrl()))
        .switchMap(dummy -> contentWebView.getProgressObservable())
        .filter(i -> i >= 100)
        .doOnNext(dummy -> loadingLayout.hideLoading())
        .subscribe();
  }

  /**
   * The parameter shadows the field. Both callers pass the object they just assigned to the field,
   * so the URL change below also lands on the field.
   */
  private void loadData(StandardRatesResponse.Entry entry) {
    nestedScrollContainer.setVisibility(View.GONE);

    // Add sessionID to URL
    if (UserManager.get().isUserLoggedIn()) {
      // The contains check stops a second append on reload. For example, "…/calls?lang=en" becomes
      // "…/calls?lang=en&sessionID=abc".
      if (!entry.getUrl().contains("sessionID"))
        entry.setUrl(entry.getUrl().concat("&sessionID=".concat(UserManager.get().getLoginResponse().getData().getSessionId())));
    }

    Observable
        .just(null)
        .doOnNext(dummy -> loadingLayout.showLoading())
        .doOnNext(dummy -> contentWebView.loadUrl(entry.getUrl()))
        .switchMap(dummy -> contentWebView.getProgressObservable())
        .filter(i -> i >= 100)
        .doOnNext(dummy -> loadingLayout.hideLoading())
        .subscribe();
  }


  /**
   * Online, the purchase dialog opens only for a card that is not yet subscribed. Purchase goes
   * ahead only when the dialog reports proceed, and its autoRenew choice is passed on. Offline,
   * the USSD string is dialed instead.
   */
  private void buyBundle(Uri uri) {
    if (FriendiApp.hasNetwork()) {
      Card card = entry.getCard();
      if (!card.isSubscribed()) {
        if (entry == null) return;

        SubscribeHelper.showBuyBundleDialog(this, card)
            .filter(model -> model.proceed)
            .subscribe(model -> performBuy(uri, card, model.autoRenew));
      }
    } else {
      UssdDialer.callUssd(this,"*113#");
    }

  }

  /**
   * Unsubscribes the card by its service id behind a loading dialog. On success, the card flag and
   * the URL's "subscribed=true" are both set to false, and the page reloads only once the success
   * dialog is dismissed. Errors show a generic message.
   */
  private void deactivate(Uri uri) {
    Card card = entry.getCard();
    LoadingDialog dialog = new LoadingDialog(StandardRateDetailsActivity.this);
    dialog
        .showLoading()
        .switchMap(dummy -> NetworkManager.instance.api.unsubscribeBundle(LanguageSetting.getLanguage(StandardRateDetailsActivity.this).getLanguage(), card.getServiceId()))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(dummy -> {
          entry.getCard().setSubscribed(false);
          String entryUrl = entry.getUrl().replace("subscribed=true", "subscribed=false");
          entry.setUrl(entryUrl);
          dialog.showMessage(getString(R.string.general_success),
              getString(R.string.general_message_success_payg_dialog));

          dialog.getDialog().setOnDismissListener(di -> {
            loadData();
          });
        }, e -> dialog.showError(e, R.string.something_went_wrong2));
  }

  private void performBuy(Uri uri, Card bundle, boolean autoRenew) {
    SubscribeHelper.subscribe(this, bundle, autoRenew, new SubscribeHelper.Callback() {
      @Override public void onSuccess() {
        // Mirrors deactivate: the flag and the "subscribed=false" query value both turn true, then
        // the page reloads. On error the page is left as it is.
        entry.getCard().setSubscribed(true);
        String entryUrl = entry.getUrl().replace("subscribed=false", "subscribed=true");
        entry.setUrl(entryUrl);
        loadData();
      }

      @Override public void onError() {
      }
    });
  }


  /**
   * An empty query shows the top 10 roaming entries for the app language. Any other text matches
   * RealmCard titles containing it, ignoring case, limited to the same language.
   */
  private void search(String query) {
    if (query.length() == 0) {
      roamingDataAdapter = new RoamingDataAdapter(RealmController.getInstance().getTop10Roaming(AppLanguage.getLanguage(this)), StandardRateDetailsActivity.this);
      offlineRoamingRecycler.setAdapter(roamingDataAdapter);
    } else {
      roamingDataAdapter = new RoamingDataAdapter(RealmConverter.convertAllRoaming(realm.where(RealmCard.class).contains("title", query, Case.INSENSITIVE).equalTo("lang", AppLanguage.getLanguage(this)).findAll()), StandardRateDetailsActivity.this);
      offlineRoamingRecycler.setAdapter(roamingDataAdapter);
    }
  }

  @Override
  public void onFriendiLinkClicked(Uri uri) {
    // Routes by the link's host. Hosts other than these three do nothing.
    switch (uri.getHost()){
      case "buy":
        buyBundle(uri);
        break;
      case "deactivate":
        deactivate(uri);
        break;
      case "find_store":
        FindStoreActivity.start(StandardRateDetailsActivity.this);
        break;
    }
  }
}
