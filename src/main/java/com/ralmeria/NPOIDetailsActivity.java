/*
 * Shows one point of interest, loaded from the Parse backend by the object id in the launching
 * intent, and lets the user rate it, comment on it, report a problem, get directions, dial it,
 * book it or edit it. onCreate binds the views and starts an asynchronous fetch. Its callback
 * stores the object in pointOfInterest and calls initUI, which fills the static fields and starts
 * further background queries for the creator, the user's own rating, the comments, the photos and
 * the refreshed average rating. Most handlers read pointOfInterest, so they rely on that first
 * fetch having finished. In pick mode every control is disabled except the button that returns
 * RESULT_OK to the caller. Callbacks check bound views and isActivityFinished before touching the
 * UI.
 */
package com.ralmeria;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.PointOfInterest;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.route.navigation.InAppNavigationListener;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.BaseArrayAdapter;
import com.ralmeria.utils.Constants;
import com.ralmeria.utils.LinearImageHandler;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.NonScrollableListView;
import com.ralmeria.utils.RoundedImageView;
import com.ralmeria.utils.SocialProfileUtil;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.Utils;
import com.ralmeria.viewHelpers.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * pointOfInterest stays null until the first fetch succeeds. initUI and the methods it calls
 * assume it is set, while the go-there and call handlers fetch it on demand.
 */
public class NPOIDetailsActivity extends NBaseNotiActivity {

    /**
     * Created in initUI with an empty list. fetchComments clears it and refills it, so
     * fetchComments must not run before initUI.
     */
    private CommentsAdapter commentsAdapter;
    /**
     * Built in onCreate. Its userObjectId and userInfoObjectId are the keys that the rating,
     * comment, report and creator checks match against.
     */
    private User user;
    /**
     * Replaced on each fetchPOIPictures call; it appends images into photosContainerLl.
     */
    private LinearImageHandler linearImageHandler;
    /**
     * Two five-button bars. Button i shows as scored when the rounded rating is at least i + 1.
     * existingRatings shows the POI average and myRatings shows the current user's rating.
     */
    private ImageButton[] existingRatings, myRatings;
    /**
     * setRating writes this for whichever bar it draws, so it holds the last value drawn on either
     * bar. updateCumulativeRating saves this value.
     */
    private double currentRating = 0;
    private PointOfInterest pointOfInterest;
    /**
     * Request code used when the activity relaunches itself after a successful edit in
     * onActivityResult.
     */
    public static final int REQ_CODE_POI_DETAILS = 2034;
    private InAppNavigationListener navigationListener;

    /**
     * Visible only while the initial POI fetch is in flight.
     */
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;
    /**
     * Serves two purposes. In pick mode it returns the selection; otherwise initUI relabels it
     * Book Now and shows it only for eligible POIs.
     */
    @BindView(R.id.use_location_btn)
    Button useLocationBtn;
    /**
     * Hidden in onCreate and made visible by initUI only when the current user created the POI.
     */
    @BindView(R.id.edit_tv)
    TextView editTv;

    /**
     * Avatar image picked from Constants.POI_AVATAR_INDEX by the POI's category tag, with a
     * launcher-icon fallback.
     */
    @BindView(R.id.type_riv)
    RoundedImageView typeRiv;
    @BindView(R.id.category_iv)
    ImageView categoryIv;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.address_lines_tv)
    TextView addressLinesTv;
    @BindView(R.id.phone_tv)
    TextView phoneTv;
    @BindView(R.id.time_tv)
    TextView timeTv;
    @BindView(R.id.go_there_tv)
    TextView goThereTv;
    @BindView(R.id.call_tv)
    TextView callTv;
    @BindView(R.id.see_deals_tv)
    TextView seeDealsTv;

    // my rating
    @BindView(R.id.my_rating_tv)
    TextView myRatingTv;
    /**
     * Order matters: initRatingBar puts these into myRatings, and the position in that array is
     * the star value minus one.
     */
    @BindView(R.id.my_rating_1_ib)
    ImageButton myRating1Ib;
    @BindView(R.id.my_rating_2_ib)
    ImageButton myRating2Ib;
    @BindView(R.id.my_rating_3_ib)
    ImageButton myRating3Ib;
    @BindView(R.id.my_rating_4_ib)
    ImageButton myRating4Ib;
    @BindView(R.id.my_rating_5_ib)
    ImageButton myRating5Ib;

    // existing rating
    @BindView(R.id.existing_rating_1_ib)
    ImageButton existingRating1Ib;
    @BindView(R.id.existing_rating_2_ib)
    ImageButton existingRating2Ib;
    @BindView(R.id.existing_rating_3_ib)
    ImageButton existingRating3Ib;
    @BindView(R.id.existing_rating_4_ib)
    ImageButton existingRating4Ib;
    @BindView(R.id.existing_rating_5_ib)
    ImageButton existingRating5Ib;

    // amenities
    @BindView(R.id.amenities_txt_tv)
    TextView amenitiesTxtTv;
    /**
     * Hidden together with its header when the POI has none of the five amenity flags.
     */
    @BindView(R.id.amenities_tl)
    TableLayout amenitiesTl;
    // - patio seating
    @BindView(R.id.patio_seating_tr)
    TableRow patioSeatingTr;
    @BindView(R.id.patio_seating_iv)
    ImageView patioSeatingIv;
    @BindView(R.id.patio_seating_tv)
    TextView patioSeatingTv;
    // - covered seating
    @BindView(R.id.covered_seating_tr)
    TableRow coveredSeatingTr;
    @BindView(R.id.covered_seating_iv)
    ImageView coveredSeatingIv;
    @BindView(R.id.covered_seating_tv)
    TextView coveredSeatingTv;
    // - allowed indoors
    @BindView(R.id.allowed_indoors_tr)
    TableRow allowedIndoorsTr;
    @BindView(R.id.allowed_indoors_iv)
    ImageView allowedIndoorsIv;
    @BindView(R.id.allowed_indoors_tv)
    TextView allowedIndoorsTv;
    // - water bowls
    @BindView(R.id.water_bowls_tr)
    TableRow waterBowlsTr;
    @BindView(R.id.water_bowls_iv)
    ImageView waterBowlsIv;
    @BindView(R.id.water_bowls_tv)
    TextView waterBowlsTv;
    // - dog treats
    @BindView(R.id.dog_treats_tr)
    TableRow dogTreatsTr;
    @BindView(R.id.dog_treats_iv)
    ImageView dogTreatsIv;
    @BindView(R.id.dog_treats_tv)
    TextView dogTreatsTv;

    // description
    @BindView(R.id.description_txt_tv)
    TextView descriptionTxtTv;
    @BindView(R.id.description_tv)
    TextView descriptionTv;

    // pet policy
    @BindView(R.id.pet_policy_txt_tv)
    TextView petPolicyTxtTv;
    @BindView(R.id.pet_policy_tv)
    TextView petPolicyTv;
    /**
     * Shown when the POI reports isWaitingForReview.
     */
    @BindView(R.id.pending_review_tv)
    TextView pendingReviewTv;

    // photos
    @BindView(R.id.photos_tv)
    TextView photosTv;
    /**
     * Receives one image per POIPhotos record that has a Photo file.
     */
    @BindView(R.id.photos_container_ll)
    LinearLayout photosContainerLl;

    // comments
    @BindView(R.id.comment_tv)
    TextView commentTv;
    @BindView(R.id.add_comment_tv)
    TextView addCommentTv;
    /**
     * List of the POI's comments, rendered by CommentsAdapter.
     */
    @BindView(R.id.comment_nslv)
    NonScrollableListView commentNslv;

    // report problem
    @BindView(R.id.report_problem_tv)
    TextView reportProblemTv;

    // added by
    @BindView(R.id.added_by_tv)
    TextView addedByTv;

    /**
     * Read from the intent extra, false when absent. It chooses between pick mode and normal
     * viewing for the whole lifetime of this instance.
     */
    private boolean allowPOIPick;
    /**
     * Kept so that handlers can fetch the POI again when pointOfInterest is still null, and so
     * that edits can target it.
     */
    private String poiObjectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up inside poi_container_rl, and fields are bound from that subtree.
        setContentView(R.layout.n_poi_details_activity);
        RelativeLayout poiContainerRl = (RelativeLayout) findViewById(R.id.poi_container_rl);
        ButterKnife.bind(this, poiContainerRl);

        poiObjectId = getIntent().getStringExtra("poiObjectId");
        allowPOIPick = getIntent().getBooleanExtra("allowPOIPick", false);
        Utils.log("NPOIDetailsActivity.onCreate poiObjectId=" + poiObjectId + ", allowPOIPick=" + allowPOIPick);

        // A missing or empty id ends the activity at once; the return keeps the rest of onCreate
        // from running on a finishing activity.
        if (TextUtils.isEmpty(poiObjectId)) {
            Toast.makeText(this, "Invalid point of interest.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        user = new User(this);

        // Pick mode disables the whole container recursively, then re-enables only the
        // use-location button, so the screen becomes read-only apart from the selection.
        if (allowPOIPick) {
            disableEnableControls(false, poiContainerRl);
            useLocationBtn.setEnabled(true);
            useLocationBtn.setVisibility(View.VISIBLE);
        } else {
            useLocationBtn.setVisibility(View.GONE);
        }

        editTv.setVisibility(View.GONE);
        // Hidden again in the load callback whether the fetch succeeds or fails.
        loadingPb.setVisibility(View.VISIBLE);

        // load poi details
        // -- fetch POI from server
        ParseQuery poiQuery = ParseQuery.getQuery("PointofIntrest");
        // Asynchronous fetch by id. The callback may arrive after the user has closed the screen,
        // which is why it checks state before touching the UI.
        poiQuery.getInBackground(poiObjectId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                // Skips all UI work if the bound progress bar is null or isActivityFinished
                // reports true.
                if (loadingPb == null || isActivityFinished()) return;

                loadingPb.setVisibility(View.GONE);
                if (e == null) {
                    // Expects the fetched object to be a PointOfInterest instance; initUI is only
                    // reached on success, so pointOfInterest is non-null from here.
                    pointOfInterest = (PointOfInterest) parseObject;
                    initUI(findViewById(R.id.poi_container_sv));
                } else {
                    e.printStackTrace();
                    Toast.makeText(NPOIDetailsActivity.this, "Unable to load point of interest.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Fonts are applied straight after binding, before the data arrives, so the placeholder
        // text already uses them.
        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaMediumTypeface(myRatingTv, amenitiesTxtTv, descriptionTxtTv, petPolicyTxtTv, photosTv, commentTv, addCommentTv, reportProblemTv, addedByTv);
        NFontLoader.setSofiaRegularTypeface(editTv, addressLinesTv, timeTv, phoneTv, goThereTv, callTv, seeDealsTv, patioSeatingTv,
                coveredSeatingTv, allowedIndoorsTv, waterBowlsTv, dogTreatsTv, descriptionTv,
                petPolicyTv, pendingReviewTv, useLocationBtn);

        // warning on social profile incompletion
        SocialProfileUtil.checkSocialProfile(user, true, addCommentTv);
    }

    /**
     * Without the pick flag, onCreate falls back to false and opens the screen in normal viewing
     * mode.
     */
    public static Intent getIntent(Context context, String poiObjectId) {
        Intent intent = new Intent(context, NPOIDetailsActivity.class);
        intent.putExtra("poiObjectId", poiObjectId);
        return intent;
    }

    public static Intent getIntent(Context context, String poiObjectId, boolean allowPOIPick) {
        Intent intent = new Intent(context, NPOIDetailsActivity.class);
        intent.putExtra("poiObjectId", poiObjectId);
        intent.putExtra("allowPOIPick", allowPOIPick);
        return intent;
    }

    /**
     * Precondition: pointOfInterest is loaded. The steps are ordered so that the comments adapter
     * and the myRatings array exist before the background queries whose callbacks use them are
     * started.
     */
    public void initUI(View containerView) {
        // Returns early when view binding did not happen, so no field is dereferenced.
        if (titleTv == null) return;

        String cityZip = "";
        String address = "";

        // visibility of edit button
        editTv.setVisibility(user.userInfoObjectId.equals(pointOfInterest.getCreator()) ? View.VISIBLE : View.GONE);

        cityZip = Utils.getDefaultIfNull(pointOfInterest.getCity(), "");
        if (!Utils.isNull(pointOfInterest.getZip())) cityZip += ", " + pointOfInterest.getZip();
        final String title = Utils.getDefaultIfNull(pointOfInterest.getTitle(), "N/A");
        titleTv.setText(title);
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), title, Toast.LENGTH_SHORT).show();
            }
        });

        String streetPlainText = Utils.getDefaultIfNull(pointOfInterest.getStreet(), "");
        String cityPlainText = Utils.getDefaultIfNull(pointOfInterest.getCity(), "");
        String streetAddressText = Utils.getDefaultIfNull(pointOfInterest.getAddress(), "");
        // The full address field wins when it has more than one character, otherwise the street is
        // used, and the city is appended after a comma. For example, address "12 Main St" and city
        // "Springfield" give "12 Main St, Springfield"; an empty address, street "Main" and empty
        // city give "Main".
        address = (streetAddressText.length() > 1 ? streetAddressText : streetPlainText)
                + (!TextUtils.isEmpty(cityPlainText) ? (", " + cityPlainText) : "");

        addressLinesTv.setText(address);
        final String finalAddress = address;
        // Tapping shows the whole address in a toast.
        addressLinesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), finalAddress, Toast.LENGTH_SHORT).show();
            }
        });

        timeTv.setText("Open: " + Utils.getDefaultIfNull(pointOfInterest.getHours(), "N/A"));

        // A missing phone becomes "N/A", which is also what disables the call action further down.
        String phone = Utils.getDefaultIfNull(pointOfInterest.getPhone(), "N/A");
        phoneTv.setText("Phone: " + phone);

        // other details
        descriptionTv.setText(Utils.getDefaultIfNull(pointOfInterest.getDescription(), "N/A"));
        petPolicyTv.setText(Utils.getDefaultIfNull(pointOfInterest.getPetPolicy(), "N/A"));
        pendingReviewTv.setVisibility(pointOfInterest.isWaitingForReview() ? View.VISIBLE : View.GONE);
        // category icons

        if (
                (pointOfInterest.getCategoryTag() < Constants.POI_AVATAR_INDEX.length)
                        && (pointOfInterest.getCategoryTag() < Constants.POI_BACKGROUND_INDEX.length)
                ) {
            typeRiv.setImageResource(Constants.POI_AVATAR_INDEX[pointOfInterest.getCategoryTag()]);
            categoryIv.setImageResource(Constants.POI_BACKGROUND_INDEX[pointOfInterest.getCategoryTag()]);
        } else {
            typeRiv.setImageResource(R.drawable.ic_launcher_small);
            categoryIv.setImageResource(R.drawable.ic_launcher);
        }

        // visibility of book now button
        if (!allowPOIPick) {
            useLocationBtn.setVisibility(
                    pointOfInterest.getCategoryTag() == 5
                            // non-empty affiliate link
                            && !TextUtils.isEmpty(pointOfInterest.getAffiliateLink())
                            ? View.VISIBLE
                            : View.GONE
            );
            useLocationBtn.setText(R.string.BOOK_NOW);
        }

        // cumulative rating
        updateCumulativeRatingTextView();

        // dynamically disable call button
        if (phone.length() < 7) {
            callTv.setAlpha(0.5F);
            callTv.setEnabled(false);
        }

        // Must be set up before fetchComments below, which clears this adapter and then adds to
        // it.
        commentsAdapter = new CommentsAdapter(this, R.layout.n_poi_comments_row, new ArrayList<ParseObject>());
        commentNslv.setAdapter(commentsAdapter);

        updateCreator();

        // initialize ratings views
        initRatingBar();

        // fetch my rating
        fetchAndUpdateMyRating();
        // fetch comments
        fetchComments();
        // initialize other props
        initIconDescriptors();
        // fetch pictures
        fetchPOIPictures();
    }

    /**
     * fetches POI creator information
     */
    private void updateCreator() {
        // The creator is stored as a UserInfo object id. An empty id hides the whole added-by row
        // without any query.
        String userInfoObjectId = pointOfInterest.getCreator();
        if (!TextUtils.isEmpty(userInfoObjectId)) {
            ParseQuery userInfoQy = ParseQuery.getQuery("UserInfo");
            // include fetches the myDog pointer's data in the same request, so getParseObject
            // below returns a usable Dog when one is set.
            userInfoQy.include("myDog");

            userInfoQy.getInBackground(userInfoObjectId, new GetCallback<ParseObject>() {
                @Override
                public void done(final ParseObject userInfo, ParseException e) {
                    if (e == null) {
                        final Dog userDog = (Dog) userInfo.getParseObject("myDog");
                        if (userDog != null) {
                            setAddedByInfo(userInfo, userDog);
                        } else {
                            // With no myDog set, the oldest DogInfo owned by this user stands in.
                            // If that lookup finds nothing, the callback gets a null dog and the
                            // text names only the person.
                            ParseQuery dogInfoQy = new ParseQuery("DogInfo");
                            dogInfoQy.whereEqualTo("owner", userInfo);
                            dogInfoQy.orderByAscending("createdAt");
                            dogInfoQy.getFirstInBackground(new GetCallback<Dog>() {
                                @Override
                                public void done(Dog dog, ParseException e) {
                                    setAddedByInfo(userInfo, dog);
                                }
                            });
                        }
                    } else {
                        // A failed user lookup shows the generic member text instead of a name.
                        setAddedByInfo(null, null);
                        e.printStackTrace();
                    }
                }
            });
        } else {
            findViewById(R.id.added_by_ll).setVisibility(View.GONE);
        }
    }

    /**
     * Three variants: dog and first name, first name only, or a generic line when userInfo is
     * null. It returns when the view is gone after teardown.
     */
    private void setAddedByInfo(ParseObject userInfo, Dog userDog) {
        if (addedByTv == null) return;
        if (userInfo != null) {
            if (userDog != null) {
                addedByTv.setText("This listing is added by " + userDog.getName() + " and " + userInfo.getString("firstname"));
            } else {
                addedByTv.setText("This listing is added by " + userInfo.getString("firstname"));
            }
        } else {
            addedByTv.setText("This listing added by a RalmeRia member");
        }
    }

    /**
     * Depth-first over the view tree. Every child is disabled, including nested ViewGroups
     * themselves, not just their leaves.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    public void fetchPOIPictures() {
        linearImageHandler = new LinearImageHandler(this, photosContainerLl);

        // POIPhotos rows link to the POI by its object id string, not by pointer, so the match
        // uses getObjectId.
        ParseQuery poiPhotoQuery = new ParseQuery("POIPhotos");
        poiPhotoQuery.whereEqualTo("POI", pointOfInterest.getObjectId());
        poiPhotoQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {

                if (e == null) {
                    // The finished check happens only on success; on error only the stack trace is
                    // printed and the UI is untouched.
                    if (isActivityFinished()) return;

                    // Images are appended in the order the query returns them. Rows without a
                    // Photo file are skipped.
                    for (int i = 0; i < objects.size(); i++) {
                        ParseObject storedValue = objects.get(i);

                        ParseFile storedImageFile = storedValue.getParseFile("Photo");
                        if (storedImageFile != null && photosContainerLl != null) {
                            linearImageHandler.addImage(NPOIDetailsActivity.this, storedImageFile);
                        }
                    }
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * In pick mode this returns RESULT_OK with no data intent and closes the screen. Otherwise it
     * acts as Book Now.
     */
    @OnClick(R.id.use_location_btn)
    public void onUseLocationClicked() {
        if (allowPOIPick) {
            setResult(RESULT_OK);
            finish();
        } else {
            onBookNowClicked();
        }
    }

    @OnClick(R.id.close_btn)
    public void onCloseClicked() {
        finish();
    }

    @OnClick(R.id.go_there_tv)
    public void onGoThereClicked() {
        // If the screen has not loaded the POI yet, it is fetched through the executor and this
        // method runs again on success. Failures are silently ignored, and the titleTv check
        // avoids re-entering after the views are gone.
        if (pointOfInterest == null) {
            ParseQueryExecutor executor = ParseQueryExecutor.getExecutor(this);
            executor.execute("onGoThereClicked.pointOfInterest"
                    , "PointofIntrest"
                    , poiObjectId
                    , new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject poi, ParseException e) {
                            if (e == null) {
                                pointOfInterest = (PointOfInterest) poi;
                                if (titleTv != null) onGoThereClicked();
                            }
                        }
                    }
            );
            return;
        }

        LocalUser localUser = LocalUser.getInstance();
        Location currentLocation = localUser.getCurrentLocation();
        // Reads the raw GeoLocation field rather than a typed getter.
        ParseGeoPoint poiGeoPoint = pointOfInterest.getParseGeoPoint("GeoLocation");

        // The current location comes from the shared LocalUser singleton and may not have been
        // captured yet.
        if (currentLocation == null) {
            Toast.makeText(this, "Invalid current location. Please login back and try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (poiGeoPoint == null) {
            Toast.makeText(this, "Invalid POI location. Please refresh POI details.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Builds a Google Maps directions URL. For example, a current location of 40.1,-74.2 and a
        // POI at 40.3,-74.5 give "saddr=40.1,-74.2&daddr=40.3,-74.5".
        Intent mapsIntent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?"
                                + "saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude()
                                + "&daddr=" + poiGeoPoint.getLatitude() + "," + poiGeoPoint.getLongitude())
        );
        // Targets the Maps app's activity explicitly instead of letting the system choose a
        // handler.
        mapsIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(mapsIntent);
        MainApplication.sendForAnalysis("GoThereTapped"
                , "Go There Tapped"
                , Long.toString(System.currentTimeMillis())
                , "PreferedMaps"
                , "GoogleMaps");
    }

    @OnClick(R.id.call_tv)
    public void onCallClicked() {
        // Same lazy-fetch pattern as onGoThereClicked: load the POI, then call this method again.
        if (pointOfInterest == null) {
            ParseQueryExecutor executor = ParseQueryExecutor.getExecutor(this);
            executor.execute("onCallClicked.pointOfInterest"
                    , "PointofIntrest"
                    , poiObjectId
                    , new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject poi, ParseException e) {
                            if (e == null) {
                                pointOfInterest = (PointOfInterest) poi;
                                if (titleTv != null) onCallClicked();
                            }
                        }
                    }
            );
            return;
        }
        initiateCall();
        MainApplication.sendForAnalysis("PhoneCallTapped"
                , "Phone Call Tapped"
                , Long.toString(System.currentTimeMillis()));
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call. A
     * null phone yields a bare "tel:" URI. Any launch failure is caught and shown as a toast.
     */
    private void initiateCall() {
        String uri = "tel:" + Utils.getDefaultIfNull(pointOfInterest.getPhone(), "");
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse(uri));
        try {
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Call can not be made using this device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The editor's result comes back in onActivityResult under NAddPoiActivity.REQ_CODE.
     */
    @OnClick(R.id.edit_tv)
    public void onEditClicked() {
        startActivityForResult(
                NAddPoiActivity.getIntent(this, poiObjectId, R.string.Edit_Point_of_Interest)
                , NAddPoiActivity.REQ_CODE);
    }

    @OnClick(R.id.see_deals_tv)
    public void onSeeDealsClicked() {
    }

    /**
     * Opens the affiliate link in the in-app browser, titled with the POI name. Does nothing while
     * the POI is not loaded.
     */
    public void onBookNowClicked() {
        if (pointOfInterest != null) {
            startActivity(
                    NBrowserActivity.getIntent(this, pointOfInterest.getTitle(), pointOfInterest.getAffiliateLink())
            );
        }
    }

    /**
     * Initializes my_rating_bar
     */
    public void initRatingBar() {
        myRatings = new ImageButton[]{
                myRating1Ib
                , myRating2Ib
                , myRating3Ib
                , myRating4Ib
                , myRating5Ib
        };

        for (int i = 0; i < myRatings.length; i++) {
            final int index = i;
            myRatings[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setRating must run first because updateCumulativeRating saves the
                    // currentRating it sets.
                    setRating(myRatings, index + 1, false);
                    // update cumulative rating in server
                    updateCumulativeRating();
                    // send analytics data
                    MainApplication.sendForAnalysis("RatingTapped"
                            , "Rating Tapped"
                            , Long.toString(System.currentTimeMillis()));
                }
            });
        }
    }

    /**
     * @param updateVal should be between 1 and 5
     */
    public void setRating(ImageButton[] ratingBar, double updateVal, boolean needsUpdate) {
        // Stores the unrounded value, then rounds half up for display. For example, 3.5 lights
        // four buttons and 2.49 lights two; a value that rounds to 0 clears all five.
        currentRating = updateVal;
        int numRounds = (int) Math.round(updateVal);

        for (int i = 0; i < numRounds; i++) {
            ratingBar[i].setImageResource(R.drawable.n_poi_rating_score);
        }
        // The clearing loop is bounded by myRatings' length even when drawing existingRatings;
        // both arrays hold five buttons.
        for (int i = numRounds; i < this.myRatings.length; i++) {
            ratingBar[i].setImageResource(R.drawable.n_poi_rating_no_score);
        }
    }

    /**
     * Looks up this user's POIRating record by user id and POI id strings. When none exists the
     * query reports an error, only the trace is printed, and the bar keeps its layout state.
     */
    public void fetchAndUpdateMyRating() {
        ParseQuery rateQy = new ParseQuery("POIRating");
        rateQy.whereEqualTo("User", user.userObjectId);
        rateQy.whereEqualTo("POI", pointOfInterest.getObjectId());
        rateQy.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    currentRating = object.getDouble("Rating");
                    setRating(myRatings, currentRating, false);
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves the user's rating as an upsert: an existing POIRating is updated, and if the lookup
     * reports OBJECT_NOT_FOUND a new record is created. The average shown afterwards is read back
     * from the POI, not computed here.
     */
    public void updateCumulativeRating() {
        final ProgressDialog updateRatingPd = ProgressDialog.show(this, "Updating", "Saving rating...");
        ParseQuery rateQy = new ParseQuery("POIRating");
        rateQy.whereEqualTo("User", user.userObjectId);
        rateQy.whereEqualTo("POI", pointOfInterest.getObjectId());
        rateQy.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                ParseObject clone;
                // Any error other than not-found aborts without saving.
                if (e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                    if (updateRatingPd == null || isActivityFinished()) return;
                    updateRatingPd.cancel();
                    Toast.makeText(NPOIDetailsActivity.this, "Unable to save rating.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (e == null) {  // rating exists
                    clone = parseObject;
                    // Only Rating changes on an existing record; User and POI keep their stored
                    // values.
                    clone.put("Rating", currentRating);
                } else {    // no rating was found, new rating from user
                    clone = new ParseObject("POIRating");
                    clone.put("Rating", currentRating);
                    clone.put("User", user.userObjectId);
                    clone.put("POI", pointOfInterest.getObjectId());
                }

                clone.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // The dialog is cancelled on success and failure alike. The average bar is
                        // refreshed in both cases as well.
                        if (updateRatingPd == null || isActivityFinished()) return;

                        updateRatingPd.cancel();
                        if (e != null) {
                            Toast.makeText(NPOIDetailsActivity.this, "Unable to save rating.", Toast.LENGTH_SHORT).show();
                        }
                        updateCumulativeRatingTextView();
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the bar array on each call, then fetches the POI again and replaces pointOfInterest
     * with the fresh copy.
     */
    public void updateCumulativeRatingTextView() {
        this.existingRatings = new ImageButton[]{existingRating1Ib, existingRating2Ib, existingRating3Ib, existingRating4Ib, existingRating5Ib};

        pointOfInterest.fetchInBackground(new GetCallback<PointOfInterest>() {
            @Override
            public void done(PointOfInterest poi, ParseException e) {
                if (existingRating1Ib == null || isActivityFinished()) return;

                pointOfInterest = poi;
                double cuAvgRating;

                // Returns when the callback gives no object. A POI without a Rating field leaves
                // the bar as it was.
                if (pointOfInterest == null) return;
                if (pointOfInterest.has("Rating")) {
                    cuAvgRating = pointOfInterest.getRating();
                    String displayRatingStr = Double.toString(Math.ceil(cuAvgRating));
                    // Goes through setRating, so currentRating is overwritten with the average as
                    // well.
                    setRating(existingRatings, cuAvgRating, false);
                }
            }
        });
    }

    /**
     * Clears the list at once, before the query returns, then appends the results oldest first. On
     * failure objects is null and the list stays empty.
     */
    public void fetchComments() {
        commentsAdapter.clear();
        ParseQuery poiCommentQy = new ParseQuery("POIComments");
        poiCommentQy.whereEqualTo("POI", pointOfInterest.getObjectId());
        poiCommentQy.orderByAscending("createdAt");
        poiCommentQy.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {

                if (objects != null) {
                    if (isActivityFinished()) return;

                    commentsAdapter.addAll(objects);
                }
            }
        });
    }

    /**
     * Each of the five rows follows its own flag. The header and table are hidden only when all
     * five flags are false.
     */
    public void initIconDescriptors() {
        patioSeatingTr.setVisibility(pointOfInterest.isPatioSeating() ? View.VISIBLE : View.GONE);
        coveredSeatingTr.setVisibility(pointOfInterest.isCoveredSeating() ? View.VISIBLE : View.GONE);
        allowedIndoorsTr.setVisibility(pointOfInterest.isAllowedIndoors() ? View.VISIBLE : View.GONE);
        waterBowlsTr.setVisibility(pointOfInterest.isWaterBowls() ? View.VISIBLE : View.GONE);
        dogTreatsTr.setVisibility(pointOfInterest.isDogTreats() ? View.VISIBLE : View.GONE);

        if (
                pointOfInterest.isPatioSeating()
                        || pointOfInterest.isCoveredSeating()
                        || pointOfInterest.isAllowedIndoors()
                        || pointOfInterest.isWaterBowls()
                        || pointOfInterest.isDogTreats()
                ) {
            amenitiesTxtTv.setVisibility(View.VISIBLE);
            amenitiesTl.setVisibility(View.VISIBLE);
        } else {
            amenitiesTxtTv.setVisibility(View.GONE);
            amenitiesTl.setVisibility(View.GONE);
        }
    }

    /**
     * A dialog with a single top-aligned text field. Non-empty text is posted; empty text produces
     * a toast instead of a post.
     */
    @OnClick(R.id.post_comments_btn)
    public void onPostCommentButtonClicked() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("POI Comment");

        final LinearLayout ll = new LinearLayout(this);
        final EditText inEditText = new EditText(this);
        inEditText.setHint("Write comment here...");
        inEditText.setGravity(Gravity.TOP);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin dimension is converted to pixels and sets both the margins and the height.
        // For example, a 16px margin gives a 96px-tall text field.
        int padding = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        lp.setMargins(padding, padding, padding, padding);
        lp.height = 6 * padding;
        ll.addView(inEditText, lp);
        dialogBuilder.setView(ll);
        dialogBuilder.setPositiveButton("Post", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // positive button logic
                        String inComment = inEditText.getText().toString();
                        if (TextUtils.isEmpty(inComment)) {
                            Toast.makeText(NPOIDetailsActivity.this, "Comment is empty!", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            postComment(inComment);
                        }
                    }
                }
        );

        dialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // negative button logic
                        dialog.cancel();
                    }
                }
        );

        // display dialog
        dialogBuilder.show();
    }

    /**
     * Creator and POI are stored as object id strings, which is the form fetchComments and
     * CommentsAdapter query on. On success the whole list is fetched again rather than appending
     * the new comment.
     */
    public void postComment(final String comment) {
        // post comment
        ParseObject poiComment = new ParseObject("POIComments");
        poiComment.put("Comment", comment);
        poiComment.put("Creator", user.userInfoObjectId);
        poiComment.put("POI", pointOfInterest.getObjectId());
        poiComment.saveInBackground(
                new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            // The null check keeps a toast from being built from a view that is
                            // gone after teardown.
                            if (addCommentTv != null) {
                                Toast.makeText(addCommentTv.getContext(), "Unable to post comment.", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        // send analytics data
                        MainApplication.sendForAnalysis("CommentSent"
                                , "Comment Sent"
                                , Long.toString(System.currentTimeMillis())
                                , "InPage"
                                , "POI");

                        if (addCommentTv != null) fetchComments();
                    }
                }
        );
    }

    /**
     * Same dialog layout as the comment dialog; non-empty text is passed to reportProblem.
     */
    @OnClick(R.id.report_problem_tv)
    public void showReportEditorDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Report a Problem");

        final LinearLayout ll = new LinearLayout(this);
        final EditText inEditText = new EditText(this);
        inEditText.setHint("Problem description...");
        inEditText.setGravity(Gravity.TOP);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        lp.setMargins(padding, padding, padding, padding);
        lp.height = 6 * padding;
        ll.addView(inEditText, lp);
        dialogBuilder.setView(ll);
        dialogBuilder.setPositiveButton("Report", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // positive button logic
                        String inComment = inEditText.getText().toString();
                        if (TextUtils.isEmpty(inComment)) {
                            Toast.makeText(NPOIDetailsActivity.this, "Problem description is empty!", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            reportProblem(inComment);
                        }
                    }
                }
        );

        dialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // negative button logic
                        dialog.cancel();
                    }
                }
        );

        // display dialog
        dialogBuilder.show();
    }

    /**
     * Stores user and POI as pointers, unlike comments. The cached UserInfo is used when LocalUser
     * has one, otherwise a data-less pointer is built from the current user's id.
     */
    public void reportProblem(String reportStr) {
        // report problem
        LocalUser localUser = LocalUser.getInstance();
        ParseObject userInfo = localUser.getUserInfo();

        if (userInfo == null) {
            userInfo = ParseObject.createWithoutData("UserInfo", user.userInfoObjectId);
        }

        ParseObject poiProblemReport = new ParseObject("POIProblemReport");
        poiProblemReport.put("report", reportStr);
        poiProblemReport.put("user", userInfo);
        poiProblemReport.put("POI", pointOfInterest);

        poiProblemReport.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                // send analytics data
                MainApplication.sendForAnalysis("ProblemReport"
                        , "Problem Report"
                        , Long.toString(System.currentTimeMillis())
                        , "InPage"
                        , "POI");

                if (reportProblemTv != null) {
                    String reportMsg = "";
                    if (e == null) reportMsg = "POI problem reported successfully";
                    else reportMsg = "Unable to report problem.";
                    Toast.makeText(reportProblemTv.getContext(), reportMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * works-
     * - update UI with updated information
     * - restart activity so that the context can be refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful edit is handled. The activity relaunches itself with its own current
        // intent, so the new instance reloads the POI from scratch; other request codes and
        // results are ignored.
        switch (requestCode) {
            case NAddPoiActivity.REQ_CODE:
                if (resultCode == RESULT_OK) {
                    // This is the inherited no-argument getIntent, not the static helper, so the
                    // same extras, including allowPOIPick, carry over.
                    startActivityForResult(getIntent(), REQ_CODE_POI_DETAILS);
                    finish();
                }
                break;
        }
    }


    /**
     * Binds each comment row. The comment text and date are set right away; the author's name and
     * picture arrive later from a per-row UserInfo lookup.
     */
    private class CommentsAdapter extends BaseArrayAdapter<ParseObject> {

        /**
         * todayCal is captured once in the constructor, so "today" means the day the adapter was
         * created. tmpCal is reused by every getDate call.
         */
        private Calendar todayCal, tmpCal;

        /**
         * Twelve-hour time with AM/PM; for example, 15:07 prints as "03:07 PM".
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        /**
         * Abbreviated month, two-digit day and four-digit year, followed by the same twelve-hour
         * time.
         */
        private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
        private ImageLoader imageLoader;

        public CommentsAdapter(Context context, int layoutResourceId, ArrayList<ParseObject> data) {
            super(context, layoutResourceId, data);
            todayCal = Calendar.getInstance();
            tmpCal = Calendar.getInstance();

            imageLoader = ImageLoader.getInstance();
        }

        @Override
        protected void initView(ViewHolder holder, int position) {
            final RoundedImageView pictureRiv = (RoundedImageView) holder.getView(R.id.picture_iv);
            final TextView titleSpan = (TextView) holder.getView(R.id.title_tv);
            TextView subTitleSpan = (TextView) holder.getView(R.id.sub_title_tv);
            TextView dateSpan = (TextView) holder.getView(R.id.time_tv);

            NFontLoader.setSofiaMediumTypeface(titleSpan);
            NFontLoader.setSofiaRegularTypeface(subTitleSpan, dateSpan);

            ParseObject parseObject = getItem(position);
            subTitleSpan.setText(parseObject.getString("Comment"));
            dateSpan.setText(getDate(parseObject));
            // The comment's Creator is a UserInfo object id string, as written by postComment.
            String creator = parseObject.getString("Creator");

            // fetch user picture
            ParseQuery userInfoQy = new ParseQuery("UserInfo");
            // Matches on objectId and takes the first result. If none is found, the error branch
            // leaves the title and picture untouched.
            userInfoQy.whereEqualTo("objectId", creator);
            userInfoQy.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(final ParseObject user, ParseException e) {
                    if (e == null) {
                        ParseFile userPictureFile = user.getParseFile("profileImageFile");
                        if (userPictureFile != null) {
                            imageLoader.displayImage(userPictureFile.getUrl(), pictureRiv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                                @Override
                                public ImageView getImageView() {
                                    return pictureRiv;
                                }
                            });
                            pictureRiv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The user's own comments open their own profile screen; any
                                    // other author opens the public profile by UserInfo id.
                                    if (NPOIDetailsActivity.this.user.userInfoObjectId.equals(user.getObjectId())) {
                                        startActivity(MyFullProfileActivity.getIntent(pictureRiv.getContext()));
                                    } else {
                                        startActivity(FullProfileActivity.getIntent(pictureRiv.getContext(), 0, user.getObjectId()));
                                    }
                                }
                            });
                            SocialProfileUtil.checkSocialProfile(NPOIDetailsActivity.this.user, false, pictureRiv);
                        }
                        // The first name is set even when the author has no profile image.
                        titleSpan.setText(user.getString("firstname"));
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Uses the comment's creation time, or the current time when the object or its createdAt
         * is null. Output is time only when the date matches todayCal by year, month and day, and
         * the full date and time otherwise. The "No comment" initial value is always replaced
         * before returning.
         */
        private String getDate(ParseObject commentObject) {

            // creation date of the comment, or now if it is missing
            Date date = commentObject != null ? commentObject.getCreatedAt() : null;
            tmpCal.setTime(date != null ? date : new Date());

            String comments = "No comment";
            if ((todayCal.get(Calendar.YEAR) == tmpCal.get(Calendar.YEAR))
                    && (todayCal.get(Calendar.MONTH) == tmpCal.get(Calendar.MONTH))
                    && (todayCal.get(Calendar.DAY_OF_MONTH) == tmpCal.get(Calendar.DAY_OF_MONTH))
                    ) {
                comments = timeFormat.format(tmpCal.getTime());
            } else {
                comments = dateTimeFormat.format(tmpCal.getTime());
            }

            return comments;
        }
    }
}
