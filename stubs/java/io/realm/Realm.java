/*
 * Stand-in for the Realm mobile database (io.realm), written for this project: the served Realm
 * needs an Android-only native library and cannot run on a JVM. A small in-memory store with only
 * what the app calls: init, getInstance, write transactions (begin/commit; one writer at a time;
 * the writes become visible to others on commit), copyToRealmOrUpdate matched by the @PrimaryKey
 * field, delete of a class, where().findAll() and close. It stores copies of the objects' fields
 * (non-static, no @Ignore), keeps them as long as the process lives and writes nothing to disk.
 * No schema, migrations, notifications, managed-object proxies or thread checks.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public final class Realm {

    /** Committed objects: configuration name -> model class -> objects in insertion order. */
    private static final Map<String, Map<Class<?>, List<RealmObject>>> STORES = new HashMap<>();
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static boolean initialized;

    private final RealmConfiguration configuration;
    /** The store as this instance's open write transaction changes it; null outside a transaction. */
    private Map<Class<?>, List<RealmObject>> pending;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        initialized = true;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (Realm.class) {
            if (!initialized) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
        }
        return new Realm(configuration);
    }

    public boolean isClosed() {
        return closed;
    }

    /** Closes this instance; an open write transaction is discarded. */
    public void close() {
        if (pending != null) {
            pending = null;
            WRITE_LOCK.unlock();
        }
        closed = true;
    }

    /** Starts a write transaction, waiting while another instance has one open. */
    public void beginTransaction() {
        checkOpen();
        if (pending != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        WRITE_LOCK.lock();
        pending = new HashMap<>();
        synchronized (STORES) {
            for (Map.Entry<Class<?>, List<RealmObject>> entry : committed().entrySet()) {
                pending.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        synchronized (STORES) {
            STORES.put(configuration.getName(), pending);
        }
        pending = null;
        WRITE_LOCK.unlock();
    }

    /** Removes every stored object of the class. */
    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        pending.remove(clazz);
    }

    /**
     * Stores a copy of each object: one whose primary key equals that of a stored object of the same
     * class replaces it in place, any other is added. Returns the stored copies; a null iterable
     * stores nothing.
     */
    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        List<E> stored = new ArrayList<>();
        if (objects == null) {
            return stored;
        }
        for (E object : objects) {
            if (object == null) {
                throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
            }
            Class<?> clazz = object.getClass();
            Field primaryKey = primaryKeyField(clazz);
            E copy = copyOf(object);
            Object key = readField(primaryKey, copy);
            List<RealmObject> list = pending.get(clazz);
            if (list == null) {
                list = new ArrayList<>();
                pending.put(clazz, list);
            }
            int index = -1;
            for (int i = 0; i < list.size() && index < 0; i++) {
                if (Objects.equals(key, readField(primaryKey, list.get(i)))) {
                    index = i;
                }
            }
            if (index >= 0) {
                list.set(index, copy);
            } else {
                list.add(copy);
            }
            stored.add(copy);
        }
        return stored;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** The stored objects of a class, as this instance sees them (its own uncommitted writes included). */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> objects(Class<E> clazz) {
        checkOpen();
        List<E> result = new ArrayList<>();
        if (pending != null) {
            List<RealmObject> list = pending.get(clazz);
            if (list != null) {
                result.addAll((List<E>) (List<?>) list);
            }
        } else {
            synchronized (STORES) {
                List<RealmObject> list = committed().get(clazz);
                if (list != null) {
                    result.addAll((List<E>) (List<?>) list);
                }
            }
        }
        return result;
    }

    private Map<Class<?>, List<RealmObject>> committed() {
        Map<Class<?>, List<RealmObject>> store = STORES.get(configuration.getName());
        return store != null ? store : new HashMap<Class<?>, List<RealmObject>>();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (pending == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** The non-static, non-@Ignore fields of a model class and its superclasses below RealmObject. */
    private static List<Field> storedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Ignore.class)
                        && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field storedField(Class<?> clazz, String name) {
        for (Field field : storedFields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName() + ".");
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Field field : storedFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
    }

    static Object readField(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copyOf(E object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (Field field : storedFields(object.getClass())) {
                field.set(copy, field.get(object));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A RealmObject needs a no-argument constructor: " + object.getClass(), e);
        }
    }
}
