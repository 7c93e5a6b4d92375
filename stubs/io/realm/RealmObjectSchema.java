// Stand-in for Realm Java (io.realm), which ships only Android native libraries that cannot load
// on the desktop JVM under Robolectric. Only the migration uses it, and the in-memory store never
// migrates, so nothing implements it.
package io.realm;

public abstract class RealmObjectSchema {

    public abstract RealmObjectSchema addField(String fieldName, Class<?> fieldType);

    public abstract RealmObjectSchema addPrimaryKey(String fieldName);

    public abstract RealmObjectSchema removePrimaryKey();

    public abstract RealmObjectSchema removeField(String fieldName);

    public abstract RealmObjectSchema renameField(String currentFieldName, String newFieldName);

    public abstract RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema);

    public abstract RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema);

    public abstract RealmObjectSchema transform(Function function);

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
