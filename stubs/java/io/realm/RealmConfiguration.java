/*
 * Stand-in for Realm's RealmConfiguration (io.realm), written for this project (the served Realm
 * needs an Android-only native library). Names the in-memory store a Realm opens; only the default
 * configuration the app builds exists (no name, schema, migration or encryption options).
 */
package io.realm;

public final class RealmConfiguration {

    private static final String DEFAULT_NAME = "default.realm";

    private final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    public static class Builder {

        public RealmConfiguration build() {
            return new RealmConfiguration(DEFAULT_NAME);
        }
    }
}
