// Stand-in for the interface that Realm's annotation processor generates for RealmBanner.
package io.realm;

public interface com_dorrerex_carleton_banners_realm_RealmBannerRealmProxyInterface {
    String realmGet$type();

    void realmSet$type(String value);

    byte[] realmGet$image();

    void realmSet$image(byte[] value);
}
