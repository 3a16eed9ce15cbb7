// Stand-in for Realm Java (io.realm): RealmQuery, a filter over the stored objects of one class.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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

    /**
     * The list is a snapshot of this moment, not kept up to date as Realm's live results are.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (RealmObject o : mRealm.mStore.objects) {
            if (o.getClass() == mClass && matches(o)) found.add(mClass.cast(o));
        }
        return new RealmResults<>(mRealm, found);
    }

    private boolean matches(RealmObject o) {
        for (Object[] c : mConditions) {
            if (!Objects.equals(RealmResults.value(o, (String) c[0]), c[1])) return false;
        }
        return true;
    }
}
