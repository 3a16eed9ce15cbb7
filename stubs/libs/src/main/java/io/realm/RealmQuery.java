// Stand-in for Realm Java (io.realm): RealmQuery, a filter over the stored objects of one class.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<Object[]> mConditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        mConditions.add(new Object[]{fieldName, value});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        mConditions.add(new Object[]{fieldName, value});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        mConditions.add(new Object[]{fieldName, value});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        mConditions.add(new Object[]{fieldName, value});
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (RealmObject o : mRealm.mStore.objects) {
            if (o.getClass() == mClass && matches(o)) found.add(mClass.cast(o));
        }
        return new RealmResults<>(mRealm, found);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAll().sort(fieldName, sortOrder);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    public long count() {
        return findAll().size();
    }

    private boolean matches(RealmObject o) {
        for (Object[] c : mConditions) {
            Object v = RealmResults.value(o, (String) c[0]);
            if (v instanceof Number && c[1] instanceof Number) {
                if (((Number) v).longValue() != ((Number) c[1]).longValue()) return false;
            } else if (v == null ? c[1] != null : !v.equals(c[1])) {
                return false;
            }
        }
        return true;
    }
}
