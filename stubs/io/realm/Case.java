/*
 * Stand-in for Realm Java's Case. The served Realm loads a native library built for Android
 * devices, which a desktop JVM can't load. It tells RealmQuery.contains whether letter case
 * counts.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
