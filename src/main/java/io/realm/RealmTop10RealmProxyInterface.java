/*
 * Declares the same realmGet$ and realmSet$ accessor pairs as the card interface: id, language,
 * title, value, top10 flag, header strings and TableRows.
 */
package io.realm;

import com.dallerel.friendi.realm.model.TableRows;

public interface RealmTop10RealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$lang();
    public void realmSet$lang(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$value();
    public void realmSet$value(String value);
    public boolean realmGet$top10();
    public void realmSet$top10(boolean value);
    public RealmList<String> realmGet$tableHead();
    public void realmSet$tableHead(RealmList<String> value);
    public RealmList<TableRows> realmGet$tableRows();
    public void realmSet$tableRows(RealmList<TableRows> value);
}
