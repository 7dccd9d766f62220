/*
 * Given a bitmap and a shared ZoomState, onDraw turns the state's pan and zoom into a source
 * rectangle in bitmap pixels and a destination rectangle in view pixels. The view observes the
 * ZoomState and redraws whenever it is notified. The view owns an AspectQuotient, recomputed when
 * a bitmap is set or layout runs, and exposes it so a zoom control can observe it. Nothing is
 * drawn until there is an unrecycled bitmap, a state and a non-zero size.
 */
package com.privivo.dorrerex.iusask.zoomable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws the part of a bitmap that its ZoomState selects, and redraws whenever that state changes.
 */
public class ImageZoomView extends View implements Observer {

    /**
     * Bitmap filtering smooths the pixels when the source is scaled up or down.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mRectSrc = new Rect();
    private final Rect mRectDst = new Rect();
    /**
     * Handed out through getAspectQuotient; both its value and its observers are updated in
     * updateAspectQuotient.
     */
    private final AspectQuotient mAspectQuotient = new AspectQuotient();

    private Bitmap mBitmap;
    private ZoomState mState;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        updateAspectQuotient();
        invalidate();
    }

    public void setZoomState(ZoomState state) {
        if (mState != null) {
            // Stops listening to the old state so its changes no longer redraw this view.
            mState.deleteObserver(this);
        }
        mState = state;
        mState.addObserver(this);
        invalidate();
    }

    public AspectQuotient getAspectQuotient() {
        return mAspectQuotient;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero width or height would leave nothing to draw and would divide by zero in the zoom
        // factors below.
        if (mBitmap == null || mBitmap.isRecycled() || mState == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float aspectQuotient = mAspectQuotient.get();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int bitmapWidth = mBitmap.getWidth();
        int bitmapHeight = mBitmap.getHeight();

        // Pixels of the view per pixel of the bitmap
        float zoomX = mState.getZoomX(aspectQuotient) * viewWidth / bitmapWidth;
        float zoomY = mState.getZoomY(aspectQuotient) * viewHeight / bitmapHeight;

        // Example: a 400x400 view and an 800x800 bitmap. A state zoomX of 1 gives 0.5 view pixels
        // per bitmap pixel, so at pan 0.5 the source runs from 400-400=0 to 0+400/0.5=800, the
        // whole bitmap. A state zoomX of 2 gives 1.0, so the source runs from 200 to 600, the
        // centre half.
        mRectSrc.left = (int) (mState.getPanX() * bitmapWidth - viewWidth / (zoomX * 2));
        mRectSrc.top = (int) (mState.getPanY() * bitmapHeight - viewHeight / (zoomY * 2));
        mRectSrc.right = (int) (mRectSrc.left + viewWidth / zoomX);
        mRectSrc.bottom = (int) (mRectSrc.top + viewHeight / zoomY);
        mRectDst.set(0, 0, viewWidth, viewHeight);

        // Where the selection reaches past the bitmap, draw only the bitmap's part
        if (mRectSrc.left < 0) {
            // Moves the destination edge by the cut-off amount in view pixels. For example, a
            // source left of -100 at 0.5 view pixels per bitmap pixel starts drawing 50 pixels in.
            // The result is truncated to an int.
            mRectDst.left += -mRectSrc.left * zoomX;
            mRectSrc.left = 0;
        }
        if (mRectSrc.right > bitmapWidth) {
            mRectDst.right -= (mRectSrc.right - bitmapWidth) * zoomX;
            mRectSrc.right = bitmapWidth;
        }
        if (mRectSrc.top < 0) {
            mRectDst.top += -mRectSrc.top * zoomY;
            mRectSrc.top = 0;
        }
        if (mRectSrc.bottom > bitmapHeight) {
            mRectDst.bottom -= (mRectSrc.bottom - bitmapHeight) * zoomY;
            mRectSrc.bottom = bitmapHeight;
        }
        canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only after layout is the view's size known; a bitmap set before the first layout gets
        // its quotient here.
        updateAspectQuotient();
    }

    private void updateAspectQuotient() {
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
            mAspectQuotient.updateAspectQuotient(mBitmap.getWidth(), mBitmap.getHeight(), getWidth(), getHeight());
            // Tells the quotient's observers that it may have changed, so they can act on it, for
            // example by re-limiting the pan.
            mAspectQuotient.notifyObservers();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only schedules a redraw; onDraw reads the state's current values when it runs.
        invalidate();
    }
}
