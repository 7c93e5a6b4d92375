// Stand-in for Realm Java (io.realm), which ships only Android native libraries that cannot load
// on the desktop JVM under Robolectric. Only the migration uses it, and the in-memory store never
// migrates, so nothing implements it.
package io.realm;

public abstract class RealmSchema {

    public abstract RealmObjectSchema get(String className);

    public abstract RealmObjectSchema create(String className);

    public abstract boolean contains(String className);

    public abstract void remove(String className);
}
