// Stand-in for Realm's query (see Realm.java): all objects of one class.
package io.realm;

public final class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> type;

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, type, realm.all(type));
    }
}
