// Stand-in for Realm's configuration (see Realm.java): the file name.
package io.realm;

public final class RealmConfiguration {
    private final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    public static final class Builder {
        public RealmConfiguration build() {
            return new RealmConfiguration("default.realm");
        }
    }
}
