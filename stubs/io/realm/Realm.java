// Stand-in for Realm Java (io.realm), which ships only Android native libraries that cannot load
// on the desktop JVM under Robolectric. Keeps the app's model objects in one in-memory store
// (RealmStore) per Application: Realm.init with a new application context starts an empty store,
// so each Robolectric test begins with no data. As in Realm, getDefaultInstance returns the
// calling thread's instance with a reference count; it is closed when every close() has been
// made, and closing it inside a write transaction cancels the transaction. Queries return
// snapshots taken when they run.
package io.realm;

import android.content.Context;

public class Realm {

    private static Context sContext;
    private static RealmStore sStore;
    private static final ThreadLocal<Realm> sThreadRealm = new ThreadLocal<>();

    private final RealmStore mStore;
    private int mReferenceCount;

    private Realm(RealmStore store) {
        mStore = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (application != sContext) {
            sContext = application;
            sStore = new RealmStore();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
    }

    public static Realm getDefaultInstance() {
        RealmStore store;
        synchronized (Realm.class) {
            store = sStore;
        }
        if (store == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Realm realm = threadInstance(store);
        if (realm == null) {
            realm = new Realm(store);
            sThreadRealm.set(realm);
        }
        realm.mReferenceCount++;
        return realm;
    }

    /** The calling thread's open instance on the store, or null. */
    static Realm threadInstance(RealmStore store) {
        Realm realm = sThreadRealm.get();
        return realm != null && realm.mStore == store && realm.mReferenceCount > 0 ? realm : null;
    }

    public void close() {
        if (mReferenceCount == 0) {
            return;
        }
        mReferenceCount--;
        if (mReferenceCount == 0) {
            if (mStore.isInTransaction()) {
                mStore.cancelTransaction();
            }
            if (sThreadRealm.get() == this) {
                sThreadRealm.remove();
            }
        }
    }

    public boolean isClosed() {
        return mReferenceCount == 0;
    }

    public void beginTransaction() {
        mStore.beginTransaction();
    }

    public void commitTransaction() {
        mStore.commitTransaction();
    }

    public void cancelTransaction() {
        mStore.cancelTransaction();
    }

    public boolean isInTransaction() {
        return mStore.isInTransaction();
    }

    /** Runs the transaction in a write transaction; it is cancelled if the transaction throws. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /** The store is shared by all threads, so there is never a newer version to move to. */
    public void refresh() {
        if (isInTransaction()) {
            throw new IllegalStateException("Cannot refresh a Realm instance inside a transaction.");
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(mStore, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        return mStore.createObject(clazz, primaryKeyValue);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        mStore.checkInTransaction();
        for (RealmObject object : mStore.all(clazz)) {
            mStore.delete(object);
        }
    }
}
