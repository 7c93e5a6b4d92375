// Stand-in for Realm Java (io.realm), which ships only Android native libraries that cannot load
// on the desktop JVM under Robolectric. The process-wide in-memory store behind every Realm
// handle: the managed objects are the stored model instances themselves, kept per class in
// insertion order and keyed by their @PrimaryKey field. One write transaction at a time (a lock
// held by the writing thread); cancelTransaction restores the objects and field values that were
// there when the transaction began.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

class RealmStore {

    private static final Map<Class<?>, Map<String, Field>> sFields = new HashMap<>();

    private final ReentrantLock mWriteLock = new ReentrantLock();
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> mTables = new HashMap<>();
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> mSavedTables;
    private Map<RealmObject, Object[]> mSavedValues;

    /** The persisted fields of a model class by name: every non-static field below RealmObject. */
    static Map<String, Field> fields(Class<?> clazz) {
        synchronized (sFields) {
            Map<String, Field> fields = sFields.get(clazz);
            if (fields == null) {
                fields = new LinkedHashMap<>();
                for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        // Transient fields are kept as well, whereas Realm Java leaves transient
                        // fields out of the schema. Here they can be queried, and
                        // cancelTransaction saves and restores them like stored fields.
                        if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                            f.setAccessible(true);
                            fields.put(f.getName(), f);
                        }
                    }
                }
                sFields.put(clazz, fields);
            }
            return fields;
        }
    }

    static Field field(Class<?> clazz, String name) {
        Field f = fields(clazz).get(name);
        if (f == null) {
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
        return f;
    }

    static Object get(Object object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, String name, Object value) {
        try {
            field(object.getClass(), name).set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean isInTransaction() {
        return mWriteLock.isHeldByCurrentThread();
    }

    /**
     * Only the store's own operations call this check. Assigning a field of a managed object is a
     * plain write that is never checked, whereas Realm Java throws IllegalStateException for such
     * a change outside a write transaction.
     */
    void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    void beginTransaction() {
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        mWriteLock.lock();
        synchronized (this) {
            mSavedTables = new HashMap<>();
            mSavedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : mTables.entrySet()) {
                mSavedTables.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
                Field[] fields = fields(table.getKey()).values().toArray(new Field[0]);
                for (RealmObject object : table.getValue().values()) {
                    Object[] values = new Object[fields.length * 2];
                    for (int i = 0; i < fields.length; i++) {
                        values[2 * i] = read(fields[i], object);
                        if (values[2 * i] instanceof List) {
                            values[2 * i + 1] = new ArrayList<>((List<?>) values[2 * i]);
                        }
                    }
                    mSavedValues.put(object, values);
                }
            }
        }
    }

    void commitTransaction() {
        checkInTransaction();
        synchronized (this) {
            mSavedTables = null;
            mSavedValues = null;
        }
        mWriteLock.unlock();
    }

    @SuppressWarnings("unchecked")
    void cancelTransaction() {
        checkInTransaction();
        synchronized (this) {
            for (LinkedHashMap<Object, RealmObject> table : mTables.values()) {
                for (RealmObject object : table.values()) {
                    object.realmDeleted = true;
                }
            }
            mTables = mSavedTables;
            for (Map.Entry<RealmObject, Object[]> saved : mSavedValues.entrySet()) {
                RealmObject object = saved.getKey();
                Object[] values = saved.getValue();
                Field[] fields = fields(object.getClass()).values().toArray(new Field[0]);
                for (int i = 0; i < fields.length; i++) {
                    try {
                        fields[i].set(object, values[2 * i]);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    if (values[2 * i + 1] != null) {
                        List<Object> list = (List<Object>) values[2 * i];
                        list.clear();
                        list.addAll((List<Object>) values[2 * i + 1]);
                    }
                }
                object.realmDeleted = false;
            }
            mSavedTables = null;
            mSavedValues = null;
        }
        mWriteLock.unlock();
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates a managed object with the given primary key; list fields start as empty lists. */
    <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        Field primaryKey = null;
        for (Field f : fields(clazz).values()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                primaryKey = f;
            }
        }
        if (primaryKey == null) {
            throw new IllegalStateException("'" + clazz.getSimpleName() + "' has no primary key defined.");
        }
        try {
            synchronized (this) {
                LinkedHashMap<Object, RealmObject> table = mTables.get(clazz);
                if (table == null) {
                    table = new LinkedHashMap<>();
                    mTables.put(clazz, table);
                }
                if (table.containsKey(primaryKeyValue)) {
                    throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + primaryKeyValue);
                }
                Constructor<E> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                E object = constructor.newInstance();
                primaryKey.set(object, primaryKeyValue);
                for (Field f : fields(clazz).values()) {
                    if (f.getType() == RealmList.class && f.get(object) == null) {
                        f.set(object, new RealmList<>());
                    }
                }
                object.realmStore = this;
                object.realmKey = primaryKeyValue;
                table.put(primaryKeyValue, object);
                return object;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored objects of a class, in insertion order. */
    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> clazz) {
        LinkedHashMap<Object, RealmObject> table = mTables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>((java.util.Collection<E>) table.values());
    }

    void delete(RealmObject object) {
        checkInTransaction();
        if (object.realmStore != this || object.realmDeleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        synchronized (this) {
            mTables.get(object.getClass()).remove(object.realmKey);
            object.realmDeleted = true;
        }
    }
}
