/*
 * Stand-in for Realm Java's RealmObject. The served Realm loads a native library built for
 * Android devices, which a desktop JVM can't load. Here it is only the base class of the stored
 * models; io.realm.Realm copies their fields by reflection.
 */
package io.realm;

public abstract class RealmObject {
}
