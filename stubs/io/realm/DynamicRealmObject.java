// Stand-in for Realm Java (io.realm), which ships only Android native libraries that cannot load
// on the desktop JVM under Robolectric. Only the migration uses it, and the in-memory store never
// migrates, so nothing implements it.
package io.realm;

public abstract class DynamicRealmObject {

    public abstract String getString(String fieldName);

    public abstract DynamicRealmObject getObject(String fieldName);

    public abstract RealmList<DynamicRealmObject> getList(String fieldName);

    public abstract void setString(String fieldName, String value);

    public abstract void setBoolean(String fieldName, boolean value);

    public abstract void setInt(String fieldName, int value);

    public abstract void setLong(String fieldName, long value);
}
