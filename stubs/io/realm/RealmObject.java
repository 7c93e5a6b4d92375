// Stand-in for Realm Java (io.realm), which ships only Android native libraries that cannot load
// on the desktop JVM under Robolectric. A managed object is the stored model instance itself
// (created by Realm.createObject), so plain field writes on it persist; deleting it from the
// store makes it invalid.
package io.realm;

public abstract class RealmObject {

    RealmStore realmStore;
    Object realmKey;
    boolean realmDeleted;

    /** The calling thread's open Realm on the store this object lives in. */
    public Realm getRealm() {
        if (realmStore == null) {
            return null;
        }
        Realm realm = Realm.threadInstance(realmStore);
        if (realm == null) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        return realm;
    }

    public boolean isValid() {
        return !realmDeleted;
    }

    public void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realmStore.delete(this);
    }
}
