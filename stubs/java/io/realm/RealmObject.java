/*
 * Stand-in for Realm's RealmObject (io.realm), written for this project (the served Realm needs an
 * Android-only native library). The base class of stored models; the in-memory Realm stores copies
 * of their non-static fields that have no @Ignore. No managed-object checks, listeners or proxies.
 */
package io.realm;

public abstract class RealmObject {
}
