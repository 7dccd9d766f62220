/*
 * Saves banner images in the default Realm as PNG bytes tagged with their type's server value,
 * clears them, and reads them back as bitmaps grouped by type. Each method opens its own Realm and
 * closes it before returning, and writes run inside a transaction.
 */
package com.dorrerex.carleton.banners.realm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorrerex.carleton.banners.BannerType;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealmBannerHelper {

    public static void clearBanners(){
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(RealmBanner.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public static void saveBanner(BannerType type, Bitmap bitmap){
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // createObject adds a managed object, which needs the transaction opened above; its fields
        // are set before the commit.
        RealmBanner banner = realm.createObject(RealmBanner.class);
        banner.setType(type.getServerValue());

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        banner.setImage(outputStream.toByteArray());
        realm.commitTransaction();
        realm.close();
    }

    public static Map<BannerType, List<Bitmap>> getBanners(){
        Map<BannerType, List<Bitmap>> result = new HashMap<>();
        Realm realm = Realm.getDefaultInstance();
        RealmResults<RealmBanner> results = realm.where(RealmBanner.class).findAll();
        for (RealmBanner realmBanner : results) {
            // A stored type that matches no BannerType gives null, and the HashMap keeps those
            // banners under a null key.
            BannerType type = BannerType.getType(realmBanner.getType());
            byte[] imageData = realmBanner.getImage();
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            // The first banner of a type creates its list and later ones are appended, so two rows
            // of one type give a two-bitmap list.
            if(!result.containsKey(type)) result.put(type, new ArrayList<>());
            result.get(type).add(bitmap);
        }
        // The bitmaps were decoded from the byte arrays, so they stay usable after the Realm
        // closes.
        realm.close();
        return result;
    }
}
