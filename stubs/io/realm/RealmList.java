// Stand-in for Realm Java (io.realm), which ships only Android native libraries that cannot load
// on the desktop JVM under Robolectric. A model's list of linked objects: the stored objects hold
// the list itself, so it is a plain ordered list.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
