/*
 * Caches rate data from network responses in the local Realm database and reads it back as lists
 * for display. Each add method builds a new Realm model for every card or offer in the response,
 * tags it with the language and its position as id, and writes it in its own transaction with
 * copyToRealmOrUpdate, so a record with the same primary key replaces the stored one. The getters
 * query the same lazily opened Realm and pass the results to RealmConverter, which turns them into
 * response Card objects. Web pages are saved and fetched whole by their integer id.
 */
package com.dallerel.friendi.realm;

import com.dallerel.friendi.network.response.RoamingRatesResponse;
import com.dallerel.friendi.network.response.StandardRatesResponse;
import com.dallerel.friendi.realm.model.Entry;
import com.dallerel.friendi.realm.model.RealmCard;
import com.dallerel.friendi.realm.model.RealmTop10;
import com.dallerel.friendi.realm.model.RealmWebPage;
import com.dallerel.friendi.util.expandable.Model.ParentListItem;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class RealmController {

    /**
     * Shared controller, created on the first getInstance call and reused for the rest of the
     * process.
     */
    private static RealmController instance;

    private List<? extends ParentListItem> top10Roaming;

    /**
     * Set once by getRealmInstance and never closed here, so every query and write goes through
     * this one Realm.
     */
    private Realm realm;

    public static RealmController getInstance() {
        if (instance == null) {
            instance = new RealmController();
        }

        return instance;
    }

    /**
     * The default instance is opened once, on the main thread where every caller runs, and kept
     * open: each getDefaultInstance adds a reference that must be closed, and the managed objects
     * handed back stay valid only while it is open. The separate begin, copy and commit calls
     * below all act on this one instance's transaction.
     */
    private Realm getRealmInstance() {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    /**
     * Only the first group, getCards().get(0), is stored. Ids follow list position, so three cards
     * get ids 0, 1 and 2. The primary key is the title, though, so a card whose title is already
     * stored overwrites that record, including its lang.
     */
    public void addRoamingData(RoamingRatesResponse response, String lang) {

        for (int i = 0; i < response.getCards().get(0).size(); i++) {
            RealmCard card = new RealmCard();

            card.setId(i);
            card.setTitle(response.getCards().get(0).get(i).getTitle());
            card.setValue(response.getCards().get(0).get(i).getValue());
            card.setLang(lang);

            card.setTableHead(RealmConverter.convert(response.getCards().get(0).get(i).getTableHead()));
            card.setTableRows(RealmConverter.convertTableRows(response.getCards().get(0).get(i).getTableRows()));

            // Each card commits on its own, so if a later card fails, the earlier ones stay saved.
            getRealmInstance().beginTransaction();
            getRealmInstance().copyToRealmOrUpdate(card);
            getRealmInstance().commitTransaction();
        }
    }

    /**
     * Same mapping as addRoamingData, but written to the separate RealmTop10 table, so these rows
     * never replace full-list cards that share a title.
     */
    public void addTopRoamingData(RoamingRatesResponse response, String lang) {

        for (int i = 0; i < response.getCards().get(0).size(); i++) {
            RealmTop10 top = new RealmTop10();

            top.setId(i);
            top.setTitle(response.getCards().get(0).get(i).getTitle());
            top.setValue(response.getCards().get(0).get(i).getValue());
            top.setLang(lang);

            top.setTableHead(RealmConverter.convert(response.getCards().get(0).get(i).getTableHead()));
            top.setTableRows(RealmConverter.convertTableRows(response.getCards().get(0).get(i).getTableRows()));

            getRealmInstance().beginTransaction();
            getRealmInstance().copyToRealmOrUpdate(top);
            getRealmInstance().commitTransaction();
        }
    }

    /**
     * Entry is keyed by name, so two offers with the same name leave only the later one, with the
     * later index as its id.
     */
    public void addEntryData(StandardRatesResponse response, String lang) {

        for (int i = 0; i < response.getOffers().size(); i++) {
            Entry entry = new Entry();

            entry.setId(i);
            entry.setLang(lang);
            entry.setName(response.getOffers().get(i).getName());
            entry.setUrl(response.getOffers().get(i).getUrl());
            entry.setRoaming(response.getOffers().get(i).getIsRoaming());

            getRealmInstance().beginTransaction();
            getRealmInstance().copyToRealmOrUpdate(entry);
            getRealmInstance().commitTransaction();
        }
    }

    /**
     * Unlike getTop10Roaming, this has no lang filter and returns the cards of every language.
     */
    public List<? extends ParentListItem> getAllRoaming() {
        RealmResults<RealmCard> results = getRealmInstance()
                .where(RealmCard.class)
                .findAll();

        return RealmConverter.convertAllRoaming(results);
    }

    /**
     * Matches the stored lang field exactly, so cards saved under another language string are left
     * out.
     */
    public List<? extends ParentListItem> getTop10Roaming(String lang) {
        RealmResults<RealmTop10> results = getRealmInstance()
                .where(RealmTop10.class)
                .equalTo("lang", lang)
                .findAll();

        return RealmConverter.convertTop10Roaming(results);
    }

    /**
     * Replaces any page already stored under the same id.
     */
    public void addOfflineWebPage(RealmWebPage webPage) {
        getRealmInstance().beginTransaction();
        getRealmInstance().copyToRealmOrUpdate(webPage);
        getRealmInstance().commitTransaction();
    }

    /**
     * Gives null when no page has this id; the returned object is the managed one, tied to the
     * open Realm.
     */
    public RealmWebPage getWebPage(int id) {
        return getRealmInstance().where(RealmWebPage.class)
                .equalTo("id", id)
                .findFirst();
    }

}
