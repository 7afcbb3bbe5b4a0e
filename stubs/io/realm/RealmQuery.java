/*
 * Stand-in for Realm Java's RealmQuery. The served Realm loads a native library built for
 * Android devices, which a desktop JVM can't load. It filters the rows io.realm.Realm holds
 * for one model class; conditions chain with AND, as in the real one, and field names are the
 * model's field names.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = Realm.field(clazz, fieldName);
        conditions.add(row -> Objects.equals(Realm.read(field, row), value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        Field field = Realm.field(clazz, fieldName);
        conditions.add(row -> Objects.equals(Realm.read(field, row), value));
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        Field field = Realm.field(clazz, fieldName);
        conditions.add(row -> {
            Object stored = Realm.read(field, row);
            if (!(stored instanceof String)) {
                return false;
            }
            if (casing == Case.INSENSITIVE) {
                return ((String) stored).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return ((String) stored).contains(value);
        });
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        for (E row : realm.rows(clazz)) {
            if (matchesAll(row)) {
                matches.add(row);
            }
        }
        return new RealmResults<>(matches);
    }

    /** The first matching row, or null when none matches. */
    public E findFirst() {
        for (E row : realm.rows(clazz)) {
            if (matchesAll(row)) {
                return row;
            }
        }
        return null;
    }

    private boolean matchesAll(E row) {
        for (Predicate<Object> condition : conditions) {
            if (!condition.test(row)) {
                return false;
            }
        }
        return true;
    }
}
