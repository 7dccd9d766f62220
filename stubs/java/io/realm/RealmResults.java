// Stand-in for Realm's results (see Realm.java).
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed snapshot list in this stub, not live as Realm's results are.
 */
public final class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final transient Realm realm;
    private final Class<E> type;

    RealmResults(Realm realm, Class<E> type, List<E> objects) {
        super(objects);
        this.realm = realm;
        this.type = type;
    }

    public boolean deleteAllFromRealm() {
        realm.delete(type, this);
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
