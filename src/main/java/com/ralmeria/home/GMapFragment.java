/*
 * Shows points of interest from a Parse backend as markers on a Google Map, with the same places
 * listed in a sliding bottom panel. onCreateView adds a SupportMapFragment and waits for
 * onMapReady, which sets up the map, a throttled camera listener, the marker icons, the info
 * windows and the find callback, then centres on the user. fetchPOI queries the visible region,
 * adds any active search filter, and excludes ids already on the map. PointOfInterestFindCallback
 * adds the results to markerTracker and pointOfInterests and prunes old ones when the total passes
 * a limit. Search screen and filter popup results reset the map and fetch again, and map must be
 * non-null before any fetch.
 */
package com.ralmeria.home;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.OnClick;

import com.ralmeria.FeedSearchActivity;
import com.ralmeria.NAddPoiActivity;
import com.ralmeria.NPOIDetailsActivity;
import com.ralmeria.R;
import com.ralmeria.adapter.POIAdapter;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.PointOfInterest;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.retrofit.model.GooglePlace;
import com.ralmeria.utils.Constants;
import com.ralmeria.utils.NAddPoiConfirmDialog;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.NetworkUtils;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.Preferences;
import com.ralmeria.utils.SearchOtherPlaceDialog;
import com.ralmeria.utils.SocialProfileUtil;
import com.ralmeria.utils.Utils;
import com.ralmeria.widget.LockableRecyclerView;
import com.ralmeria.widget.SlidingUpPanelLayout;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class GMapFragment extends BaseTabFragment implements OnMapReadyCallback, SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Each query returns at most this many rows, and three times this value (150) is both the
     * pruning threshold and the cap on markers added per result batch.
     */
    public static final int MAX_MARKERS = 50;
    /**
     * Minimum gap in milliseconds between fetches triggered by camera movement.
     */
    public static final int MARKER_QUERY_DELAY = 1500;
    /**
     * Zoom used with tilt 45 and bearing 0 whenever the camera is centred on a location.
     */
    public static final float START_ZOOM = 12;
    TextView emptyTv;
    ProgressBar loadingPb;
    // Google Maps
    private GoogleMap map;
    ImageButton mapFilterIb;
    TextView searchMapTv, currentLocTv;

    /**
     * Indexed by the POI's CategoryTag; the grey array holds the icons for places waiting for
     * review, and both are filled by initMarkerIcons.
     */
    private BitmapDescriptor[] markerIcons;
    private BitmapDescriptor[] markerIconsGrey;

    /**
     * Links each marker on the map to its POI; the fragment and the callback share this one
     * instance, and its insertion order makes iteration return the oldest markers first.
     */
    private LinkedHashMap<Marker, PointOfInterest> markerTracker = new LinkedHashMap<>();

    /**
     * Backs the list adapter; getExistingPOIIds rebuilds it from markerTracker before each query,
     * and the callback then appends the new results.
     */
    private List<PointOfInterest> pointOfInterests = new ArrayList<>();
    /**
     * Posts the delayed location retries; onStop removes all its pending callbacks.
     */
    private Handler handler = new Handler();
    /**
     * Id of the POI whose details screen was last opened; onResume refreshes that item in the
     * adapter once, then clears it.
     */
    private String poiIdToRefresh = null;
    private Location currentUserLocation;
    /**
     * True while the welcome dialog is open, which suppresses the "no place found" dialog.
     */
    private boolean introDialogShown = false;
    private POIAdapter poiAdapter;

    /**
     * Created once, only after the map exists; it re-runs updateCurrentLocation with the flag
     * captured when it was built.
     */
    private Runnable updateLocRunnable = null;
    /**
     * Static so updatePOI can set them without a fragment instance; onActivityResult applies them
     * to markerToUpdate and then resets them.
     */
    private static String updatedPOITitle;
    private static double updatedPOILatitude;
    private static double updatedPOILongitude;
    /**
     * Marker whose info window opened the details screen, so its title and position can be updated
     * when that screen returns.
     */
    private Marker markerToUpdate;
    /**
     * When false, the next fetchPOI clears all cached Parse results, runs without a cache policy,
     * and sets the flag back to true.
     */
    private boolean useCachePolicy = true;
    ImageButton searchMapClearIb;
    ImageButton searchLocClearIb;
    CardView searchThisAreaCv;
    /**
     * Active filter used by fetchPOI(); null means only the visible-region box applies.
     */
    private PopupWindowUtil.SearchParam searchParam;
    /**
     * Created at the end of onMapReady; it also reports whether a fetch has succeeded and whether
     * an info window is open.
     */
    private PointOfInterestFindCallback pointOfInterestFindCallback;

    private SlidingUpPanelLayout mainSliderSupl;
    private LockableRecyclerView genericLrv;
    private RelativeLayout slidingContainerRl;
    ImageView dummyIv;
    /**
     * Selection returned by FeedSearchActivity; a selectedCategoryId of -1 means no category is
     * chosen.
     */
    private GooglePlace selectedGooglePlace = null;
    private int selectedCategoryId = -1;
    private String selectedCategory = "";

    private User user;

    /**
     * The User built here decides in onMapReady and initClicks whether the social features
     * (long-press add, add button check) are enabled.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = new User(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.map_fragment, container, false);

        // The map fragment is added as a child into map_rl, and getMapAsync calls onMapReady
        // later, so map stays null until then.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction().add(R.id.map_rl, mapFragment).commit();
        mapFragment.getMapAsync(this);

        // Clears any earlier place or category selection each time the view is rebuilt.
        resetSearchValues();

        MainApplication.sendViewForAnalysis("main.map");
        return rootView;
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Nothing below may run without a map, because the listeners, info window and callback all
        // use it.
        if (map == null) return;

        UiSettings mapUiSettings = map.getUiSettings();
        mapUiSettings.setZoomControlsEnabled(false);
        mapUiSettings.setMyLocationButtonEnabled(false);
        mapUiSettings.setCompassEnabled(false);
        mapUiSettings.setMapToolbarEnabled(false);

        // Without location permission this call throws SecurityException; catching it lets the map
        // work without the my-location layer.
        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // Bottom padding is ten times the side padding; map padding moves the map's controls and
        // its camera centre up by that amount.
        int mapPadding = (int) getResources().getDimension(R.dimen.padding_small);
        map.setPadding(mapPadding, mapPadding, mapPadding, mapPadding * 10);

        // Long-press to add a place is wired only when the social function is enabled for this
        // user.
        if (SocialProfileUtil.canEnableSocialFunction(user, getContext())) {
            map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(final LatLng latLng) {
                    // The dialog confirms the pressed point, and on confirm NAddPoiActivity opens
                    // with its address, coordinates and placemark.
                    new NAddPoiConfirmDialog(getContext(), new NAddPoiConfirmDialog.AddPoiConfirmListener() {
                        @Override
                        public void onAddConfirm(String address, Address placemark) {
                            Intent intent = NAddPoiActivity.getIntent(getContext(), address, latLng.latitude, latLng.longitude, placemark);
                            startActivity(intent);
                            MainApplication.sendForAnalysis("POICreateTapped", "POI Create Tapped", Long.toString((new Date()).getTime()));
                        }
                    }, latLng).show();

                    MainApplication.sendForAnalysis("MapLongpress", "Map Longpress", Long.toString((new Date()).getTime()));
                }
            });
        }

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            // Starts at 0, so the first camera change always passes the delay check.
            private long lastPollTime = 0;

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

                // "Search this area" appears on camera moves only after a fetch has succeeded.
                searchThisAreaCv.setVisibility(pointOfInterestFindCallback != null && pointOfInterestFindCallback.isFirstFetchComplete() ? View.VISIBLE : View.GONE);

                // Example: last poll at 9000 ms, change at 10000 ms gives a gap of 1000, which is
                // not over 1500, so no fetch; a change at 10600 ms gives 1600 and fetches.
                if ((System.currentTimeMillis() - lastPollTime) > MARKER_QUERY_DELAY) {
                    runnable.run();
                }
                Utils.log("onCameraChange " + cameraPosition);
            }

            final Runnable runnable = new Runnable() {
                public void run() {
                    // While an info window is open no fetch runs and lastPollTime stays the same,
                    // so the next camera change tries again.
                    if (!pointOfInterestFindCallback.isInfoWindowOpen()) {
                        fetchPOI();
                        lastPollTime = System.currentTimeMillis();
                    }
                }
            };
        });

        // Icons must be built before the callback, because initMarkerIcons assigns new arrays and
        // the callback keeps the array references it is given.
        initMarkerIcons();

        initPOIInfoWindow();

        pointOfInterestFindCallback = new PointOfInterestFindCallback(markerTracker, markerIcons, markerIconsGrey);

        // Passing true centres the map even if the stored location has not changed since the last
        // check.
        updateCurrentLocation(true);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapFilterIb = view.findViewById(R.id.map_filter_ib);

        searchMapClearIb = view.findViewById(R.id.search_map_et_clear);
        searchLocClearIb = view.findViewById(R.id.search_loc_et_clear);

        searchMapTv = view.findViewById(R.id.search_map_tv);
        currentLocTv = view.findViewById(R.id.current_loc_tv);

        dummyIv = view.findViewById(R.id.dummy_iv);
        searchThisAreaCv = view.findViewById(R.id.search_this_area_cv);
        searchThisAreaCv.setVisibility(View.GONE);

        emptyTv = view.findViewById(R.id.empty_tv);
        emptyTv.setVisibility(View.GONE);

        loadingPb = view.findViewById(R.id.loading_pb);

        // Posting defers this work until the view is attached, so getView() is non-null;
        // poiAdapter is created only here, and code that uses it checks for null until then.
        mapFilterIb.post(new Runnable() {
            @Override
            public void run() {
                initSlipUpLayout(getView());
                initClicks(getView());
                setupMainList();

                showIntroDialogIfNeeded();
                showLocationDialogIfNeeded(getActivity(), true);

                NFontLoader.overrideFonts(getView(), NFontLoader.getSofiaRegular(getActivity()));
            }
        });

        // On API levels below Jelly Bean, the map's SurfaceViews get a transparent background.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN == true)
            setMapTransparent((ViewGroup) view);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the pending location retries, so they do not run while the fragment is stopped.
        handler.removeCallbacksAndMessages(null);
    }

    private void showIntroDialogIfNeeded() {
        // The welcome dialog appears only while the stored "WTBMDialog" flag is unset, and the
        // flag is set right away so later calls skip it.
        if (!Preferences.isShown(getActivity(), "WTBMDialog")) {
            OkAlertDialog.show(getActivity(), R.string.Welcome_to_the_RalmeRia_Map,
                    R.string.To_see_the_name_of_a_dog, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            introDialogShown = false;
                        }
                    });
            Preferences.setShown(getActivity(), "WTBMDialog", true);
            introDialogShown = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no internet connection, the hosting activity is finished instead of showing the
        // map.
        if (!NetworkUtils.isConnectedToInternet(getActivity())) {
            getActivity().finish();
            return;
        }

        updateCurrentLocation(false);

        // The id is cleared after the refresh, so each return from the details screen refreshes
        // that POI only once.
        if (!TextUtils.isEmpty(poiIdToRefresh) && (poiAdapter != null)) {
            if (!TextUtils.isEmpty(poiIdToRefresh)) {
                poiAdapter.refreshPOI(poiIdToRefresh);
            }
            poiIdToRefresh = null;
        }
    }

    /**
     * Compares LocalUser's current location with the cached one; if it changed or the update is
     * forced, the cached location is replaced and the camera moves there without animation. While
     * LocalUser still reports its default location, the check repeats every 500 ms through the
     * handler.
     */
    private void updateCurrentLocation(final Boolean shouldAlwaysUpdate) {
        if (map != null && (updateLocRunnable == null)) {
            updateLocRunnable = new Runnable() {
                @Override
                public void run() {
                    updateCurrentLocation(shouldAlwaysUpdate);
                }
            };
        }

        if (!LocalUser.getInstance().isEqualToCurrent(currentUserLocation) || shouldAlwaysUpdate) {
            currentUserLocation = LocalUser.getInstance().getCurrentLocation();

            if (!LocalUser.isDefaultLocation(currentUserLocation)) {
                updateMapForCurrentUserPosition(currentUserLocation, false);
            } else {
                // Still the default location, try to get the current location again shortly
                handler.postDelayed(updateLocRunnable, 500);
                Utils.log("Default location detected= " + currentUserLocation + ", waiting for current location...");
            }
        }
    }

    /**
     * Walks the view tree recursively and clears the background of every SurfaceView it finds.
     */
    private void setMapTransparent(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) setMapTransparent((ViewGroup) child);
            else if (child instanceof SurfaceView) child.setBackgroundColor(0x00000000);
        }
    }

    /**
     * Also stores the location in LocalUser; the camera move fires onCameraChange, which fetches
     * POIs for the new region. A null location or map makes this a no-op.
     */
    public void updateMapForCurrentUserPosition(Location location, boolean shouldAnimate) {
        if (location != null && map != null) {
            LocalUser.getInstance().setCurrentLocation(location);

            LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(myLatLng).tilt(45).bearing(0).zoom(START_ZOOM).build();
            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cameraPosition);

            if (shouldAnimate) {
                map.animateCamera(cu);
            } else {
                map.moveCamera(cu);
            }
        }
    }

    /**
     * Replaces the active filter and wipes all markers before fetching, so the results reflect
     * only the new filter.
     */
    public void fetchPOI(PopupWindowUtil.SearchParam searchParam) {
        Utils.log("fetchPOI " + searchParam);
        if (map == null) return;

        this.searchParam = searchParam;

        clearMapPOIs();

        fetchPOI();
    }

    /**
     * Empties the list, the tracker and the map together, so no marker remains without its POI
     * entry, and blanks the adapter; poiAdapter must already exist.
     */
    private void clearMapPOIs() {
        pointOfInterests.clear();
        markerTracker.clear();

        map.clear();

        poiAdapter.setList(null);
    }

    /**
     * Receives the results of fetchPOI on the main thread and turns each POI into a marker plus a
     * list row.
     */
    private class PointOfInterestFindCallback implements FindCallback<PointOfInterest> {
        private LinkedHashMap<Marker, PointOfInterest> markerTracker;
        private BitmapDescriptor[] markerIcons;
        private BitmapDescriptor[] markerIconsGrey;
        /**
         * Limits the "no place found" dialog to one showing per callback instance.
         */
        private boolean popupShown = false;
        /**
         * Set on the first successful fetch and reset by handleFeedSearch; it controls the "search
         * this area" button.
         */
        private boolean firstFetchComplete = false;

        public PointOfInterestFindCallback(LinkedHashMap<Marker, PointOfInterest> markerTracker, BitmapDescriptor[] markerIcons, BitmapDescriptor[] markerIconsGrey) {
            this.markerTracker = markerTracker;
            this.markerIcons = markerIcons;
            this.markerIconsGrey = markerIconsGrey;
        }

        @Override
        public void done(List<PointOfInterest> parseObjects, ParseException e) {
            Utils.log("PointOfInterestFindCallback.done parseObjects=" + parseObjects + ", e=" + e);
            // The loading indicator is hidden after success and after failure alike.
            if (isVisible()) {
                loadingPb.setVisibility(View.GONE);
            }
            if (e == null) {
                firstFetchComplete = true;

                if (map == null || isFragmentFinished()) {
                    return;
                }

                if (!popupShown && !introDialogShown) {
                    Location location = LocalUser.getInstance().getCurrentLocation();
                    // The dialog needs an empty result, an empty current list, and a real
                    // (non-default) user location.
                    if ((parseObjects == null || parseObjects.size() == 0) && pointOfInterests.size() == 0 && !LocalUser.isDefaultLocation(location)) {
                        popupShown = true;
                        OkAlertDialog.show(getContext(), R.string.Add_a_Place, R.string.No_place_found, null);
                    }
                }

                //clean up
                int newPoiCount = pointOfInterests.size() + parseObjects.size();
                if (newPoiCount > MAX_MARKERS * 3) {
                    List<PointOfInterest> poisToRemove = new ArrayList<>();
                    List<Marker> markersToRemove = new ArrayList<>();

                    for (int i = 0; i < (newPoiCount - MAX_MARKERS * 3); i++) {
                        PointOfInterest poi = pointOfInterests.get(i);
                        poisToRemove.add(poi);

                        // Finds a POI's marker by comparing objectId and stops at the first match.
                        for (Marker marker : markerTracker.keySet()) {
                            PointOfInterest markerPOI = markerTracker.get(marker);
                            if ((markerPOI != null) && markerPOI.getObjectId().equals(poi.getObjectId())) {
                                markersToRemove.add(marker);
                                break;
                            }
                        }
                    }
                    pointOfInterests.removeAll(poisToRemove);
                    for (Marker marker : markersToRemove) {
                        marker.remove();
                        markerTracker.remove(marker);
                    }
                    Utils.log("PointOfInterestFindCallback.done old markers removed=" + markersToRemove.size() + ", pois removed=" + poisToRemove.size());
                }

                // A POI whose CategoryTag falls outside both icon arrays gets no marker, but it
                // still joins the list below.
                for (int i = 0; i < parseObjects.size() && i < 3 * MAX_MARKERS; i++) {
                    PointOfInterest pointOfInterest = parseObjects.get(i);
                    ParseGeoPoint point = (ParseGeoPoint) pointOfInterest.get("GeoLocation");
                    int categoryTag = pointOfInterest.getInt("CategoryTag");
                    if (categoryTag < markerIconsGrey.length && categoryTag < markerIcons.length) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(point.getLatitude(), point.getLongitude()));
                        markerOptions.icon(pointOfInterest.isWaitingForReview() ? markerIconsGrey[categoryTag] : markerIcons[categoryTag]);
                        Marker marker = map.addMarker(markerOptions);
                        markerTracker.put(marker, pointOfInterest);
                    }
                }

                if (poiAdapter != null) {
                    // Results are appended when the list already holds POIs; otherwise the new
                    // batch becomes the adapter's list. Either way the panel collapses and the
                    // empty message follows the item count.
                    if ((pointOfInterests != null) && (pointOfInterests.size() > 0)) {
                        pointOfInterests.addAll(parseObjects);
                        poiAdapter.setList(pointOfInterests);
                    } else {
                        poiAdapter.setList(parseObjects);
                    }
                    emptyTv.setVisibility(poiAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    mainSliderSupl.collapsePane();
                }
            } else {
                e.printStackTrace();
            }
        }

        public GoogleMap getMap() {
            return map;
        }

        /**
         * Checks every tracked marker, so the cost grows with the number of markers on the map.
         */
        public boolean isInfoWindowOpen() {
            for (Marker marker : markerTracker.keySet()) {
                if (marker.isInfoWindowShown()) {
                    return true;
                }
            }
            return false;
        }

        public boolean isFirstFetchComplete() {
            return firstFetchComplete;
        }
    }

    public void fetchPOI() {
        Utils.log("fetchPOI");
        if (isVisible()) {
            loadingPb.setVisibility(View.VISIBLE);
        }
        // The query box is the map's current visible region, from its southwest to its northeast
        // corner.
        LatLngBounds visibleBounds = map.getProjection().getVisibleRegion().latLngBounds;
        LatLng southwest = visibleBounds.southwest;
        LatLng northeast = visibleBounds.northeast;

        List<ParseQuery<PointOfInterest>> queryList = new ArrayList<>();

        // Each text field gets its own query, and they are OR-ed with the geo query, so text
        // matches are not limited to the visible region.
        if (searchParam != null && !TextUtils.isEmpty(searchParam.searchText)) {
            queryList.add(createBasePOIQuery().whereContains("Name", searchParam.searchText));
            queryList.add(createBasePOIQuery().whereContains("Street", searchParam.searchText));
            queryList.add(createBasePOIQuery().whereContains("City", searchParam.searchText));
            queryList.add(createBasePOIQuery().whereContains("Country", searchParam.searchText));
            queryList.add(createBasePOIQuery().whereContains("Zip", searchParam.searchText));
        }

        ParseQuery<PointOfInterest> mainQuery = createBasePOIQuery();
        mainQuery.whereWithinGeoBox("GeoLocation", new ParseGeoPoint(southwest.latitude, southwest.longitude),
                new ParseGeoPoint(northeast.latitude, northeast.longitude));
        // At most one amenity flag is applied, chosen in this order: indoors, patio, water bowls,
        // treats, covered seating.
        if (searchParam != null && (searchParam.categoryId >= 0 || searchParam.isAnyFlagSet())) {
            if (searchParam.categoryId >= 0) {
                mainQuery.whereEqualTo("CategoryTag", searchParam.categoryId);
            }
            if (searchParam.dogsAllowedIndoors) {
                mainQuery.whereEqualTo("AllowedIndoors", true);
            } else if (searchParam.dogsFriendlyPatio) {
                mainQuery.whereEqualTo("PatioSeating", true);
            } else if (searchParam.waterBowls) {
                mainQuery.whereEqualTo("WaterBowls", true);
            } else if (searchParam.treats) {
                mainQuery.whereEqualTo("DogTreats", true);
            } else if (searchParam.coveredSeating) {
                mainQuery.whereEqualTo("CoveredSeating", true);
            }
        }
        // Ids already on the map are excluded from every sub-query, so each fetch returns only new
        // places; the call also rebuilds pointOfInterests.
        List<String> currentPOIs = getExistingPOIIds();
        if (currentPOIs.size() > 0) {
            for (ParseQuery<PointOfInterest> query : queryList) {
                query.whereNotContainedIn("objectId", currentPOIs);
            }
            mainQuery.whereNotContainedIn("objectId", currentPOIs);
        }
        queryList.add(mainQuery);

        ParseQuery<PointOfInterest> pointOfInterestParseQuery = ParseQuery.or(queryList);

        // The cached result is used when present; after a POI edit the cache is cleared once so
        // the changed data comes from the network.
        if (useCachePolicy) {
            pointOfInterestParseQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        } else {
            ParseQuery.clearAllCachedResults();
            useCachePolicy = true;
        }

        // Ordering by objectId keeps the 50-row subset the same for the same region and filter.
        pointOfInterestParseQuery.setLimit(MAX_MARKERS);
        pointOfInterestParseQuery.orderByAscending("objectId");
        pointOfInterestParseQuery.findInBackground(pointOfInterestFindCallback);
    }

    private ParseQuery<PointOfInterest> createBasePOIQuery() {
        // Every sub-query targets this class name; ParseQuery.or needs all combined queries to
        // share one class.
        return new ParseQuery<>("PointofIntrest");
    }

    /**
     * Side effect: pointOfInterests is replaced with the POIs currently tracked, in marker
     * insertion order.
     */
    private List<String> getExistingPOIIds() {
        List<String> existingIds = new ArrayList<>();
        pointOfInterests.clear();
        if (markerTracker != null) {
            for (PointOfInterest poi : markerTracker.values()) {
                existingIds.add(poi.getObjectId());
                pointOfInterests.add(poi);
            }
        }

        return existingIds;
    }

    /**
     * Needs a non-null map, so it is called from onMapReady after map is assigned.
     */
    public void initPOIInfoWindow() {
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View infoWindowView = null;

                // A marker with no tracked POI gets a null view, which leaves the map's default
                // window in use.
                ParseObject parseObject = markerTracker.get(marker);

                if (parseObject != null) {
                    String markerTitle = parseObject.getString("Name");
                    Utils.log("getInfoWindow marker=" + markerTitle);
                    infoWindowView = View.inflate(getContext(), R.layout.n_info_window_layout, null);

                    ImageView typeIv = infoWindowView.findViewById(R.id.type_iv);
                    TextView titleTv = infoWindowView.findViewById(R.id.title_tv);
                    TextView moreInfoTv = infoWindowView.findViewById(R.id.more_info_tv);

                    NFontLoader.setSofiaRegularTypeface(titleTv, moreInfoTv);

                    titleTv.setText(markerTitle);
                    moreInfoTv.setText(Html.fromHtml("<u>" + getString(R.string.More_Info) + "</u>"));

                    // The POI's CategoryTag indexes the avatar array, as it does the marker icon
                    // arrays.
                    typeIv.setImageResource(Constants.POI_AVATAR_INDEX[parseObject.getInt("CategoryTag")]);
                }

                return infoWindowView;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Utils.log("setOnInfoWindowClickListener marker=" + marker);
                // Records the POI id and the marker before opening details, so onResume and
                // onActivityResult can update them when that screen returns.
                if (markerTracker.get(marker) != null) {
                    poiIdToRefresh = markerTracker.get(marker).getObjectId();
                    startActivityForResult(NPOIDetailsActivity.getIntent(getContext(), poiIdToRefresh), NPOIDetailsActivity.REQ_CODE_POI_DETAILS);
                    marker.hideInfoWindow();
                    markerToUpdate = marker;

                    MainApplication.sendForAnalysis("InfoOfMarkerTapped", "Info Of Marker Tapped", Long.toString((new Date()).getTime()), "MarkerType", "POI");
                }
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                MainApplication.sendForAnalysis("MarkerTapped", "Marker Tapped", Long.toString((new Date()).getTime()), "MarkerType", "POI");
                // Returning false keeps the map's default marker behaviour of centring the camera
                // and showing the info window.
                return false;
            }
        });
    }

    private void resetSearchValues() {
        selectedGooglePlace = null;
        selectedCategoryId = -1;
        selectedCategory = "";
    }

    private void initClicks(View view) {
        // Opens the search screen with the current selection; its result arrives in
        // onActivityResult under FEED_SEARCH_REQUEST_CODE.
        View.OnClickListener searchClickListener = v -> startActivityForResult(FeedSearchActivity.getIntent(v.getContext(), selectedGooglePlace, selectedCategoryId, selectedCategory), FeedSearchActivity.FEED_SEARCH_REQUEST_CODE);

        searchMapTv.setOnClickListener(searchClickListener);

        View locationTv = view.findViewById(R.id.current_loc_tv);
        locationTv.setOnClickListener(searchClickListener);

        // Clearing the category keeps any selected place and runs the search again.
        searchMapClearIb.setOnClickListener(v -> {
            selectedCategoryId = -1;
            selectedCategory = "";
            handleFeedSearch();
        });

        // Clearing the place recentres on the map's my-location fix; if there is none,
        // getMyLocation returns null and the update does nothing.
        searchLocClearIb.setOnClickListener(v -> {
            selectedGooglePlace = null;
            currentLocTv.setHint(R.string.Current_Location);

            updateMapForCurrentUserPosition(map.getMyLocation(), true);
        });

        // The button hides itself and refetches the current region with the active filter after
        // clearing the map.
        searchThisAreaCv.setOnClickListener(v -> {
            searchThisAreaCv.setVisibility(View.GONE);

            fetchPOI(searchParam);
        });

        View mapCenterPositionIv = view.findViewById(R.id.location_iv);
        mapCenterPositionIv.setOnClickListener(v -> updateMapForCurrentUserPosition(map.getMyLocation(), true));

        // The filter popup applies its result through fetchPOI(searchParam); cancelling fetches
        // again with no filter.
        mapFilterIb.setOnClickListener(v -> {
            searchMapTv.setHint(R.string.Search_Dog_Friendly_Places);
            currentLocTv.setHint(R.string.Current_Location);

            PopupWindowUtil.showFeedFilter(getActivity(), view.findViewById(R.id.dummy_filter_anchor_view), new PopupWindowUtil.FeedFilterListener() {
                @Override
                public void onSearch(PopupWindowUtil.SearchParam searchParam) {
                    fetchPOI(searchParam);

                    MainApplication.sendForAnalysis("FiltersSearch", "Filters Search", Long.toString((new Date()).getTime()), "Category", Integer.toString(searchParam.categoryId));
                }

                @Override
                public void onCancel() {
                    fetchPOI(null);
                }
            });

            MainApplication.sendForAnalysis("FiltersTapped", "Filters Tapped", Long.toString((new Date()).getTime()));
        });

        FloatingActionButton addPlaceFab = view.findViewById(R.id.add_place_fab);
        addPlaceFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OkAlertDialog.show(getActivity(), R.string.Add_A_Place, R.string.To_add_a_dog_friendly, null);
            }
        });
        // The add button is passed to the social profile check together with the user.
        SocialProfileUtil.checkSocialProfile(user, true, addPlaceFab);
    }

    private void initSlipUpLayout(View view) {
        slidingContainerRl = view.findViewById(R.id.sliding_container_rl);

        genericLrv = view.findViewById(R.id.generic_lrv);
        // Don't show "scroll glow" when swiping in these lists
        genericLrv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mainSliderSupl = view.findViewById(R.id.main_slider_supl);
        // The panel gets its collapsed height, uses the list as its scrollable child, and reports
        // slide events to this fragment.
        mainSliderSupl.setEnableDragViewTouchEvents(true);
        int bottomPanelHeight = getResources().getDimensionPixelSize(R.dimen.panel_height);
        mainSliderSupl.setPanelHeight(bottomPanelHeight);
        mainSliderSupl.setScrollableView(genericLrv, 0);
        mainSliderSupl.setPanelSlideListener(this);

        // Collapse the panel once, after the first layout pass
        mainSliderSupl.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the collapse happens on only the
                        // first layout pass.
                        mainSliderSupl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        mainSliderSupl.collapsePane();
                    }
                });
    }

    private void setupMainList() {
        // Tapping a row collapses the panel and opens details, recording the id for the refresh in
        // onResume.
        poiAdapter = new POIAdapter(poi -> {
            mainSliderSupl.collapsePane();
            poiIdToRefresh = poi.getObjectId();
            startActivityForResult(NPOIDetailsActivity.getIntent(getContext(), poiIdToRefresh), NPOIDetailsActivity.REQ_CODE_POI_DETAILS);
        });

        genericLrv.setItemAnimator(null);
        genericLrv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        genericLrv.setAdapter(poiAdapter);
    }

    /**
     * Runs when the panel is expanded (onPanelExpanded): the drag bar is hidden and the list can
     * scroll.
     */
    private void collapseMap() {
        // Hide the drag bar in the RecyclerView headers
        if (poiAdapter != null) {
            poiAdapter.showDragBar(false);
        }
        // Allow the list to be scrolled
        genericLrv.setScrollingEnabled(true);
    }

    /**
     * Runs when the panel is collapsed (onPanelCollapsed): the drag bar shows and list scrolling
     * is locked.
     */
    private void expandMap() {
        // Show the drag bar in the RecyclerView headers
        if (poiAdapter != null) {
            poiAdapter.showDragBar(true);
        }
        // Lock scrolling of the list
        genericLrv.setScrollingEnabled(false);
    }

    public void onPanelSlide(View panel, float slideOffset) {
    }

    public void onPanelCollapsed(View panel) {
        expandMap();
    }

    public void onPanelExpanded(View panel) {
        collapseMap();
    }

    public void onPanelAnchored(View panel) {
    }

    @OnClick(R.id.add_place_fab)
    public void onAddDogFriendlyPlaceButtonClicked() {
        SearchOtherPlaceDialog dialog = new SearchOtherPlaceDialog(getActivity());
        dialog.show();
    }

    /**
     * Both arrays are sized from MAP_MARKERS, so MAP_MARKERS_GREY must have at least as many
     * entries.
     */
    public void initMarkerIcons() {
        markerIcons = new BitmapDescriptor[Constants.MAP_MARKERS.length];
        markerIconsGrey = new BitmapDescriptor[Constants.MAP_MARKERS.length];
        for (int i = 0; i < markerIcons.length; i++) {
            markerIcons[i] = BitmapDescriptorFactory.fromResource(Constants.MAP_MARKERS[i]);
            markerIconsGrey[i] = BitmapDescriptorFactory.fromResource(Constants.MAP_MARKERS_GREY[i]);
        }
    }

    /**
     * Holds the edited title and position until onActivityResult applies them to the marker that
     * opened the details screen.
     */
    public static void updatePOI(String title, double latitude, double longitude) {
        updatedPOITitle = title;
        updatedPOILatitude = latitude;
        updatedPOILongitude = longitude;
    }

    /**
     * The hint shows the category name when one is chosen or a free-text term is set, else the
     * default prompt. For example, id 3 with "Parks" shows "Parks", and id -1 with "" shows the
     * default.
     */
    private void handleFeedSearch() {
        String search;
        if (selectedCategoryId >= 0) {
            search = selectedCategory;
        } else if (selectedCategoryId == -1 && !TextUtils.isEmpty(selectedCategory)) {
            search = selectedCategory;
        } else {
            search = getString(R.string.Search_Dog_Friendly_Places);
        }
        searchMapTv.setHint(search);

        currentLocTv.setHint(selectedGooglePlace != null ? selectedGooglePlace.name : getString(R.string.Current_Location));

        searchParam = new PopupWindowUtil.SearchParam(selectedCategoryId, selectedCategory);
        // Resetting this keeps "search this area" hidden until the new search returns results.
        pointOfInterestFindCallback.firstFetchComplete = false;
        clearMapPOIs();

        // With a place selected, the animated camera move triggers the fetch through the camera
        // listener; without one, the fetch runs directly.
        if (selectedGooglePlace != null) {
            Location location = new Location("manual");
            location.setLatitude(selectedGooglePlace.geometry.location.lat);
            location.setLongitude(selectedGooglePlace.geometry.location.lng);
            updateMapForCurrentUserPosition(location, true);
        } else {
            fetchPOI(searchParam);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FeedSearchActivity.FEED_SEARCH_REQUEST_CODE) {
            if (Activity.RESULT_OK == resultCode) {
                // The extras keep the names used by the search screen; a missing category id
                // defaults to -1.
                selectedGooglePlace = data.getParcelableExtra("selectedGooglePlace");
                selectedCategoryId = data.getIntExtra("selectedCategoryId", -1);
                selectedCategory = data.getStringExtra("selectedCategory");

                handleFeedSearch();
                Log.d("GMapFragment", "onActivityResult selectedCategoryId=" + selectedCategoryId + ", selectedCategory=" + selectedCategory + ", " + selectedGooglePlace);
            }
        } else if (requestCode == NPOIDetailsActivity.REQ_CODE_POI_DETAILS) {
            // Only applies when details were opened from a marker and a new title was stored; the
            // statics are then reset and the next fetch skips the cache.
            if ((markerToUpdate != null) && !TextUtils.isEmpty(updatedPOITitle)) {
                markerToUpdate.setTitle(updatedPOITitle);
                markerToUpdate.setPosition(new LatLng(updatedPOILatitude, updatedPOILongitude));

                updatedPOITitle = null;
                updatedPOILatitude = 0;
                updatedPOILongitude = 0;
                markerToUpdate = null;

                useCachePolicy = false;
            }
            // Reloads the extra details of the listed POIs after any return from the details
            // screen, as long as the list has items.
            if ((poiAdapter != null) && (poiAdapter.getItemCount() > 0)) {
                this.poiAdapter.fetchPOIExtraDetails();
            }
        }
    }

    /**
     * Writes nothing to outState, so the selection and search state are not saved across
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

}
