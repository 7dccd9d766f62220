// Stand-in for Realm (its native library does not load on the JVM): a small object store that
// keeps every object's fields in memory and writes them to a file in the app's files folder at
// each commit, so they are there again at the next app start.
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Realm {
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;
    /** Objects of each class, by class name */
    private static Map<String, List<RealmObject>> objects;

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        objects = null;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("Call Realm.init and setDefaultConfiguration first");
        if (objects == null) objects = load();
        return new Realm();
    }

    private static File file() {
        return new File(filesDir, defaultConfiguration.getName());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<RealmObject>> load() {
        Map<String, List<RealmObject>> loaded = new HashMap<>();
        if (!file().exists()) return loaded;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()))) {
            Map<String, List<HashMap<String, Serializable>>> stored = (Map<String, List<HashMap<String, Serializable>>>) in.readObject();
            for (Map.Entry<String, List<HashMap<String, Serializable>>> entry : stored.entrySet()) {
                Class<?> type = Class.forName(entry.getKey());
                List<RealmObject> list = new ArrayList<>();
                for (Map<String, Serializable> values : entry.getValue()) {
                    RealmObject object = (RealmObject) type.getDeclaredConstructor().newInstance();
                    for (Field field : fields(type)) field.set(object, values.get(field.getName()));
                    list.add(object);
                }
                loaded.put(entry.getKey(), list);
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + file(), e);
        }
        return loaded;
    }

    private static void save() {
        HashMap<String, List<HashMap<String, Serializable>>> stored = new HashMap<>();
        try {
            for (Map.Entry<String, List<RealmObject>> entry : objects.entrySet()) {
                List<HashMap<String, Serializable>> list = new ArrayList<>();
                for (RealmObject object : entry.getValue()) {
                    HashMap<String, Serializable> values = new HashMap<>();
                    for (Field field : fields(object.getClass())) values.put(field.getName(), (Serializable) field.get(object));
                    list.add(values);
                }
                stored.put(entry.getKey(), list);
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
                out.writeObject(stored);
            }
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot write " + file(), e);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private boolean inTransaction;

    private Realm() {
    }

    private void checkTransaction() {
        if (!inTransaction) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
    }

    /**
     * Only sets the flag in this stub: nothing blocks other writers and a nested begin is not
     * refused, unlike Realm, which waits for other write transactions and throws when one is
     * already open on this instance.
     */
    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        checkTransaction();
        synchronized (Realm.class) {
            save();
        }
        inTransaction = false;
    }

    /**
     * Does nothing in this stub, whereas Realm counts open instances and releases the file at the
     * last close.
     */
    public void close() {
    }

    /**
     * Returns a plain object in this stub: setting its fields is not checked for a transaction,
     * and the new values reach the file only at a later commit, unlike Realm's managed objects.
     */
    public <E extends RealmObject> E createObject(Class<E> type) {
        checkTransaction();
        try {
            E object = type.getDeclaredConstructor().newInstance();
            synchronized (Realm.class) {
                objects.computeIfAbsent(type.getName(), name -> new ArrayList<>()).add(object);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(this, type);
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> all(Class<E> type) {
        synchronized (Realm.class) {
            // A copy of the list at the moment of the call, so the results do not follow later
            // changes, unlike Realm's live results.
            return new ArrayList<>((List<E>) objects.getOrDefault(type.getName(), new ArrayList<>()));
        }
    }

    void delete(Class<?> type, List<? extends RealmObject> toDelete) {
        checkTransaction();
        synchronized (Realm.class) {
            List<RealmObject> list = objects.get(type.getName());
            if (list != null) list.removeAll(toDelete);
        }
    }
}
