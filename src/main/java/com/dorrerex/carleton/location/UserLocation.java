package com.dorrerex.carleton.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/*
 * Wrapper class for android service for usable for programmer
 * Listen callback to get the location (latitude, longitude)
 */
public class UserLocation
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
	/**
	 * Fixes older than this are not reused and a fresh one is requested instead.
	 */
	private static final int THIRTY_SECONDS_MS = 30 * 1000;
	
	/**
	 * The interface that provides callbacks.
	 */
	public interface Callback
	{
		/**
		 * Provide (latitude, longitude) pair as double
		 * @param latitude Latitude in decimal degrees
		 * @param longitude Longitude in decimal degrees
		 */
		void receiveLocation(double latitude, double longitude);
	}

	private final Context context;
	private final Callback callback;
	private GoogleApiClient mapClient;

	public UserLocation(final Context context, final Callback callback)
	{
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Method to request the location from the service
	 */
	public void requestCurrentLocation()
	{
		// Each call builds and connects a new client and replaces the previous one in mapClient.
		mapClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		
		mapClient.connect();
	}
	
	/**
	 * Asks for high-accuracy updates. onLocationChanged unregisters after the first fix, so this
	 * yields one reading.
	 */
	private void requestNewLocation()
	{
		LocationRequest request = new LocationRequest();
		request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	
		try
		{
			// If location permission is missing, the exception is swallowed and the callback is
			// never called.
			LocationServices.FusedLocationApi.requestLocationUpdates(mapClient, request, this);
		}
		catch(SecurityException e)
		{
			// TODO: Request the permission or handle this case somehow?
		}
	}

	@Override
	public void onConnected(Bundle bundle)
	{
		// user's last location is provided
		try
		{
			Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mapClient);
			// if the last location is within 30s, then use last location;
			// else request for new location
			if (lastLocation != null && System.currentTimeMillis() - lastLocation.getTime() < THIRTY_SECONDS_MS)
			{
				callback.receiveLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
			}
			else
			{
				requestNewLocation();
			}
		}
		catch(SecurityException e)
		{
			// TODO: Request the permission or handle this case somehow?
		}
	}

	@Override
	public void onConnectionSuspended(int i)
	{
		// we aren't worried about this case
	}

	/**
	 * Delivers a single reading, then stops listening so the callback fires once per request.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		callback.receiveLocation(location.getLatitude(), location.getLongitude());
		LocationServices.FusedLocationApi.removeLocationUpdates(mapClient, this);
	}

	/**
	 * On failure the callback is never called.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		// we aren't worried about this case
	}
}
