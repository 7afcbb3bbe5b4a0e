/*
 * Stand-in for Realm Java's RealmResults. The served Realm loads a native library built for
 * Android devices, which a desktop JVM can't load. A read-only list of the rows a RealmQuery
 * matched, in the order they were first stored.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
