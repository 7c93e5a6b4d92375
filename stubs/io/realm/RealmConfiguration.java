// Stand-in for Realm Java (io.realm), which ships only Android native libraries that cannot load
// on the desktop JVM under Robolectric. The store is in memory, so the file name, schema version,
// compaction and migration settings have nothing to act on: a fresh store is always at the
// configured version. Writes are allowed on every thread.
package io.realm;

public class RealmConfiguration {

    public static class Builder {

        public Builder name(String filename) {
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder compactOnLaunch() {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allowWritesOnUiThread) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
