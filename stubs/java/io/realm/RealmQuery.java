/*
 * Stand-in for Realm's RealmQuery (io.realm), written for this project (the served Realm needs an
 * Android-only native library). Only findAll(), which the app uses; no conditions.
 */
package io.realm;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** All stored objects of the class, in insertion order. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm.objects(clazz));
    }
}
