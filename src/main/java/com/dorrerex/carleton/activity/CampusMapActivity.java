/*
 * Decodes the full-sized campus map drawable into a bitmap and shows it in a zoomable, pannable
 * view. A BasicZoomControl owns the zoom state: the view displays that state and the long-press
 * listener changes it through touch. onCreate wires the three together and starts centered and
 * fully zoomed out. onDestroy frees the bitmap and unhooks the listener and the state's observers.
 */
package com.dorrerex.carleton.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrerex.carleton.R;
import com.privivo.dorrerex.iusask.zoomable.BasicZoomControl;
import com.privivo.dorrerex.iusask.zoomable.ImageZoomView;
import com.privivo.dorrerex.iusask.zoomable.LongPressZoomListener;

/**
 * A simple activity used to show the full-sized campus map image with zoom and pan.
 */
public class CampusMapActivity extends AppCompatActivity
{
   private ImageZoomView mZoomView;
   private Bitmap mBitmap;
   private BasicZoomControl mZoomControl;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.c_map);

      // Created first because the view is handed this control's state object, so the control and
      // the view share one zoom state.
      mZoomControl = new BasicZoomControl();
      mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.full_sized_campus_map);
      LongPressZoomListener mZoomListener = new LongPressZoomListener(this);
      mZoomListener.setZoomControl(mZoomControl);

      mZoomView = findViewById(R.id.zoomview);
      mZoomView.setZoomState(mZoomControl.getZoomState());
      mZoomView.setImage(mBitmap);
      mZoomView.setOnTouchListener(mZoomListener);
      // Read only after setImage, so the quotient comes from the view with its bitmap already set.
      mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());
      resetZoomState();
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      // Frees the bitmap's pixel memory, so the view must not draw this bitmap after this point.
      mBitmap.recycle();
      mZoomView.setOnTouchListener(null);
      // Drops the state's observers so the shared zoom state no longer holds on to the destroyed
      // view.
      mZoomControl.getZoomState().deleteObservers();
   }

   /**
    * Reset the zoom screen so that it is centered and zoomed out entirely.
    */
   private void resetZoomState()
   {
      mZoomControl.getZoomState().setPanX(0.5f);
      mZoomControl.getZoomState().setPanY(0.5f);
      mZoomControl.getZoomState().setZoom(1f);
      // Sends the three new values to the observers in one notification, after all of them are
      // set.
      mZoomControl.getZoomState().notifyObservers();
   }
}
