// Stand-in for Realm Java (io.realm), which ships only Android native libraries that cannot load
// on the desktop JVM under Robolectric. The objects a RealmQuery found, in order, as taken when the
// query ran (the app queries again to see later changes). Read-only, like Realm's results.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmStore mStore;
    private final List<E> mObjects;

    RealmResults(RealmStore store, List<E> objects) {
        mStore = store;
        mObjects = objects;
    }

    @Override
    public E get(int location) {
        return mObjects.get(location);
    }

    @Override
    public int size() {
        return mObjects.size();
    }

    /** Sets the field to the value on every object; must run in a write transaction. */
    public void setValue(String fieldName, Object value) {
        mStore.checkInTransaction();
        for (E object : mObjects) {
            RealmStore.set(object, fieldName, value);
        }
    }

    /** Deletes every object from the store and empties the results; must run in a write transaction. */
    public boolean deleteAllFromRealm() {
        mStore.checkInTransaction();
        for (E object : mObjects) {
            if (object.isValid()) {
                mStore.delete(object);
            }
        }
        boolean deleted = !mObjects.isEmpty();
        mObjects.clear();
        return deleted;
    }
}
