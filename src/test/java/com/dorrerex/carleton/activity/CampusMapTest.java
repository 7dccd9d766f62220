/*
 * Exercises the zoomable campus map. At first the picture is drawn whole and centred; a long press
 * followed by a vertical drag zooms around the pressed point; a plain drag pans; destroying the
 * activity frees the bitmap and detaches the zoom state's observers. Private fields are read by
 * reflection, and drawing goes through a Canvas subclass that records the source and target
 * rectangles of the bitmap.
 */
package com.dorrerex.carleton.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dorrerex.carleton.AppTest;
import com.dorrerex.carleton.R;
import com.privivo.dorrerex.iusask.zoomable.BasicZoomControl;
import com.privivo.dorrerex.iusask.zoomable.ZoomState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

public class CampusMapTest extends AppTest {

    private static Object field(Object object, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with no meta state; the event is recycled after
        // dispatch since obtained events come from a pool.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws the view and returns the image's part it drew and where, checking that both directions have one scale */
    private static Rect[] drawn(View view) {
        Rect[] drawn = new Rect[2];
        // Only the Rect-to-Rect overload of drawBitmap is caught, and the last call wins; if the
        // view draws some other way the array stays null and the scale line throws.
        view.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn[0] = new Rect(src);
                drawn[1] = new Rect(dst);
            }
        });
        float scale = drawn[1].width() / (float) drawn[0].width();
        // Horizontal and vertical scale must agree within one percent, so the picture is never
        // stretched.
        assertEquals(scale, drawn[1].height() / (float) drawn[0].height(), scale * .01);
        return drawn;
    }

    @Test
    public void aLongPressZoomsAndADragPans() throws Exception {
        ActivityController<CampusMapActivity> controller = Robolectric.buildActivity(CampusMapActivity.class).setup().visible();
        CampusMapActivity activity = controller.get();
        View view = activity.findViewById(R.id.zoomview);
        ZoomState state = ((BasicZoomControl) field(activity, "mZoomControl")).getZoomState();
        assertEquals(1f, state.getZoom(), 0);
        assertEquals(.5f, state.getPanX(), 0);
        assertEquals(.5f, state.getPanY(), 0);
        assertTrue(state.countObservers() > 0);

        float width = view.getWidth();
        float height = view.getHeight();
        Rect[] whole = drawn(view);
        // At zoom 1 the whole 800 by 600 picture is the source; it fills the width and is centred
        // vertically, with top and bottom margins equal to within 2 pixels.
        assertEquals(new Rect(0, 0, 800, 600), whole[0]);
        assertEquals(0, whole[1].left);
        assertEquals(width, whole[1].right, 0);
        assertEquals(height - whole[1].bottom, whole[1].top, 2);
        touch(view, MotionEvent.ACTION_DOWN, width / 4, height / 4);
        // Advancing the main looper past the long-press timeout lets the long press fire while the
        // finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        touch(view, MotionEvent.ACTION_MOVE, width / 4, 0);
        touch(view, MotionEvent.ACTION_UP, width / 4, 0);
        // Dragging from a quarter of the height up to the top after the long press gives a zoom of
        // 20 to the quarter power, about 2.115, and moves the pan toward the pressed corner.
        assertEquals(Math.pow(20, .25), state.getZoom(), 1e-4);
        assertTrue(state.getPanX() < .5f && state.getPanY() < .5f);

        float panX = state.getPanX();
        float panY = state.getPanY();
        touch(view, MotionEvent.ACTION_DOWN, width / 2, height / 2);
        // The finger moves up and left in two steps, 50 pixels and then 10 more; the view follows
        // it, so both pan values grow.
        touch(view, MotionEvent.ACTION_MOVE, width / 2 - 50, height / 2 - 50);
        touch(view, MotionEvent.ACTION_MOVE, width / 2 - 60, height / 2 - 60);
        touch(view, MotionEvent.ACTION_UP, width / 2 - 60, height / 2 - 60);
        assertEquals(Math.pow(20, .25), state.getZoom(), 1e-4);
        assertTrue(state.getPanX() > panX && state.getPanY() > panY);
        drawn(view);

        Bitmap image = (Bitmap) field(activity, "mBitmap");
        // Destroying the activity must recycle the bitmap and remove every observer from the zoom
        // state.
        controller.pause().stop().destroy();
        assertTrue(image.isRecycled());
        assertEquals(0, state.countObservers());
    }
}
