package com.privivo.dorrerex.iusask.zoomable;

import java.util.Observable;
import java.util.Observer;

/**
 * Changes a ZoomState by zooming around a point and by panning, keeping zoom between 1 and
 * MAX_ZOOM and the image over the view where it is larger than the view.
 */
public class BasicZoomControl implements Observer {

    private static final float MIN_ZOOM = 1;
    private static final float MAX_ZOOM = 16;

    private final ZoomState mState = new ZoomState();
    private AspectQuotient mAspectQuotient;

    public ZoomState getZoomState() {
        return mState;
    }

    public void setAspectQuotient(AspectQuotient aspectQuotient) {
        if (mAspectQuotient != null) {
            mAspectQuotient.deleteObserver(this);
        }
        mAspectQuotient = aspectQuotient;
        mAspectQuotient.addObserver(this);
    }

    /**
     * Multiplies the zoom by f, keeping the image point under (x, y) in place; x and y are
     * fractions of the view's size.
     */
    public void zoom(float f, float x, float y) {
        float aspectQuotient = mAspectQuotient.get();
        float previousZoomX = mState.getZoomX(aspectQuotient);
        float previousZoomY = mState.getZoomY(aspectQuotient);

        mState.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mState.getZoom() * f)));

        float zoomX = mState.getZoomX(aspectQuotient);
        float zoomY = mState.getZoomY(aspectQuotient);
        mState.setPanX(mState.getPanX() + (x - .5f) * (1f / previousZoomX - 1f / zoomX));
        mState.setPanY(mState.getPanY() + (y - .5f) * (1f / previousZoomY - 1f / zoomY));

        limitPan();
        mState.notifyObservers();
    }

    /**
     * Moves the view over the image by dx and dy, as fractions of the view's size.
     */
    public void pan(float dx, float dy) {
        float aspectQuotient = mAspectQuotient.get();
        mState.setPanX(mState.getPanX() + dx / mState.getZoomX(aspectQuotient));
        mState.setPanY(mState.getPanY() + dy / mState.getZoomY(aspectQuotient));
        limitPan();
        mState.notifyObservers();
    }

    private void limitPan() {
        float aspectQuotient = mAspectQuotient.get();
        mState.setPanX(limit(mState.getPanX(), mState.getZoomX(aspectQuotient)));
        mState.setPanY(limit(mState.getPanY(), mState.getZoomY(aspectQuotient)));
    }

    /**
     * Where the image is wider than the view (zoom over 1), its edges may not come inside the
     * view; where it is narrower, it stays centred.
     */
    private static float limit(float pan, float zoom) {
        float half = .5f / zoom;
        if (zoom < 1) {
            return .5f;
        }
        return Math.max(half, Math.min(1 - half, pan));
    }

    @Override
    public void update(Observable observable, Object data) {
        limitPan();
        mState.notifyObservers();
    }
}
