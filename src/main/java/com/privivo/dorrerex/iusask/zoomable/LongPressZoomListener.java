/*
 * Turns one-finger touches into pan or zoom commands for a zoom control. Each press starts a
 * delayed task; if it fires before the finger leaves the touch slop, the mode becomes zoom and the
 * device vibrates, while leaving the slop first cancels the task and selects pan. Move events then
 * send view-relative deltas to the zoom control, and any other action cancels the pending task and
 * resets the mode. A zoom control must be set before a gesture reaches pan or zoom mode.
 */
package com.privivo.dorrerex.iusask.zoomable;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A {@link View.OnTouchListener} which detects user gestures and notifies a
 * {@link BasicZoomControl} accordingly. A long press by the user activates
 * the zoom mode. Moving the finger up and down then either zooms in or out.
 * When zoom mode is not active, moving the finger affects panning instead.
 */
public class LongPressZoomListener implements View.OnTouchListener {

    public enum Mode {
        PAN, ZOOM, UNDEFINED
    }

    private BasicZoomControl mZoomControl;
    private final Vibrator mVibrator;

    private Mode mMode = Mode.UNDEFINED;

    /**
     * Last seen touch position, updated after every move so deltas are per event.
     */
    private float mX;
    private float mY;
    
    /**
     * Where the gesture began; the slop test and the zoom centre use this point.
     */
    private float mDownX;
    private float mDownY;

    private final int mLongPressTimeout;
    private final int mScaledTouchSlop;

    private final Runnable mLongPressRunnable = new Runnable() {
        private static final long VIBRATE_TIME = 50;
        
        @Override
        public void run() {
            mMode = Mode.ZOOM;
            mVibrator.vibrate(VIBRATE_TIME);
        }
    };

    public LongPressZoomListener(Context context) {
        mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mScaledTouchSlop = configuration.getScaledTouchSlop();
        mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void setZoomControl(BasicZoomControl zoomControl) {
        mZoomControl = zoomControl;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        int action = e.getAction();
        float x = e.getX();
        float y = e.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            v.postDelayed(mLongPressRunnable, mLongPressTimeout);
            mX = mDownX = x;
            mY = mDownY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = (x - mX) / v.getWidth();
            float dy = (y - mY) / v.getHeight();
            if (mMode == Mode.ZOOM) {
                // Deltas are fractions of the view size, so each move multiplies the zoom by 20 to
                // the power of minus dy: moving up half the view height gives about 4.47, and
                // moving down shrinks it.
                float zoomFactor = (float)Math.pow(20, -dy);
                mZoomControl.zoom(zoomFactor, mDownX / v.getWidth(), mDownY / v.getHeight());
            } else if (mMode == Mode.PAN) {
                // Signs are flipped so the content follows the finger.
                mZoomControl.pan(-dx, -dy);
            } else {
                float deltaX = mDownX - x;
                float deltaY = mDownY - y;
                float distance = (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                // Distance is measured from the down point, so slow drifting still leaves the slop
                // and selects pan.
                if (distance >= mScaledTouchSlop) {
                    v.removeCallbacks(mLongPressRunnable);
                    mMode = Mode.PAN;
                }
            }
            mX = x;
            mY = y;
            break;
        default:
            v.removeCallbacks(mLongPressRunnable);
            mMode = Mode.UNDEFINED;
            break;
        }

        // Consuming every event, including the down, keeps the following move and up events of the
        // gesture coming to this listener.
        return true;
    }
}
