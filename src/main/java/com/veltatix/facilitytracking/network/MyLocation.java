/*
 * Registers itself as listener for the GPS provider and then the network provider. It reports each
 * enabled provider's cached fix at once and every later fix to the LocationResult given to
 * getLocation, which stays stored for onLocationChanged.
 */
package com.veltatix.facilitytracking.network;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.veltatix.facilitytracking.util.Helper;

/**
 * Asks the enabled location providers for fixes and hands each one to a LocationResult: first the
 * last known fix, then every new one until removeListener is called.
 */
public class MyLocation implements LocationListener {

	private LocationManager locationManager;
	private LocationResult locationResult;

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	public void getLocation(Context context, LocationResult result) {
		locationResult = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (locationManager.isProviderEnabled(provider)) {
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null) {
						// The cached fix is delivered synchronously before updates start, so the
						// callback can run up to twice before getLocation returns.
						result.gotLocation(last);
					}
					// Zero minimum time and distance ask for every fix the provider produces.
					locationManager.requestLocationUpdates(provider, 0, 0, this);
				}
			}
		} catch (SecurityException e) {
			// Without location permission the loop stops at the first enabled provider, so nothing
			// is registered past it; the exception is only logged.
			Helper.printStackTrace(e);
		}
	}

	public void removeListener() {
		// Guards a call made before getLocation, when no manager is set yet.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		locationResult.gotLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
