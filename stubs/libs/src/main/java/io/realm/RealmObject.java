// Stand-in for Realm Java (io.realm): RealmObject, the base of the stored model classes. Its fields
// (those of the subclasses, not static or transient) are what the stand-in Realm stores.
package io.realm;

public abstract class RealmObject {
}
