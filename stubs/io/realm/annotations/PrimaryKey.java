/*
 * Stand-in for Realm Java's @PrimaryKey. The served Realm loads a native library built for
 * Android devices, which a desktop JVM can't load. This marks the field the in-memory store
 * (io.realm.Realm) keys its rows by; it is kept at run time so the store can find it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
