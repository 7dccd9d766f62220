package com.dorrerex.carleton.banners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.banners.realm.RealmBannerHelper;
import com.dorrerex.carleton.network.ImageDownloader;
import com.dorrerex.carleton.network.NetworkInstance;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import timber.log.Timber;

/**
 * Process-wide holder of banner bitmaps per BannerType; each type's banner is chosen once and then
 * reused.
 */
public class BannerManager {

    private static BannerManager instance;

    /**
     * List of default images from res/drawable, to be used when no banners are stored
     */
    private final List<Integer> defaultImageIds;

    /**
     * Each banner type has a list of downloaded images
     */
    private final Map<BannerType, List<Bitmap>> storedBanners;

    /**
     * Keeps track of current banners being displayed. Only one banner per banner type will be displayed.
     */
    private final Map<BannerType, Bitmap> displayedBanners;

    /**
     * Creating the instance loads stored banners and starts a server refresh.
     */
    public static BannerManager getInstance(){
        if(instance == null) instance = new BannerManager();
        return instance;
    }

    private BannerManager(){
        defaultImageIds = new ArrayList<>();
        defaultImageIds.add(R.drawable.image_carleton_1);
        defaultImageIds.add(R.drawable.image_carleton_2);
        defaultImageIds.add(R.drawable.image_carleton_3);
        defaultImageIds.add(R.drawable.image_carleton_4);
        defaultImageIds.add(R.drawable.image_carleton_5);

        storedBanners = RealmBannerHelper.getBanners();
        displayedBanners = new HashMap<>();

        // storedBanners is final and assigned only above, and the refresh never touches it, so
        // fetched images do not reach this instance's map.
        updateBannersFromServer();
    }

    /**
     * Fetches data from server to replace local storage.
     * This will load up to three images for the three different banner types.
     */
    private void updateBannersFromServer() {
        // Fetch banners from the server, and replace all old banners with the new values.
        NetworkInstance.STUDENTS_JSON_API.getBanners()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bannersResponse -> {
                    // Runs on the main thread. All stored banners are cleared first, so a type
                    // whose URL list is empty is left with none.
                    RealmBannerHelper.clearBanners();
                    CarletonApplication context = CarletonApplication.getInstance();

                    List<String> campusImages = bannersResponse.banners.campusBanner.urls;
                    List<String> academicsImages = bannersResponse.banners.academicsBanner.urls;
                    List<String> safetyImages = bannersResponse.banners.safetyBanner.urls;

                    // Only the first URL of each type is saved.
                    if (!campusImages.isEmpty())
                        ImageDownloader.saveImage(context, BannerType.CAMPUS, campusImages.get(0));
                    if (!academicsImages.isEmpty())
                        ImageDownloader.saveImage(context, BannerType.ACADEMICS, academicsImages.get(0));
                    if (!safetyImages.isEmpty())
                        ImageDownloader.saveImage(context, BannerType.SAFETY, safetyImages.get(0));
                },
                error -> Timber.e(error));
    }

    /**
     * Will try to return a stored banner if available, or will load up a default drawable for the
     * current banner type.
     * @param type : The current banner type
     * @return A bitmap of the image to be displayed
     */
    public Bitmap getBanner(BannerType type){
        // A type keeps returning the same bitmap once one has been chosen.
        if(displayedBanners.get(type) != null) return displayedBanners.get(type);

        Bitmap result = getNewBanner(type);
        displayedBanners.put(type, result);
        return result;
    }

    /**
     * Loads a random stored banner, or a default drawable that has not been used yet
     * @param type : The banner type
     * @return A new banner bitmap to be displayed
     */
    private Bitmap getNewBanner(BannerType type){
        Random random = new Random();
        Bitmap result;
        // getBanners only creates a key together with a bitmap, so the list is non-empty and
        // nextInt gets a positive bound.
        if(storedBanners.containsKey(type)){
            List<Bitmap> bitmapList = storedBanners.get(type);
            result = bitmapList.get(random.nextInt(bitmapList.size()));
        } else{
            // load up a default banner drawable and remove it from list, so it doesn't get repeated
            int index = random.nextInt(defaultImageIds.size());
            int imageId = defaultImageIds.get(index);
            defaultImageIds.remove(index);

            result = BitmapFactory.decodeResource(CarletonApplication.getInstance().getResources(), imageId);
        }
        return result;
    }
}
