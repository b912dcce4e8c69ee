/*
 * Lets the user choose a place on a Google map and returns it to the caller as a title, a street,
 * coordinates and an optional point-of-interest id. A location is chosen either by panning the map
 * under a crosshair, which is then reverse geocoded in the background, or by tapping
 * point-of-interest markers loaded from a Parse query. onCreate works out the starting coordinates
 * and adds the map fragment, and onMapReady then sets up one of three modes from the intent flags.
 * Camera, text and filter events share one Handler for debouncing and feed probeAddress and
 * fetchPOI, whose results land in PointOfInterestFindCallback. Marker clicks and address probes
 * write the shared title, street, pointOfInterestId and suggestedLatLng fields, which
 * showLocationEditDialog and onDoneClicked later read and return.
 */
package com.ralmeria;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.home.PopupWindowUtil;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.PointOfInterest;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.Constants;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationPickerActivity extends NBaseNotiActivity implements OnMapReadyCallback {

    /**
     * Request code that callers can use when starting this activity for a result; the class itself
     * never reads it.
     */
    public static final int REQ_CODE_LOCATION_PICKER_ACTIVITY = 1027;

    @BindView(R.id.title_tv)
    TextView titleTv;

    @BindView(R.id.search_pb)
    ProgressBar searchPb;

    @BindView(R.id.search_map_et)
    EditText searchMapEt;

    @BindView(R.id.map_filter_ib)
    ImageButton mapFilterIb;

    @BindView(R.id.use_location_btn)
    Button useLocationBtn;

    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;

    @BindView(R.id.cross_hair_iv)
    ImageView crossHairIv;

    /**
     * Created in onCreate only when Play Services are available, and holds the maps that tie
     * markers to loaded points of interest.
     */
    private PointOfInterestFindCallback pointOfInterestFindCallback;
    /**
     * Filter chosen in the popup, where null means no filter; onSearch sets it and onCancel clears
     * it, and fetchPOI reads it.
     */
    private PopupWindowUtil.SearchParam searchParam;

    /**
     * Object id of the chosen point of interest; it is emptied when the user pans in location-only
     * mode, and whether it is empty decides which analytics event onDoneClicked sends.
     */
    private String pointOfInterestId;
    /**
     * When non-empty, the map shows just this one point of interest: fetchPOI queries it by
     * objectId and no POI camera listener is installed.
     */
    private String displayPOIID;
    private String title;
    private String street;

    /**
     * Null until onMapReady runs, so every method that touches the map must run after that
     * callback.
     */
    private GoogleMap suggestGm;
    /**
     * Currently selected coordinates, overwritten by camera moves and marker clicks, and returned
     * as the result.
     */
    private LatLng suggestedLatLng;
    /**
     * Picks the query shape in fetchPOI: true queries the visible bounds box, false queries a
     * 300-mile radius around the camera target; when true, it also stops the callback from fitting
     * the camera to the results.
     */
    private boolean fromCameraUpdate = false;

    // The handler to avoid too flooded requests.
    private Handler handler = new Handler();

    /**
     * When false, the map is display-only and the search, filter and crosshair views are hidden.
     */
    private boolean allowLocationPick;
    private boolean allowPOIPick;

    /**
     * Options of the suggested-location marker, kept so that the marker can be re-added after each
     * map clear.
     */
    private MarkerOptions markerOptions = null;
    private Marker marker = null;
    /**
     * Set when a Done press left the name or address blank, so the reopened dialog shows an error
     * on that field.
     */
    private boolean invalidName = false;
    private boolean invalidAddress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_picker_activity);
        ButterKnife.bind(this, findViewById(R.id.container_ll));

        // Zero defaults mean no suggestion; a coordinate of exactly 0 on either axis makes the
        // code fall back to the user's current location.
        double suggestLatitude = getIntent().getDoubleExtra("latitude", 0);
        double suggestLongitude = getIntent().getDoubleExtra("longitude", 0);
        allowLocationPick = getIntent().getBooleanExtra("allowLocationPick", true);
        allowPOIPick = getIntent().getBooleanExtra("allowPOIPick", false);
        displayPOIID = getIntent().getStringExtra("displayPOIID");

        Utils.log("NConfirmInviteActivity.onCreate latitude=" + suggestLatitude
                + ", latitude=" + suggestLatitude + ", allowLocationPick=" + allowLocationPick
                + ", displayPOIID=" + displayPOIID);

        // Without Play Services, the error dialog is shown and onCreate returns early, so no map
        // is added and the analytics event at the end is not sent.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        if(status != ConnectionResult.SUCCESS){ // Google Play Services are not available
            GooglePlayServicesUtil.getErrorDialog(status, this, status).show();
            return;

        } else { // Google Play Services are available
            NFontLoader.setSofiaSemiBoldTypeface(titleTv);
            NFontLoader.setSofiaMediumTypeface(useLocationBtn, searchMapEt);

            // Failures here are only printed and setup continues.
            try {
                MapsInitializer.initialize(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            pointOfInterestFindCallback = new PointOfInterestFindCallback();

            if(0 != suggestLatitude && 0 != suggestLongitude) {
                suggestedLatLng = new LatLng(suggestLatitude, suggestLongitude);
            } else {
                // Depends on LocalUser holding a current location when no suggestion was passed.
                Location currentLocation = LocalUser.getInstance().getCurrentLocation();
                suggestedLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            }

            // The map fragment is added in code, and getMapAsync later calls onMapReady, where all
            // map-dependent setup happens.
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.map_rl, mapFragment).commit();
            mapFragment.getMapAsync(this);
        }

        MainApplication.sendForAnalysis("LocationPickerOpened", "Location Picker Opened", Long.toString(System.currentTimeMillis()));
    }

    /**
     * Builds the launch intent with the same extra keys that onCreate reads back.
     */
    public static Intent getIntent(Context context, double latitude,
                                   double longitude, boolean allowLocationPick, boolean allowPOIPick,
                                   String displayPOIID) {

        Intent intent = new Intent(context, LocationPickerActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("allowLocationPick", allowLocationPick);
        intent.putExtra("allowPOIPick", allowPOIPick);
        intent.putExtra("displayPOIID", displayPOIID);
        return intent;
    }

    /**
     * Sets up one of three modes: location pick alone (the camera drives reverse geocoding and the
     * button waits for a probe), location plus POI pick (the button is enabled at once, with POI
     * info windows and name search), or display only. In display-only mode, a set displayPOIID
     * loads just that POI.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        suggestGm = googleMap;

        if(null == suggestGm) {
            return;
        }

        // The pick marker starts at the suggested coordinates; probeAddress later moves it.
        markerOptions = new MarkerOptions().position(suggestedLatLng);
        marker = suggestGm.addMarker(markerOptions);

        if(allowLocationPick){ // Allow location pick
            initNavigation(suggestedLatLng, true);

            if(allowPOIPick){ // Allow POI pick
                useLocationBtn.setEnabled(true);

                initPOIInfoWindow();
                initSearchByNameEditText();
            } else {
                // Stays disabled until the first address probe finishes, which sets it to
                // allowLocationPick.
                useLocationBtn.setEnabled(false);
            }
        } else {
            mapFilterIb.setVisibility(View.GONE);
            searchMapEt.setVisibility(View.GONE);
            crossHairIv.setVisibility(View.GONE);
            useLocationBtn.setEnabled(false);
            suggestGm.moveCamera(CameraUpdateFactory.newLatLngZoom(suggestedLatLng, 15));

            if(!TextUtils.isEmpty(displayPOIID)) { // POI ID is set
                // Clearing removes the suggested marker, so only the fetched POI marker is drawn.
                suggestGm.clear();

                // Posting defers the fetch and adapter setup until after onMapReady has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fetchPOI();
                        initPOIInfoWindow();
                    }
                });
            }
        }
    }

    /**
     * Turns on the my-location layer and, in location-only mode, installs the debounced camera
     * listener. Each completed probe calls this again with isScrolling false, which replaces the
     * listener without moving the camera.
     */
    public void initNavigation(final LatLng latLng, boolean isScrolling) {
        suggestGm.setMyLocationEnabled(true);

        if(allowLocationPick){
            if (!allowPOIPick){
                // Every camera move drops any chosen POI title and id, so a panned location has no
                // title and the edit dialog will ask for one.
                suggestGm.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition position) {
                        fromCameraUpdate = true;
                        pointOfInterestId = "";
                        title = "";
                        suggestedLatLng = position.target;

                        // Debounce: each move cancels pending work and re-posts, so moves at 0,
                        // 200 and 400 ms cause one probe at 900 ms. The handler is shared, so this
                        // also cancels any pending name-search fetch.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                probeAddress(suggestedLatLng, true);
                            }
                        }, 500);
                    }

                });
            }
        } else {
            probeAddress(suggestedLatLng, true);
        }

        if(isScrolling) {
            suggestGm.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.map_filter_ib)
    public void onFilterClicked() {
        // Both outcomes forget the tracked markers, wipe the map, re-add the pick marker and
        // refetch. Search uses the 300-mile radius query with the chosen filter, while cancel uses
        // the visible box with no filter.
        PopupWindowUtil.showFeedFilter(this, findViewById(R.id.dummy_filter_anchor_view), new PopupWindowUtil.FeedFilterListener() {

            @Override
            public void onSearch(PopupWindowUtil.SearchParam searchParam) {
                fromCameraUpdate = false;
                // Clearing the tracker only forgets the entries, and the map clear that follows
                // removes the drawn markers themselves.
                pointOfInterestFindCallback.clear();
                suggestGm.clear();

                if(markerOptions != null) {
                    marker = suggestGm.addMarker(markerOptions);
                }

                LocationPickerActivity.this.searchParam = searchParam;
                fetchPOI();
            }

            @Override
            public void onCancel() {
                fromCameraUpdate = true;
                pointOfInterestFindCallback.clear();
                suggestGm.clear();

                if(markerOptions != null) {
                    marker = suggestGm.addMarker(markerOptions);
                }

                searchParam = null;
                fetchPOI();
            }
        });
    }

    /**
     * Packs the current selection into the result intent. finish only schedules the close, so the
     * analytics call after it still runs.
     */
    private void onDoneClicked() {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("street", street);
        intent.putExtra("latitude", suggestedLatLng.latitude);
        intent.putExtra("longitude", suggestedLatLng.longitude);
        intent.putExtra("pointOfInterestId", pointOfInterestId);
        setResult(RESULT_OK, intent);
        finish();

        if(TextUtils.isEmpty(pointOfInterestId)) {
            MainApplication.sendForAnalysis("LocationPicked", "Location Picked", Long.toString(System.currentTimeMillis()));
        } else {
            MainApplication.sendForAnalysis("POIPickedForLocation", "POI Picked For Location", Long.toString(System.currentTimeMillis()));
        }
    }

    @OnClick(R.id.use_location_btn)
    public void onUseLocationClicked() {
        showLocationEditDialog();
    }

    /**
     * Reverse geocodes the given coordinates on a new thread, because Geocoder blocks, and posts
     * UI changes back through titleTv. The use-location button stays disabled while the lookup
     * runs.
     */
    private void probeAddress(final LatLng latLng, final boolean isScrolling) {
        loadingPb.setVisibility(View.VISIBLE);
        useLocationBtn.setEnabled(false);

        new Thread(new Runnable() {

            @Override
            public void run() {
                Geocoder geoCoder = new Geocoder(titleTv.getContext(), Locale.getDefault());

                try {
                    List<Address> addresses = geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    // An empty or null result is turned into an exception so that it takes the
                    // same fallback path as a lookup error.
                    if (addresses == null || addresses.isEmpty()) {
                        throw new IOException("No address found"); // handled as a failed lookup below
                    }

                    if (addresses != null && addresses.size() > 0 && titleTv != null) {
                        final Address address = addresses.get(0);

                        titleTv.post(new Runnable() {

                            @Override
                            public void run() {
                                street = "";
                                // Takes at most the first address line, because the loop stops at
                                // i < 1.
                                for (int i = 0; null != address.getAddressLine(i) && i < 1; i++) {
                                    street += address.getAddressLine(i);
                                }
                                Utils.log("probeAddress street=" + street + ", latitude="
                                        + latLng.latitude + ", longitude=" + latLng.longitude);

                                // Re-registers navigation without animating, keeping the camera
                                // where the user left it.
                                initNavigation(latLng, false);

                                if(null != marker) {
                                    marker.setPosition(latLng);
                                }

                                // Only the location-only listener passes true, and that shows the
                                // pick marker's info window at the new spot.
                                if(isScrolling) {
                                    marker.showInfoWindow();
                                }

                                loadingPb.setVisibility(View.INVISIBLE);
                                useLocationBtn.setEnabled(allowLocationPick);
                            }
                        });
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    titleTv.post(new Runnable() {

                        @Override
                        public void run() {
                            // Fallback street is the raw coordinates, for example 40.1 and -3.5
                            // give "40.1, -3.5".
                            street = latLng.latitude + ", " + latLng.longitude;
                            loadingPb.setVisibility(View.INVISIBLE);
                            useLocationBtn.setEnabled(allowLocationPick);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Each edit forgets the tracked markers at once, then after 500 ms without further typing
     * clears the map, re-adds the pick marker and refetches with the trimmed text as a name
     * prefix.
     */
    public void initSearchByNameEditText() {
        searchMapEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                pointOfInterestFindCallback.clear();

                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        suggestGm.clear();
                        if(markerOptions != null) {
                            marker = suggestGm.addMarker(markerOptions);
                        }

                        fetchPOI();
                    }
                }, 500);
            }
        });
    }

    /**
     * Wires POI markers to custom info windows, selection on tap, and the details screen on
     * info-window tap. When no displayPOIID is set, it also installs a camera listener that both
     * refetches POIs and probes the address.
     */
    public void initPOIInfoWindow() {
        suggestGm.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                Utils.log("getInfoWindow marker=" + marker);
                View view = null;
                // Only markers tracked by the callback get a custom view; returning null for
                // others, such as the pick marker, leaves them to the map's default window.
                PointOfInterest pointOfInterest = pointOfInterestFindCallback.getMarkerTracker().get(marker);

                if(null != pointOfInterest) {
                    view = View.inflate(LocationPickerActivity.this, R.layout.n_info_window_layout, null);
                    ImageView typeIv = (ImageView) view.findViewById(R.id.type_iv);
                    TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
                    TextView moreInfoTv = (TextView) view.findViewById(R.id.more_info_tv);

                    NFontLoader.setSofiaRegularTypeface(titleTv, moreInfoTv);
                    titleTv.setText(pointOfInterest.getTitle());
                    moreInfoTv.setText(pointOfInterest.getStreet());
                    // CategoryTag indexes the avatar array directly, so it must lie within that
                    // array's range.
                    typeIv.setImageResource(Constants.POI_AVATAR_INDEX[pointOfInterest.getInt("CategoryTag")]);
                }

                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        suggestGm.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                Utils.log("setOnMarkerClickListener marker=" + marker);

                // Copies the tapped POI into the selection fields, falling back to its address
                // when it has no street and keeping the old coordinates when it has no
                // geolocation.
                if(null != pointOfInterestFindCallback.getMarkerTracker().get(marker)) {
                    PointOfInterest pointOfInterest2 = pointOfInterestFindCallback.getMarkerTracker().get(marker);
                    pointOfInterestId = pointOfInterest2.getObjectId();
                    street = pointOfInterest2.getStreet();
                    title = pointOfInterest2.getTitle();

                    if (TextUtils.isEmpty(street)) {
                        street = pointOfInterest2.getAddress();
                    }

                    ParseGeoPoint geoLocation = pointOfInterest2.getGeoLocation();
                    if (geoLocation != null) {
                        suggestedLatLng = new LatLng(geoLocation.getLatitude(),
                                geoLocation.getLongitude());
                    }
                }

                // Returning false lets the map's default behaviour run as well, which centres the
                // marker and opens its info window.
                return false;
            }

        });

        suggestGm.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                Utils.log("setOnInfoWindowClickListener marker=" + marker);
                if(null != pointOfInterestFindCallback.getMarkerTracker().get(marker)) { // Marker clicked for POI
                    PointOfInterest pointOfInterest2 = pointOfInterestFindCallback.getMarkerTracker().get(marker);
                    pointOfInterestId = pointOfInterest2.getObjectId();
                    street = pointOfInterest2.getStreet();
                    title = pointOfInterest2.getTitle();

                    if (TextUtils.isEmpty(street)) {
                        street = pointOfInterest2.getAddress();
                    }

                    ParseGeoPoint geoLocation = pointOfInterest2.getGeoLocation();
                    if (geoLocation != null) {
                        suggestedLatLng = new LatLng(geoLocation.getLatitude(),
                                geoLocation.getLongitude());
                    }

                    // Opens the POI details for a result; a RESULT_OK reply reaches
                    // onActivityResult, which opens the edit dialog.
                    startActivityForResult(NPOIDetailsActivity.getIntent(LocationPickerActivity.this, pointOfInterestId,
                            TextUtils.isEmpty(displayPOIID)), NPOIDetailsActivity.REQ_CODE_POI_DETAILS);
                    marker.hideInfoWindow();

                    MainApplication.sendForAnalysis("POIDetailsOpened", "POI Details Opened", Long.toString(System.currentTimeMillis()));
                }
            }
        });

        if(TextUtils.isEmpty(displayPOIID)) { // POI ID is not set
            suggestGm.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                // Belongs to this listener instance and starts at 0, so the first camera change
                // fetches at once.
                private long lastPollTime = 0;

                @Override
                public void onCameraChange(CameraPosition position) {
                    fromCameraUpdate = true;

                    // Throttles fetches to one per MARKER_QUERY_DELAY: changes at 0, 1000 and 2500
                    // ms fetch at 0 and 2500. Unlike the location-only listener, this keeps any
                    // chosen POI id and title.
                    if(System.currentTimeMillis() - lastPollTime > PointOfInterestFindCallback.MARKER_QUERY_DELAY){
                        fetchPOI();
                        lastPollTime = System.currentTimeMillis();
                    }

                    suggestedLatLng = position.target;

                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Passes false so the POI info window that is open is not replaced by
                            // the pick marker's window.
                            probeAddress(suggestedLatLng, false);
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * Builds and runs the Parse POI query from the camera state, the search text, displayPOIID and
     * the filter, and hands the results to the shared callback.
     */
    public void fetchPOI() {
        LatLngBounds bounds = suggestGm.getProjection().getVisibleRegion().latLngBounds;
        LatLng southwest = bounds.southwest;
        LatLng northeast = bounds.northeast;
        pointOfInterestFindCallback.setCurrentMapZoom(suggestGm.getCameraPosition().zoom);
        // Class and field names must match the Parse schema exactly as written.
        ParseQuery<PointOfInterest> query = ParseQuery.getQuery("PointofIntrest");

        if(fromCameraUpdate) {
            query.whereWithinGeoBox("GeoLocation", new ParseGeoPoint(
                    southwest.latitude, southwest.longitude), new ParseGeoPoint(
                    northeast.latitude, northeast.longitude));
        } else {
            LatLng cameraTargetPosition = suggestGm.getCameraPosition().target;
            query.whereWithinMiles("GeoLocation", new ParseGeoPoint(
                    cameraTargetPosition.latitude, cameraTargetPosition.longitude), 300);
        }

        // Cached results are returned when present, and the network is used only on a cache miss.
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        // At most MAX_MARKERS results, ordered by objectId so the order is the same for the same
        // query.
        query.setLimit(PointOfInterestFindCallback.MAX_MARKERS);
        query.orderByAscending("objectId");

        String name = searchMapEt.getText().toString().trim();

        // A typed name takes precedence, so displayPOIID is ignored while there is search text;
        // the progress bar shown here is hidden when results arrive.
        if (!TextUtils.isEmpty(name)) {
            query.whereStartsWith("Name", name);
            searchPb.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(displayPOIID)) { // POI ID is set
            query.whereEqualTo("objectId", displayPOIID);
        }

        // Filters apply when categoryId is above -2 or a flag is set, and a negative categoryId
        // adds no category clause.
        if(null != searchParam && (searchParam.categoryId > -2 || searchParam.isAnyFlagSet())) {

            if(searchParam.categoryId >= 0) {
                query.whereEqualTo("CategoryTag", searchParam.categoryId);
            }

            // Only the first set flag in this order is applied; with both indoors and water bowls
            // set, only AllowedIndoors is queried.
            if(searchParam.dogsAllowedIndoors) {
                query.whereEqualTo("AllowedIndoors", true);
            } else if(searchParam.dogsFriendlyPatio) {
                query.whereEqualTo("PatioSeating", true);
            } else if(searchParam.waterBowls) {
                query.whereEqualTo("WaterBowls", true);
            } else if(searchParam.treats) {
                query.whereEqualTo("DogTreats", true);
            } else if(searchParam.coveredSeating) {
                query.whereEqualTo("CoveredSeating", true);
            }
        }

        query.findInBackground(pointOfInterestFindCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed POI from the details screen goes through the same dialog as the use-location
        // button.
        if (requestCode == NPOIDetailsActivity.REQ_CODE_POI_DETAILS
                && resultCode == RESULT_OK) {
            showLocationEditDialog();
        }
    }

    /**
     * Finishes at once when both title and street are non-blank. Otherwise it shows a dialog
     * prefilled with them, and each Done press with a blank field reopens a fresh dialog that
     * flags that field.
     */
    private void showLocationEditDialog() {

        if (title == null || title.trim().length() == 0
                || street == null || street.trim().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            builder.setCancelable(false);
            View dialogView = inflater.inflate(R.layout.location_edit_dialog, null);

            final EditText nameEt = (EditText) dialogView.findViewById(R.id.name_et);
            final EditText addressEt = (EditText) dialogView.findViewById(R.id.address_et);
            nameEt.setText(title);
            addressEt.setText(street);
            if (invalidName) {
                nameEt.setError("Please enter location name");
            }
            if (invalidAddress) {
                addressEt.setError("Please enter location address");
            }
            builder.setView(dialogView)
                    .setPositiveButton("Done", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Flags are reset on each press, so a reopened dialog shows only the
                            // error from the latest attempt; a blank name is reported before a
                            // blank address.
                            invalidName = false;
                            invalidAddress = false;
                            title = nameEt.getText().toString().trim();
                            street = addressEt.getText().toString().trim();
                            if (title.length()==0) {
                                invalidName = true;
                                showLocationEditDialog();
                                return;
                            }
                            if (street.length()==0) {
                                invalidAddress = true;
                                showLocationEditDialog();
                                return;
                            }
                            onDoneClicked();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel only closes the dialog and leaves the picker open with its
                            // selection unchanged.
                            dialog.cancel();
                        }
                    });
            final AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button button = (alertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            });
            builder.show();
        } else {
            onDoneClicked();
        }
    }

    /**
     * The advanced callback implementation which optimize the total locations of loaded markers.
     */
    private class PointOfInterestFindCallback implements FindCallback<PointOfInterest> {

        /**
         * Milliseconds between throttled fetches in the POI camera listener.
         */
        public static final int MARKER_QUERY_DELAY = 2000;
        /**
         * Both the query limit and the number of markers evicted at a time.
         */
        public static final int MAX_MARKERS = 35;

        /**
         * Zoom recorded by fetchPOI just before each query.
         */
        private float currentMapZoom;
        private LinkedHashMap<String, Marker> markerEfficiencyTracker = new LinkedHashMap<String, Marker>();
        private LinkedHashMap<Marker, PointOfInterest> markerTracker = new LinkedHashMap<Marker, PointOfInterest>();
        private BitmapDescriptor[] markerIcons;
        private BitmapDescriptor[] markerIconsGrey;

        public PointOfInterestFindCallback() {
            initMarkerIcons();
        }

        /**
         * Builds normal and grey icons indexed by category tag; the grey array must have at least
         * as many entries as MAP_MARKERS.
         */
        private void initMarkerIcons() {
            markerIcons = new BitmapDescriptor[Constants.MAP_MARKERS.length];
            markerIconsGrey = new BitmapDescriptor[Constants.MAP_MARKERS.length];
            for(int i = 0; i < markerIcons.length; i ++) {
                markerIcons[i] = BitmapDescriptorFactory.fromResource(Constants.MAP_MARKERS[i]);
                markerIconsGrey[i] = BitmapDescriptorFactory.fromResource(Constants.MAP_MARKERS_GREY[i]);
            }
        }

        /**
         * Forgets the tracking entries without removing the drawn markers from the map.
         */
        public void clear() {
            markerEfficiencyTracker.clear();
            markerTracker.clear();
        }

        @Override
        public void done(List<PointOfInterest> parseObjects, ParseException e) {
            Utils.log("PointOfInterestFindCallback.done parseObjects=" + parseObjects + ", e=" + e);

            if(e == null){

                // Results can arrive after the map is gone or the activity has finished, so they
                // are then ignored.
                if(null != suggestGm && !isActivityFinished()) {
                    searchPb.setVisibility(View.GONE);

                    int size = markerEfficiencyTracker.keySet().size();

                    // With more than 70 markers tracked, the 35 oldest are removed from the map
                    // and from both maps; for example, 80 tracked leaves 45 before new results are
                    // added.
                    if(size > MAX_MARKERS * 2) { // Reclaim wasted locations

                        // Remove markers
                        Iterator<Map.Entry<String, Marker>> deleteIterator = markerEfficiencyTracker.entrySet().iterator();

                        for(int i = 0; deleteIterator.hasNext() && i < MAX_MARKERS; i ++) {
                            deleteIterator.next().getValue().remove();
                            deleteIterator.remove();
                        }

                        // Remove tracked points
                        Iterator<Map.Entry<Marker, PointOfInterest>> trackerIterator = markerTracker.entrySet().iterator();

                        // Entries are put into both maps together, so the first 35 here match the
                        // markers removed above.
                        for(int i = 0; trackerIterator.hasNext() && i < MAX_MARKERS; i ++) {
                            trackerIterator.next();
                            trackerIterator.remove();
                        }
                    }

                    LocalUser localUser = LocalUser.getInstance();

                    // Without a loaded user, nothing is drawn for this batch.
                    if(null == localUser || null == localUser.getUserInfo()) {
                        return ;
                    }

                    int loadedMarkerCount = 0;
                    LatLngBounds.Builder b = new LatLngBounds.Builder();

                    for(int i = 0; i < parseObjects.size() && i < MAX_MARKERS * 2; i ++) {
                        PointOfInterest pointOfInterest = parseObjects.get(i);

                        // Points already drawn are skipped by object id, and points without a
                        // GeoLocation are skipped too; only newly drawn ones count toward
                        // loadedMarkerCount and the bounds.
                        if(null == markerEfficiencyTracker.get(pointOfInterest.getObjectId())) {
                            ParseGeoPoint geoPoint = (ParseGeoPoint) pointOfInterest.get("GeoLocation");

                            if(null != geoPoint) {
                                loadedMarkerCount ++;
                                int categoryTag = pointOfInterest.getInt("CategoryTag");
                                MarkerOptions markerOptions = new MarkerOptions();
                                LatLng position = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
                                markerOptions.position(position);

                                b.include(position);

                                // Grey icons go to points whose isWaitingForReview returns true;
                                // CategoryTag indexes the icon arrays directly.
                                if(pointOfInterest.isWaitingForReview()) { // Grey markers are shown for the objects waiting for review.
                                    markerOptions.icon(markerIconsGrey[categoryTag]);
                                } else {
                                    markerOptions.icon(markerIcons[categoryTag]);
                                }

                                Marker marker = suggestGm.addMarker(markerOptions);
                                markerEfficiencyTracker.put(pointOfInterest.getObjectId(), marker);
                                markerTracker.put(marker, pointOfInterest);
                            }
                        }
                    }

                    // Only after a name search that did not come from camera movement does the
                    // camera jump to fit the newly drawn markers, with 15 px padding.
                    if(!fromCameraUpdate && searchMapEt.getText().length() > 0 && loadedMarkerCount > 0) { // Updated camera position based on loaded points
                        LatLngBounds bounds = b.build();
                        suggestGm.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 15));
                    }
                }
            } else {
                // Query errors are only printed, and the map is left as it was.
                e.printStackTrace();
            }
        }

        public GoogleMap getMap() {
            return suggestGm;
        }

        public float getCurrentMapZoom() {
            return currentMapZoom;
        }

        public void setCurrentMapZoom(float currentMapZoom) {
            this.currentMapZoom = currentMapZoom;
        }

        public HashMap<String, Marker> getMarkerEfficiencyTracker() {
            return markerEfficiencyTracker;
        }

        public void setMarkerEfficiencyTracker(LinkedHashMap<String, Marker> markerEfficiencyTracker) {
            this.markerEfficiencyTracker = markerEfficiencyTracker;
        }

        /**
         * Returns the live map itself, and the info window and click listeners read it directly.
         */
        public HashMap<Marker, PointOfInterest> getMarkerTracker() {
            return markerTracker;
        }

        public void setMarkerTracker(LinkedHashMap<Marker, PointOfInterest> markerTracker) {
            this.markerTracker = markerTracker;
        }

        public BitmapDescriptor[] getMarkerIcons() {
            return markerIcons;
        }

        public void setMarkerIcons(BitmapDescriptor[] markerIcons) {
            this.markerIcons = markerIcons;
        }
    }
}
