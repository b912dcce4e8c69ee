/*
 * Handles a found-dog report stored in Parse, either new or existing: a main photo, up to three
 * extra photos, a map location, the dog's details and the finder's contact info. When started with
 * a report object id, it fetches that LostFoundDog object and fills the form; with no id, saving
 * creates a new report. Picked images reach shared bitmap fields through onActivityResult or a
 * static Facebook picker listener, and the location picker's result fills latitude, longitude and
 * zipcode. On Done, isValid copies and checks the form, saveDogPhotoIfNeeded uploads the main
 * photo when it changed, and saveDogProfile calls the create or update cloud function. After that
 * call succeeds, a background thread uploads the extra photos and saves the report again.
 */
package com.ralmeria;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.profile.creation.FbAlbumPickerActivity;
import com.ralmeria.profile.creation.NDogProfileActivity;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.FileUri;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.PhoneNoTextWatcher;
import com.ralmeria.utils.SwitchHandler;
import com.ralmeria.utils.UIUtils;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.UploadPhotoDialogHelper;
import com.ralmeria.utils.Utility;
import com.ralmeria.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on the inherited checkPermission, onPermissionGranted, isActivityFinished and
 * setImageWithAnim.
 */
public class ReportFoundDogActivity extends NBaseNotiActivity {

    /**
     * A file name, not a directory, for the camera's output file. The main-photo and extra-photo
     * capture flows both write this same file and read it back, so each capture overwrites the one
     * before.
     */
    private static final String DOG_PROFILE_PIC_DIR = "dog_photo.jpg";

    /**
     * Request codes for the main photo. The *_MORE_PHOTOS codes below send the same three sources
     * to the extra-photo slot in morePhotoIndex instead.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int SELECT_FILE = 1;
    private static final int REQUEST_FACEBOOK = 2;

    private static final int REQUEST_CAMERA_MORE_PHOTOS = 10;
    private static final int SELECT_FILE_MORE_PHOTOS = 11;
    private static final int REQUEST_FACEBOOK_MORE_PHOTOS = 12;

    @BindView(R.id.loading_pb) ProgressBar loadingPb;
    @BindView(R.id.title_tv) TextView titleTv;
    @BindView(R.id.done_tv) TextView doneTv;
    @BindView(R.id.profile_iv) ImageView profileIv;
    @BindView(R.id.upload_photo_btn) Button uploadPhotoBtn;
    @BindView(R.id.location_found_tv) TextView locationFoundTv;
    @BindView(R.id.location_found_rl) RelativeLayout locationFoundRl;
    @BindView(R.id.about_tv) TextView aboutTv;
    @BindView(R.id.name_et) EditText nameEt;
    @BindView(R.id.description_et) EditText descriptionEt;
    @BindView(R.id.breed_tv) TextView breedTv;
    @BindView(R.id.male_tv) TextView maleTv;
    @BindView(R.id.female_tv) TextView femaleTv;

    @BindView(R.id.has_collar_switch_iv) ImageView hasCollarSwitchIv;
    @BindView(R.id.has_collar_txt_tv) TextView hasCollarTxtTv;
    @BindView(R.id.taken_shelter_switch_iv) ImageView takenShelterSwitchIv;
    @BindView(R.id.taken_shelter_txt_tv) TextView takenShelterTxtTv;
    @BindView(R.id.taken_to_vet_switch_iv) ImageView takenToVetSwitchIv;
    @BindView(R.id.taken_to_vet_txt_tv) TextView takenToVetTxtTv;

    @BindView(R.id.upload_1_iv) ImageView upload1Iv;
    @BindView(R.id.upload_2_iv) ImageView upload2Iv;
    @BindView(R.id.upload_3_iv) ImageView upload3Iv;

    @BindView(R.id.contact_tv) TextView contactTv;
    @BindView(R.id.your_name_et) EditText yourNameEt;
    @BindView(R.id.your_email_et) TextView yourEmailEt;
    @BindView(R.id.your_phone_et) EditText yourPhoneEt;


    /**
     * Request code for callers that start this screen for a result. This class does not read it; a
     * successful save reports RESULT_OK through setResult.
     */
    public static final int REQ_CODE_REPORT_FOUND_ACTIVITY = 1028;

    private User user;
    private ImageLoader imageLoader;
    private GoogleMap googleMap;
    /**
     * Local file path or http URL of the chosen main photo. It is saved with the instance state so
     * restoreState can reload the bitmap after the activity is recreated.
     */
    private String profileImagePath;
    private String title;
    private String address;
    /**
     * Set by the location picker or the fetched report. It is handed back to the picker on the
     * next map tap and sent with the save.
     */
    private String zipcode;

    /**
     * Form values. isValid copies them from the views just before a save, and populateUI fills
     * them from a fetched report.
     */
    private String name = null;
    private String description = null;
    private String breed = null;
    private String gender = null;
    private String yourName = null;
    private String yourPhone = null;
    private String yourEmail = null;

    /**
     * Updated only by the SwitchHandler listeners set up in onCreate and by populateUI.
     */
    private boolean hasCollar = false;
    private boolean takenToVet = false;
    private boolean takenToShelter = false;

    /**
     * A pair of 0,0 means no location was chosen: isValid rejects it and saveDogProfile leaves
     * both coordinates out.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * The uploaded main photo from saveDogPhotoIfNeeded. It stays null when the photo did not
     * change, so no "photo" key is sent.
     */
    private ParseFile parseFile;
    /**
     * The report object, set by the fetch or by the cloud function's result. savePhoto reads its
     * object id, and saveAllExtraDogPhotos rewrites its morePhotos list.
     */
    private ParseObject lostFoundDog = null;

    /**
     * Byte count of the photo that came with an existing report. saveDogPhotoIfNeeded compares it
     * with the current bitmap's count to tell whether the main photo changed.
     */
    private int bitmapSizeBytes = 0;
    /**
     * Newly picked extra photos for slots 0 to 2. Each is set to null after its upload succeeds in
     * saveAllExtraDogPhotos.
     */
    private Bitmap photo1Bitmap = null;
    private Bitmap photo2Bitmap = null;
    private Bitmap photo3Bitmap = null;
    private Bitmap profilePicBitmap = null;

    /**
     * Slot 0, 1 or 2 for the next extra photo. The thumbnail click sets it before the chooser
     * opens, and the result handlers read it later through setMorePhoto.
     */
    private int morePhotoIndex = 0;
    /**
     * Id of the report being edited. When it is null or empty, saveDogProfile calls the create
     * function instead of the update one.
     */
    private String reportObjectId;

    SwitchHandler hasCollarSwitch;
    SwitchHandler takenToVetSwitch;
    SwitchHandler takenToShelterSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_found_dog_activity);

        // Binding is rooted at container_ll, so every @BindView id must be inside that view.
        ButterKnife.bind(this, findViewById(R.id.container_ll));
        imageLoader = ImageLoader.getInstance();
        user = new User(this);

        // gender is still null here, so both gender options start in the grey, unselected state.
        setGenderChangeListener(gender);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(locationFoundTv,
                uploadPhotoBtn,
                aboutTv,
                nameEt,
                descriptionEt,
                breedTv,
                contactTv,
                yourEmailEt,
                yourNameEt,
                yourPhoneEt,
                maleTv,
                femaleTv,
                hasCollarTxtTv,
                takenShelterTxtTv,
                takenToVetTxtTv
        );

        reportObjectId = getIntent().getStringExtra("reportObjectId");
        Utils.log("ReportFoundDogActivity.onCreate reportObjectId="+ reportObjectId);
        // Only an existing report is fetched; its callback overwrites the form fields once it
        // arrives.
        if (!TextUtils.isEmpty(reportObjectId)) {
            fetchReport(reportObjectId);
        }

        yourPhoneEt.addTextChangedListener(new PhoneNoTextWatcher());

        // Each switch writes straight into its boolean field, which saveDogProfile later sends.
        hasCollarSwitch = new SwitchHandler(hasCollarTxtTv, hasCollarSwitchIv, new SwitchHandler.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(boolean isChecked) {
                hasCollar = isChecked;
            }
        });
        hasCollarSwitch.setChecked(hasCollar);

        takenToVetSwitch = new SwitchHandler(takenToVetTxtTv, takenToVetSwitchIv, new SwitchHandler.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(boolean isChecked) {
                takenToVet = isChecked;
            }
        });
        takenToVetSwitch.setChecked(hasCollar);

        takenToShelterSwitch = new SwitchHandler(takenShelterTxtTv, takenShelterSwitchIv, new SwitchHandler.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(boolean isChecked) {
                takenToShelter = isChecked;
            }
        });
        takenToShelterSwitch.setChecked(hasCollar);


        // This runs after the views and switches exist, because setSquareImage writes to profileIv
        // and the upload button.
        restoreState(savedInstanceState);

        initGoogleMap();
    }

    /**
     * Builds the launch intent. A null or empty id opens the screen in create mode, and any other
     * id opens that report for editing.
     */
    public static Intent getIntent(Context context, String reportObjectId) {
        Intent intent = new Intent(context, ReportFoundDogActivity.class);
        intent.putExtra("reportObjectId", reportObjectId);
        return intent;
    }

    @OnClick(R.id.back_iv)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.done_tv)
    public void onDoneClicked() {

        // isValid also copies the text fields into the form values that the save sends, so it must
        // run first.
        if (isValid()) {
            saveDogPhotoAndProfile();
        }
    }

    @OnClick(R.id.upload_photo_btn)
    public void onUploadImageClicked()  {
        // Both photo controls only ask for storage permission. The chooser opens from
        // onPermissionGranted once permission is granted.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.Permission_external_storage, null);
    }

    @OnClick(R.id.profile_iv)
    public void onProfileImageClicked()  {
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.Permission_external_storage, null);
    }

    @OnClick(R.id.male_tv)
    public void onMaleClicked() {
        // Passes the localized label, which setGenderChangeListener matches and stores as gender.
        setGenderChangeListener(getString(R.string.Male));
    }

    @OnClick(R.id.female_tv)
    public void onFemaleClicked() {
        setGenderChangeListener(getString(R.string.Female));
    }

    @OnClick(R.id.breed_tv)
    public void onBreedClicked() {
        // The chosen breed comes back in onActivityResult under REQ_CODE_SEARCH_ACTIVITY as the
        // "searchItem" extra.
        startActivityForResult(NSearchActivity.getIntent(this,
                R.string.Choose_breed,
                R.string.Choose_a_breed,
                getResources().getStringArray(R.array.option_breed)
        ), NSearchActivity.REQ_CODE_SEARCH_ACTIVITY);
    }

    @OnClick(R.id.upload_1_iv)
    public void onUploadImage1Clicked() {
        // The slot index is recorded before the chooser opens, because the result arrives later in
        // onActivityResult, which has no other way to know the slot.
        morePhotoIndex = 0;
        selectMorePhotos();
    }

    @OnClick(R.id.upload_2_iv)
    public void onUploadImage2Clicked() {
        morePhotoIndex = 1;
        selectMorePhotos();
    }

    @OnClick(R.id.upload_3_iv)
    public void onUploadImage3Clicked() {
        morePhotoIndex = 2;
        selectMorePhotos();
    }

    /**
     * Adds a map fragment into location_found_rl and sets up the map once it is ready
     * asynchronously. Until then googleMap is null, and addMarkerToMap does nothing.
     */
    private void initGoogleMap() {

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                ReportFoundDogActivity.this.googleMap = map;
                Location currentLocation = LocalUser.getInstance().getCurrentLocation();
                if (googleMap != null) {
                    if (currentLocation != null) {
                        // A current location of exactly 0,0 is treated as unknown, so the camera
                        // is left where it is.
                        if (currentLocation.getLongitude() != 0 || currentLocation.getLatitude() != 0 ) {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 15));
                        }
                    }

                    // With scrolling off, the map stays a fixed preview, and a tap is the only way
                    // to change the location.
                    googleMap.getUiSettings().setScrollGesturesEnabled(false);

                    // Tapping the map opens the location picker
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            // Passes the current zipcode and coordinates so the picker can start
                            // from them. The picked place comes back under
                            // REQ_CODE_LOST_FOUND_PICKER_ACTIVITY.
                            startActivityForResult(LostFoundPickerActivity.getIntent(ReportFoundDogActivity.this,
                                    R.string.Location_Found,
                                    zipcode,
                                    latitude,
                                    longitude,
                                    true), LostFoundPickerActivity.REQ_CODE_LOST_FOUND_PICKER_ACTIVITY);
                        }
                    });
                }
            }
        });

        getSupportFragmentManager().beginTransaction()
                .add(R.id.location_found_rl, mapFragment)
                .commit();

    }

    /**
     * Does nothing before the map is ready. Clearing first means only one marker is ever shown, at
     * the current latitude and longitude, at zoom 15.
     */
    private void addMarkerToMap() {
        if (googleMap == null)
            return;

        googleMap.clear();

        LatLng latLng = new LatLng(latitude, longitude);

        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        googleMap.addMarker(markerOptions);

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

    }

    private void setGenderChangeListener(String genderSelected) {
        // Icon size comes from one dimension; for example, 12px gives a width of (int)32.04 = 32
        // and a height of 24.
        int drawableWidth = (int)(getResources().getDimension(R.dimen.padding_mid_large) * 2.67);
        int drawableHeight = (int)(getResources().getDimension(R.dimen.padding_mid_large) * 2);

        Drawable male = getResources().getDrawable(R.drawable.n_male_normal);
        male.setBounds(0, 0, drawableWidth, drawableHeight);

        Drawable activeMale = getResources().getDrawable(R.drawable.n_male_pressed);
        activeMale.setBounds(0, 0, drawableWidth, drawableHeight);

        Drawable female = getResources().getDrawable(R.drawable.n_female_normal);
        female.setBounds(0, 0, drawableWidth, drawableHeight);

        Drawable activeFemale = getResources().getDrawable(R.drawable.n_female_pressed);
        activeFemale.setBounds(0, 0, drawableWidth, drawableHeight);


        // Matching ignores case. Any other value, including null or the empty string populateUI
        // can pass, greys out both options and sets gender to null, so isValid will then ask for a
        // sex.
        if (getString(R.string.Male).equalsIgnoreCase(genderSelected)) {
            maleTv.setTextColor(getResources().getColor(R.color.blue_bg));
            maleTv.setCompoundDrawables(null, activeMale, null, null);

            femaleTv.setTextColor(getResources().getColor(R.color.gray_text));
            femaleTv.setCompoundDrawables(null, female, null, null);

            gender = getString(R.string.Male);
        }
        else if (getString(R.string.Female).equalsIgnoreCase(genderSelected)) {
            maleTv.setTextColor(getResources().getColor(R.color.gray_text));
            maleTv.setCompoundDrawables(null, male, null, null);

            femaleTv.setTextColor(getResources().getColor(R.color.blue_bg));
            femaleTv.setCompoundDrawables(null, activeFemale, null, null);

            gender = getString(R.string.Female);
        }
        else {
            maleTv.setTextColor(getResources().getColor(R.color.gray_text));
            maleTv.setCompoundDrawables(null, male, null, null);

            femaleTv.setTextColor(getResources().getColor(R.color.gray_text));
            femaleTv.setCompoundDrawables(null, female, null, null);

            gender = null;
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one alert each time. The
     * order is photo, location, description, sex, your name, a contact method, then phone and
     * email format.
     */
    private boolean isValid() {

        // These assignments are the values saveDogProfile sends, so the form is copied here even
        // when validation then fails.
        name = nameEt.getText().toString().trim();
        description = descriptionEt.getText().toString().trim();
        yourName = yourNameEt.getText().toString().trim();
        yourPhone = yourPhoneEt.getText().toString().trim();
        yourEmail = yourEmailEt.getText().toString().trim();

        if (profilePicBitmap == null) {
            OkAlertDialog.show(this, 0, R.string.Please_select_profile_picture, null);
            return false;
        }

        // Both coordinates at exactly 0 is the "not chosen" marker, so a real location at 0,0 is
        // rejected too.
        if (latitude == 0 && longitude == 0) {
            OkAlertDialog.show(this, 0, R.string.Please_select_found_location, null);
            return false;
        }

        if (TextUtils.isEmpty(description)) {
            OkAlertDialog.show(this, 0, R.string.Dog_name_description_empty, null);
            return false;
        }

        if (TextUtils.isEmpty(gender)) {
            OkAlertDialog.show(this, 0, R.string.Please_select_sex, null);
            return false;
        }

        if (TextUtils.isEmpty(yourName)) {
            OkAlertDialog.show(this, 0, R.string.Your_name_is_required, null);
            return false;
        }

        // At least one contact method is required; either field alone is enough.
        if (TextUtils.isEmpty(yourPhone) && TextUtils.isEmpty(yourEmail)) {
            OkAlertDialog.show(this, 0, R.string.Please_enter_phone_or_email, null);
            return false;
        }

        if (!TextUtils.isEmpty(yourPhone)) {
            // A non-empty phone must be exactly 13 characters, counted on the trimmed text as it
            // stands in the field.
            if (yourPhone.length() != 13) {
                OkAlertDialog.show(this, 0, R.string.Invalid_phone_number, null);
                return false;
            }
        }

        if (!TextUtils.isEmpty(yourEmail)) {
            // Uses the platform's EMAIL_ADDRESS pattern, checked only when an email was entered.
            if (!Patterns.EMAIL_ADDRESS.matcher(yourEmail).matches()) {
                OkAlertDialog.show(this, 0, R.string.Invalid_email, null);
                return false;
            }
        }

        return true;
    }

    /**
     * Loads the report in the background with its ReportedBy user, that user's myDog and the
     * morePhotos objects fetched as well, then fills the form.
     */
    public void fetchReport(String reportObjectId) {

        loadingPb.setVisibility(View.VISIBLE);

        final ParseQuery query = new ParseQuery("LostFoundDog");
        query.include("ReportedBy");
        query.include("ReportedBy.myDog");
        query.include("morePhotos");
        query.getInBackground(reportObjectId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject report, ParseException e) {

                // Returns quietly once the views are unbound or the activity is finishing, so a
                // late reply doesn't touch a closed screen.
                if (loadingPb == null || isActivityFinished())
                    return;

                loadingPb.setVisibility(View.GONE);

                if (e == null) {
                    populateUI(report);
                }
                else {
                    e.printStackTrace();
                    Toast.makeText(ReportFoundDogActivity.this, R.string.Something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Copies every stored field into the form values and views, and marks the report as the object
     * that later saves edit. Missing text fields become empty strings, and missing flags become
     * false.
     */
    public void populateUI(ParseObject report) {
        lostFoundDog = report;

        ParseFile foundPhotoFile = ParseUtil.optParseFile(report, "photo");
        name = ParseUtil.optString(report, "name", "");
        breed = ParseUtil.optString(report, "breed", "");
        description = ParseUtil.optString(report, "details", "");
        zipcode = ParseUtil.optString(report, "zipcode", "");
        // A missing gender arrives as an empty string, which setGenderChangeListener below turns
        // back into null.
        gender = ParseUtil.optString(report, "gender", "");
        yourName = ParseUtil.optString(report, "yourName", "");
        yourPhone = ParseUtil.optString(report, "yourPhone", "");
        yourEmail = ParseUtil.optString(report, "yourEmail", "");
        hasCollar = ParseUtil.optBoolean(report, "collar", false);
        takenToShelter = ParseUtil.optBoolean(report, "takenToShelter", false);
        takenToVet = ParseUtil.optBoolean(report, "takenToVet", false);

        ParseGeoPoint geoPoint = null;
        if (report != null && report.has("geoLocation")) {
            geoPoint = report.getParseGeoPoint("geoLocation");
        }


        // Without a stored geoLocation, the coordinates stay 0,0, so the user must pick a location
        // before saving.
        if (geoPoint != null) {
            latitude = geoPoint.getLatitude();
            longitude = geoPoint.getLongitude();
            addMarkerToMap();
        }

        if (foundPhotoFile != null) {
            // The photo loads asynchronously, so profilePicBitmap is still null until it
            // completes, and Done fails with the select-photo alert before then.
            imageLoader.displayImage(foundPhotoFile.getUrl(), profileIv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                @Override
                public ImageView getImageView() {
                    return profileIv;
                }

                @Override
                public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {
                    // setSquareImage sets bitmapSizeBytes to 0, so the report photo's byte count
                    // is stored afterwards. Because the counts then match, saveDogPhotoIfNeeded
                    // skips uploading an unchanged photo.
                    profilePicBitmap = loadedImage;
                    setSquareImage(profilePicBitmap);
                    bitmapSizeBytes = NDogProfileActivity.getByteCount(profilePicBitmap);
                }
            });
        }

        nameEt.setText(name);
        descriptionEt.setText(description);
        breedTv.setText(breed);
        setGenderChangeListener(gender);

        hasCollarSwitch.setChecked(hasCollar);
        takenToVetSwitch.setChecked(takenToVet);
        takenToShelterSwitch.setChecked(takenToShelter);

        yourNameEt.setText(yourName);
        yourPhoneEt.setText(yourPhone);
        yourEmailEt.setText(yourEmail);
        showExtraPhotos(report.getList("morePhotos"));
    }


    /**
     * Sends the form to the create or update cloud function, reusing the caller's progress dialog.
     * On success it starts the extra-photo upload and shows a confirmation that closes the screen.
     */
    public void saveDogProfile(final ProgressDialog resultDialog) {

        // The same test as in onCreate: no report id means a new report is being created.
        final boolean createLostFound = TextUtils.isEmpty(reportObjectId);
        String message = createLostFound ? "Saving found dog info..." : "Updating found dog info...";
        resultDialog.setMessage(message);

        final String funcName = createLostFound ? "createLostFoundDog" : "updateLostFoundDog";

        Map<String, Object> params = new HashMap<>();
        // A new report is tagged with type "found". An update sends the report id and sets its
        // status to "found".
        if (createLostFound) {
            params.put("type", "found");
        }
        else {
            params.put("id", reportObjectId);
            params.put("status", "found");
        }

        if (parseFile != null) {
            params.put("photo", parseFile);
        }

        params.put("name", name);
        params.put("gender", gender);
        params.put("breed", breed);
        params.put("collar", hasCollar);
        params.put("takenToVet", takenToVet);
        params.put("takenToShelter", takenToShelter);
        params.put("yourName", yourName);
        params.put("yourPhone", yourPhone);
        params.put("yourEmail", yourEmail);

        // Coordinates are sent only when a location was chosen, which isValid has already
        // required.
        if (0 != latitude || 0 != longitude) {
            params.put("latitude", latitude);
            params.put("longitude", longitude);
        }
        params.put("details", description);
        params.put("zipcode", zipcode);

        ParseQueryExecutor.getExecutor(this).execute(funcName, funcName, params, new FunctionCallback<Object>() {

            @Override
            public void done(Object resultJO, ParseException e) {
                // If the screen is gone, it returns before cancelling the dialog or showing
                // anything.
                if (doneTv== null || isActivityFinished())
                    return;

                resultDialog.cancel();

                if (e == null) {
                    // Turning Done off keeps a second tap from sending the report again.
                    doneTv.setEnabled(false);
                    // Only when the function returns a ParseObject are the extra photos uploaded,
                    // because savePhoto needs that object's id.
                    if (resultJO instanceof ParseObject) {
                        lostFoundDog = (ParseObject) resultJO;
                        // The extra photos upload with blocking saves, off the main thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveAllExtraDogPhotos();
                                lostFoundDog.saveInBackground();
                            }
                        }).start();
                    }
                    // The message depends on whether the report was created or updated.
                    int msg = createLostFound ? R.string.We_have_notified : R.string.Found_dog_udpated_successfully;

                    OkAlertDialog.show(ReportFoundDogActivity.this, 0, msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The screen closes only when the user dismisses the alert. The
                            // analytics event is sent only for newly created reports.
                            setResult(Activity.RESULT_OK);
                            finish();

                            if (createLostFound) {
                                MainApplication.sendForAnalysis("LostFoundDogReported",
                                        "Lost Found Dog Reported",
                                        Long.toString(System.currentTimeMillis()),
                                        "Type",
                                        "Found");
                            }

                        }
                    });
                }
                else {
                    // The dialog is cancelled and Done stays enabled, so the user can retry.
                    e.printStackTrace();
                    resultDialog.cancel();
                    Toast.makeText(ReportFoundDogActivity.this, "Unable to save report, please try again.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Entry point after validation. The first step uploads the main photo if needed; only when
     * that succeeds does saveDogProfile run with the same dialog.
     */
    public void saveDogPhotoAndProfile() {

        final ProgressDialog resultDialog = new ProgressDialog(this);
        resultDialog.setMessage("Saving dog photo...");
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.show();

        saveDogPhotoIfNeeded(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    saveDogProfile(resultDialog);
                }
                else {
                    e.printStackTrace();
                    resultDialog.cancel();
                    if (titleTv != null) {
                        Toast.makeText(ReportFoundDogActivity.this,
                                "Unable to upload photo, please try again.",
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

    }

    /**
     * A bitmap counts as changed when its byte count differs from bitmapSizeBytes. Any photo
     * picked through setSquareImage has that field reset to 0, so it is uploaded; only the
     * report's own loaded photo matches and is skipped.
     */
    private void saveDogPhotoIfNeeded(SaveCallback saveCallback) {
        // Upload only when the picture differs from the one loaded with the report
        boolean profileChanged = (profilePicBitmap != null && (bitmapSizeBytes != NDogProfileActivity.getByteCount(profilePicBitmap)));

        if (profileChanged) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Compresses to JPEG at quality 80 in memory. The uploaded file is kept in parseFile
            // for saveDogProfile to send.
            profilePicBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            byte[] byteArray = stream.toByteArray();
            parseFile = new ParseFile(byteArray, "image.jpg");
            parseFile.saveInBackground(saveCallback);
        }
        else {
            // When nothing is uploaded, the callback is called at once on the same thread with no
            // error, so the profile save goes ahead directly.
            saveCallback.done(null);
        }
    }

    /**
     * Shows the report's existing extra photos as thumbnails. Index 0 goes to the first view,
     * index 1 to the second, and every index of 2 or above to the third.
     */
    private void showExtraPhotos(List<Object> photos) {

        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {

                // Each entry is cast to ParseObject, and entries without a thumbnailFile are
                // skipped.
                ParseObject object = (ParseObject) photos.get(i);
                ParseFile photoFile = ParseUtil.optParseFile(object, "thumbnailFile");
                if (photoFile != null) {

                    final ImageView imageView;
                    if (i == 0) {
                        imageView = upload1Iv;
                    }
                    else if (1 == i) {
                        imageView = upload2Iv;
                    }
                    else {
                        imageView = upload3Iv;
                    }

                    ImageLoader.getInstance().displayImage(photoFile.getUrl(), imageView, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {

                        @Override
                        public ImageView getImageView() {
                            return imageView;
                        }
                    });
                }
            }

            // The cases fall through on purpose: a size of 3 reveals all three views, 2 the first
            // two, and 1 only the first. Sizes 0 or above 3 reveal none here.
            int size = photos.size();
            switch (size) {
                case 3:
                    upload3Iv.setVisibility(View.VISIBLE);
                case 2:
                    upload2Iv.setVisibility(View.VISIBLE);
                case 1:
                    upload1Iv.setVisibility(View.VISIBLE);
                default:
                    break;
            }

            // The first slot is shown whenever the report has a morePhotos list, even an empty
            // one, so the user can add a photo.
            upload1Iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the background thread started by saveDogProfile, using blocking saves. It merges the
     * newly picked photos into the report's morePhotos list by slot and adds each one to the
     * dogPhotos relation; the caller then saves the report.
     */
    private void saveAllExtraDogPhotos() {

        ParseObject reportDog = lostFoundDog;
        ParseRelation<ParseObject> dogPhotosRelation = reportDog.getRelation("dogPhotos");

        if (dogPhotosRelation == null) {
            return;
        }
        // A report without the list starts from an empty one, so new photos are appended.
        List<Object> oldPhotos = reportDog.getList("morePhotos");
        if (oldPhotos == null) {
            oldPhotos = new ArrayList<>();
        }

        // Keep at most three existing photos
        if (oldPhotos.size() > 3) {
            // For example, with five old photos, entries 3 and 4 are removed, leaving slots 0 to
            // 2.
            List<ParseObject> remove = new ArrayList<>();
            for (int i = 3; i < oldPhotos.size(); i++) {
                ParseObject parseObject = (ParseObject) oldPhotos.get(i);
                remove.add(parseObject);
            }

            oldPhotos.removeAll(remove);
        }

        ParseObject dogPhoto;
        // A new photo replaces the old photo in its slot when that slot exists, and is otherwise
        // appended. For example, with one old photo and only photo2 picked, size 1 is not greater
        // than 1, so photo2 is appended and lands at index 1.
        if (photo1Bitmap != null) {
            dogPhoto = savePhoto(photo1Bitmap, 0);
            if (dogPhoto != null && dogPhotosRelation != null) {

                dogPhotosRelation.add(dogPhoto);

                if (oldPhotos.size() > 0) {
                    oldPhotos.remove(0);
                    oldPhotos.add(0, dogPhoto);
                }
                else {
                    oldPhotos.add(dogPhoto);
                }

                photo1Bitmap = null;
            }
        }

        if (photo2Bitmap != null) {
            // Each save starts with a retry count of 0, so every photo gets its own full set of
            // attempts.
            dogPhoto = savePhoto(photo2Bitmap, 0);
            if (dogPhoto != null && dogPhotosRelation != null) {
                dogPhotosRelation.add(dogPhoto);

                if (oldPhotos.size() > 1) {
                    oldPhotos.remove(1);
                    oldPhotos.add(1, dogPhoto);
                }
                else {
                    oldPhotos.add(dogPhoto);
                }

                photo2Bitmap = null;
            }
        }

        if (photo3Bitmap != null) {
            dogPhoto = savePhoto(photo3Bitmap, 0);
            if (dogPhoto != null && dogPhotosRelation != null) {
                dogPhotosRelation.add(dogPhoto);

                if (oldPhotos.size() > 2) {
                    oldPhotos.remove(2);
                    oldPhotos.add(2, dogPhoto);
                }
                else {
                    oldPhotos.add(dogPhoto);
                }

                photo3Bitmap = null;
            }
        }

        // Writes the merged list back to the object. Only the caller's saveInBackground stores it
        // on the server.
        reportDog.put("morePhotos", oldPhotos);

    }

    /**
     * Uploads one bitmap as a DogPhoto object with blocking calls, so it must run off the main
     * thread. It tries up to three times in total, with times at 0, 1 and 2, and returns null when
     * all of them fail.
     */
    private ParseObject savePhoto(Bitmap dogPhoto, int times) {
        if (times < 3) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            dogPhoto.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            byte[] byteArray = stream.toByteArray();
            ParseFile parseFile = new ParseFile(byteArray, "image.jpg");
            try {

                // Each attempt compresses the bitmap again and uploads a new file.
                parseFile.save();

                ParseObject object = new ParseObject("DogPhoto");
                object.put("caption", "");
                object.put("imageFile", parseFile);
                // Links the photo to the report by the report's object id, so lostFoundDog must
                // already be set.
                object.put("dogInfoId", lostFoundDog.getObjectId());

                object.save();

                return object;

            } catch (ParseException e) {
                e.printStackTrace();
                // On any ParseException it counts the attempt and calls itself again, returning
                // whatever that call returns.
                times++;
                return savePhoto(dogPhoto, times);
            }
        }
        return null;
    }

    /**
     * Routes results by request code: main-photo sources end in setSquareImage, extra-photo
     * sources end in setMorePhoto, and the picker and breed search fill their fields.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap;
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The camera wrote to the shared file, which is read back scaled to fit
                        // 720×720 and rotated to match the capture. Its path is stored for
                        // restoreState.
                        profileImagePath = FileUri.getAppFile(DOG_PROFILE_PIC_DIR).getAbsolutePath();
                        bitmap = UIUtils.getRotatedCameraBitmap(profileImagePath, 720, 720);
                        if (bitmap == null) {
                            Toast.makeText(this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        setSquareImage(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case SELECT_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    // A gallery result may resolve to a local path or to an http URL.
                    Uri selectedImageUri = data.getData();
                    profileImagePath = Utils.getPath(selectedImageUri, this);

                    // A local file is decoded at once; a URL is loaded asynchronously, and the
                    // bitmap is set when it completes. A null or empty path shows the
                    // invalid-photo toast.
                    if (profileImagePath != null && !profileImagePath.startsWith("http")) {
                        profilePicBitmap = UIUtils.getRotatedCameraBitmap(profileImagePath, 720, 720);
                        setSquareImage(profilePicBitmap);
                    }
                    else if (!TextUtils.isEmpty(profileImagePath)) {
                        imageLoader.displayImage(profileImagePath, profileIv, UnivImgCfg.fullImgFadeDIO(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                profilePicBitmap = loadedImage;
                                setSquareImage(profilePicBitmap);
                            }
                        });
                    }
                    else {
                        Toast.makeText(this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
                    }

                    Utils.log("onActivityResult requestCode=SELECT_FILE, selectedImageUri="+ selectedImageUri + ", profileImagePath="+ profileImagePath);
                }
                break;

            // The Facebook photo does not arrive through this result; it comes through the
            // listener set in selectImage or selectMorePhotos.
            case REQUEST_FACEBOOK:
                break;
            case REQUEST_CAMERA_MORE_PHOTOS:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Reads the same shared camera file as the main photo.
                        bitmap = UIUtils.getRotatedCameraBitmap(FileUri.getAppFile(DOG_PROFILE_PIC_DIR).getAbsolutePath(), 720, 720);
                        if (bitmap == null) {
                            Toast.makeText(this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        setMorePhoto(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case SELECT_FILE_MORE_PHOTOS:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImageUri = data.getData();
                    String selectedImagePath = Utils.getPath(selectedImageUri, this);

                    // Remote paths are loaded asynchronously, and the bitmap then goes to the slot
                    // in morePhotoIndex.
                    if (selectedImagePath != null && !selectedImagePath.startsWith("http")) {
                        bitmap = UIUtils.getRotatedCameraBitmap(selectedImagePath, 720, 720);
                        setMorePhoto(bitmap);
                    }
                    else if (!TextUtils.isEmpty(selectedImagePath)) {
                        imageLoader.displayImage(selectedImagePath, profileIv, UnivImgCfg.fullImgFadeDIO(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setMorePhoto(loadedImage);
                            }
                        });
                    }
                    else {
                        Toast.makeText(this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
                    }

                    Utils.log("onActivityResult requestCode=SELECT_FILE, selectedImageUri="+ selectedImageUri);
                }
                break;

            case REQUEST_FACEBOOK_MORE_PHOTOS:
                break;

            // Replaces the zipcode, title, address and coordinates with the picker's result, and
            // moves the marker there. A missing coordinate defaults to 0.
            case LostFoundPickerActivity.REQ_CODE_LOST_FOUND_PICKER_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {

                    zipcode = data.getStringExtra("zip");
                    title = data.getStringExtra("title");
                    address = data.getStringExtra("street");
                    latitude = data.getDoubleExtra("latitude", 0);
                    longitude = data.getDoubleExtra("longitude", 0);

                    addMarkerToMap();
                }
                break;
            case NSearchActivity.REQ_CODE_SEARCH_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    // Stores the chosen breed for saving and shows it.
                    breed = data.getStringExtra("searchItem");
                    breedTv.setText(breed);
                }
                break;
            // For request code 2030, this activity passes that result code on to its own caller
            // and finishes.
            case 2030:
                setResult(resultCode);
                finish();
                break;

        }
        // The base class still sees every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionGranted(String permissionId, Object value) {
        super.onPermissionGranted(permissionId, value);
        selectImage();
    }


    /**
     * Offers camera, gallery and Facebook as sources for the main photo. The camera and gallery
     * results return under REQUEST_CAMERA and SELECT_FILE.
     */
    private void selectImage() {

        UploadPhotoDialogHelper dialogHelper = new UploadPhotoDialogHelper(this, new UploadPhotoDialogHelper.UploadPhotoItemSelectedListener() {

            @Override
            public void onCameraSelected() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is told to write to the shared file, which the REQUEST_CAMERA handler
                // reads back.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUri.fromFile(ReportFoundDogActivity.this, DOG_PROFILE_PIC_DIR));
                startActivityForResult(intent, REQUEST_CAMERA);
            }

            @Override
            public void onGallerySelected() {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
            }

            @Override
            public void onFacebookSelected() {
                startActivityForResult(FbAlbumPickerActivity.getIntent(ReportFoundDogActivity.this), REQUEST_FACEBOOK);
                // The listener is a static hook on the picker, set after starting it; its bitmap
                // goes straight to the main photo.
                FbAlbumPickerActivity.setOnFbPhotoListener(new FbAlbumPickerActivity.OnFbPhotoListener() {
                    @Override
                    public void onPhotoSelected(String imagerUrl, Bitmap bitmap) {
                        Utils.log("onPhotoSelected url="+ imagerUrl + ", bitmap="+ bitmap);
                        setSquareImage(bitmap);
                    }
                });
            }
        });

        dialogHelper.show(R.string.Upload_dogs_picutre);
    }

    /**
     * Makes the given bitmap the main photo and shows it as a square. A null bitmap, or a screen
     * whose views are unbound, leaves everything unchanged.
     */
    private void setSquareImage(Bitmap bitmap) {

        if (bitmap != null) {

            // The square side is the shorter edge; for example, a 720×960 bitmap gives a 720×720
            // thumbnail.
            int size = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();

            if (profileIv != null) {
                profilePicBitmap = bitmap;
                bitmapSizeBytes = 0; // a photo shown here is new and uploaded, unless it is the report's own (populateUI)

                ViewGroup.LayoutParams layoutParams = profileIv.getLayoutParams();
                // The view's height is set to the display width, so the square image fills the
                // screen width.
                layoutParams.height = getWindowManager().getDefaultDisplay().getWidth();
                profileIv.setLayoutParams(layoutParams);

                // Only the displayed image is cropped; profilePicBitmap keeps the full bitmap for
                // upload.
                setImageWithAnim(profileIv, Utility.extractThumbnail(bitmap, size, size));

                if (profilePicBitmap != null) {
                    // Once a photo is set, the button is dimmed and relabelled to offer a change.
                    uploadPhotoBtn.setAlpha(.4f);
                    uploadPhotoBtn.setText(R.string.CHANGE_PHOTO);
                }
            }
        }
    }

    /**
     * Same choices as selectImage, but with the *_MORE_PHOTOS request codes, so results go to the
     * extra-photo slot in morePhotoIndex.
     */
    private void selectMorePhotos() {

        UploadPhotoDialogHelper dialogHelper = new UploadPhotoDialogHelper(this, new UploadPhotoDialogHelper.UploadPhotoItemSelectedListener() {

            @Override
            public void onCameraSelected() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUri.fromFile(ReportFoundDogActivity.this, DOG_PROFILE_PIC_DIR));
                startActivityForResult(intent, REQUEST_CAMERA_MORE_PHOTOS);
            }

            @Override
            public void onGallerySelected() {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE_MORE_PHOTOS);
            }

            @Override
            public void onFacebookSelected() {
                startActivityForResult(FbAlbumPickerActivity.getIntent(ReportFoundDogActivity.this), REQUEST_FACEBOOK_MORE_PHOTOS);
                FbAlbumPickerActivity.setOnFbPhotoListener(new FbAlbumPickerActivity.OnFbPhotoListener() {
                    @Override
                    public void onPhotoSelected(String imagerUrl, Bitmap bitmap) {
                        Utils.log("onPhotoSelected url="+ imagerUrl + ", bitmap="+ bitmap);
                        setMorePhoto(bitmap);
                    }
                });
            }
        });

        dialogHelper.show(R.string.Upload_your_dog);
    }

    /**
     * Puts the bitmap in the current slot and shows the next empty slot, so slots open one at a
     * time from 0 to 2. Slot 2 opens nothing.
     */
    private void setMorePhoto(Bitmap bitmap) {

        if (morePhotoIndex == 0) {
            photo1Bitmap = bitmap;
            upload1Iv.setImageBitmap(photo1Bitmap);
            upload2Iv.setVisibility(View.VISIBLE);
        }
        else if (morePhotoIndex == 1) {
            photo2Bitmap = bitmap;
            upload2Iv.setImageBitmap(photo2Bitmap);
            upload3Iv.setVisibility(View.VISIBLE);
        }
        else if (morePhotoIndex == 2) {
            photo3Bitmap = bitmap;
            upload3Iv.setImageBitmap(photo3Bitmap);
        }

    }

    /**
     * Keeps the photo path, breed, typed name, zipcode and coordinates. The other form values and
     * the extra photos are not kept.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("profileImagePath", profileImagePath);
        outState.putString("breed", breed);
        outState.putString("name", nameEt.getText().toString());
        outState.putString("zipcode", zipcode);
        outState.putDouble("latitude", latitude);
        outState.putDouble("longitude", longitude);
    }

    /**
     * Called from onCreate with the saved bundle; a null bundle means a fresh start and nothing is
     * restored. The main photo is reloaded from its local path or URL, and when no path was stored
     * the invalid-photo toast is shown.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            profileImagePath = savedInstanceState.getString("profileImagePath");
            breed = savedInstanceState.getString("breed");
            breedTv.setText(breed);
            zipcode = savedInstanceState.getString("zipcode");
            latitude = savedInstanceState.getDouble("latitude");
            longitude = savedInstanceState.getDouble("longitude");

            if (profileImagePath != null && !profileImagePath.startsWith("http")) {
                profilePicBitmap = UIUtils.getRotatedCameraBitmap(profileImagePath, 720, 720);
                setSquareImage(profilePicBitmap);
            }
            else if (!TextUtils.isEmpty(profileImagePath)) {
                imageLoader.displayImage(profileImagePath, profileIv, UnivImgCfg.fullImgFadeDIO(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        profilePicBitmap = loadedImage;
                        setSquareImage(profilePicBitmap);
                    }
                });
            }
            else {
                Toast.makeText(this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
            }
        }
    }


}
