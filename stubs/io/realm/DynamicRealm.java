// Stand-in for Realm Java (io.realm), which ships only Android native libraries that cannot load
// on the desktop JVM under Robolectric. Only the migration uses it, and the in-memory store never
// migrates (it starts empty at the current schema version), so nothing implements it.
package io.realm;

public abstract class DynamicRealm {

    public abstract RealmSchema getSchema();

    public abstract void delete(String className);
}
