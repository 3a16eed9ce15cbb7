// Stand-in for Realm Java (io.realm.rx): the factory interface of Realm's Rx observables.
package io.realm.rx;

public interface RxObservableFactory {
}
