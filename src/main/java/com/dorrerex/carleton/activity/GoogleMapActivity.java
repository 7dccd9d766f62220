/*
 * Shows a map centered on a building chosen through intent extras, or on a default campus point
 * when no known building is given. onCreate reads the extras and asks for fine location. Map
 * loading starts only in onRequestPermissionsResult, whether the permission was granted or not.
 * onMapReady stores the map, turns on the my-location layer when allowed, wires the satellite
 * toggle, and then either marks the building through showBuilding or animates to the default
 * point. The map field set there is also read by the toggle listener.
 */
package com.dorrerex.carleton.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.AppConsts;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pi.general.PermissionRequester;

/**
 * This class displays google maps for the app at a specified location.
 */
public class GoogleMapActivity extends AppCompatActivity implements OnMapReadyCallback
{
   /**
    * Used both for the building view and for the default view.
    */
   private static final int DEFAULT_ZOOM_LEVEL = 17;

   private static final LatLng CARLETON_E6 = new LatLng(45.384524, -75.697063);

   // These extras allow you to ask GoogleMapActivity to display particular locations,
   // by id (see AppConsts.buildingTable) or by name
   public static final String LOCATION_ID_EXTRA = "carleton.location.id";
   public static final String LOCATION_NAME_EXTRA = "carleton.location.name";

   private String buildingId;
   private String buildingName;

   private GoogleMap map;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      CarletonApplication.trackScreen(this, AnalyticsConstant.SCREEN_CLASS_MAP);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
         WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
      setContentView(R.layout.g_map);
      Intent intent = getIntent();
      buildingId = intent.getStringExtra(LOCATION_ID_EXTRA);
      buildingName = intent.getStringExtra(LOCATION_NAME_EXTRA);

      PermissionRequester requester = new PermissionRequester(this,
         new String[] { Manifest.permission.ACCESS_FINE_LOCATION });

      // Because the map is only fetched in onRequestPermissionsResult, both branches must end in a
      // permissions request for the map to appear.
      if(requester.shouldShowPermissionRationales())
         requester.showRationalDialog(null, getString(R.string.rationale_map));
      else
         requester.requestPermissions();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
   {
      // The map is fetched no matter what grantResults holds; a denial is handled later by the
      // catch in onMapReady.
      MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.googleMap);
      mapFragment.getMapAsync(this);
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   @Override
   public void onMapReady(GoogleMap map)
   {
      this.map = map;

      try
      {
         // Throws SecurityException when fine location was denied; the catch keeps the map working
         // without the location dot.
         map.setMyLocationEnabled(true);
      }
      catch(SecurityException e)
      {
      }

      ToggleButton satelliteButton = findViewById(R.id.satelliteButton);
      // Checked shows satellite imagery, unchecked shows the normal map; the map field is always
      // set before this listener exists.
      satelliteButton.setOnCheckedChangeListener((buttonView, isChecked) ->
      {
         if(isChecked)
            GoogleMapActivity.this.map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
         else
            GoogleMapActivity.this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
      });

      // showBuilding returns false when no known building was passed, so the camera falls back to
      // the default point.
      if(!showBuilding())
      {
         CameraUpdate update = CameraUpdateFactory.newLatLngZoom(CARLETON_E6, DEFAULT_ZOOM_LEVEL);
         this.map.animateCamera(update);
      }
   }

   private boolean showBuilding()
   {
      // An id missing from the table, or no id extra at all, gives a null position and the method
      // returns false.
      LatLng latLng = AppConsts.buildingTable.get(buildingId);
      if(buildingId == null || latLng == null)
         return false;

      TextView title = findViewById(R.id.map_screen_label);
      title.setText(buildingName);
      title.setVisibility(View.VISIBLE);

      MarkerOptions marker = new MarkerOptions();
      marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
      // Same lookup as latLng above, so the marker and the camera use the same point.
      marker.position(AppConsts.buildingTable.get(buildingId));
      map.addMarker(marker);
      CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM_LEVEL);
      map.animateCamera(update);
      return true;
   }
}
