// Stand-in for Realm Java (io.realm), which ships only Android native libraries that cannot load
// on the desktop JVM under Robolectric. The in-memory store keeps the model instances themselves,
// so no proxy class implements this; it exists for the models' constructor check.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
