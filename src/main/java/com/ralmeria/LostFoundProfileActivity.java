/*
 * Shows one lost or found dog report loaded from Parse: photo, name, breed, reward, description, a
 * static map of where the dog was found or last seen, and the reporter's contact. onCreate starts
 * the report fetch and attaches the map fragment side by side. The fetch callback fills the views
 * through populateUI, which also drops a marker if the map is already ready. Tapping the map opens
 * the picker in read-only mode on the report's point, and tapping the reporter opens a contact
 * dialog. The found flag switches the titles and the wording of the description.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.adapter.LostFoundAdapter;
import com.ralmeria.home.HomeActivity;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.ContactDialog;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.RoundedImageView;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class LostFoundProfileActivity extends NBaseNotiActivity {

    @BindView(R.id.profile_iv)
    ImageView profileIv;
    @BindView(R.id.upload_1_iv)
    ImageView upload1Iv;
    @BindView(R.id.upload_2_iv)
    ImageView upload2Iv;
    @BindView(R.id.upload_3_iv)
    ImageView upload3Iv;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;
    @BindView(R.id.reward_tv)
    TextView rewardTv;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.breed_tv)
    TextView breedTv;
    @BindView(R.id.last_found_seen_tv)
    TextView lastFoundSeenTv;
    @BindView(R.id.about_tv)
    TextView aboutTv;
    @BindView(R.id.last_found_seen_rl)
    RelativeLayout lastFoundSeenRl;
    @BindView(R.id.description_tv)
    TextView descriptionTv;
    @BindView(R.id.created_by_riv)
    RoundedImageView createdByRiv;
    @BindView(R.id.created_by_tv)
    TextView createdByTv;

    private User user;
    private GoogleMap googleMap;
    private ImageLoader imageLoader;
    /**
     * Selects found-dog wording and fields; false means a lost-dog report.
     */
    private boolean found;

    private String reportObjectId;
    /**
     * Contact details are read from the report itself, not from the reporter object, and stay null
     * until populateUI has run.
     */
    private String yourName, yourPhone, yourEmail;

    public static Intent getIntent(Context context, String reportObjectId, boolean found) {
        Intent intent = new Intent(context, LostFoundProfileActivity.class);
        intent.putExtra("reportObjectId", reportObjectId);
        intent.putExtra("found", found);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lost_found_profile_activity);
        ButterKnife.bind(this, findViewById(R.id.container_ll));
        imageLoader = ImageLoader.getInstance();
        user = new User(this);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(
                nameTv, breedTv, rewardTv, lastFoundSeenTv, aboutTv,
                descriptionTv, createdByTv
        );

        reportObjectId = getIntent().getStringExtra("reportObjectId");
        found = getIntent().getBooleanExtra("found", false);

        Utils.log("ReportLostDogActivity.onCreate " +
                "reportObjectId=" + reportObjectId +
                ", found=" + found);

        // With a missing or empty id nothing is fetched, but the title and map are still set up.
        if (!TextUtils.isEmpty(reportObjectId)) {
            fetchReport(reportObjectId);
        }

        titleTv.setText(found ? R.string.Found_Dog_Profile : R.string.Lost_Dog_Profile);

        initGoogleMap();
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.upload_1_iv)
    public void onUploadImage1Clicked() {
    }

    @OnClick(R.id.upload_2_iv)
    public void onUploadImage2Clicked() {
    }

    @OnClick(R.id.upload_3_iv)
    public void onUploadImage3Clicked() {
    }

    @OnClick(R.id.created_by_rl)
    public void onCreatedByClicked() {
        // Before the report loads, all three values are null.
        ContactDialog.showContactDialog(this, yourName, yourPhone, yourEmail);
    }

    private void initGoogleMap() {
        // Create the map
        SupportMapFragment mMapFragment = SupportMapFragment.newInstance();

        // Centers on the user's current location first, unless it is unknown or (0, 0).
        // addMarkerToMap later moves the camera to the report's point.
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LostFoundProfileActivity.this.googleMap = googleMap;
                Location currentLocation = LocalUser.getInstance().getCurrentLocation();

                if (googleMap != null && currentLocation != null) {
                    if (currentLocation.getLongitude() != 0 || currentLocation.getLatitude() != 0) {
                        googleMap
                                .animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                        currentLocation.getLatitude(), currentLocation.getLongitude()),
                                        LostFoundPickerActivity.ZOOM_LEVEL_SMALL));
                    }
                }

                if (googleMap != null) {
                    // Scrolling is turned off so the map works as a fixed preview that responds to
                    // taps.
                    googleMap.getUiSettings().setScrollGesturesEnabled(false);
                }
            }
        });

        // Attach it
        getSupportFragmentManager().beginTransaction()
                .add(R.id.last_found_seen_rl, mMapFragment).commit();
    }

    /**
     * Needs googleMap to be non-null. clear removes any earlier marker, so repeated calls leave
     * exactly one, and the click listener captures this report's coordinates.
     */
    private void addMarkerToMap(final double latitude, final double longitude) {
        googleMap.clear();
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                int titleResId = found ? R.string.Location_Found : R.string.Location_Last_Seen;
                // Passes no zipcode and allowLocationPick false, so the picker opens view-only at
                // these coordinates. A coordinate of exactly 0 makes it fall back to the user's
                // location.
                Intent intent = LostFoundPickerActivity.getIntent(LostFoundProfileActivity.this, titleResId,
                        null, latitude, longitude, false);
                startActivityForResult(intent, LostFoundPickerActivity.REQ_CODE_LOST_FOUND_PICKER_ACTIVITY);
            }
        });


        LatLng latLng = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        googleMap.addMarker(markerOptions);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, LostFoundPickerActivity.ZOOM_LEVEL_SMALL));
    }

    /**
     * Loads the LostFoundDog object by id in the background. Including ReportedBy and
     * ReportedBy.myDog fetches those linked objects in the same request, so populateUI can read
     * the reporter's thumbnail directly.
     */
    public void fetchReport(String reportId) {
        loadingPb.setVisibility(View.VISIBLE);
        ParseQuery<ParseObject> Query = new ParseQuery<>("LostFoundDog");
        Query.include("ReportedBy");
        Query.include("ReportedBy.myDog");
        Query.getInBackground(reportId, new GetCallback<ParseObject>() {

            @Override
            public void done(ParseObject object, ParseException e) {
                // The callback can arrive after the screen has closed or its views were unbound;
                // in that case the result is dropped.
                if (loadingPb == null || isActivityFinished()) {
                    return;
                }
                loadingPb.setVisibility(View.GONE);
                if (e == null) {
                    populateUI(object);
                } else {
                    e.printStackTrace();

                    // On failure the views keep their layout defaults and only a toast is shown.
                    Toast.makeText(LostFoundProfileActivity.this, R.string.Something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Values are read through ParseUtil helpers with empty-string or false defaults.
     */
    public void populateUI(ParseObject object) {
        ParseFile photo = ParseUtil.optParseFile(object, "photo");
        String name = ParseUtil.optString(object, "name", "");
        String breed = ParseUtil.optString(object, "breed", "");
        String details = ParseUtil.optString(object, "details", "");
        String gender = ParseUtil.optString(object, "gender", "");
        yourName = ParseUtil.optString(object, "yourName", "");
        yourPhone = ParseUtil.optString(object, "yourPhone", "");
        yourEmail = ParseUtil.optString(object, "yourEmail", "");
        boolean collar = ParseUtil.optBoolean(object, "collar", false);
        boolean microchipped = ParseUtil.optBoolean(object, "microchipped", false);
        boolean takenToShelter = ParseUtil.optBoolean(object, "takenToShelter", false);
        boolean takenToVet = ParseUtil.optBoolean(object, "takenToVet", false);

        String description = "";

        // Found example: details "Friendly" and gender "male", with collar and vet set but not
        // shelter, give "Friendly\n\nMale has collar, taken to vet.". Without a collar the text
        // after "Male " starts directly with any comma phrase.
        if (found) {
            description = details + "\n\n" + ucFirst(gender)
                    + " " + (collar ? "has collar" : "")
                    + (takenToVet ? ", taken to vet" : "")
                    + (takenToShelter ? ", taken to animal shelter" : "") + ".";
        } else {
            // Lost example: details "Shy", gender "female" and microchipped give "Shy\n\nFemale is
            // microchipped."; without a chip it ends "Female.".
            description = details + "\n\n" + ucFirst(gender) + (microchipped ? " is microchipped" : "") + ".";
        }

        ParseGeoPoint geoPoint = null;
        // geoLocation is read only when the field is present, so a report without one shows no
        // marker.
        if (object != null && object.has("geoLocation")) {
            geoPoint = object.getParseGeoPoint("geoLocation");
        }

        ParseObject reportedBy = ParseUtil.optParseObject(object, "ReportedBy");

        if (photo != null) {
            imageLoader.displayImage(photo.getUrl(), profileIv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {

                @Override
                public ImageView getImageView() {
                    return profileIv;
                }
            });
        }

        nameTv.setText(name);

        breedTv.setText(breed);
        // The breed row is hidden when empty rather than showing a blank line.
        breedTv.setVisibility(TextUtils.isEmpty(breed) ? View.GONE : View.VISIBLE);

        rewardTv.setText(LostFoundAdapter.getFormattedReward(object, false));
        lastFoundSeenTv.setText(found ? R.string.LOCATION_FOUND : R.string.LOCATION_LAST_SEEN);

        // The marker is added only if onMapReady has already stored the map by the time the report
        // arrives.
        if (geoPoint != null && googleMap != null) {
            addMarkerToMap(geoPoint.getLatitude(), geoPoint.getLongitude());
        }

        descriptionTv.setText(description);

        // The contact label and thumbnail are set only when the report has a ReportedBy object.
        // The label uses the report's yourName field.
        if (reportedBy != null) {
            ParseFile profileThumbnailFile = reportedBy.getParseFile("profileThumbnailFile");
            if (profileThumbnailFile != null) {
                imageLoader.displayImage(profileThumbnailFile.getUrl(), createdByRiv, UnivImgCfg.fullImgFadeDIO(),
                        new BHImageLoadingListener() {

                            @Override
                            public ImageView getImageView() {
                                return createdByRiv;
                            }
                        });
            }

            createdByTv.setText("CONTACT " + yourName);
        }
    }

    /**
     * Trims, then upper-cases the first character only when at least two characters remain: "
     * male " becomes "Male", "m" stays "m", and null is returned as null.
     */
    public static String ucFirst(String str) {
        if (null != str) {
            str = str.trim();
            if (1 < str.length()) {
                return str.substring(0, 1).toUpperCase() + str.substring(1);
            }
        }
        return str;
    }

    @Override
    public void onStop() {
        super.onStop();

        // When this screen is finishing and isMultipleActivitiesOpen returns false, HomeActivity
        // is started so leaving the profile lands on the home screen; otherwise nothing happens.
        if (NBaseActivity.isMultipleActivitiesOpen() || !isFinishing()) {
        } else {
            startActivity(HomeActivity.getIntent(this));
        }
    }
}
