// Stand-in for Realm Java (io.realm), which ships only Android native libraries that cannot load
// on the desktop JVM under Robolectric. Sort order for RealmQuery.sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
