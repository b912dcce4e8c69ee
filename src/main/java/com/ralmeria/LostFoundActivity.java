/*
 * Shows lost or found dog reports, fetched from a Parse cloud function, either as a list or as
 * photo markers on a Google map. onCreate builds the list and the map, then selects the lost
 * filter, which clears the list and marker state and starts a fetch. Each fetch runs through its
 * own LostFoundFetcher, and starting a new one marks the previous one canceled so that its late
 * callbacks are ignored. Results are reordered so the user's own reports come first, and that step
 * also sets the flag that blocks filing a second report. Map markers are tracked in three maps,
 * keyed by object id and by marker, which are cleared on every reset and before each map redraw.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.adapter.LostFoundAdapter;
import com.ralmeria.home.BaseTabFragment;
import com.ralmeria.home.HomeActivity;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OKCancelDialog;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.Preferences;
import com.ralmeria.utils.SocialProfileUtil;
import com.ralmeria.utils.UIUtils;
import com.ralmeria.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LostFoundActivity extends NBaseNotiActivity {


    @BindView(R.id.generic_rv)
    RecyclerView genericRv;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.lost_dogs_btn)
    Button lostDogsBtn;
    @BindView(R.id.found_dogs_btn)
    Button foundDogsBtn;
    @BindView(R.id.empty_tv)
    TextView emptyTv;
    @BindView(R.id.report_dog_btn)
    Button reportDogBtn;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;
    @BindView(R.id.view_map_tv)
    TextView viewMapTv;
    @BindView(R.id.map_rl)
    RelativeLayout mapRl;
    @BindView(R.id.list_rl)
    RelativeLayout listRl;
    @BindView(R.id.pull_refresh_srl)
    SwipeRefreshLayout pullRefreshSrl;

    /**
     * Request code for new reports and for the owner screen opened from a map marker. A RESULT_OK
     * under this code resets the list, refetches and sends an analytics event.
     */
    public static final int DOG_REPORT = 1010;
    /**
     * Starts on the found button so that the first onLostDogsClicked call in onCreate gets past
     * the early return in filterTypeButtonClicked and triggers the initial load.
     */
    private int selBtnId = R.id.found_dogs_btn;
    private ArrayList<Button> filterTypesButtons = new ArrayList<Button>();
    private User user;
    private LostFoundAdapter lostFoundAdapter;
    private LostFoundFetcher lostFoundFetcher = null;
    /**
     * Derived from selBtnId. It picks the "lost" or "found" request parameters and is passed
     * inverted to the adapter and the detail screens as their found flag.
     */
    private boolean searchLostDog = true;
    /**
     * True while the map is visible. It switches the sort to location and sends results to the map
     * instead of the list adapter.
     */
    private boolean showOnMap = false;
    /**
     * Rewritten by reorderMyDogsToTop after every successful fetch, so it only reflects the filter
     * that was loaded last.
     */
    private boolean dogAlreadyReported = false;
    private View pageLoaderView;

    private GoogleMap googleMap;

    private ImageLoader imageLoader;


    /**
     * Keyed by report object id so that a report whose image loads twice moves its existing marker
     * instead of adding a duplicate.
     */
    private Map<String, Marker> lostFoundMarkers = new HashMap<String, Marker>();
    /**
     * Lets a marker click find its report. It is cleared together with the other two maps.
     */
    private Map<Marker, ParseObject> lostFoundParseObjects = new HashMap<>();
    private Map<Marker, Bitmap> lostFoundBitmaps = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lost_found_activity);
        // Views are bound inside container_ll, so every @BindView id must live under that
        // container.
        ButterKnife.bind(this, findViewById(R.id.container_ll));
        imageLoader = ImageLoader.getInstance();
        user = new User(this);
        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(viewMapTv, lostDogsBtn, foundDogsBtn, emptyTv, reportDogBtn);
        initUI();
        initGoogleMap();
        // Selects the lost filter and, through filterTypeButtonClicked, performs the first fetch.
        onLostDogsClicked();
        BaseTabFragment.showLocationDialogIfNeeded(this, true);
        // Records the current time in milliseconds as the last LostFound badge update.
        User.setLastBadgeUpdated(this, User.LastUpdatedType.LostFound, new Date().getTime());
        SocialProfileUtil.checkSocialProfile(user, true, reportDogBtn);
    }

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, LostFoundActivity.class);
        return intent;
    }

    @OnClick(R.id.back_btn)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.view_map_tv)
    public void onViewMapClicked() {
        // Toggles between map and list. A refetch follows because the sort order differs: location
        // for the map, date for the list.
        if (mapRl.getVisibility() == View.VISIBLE) {
            mapRl.setVisibility(View.GONE);
            listRl.setVisibility(View.VISIBLE);
            viewMapTv.setText(R.string.View_Map);
            showOnMap = false;
        } else {
            mapRl.setVisibility(View.VISIBLE);
            listRl.setVisibility(View.GONE);
            viewMapTv.setText(R.string.View_List);
            showOnMap = true;
        }
        getLostFoundDogs();
    }

    @OnClick(R.id.lost_dogs_btn)
    public void onLostDogsClicked() {
        filterTypeButtonClicked(R.id.lost_dogs_btn);
        MainApplication.sendForAnalysis("EventExplore", "Event Explore List", Long.toString(System.currentTimeMillis()));
    }

    @OnClick(R.id.found_dogs_btn)
    public void onFoundDogsClicked() {
        filterTypeButtonClicked(R.id.found_dogs_btn);
        MainApplication.sendForAnalysis("EventMyEvent", "Event MyEvent List", Long.toString(System.currentTimeMillis()));
    }

    @OnClick(R.id.report_dog_btn)
    public void onReportDogClicked() {
        // The agreement dialog appears until the user taps Agree, because "ReportMsg" is only
        // stored on Agree. Cancel leaves it to show again next time.
        if (!Preferences.isShown(this, "ReportMsg")) {
            OKCancelDialog.show(this, null, getString(R.string.This_is_a_free_service), R.string.Agree, R.string.Cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Preferences.setShown(LostFoundActivity.this, "ReportMsg", true);
                    startReportActivity();
                }
            }, null);
        } else {
            startReportActivity();
        }
    }

    private void startReportActivity() {
        boolean lostDog = selBtnId == R.id.lost_dogs_btn ? true : false;
        // Blocks a new report when the last fetch contained a report by this user. The message
        // names the type of the currently selected filter.
        if(dogAlreadyReported) {
            int resId = lostDog ? R.string.one_active_Lost_Dog_Report : R.string.one_active_Found_Dog_Report;
            OkAlertDialog.show(this, 0, resId, null);
        } else {
            if (lostDog) {
                startActivityForResult(ReportLostDogActivity.getIntent(this, null), DOG_REPORT);
                MainApplication.sendForAnalysis("LostFoundDogReportTapped", "Lost Found Dog Report Tapped", Long.toString(System.currentTimeMillis()), "Type", "Lost");
            } else {
                startActivityForResult(ReportFoundDogActivity.getIntent(this, null), DOG_REPORT);
                MainApplication.sendForAnalysis("LostFoundDogReportTapped", "Lost Found Dog Report Tapped", Long.toString(System.currentTimeMillis()), "Type", "Found");
            }
        }
    }

    private void initGoogleMap() {
        // The map fragment is created in code and added to map_rl. googleMap stays null until
        // onMapReady, so showLostFoundInMap does nothing before then.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                googleMap = map;
                Location location = LocalUser.getInstance().getCurrentLocation();
                // A missing location, or one at exactly 0,0, is treated as unknown and the camera
                // is not moved. For example, latitude 0 with longitude 0 skips centering.
                if(map != null && location != null && (location.getLongitude() != 0 || location.getLatitude() != 0)) {
                    // The my-location layer is only enabled when either location permission is
                    // held.
                    if(isPermissionGranted(android.Manifest.permission.ACCESS_COARSE_LOCATION) ||
                            isPermissionGranted(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        map.setMyLocationEnabled(true);
                    }
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15f));
                }
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.map_rl, mapFragment).commit();
    }


    public void initUI() {
        // Pull-to-refresh clears everything before fetching. getLostFounds hides the centre
        // spinner while this refresh indicator is showing.
        pullRefreshSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetList();
                getLostFoundDogs();
            }
        });
        filterTypesButtons.clear();
        filterTypesButtons.add(lostDogsBtn);
        filterTypesButtons.add(foundDogsBtn);
        pageLoaderView = LayoutInflater.from(this).inflate(R.layout.n_list_loader, null);
        pageLoaderView.setVisibility(View.GONE);
        NFontLoader.setSofiaRegularTypeface(pageLoaderView.findViewById(R.id.no_more_data_tv));
        lostFoundAdapter = new LostFoundAdapter(this, user);
        // Editing an existing report passes its objectId with a separate request code per type.
        // onActivityResult reloads on RESULT_OK for both.
        lostFoundAdapter.setOnEditListener(new LostFoundAdapter.OnEditListener() {
            @Override
            public void onEdit(boolean isFound, String objectId) {
                if(isFound) {
                    startActivityForResult(ReportFoundDogActivity.getIntent(LostFoundActivity.this, objectId), ReportFoundDogActivity.REQ_CODE_REPORT_FOUND_ACTIVITY);
                } else {
                    startActivityForResult(ReportLostDogActivity.getIntent(LostFoundActivity.this, objectId), ReportLostDogActivity.REQ_CODE_REPORT_LOST_ACTIVITY);
                }
            }
        });
        genericRv.setAdapter(lostFoundAdapter);
        genericRv.setLayoutManager(new LinearLayoutManager(this));

        // Spacing comes from the padding_mid dimension, converted to whole pixels by the cast.
        genericRv.addItemDecoration(
                new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.padding_mid)));

    }

    public void filterTypeButtonClicked(int btnId) {
        // Tapping the filter that is already active does nothing, including no refetch.
        if (btnId == selBtnId) return;

        selBtnId = btnId;
        Utils.log("LostFoundActivity.filterTypeButtonClicked selBtnId=" + selBtnId);

        // Highlights the chosen button with the light blue background and white text, and resets
        // the other one to white with grey text.
        Iterator<Button> iterator = filterTypesButtons.iterator();
        while (iterator.hasNext()) {
            Button btn = iterator.next();
            if (btn.getId() == btnId) {
                btn.setBackgroundColor(getResources().getColor(R.color.blue_light_bg));
                btn.setTextColor(Color.WHITE);
            } else {
                btn.setBackgroundColor(Color.WHITE);
                btn.setTextColor(getResources().getColor(R.color.darker_grey));
            }

        }
        searchLostDog = (selBtnId == R.id.lost_dogs_btn) ? true : false;
        if (searchLostDog) {
            reportDogBtn.setText(R.string.Report_Lost_Dog);
        } else {
            reportDogBtn.setText(R.string.Report_Found_Dog);
        }
        // The reset comes before the fetch so items and markers of the previous filter do not stay
        // on screen while new data loads.
        resetList();
        getLostFoundDogs();
    }


    /**
     * Empties the adapter, hiding the empty and loader views, and drops all marker tracking.
     * Markers drawn on the map itself are only removed when showLostFoundInMap calls
     * googleMap.clear.
     */
    private void resetList() {
        emptyTv.setVisibility(View.GONE);
        pageLoaderView.setVisibility(View.GONE);
        lostFoundAdapter.setList(null, !searchLostDog);
        lostFoundMarkers.clear();
        lostFoundParseObjects.clear();
        lostFoundBitmaps.clear();
    }


    /**
     * Cancels any fetch in flight before starting a new one, so only the newest request's callback
     * changes the UI.
     */
    private void getLostFoundDogs() {
        if (lostFoundFetcher != null) {
            lostFoundFetcher.setCanceled(true);
        }
        lostFoundFetcher = new LostFoundFetcher();
        lostFoundFetcher.getLostFounds();

    }

    /**
     * One instance per request. Its canceled flag is checked in the query callback and in each
     * marker image callback started for its results.
     */
    private class LostFoundFetcher {
        private boolean canceled = false;

        private void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }

        private void getLostFounds() {
            // Shows the centre spinner only when pull-to-refresh is not already showing its own
            // indicator.
            loadingPb.setVisibility(pullRefreshSrl.isRefreshing() ? View.GONE : View.VISIBLE);
            final long ts = System.currentTimeMillis();

            HashMap<String, Object> parameters = new HashMap<String, Object>();
            // Type and status are both set from the same flag, so they always carry the same
            // value.
            parameters.put("type", searchLostDog ? "lost" : "found");
            parameters.put("status", searchLostDog ? "lost" : "found");

            Location currentLocation = LocalUser.getInstance().getCurrentLocation();
            double latitude = currentLocation.getLatitude();
            double longitude = currentLocation.getLongitude();
            // The current coordinates are always sent. They only change the order when sortBy is
            // "location".
            parameters.put("latitude", latitude);
            parameters.put("longitude", longitude);
            if (showOnMap) {
                parameters.put("sortBy", "location");
            }else {
                parameters.put("sortBy", "date");
            }
            Log.d("LostFoundActivity", "getLostFoundDogs parameters="+parameters);
            // Calls the "getLostFoundDogs" cloud function with the parameters built above.
            ParseQueryExecutor.getExecutor(LostFoundActivity.this)
                    .execute("getLostFoundDogs", "getLostFoundDogs", parameters, new FunctionCallback<Object>() {
                @Override
                public void done(Object feedResult, ParseException e) {
                    // A superseded fetch returns here, before any view is touched.
                    if (canceled) return;
                    Log.d("LostFoundActivity", "getFeed took " + (System.currentTimeMillis() - ts) + "ms");
                    // Stops if the views are no longer bound or the activity is finishing.
                    if (loadingPb == null || isActivityFinished()) return;
                    // On error only the indicators are hidden. The empty message is not shown, so
                    // after a reset the screen simply stays blank.
                    if (e != null) {
                        loadingPb.setVisibility(View.GONE);
                        pullRefreshSrl.setRefreshing(false);
                        return;
                    }
                    List<ParseObject> parseObjects;
                    // Any result that is not a List is treated as an empty list, which then shows
                    // the empty message.
                    if (feedResult != null && feedResult instanceof List) {
                        parseObjects = (List<ParseObject>) feedResult;
                    } else {
                        parseObjects = new ArrayList<ParseObject>();
                    }
                    reorderMyDogsToTop(parseObjects);
                    loadingPb.setVisibility(View.GONE);
                    pullRefreshSrl.setRefreshing(false);

                    // The empty message follows the result count in both list and map mode.
                    emptyTv.setVisibility((parseObjects.size() < 1) ? View.VISIBLE : View.GONE);
                    if (searchLostDog) {
                        emptyTv.setText(R.string.There_are_no_lost_dogs);
                    } else {
                        emptyTv.setText(R.string.There_are_no_found_dogs);
                    }
                    // In map mode the adapter is not filled, so switching back to the list relies
                    // on the refetch in onViewMapClicked.
                    if (showOnMap) {
                        showLostFoundInMap(parseObjects);
                    } else {
                        lostFoundAdapter.setList(parseObjects, !searchLostDog);
                    }

                }
            });
        }
    }

    /**
     * Moves reports whose ReportedBy object id equals the user's userInfoObjectId to the front,
     * keeping their relative order. For example, [A, B(mine), C, D(mine)] becomes [B, D, A, C] and
     * sets dogAlreadyReported to true. With a null list the flag is left unchanged.
     */
    private void reorderMyDogsToTop(List<ParseObject> parseObjects) {
        if (parseObjects != null) {
            List<ParseObject> moveToTopObjects = new ArrayList<>();
            for (ParseObject parseObject : parseObjects) {
                ParseObject reportedBy = ParseUtil.optParseObject(parseObject, "ReportedBy");
                if (reportedBy != null) {
                    if (reportedBy.getObjectId().equals(user.userInfoObjectId)) {
                        moveToTopObjects.add(parseObject);
                    }
                }
            }
            if (moveToTopObjects.size() > 0) {
                parseObjects.removeAll(moveToTopObjects);
                parseObjects.addAll(0, moveToTopObjects);
            }
            dogAlreadyReported = moveToTopObjects.size() > 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request code groups reload on RESULT_OK. Only DOG_REPORT also logs the selected
        // type.
        switch (requestCode) {

            case DOG_REPORT:
                if (resultCode == RESULT_OK) {
                    resetList();
                    getLostFoundDogs();
                    MainApplication.sendForAnalysis("LostFoundDogHome", "LostFoundDogHome", Long.toString(System.currentTimeMillis()), "Type", selBtnId == R.id.lost_dogs_btn ? "Lost" : "Found");
                }
                break;
            case ReportFoundDogActivity.REQ_CODE_REPORT_FOUND_ACTIVITY:
            case ReportLostDogActivity.REQ_CODE_REPORT_LOST_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    resetList();
                    getLostFoundDogs();
                }
                break;
        }
    }

    /**
     * Skips drawing entirely until the map is ready. Otherwise it clears the map and the tracking
     * maps, then adds markers one by one as each photo finishes loading. Reports without a photo,
     * or without a geoLocation, get no marker.
     */
    private void showLostFoundInMap(List<ParseObject> parseObjects) {
        if(googleMap == null) {
            return;
        }

        googleMap.clear();
        lostFoundMarkers.clear();
        lostFoundParseObjects.clear();
        lostFoundBitmaps.clear();
        // The fetcher is captured here so image callbacks that finish after a newer fetch started
        // are dropped.
        final LostFoundFetcher fetcher = lostFoundFetcher;


        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i=0; i<parseObjects.size(); i++) {
            final ParseObject parseObject = parseObjects.get(i);

            ParseFile photo = ParseUtil.optParseFile(parseObject, "photo");
            if(photo != null) {

                imageLoader.loadImage(photo.getUrl(), new BHImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (fetcher != null && fetcher.canceled) return;
                        ParseGeoPoint geoPoint = parseObject.getParseGeoPoint("geoLocation");
                        // The marker is only built once the image, the report's location and the
                        // map are all present.
                        if(loadedImage != null && geoPoint != null && googleMap != null) {
                            final Bitmap bm = getProfilePictureMarker(loadedImage);
                            final MarkerOptions dogMarker = new MarkerOptions();
                            dogMarker.position(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
                            dogMarker.icon(BitmapDescriptorFactory.fromBitmap(bm));

                            // If the same report is already marked, the marker is only moved to
                            // the current location and its icon is not replaced.
                            if(lostFoundMarkers.get(parseObject.getObjectId()) == null) {
                                Marker m = googleMap.addMarker(dogMarker);
                                lostFoundMarkers.put(parseObject.getObjectId(),m);
                                lostFoundParseObjects.put(m, parseObject);
                                lostFoundBitmaps.put(m, bm);
                            }else {
                                Marker m = lostFoundMarkers.get(parseObject.getObjectId());
                                m.setPosition(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
                            }
                        }
                    }
                });


            }


        }
        // Reports by this user open the owner screen under DOG_REPORT so that changes trigger a
        // reload. Other reports open the read-only profile. Returning false keeps the map's
        // default marker click behaviour.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                ParseObject parseObject = lostFoundParseObjects.get(marker);
                if(parseObject != null) {
                    if(lostFoundAdapter.isReportedByMe(parseObject)) {
                        startActivityForResult(LostFoundOwnerActivity.getIntent(LostFoundActivity.this,
                                parseObject.getObjectId(), !searchLostDog), DOG_REPORT);
                    }else {
                        startActivity(LostFoundProfileActivity.getIntent(LostFoundActivity.this,
                                parseObject.getObjectId(), !searchLostDog));
                    }
                }
                return false;
            }
        });

    }


    /**
     * Half the space goes above each item and half below, so neighbouring items are a full space
     * apart and the list ends get half. For example, 16px gives 8 + 8. An odd value such as 15
     * gives 7 + 7, so 14 between items.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {

            outRect.top = verticalSpaceHeight / 2;
            outRect.bottom = verticalSpaceHeight / 2;

        }
    }

    /**
     * Builds a marker icon with the dog photo inside it. The photo is stretched to 75% of the
     * marker's width and height without keeping its aspect ratio, cropped to a circle, then drawn
     * centred horizontally 10px below the top. For example, a 100x120 marker scales the photo to
     * 75x90. If the circle is 75 wide, xOffset is 25 and the photo is drawn at x 12.
     */
    public Bitmap getProfilePictureMarker(Bitmap imageBitmap) {
        Bitmap markerBM = loadEmptyMarker();

        // create a scaled, rounded bitmap out of the dog photo
        Bitmap progileBM = Bitmap.createScaledBitmap(imageBitmap, (int)(markerBM.getWidth() * 0.75f), (int)(markerBM.getHeight() * 0.75f), false);
        Bitmap roundedProgileBM = UIUtils.getCircularBitmap(progileBM);

        int xOffset = markerBM.getWidth() - roundedProgileBM.getWidth();
        int yOffset = 10;
        Canvas canvas = new Canvas(markerBM);
        canvas.drawBitmap(roundedProgileBM, xOffset / 2, yOffset, new Paint());

        return markerBM;
    }

    /**
     * inMutable is required because getProfilePictureMarker draws onto the returned bitmap with a
     * Canvas. Each call decodes a fresh copy, so every marker gets its own icon.
     */
    public Bitmap loadEmptyMarker() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap markerBM = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_blue2x, options);
        return markerBM;
    }

    @Override
    public void onStop() {
        super.onStop();

        // When this screen is closing and isMultipleActivitiesOpen reports false, the home screen
        // is started so the app still has a screen to show.
        if(isFinishing() && !NBaseActivity.isMultipleActivitiesOpen()) {
            Intent intent = HomeActivity.getIntent(this);
            startActivity(intent);
        }
    }

}
