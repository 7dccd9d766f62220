package com.privivo.dorrerex.iusask.zoomable;

import java.util.Observable;

/**
 * Pan and zoom of an image shown in a view. Pan is the image point at the view's centre, as a
 * fraction of the image's size; zoom 1 shows the whole image. Observers redraw on notifyObservers.
 */
public class ZoomState extends Observable {
    private float mZoom;
    private float mPanX;
    private float mPanY;

    public float getPanX() {
        return mPanX;
    }

    public float getPanY() {
        return mPanY;
    }

    public float getZoom() {
        return mZoom;
    }

    public void setPanX(float panX) {
        if (panX != mPanX) {
            mPanX = panX;
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != mPanY) {
            mPanY = panY;
            setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (zoom != mZoom) {
            mZoom = zoom;
            setChanged();
        }
    }

    /**
     * Horizontal zoom, relative to the view's width, for the given view-to-image aspect quotient.
     */
    public float getZoomX(float aspectQuotient) {
        return Math.min(mZoom, mZoom / aspectQuotient);
    }

    /**
     * Vertical zoom, relative to the view's height, for the given view-to-image aspect quotient.
     */
    public float getZoomY(float aspectQuotient) {
        return Math.min(mZoom, mZoom * aspectQuotient);
    }
}
