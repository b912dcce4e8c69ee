/*
 * Runs turn-by-turn navigation between a start and end coordinate passed in the launching Intent,
 * drawing the route on a Google map through RouteHelper. onCreate reads the coordinates, hands
 * them to the helper, starts fetching an optional PlayInvite Parse object, and asks for the map;
 * once the map is ready, initNavigation wires route updates into the instruction views and camera.
 * Location fixes from LocationTracker run from onStart to onStop but reach the helper only after
 * Go is pressed. Pressing Go swaps the Go/Cancel panel for the navigation panel and schedules the
 * loaded invite to be marked outdated.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.route.navigation.RouteHelper;
import com.ralmeria.utils.LocationTracker;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.Utils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class NNavigationActivity extends NBaseNotiActivity {

    @BindView(R.id.go_cancel_ll)
    LinearLayout goCancelLl;
    @BindView(R.id.whole_minute_tv)
    TextView wholeMinuteTv;
    @BindView(R.id.cancel_btn)
    Button cancelBtn;
    @BindView(R.id.go_btn)
    Button goBtn;
    @BindView(R.id.navigation_ll)
    RelativeLayout navigationLl;
    @BindView(R.id.arrow_iv)
    ImageView arrowIv;
    @BindView(R.id.instructions_tv)
    TextView instructionsTv;
    @BindView(R.id.minute_tv)
    TextView minuteTv;
    @BindView(R.id.cross_ib)
    ImageButton crossIb;

    private RouteHelper routeHelper = new RouteHelper();
    private LatLng latLng = null;
    private GoogleMap navigationGm;
    private boolean navigationStarted = false;
    private LocationTracker locationTracker;
    private double sLat, sLng, eLat, eLng;
    /**
     * Forwards fixes to the route helper only after Go has set navigationStarted, so fixes that
     * arrive while the user is still choosing Go or Cancel are dropped rather than moving the
     * route along.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if (location == null || !navigationStarted) {
                return;
            }

            routeHelper.onUserLocationUpdated(location);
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
    };

    public static final boolean LOCAL_GMAP_NAV_ENABLE = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_navigation_activity);
        ButterKnife.bind(this);

        NFontLoader.setSofiaMediumTypeface(wholeMinuteTv, minuteTv);
        NFontLoader.setSofiaRegularTypeface(cancelBtn,goBtn, instructionsTv);
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.navigation_gm);
        // The map arrives asynchronously; initNavigation needs navigationGm, so it is called from
        // the callback instead of directly here.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                navigationGm = googleMap;
                initNavigation();
            }
        });
        if (navigationGm != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    initNavigation();
                }
            });
        }

        // Missing extras default to 0, so a launch without them routes to or from (0,0); the keys
        // must match those written by getIntent below.
        sLat = getIntent().getDoubleExtra("sLat", 0);
        sLng = getIntent().getDoubleExtra("sLng", 0);
        eLat = getIntent().getDoubleExtra("eLat", 0);
        eLng = getIntent().getDoubleExtra("eLng", 0);
        String playInviteObjectId = getIntent().getStringExtra("playInviteObjectId");
        Utils.log("onCreate=> sLat="+sLat+", sLng="+sLng+", eLat="+eLat+", eLng="+eLng+", playInviteObjectId="+playInviteObjectId);

        routeHelper.setStartLocation(new LatLng(sLat,sLng));
        routeHelper.setEndLocation(new LatLng(eLat, eLng));

        loadPlayInvite(playInviteObjectId);
    }

    /**
     * Builds the launch Intent with the extra keys that onCreate reads back, so callers need not
     * know the key strings.
     */
    public static Intent getIntent(Context context, double sLat, double sLng, double eLat, double eLng, String playInviteObjectId) {
        Intent intent =  new Intent(context, NNavigationActivity.class);
        intent.putExtra("sLat", sLat);
        intent.putExtra("sLng", sLng);
        intent.putExtra("eLat", eLat);
        intent.putExtra("eLng", eLng);
        intent.putExtra("playInviteObjectId", playInviteObjectId);
        return intent;
    }

    private ParseObject playInvite = null;
    /**
     * Static, so one queue is shared by every instance of this activity; clearing it in
     * onGoClicked also drops a pending update scheduled by another instance.
     */
    private static final Handler handler = new Handler();

    @OnClick(R.id.go_btn)
    public void onGoClicked() {
        goCancelLl.setVisibility(View.GONE);
        navigationLl.setVisibility(View.VISIBLE);
        navigationStarted = true;
        // Change Invite ParseObject status to 'outdated' after 1 minute
        if(playInvite != null) {
            // Clearing first means repeated Go presses leave only one pending update, fired 60 000
            // ms (60*1000) after the latest press.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playInvite.put("status","outdated");
                    playInvite.saveInBackground();
                }
            },60*1000);
        }
    }

    @OnClick(R.id.cancel_btn)
    public void onCanceledClicked() {
        finish();
    }

    @OnClick(R.id.cross_ib)
    public void onCrossClicked() {
        finish();
    }

    /**
     * Clears the map, turns on the my-location layer, registers the route listener and only then
     * starts navigation, so the helper already has somewhere to report its first update.
     */
    public void initNavigation() {
        navigationGm.clear();
        navigationGm.setMyLocationEnabled(true);

        routeHelper.setOnRouteUpdateListener(new RouteHelper.OnRouteUpdateListener() {
            @Override
            public void onRouteUpdate(LatLng currentLocation, LatLng nextLocation, String instructions, String minutes, int resImageId) {
                // The camera frames both the current and the next point, padded by the
                // activity_horizontal_margin dimension converted to whole pixels.
                LatLngBounds.Builder builder = LatLngBounds.builder();
                builder.include(currentLocation).include(nextLocation);
                latLng = nextLocation;
                // When the bound views have been cleared, the arrow, instruction and camera
                // updates are skipped; the next point is still recorded above.
                if(arrowIv != null) {
                    arrowIv.setImageResource(resImageId);
                    instructionsTv.setText(Html.fromHtml(instructions));
                    minuteTv.setText(minutes);
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), (int)arrowIv.getResources().getDimension(R.dimen.activity_horizontal_margin));
                    navigationGm.animateCamera(cameraUpdate);
                }
                wholeMinuteTv.setText(routeHelper.getTotalRouteDuration());
            }

            @Override
            public void onFinished() {
                // Hands the trip to an external maps viewer using the same start and end
                // coordinates, for example saddr=36.8,-2.4&daddr=36.9,-2.5.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + sLat + "," + sLng + "&daddr=" + eLat + ","
                                + eLng));
                startActivity(intent);
            }
        });
        routeHelper.startNavigation(navigationGm);
    }

    @Override
    public void onStart() {
        super.onStart();
        initLocationTrack();
    }

    @Override
    public void onStop() {
        // Matches the registration made in onStart, so fixes stop while the activity is not
        // visible; onStart always runs first, so the tracker exists here.
        locationTracker.stopUsingLocation(locationListener);
        super.onStop();
    }

    private void initLocationTrack() {
        // The tracker is created once and reused on later restarts; only the listener registration
        // is repeated each time.
        if (locationTracker == null) {
            locationTracker = new LocationTracker(this);
        }
        locationTracker.startUsingLocation(-1, locationListener);
        // When location cannot be obtained, the user is sent a prompt to enable it instead of the
        // screen failing silently.
        if (!locationTracker.canGetLocation()) {
            locationTracker.showSettingsAlert(this, R.string.Location_is_not_enabled);
        }
    }

    private void loadPlayInvite(String playInviteObjectId) {
        // With no id there is no invite, playInvite stays null and Go schedules no status change.
        if(TextUtils.isEmpty(playInviteObjectId)) {
            return;
        }
        ParseQuery.getQuery("PlayInvite").getInBackground(playInviteObjectId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e != null) {
                    Utils.log("loadPlayInvite failed: " + e.getMessage());
                    // Still lets Go mark the invite outdated, by id.
                    playInvite = ParseObject.createWithoutData("PlayInvite", playInviteObjectId);
                    return;
                }
                // Set on the main thread by the callback; if Go is pressed before this runs, no
                // outdated update is scheduled for that press.
                playInvite = object;
            }
        });
    }

}
