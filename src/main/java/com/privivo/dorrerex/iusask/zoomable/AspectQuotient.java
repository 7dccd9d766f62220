/*
 * Stores the view's aspect ratio divided by the image's; a 200x100 image in a 100x100 view gives
 * 1.0 / 2.0 = 0.5.
 */
package com.privivo.dorrerex.iusask.zoomable;

import java.util.Observable;

public class AspectQuotient extends Observable {
    private float mAspectQuotient;
    
    public float get() {
        return mAspectQuotient;
    }
    
    public void updateAspectQuotient(float imageWidth, float imageHeight, float viewWidth, float viewHeight) {
        float aspectImage = imageWidth / imageHeight;
        float aspectView = viewWidth / viewHeight;
        float aspect = aspectView / aspectImage;
        
        // Only a new value flags the observable as changed; observers hear of it when
        // notifyObservers is called.
        if (aspect != mAspectQuotient) {
            mAspectQuotient = aspect;
            setChanged();
        }
    }
}
