/*
 * Adds fused location tracking through Google Play services to the base activity. Each onStart
 * builds and connects a fresh GoogleApiClient and asks for coarse location permission. Once
 * permission is granted, onResume checks the device location settings and, on success, starts
 * updates. The first fix, from the last known location or an update, moves the request from a 10 s
 * to a 7-minute interval. If settings cannot be changed, or the resolution prompt was already
 * shown, the activity opens NMainActivity and finishes.
 */
package com.ralmeria;

import android.Manifest;
import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.concurrent.atomic.AtomicBoolean;

public class NBaseLocActivity extends NBaseActivity {

    private static final String TAG = "NBaseLocActivity";

    private GoogleApiClient googleApiClient;
    /**
     * Most recent non-null fix for subclasses; stays null until the first one arrives.
     */
    protected Location location;
    private LocationRequest locationRequest;
    /**
     * Reset on every onStart; the permission callbacks set it, and onResume reads it to decide
     * whether to check location settings.
     */
    private boolean locationPermitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        connectGoogleApiClient();

        locationPermitted = false;
        checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.RalmeRia_needs_location_permission, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(locationPermitted) {
            checkLocationSettings();
        }
    }

    /**
     * Set once the user taps OK on the explanation dialog and the system resolution launches. A
     * second RESOLUTION_REQUIRED while it is set means settings were still not fixed, so the
     * activity gives up and returns to NMainActivity.
     */
    private AtomicBoolean resolutionDialogShown = new AtomicBoolean(false);

    private ResultCallback resultCallback = new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(LocationSettingsResult result) {
            final Status status = result.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    resolutionDialogShown.set(false);
                    // The client may have disconnected in onStop before this asynchronous result
                    // arrived, so updates are requested only on a connected client.
                    if (googleApiClient != null && googleApiClient.isConnected()) {
                        LocationServices.FusedLocationApi.requestLocationUpdates(
                                googleApiClient, locationRequest, locationListener);
                    }
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                    if (resolutionDialogShown.get()){
                        startActivity(NMainActivity.getIntent(NBaseLocActivity.this));
                        finish();
                    } else {
                        showWhyLocationDialog(NBaseLocActivity.this, status, resolutionDialogShown);
                    }
                    break;
                // Settings cannot be changed here, so no location can be obtained; the flag is
                // reset and the user goes to NMainActivity.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    resolutionDialogShown.set(false);
                    startActivity(NMainActivity.getIntent(NBaseLocActivity.this));
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        googleApiClient, locationListener);
            }
            // A new client is built in every onStart, so each stop tears down both the updates and
            // the connection.
            googleApiClient.disconnect();
        }
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                handleLocationChange(location);
            }
        }
    };

    private void connectGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // Uses the cached last location for an immediate fix; it may be null, in
                        // which case the activity waits for updates.
                        Location tmpLoc = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                        if(tmpLoc != null) {
                            handleLocationChange(tmpLoc);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Toast.makeText(NBaseLocActivity.this, "Location detection suspended.", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Toast.makeText(NBaseLocActivity.this, "Failed to detect location.", Toast.LENGTH_SHORT).show();
                    }
                })
                .addApi(LocationServices.API)
                .build();

        // Fast initial rate: every 10,000 ms, never faster than 5,000 ms. slowedDownRate is reset
        // so the first fix after this connect slows it again.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        slowedDownRate = false;

        googleApiClient.connect();
    }

    @Override
    public void onPermissionGranted(String permName, Object arg) {
        super.onPermissionGranted(permName, arg);
        locationPermitted = true;
    }

    @Override
    public void onPermissionDenied(String permName, Object arg) {
        super.onPermissionDenied(permName, arg);
        locationPermitted = false;
    }

    private void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(resultCallback);
    }

    private boolean slowedDownRate = false;
    /**
     * Runs once per connection because of the slowedDownRate guard. It re-registers the listener
     * with a 420,000 ms (7 min) interval and a 240,000 ms (4 min) fastest interval; synchronized
     * stops two concurrent fixes from both re-registering.
     */
    private synchronized void slowDownLocationRefresh() {
        if(slowedDownRate) return;
        slowedDownRate = true;
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
        locationRequest.setInterval(420000L);//ms
        locationRequest.setFastestInterval(240000L);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
    }

    /**
     * Every fix replaces location; only the first one per connection changes the update rate.
     */
    private void handleLocationChange(Location location) {
        Utils.log("handleLocationChange location=" + location);
        this.location = location;
        slowDownLocationRefresh();
    }

    /**
     * Static so other activities can reuse it. The flag is set only after startResolutionForResult
     * returns without an exception, so a failed launch lets the next RESOLUTION_REQUIRED show the
     * dialog again.
     */
    public static void showWhyLocationDialog(final Activity activity, final Status status, final AtomicBoolean resolutionDialogShown) {
        OkAlertDialog.show(activity,
                activity.getString(R.string.Location_Title),
                activity.getString(R.string.RalmeRia_needs_location_permission),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            status.startResolutionForResult(activity,590);
                            resolutionDialogShown.set(true);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
