// Stand-in for Realm's proxy interface (see Realm.java): the store keeps plain objects, so no
// object is ever a proxy.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
