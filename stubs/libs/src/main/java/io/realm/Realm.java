// Stand-in for Realm Java (io.realm): Realm, a small working object store. The objects written in a
// transaction are kept in memory and, at each commit, saved to a file of that name in the app's
// files folder (the stored fields by Java serialization), so they survive a restart.
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static Context sContext;
    private static RealmConfiguration sDefaultConfiguration;
    private static final Map<String, Store> sStores = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    /** One open file: its objects and whether a write transaction is open on it. */
    static final class Store {
        final List<RealmObject> objects = new ArrayList<>();
        boolean inTransaction;
    }

    private final RealmConfiguration mConfiguration;
    final Store mStore;

    private Realm(RealmConfiguration configuration, Store store) {
        mConfiguration = configuration;
        mStore = store;
    }

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sDefaultConfiguration == null) sDefaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (sContext == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        Store store = sStores.get(sDefaultConfiguration.name);
        Realm realm = new Realm(sDefaultConfiguration, store != null ? store : new Store());
        if (store == null) {
            realm.load();
            sStores.put(sDefaultConfiguration.name, realm.mStore);
        }
        return realm;
    }

    /** Saves the transaction's changes; a failed one is dropped by reading the file again. */
    public void executeTransaction(Transaction transaction) {
        if (mStore.inTransaction) throw new IllegalStateException("The Realm is already in a write transaction");
        mStore.inTransaction = true;
        try {
            transaction.execute(this);
            save();
        } catch (RuntimeException e) {
            load();
            throw e;
        } finally {
            mStore.inTransaction = false;
        }
    }

    /**
     * Unlike Realm, which returns a new managed copy, this stub keeps and returns the same object,
     * so setting its fields later, even outside a transaction, changes the stored object and is
     * written at the next commit.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        if (!mStore.objects.contains(object)) mStore.objects.add(object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    void remove(RealmObject object) {
        checkInTransaction();
        mStore.objects.remove(object);
    }

    private void checkInTransaction() {
        if (!mStore.inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private File file() {
        return new File(sContext.getFilesDir(), mConfiguration.name);
    }

    static List<Field> storedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private void save() {
        ArrayList<Object[]> rows = new ArrayList<>();
        try {
            for (RealmObject o : mStore.objects) {
                HashMap<String, Serializable> values = new HashMap<>();
                for (Field f : storedFields(o.getClass())) values.put(f.getName(), (Serializable) f.get(o));
                rows.add(new Object[]{o.getClass().getName(), values});
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
                out.writeLong(mConfiguration.schemaVersion);
                out.writeObject(rows);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not write " + file(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        mStore.objects.clear();
        File file = file();
        if (!file.exists()) return;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // A different version always drops the file here, since the configuration does not
            // record deleteRealmIfMigrationNeeded; Realm deletes only when that option is set.
            if (in.readLong() != mConfiguration.schemaVersion) {
                in.close();
                file.delete(); // another schema version: dropped, as deleteRealmIfMigrationNeeded does
                return;
            }
            for (Object[] row : (List<Object[]>) in.readObject()) {
                Class<?> clazz = Class.forName((String) row[0], true, Realm.class.getClassLoader());
                RealmObject o = (RealmObject) clazz.newInstance();
                Map<String, Object> values = (Map<String, Object>) row[1];
                for (Field f : storedFields(clazz)) {
                    if (values.containsKey(f.getName())) f.set(o, values.get(f.getName()));
                }
                mStore.objects.add(o);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }
}
