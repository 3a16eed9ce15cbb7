// Stand-in for Realm Java (io.realm.rx): the default RxObservableFactory.
package io.realm.rx;

public class RealmObservableFactory implements RxObservableFactory {
}
