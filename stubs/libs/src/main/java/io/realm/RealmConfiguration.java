// Stand-in for Realm Java (io.realm): RealmConfiguration and its Builder (the calls App makes).
package io.realm;

import io.realm.rx.RxObservableFactory;

public class RealmConfiguration {
    final String name;
    final long schemaVersion;

    RealmConfiguration(Builder b) {
        name = b.name;
        schemaVersion = b.schemaVersion;
    }

    public static class Builder {
        private String name = Realm.DEFAULT_REALM_NAME;
        private long schemaVersion;

        public Builder name(String filename) {
            name = filename;
            return this;
        }

        /** Modules name the stored classes; this stand-in stores every RealmObject class. */
        public Builder modules(Object baseModule, Object... additionalModules) {
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        /** No observables are made by this stand-in. */
        public Builder rxFactory(RxObservableFactory factory) {
            return this;
        }

        /** A file of another schema version is dropped when opened. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
