/*
 * Holds one stored banner: its category text and its image bytes, as a Realm object.
 */
package com.dorrerex.carleton.banners.realm;

import io.realm.RealmObject;
import io.realm.com_dorrerex_carleton_banners_realm_RealmBannerRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmBanner extends RealmObject
        implements com_dorrerex_carleton_banners_realm_RealmBannerRealmProxyInterface {
    private String type;
    private byte[] image;

    /**
     * Only an instance that is a RealmObjectProxy gets its object context injected; one built with
     * new stays a plain unmanaged object.
     */
    public RealmBanner(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setType(String type){
        realmSet$type(type);
    }

    public void setImage(byte[] image){
        realmSet$image(image);
    }

    public String getType(){
        return realmGet$type();
    }

    public byte[] getImage(){
        return realmGet$image();
    }

    /**
     * The public getters and setters go through these realmGet$/realmSet$ methods instead of the
     * fields, so a proxy subclass that overrides them reads and writes stored data, while a plain
     * instance just uses the fields.
     */
    @Override
    public byte[] realmGet$image(){
        return this.image;
    }

    @Override
    public String realmGet$type(){
        return this.type;
    }

    @Override
    public void realmSet$image(byte[] image){
        this.image = image;
    }

    @Override
    public void realmSet$type(String type){
        this.type = type;
    }
}
