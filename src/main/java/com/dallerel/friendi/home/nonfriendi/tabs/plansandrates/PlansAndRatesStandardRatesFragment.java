/*
 * Shows the standard-rate offers as a tappable list and routes each tap to a detail or roaming
 * screen. The overrides hand the base class a request for standard rates in the current language
 * and this screen's layout. When data arrives, setData localizes the offer names and binds them to
 * a ListView. A tap logs an analytics event chosen by list position, then opens
 * StandardRatesRoamingActivity for roaming entries or StandardRateDetailsActivity for the rest.
 * The context stored in onAttach is used by the request, the localization, the adapter and the
 * launches, so all of them need the fragment attached.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.StandardRatesResponse;
import com.dallerel.friendi.network.response.rates.Card;
import com.dallerel.friendi.util.ResourcesKt;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.Utils;
import com.jakewharton.rxbinding.widget.RxAdapterView;

import java.util.List;

import rx.Observable;

public class PlansAndRatesStandardRatesFragment extends PlansAndRatesOffersBasicFragment<StandardRatesResponse> {

  /**
   * Set in onAttach and never cleared, so it keeps the last attached context.
   */
  private Context mContext;

  @Override
  public String getTrackingName() {
    return "Standard Rates";
  }

  /**
   * Stores the type under the "type" argument key. Nothing in this class reads it.
   */
  public static PlansAndRatesStandardRatesFragment newInstance(int type) {
    Bundle args = new Bundle();
    args.putInt("type", type);
    PlansAndRatesStandardRatesFragment fragment = new PlansAndRatesStandardRatesFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mContext = context;
  }

  @Override
  protected PlansAndRatesDetailsActivity.CardType getCardType() {
    return null;
  }

  @Override
  protected Card getChildCard(StandardRatesResponse data, int groupPosition, int childPosition) {
    return null;
  }

  @Override
  protected void setData(StandardRatesResponse data) {

    ListView listView = findViewById(R.id.listView);
    List<StandardRatesResponse.Entry> offers = data.getOffers();
    // Renames entries in place inside the response list. An entry keeps its server name when the
    // localized string is null or empty.
    for (int i = 0; i < offers.size();i++) {
      String translatedName = ResourcesKt.localize(offers.get(i).getLocKey(), mContext);
      if (translatedName != null && !translatedName.isEmpty()) {
        offers.get(i).setTranslatedName(translatedName);
      }
    }
    StandardRatesAdapter adapter = new StandardRatesAdapter(offers);
    listView.setAdapter(adapter);
    // The position indexes the same offers list the adapter shows, so a tapped row and its entry
    // always match.
    RxAdapterView.itemClickEvents(listView).subscribe(itemEvent -> {
      trackEntry(itemEvent.position());
      StandardRatesResponse.Entry entry = offers.get(itemEvent.position());
      if (entry.getIsRoaming()) {
        StandardRatesRoamingActivity.start(mContext, entry);
      } else {
        StandardRateDetailsActivity.start(mContext, entry);
      }
    });
  }

  @Override
  protected Observable<StandardRatesResponse> getDataObservable() {
    // The language code comes from LanguageSetting for mContext, so the server answers in the
    // app's chosen language.
    return NetworkManager.instance.api.getStandardRates(LanguageSetting.getLanguage(mContext).getLanguage());
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_standard_rates;
  }

  /**
   * Maps fixed list positions to analytics events, which assumes the server returns offers in this
   * order. Position 2, for example, logs prefix + "Plans_Rates_SR_Calls" with the label for local
   * call rates. Positions 5 and above return without logging anything.
   */
  public void trackEntry(int position) {
    // The prefix from Utils.trackingNonFriendiExt goes in front of every event name below.
    StringBuilder extString = new StringBuilder(Utils.trackingNonFriendiExt());
    String eventName = "";
    String eventType = "";
    String eventDesc = "";
    String eventLabel = "";
    switch (position){
      case 0:
        eventName = extString + "Plans_Rates_SR_Data";
        eventType = "Plans & Rates";
        eventDesc = "Click data section";
        eventLabel ="PAYG rates";
        break;
      case 1:
        eventName = extString + "Plans_Rates_SR_IntlCalls";
        eventType = "Plans & Rates";
        eventDesc = "Click international calls";
        eventLabel ="International Calls top 10 countires";
        break;
      case 2:
        eventName = extString + "Plans_Rates_SR_Calls";
        eventType = "Plans & Rates";
        eventDesc = "Click calls";
        eventLabel ="Display of local call rates - peak/ off-peak";
        break;
      case 3:
        eventName = extString + "Plans_Rates_SR_SMS";
        eventType = "Plans & Rates";
        eventDesc = "Click SMS";
        eventLabel ="Display of local SMS rates";
        break;
      case 4:
        eventName = extString + "Plans_Rates_SR_Roaming";
        eventType = "Plans & Rates";
        eventDesc = "Click RoamingRatesResponse";
        eventLabel ="Display of RoamingRatesResponse Voice & SMS rates";
        break;
      default:
        return;
    }

    TrackingUtil.logEvent(eventName, eventType, eventDesc, eventLabel);
  }

  /**
   * ArrayAdapter puts each entry's toString() into the text1 view of the row layout, so the row
   * text depends on Entry.toString.
   */
  private class StandardRatesAdapter extends ArrayAdapter<StandardRatesResponse.Entry> {

    public StandardRatesAdapter(List<StandardRatesResponse.Entry> items) {
      super(mContext, R.layout.view_list_item_standard_rates, R.id.text1, items);
    }

  }
}
