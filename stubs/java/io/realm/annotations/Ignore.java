/*
 * Stand-in for Realm's @Ignore (io.realm.annotations), written for this project (the served Realm
 * needs an Android-only native library). A field marked with it is not stored: Realm copies leave it
 * at its default value.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
