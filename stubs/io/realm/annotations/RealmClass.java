/*
 * Stand-in for Realm Java's @RealmClass. The served Realm loads a native library built for
 * Android devices, which a desktop JVM can't load. It only marks a model class; the in-memory
 * store treats every RealmObject subclass alike.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmClass {
}
