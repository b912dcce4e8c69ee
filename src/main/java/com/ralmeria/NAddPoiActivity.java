/*
 * Creates a new point of interest or edits a saved one, then writes it to the Parse
 * "PointofIntrest" class and its photos to "POIPhotos". The two static getIntent factories choose
 * the mode. A location-only intent starts a blank form from the street, coordinates and address
 * parts. An intent with a poiObjectId loads the record and its photo rows in the background and
 * fills the form when they arrive. Form state lives in the views, the five amenity SwitchHandlers
 * and the fields for category, street, coordinates and address parts, and the address picker
 * result can overwrite those fields. After a successful save, uploadPOIFiles deletes the rows of
 * replaced photos and uploads each bitmap from the LinearImageHandler as a new POIPhotos row.
 */
package com.ralmeria;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.adapter.NSpinnerAdapter;
import com.ralmeria.home.GMapFragment;
import com.ralmeria.model.PointOfInterest;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.profile.creation.FbAlbumPickerActivity;
import com.ralmeria.utils.FileUri;
import com.ralmeria.utils.LinearImageHandler;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.PhoneNoTextWatcher;
import com.ralmeria.utils.SwitchHandler;
import com.ralmeria.utils.TimePickerDialog;
import com.ralmeria.utils.UIUtils;
import com.ralmeria.utils.UploadPhotoDialogHelper;
import com.ralmeria.utils.Utils;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Callbacks here check the inherited isActivityFinished before touching views, because Parse,
 * picker and dialog results can arrive after the screen has closed.
 */
public class NAddPoiActivity extends NBaseNotiActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They are
     * compared before the address picker's code, so none of them may equal it, or that result
     * would go down the photo path.
     */
    protected static final int REQUEST_CAMERA = 0;
    protected static final int SELECT_FILE = 1;
    protected static final int REQUEST_FACEBOOK = 2;

    /**
     * The camera intent writes its shot to this app file through FileUri.fromFile, and
     * onActivityResult reads the same name back through FileUri.getAppFile. Both calls must use
     * this one constant, and each new shot overwrites the last.
     */
    private static final String ATTACHMENT_PIC_DIR = "attachment.jpg";

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.venue_name_et)
    EditText venueNameEt;
    @BindView(R.id.address_et)
    EditText addressEt;
    @BindView(R.id.address_edit_tv)
    TextView addressEditTv;
    @BindView(R.id.category_spnr)
    Spinner categorySpnr;
    @BindView(R.id.add_hours_et)
    EditText addHoursEt;
    @BindView(R.id.add_phone_number_et)
    EditText addPhoneNumberEt;
    @BindView(R.id.water_bowls_switch_iv)
    ImageView waterBowlsSwitchIv;
    @BindView(R.id.water_bowls_txt_tv)
    TextView waterBowlsTxtTv;
    /**
     * The five SwitchHandlers are not bound by ButterKnife. They stay null until initSwitches runs
     * in onCreate.
     */
    SwitchHandler waterBowlsSwitch;
    @BindView(R.id.treat_provided_switch_iv)
    ImageView treatProvidedSwitchIv;
    @BindView(R.id.treat_provided_txt_tv)
    TextView treatProvidedTxtTv;
    SwitchHandler treatProvidedSwitch;
    @BindView(R.id.dogs_allowed_indoors_switch_iv)
    ImageView dogsAllowedIndoorsSwitchIv;
    @BindView(R.id.dogs_allowed_indoors_txt_tv)
    TextView dogsAllowedIndoorsTxtTv;
    SwitchHandler dogsAllowedIndoorsSwitch;
    @BindView(R.id.dogs_allowed_patio_switch_iv)
    ImageView dogsAllowedPatioSwitchIv;
    @BindView(R.id.dogs_allowed_patio_txt_tv)
    TextView dogsAllowedPatioTxtTv;
    SwitchHandler dogsAllowedPatioSwitch;
    @BindView(R.id.covered_seating_switch_iv)
    ImageView coveredSeatingSwitchIv;
    @BindView(R.id.covered_seating_txt_tv)
    TextView coveredSeatingTxtTv;
    SwitchHandler coveredSeatingSwitch;
    @BindView(R.id.pet_policy_et)
    EditText petPolicyEt;
    @BindView(R.id.description_et)
    EditText descriptionEt;
    @BindView(R.id.share_on_map_btn)
    Button shareOnMapBtn;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;
    @BindView(R.id.add_photo_tv)
    TextView addPhotoTv;
    @BindView(R.id.category_tv)
    TextView categoryTv;
    @BindView(R.id.venue_name_tv)
    TextView venueNameTv;
    @BindView(R.id.details_tv)
    TextView detailsTv;
    @BindView(R.id.amenities_tv)
    TextView amenitiesTv;
    @BindView(R.id.pet_policy_tv)
    TextView petPolicyTv;
    @BindView(R.id.description_tv)
    TextView descriptionTv;
    @BindView(R.id.photos_tv)
    TextView photosTv;
    @BindView(R.id.photos_container_ll)
    LinearLayout photosContainerLl;

    public static final int REQ_CODE = 1012;
    /**
     * Holds the loaded record in edit mode. It stays null until fetchPOIDetails succeeds, and
     * validateAndSave refuses to save an existing entry while it is null.
     */
    private PointOfInterest pointOfInterest;
    /**
     * An empty or null poiObjectId means create mode. It decides the button label, whether
     * anything is fetched, and the isNew flag used when saving.
     */
    private String poiObjectId, street;
    /**
     * Default to 0 when create-mode extras are missing. They are replaced by the loaded geo point
     * or by the address picker result, and are saved through setGeolocation.
     */
    private double lat, lng;
    /**
     * Holds the spinner position minus one, so the blank first entry gives -1, which
     * validateAndSave rejects as "no category".
     */
    private int categoryId = -1;
    private String categoryString;
    private String locality;
    private String postalCode;
    private String countryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_add_poi_activity);
        View view = findViewById(R.id.container_ll);
        ButterKnife.bind(this, view);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaMediumTypeface(venueNameTv, categoryTv, detailsTv, amenitiesTv, petPolicyTv,
                descriptionTv, photosTv);
        NFontLoader.setSofiaRegularTypeface(venueNameEt, addressEditTv, addressEt, addPhoneNumberEt, addHoursEt,
                petPolicyEt, descriptionEt, shareOnMapBtn, addPhotoTv);

        int titleResId = getIntent().getIntExtra("titleResId", 0);
        poiObjectId = getIntent().getStringExtra("poiObjectId");
        if (!TextUtils.isEmpty(poiObjectId)) {
            shareOnMapBtn.setText(R.string.SAVE);
            fetchPOIDetails();
            fetchPOIPictures();
        } else {
            street = getIntent().getStringExtra("street");
            lat = getIntent().getDoubleExtra("lat", 0);
            lng = getIntent().getDoubleExtra("lng", 0);
            locality = getIntent().getStringExtra("locality");
            postalCode = getIntent().getStringExtra("postalCode");
            countryName = getIntent().getStringExtra("countryName");
        }
        Utils.log("NAddPoiActivity.onCreate poiObjectId=" + poiObjectId + ", street=" + street + ", lat=" + lat
                + ", lng=" + lng + ", locality=" + locality + ", postalCode=" + postalCode + ", countryName="
                + countryName);

        // Only a positive resource id replaces the layout's title. The 0 from a missing extra
        // leaves the layout's title as it is.
        if (titleResId > 0) titleTv.setText(titleResId);
        addPhoneNumberEt.addTextChangedListener(new PhoneNoTextWatcher());
        // initSwitches must come before initUI, because the spinner listener installed by initUI
        // calls refreshLayout, which uses the switch handlers.
        initSwitches();
        initUI(view);
    }

    /**
     * Builds a create-mode intent. A null countryAddress stores empty strings for locality, postal
     * code and country. A non-null one passes its getters' values, which Android may return as
     * null.
     */
    public static Intent getIntent(Context context, String street, double lat, double lng, Address countryAddress) {
        Intent intent = new Intent(context, NAddPoiActivity.class);
        intent.putExtra("street", street);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("locality", countryAddress != null ? countryAddress.getLocality() : "");
        intent.putExtra("postalCode", countryAddress != null ? countryAddress.getPostalCode() : "");
        intent.putExtra("countryName", countryAddress != null ? countryAddress.getCountryName() : "");
        return intent;
    }

    /**
     * Builds an edit-mode intent. A titleResId of 0 keeps the layout's default title.
     */
    public static Intent getIntent(Context context, String poiObjectId, int titleResId) {
        Intent intent = new Intent(context, NAddPoiActivity.class);
        intent.putExtra("poiObjectId", poiObjectId);
        intent.putExtra("titleResId", titleResId);
        return intent;
    }

    /**
     * Each handler pairs a label with its icon. All five start unchecked, so a new entry saves
     * false for every amenity unless the user toggles it, and initWithData overrides these values
     * in edit mode.
     */
    private void initSwitches() {
        waterBowlsSwitch = new SwitchHandler(waterBowlsTxtTv, waterBowlsSwitchIv, null);
        treatProvidedSwitch = new SwitchHandler(treatProvidedTxtTv, treatProvidedSwitchIv, null);
        dogsAllowedIndoorsSwitch = new SwitchHandler(dogsAllowedIndoorsTxtTv, dogsAllowedIndoorsSwitchIv, null);
        dogsAllowedPatioSwitch = new SwitchHandler(dogsAllowedPatioTxtTv, dogsAllowedPatioSwitchIv, null);
        coveredSeatingSwitch = new SwitchHandler(coveredSeatingTxtTv, coveredSeatingSwitchIv, null);
        waterBowlsSwitch.setChecked(false);
        treatProvidedSwitch.setChecked(false);
        dogsAllowedIndoorsSwitch.setChecked(false);
        dogsAllowedPatioSwitch.setChecked(false);
        coveredSeatingSwitch.setChecked(false);
    }

    @OnClick(R.id.back_btn)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.share_on_map_btn)
    public void onShareOnMapClicked() {
        validateAndSave();
    }

    @OnClick(R.id.add_photo_tv)
    public void onAddPhotoClicked() {
        // Sets the position to -1 so the next picked image is appended instead of replacing a
        // slot. Every result path checks imagePickPosition >= 0.
        imagePickPosition = -1;
        prepareAndShowImageSelector();
    }

    @OnClick(R.id.address_edit_tv)
    public void onAddressEditClicked() {
        // With an empty address, opens the location picker seeded with the current postal code and
        // coordinates, and the result lands in onActivityResult. With text present, it focuses the
        // end of the field for manual editing, which changes only the street text and not lat/lng.
        if (addressEt.getText().toString().trim().length() == 0) {
            Intent intent = LostFoundPickerActivity.getIntent(NAddPoiActivity.this, R.string.Location, postalCode, lat,
                    lng, true);
            startActivityForResult(intent, LostFoundPickerActivity.REQ_CODE_LOST_FOUND_PICKER_ACTIVITY);
        } else {
            addressEt.requestFocus();
            addressEt.setSelection(addressEt.getText().length());
            UIUtils.toggleSoftKeyboard(NAddPoiActivity.this);
        }
    }

    public void initUI(View view) {
        // The hours field is not focusable, so a tap opens the time picker instead of the
        // keyboard. The picked range is written as two TIME_FORMAT strings joined by "-".
        addHoursEt.setFocusable(false);
        addHoursEt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(v.getContext(), true);
                timePickerDialog.setTimePikerListener(new TimePickerDialog.TimePikerListener() {

                    @Override
                    public void onTimePick(Calendar startTimeCal, Calendar endTimeCal) {
                        addHoursEt.setText(TimePickerDialog.TIME_FORMAT.format(startTimeCal.getTime()) + "-"
                                + TimePickerDialog.TIME_FORMAT.format(endTimeCal.getTime()));
                    }
                });
                timePickerDialog.show();
            }
        });
        // In edit mode street is still null at this point. initWithData fills the address once the
        // record loads.
        addressEt.setText(street);
        setCategoryAdapter();
        linearImageHandler = new LinearImageHandler(this, photosContainerLl);
        // Tapping an existing image remembers its slot index and ParseFile, so the next picked
        // photo replaces that slot and the old file can be queued for deletion.
        linearImageHandler.setImageClickListener(new LinearImageHandler.ImageClickListener() {
            @Override
            public void onClick(View parent, int index, Bitmap image, ParseFile imageFile) {
                imagePickPosition = index;
                imagePickParseFile = imageFile;
                prepareAndShowImageSelector();
            }
        });
        // Deleting an image that matches a loaded POIPhotos row deletes that row on the server at
        // once, without waiting for Save. Matching is by ParseFile equality with each row's Photo.
        // When imageFile or poiPhotos is null, nothing is deleted remotely.
        linearImageHandler.setImageDeleteListener(new LinearImageHandler.ImageDeleteListener() {

            @Override
            public void onDelete(View parent, int index, ParseFile imageFile) {
                if (imageFile != null && poiPhotos != null) {
                    for (ParseObject object : poiPhotos) {
                        if (imageFile.equals(object.getParseFile("Photo"))) {
                            object.deleteInBackground();
                        }
                    }
                }
            }
        });
    }

    /**
     * Puts a blank item ahead of the resource array, so spinner position p maps to array index
     * p-1. For example, a 5-name array gives 6 items, and position 0 is the blank item.
     */
    private void setCategoryAdapter() {
        String[] categoryRes = getResources().getStringArray(R.array.poi_category_array);
        int resLength = categoryRes.length + 1;
        String[] categoryItems = new String[resLength];
        for (int i = 0; i < resLength; i++) {
            if (i == 0) {
                categoryItems[i] = "";
            } else {
                categoryItems[i] = categoryRes[i - 1];
            }
        }
        NSpinnerAdapter categoryAdapter = new NSpinnerAdapter(this, R.layout.n_spinner_layout, categoryItems);
        categorySpnr.setAdapter(categoryAdapter);
        categorySpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 3 gives categoryId 2 and the third resource name.
                // refreshLayout then shows the switches for that index.
                categoryId = position - 1;
                categoryString = categoryAdapter.getItem(position);
                refreshLayout(categoryId);
                Utils.log("onItemClick categoryId=" + categoryId + ", categoryString=" + categoryString);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Hides all five switches, then shows some of them by index. Index 0 shows water bowls only, 3
     * adds treats, 4 shows all five, and any other index, including -1, shows none. A hidden
     * switch keeps its checked state and is still saved.
     */
    private void refreshLayout(int categoryId) {
        waterBowlsSwitch.setVisibility(View.GONE);
        treatProvidedSwitch.setVisibility(View.GONE);
        dogsAllowedIndoorsSwitch.setVisibility(View.GONE);
        dogsAllowedPatioSwitch.setVisibility(View.GONE);
        coveredSeatingSwitch.setVisibility(View.GONE);
        switch (categoryId) {
        case 0:
            waterBowlsSwitch.setVisibility(View.VISIBLE);
            break;
        case 3:
            waterBowlsSwitch.setVisibility(View.VISIBLE);
            treatProvidedSwitch.setVisibility(View.VISIBLE);
            break;
        case 4:
            waterBowlsSwitch.setVisibility(View.VISIBLE);
            treatProvidedSwitch.setVisibility(View.VISIBLE);
            dogsAllowedIndoorsSwitch.setVisibility(View.VISIBLE);
            dogsAllowedPatioSwitch.setVisibility(View.VISIBLE);
            coveredSeatingSwitch.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * Loads the record by id. The progress bar is shown until the response, and a success stores
     * the record and fills the form.
     */
    private void fetchPOIDetails() {
        loadingPb.setVisibility(View.VISIBLE);
        ParseQuery<PointOfInterest> query = ParseQuery.getQuery("PointofIntrest");
        query.getInBackground(poiObjectId, new GetCallback<PointOfInterest>() {

            @Override
            public void done(PointOfInterest poi, ParseException e) {
                // Views are touched only while the activity is still open, because the response
                // can arrive after finish.
                if (loadingPb != null && !isActivityFinished()) {
                    loadingPb.setVisibility(View.GONE);
                    if (e == null) {
                        pointOfInterest = poi;
                        initWithData();
                    } else {
                        e.printStackTrace();
                        Toast.makeText(NAddPoiActivity.this, "Could not load point of interest.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Server photo rows for this entry. The list stays null until fetchPOIPictures succeeds, so in
     * create mode it is always null. Delete and replace use it to find the rows to remove.
     */
    private List<ParseObject> poiPhotos;

    /**
     * Queries the rows whose POI column equals the id string. Each row with a non-null Photo file
     * is added to the image handler as a slot. Failures are only logged.
     */
    public void fetchPOIPictures() {
        ParseQuery<ParseObject> pQuery = new ParseQuery<ParseObject>("POIPhotos");
        pQuery.whereEqualTo("POI", poiObjectId);
        pQuery.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    if (isActivityFinished()) return;
                    poiPhotos = parseObjects;
                    for (int i = 0; i < poiPhotos.size(); i++) {
                        ParseObject photo = poiPhotos.get(i);
                        ParseFile parseFile = photo.getParseFile("Photo");
                        if (parseFile != null && photosContainerLl != null) {
                            linearImageHandler.addImage(NAddPoiActivity.this, parseFile);
                        }
                    }
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the loaded record into the fields first, then into the views and switches, so a later
     * save starts from the stored values.
     */
    private void initWithData() {
        if (pointOfInterest != null) {
            categoryId = pointOfInterest.getCategoryTag();
            categoryString = pointOfInterest.getCategory();
            street = pointOfInterest.getStreet();
            String hours = pointOfInterest.getHours();
            String phoneNumber = pointOfInterest.getPhone();
            pointOfInterest.isFees();
            boolean isWaterBowls = pointOfInterest.isWaterBowls();
            boolean isAllowedIndoors = pointOfInterest.isAllowedIndoors();
            boolean isCoveredSeating = pointOfInterest.isCoveredSeating();
            boolean isDogTreats = pointOfInterest.isDogTreats();
            boolean isPatioSeating = pointOfInterest.isPatioSeating();
            ParseGeoPoint geoPoint = pointOfInterest.getGeoLocation();
            if (geoPoint != null) {
                lat = geoPoint.getLatitude();
                lng = geoPoint.getLongitude();
            }
            locality = pointOfInterest.getCity();
            postalCode = pointOfInterest.getZip();
            countryName = pointOfInterest.getCountry();

            venueNameEt.setText(pointOfInterest.getTitle());
            addressEt.setText(street);
            addHoursEt.setText(hours);
            addPhoneNumberEt.setText(phoneNumber);
            petPolicyEt.setText(pointOfInterest.getPetPolicy());
            descriptionEt.setText(pointOfInterest.getDescription());

            waterBowlsSwitch.setChecked(isWaterBowls);
            treatProvidedSwitch.setChecked(isDogTreats);
            dogsAllowedIndoorsSwitch.setChecked(isAllowedIndoors);
            dogsAllowedPatioSwitch.setChecked(isPatioSeating);
            coveredSeatingSwitch.setChecked(isCoveredSeating);
            // Finds the stored category name case-insensitively. With no match, selection stays 0
            // and the spinner lands on the first real category. The changed selection fires
            // onItemSelected, which recomputes categoryId and categoryString from the spinner
            // position, replacing the values read from the record.
            String[] categories = getResources().getStringArray(R.array.poi_category_array);
            int selection = 0;
            for (int i = 0; i < categories.length; i++) {
                if (categories[i].equalsIgnoreCase(categoryString)) {
                    selection = i;
                    break;
                }
            }
            // spinner items are shifted by one for the leading empty entry
            categorySpnr.setSelection(selection + 1);
        }
    }

    /**
     * Requires a trimmed name and then a selected category, and in edit mode waits for the record
     * to load. It copies the form into a new or the loaded PointOfInterest and saves it through
     * ParseQueryExecutor under the tag "validateAndSave". The street text is stored as both street
     * and address.
     */
    private void validateAndSave() {
        String title = validateInput(venueNameEt, "Please add a name");
        if (title == null) return;
        if (-1 != categoryId && !TextUtils.isEmpty(categoryString)) {
            street = addressEt.getText().toString();
            String hours = addHoursEt.getText().toString().trim();
            // Hours text beginning with "Add" is saved as an empty string.
            if (hours.startsWith("Add")) {
                hours = "";
            }
            String phoneNumber = addPhoneNumberEt.getText().toString().trim();
            String petPolicy = petPolicyEt.getText().toString().trim();
            String description = descriptionEt.getText().toString().trim();

            // isNew depends only on poiObjectId, so edit mode saves into the loaded object instead
            // of creating a duplicate.
            final boolean isNew = TextUtils.isEmpty(poiObjectId);
            if (!isNew && pointOfInterest == null) {
                Toast.makeText(NAddPoiActivity.this, "Point of interest is not loaded yet.",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            final ProgressDialog dlg = new ProgressDialog(this);
            dlg.setMessage(isNew ? "Sharing on map..." : "Saving...");
            dlg.show();
            final PointOfInterest poi = isNew ? new PointOfInterest() : pointOfInterest;
            poi.setTitle(title);
            poi.setCategoryTag(categoryId);
            poi.setCategory(categoryString);
            poi.setStreet(street);
            poi.setHours(hours);
            poi.setPhone(phoneNumber);
            poi.setWaterBowls(waterBowlsSwitch.isChecked());
            poi.setFees("NO");
            poi.setAllowedIndoors(dogsAllowedIndoorsSwitch.isChecked());
            poi.setCoveredSeating(coveredSeatingSwitch.isChecked());
            poi.setDogTreats(treatProvidedSwitch.isChecked());
            poi.setPatioSeating(dogsAllowedPatioSwitch.isChecked());
            poi.setPetPolicy(petPolicy);
            poi.setDescription(description);
            poi.setWaitingForReview(false);
            // The creator is the current user's info object id, set on every save, including
            // edits.
            poi.setCreator(new User(NAddPoiActivity.this).userInfoObjectId);
            poi.setAddress(street);
            poi.setGeolocation(lat, lng);
            poi.setCity(locality);
            poi.setZip(postalCode);
            poi.setCountry(countryName);
            // On success it dismisses the dialog, sends the analytics event even if the screen has
            // closed, and then, if still open, starts the photo uploads. The uploads use the saved
            // object's id, which Parse has assigned by now even for a new entry. In edit mode it
            // also updates the map marker before finishing.
            ParseQueryExecutor.getExecutor(NAddPoiActivity.this).execute("validateAndSave", poi, new SaveCallback() {

                @Override
                public void done(ParseException e) {
                    if (dlg != null && dlg.isShowing()) {
                        dlg.dismiss();
                    }
                    if (e == null) {
                        MainApplication.sendForAnalysis("POIShared", "POI Shared", "" + System.currentTimeMillis());
                        if (isActivityFinished()) return;
                        Toast.makeText(NAddPoiActivity.this,
                                isNew ? "Point of interest shared successfully." : "Saved successfully.",
                                Toast.LENGTH_SHORT).show();
                        uploadPOIFiles(poi.getObjectId());
                        setResult(RESULT_OK);
                        if (!isNew) {
                            GMapFragment.updatePOI(poi.getTitle(), lat, lng);
                        }
                        finish();
                    } else {
                        e.printStackTrace();
                        if (isActivityFinished()) return;
                        Toast.makeText(NAddPoiActivity.this, "Could not save point of interest.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(categorySpnr.getContext(), "Please select category", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created in initUI and shared by the click, delete and result handlers.
     */
    private LinearImageHandler linearImageHandler;
    /**
     * -1 means the next picked image is appended. A value >= 0 is the slot index to replace, and
     * it is reset to -1 after a replacement.
     */
    private int imagePickPosition = -1;
    /**
     * The server file of the slot being replaced, or null. It is cleared after it is queued in
     * changedPOIImages.
     */
    private ParseFile imagePickParseFile;
    /**
     * Server files whose slots received a new bitmap. uploadPOIFiles deletes their rows only after
     * the entry itself has saved.
     */
    private Set<ParseFile> changedPOIImages = new HashSet<ParseFile>();

    /**
     * Shows a chooser for camera, gallery or Facebook album. Camera and gallery results return
     * through onActivityResult. The Facebook photo arrives through a static listener instead,
     * which applies the same replace-or-append rule.
     */
    private void prepareAndShowImageSelector() {
        UploadPhotoDialogHelper uploadPhotoDialogHelper = new UploadPhotoDialogHelper(NAddPoiActivity.this,
                new UploadPhotoDialogHelper.UploadPhotoItemSelectedListener() {

                    @Override
                    public void onCameraSelected() {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUri.fromFile(NAddPoiActivity.this,
                                ATTACHMENT_PIC_DIR));
                        startActivityForResult(cameraIntent, REQUEST_CAMERA);
                    }

                    @Override
                    public void onGallerySelected() {
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        galleryIntent.setType("image/*");
                        startActivityForResult(Intent.createChooser(galleryIntent, "Select File"), SELECT_FILE);
                    }

                    @Override
                    public void onFacebookSelected() {
                        startActivityForResult(FbAlbumPickerActivity.getIntent(NAddPoiActivity.this), REQUEST_FACEBOOK);
                        FbAlbumPickerActivity.setOnFbPhotoListener(new FbAlbumPickerActivity.OnFbPhotoListener() {

                            @Override
                            public void onPhotoSelected(String url, Bitmap bitmap) {
                                Utils.log("onPhotoSelected url=" + url + ", bitmap=" + bitmap);
                                if (imagePickPosition >= 0) {
                                    linearImageHandler.replaceImage(imagePickPosition, bitmap, imagePickParseFile);
                                    imagePickPosition = -1;
                                    if (imagePickParseFile != null) {
                                        changedPOIImages.add(imagePickParseFile);
                                        imagePickParseFile = null;
                                    }
                                } else {
                                    linearImageHandler.addImage(bitmap);
                                }
                            }
                        });
                    }
                });
        uploadPhotoDialogHelper.show(R.string.Upload_your_picture);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                try {
                    // Decodes the camera file written to the shared app file. A null bitmap or any
                    // exception shows a toast and leaves the slots unchanged.
                    String imagePath = FileUri.getAppFile(ATTACHMENT_PIC_DIR).getAbsolutePath();
                    Bitmap bitmap = UIUtils.getRotatedCameraBitmap(imagePath, 720, -1);
                    if (bitmap == null) {
                        Toast.makeText(NAddPoiActivity.this, "Could not add photo.", Toast.LENGTH_SHORT).show();
                    } else if (imagePickPosition >= 0) {
                        linearImageHandler.replaceImage(imagePickPosition, bitmap, imagePickParseFile);
                        imagePickPosition = -1;
                        if (imagePickParseFile != null) {
                            changedPOIImages.add(imagePickParseFile);
                            imagePickParseFile = null;
                        }
                    } else {
                        linearImageHandler.addImage(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(NAddPoiActivity.this, "Could not add photo.", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == SELECT_FILE) {
                // Resolves the gallery URI to a file path and decodes it the same way as the
                // camera image, then applies the same replace-or-append rule.
                String filePath = Utils.getPath(data.getData(), this);
                Bitmap bitmap = UIUtils.getRotatedCameraBitmap(filePath, 720, -1);
                if (imagePickPosition >= 0) {
                    linearImageHandler.replaceImage(imagePickPosition, bitmap, imagePickParseFile);
                    imagePickPosition = -1;
                    if (imagePickParseFile != null) {
                        changedPOIImages.add(imagePickParseFile);
                        imagePickParseFile = null;
                    }
                } else {
                    linearImageHandler.addImage(bitmap);
                }
            } else if (requestCode == LostFoundPickerActivity.REQ_CODE_LOST_FOUND_PICKER_ACTIVITY) {
                // The picker result replaces the postal code, street, coordinates, locality and
                // country, and the address field shows the new street. Missing coordinate extras
                // become 0.
                postalCode = data.getStringExtra("zip");
                String title = data.getStringExtra("title");
                street = data.getStringExtra("street");
                lat = data.getDoubleExtra("latitude", 0);
                lng = data.getDoubleExtra("longitude", 0);
                locality = data.getStringExtra("locality");
                countryName = data.getStringExtra("countryName");
                addressEt.setText(street);
            }
        }
    }
    /**
     * Counts finished photo saves, successful or not. The callback that brings it to the list size
     * calls finish.
     */
    private int uploadFileCount = 0;

    /**
     * Deletes the server rows of replaced photos first. It then compresses each bitmap from
     * getBitmapList as a JPEG at quality 90 and saves it as a new POIPhotos row whose POI column
     * holds poiId. The saves run in the background after validateAndSave has already called
     * finish.
     */
    private void uploadPOIFiles(final String poiId) {
        if (changedPOIImages.size() > 0 && poiPhotos != null) {
            for (ParseFile file : changedPOIImages) {
                for (ParseObject object : poiPhotos) {
                    if (file.equals(object.getParseFile("Photo"))) {
                        object.deleteInBackground();
                    }
                }
            }
        }
        final List<Bitmap> bms = linearImageHandler.getBitmapList();
        for (Bitmap image : bms) {
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 90, blob);
            final byte[] dataByte = blob.toByteArray();
            ParseObject attObj = new ParseObject("POIPhotos");
            ParseFile imageFIle = new ParseFile(dataByte);

            attObj.put("Photo", imageFIle);
            attObj.put("POI", poiId);
            attObj.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    uploadFileCount++;
                    if (uploadFileCount == bms.size()) {
                        finish();
                    }
                }
            });
        }

    }

    /**
     * Returns the trimmed text, or shows errorMsg and returns null when it is empty. For example,
     * "  " gives null and "Cafe " gives "Cafe".
     */
    private String validateInput(EditText et, String errorMsg) {
        String text = et.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(et.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            return null;
        }
        return text;
    }

}
