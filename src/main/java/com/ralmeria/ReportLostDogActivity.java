/*
 * Lets a user file a new lost-dog report or edit an existing one, through a form with a main
 * photo, up to three extra photos, name, details, breed, sex, reward, a microchip switch, a
 * last-seen map location and contact details. When started with a report id, it loads that
 * LostFoundDog object from Parse and fills the form; otherwise the form starts empty. Pressing
 * Done validates the fields, uploads the main photo when it differs from the stored one, then
 * calls a Parse cloud function to create or update the report. On success the extra photos are
 * saved on a background thread, attached to the returned report, and the report is saved again.
 * Photo, breed and location pickers are other activities whose results come back through
 * onActivityResult, keyed by request code.
 */
package com.ralmeria;

import android.Manifest;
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
 * Overrides onPermissionGranted from NBaseNotiActivity so that a granted storage permission opens
 * the main photo chooser.
 */
public class ReportLostDogActivity extends NBaseNotiActivity {

  public static final int REQ_CODE_REPORT_LOST_ACTIVITY = 1029;

  /**
   * Request codes for the main photo's sources; the extra-photo slots use 10 to 12. Every code
   * handled in onActivityResult must differ, since one switch dispatches on them.
   */
  private static final int REQUEST_CAMERA = 0;
  private static final int SELECT_FILE = 1;
  private static final int REQUEST_FACEBOOK = 2;

  /**
   * File name, resolved through FileUri, where the camera writes its capture. The main photo and
   * the extra photos both reuse it, which works because each capture is read back as soon as its
   * result arrives.
   */
  private static final String DOG_PROFILE_PIC_DIR = "dog_photo.jpg";

  @BindView(R.id.done_tv)
  TextView doneTv;

  @BindView(R.id.title_tv)
  TextView titleTv;

  @BindView(R.id.profile_iv)
  ImageView profileIv;

  @BindView(R.id.upload_photo_btn)
  Button uploadPhotoBtn;

  @BindView(R.id.upload_1_iv)
  ImageView upload1Iv;

  @BindView(R.id.upload_2_iv)
  ImageView upload2Iv;

  @BindView(R.id.upload_3_iv)
  ImageView upload3Iv;

  @BindView(R.id.name_et)
  EditText nameEt;

  @BindView(R.id.description_et)
  EditText descriptionEt;

  @BindView(R.id.breed_tv)
  TextView breedTv;

  @BindView(R.id.reward_et)
  EditText rewardEt;

  @BindView(R.id.last_seen_rl)
  RelativeLayout lastSeenRl;

  @BindView(R.id.last_seen_tv)
  TextView lastSeenTv;

  @BindView(R.id.about_tv)
  TextView aboutTv;

  @BindView(R.id.contact_tv)
  TextView contactTv;

  @BindView(R.id.your_email_et)
  TextView yourEmailEt;

  @BindView(R.id.your_name_et)
  EditText yourNameEt;

  @BindView(R.id.your_phone_et)
  EditText yourPhoneEt;

  @BindView(R.id.microchipped_switch_iv)
  ImageView microchippedSwitchIv;

  @BindView(R.id.microchipped_txt_tv)
  TextView microchippedTxtTv;

  @BindView(R.id.male_tv)
  TextView maleTv;

  @BindView(R.id.female_tv)
  TextView femaleTv;

  @BindView(R.id.loading_pb)
  ProgressBar loadingPb;

  /**
   * Set by saveDogPhotoIfNeeded after it uploads a new main photo; when null, saveDogProfile
   * leaves the photo parameter out.
   */
  private ParseFile parseFile;
  /**
   * Path or URL of the main photo last chosen from camera or gallery, kept so restoreState can
   * reload it after the activity is recreated.
   */
  private String profileImagePath;

  /**
   * Id of the report being edited; null or empty means a new report, which decides both the cloud
   * function called and the success message shown.
   */
  private String reportObjectId;

  /**
   * Form values copied from the views by isValid or from the loaded report by populateUI, then
   * sent by saveDogProfile.
   */
  private String name = null;
  private String description = null;
  private String breed = null;
  private String gender = null;
  private String rewardAmount = null;
  private String yourName = null;
  private String yourPhone = null;
  private String yourEmail = null;
  private boolean microchipped = false;
  /**
   * Zip code from the location picker or the loaded report; sent with the report and handed back
   * to the picker on the next map tap.
   */
  private String zipcode;
  private String title;
  private String address;

  /**
   * Last-seen position. The pair 0,0 stands for no location chosen, so isValid rejects it and
   * saveDogProfile omits both coordinates.
   */
  private double latitude = 0;
  private double longitude = 0;

  /**
   * Null until the map fragment reports ready; addMarkerToMap does nothing before then.
   */
  private GoogleMap googleMap;
  private User user;

  private SwitchHandler microchippedSwitch;
  /**
   * The report object: the fetched one when editing, replaced by the cloud function's result after
   * saving. saveAllExtraDogPhotos attaches photos to it and the background thread then saves it.
   */
  private ParseObject lostFoundDog = null;
  /**
   * Parse class name for each extra photo object created by savePhoto.
   */
  private static final String PHOTO = "DogPhoto";

  private ImageLoader imageLoader;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.report_lost_dog_activity);

    // Views are bound inside container_ll, so the @BindView fields are null until this runs; every
    // later view access depends on it.
    ButterKnife.bind(this, findViewById(R.id.container_ll));

    imageLoader = ImageLoader.getInstance();

    user = new User(this);
    // gender is still null here, so both sex buttons start unselected and the field stays null.
    setGenderChangeListener(gender);

    NFontLoader.setSofiaSemiBoldTypeface(titleTv);
    NFontLoader.setSofiaRegularTypeface(lastSeenTv, uploadPhotoBtn, aboutTv, nameEt, descriptionEt,
        rewardEt, breedTv, contactTv, yourEmailEt, yourNameEt, yourPhoneEt, maleTv, femaleTv,
        microchippedTxtTv);

    // A non-empty id switches the screen into edit mode and starts loading the report.
    reportObjectId = getIntent().getStringExtra("reportObjectId");

    Utils.log("ReportLostDogActivity.onCreate reportObjectId=" + reportObjectId);

    if (!TextUtils.isEmpty(reportObjectId)) {
      fetchReport(reportObjectId);
    }

    yourPhoneEt.addTextChangedListener(new PhoneNoTextWatcher());

    // The switch writes straight into microchipped, which saveDogProfile sends.
    microchippedSwitch = new SwitchHandler(microchippedTxtTv, microchippedSwitchIv,
        new SwitchHandler.OnCheckedChangeListener() {
          @Override
          public void onCheckedChange(boolean isChecked) {
            microchipped = isChecked;
          }
        });

    // Syncs the switch to the field's start value, false; populateUI syncs it again after loading.
    microchippedSwitch.setChecked(microchipped);
    // Restored coordinates go into the fields only; no marker is drawn here because googleMap is
    // still null until initGoogleMap's callback fires.
    restoreState(savedInstanceState);
    initGoogleMap();
  }

  /**
   * Pass a null or empty reportObjectId for a new report, or a LostFoundDog object id to edit that
   * report.
   */
  public static Intent getIntent(Context context, String reportObjectId) {
    Intent intent = new Intent(context, ReportLostDogActivity.class);
    intent.putExtra("reportObjectId", reportObjectId);
    return intent;
  }

  @OnClick(R.id.back_tv)
  public void onBackClicked() {
    finish();
  }

  @OnClick(R.id.done_tv)
  public void onDoneClicked() {
    // Validation shows its own dialog on failure, and nothing is saved in that case.
    if (isValid()) {
      saveDogPhotoAndProfile();
    }
  }

  @OnClick(R.id.upload_photo_btn)
  public void onUploadImageClicked() {
    // Both the button and the image ask for storage permission first; the chooser opens from
    // onPermissionGranted once it is granted.
    checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.Permission_external_storage,
        null);
  }

  @OnClick(R.id.profile_iv)
  public void onProfileImageClicked() {
    checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.Permission_external_storage,
        null);
  }

  @OnClick(R.id.male_tv)
  public void onMaleClicked() {
    // Passing the localized label selects that sex and stores it in gender.
    setGenderChangeListener(getString(R.string.Male));
  }

  @OnClick(R.id.female_tv)
  public void onFemaleClicked() {
    setGenderChangeListener(getString(R.string.Female));
  }

  @OnClick(R.id.breed_tv)
  public void onBreedClicked() {
    // Opens the search list over the breed array; the chosen item returns as the searchItem extra
    // under REQ_CODE_SEARCH_ACTIVITY.
    startActivityForResult(
        NSearchActivity.getIntent(ReportLostDogActivity.this, R.string.Choose_breed, R.string.Choose_a_breed,
            getResources().getStringArray(R.array.option_breed)),
        NSearchActivity.REQ_CODE_SEARCH_ACTIVITY);
  }

  /**
   * Creates the map inside last_seen_rl as a tap target. Once ready, it centres on the user's
   * current location, disables scrolling, and opens LostFoundPickerActivity on any tap. The
   * picker's result sets the coordinates and redraws the marker.
   */
  private void initGoogleMap() {

    final SupportMapFragment mapFragment = SupportMapFragment.newInstance();

    mapFragment.getMapAsync(new OnMapReadyCallback() {
      @Override
      public void onMapReady(GoogleMap googleMap) {

        // Stores the ready map so that addMarkerToMap can draw on it.
        ReportLostDogActivity.this.googleMap = googleMap;

        Location location = LocalUser.getInstance().getCurrentLocation();

        // Skips centring when the current location is unknown or exactly 0,0, matching the
        // no-location convention used for latitude and longitude.
        if (googleMap != null
            && location != null
            && (location.getLongitude() != 0 || location.getLatitude() != 0)) {

          final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

          googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }

        if (googleMap != null) {

          // With scrolling off, the map cannot be panned here; the last-seen spot is set through
          // the picker that a tap opens.
          googleMap.getUiSettings().setScrollGesturesEnabled(false);

          googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

              // Hands the current zipcode and coordinates to the picker along with the title
              // resource for the last-seen location.
              startActivityForResult(LostFoundPickerActivity.getIntent(ReportLostDogActivity.this,
                  R.string.Location_Last_Seen, zipcode, latitude, longitude, true), LostFoundPickerActivity.REQ_CODE_LOST_FOUND_PICKER_ACTIVITY);
            }
          });
        }
      }
    });

    // The fragment is added after its ready callback is registered; that callback fires
    // asynchronously once the map has loaded.
    getSupportFragmentManager().beginTransaction()
        .add(R.id.last_seen_rl, mapFragment)
        .commit();
  }

  /**
   * Redraws the single last-seen marker at latitude/longitude and zooms to level 15. clear removes
   * any previous marker first. Before the map is ready, the method returns without drawing.
   */
  private void addMarkerToMap() {
    if (googleMap == null) {
      return;
    }

    googleMap.clear();

    final LatLng latLng = new LatLng(latitude, longitude);

    MarkerOptions markerOptions = new MarkerOptions().position(latLng);

    googleMap.addMarker(markerOptions);
    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
  }

  /**
   * Sets the sex toggle so the chosen label turns blue with its pressed icon and the other turns
   * grey. Matching is case-insensitive against the localized Male and Female strings, and gender
   * is stored as that exact string. Anything else, including null or the empty string from a
   * loaded report, greys both buttons and sets gender to null.
   */
  private void setGenderChangeListener(String gender) {

    // Icon bounds scale from one dimension: width is 2.67 times and height 2 times
    // padding_mid_large, truncated to int. For a 12 px dimension that gives 32 by 24 px.
    int right = (int) (getResources().getDimension(R.dimen.padding_mid_large) * 2.67);
    int bottom = (int) (getResources().getDimension(R.dimen.padding_mid_large) * 2);
    int left = 0;
    int top = 0;

    Drawable maleNormalIv = getResources().getDrawable(R.drawable.n_male_normal);
    maleNormalIv.setBounds(left, top, right, bottom);

    Drawable malePressedIv = getResources().getDrawable(R.drawable.n_male_pressed);
    malePressedIv.setBounds(left, top, right, bottom);

    Drawable femaleNormalIv = getResources().getDrawable(R.drawable.n_female_normal);
    femaleNormalIv.setBounds(left, top, right, bottom);

    Drawable femalePressedIv = getResources().getDrawable(R.drawable.n_female_pressed);
    femalePressedIv.setBounds(left, top, right, bottom);

    if (getString(R.string.Male).equalsIgnoreCase(gender)) {

      maleTv.setTextColor(getResources().getColor(R.color.blue_bg));
      // setCompoundDrawables uses the bounds set above, so the icon draws at that size above the
      // text.
      maleTv.setCompoundDrawables(null, malePressedIv, null, null);

      femaleTv.setTextColor(getResources().getColor(R.color.gray_text));
      femaleTv.setCompoundDrawables(null, femaleNormalIv, null, null);

      this.gender = getString(R.string.Male);

    } else if (getString(R.string.Female).equalsIgnoreCase(gender)) {

      maleTv.setTextColor(getResources().getColor(R.color.gray_text));
      maleTv.setCompoundDrawables(null, maleNormalIv, null, null);

      femaleTv.setTextColor(getResources().getColor(R.color.blue_bg));
      femaleTv.setCompoundDrawables(null, femalePressedIv, null, null);

      this.gender = getString(R.string.Female);

    } else {

      maleTv.setTextColor(getResources().getColor(R.color.gray_text));
      maleTv.setCompoundDrawables(null, maleNormalIv, null, null);

      femaleTv.setTextColor(getResources().getColor(R.color.gray_text));
      femaleTv.setCompoundDrawables(null, femaleNormalIv, null, null);

      this.gender = null;
    }
  }

  /**
   * Reads the trimmed form values into the fields, then checks them in order. It shows a dialog
   * for the first failure and returns false. The fields are updated even when validation fails.
   */
  private boolean isValid() {

    name = nameEt.getText().toString().trim();
    description = descriptionEt.getText().toString().trim();
    rewardAmount = rewardEt.getText().toString().trim();
    breed = breedTv.getText().toString().trim();
    yourName = yourNameEt.getText().toString().trim();
    yourPhone = yourPhoneEt.getText().toString().trim();
    yourEmail = yourEmailEt.getText().toString().trim();

    // A main photo is required; for an edited report this is the loaded photo once its download
    // completes.
    if (profilePicBitmap == null) {
      OkAlertDialog.show(ReportLostDogActivity.this, 0, R.string.Please_select_profile_picture,
          null);
      return false;
    } else if (TextUtils.isEmpty(name)) {
      OkAlertDialog.show(ReportLostDogActivity.this, 0, R.string.Dog_name_is_empty, null);
      return false;
    } else if (TextUtils.isEmpty(description)) {
      OkAlertDialog.show(ReportLostDogActivity.this, 0, R.string.Dog_name_description_empty, null);
      return false;
    } else if (TextUtils.isEmpty(breed)) {
      OkAlertDialog.show(ReportLostDogActivity.this, 0, R.string.Choose_your_dogs_breed, null);
      return false;
    } else if (TextUtils.isEmpty(gender)) {
      OkAlertDialog.show(ReportLostDogActivity.this, 0, R.string.Please_select_sex, null);
      return false;
    } else if (TextUtils.isEmpty(gender)) {
      OkAlertDialog.show(ReportLostDogActivity.this, 0, R.string.Please_select_sex, null);
      return false;
    } else if (latitude == 0 && longitude == 0) {
      OkAlertDialog.show(ReportLostDogActivity.this, 0, R.string.Please_select_lastseen_location, null);
      return false;
    } else if (TextUtils.isEmpty(yourName)) {
      OkAlertDialog.show(ReportLostDogActivity.this, 0, R.string.Your_name_is_required, null);
      return false;
    } else if (TextUtils.isEmpty(yourPhone) && TextUtils.isEmpty(yourEmail)) {
      OkAlertDialog.show(ReportLostDogActivity.this, 0, R.string.Please_enter_phone_or_email, null);
      return false;
    } else if (!TextUtils.isEmpty(yourPhone) && yourPhone.length() != 13) {

      OkAlertDialog.show(ReportLostDogActivity.this, 0, R.string.Invalid_phone_number, null);
      return false;
    } else if (!TextUtils.isEmpty(yourEmail) && !Patterns.EMAIL_ADDRESS.matcher(yourEmail)
        .matches()) {
      OkAlertDialog.show(ReportLostDogActivity.this, 0, R.string.Invalid_email, null);
      return false;
    }

    return true;
  }

  /*
   * Loads an existing report and fills the form with it
   */
  public void fetchReport(String objectId) {

    // The bar stays visible until the query callback runs.
    loadingPb.setVisibility(View.VISIBLE);

    ParseQuery<ParseObject> query = new ParseQuery<>("LostFoundDog");
    // Including these pointers makes the reporter, its dog and each morePhotos entry arrive as
    // full objects. showExtraPhotos needs those objects to read their thumbnailFile.
    query.include("ReportedBy");
    query.include("ReportedBy.myDog");
    query.include("morePhotos");

    query.getInBackground(objectId, new GetCallback<ParseObject>() {
      @Override
      public void done(ParseObject object, ParseException e) {

        // The callback may arrive after the screen has closed; it is dropped then so that no view
        // is touched.
        if (loadingPb == null || isActivityFinished()) {
          return;
        }

        loadingPb.setVisibility(View.GONE);

        if (e == null) {
          populateUI(object);

        } else {
          e.printStackTrace();
          Toast.makeText(ReportLostDogActivity.this, R.string.Something_went_wrong, Toast.LENGTH_SHORT)
              .show();
        }
      }
    });
  }

  /**
   * Copies a loaded report into the fields and views. Missing strings default to empty and
   * microchipped defaults to false. Coordinates and the marker are set only when geoLocation
   * exists. The main photo loads asynchronously and becomes profilePicBitmap when the load
   * completes.
   */
  public void populateUI(final ParseObject obj) {

    lostFoundDog = obj;

    ParseFile photo = ParseUtil.optParseFile(obj, "photo");

    name = ParseUtil.optString(obj, "name", "");
    breed = ParseUtil.optString(obj, "breed", "");
    rewardAmount = ParseUtil.optString(obj, "rewardAmount", "");
    description = ParseUtil.optString(obj, "details", "");
    zipcode = ParseUtil.optString(obj, "zipcode", "");
    gender = ParseUtil.optString(obj, "gender", "");
    yourName = ParseUtil.optString(obj, "yourName", "");
    yourPhone = ParseUtil.optString(obj, "yourPhone", "");
    yourEmail = ParseUtil.optString(obj, "yourEmail", "");
    microchipped = ParseUtil.optBoolean(obj, "microchipped", false);

    ParseGeoPoint geoPoint = null;

    if (obj != null && obj.has("geoLocation")) {
      geoPoint = obj.getParseGeoPoint("geoLocation");
    }

    if (geoPoint != null) {

      latitude = geoPoint.getLatitude();
      longitude = geoPoint.getLongitude();

      addMarkerToMap();
    }

    if (photo != null) {
      imageLoader.displayImage(photo.getUrl(), profileIv, UnivImgCfg.fullImgFadeDIO(),
          new BHImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              // setSquareImage resets bitmapSizeBytes to 0, so the byte count must be recorded
              // after that call. saveDogPhotoIfNeeded compares against this value to skip
              // re-uploading the report's own photo.
              profilePicBitmap = loadedImage;
              setSquareImage(profilePicBitmap);
              bitmapSizeBytes = NDogProfileActivity.getByteCount(profilePicBitmap);
            }

            @Override
            public ImageView getImageView() {
              return profileIv;
            }
          });
    }

    nameEt.setText(name);
    descriptionEt.setText(description);
    breedTv.setText(breed);
    rewardEt.setText(rewardAmount);

    // An empty stored gender greys the toggle and leaves gender null.
    setGenderChangeListener(gender);

    microchippedSwitch.setChecked(microchipped);

    yourNameEt.setText(yourName);
    yourPhoneEt.setText(yourPhone);
    yourEmailEt.setText(yourEmail);
    // Entries are the included photo objects; a null list leaves the extra slots as they were.
    showExtraPhotos(obj.getList("morePhotos"));
  }

  /**
   * Sends the form to a cloud function: createLostFoundDog with type lost for a new report, or
   * updateLostFoundDog with the id and status lost for an edit. It reuses the progress dialog from
   * saveDogPhotoAndProfile and cancels it when the call returns. On success with a ParseObject
   * result, the extra photos are saved on a new thread and the report is saved again.
   */
  public void saveDogProfile(final ProgressDialog dlg) {

    final boolean isNewReport = TextUtils.isEmpty(reportObjectId);

    dlg.setMessage(isNewReport ? "Saving lost dog info..." : "Updating lost dog info...");

    String cloudFun;

    Map<String, Object> params = new HashMap<>();

    if (isNewReport) {

      cloudFun = "createLostFoundDog";
      params.put("type", "lost");

    } else {

      cloudFun = "updateLostFoundDog";
      params.put("id", reportObjectId);

      // Updated dog is now lost
      params.put("status", "lost");
    }

    // Present only when saveDogPhotoIfNeeded uploaded a new main photo.
    if (parseFile != null) {
      params.put("photo", parseFile);
    }

    params.put("name", name);
    params.put("gender", gender);
    params.put("breed", breed);
    params.put("rewardAmount", rewardAmount);
    params.put("microchipped", microchipped);
    params.put("yourName", yourName);
    params.put("yourPhone", yourPhone);
    params.put("yourEmail", yourEmail);

    // Coordinates are omitted when both are zero; isValid already rejects that pair.
    if (0.0 != latitude || 0.0 != longitude) {

      params.put("latitude", latitude);
      params.put("longitude", longitude);
    }

    params.put("details", description);
    params.put("zipcode", zipcode);

    ParseQueryExecutor.getExecutor(this)
        .execute(cloudFun, cloudFun, params, new FunctionCallback<Object>() {
          @Override
          public void done(Object object, ParseException e) {
            // Ignores the reply if the screen closed meanwhile; doneTv serves as the check that
            // the bound views still exist.
            if (doneTv == null || isActivityFinished()) {
              return;
            }

            dlg.cancel();

            if (e == null) {
              // Disabling Done stops a second submit while the success dialog is showing.
              doneTv.setEnabled(false);
              if (object instanceof ParseObject) {
                lostFoundDog = (ParseObject) object;
                // The extra photos upload with blocking saves, off the main thread
                new Thread(new Runnable() {
                  @Override
                  public void run() {
                    // Order matters: the photos must be added to lostFoundDog's relation and
                    // morePhotos list before lostFoundDog is saved.
                    saveAllExtraDogPhotos();
                    lostFoundDog.saveInBackground();
                  }
                }).start();
              }

              // New reports and edits show different messages; after OK is pressed, the caller
              // receives RESULT_OK.
              int msgRes = isNewReport ? R.string.We_have_notified : R.string.Lost_dog_updated_successfully;

              OkAlertDialog.show(ReportLostDogActivity.this, 0, msgRes, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                  setResult(RESULT_OK);
                  finish();

                  if (isNewReport) {
                    // The analytics event is sent for new reports only, right after finish.
                    MainApplication.sendForAnalysis("LostFoundDogReported", "Lost Found Dog Reported",
                        Long.toString(System.currentTimeMillis()), "Type", "Lost");
                  }
                }
              });

            } else {
              e.printStackTrace();
              dlg.cancel();
              Toast.makeText(ReportLostDogActivity.this, "Unable to save report, please try again.",
                  Toast.LENGTH_SHORT).show();
            }
          }
        });
  }

  /**
   * Entry point from Done after validation. It shows a progress dialog that a touch outside does
   * not cancel, uploads the main photo if needed, then saves the report. The same dialog is passed
   * on, so one spinner covers both steps.
   */
  public void saveDogPhotoAndProfile() {

    final ProgressDialog dlg = new ProgressDialog(this);
    dlg.setMessage("Saving dog photo...");
    dlg.setCanceledOnTouchOutside(false);
    dlg.show();

    saveDogPhotoIfNeeded(new SaveCallback() {
      @Override
      public void done(ParseException e) {
        if (e == null) {

          saveDogProfile(dlg);

        } else {
          e.printStackTrace();
          dlg.cancel();
          // A null titleTv means the views are gone, so no toast is shown.
          if (titleTv != null) {
            Toast.makeText(ReportLostDogActivity.this, "Unable to upload photo, please try again.",
                Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
  }

  /**
   * Calls callback with null when it skips the upload, or passes it to the upload, which reports
   * its own result. The photo counts as unchanged when its byte count equals bitmapSizeBytes,
   * which populateUI sets for the report's own photo. Any newly shown photo has that value at 0,
   * so it differs and is uploaded.
   */
  private void saveDogPhotoIfNeeded(final SaveCallback callback) {

    // Photo has changed, upload new photo, otherwise skip to saving pet info
    if (profilePicBitmap == null
        || bitmapSizeBytes == NDogProfileActivity.getByteCount(profilePicBitmap)) {

      // In the skip case the callback runs synchronously, on this same thread.
      callback.done(null);

    } else {

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // Compresses to JPEG at quality 80; the resulting ParseFile stays in parseFile for
      // saveDogProfile to send.
      profilePicBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
      byte[] data = stream.toByteArray();

      parseFile = new ParseFile(data, "image.jpg");

      parseFile.saveInBackground(callback);
    }
  }

  /**
   * Shows stored extra photos by list position: index 0 in the first slot, 1 in the second, and
   * any later index in the third. Each entry is cast to ParseObject and its thumbnailFile is
   * loaded; an entry without one leaves its slot image unchanged.
   */
  private void showExtraPhotos(List<Object> morePhotos) {

    if (morePhotos != null) {

      for (int i = 0; i < morePhotos.size(); i++) {

        final ParseObject dogPhoto = (ParseObject) morePhotos.get(i);

        ParseFile photo = ParseUtil.optParseFile(dogPhoto, "thumbnailFile");

        if (photo != null) {

          final ImageView imageView = 0 == i ? upload1Iv :
              1 == i ? upload2Iv : upload3Iv;

          ImageLoader.getInstance().displayImage(photo.getUrl(), imageView,
              UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                @Override
                public ImageView getImageView() {
                  return imageView;
                }
              });
        }
      }

      // Reveals as many slots as there are photos, for one to three; other sizes match no case.
      switch (morePhotos.size()) {

        case 1:
          upload1Iv.setVisibility(View.VISIBLE);
          break;

        case 2:
          upload2Iv.setVisibility(View.VISIBLE);
          upload1Iv.setVisibility(View.VISIBLE);
          break;

        case 3:
          upload3Iv.setVisibility(View.VISIBLE);
          upload2Iv.setVisibility(View.VISIBLE);
          upload1Iv.setVisibility(View.VISIBLE);
          break;
      }

      // The first slot is made visible whenever a list exists, so an empty list still offers a
      // place to add a photo.
      upload1Iv.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Runs on the background thread started by saveDogProfile. For each slot holding a new bitmap,
   * it saves a photo object, adds it to the dogPhotos relation and puts it in morePhotos at the
   * slot's index, replacing the entry there, or appends it when the list is shorter. The list is
   * then written back to lostFoundDog, which the caller saves.
   */
  private void saveAllExtraDogPhotos() {

    ParseRelation<ParseObject> photos = lostFoundDog.getRelation("dogPhotos");
    if (photos == null) {
      return;
    }

    List<Object> morePhotos = lostFoundDog.getList("morePhotos");

    if (morePhotos == null) {
      morePhotos = new ArrayList<>();
    }

    // Keeps at most three entries, matching the three slots; entries from index 3 on are removed,
    // so a list of 5 keeps its first 3.
    if (morePhotos.size() > 3) {

      List<Object> obj = new ArrayList<>();

      for (int i = 3; i < morePhotos.size(); i++) {

        obj.add((ParseObject) morePhotos.get(i));
      }

      morePhotos.removeAll(obj);
    }

    if (photo1Bitmap != null) {

      ParseObject po = savePhoto(photo1Bitmap, 0);

      // When savePhoto returns null, the bitmap stays set and the slot's stored entry is kept.
      if (po != null && photos != null) {

        photos.add(po);

        if (morePhotos.size() > 0) {
          morePhotos.remove(0);
          morePhotos.add(0, po);
        } else {
          morePhotos.add(po);
        }

        photo1Bitmap = null;
      }
    }

    if (photo2Bitmap != null) {

      ParseObject po = savePhoto(photo2Bitmap, 0);

      if (po != null && photos != null) {

        photos.add(po);

        // With fewer than two stored entries the new photo is appended: with one entry it lands at
        // index 1, and with none at index 0.
        if (morePhotos.size() > 1) {
          morePhotos.remove(1);
          morePhotos.add(1, po);
        } else {
          morePhotos.add(po);
        }

        photo2Bitmap = null;
      }
    }

    if (photo3Bitmap != null) {

      ParseObject po = savePhoto(photo3Bitmap, 0);

      if (po != null && photos != null) {

        photos.add(po);

        if (morePhotos.size() > 2) {
          morePhotos.remove(2);
          morePhotos.add(2, po);
        } else {
          morePhotos.add(po);
        }

        photo3Bitmap = null;
      }
    }

    // Written back even when no slot changed, so the trim to three still takes effect on the next
    // save.
    lostFoundDog.put("morePhotos", morePhotos);
  }

  /**
   * Blocking save, called from the background thread. It compresses to JPEG at 80, saves the file,
   * then saves a DogPhoto object that points to the file and to the report's id. On a
   * ParseException it recurses with counter + 1; starting from 0, that gives three attempts in
   * total before returning null.
   */
  private ParseObject savePhoto(Bitmap photo, int counter) {

    if (counter < 3) {

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      photo.compress(Bitmap.CompressFormat.JPEG, 80, stream);
      byte[] data = stream.toByteArray();

      ParseFile file = new ParseFile(data, "image.jpg");

      try {
        file.save();

        ParseObject dogPhotos = new ParseObject(PHOTO);
        dogPhotos.put("caption", "");
        dogPhotos.put("imageFile", file);
        dogPhotos.put("dogInfoId", lostFoundDog.getObjectId());

        dogPhotos.save();

        return dogPhotos;

      } catch (ParseException e) {
        e.printStackTrace();
        // Retry a limited number of times
        return savePhoto(photo, counter + 1);
      }
    }

    return null;
  }

  /**
   * Called when an activity you launched exits, giving you the requestCode you started it with, the
   * resultCode it returned, and any additional data from it.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_CAMERA:

        if (resultCode == RESULT_OK) {

          try {
            // Reads the capture back from the file that the camera intent was told to write to.
            profileImagePath = FileUri.getAppFile(DOG_PROFILE_PIC_DIR).getAbsolutePath();
            profilePicBitmap = UIUtils.getRotatedCameraBitmap(profileImagePath, 720, 720);
            setSquareImage(profilePicBitmap);

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;

      case SELECT_FILE:
        if (resultCode == RESULT_OK) {

          Uri selectedImageUri = data.getData();

          profileImagePath = Utils.getPath(selectedImageUri, this);

          // A local path is decoded directly. A path starting with http is loaded through
          // ImageLoader, and profilePicBitmap is set when that load completes.
          if (profileImagePath != null && !profileImagePath.startsWith("http")) {

            profilePicBitmap = UIUtils.getRotatedCameraBitmap(profileImagePath, 720, 720);
            setSquareImage(profilePicBitmap);

          } else if (!TextUtils.isEmpty(profileImagePath)) {

            imageLoader.displayImage(profileImagePath, profileIv, UnivImgCfg.fullImgFadeDIO(),
                new SimpleImageLoadingListener() {
                  @Override
                  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    profilePicBitmap = loadedImage;
                    setSquareImage(profilePicBitmap);
                  }
                });
          } else {
            // With no usable path, the main photo stays as it was.
            Toast.makeText(this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
          }

          Utils.log("onActivityResult requestCode=SELECT_FILE, selectedImageUri=" + selectedImageUri + ", profileImagePath=" + profileImagePath);
        }
        break;

      // Extra-photo results go to the slot that morePhotoIndex named before the chooser opened.
      case REQUEST_CAMERA_MORE_PHOTOS:
        if (resultCode == RESULT_OK) {
          try {
            setMorePhoto(UIUtils.getRotatedCameraBitmap(
                FileUri.getAppFile(DOG_PROFILE_PIC_DIR).getAbsolutePath(), 720, 720));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;

      case SELECT_FILE_MORE_PHOTOS:
        if (resultCode == RESULT_OK) {

          Uri selectedImageUri = data.getData();

          String path = Utils.getPath(selectedImageUri, this);

          if (path != null && !path.startsWith("http")) {

            setMorePhoto(UIUtils.getRotatedCameraBitmap(path, 720, 720));

          } else if (!TextUtils.isEmpty(path)) {

            // loadImage fetches without binding a view, because setMorePhoto puts the bitmap into
            // the right slot itself.
            imageLoader.loadImage(path, UnivImgCfg.fullImgFadeDIO(),
                new SimpleImageLoadingListener() {
                  @Override
                  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    setMorePhoto(loadedImage);
                  }
                });
          } else {
            Toast.makeText(this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
          }

          Utils.log("onActivityResult requestCode=SELECT_FILE, selectedImageUri=" + selectedImageUri);
        }
        break;

        case NSearchActivity.REQ_CODE_SEARCH_ACTIVITY:
          if (resultCode == RESULT_OK) {
            // The breed is shown at once, and isValid reads it back from breedTv.
            breed = data.getStringExtra("searchItem");
            breedTv.setText(breed);
          }
          break;

        case LostFoundPickerActivity.REQ_CODE_LOST_FOUND_PICKER_ACTIVITY:
          if (resultCode == RESULT_OK) {

            zipcode = data.getStringExtra("zip");
            title = data.getStringExtra("title");
            address = data.getStringExtra("street");
            // A missing coordinate defaults to 0, and a 0,0 pair is treated by isValid as no
            // location.
            latitude = data.getDoubleExtra("latitude", 0);
            longitude = data.getDoubleExtra("longitude", 0);

            // Shows the picked spot on the small map.
            addMarkerToMap();
          }
          break;

        // For request code 2030, the returned result code is forwarded to this screen's caller and
        // the screen closes.
        case 2030:
          setResult(resultCode);
          finish();
          break;
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onPermissionGranted(String permission, Object obj) {
    super.onPermissionGranted(permission, obj);

    // The storage grant opens the main photo chooser; the obj argument, passed as null by
    // checkPermission's callers here, is not used.
    selectImage();
  }

  /**
   * Offers camera, gallery and Facebook as sources for the main photo. Camera and gallery results
   * return through onActivityResult under REQUEST_CAMERA or SELECT_FILE. Facebook delivers its
   * bitmap through a listener set on FbAlbumPickerActivity.
   */
  private void selectImage() {

    UploadPhotoDialogHelper dialog = new UploadPhotoDialogHelper(ReportLostDogActivity.this,
        new UploadPhotoDialogHelper.UploadPhotoItemSelectedListener() {
          @Override
          public void onCameraSelected() {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // With EXTRA_OUTPUT set, the camera writes the full image to this file instead of
            // returning a thumbnail in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUri.fromFile(ReportLostDogActivity.this,
                DOG_PROFILE_PIC_DIR));

            startActivityForResult(intent, REQUEST_CAMERA);
          }

          @Override
          public void onGallerySelected() {
            Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");

            startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
          }

          @Override
          public void onFacebookSelected() {
            startActivityForResult(FbAlbumPickerActivity.getIntent(ReportLostDogActivity.this),
                REQUEST_FACEBOOK);

            // The listener is registered statically on FbAlbumPickerActivity; its bitmap goes
            // straight to setSquareImage, which also makes it profilePicBitmap.
            FbAlbumPickerActivity.setOnFbPhotoListener(new FbAlbumPickerActivity.OnFbPhotoListener() {
              @Override
              public void onPhotoSelected(String path, Bitmap bitmap) {
                Utils.log("onPhotoSelected url=" + path + ", bitmap=" + bitmap);
                setSquareImage(bitmap);
              }
            });
          }
        });

    dialog.show(R.string.Upload_dogs_picutre);
  }

  /**
   * Makes bitmap the main photo and shows it square. It becomes profilePicBitmap, and the view
   * gets a centre-cropped square of side min(width, height), for example 720 for a 1280 by 720
   * bitmap. A null bitmap changes nothing.
   */
  private void setSquareImage(Bitmap bitmap) {

    if (bitmap == null) {
      return;
    }

    int dimen = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();

    if (profileIv != null) {

      profilePicBitmap = bitmap;
      bitmapSizeBytes = 0; // a photo shown here is new and uploaded, unless it is the report's own (populateUI)

      // Set square image frame which center cropped
      ViewGroup.LayoutParams params = profileIv.getLayoutParams();
      // Height is set to the display width, so the frame is square when the view spans the full
      // screen width.
      params.height = getWindowManager().getDefaultDisplay().getWidth();
      profileIv.setLayoutParams(params);

      setImageWithAnim(profileIv, Utility.extractThumbnail(bitmap, dimen, dimen));

      if (profilePicBitmap != null) {
        // Dims the button and relabels it once a photo is set.
        uploadPhotoBtn.setAlpha(0.4f);
        uploadPhotoBtn.setText(R.string.CHANGE_PHOTO);
      }
    }
  }

  /**
   * Each slot records its index before opening the chooser, and setMorePhoto reads it when the
   * photo arrives.
   */
  @OnClick(R.id.upload_1_iv)
  public void onUploadImage1Clicked() {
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
   * Slot, 0 to 2, targeted by the current extra-photo pick.
   */
  private int morePhotoIndex = 0;
  /**
   * Byte count of the report's stored main photo; compared against by saveDogPhotoIfNeeded.
   */
  private int bitmapSizeBytes = 0;

  /**
   * New extra photos per slot, uploaded and cleared by saveAllExtraDogPhotos; null means the slot
   * has nothing new to upload.
   */
  private Bitmap photo1Bitmap = null;
  private Bitmap photo2Bitmap = null;
  private Bitmap photo3Bitmap = null;
  /**
   * Current main photo; isValid requires it to be non-null.
   */
  private Bitmap profilePicBitmap = null;

  /**
   * Request codes for extra-photo sources, kept apart from the main photo's codes 0 to 2 so
   * onActivityResult can tell which picture a result is for.
   */
  private static final int REQUEST_CAMERA_MORE_PHOTOS = 10;
  private static final int SELECT_FILE_MORE_PHOTOS = 11;
  private static final int REQUEST_FACEBOOK_MORE_PHOTOS = 12;

  /**
   * Same three sources as selectImage, but results return under the extra-photo codes and end up
   * in setMorePhoto.
   */
  private void selectMorePhotos() {

    UploadPhotoDialogHelper dialog = new UploadPhotoDialogHelper(ReportLostDogActivity.this,
        new UploadPhotoDialogHelper.UploadPhotoItemSelectedListener() {
          @Override
          public void onCameraSelected() {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileUri.fromFile(ReportLostDogActivity.this, DOG_PROFILE_PIC_DIR));

            startActivityForResult(intent, REQUEST_CAMERA_MORE_PHOTOS);
          }

          @Override
          public void onGallerySelected() {
            Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");

            startActivityForResult(Intent.createChooser(intent, "Select File"),
                SELECT_FILE_MORE_PHOTOS);
          }

          @Override
          public void onFacebookSelected() {
            startActivityForResult(FbAlbumPickerActivity.getIntent(ReportLostDogActivity.this),
                REQUEST_FACEBOOK_MORE_PHOTOS);

            FbAlbumPickerActivity.setOnFbPhotoListener(new FbAlbumPickerActivity.OnFbPhotoListener() {
              @Override
              public void onPhotoSelected(String path, Bitmap bitmap) {
                Utils.log("onPhotoSelected url=" + path + ", bitmap=" + bitmap);
                setMorePhoto(bitmap);
              }
            });
          }
        });

    dialog.show(R.string.Upload_your_dog);
  }

  /**
   * Stores the bitmap in the slot named by morePhotoIndex and shows it there. Filling slot 0 or 1
   * reveals the next slot, so the slots open one after another.
   */
  private void setMorePhoto(Bitmap photo) {

    if (0 == morePhotoIndex) {
      photo1Bitmap = photo;
      upload1Iv.setImageBitmap(photo);

      upload2Iv.setVisibility(View.VISIBLE);
      return;
    }

    if (1 == morePhotoIndex) {
      photo2Bitmap = photo;
      upload2Iv.setImageBitmap(photo);

      upload3Iv.setVisibility(View.VISIBLE);
      return;
    }

    if (2 == morePhotoIndex) {
      photo3Bitmap = photo;
      upload3Iv.setImageBitmap(photo);
    }
  }

  /**
   * Keeps the main photo path, breed, typed name, zip code and coordinates across recreation.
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
   * Called from onCreate with the saved bundle, and does nothing when the bundle is null. The main
   * photo is rebuilt from its path in the same three ways as a gallery pick: a local path is
   * decoded, an http path is loaded asynchronously, and otherwise the invalid-photo toast is
   * shown.
   */
  private void restoreState(Bundle savedInstanceState) {

    if (savedInstanceState != null) {

      profileImagePath = savedInstanceState.getString("profileImagePath");
      breed = savedInstanceState.getString("breed");
      // The restored breed is put back into the view because isValid reads breed from breedTv.
      breedTv.setText(breed);
      zipcode = savedInstanceState.getString("zipcode");
      latitude = savedInstanceState.getDouble("latitude");
      longitude = savedInstanceState.getDouble("longitude");

      if (profileImagePath != null && !profileImagePath.startsWith("http")) {

        profilePicBitmap = UIUtils.getRotatedCameraBitmap(profileImagePath, 720, 720);
        setSquareImage(profilePicBitmap);

      } else if (!TextUtils.isEmpty(profileImagePath)) {

        imageLoader.displayImage(profileImagePath, profileIv, UnivImgCfg.fullImgFadeDIO(),
            new SimpleImageLoadingListener() {
              @Override
              public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                profilePicBitmap = loadedImage;
                setSquareImage(profilePicBitmap);
              }
            });
      } else {
        Toast.makeText(this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
      }
    }
  }
}
