/*
 * Lets the user pick a map location, reverse-geocodes it and returns it to the caller as an
 * activity result, or, in read-only mode, just shows a fixed marker. onCreate reads the starting
 * point from the intent extras and attaches a map fragment. Once the map is ready, initUIControls
 * places the marker and then either centers the read-only view or starts navigation. In pick mode,
 * each camera move updates suggestedLatLng, and after a 500 ms pause probeAddress geocodes that
 * point on a worker thread and posts street, zip, locality and country back to the UI thread.
 * onUseLocationClicked returns whatever those fields hold when it is tapped.
 */
package com.ralmeria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.LocalUser;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

public class LostFoundPickerActivity extends NBaseNotiActivity {

    /**
     * Zoom 15 is used for the read-only view and by the profile screen, and 16 while picking, so
     * the picking view is closer in.
     */
    public static final int ZOOM_LEVEL_SMALL = 15;
    public static final int ZOOM_LEVEL_MEDIUM = 16;
    /**
     * Request code that callers pass to startActivityForResult so they can recognise this picker's
     * result.
     */
    public static final int REQ_CODE_LOST_FOUND_PICKER_ACTIVITY = 1028;

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;
    @BindView(R.id.cross_hair_iv)
    ImageView crossHairIv;
    @BindView(R.id.use_location_btn)
    Button useLocationBtn;

    private GoogleMap googleMap;
    private Handler handler = new Handler();
    /**
     * Latest point to offer. Each camera change overwrites it, and both the delayed geocode and
     * the result intent read it.
     */
    private LatLng suggestedLatLng;
    private MarkerOptions markerOptions = null;
    private Marker marker = null;
    /**
     * Filled from the geocoder result on the UI thread. zip starts as the caller's zipcode extra
     * and keeps that value until a lookup succeeds.
     */
    private String street, title, zip, locality, countryName;
    private boolean allowLocationPick;

    /**
     * Builds the launching intent. A latitude or longitude of exactly 0 makes onCreate fall back
     * to the user's current location, and allowLocationPick false gives a view-only map with the
     * button disabled.
     */
    public static Intent getIntent(Context packageContext, int titleResId, String zipcode, double latitude, double longitude,
                                   boolean allowLocationPick) {
        Intent intent = new Intent(packageContext, LostFoundPickerActivity.class);
        intent.putExtra("titleResId", titleResId);
        intent.putExtra("zipcode", zipcode);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("allowLocationPick", allowLocationPick);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lost_found_picker_activity);
        // Binds the annotated views found under container_ll, so each bound view must live inside
        // that layout.
        ButterKnife.bind(this, findViewById(R.id.container_ll));
        final int titleResId = getIntent().getIntExtra("titleResId", 0);
        zip = getIntent().getStringExtra("zipcode");
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        allowLocationPick = getIntent().getBooleanExtra("allowLocationPick", true);
        Utils.log("NConfirmInviteActivity.onCreate latitude=" + latitude + ", longitude=" + longitude
                + ", allowLocationPick=" + allowLocationPick);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaMediumTypeface(useLocationBtn);

        try {
            // Any initialisation failure is only printed, so the rest of onCreate still runs.
            MapsInitializer.initialize(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (titleResId > 0) {
            titleTv.setText(titleResId);
        }

        initGoogleMap();

        // Zero in either coordinate counts as no location: for example, (40.4, 0) is replaced by
        // the current location from LocalUser.
        if (0 == latitude || 0 == longitude) {
            Location location = LocalUser.getInstance().getCurrentLocation();
            suggestedLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            suggestedLatLng = new LatLng(latitude, longitude);
        }

        MainApplication.sendForAnalysis("LocationPickerOpened", "Location Picker Opened",
                Long.toString(System.currentTimeMillis()));
    }

    private void initGoogleMap() {
        // Create the map
        SupportMapFragment mMapFragment = SupportMapFragment.newInstance();

        // The map arrives through a callback. The camera first moves to the user's current
        // location when it is known and not (0, 0), then initUIControls places the marker at
        // suggestedLatLng.
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LostFoundPickerActivity.this.googleMap = googleMap;
                Location currentLocation = LocalUser.getInstance().getCurrentLocation();

                if (googleMap != null && currentLocation != null) {
                    // Skips a location of exactly (0, 0), which is treated as unknown.
                    if (currentLocation.getLongitude() != 0 || currentLocation.getLatitude() != 0) {
                            googleMap
                                    .animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                            currentLocation.getLatitude(), currentLocation.getLongitude()),
                                            ZOOM_LEVEL_MEDIUM));
                    }
                }

                initUIControls();
            }
        });

        // Attach it
        getSupportFragmentManager().beginTransaction()
                .add(R.id.map_rl, mMapFragment).commit();
    }

    private void initUIControls() {
        // Needs both googleMap and suggestedLatLng to be set, which is why it runs only from
        // onMapReady.
        markerOptions = new MarkerOptions().position(suggestedLatLng);
        marker = googleMap.addMarker(markerOptions);

        if (allowLocationPick) {
            initNavigation(suggestedLatLng, true);
            useLocationBtn.setEnabled(true);
        } else {
            // Read-only mode hides the crosshair, disables the button and centers instantly at
            // zoom 15 without any geocoding.
            crossHairIv.setVisibility(View.GONE);
            useLocationBtn.setEnabled(false);
            googleMap
                    .moveCamera(CameraUpdateFactory.newLatLngZoom(suggestedLatLng, ZOOM_LEVEL_SMALL));
        }
    }

    /**
     * Called once from initUIControls with animation and again after each successful geocode
     * without it. setOnCameraChangeListener replaces the previous listener, so only one is active
     * at a time.
     */
    public void initNavigation(LatLng latLng, boolean startCameraAnimate) {
        googleMap.setMyLocationEnabled(true);

        if (allowLocationPick) {
            googleMap
                    .setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                        @Override
                        public void onCameraChange(CameraPosition position) {
                            // title is assigned only here, so the result carries null before the
                            // first camera move and an empty string after it.
                            title = "";

                            suggestedLatLng = position.target;

                            // Look up the address only once the camera has settled
                            handler.removeCallbacksAndMessages(null);
                            // Each camera change cancels the pending lookup, so geocoding runs
                            // only once the target has stayed still for 500 ms: changes at 0, 100
                            // and 200 ms give one lookup at about 700 ms.
                            Runnable runnable = new Runnable() {

                                @Override
                                public void run() {
                                    // Reads suggestedLatLng when the delay expires, not when the
                                    // change happened.
                                    probeAddress(suggestedLatLng, true);
                                }
                            };
                            handler.postDelayed(runnable, 500);
                        }
                    });
        } else {
            probeAddress(suggestedLatLng, true);
        }

        // Only the first call animates. Later calls from probeAddress pass false so the camera is
        // not pulled back while the user drags.
        if (startCameraAnimate) {
            googleMap
                    .animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_LEVEL_MEDIUM));
        }
    }

    /**
     * Shows the spinner and disables the button, then geocodes on a new thread because
     * Geocoder.getFromLocation blocks. All view updates go back through titleTv.post so they run
     * on the UI thread.
     */
    private void probeAddress(final LatLng location, final boolean enableRequestButton) {
        loadingPb.setVisibility(View.VISIBLE);
        useLocationBtn.setEnabled(false);

        new Thread(new Runnable() {

            @Override
            public void run() {
                Context context = titleTv.getContext();
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    // Asks for at most one address.
                    List<Address> addressList = geocoder.getFromLocation(location.latitude, location.longitude,
                            1);
                    // With no result, the previous street, zip, locality and country stay as they
                    // were and only the loading state is cleared.
                    if (addressList != null && addressList.size() > 0 && titleTv != null) {
                        final Address address = addressList.get(0);

                        titleTv.post(new Runnable() {

                            @Override
                            public void run() {
                                zip = address.getPostalCode();
                                locality = address.getLocality();
                                countryName = address.getCountryName();
                                street = "";
                                // Only the first address line is kept: i = 0 appends it and i = 1
                                // breaks, so lines "12 High St" and "Springfield" give street "12
                                // High St". The loop also stops early if getAddressLine returns
                                // null.
                                for (int i = 0; null != address.getAddressLine(i); i++) {
                                    if (1 <= i) {
                                        break;
                                    }
                                    street += address.getAddressLine(i);
                                }

                                Utils.log("probeAddress street=" + street + ", latitude=" + location.latitude
                                        + ", longitude=" + location.longitude);

                                // Re-registers the camera listener without moving the camera.
                                initNavigation(location, false);
                                if (marker != null) {
                                    marker.setPosition(location);
                                }
                                if (enableRequestButton) {
                                    marker.showInfoWindow();
                                }
                                loadingPb.setVisibility(View.INVISIBLE);
                                useLocationBtn.setEnabled(true);
                            }
                        });
                    } else {
                        resetLoadingState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a geocoder exception the button is still re-enabled, so the previously
                    // stored values can be submitted.
                    resetLoadingState();
                }
            }
        }).start();
    }

    /**
     * Posted to the UI thread because it is called from the geocoding worker thread.
     */
    private void resetLoadingState() {
        titleTv.post(new Runnable() {

            @Override
            public void run() {
                loadingPb.setVisibility(View.INVISIBLE);
                useLocationBtn.setEnabled(true);
            }
        });
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.use_location_btn)
    public void onUseLocationClicked() {

        // latitude and longitude come from suggestedLatLng, while the text fields reflect the most
        // recent successful geocode.
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("street", street);
        intent.putExtra("zip", zip);
        intent.putExtra("latitude", suggestedLatLng.latitude);
        intent.putExtra("longitude", suggestedLatLng.longitude);
        intent.putExtra("locality", locality);
        intent.putExtra("countryName", countryName);

        setResult(Activity.RESULT_OK, intent);
        finish();

        // finish only schedules closing, so this analytics event is still sent.
        MainApplication.sendForAnalysis("LocationPicked", "Location Picked",
                Long.toString(System.currentTimeMillis()));
    }
}
