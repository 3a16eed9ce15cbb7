// Stand-in for Realm Java (io.realm): RealmResults, the list a query finds.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.List;

/**
 * Serves a query's found objects from the list it was given, and reads a stored field by name
 * through Realm's stored-field list.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm mRealm;
    private final List<E> mItems;

    RealmResults(Realm realm, List<E> items) {
        mRealm = realm;
        mItems = items;
    }

    @Override
    public E get(int location) {
        return mItems.get(location);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    public boolean deleteAllFromRealm() {
        for (E e : mItems) mRealm.remove(e);
        boolean any = !mItems.isEmpty();
        mItems.clear();
        return any;
    }

    static Object value(RealmObject o, String fieldName) {
        for (Field f : Realm.storedFields(o.getClass())) {
            if (f.getName().equals(fieldName)) {
                try {
                    return f.get(o);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        throw new IllegalArgumentException("Field not found: " + fieldName);
    }
}
