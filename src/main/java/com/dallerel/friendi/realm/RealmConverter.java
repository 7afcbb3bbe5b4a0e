/*
 * Converts between network response shapes and Realm models in both directions. convert and
 * convertTableRows build RealmLists of strings and TableRows for the controller's writes.
 * convertRealmTableRows, convertAllRoaming and convertTop10Roaming turn query results back into
 * Card objects with nested string lists. Order is kept in every direction, since each loop walks
 * its input by position.
 */
package com.dallerel.friendi.realm;

import com.dallerel.friendi.network.response.RoamingRatesResponse;
import com.dallerel.friendi.network.response.StandardRatesResponse;
import com.dallerel.friendi.realm.model.Entry;
import com.dallerel.friendi.realm.model.RealmCard;
import com.dallerel.friendi.realm.model.RealmTop10;
import com.dallerel.friendi.realm.model.TableRows;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class RealmConverter {

    /**
     * Only name, url and the roaming flag are carried over; the stored id and lang are dropped.
     */
    public static List<StandardRatesResponse.Entry> convert(RealmResults<Entry> results) {
        List<StandardRatesResponse.Entry> entries = new ArrayList<>();

        for (Entry entry : results) {
            StandardRatesResponse.Entry res = new StandardRatesResponse.Entry();

            res.setName(entry.getName());
            res.setUrl(entry.getUrl());
            res.setIsRoaming(entry.isRoaming());

            entries.add(res);
        }

        return entries;
    }

    /**
     * Keeps the header cells in their given order; a null list throws NullPointerException in the
     * for-each loop.
     */
    public static RealmList<String> convert(List<String> items) {

        RealmList<String> realmList = new RealmList<>();

        for (String str : items) {
            realmList.add(str);
        }

        return realmList;
    }

    /**
     * Each inner list must have at least two cells. Cell 0 becomes left and cell 1 becomes right,
     * and any further cells are dropped, so ["Zone 1", "0.50", "x"] is stored as left "Zone 1",
     * right "0.50". A row with fewer cells throws IndexOutOfBoundsException.
     */
    public static RealmList<TableRows> convertTableRows(List<List<String>> items){

        RealmList<TableRows> realmList = new RealmList<>();

        for(int i = 0; i < items.size(); i++){
            TableRows rows = new TableRows();

            rows.setLeft(items.get(i).get(0));
            rows.setRight(items.get(i).get(1));

            realmList.add(rows);
        }

        return realmList;
    }

    // Items
    public static List<List<String>> convertRealmTableRows(RealmList<TableRows> realmList){

        // Reverses convertTableRows: each stored row becomes a two-cell list [left, right].
        List<List<String>> items = new ArrayList<>();

        // An empty row list gives an empty result, never null.
        for(int i = 0; i < realmList.size(); i++){
            List<String> item = new ArrayList<>();

            item.add(realmList.get(i).getLeft());
            item.add(realmList.get(i).getRight());

            items.add(item);
        }

        return items;
    }

    // All Roaming
    public static List<RoamingRatesResponse.Card> convertAllRoaming(RealmResults<RealmCard> realmResults) {

        // Title and value are copied as they are, and rows go through convertRealmTableRows so the
        // Card gets plain lists again.
        List<RoamingRatesResponse.Card> cards = new ArrayList<>();

        // Cards come out in the order the query results give them.
        for (int i = 0; i < realmResults.size(); i++) {
            RoamingRatesResponse.Card card = new RoamingRatesResponse.Card();

            card.setTitle(realmResults.get(i).getTitle());
            card.setValue(realmResults.get(i).getValue());

            card.setTableHead(realmResults.get(i).getTableHead());
            card.setTableRows(convertRealmTableRows(realmResults.get(i).getTableRows()));

            cards.add(card);
        }

        return cards;

    }

    // Top Roaming
    public static List<RoamingRatesResponse.Card> convertTop10Roaming(RealmResults<RealmTop10> realmResults){

        // Same mapping as convertAllRoaming, here for the top-10 table.
        List<RoamingRatesResponse.Card> cards = new ArrayList<>();

        // The RealmTop10 results come from getTop10Roaming, already filtered by lang.
        for (int i = 0; i < realmResults.size(); i++) {
            RoamingRatesResponse.Card card = new RoamingRatesResponse.Card();

            card.setTitle(realmResults.get(i).getTitle());
            card.setValue(realmResults.get(i).getValue());

            card.setTableHead(realmResults.get(i).getTableHead());
            card.setTableRows(convertRealmTableRows(realmResults.get(i).getTableRows()));

            cards.add(card);
        }

        return cards;
    }

}
