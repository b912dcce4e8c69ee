/*
 * Wraps LocationManager. startUsingLocation registers one listener with each enabled provider
 * among GPS and network, and canGetLocation reports whether any of them took it. stopUsingLocation
 * removes the listener again. The settings dialogs send the user to the system location settings
 * screen.
 */
package com.ralmeria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.ralmeria.R;

/** Location updates from the GPS and network providers of the plain LocationManager. */
public class LocationTracker {

    /**
     * Interval in milliseconds, used when the caller passes a negative minTime.
     */
    private static final long DEFAULT_MIN_TIME = 1000;

    private LocationManager locationManager;
    /**
     * Reset at the start of each startUsingLocation and set once any provider accepts the
     * listener.
     */
    private boolean canGetLocation = false;

    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Sends updates from every enabled provider to the listener, at most one per minTime ms (-1: every second). */
    public void startUsingLocation(int minTime, LocationListener listener) {
        canGetLocation = false;
        // A minTime of 0 is passed on unchanged. The minimum distance is always 0 metres, so
        // movement never holds updates back.
        long interval = minTime < 0 ? DEFAULT_MIN_TIME : minTime;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, interval, 0, listener);
                    canGetLocation = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Utils.log("LocationTracker " + provider + ": " + e);
            }
        }
    }

    public void stopUsingLocation(LocationListener listener) {
        // A single call removes the listener from every provider it was registered with.
        locationManager.removeUpdates(listener);
    }

    /** Whether the last startUsingLocation found a provider to listen to. */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public void showSettingsAlert(Activity activity, int messageResId) {
        showLocationSettingsDialog(activity, activity.getString(messageResId));
    }

    public static void showPageLocationDialog(Activity activity) {
        showLocationSettingsDialog(activity, activity.getString(R.string.RalmeRia_needs_location_permission));
    }

    private static void showLocationSettingsDialog(final Activity activity, String message) {
        OKCancelDialog.show(activity, activity.getString(R.string.Location_Title), message, R.string.Settings, R.string.Cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the system screen where location providers are switched on. The
                        // app gets no result back when the user returns.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }, null);
    }
}
