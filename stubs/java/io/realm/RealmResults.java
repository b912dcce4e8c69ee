/*
 * Stand-in for Realm's RealmResults (io.realm), written for this project (the served Realm needs an
 * Android-only native library). A read-only list of query results; unlike Realm's it is a snapshot
 * taken when the query ran and does not update itself after later writes.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /**
     * Returns these results sorted by the named field (a stored field of Comparable type); null
     * values come first in ascending order. Equal values keep their order.
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        List<E> sorted = new ArrayList<>(objects);
        if (!sorted.isEmpty()) {
            final Field field = Realm.storedField(sorted.get(0).getClass(), fieldName);
            Comparator<E> comparator = new Comparator<E>() {
                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public int compare(E a, E b) {
                    Comparable x = (Comparable) Realm.readField(field, a);
                    Comparable y = (Comparable) Realm.readField(field, b);
                    if (x == null || y == null) {
                        return x == y ? 0 : (x == null ? -1 : 1);
                    }
                    return x.compareTo(y);
                }
            };
            Collections.sort(sorted, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
        }
        return new RealmResults<>(sorted);
    }
}
