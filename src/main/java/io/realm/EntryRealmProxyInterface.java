/*
 * Declares getter and setter pairs for an entry's id, language, name, url and roaming flag, using
 * realmGet$ and realmSet$ names.
 */
package io.realm;

public interface EntryRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$lang();
    public void realmSet$lang(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public boolean realmGet$isRoaming();
    public void realmSet$isRoaming(boolean value);
}
