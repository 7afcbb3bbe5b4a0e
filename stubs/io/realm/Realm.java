/*
 * Stand-in for Realm Java's Realm. The served Realm loads a native library built for Android
 * devices, which a desktop JVM can't load. This one keeps its rows in memory, one store per
 * configuration name, for as long as the process lives.
 *
 * Like the real one, each thread gets one cached instance per configuration, getDefaultInstance
 * opens the configuration Realm.init made ("default.realm"), and writes must happen inside
 * beginTransaction/commitTransaction. copyToRealmOrUpdate stores a copy of the object, keyed by
 * its @PrimaryKey field: a row with the same key is replaced where it stands, a new key is added
 * at the end.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static RealmConfiguration defaultConfiguration;

    /** Configuration name -> model class -> primary key -> stored row. */
    private static final Map<String, Map<Class<?>, Map<Object, RealmObject>>> stores = new HashMap<>();

    private static final ThreadLocal<Map<String, Realm>> threadInstances = ThreadLocal.withInitial(HashMap::new);

    private final Map<Class<?>, Map<Object, RealmObject>> store;
    private boolean inTransaction;

    private Realm(Map<Class<?>, Map<Object, RealmObject>> store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before calling this method.");
        }
        return getInstance(defaultConfiguration);
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Map<String, Realm> instances = threadInstances.get();
        Realm realm = instances.get(configuration.name);
        if (realm == null) {
            Map<Class<?>, Map<Object, RealmObject>> store = stores.get(configuration.name);
            if (store == null) {
                store = new HashMap<>();
                stores.put(configuration.name, store);
            }
            realm = new Realm(store);
            instances.put(configuration.name, realm);
        }
        return realm;
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Not in a write transaction.");
        }
        inTransaction = false;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        Field primaryKey = primaryKeyField(object.getClass());
        if (primaryKey == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no @PrimaryKey, so it cannot be updated.");
        }
        E copy = copy(object);
        Object key = read(primaryKey, copy);
        synchronized (store) {
            Map<Object, RealmObject> table = store.get(object.getClass());
            if (table == null) {
                table = new LinkedHashMap<>();
                store.put(object.getClass(), table);
            }
            table.put(key, copy);
        }
        return copy;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** The rows of one model class, in the order they were first stored. */
    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        synchronized (store) {
            Map<Object, RealmObject> table = store.get(clazz);
            if (table != null) {
                for (RealmObject row : table.values()) {
                    rows.add(clazz.cast(row));
                }
            }
        }
        return rows;
    }

    static Field field(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName() + ".", e);
        }
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /** Copies every instance field; lists are copied, and the RealmObjects in them too. */
    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (Field field : object.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(object);
                if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object item : (RealmList<?>) value) {
                        list.add(item instanceof RealmObject ? copy(item) : item);
                    }
                    value = list;
                } else if (value instanceof RealmObject) {
                    value = copy(value);
                }
                field.set(copy, value);
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass().getSimpleName() + ".", e);
        }
    }
}
