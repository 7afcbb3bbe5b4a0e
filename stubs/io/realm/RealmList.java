/*
 * Stand-in for Realm Java's RealmList. The served Realm loads a native library built for
 * Android devices, which a desktop JVM can't load. A plain list a model holds; the in-memory
 * store copies it, and the RealmObjects in it, when the model is saved.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
