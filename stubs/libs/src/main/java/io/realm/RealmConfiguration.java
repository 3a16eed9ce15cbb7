// Stand-in for Realm Java (io.realm): RealmConfiguration and its Builder (the calls App makes).
package io.realm;

import io.realm.rx.RxObservableFactory;

public class RealmConfiguration {
    final String name = "default.realm";
    final long schemaVersion;

    RealmConfiguration(Builder b) {
        schemaVersion = b.schemaVersion;
    }

    public static class Builder {
        private long schemaVersion;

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
