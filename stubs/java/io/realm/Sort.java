/*
 * Stand-in for Realm's Sort (io.realm), written for this project (the served Realm needs an
 * Android-only native library): the order RealmResults.sort uses.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
