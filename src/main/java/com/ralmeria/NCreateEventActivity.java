/*
 * Lets a user create a new event or edit an existing one. The form collects a photo, type, name,
 * description, attendee limit, start and end date and time, location, invitees and a public or
 * private choice. In edit mode the event is fetched from Parse and copied into the form fields and
 * the two calendars, and its current invitees are loaded; in create mode invitees may arrive with
 * the launching intent. Pickers and other activities write their results back into shared fields
 * such as startCalendar, title, latitude and userSelections. On Done, isValid reads and checks the
 * form, the photo is uploaded if it changed, and the createEvent or editEvent cloud function is
 * called with the collected values. A separate query finds in-app purchase records, and after a
 * successful public save one of them is marked as used for this event.
 */
package com.ralmeria;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.adapter.NSpinnerAdapter;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.PointOfInterest;
import com.ralmeria.model.User;
import com.ralmeria.model.UserSelection;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.profile.creation.FbAlbumPickerActivity;
import com.ralmeria.profile.creation.NDogProfileActivity;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.FileUri;
import com.ralmeria.utils.ImageBlurUtil;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.RoundedImageView;
import com.ralmeria.utils.SwitchHandler;
import com.ralmeria.utils.UIUtils;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.UploadPhotoDialogHelper;
import com.ralmeria.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.FindCallback;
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
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on NBaseNotiActivity for two things: the checkPermission and onPermissionGranted pair,
 * which gates the photo picker, and isActivityFinished, which the fetch and save callbacks check
 * before they touch views.
 */
public class NCreateEventActivity extends NBaseNotiActivity {
    /**
     * Selects which calendar getDateTime reads and which part of it is formatted; the Start values
     * read startCalendar and the End values read endCalendar.
     */
    private enum DateTimeType {
        StartDate,
        EndDate,
        StartTime,
        EndTime,
    }

    /**
     * Request code for callers that start this screen for a result; a successful save finishes the
     * screen with RESULT_OK.
     */
    public static final int REQ_CODE_CREATE_EVENT_ACTIVITY = 1012;
    /**
     * File name shared by the camera intent's output location and the REQUEST_CAMERA result
     * handler, so both sides must use the same name for the captured photo to be found.
     */
    private static final String USER_PROFILE_PIC_DIR = "event.jpg";

    /**
     * Request codes for the photo sources. Camera and gallery results are handled in
     * onActivityResult, while a Facebook pick is delivered through a static listener set in
     * selectImage.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int SELECT_FILE = 1;
    private static final int REQUEST_FACEBOOK = 2;
    /**
     * Dialog selectors used only inside showPickerDialog, so they can share values with the
     * request codes above without clashing.
     */
    private static final int START_DATE_PICKER_ID = 0;
    private static final int END_DATE_PICKER_ID = 1;
    private static final int START_TIME_PICKER_ID = 2;
    private static final int END_TIME_PICKER_ID = 3;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
    /**
     * Formats times on a 12-hour clock with an AM/PM marker, so 14:30 shows as 02:30PM.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mma");
    private ImageLoader imageLoader;
    /**
     * The picture to upload. isValid requires it to be non-null, and setRectangularImage sets it
     * whenever a photo is shown.
     */
    private Bitmap eventBitmap = null;
    /**
     * Byte count of the image loaded with an existing event. saveImageAndCreateEvent uploads
     * eventBitmap only when its count differs from this value. It stays 0 in create mode, so any
     * picked photo with a nonzero count is uploaded.
     */
    private int bitmapSizeBytes = 0;
    private String selImageUrl = null;
    private String eventObjectId;
    /**
     * Set by the picker listeners. In edit mode onCreate sets all four to true, because the loaded
     * event already supplies both dates and both times and isValid should not ask for them again.
     */
    private boolean startDateChosen = false;
    private boolean endDateChosen = false;
    private boolean startTimeAdded = false;
    private boolean endTimeAdded = false;
    private LayoutInflater layoutInflater;
    /**
     * Chooses which pair of hint texts the public switch shows.
     */
    private boolean isAdmin = false;
    private User user;

    @BindView(R.id.container_sv)
    ScrollView containerSv;

    @BindView(R.id.title_tv)
    TextView titleTv;

    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;

    @BindView(R.id.upload_photo_btn)
    Button uploadPhotoBtn;

    @BindView(R.id.event_iv)
    ImageView eventIv;

    @BindView(R.id.event_riv)
    RoundedImageView eventRiv;

    @BindView(R.id.change_photo_tv)
    TextView changePhotoTv;

    @BindView(R.id.event_type_spnr)
    Spinner eventTypeSpnr;

    @BindView(R.id.event_type_tv)
    TextView eventTypeTv;

    @BindView(R.id.name_tv)
    TextView nameTv;

    @BindView(R.id.name_et)
    EditText nameEt;

    @BindView(R.id.description_et)
    EditText descriptionEt;

    @BindView(R.id.limit_tv)
    TextView limitTv;

    @BindView(R.id.limit_et)
    EditText limitEt;

    @BindView(R.id.start_date_tv)
    TextView startDateTv;

    @BindView(R.id.start_time_tv)
    TextView startTimeTv;

    @BindView(R.id.end_date_tv)
    TextView endDateTv;

    @BindView(R.id.end_time_tv)
    TextView endTimeTv;

    @BindView(R.id.location_tv)
    TextView locationTv;

    @BindView(R.id.invite_friends_tv)
    TextView inviteFriendsTv;

    @BindView(R.id.see_all_tv)
    TextView seeAllTv;

    @BindView(R.id.attendees_ll)
    LinearLayout attendeesLl;

    @BindView(R.id.public_rl)
    RelativeLayout publicRl;

    @BindView(R.id.public_tv)
    TextView publicTv;

    @BindView(R.id.public_switch_iv)
    ImageView publicSwitchIv;

    @BindView(R.id.public_hint_tv)
    TextView publicHintTv;
    /**
     * Drives the public/private toggle. A checked switch means a private event, so publicEvent is
     * kept as the negation of the checked state.
     */
    private SwitchHandler publicSwitchHandler;

    @BindView(R.id.done_tv)
    TextView doneTv;

    /**
     * The event loaded in edit mode. It is null while creating, and the switch callback then falls
     * back to treating the stored visibility as public.
     */
    private ParseObject eventInfo;
    /**
     * invitedSelections holds the people already invited to the event and is filled only in edit
     * mode. userSelections is the full current selection, shown as thumbnails and passed to the
     * friend selector. createEventInfo subtracts the first list from the second before sending.
     */
    private ArrayList<UserSelection> invitedSelections;
    private ArrayList<UserSelection> userSelections;
    /**
     * Event type taken from the spinner, with three states: null until a real type is picked, true
     * for the first type entry, false for the second.
     */
    private Boolean isOnline = null;
    /**
     * Snapshots of the text fields. isValid takes them and createEventInfo reads them, so isValid
     * has to run first.
     */
    private String name = "";
    private String description = "";
    private String attendeeLimit = "";
    /**
     * Both calendars start at the current moment. The date and time pickers overwrite only their
     * own fields, so seconds and milliseconds keep their values from creation time.
     */
    private Calendar startCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();
    /**
     * Location fields, filled by the location picker or the loaded event. Latitude and longitude
     * of 0 count as unset and are left out of the save parameters, while pointOfIntrestId is sent
     * even when empty.
     */
    private String title = "";
    private String address = "";
    private String pointOfIntrestId = "";
    private boolean publicEvent = true;
    private ProgressDialog progressDialog;
    private double latitude = 0, longitude = 0;

    private static final String PRODUCT_ID_CREATE_A_PUBLIC_EVENT = "create_a_public_event";

    /**
     * Purchase state found by getPurchaseIfAny: the matching InAppPurchase record, whether one
     * exists, and, for private events, how many matching records there are. inAppPurchase is
     * marked used after a successful public save.
     */
    private boolean upgradePurchased = false;
    private ParseObject inAppPurchase = null;
    private int pendingCreditCount = 0;

    /**
     * Builds the edit-mode intent; onCreate treats a non-empty eventObjectId as a request to edit
     * that event.
     */
    public static Intent getIntent(Context context, String eventObjectId) {
        Intent intent = new Intent(context, NCreateEventActivity.class);
        intent.putExtra("eventObjectId", eventObjectId);
        return intent;
    }

    /**
     * Builds the create-mode intent with invitees chosen beforehand; onCreate shows them as
     * thumbnails at once.
     */
    public static Intent getIntent(Context context, ArrayList<UserSelection> userSelections) {
        Intent intent = new Intent(context, NCreateEventActivity.class);
        intent.putParcelableArrayListExtra("userSelections", userSelections);
        return intent;
    }

    /**
     * Re-enables Done after any text edit. It is attached only at the end of populateUI, so it
     * serves edit mode, where Done starts disabled until something changes.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        String text = null;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            text = charSequence.toString();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            setDoneEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_create_event_activity);
        // Views are bound under container_ll, so every @BindView id must lie inside that layout.
        ButterKnife.bind(this, findViewById(R.id.container_ll));
        // Null when creating; the edit check further down depends on it.
        eventObjectId = getIntent().getStringExtra("eventObjectId");
        imageLoader = ImageLoader.getInstance();
        user = new User(this);
        layoutInflater = LayoutInflater.from(this);
        // Admins and other users get different visibility hints from the switch callback.
        isAdmin = User.hasAdminRole(this);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(
                uploadPhotoBtn, eventTypeTv, nameTv, nameEt, limitTv, limitEt,
                startDateTv, startTimeTv, endDateTv, endTimeTv, descriptionEt, locationTv,
                inviteFriendsTv, changePhotoTv, seeAllTv, doneTv, publicTv, publicHintTv,
                findViewById(R.id.start_date_txt_tv), findViewById(R.id.end_date_txt_tv),
                findViewById(R.id.start_time_txt_tv), findViewById(R.id.end_time_txt_tv),
                findViewById(R.id.location_txt_tv), findViewById(R.id.invite_friends_txt_tv)
        );

        // New events start public, and the setChecked call below brings the switch in line with
        // that state.
        publicEvent = true;
        publicRl.setVisibility(View.VISIBLE);
        publicSwitchHandler = new SwitchHandler(
                publicTv, publicSwitchIv, new SwitchHandler.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(boolean isChecked) {
                // Checked means private. Example: turning the switch on makes publicEvent false,
                // which shows the invited-friends hint to admins and an empty hint to everyone
                // else.
                publicEvent = !isChecked;
                if(isAdmin)
                    publicHintTv.setText(publicEvent ? R.string.Visible_to_all_users : R.string.Visible_to_invited_friends);
                else
                    publicHintTv.setText(publicEvent ? R.string.Visible_to_nearby_users : R.string.empty);
                // Done is enabled only when the choice differs from the stored isPublic. With no
                // loaded event the default of true is compared, so in create mode switching to
                // private enables it.
                if (ParseUtil.optBoolean(eventInfo, "isPublic", true) != publicEvent)
                    setDoneEnabled(true);
            }
        });
        publicSwitchHandler.setChecked(!publicEvent);

        String[] eventTypeArray = getResources().getStringArray(R.array.event_type_array);
        NSpinnerAdapter arrayAdapter = new NSpinnerAdapter(this, R.layout.n_spinner_layout, eventTypeArray);
        eventTypeSpnr.setAdapter(arrayAdapter);
        eventTypeSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt entry and leaves the type unset, so isValid rejects it.
                // Position 1 means online and any other position means offline.
                if (position == 0) {
                    isOnline = null;
                } else {
                    isOnline = position == 1;
                }
                Utils.log("onItemClick eventType=" + isOnline);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The See All link, rounded thumbnail and change-photo link stay hidden until there are
        // five invitees or a photo.
        seeAllTv.setVisibility(View.GONE);
        eventRiv.setVisibility(View.GONE);
        changePhotoTv.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(eventObjectId)) { // edit
            titleTv.setText(R.string.Edit_Event);
            fetchEventAndShowDetail(eventObjectId);
            // Done stays dimmed until the user changes something. The fetch runs in the
            // background, so this line takes effect before the event arrives.
            setDoneEnabled(false);
            this.startDateChosen = true;
            this.endDateChosen = true;
            this.startTimeAdded = true;
            this.endTimeAdded = true;
        } else { // create
            ArrayList<UserSelection> userSelections = getIntent().getParcelableArrayListExtra("userSelections");
            if (userSelections != null && userSelections.size() > 0) {
                this.userSelections = userSelections;
                addAllParticipants();
            }
        }

        // Runs in both modes. When creating, eventObjectId is null at this point.
        getPurchaseIfAny();
    }

    @OnClick(R.id.back_tv)
    public void onBackClicked() {
        hideKeyboardAndFinish();
    }

    @OnClick(R.id.done_tv)
    public void onDoneClicked() {
        if (isValid()) {
            // Disabled so a second tap cannot start a second save; the upload and save failure
            // paths turn it back on.
            doneTv.setEnabled(false); // disable done button, if user doubly clicked
            saveImageAndCreateEvent();
        }
    }

    @OnClick(R.id.upload_photo_btn)
    public void onUploadPhotoClicked() {
        // The photo-source dialog opens from onPermissionGranted once the base class reports that
        // storage permission is granted.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.Permission_external_storage, null);
    }

    @OnClick(R.id.change_photo_tv)
    public void onChangePhotoClicked() {
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.Permission_external_storage, null);
    }

    @OnClick(R.id.see_all_tv)
    public void onSeeAllClicked() {
        // Opens the same friend selector as Invite Friends, seeded with the current selection;
        // onActivityResult replaces userSelections with the result.
        Intent intent = NFriendSelectorActivity.getIntent(
                this, getString(R.string.Invite_Friends), eventObjectId, userSelections, true);
        startActivityForResult(intent, NFriendSelectorActivity.FRIEND_SELECTOR_ACTIVITY);
    }

    @OnClick(R.id.invite_friends_tv)
    public void onInviteFriendsClicked() {
        Intent intent = NFriendSelectorActivity.getIntent(
                this, getString(R.string.Invite_Friends), eventObjectId, userSelections, true);
        startActivityForResult(intent, NFriendSelectorActivity.FRIEND_SELECTOR_ACTIVITY);
    }

    @OnClick(R.id.start_date_tv)
    public void onStartDateClicked() {
        showPickerDialog(NCreateEventActivity.this, START_DATE_PICKER_ID);
    }

    @OnClick(R.id.end_date_tv)
    public void onEndDateClicked() {
        showPickerDialog(NCreateEventActivity.this, END_DATE_PICKER_ID);
    }

    @OnClick(R.id.start_time_tv)
    public void onStartTimeClicked() {
        showPickerDialog(NCreateEventActivity.this, START_TIME_PICKER_ID);
    }

    @OnClick(R.id.end_time_tv)
    public void onEndTimeClicked() {
        showPickerDialog(NCreateEventActivity.this, END_TIME_PICKER_ID);
    }

    @OnClick(R.id.location_tv)
    public void onLocationClicked() {
        // Passes the current coordinates to seed the picker; they are 0 and 0 when no location has
        // been set yet.
        Intent intent = LocationPickerActivity.getIntent(this, latitude, longitude, true, true, null);
        startActivityForResult(intent, LocationPickerActivity.REQ_CODE_LOCATION_PICKER_ACTIVITY);
    }

    /**
     * Copies the trimmed text fields into name, description and attendeeLimit, then checks the
     * form in a fixed order and shows a dialog for the first failure only. The start must lie
     * after the current moment and no more than one year ahead. The end may not precede the start.
     * A private event needs at least one invitee.
     */
    private boolean isValid() {
        Calendar oneYearAhead = Calendar.getInstance();
        oneYearAhead.add(Calendar.YEAR, 1);
        name = nameEt.getText().toString().trim();
        description = descriptionEt.getText().toString().trim();
        attendeeLimit = limitEt.getText().toString().trim();
        if (eventBitmap == null) {
            OkAlertDialog.show(this, 0, R.string.Please_select_event_picture, null);
            return false;
        }
        if (isOnline == null) {
            OkAlertDialog.show(this, 0, R.string.Select_event_type, null);
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            OkAlertDialog.show(this, 0, R.string.Event_name_is_empty, null);
            return false;
        }
        if (TextUtils.isEmpty(description)) {
            OkAlertDialog.show(this, 0, R.string.Event_description_is_empty, null);
            return false;
        }
        if (!startDateChosen) {
            OkAlertDialog.show(this, 0, R.string.Please_select_event_start_date, null);
            return false;
        }
        if (!endDateChosen) {
            OkAlertDialog.show(this, 0, R.string.Please_select_event_end_date, null);
            return false;
        }
        // Uses whatever time fields startCalendar holds; these come from its creation moment until
        // a start time is picked.
        if (startCalendar.before(Calendar.getInstance())) {
            OkAlertDialog.show(this, 0, R.string.Start_date_time_should, null);
            return false;
        }
        if (!startTimeAdded) {
            OkAlertDialog.show(this, 0, R.string.Please_select_start_time, null);
            return false;
        }
        if (!endTimeAdded) {
            OkAlertDialog.show(this, 0, R.string.Please_select_end_time, null);
            return false;
        }
        // Example: when checked at noon, a start at noon one year and one minute later fails this
        // rule, while a start exactly one year ahead passes.
        if (startCalendar.after(oneYearAhead)) {
            OkAlertDialog.show(this, 0, R.string.Event_can_only_be, null);
            return false;
        }
        // An end equal to the start passes; only an end strictly before the start is rejected.
        if (endCalendar.before(startCalendar)) {
            OkAlertDialog.show(this, 0, R.string.Start_time_should_be, null);
            return false;
        }

        // Only private events require invitees; a public event may be saved with none.
        if (!publicEvent) {
            if (userSelections == null || userSelections.size() == 0) {
                OkAlertDialog.show(this, 0, R.string.Invite_Required, null);
                return false;
            }
        }

        return true;
    }

    /**
     * Hides Done behind a spinner while the event, with its Host pointer included, loads in the
     * background. On success the result becomes eventInfo and populateUI fills the form. On
     * failure the spinner is hidden and the form stays empty.
     */
    public void fetchEventAndShowDetail(String eventObjectId) {
        loadingPb.setVisibility(View.VISIBLE);
        doneTv.setVisibility(View.GONE);
        ParseQuery<ParseObject> eventQuery = new ParseQuery<>("Event");
        eventQuery.include("Host");
        eventQuery.getInBackground(eventObjectId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                // Stops when the views are gone or the activity has finished, so a late reply does
                // not touch a closed screen.
                if (NCreateEventActivity.this.loadingPb == null) return;
                if (isActivityFinished()) return;

                loadingPb.setVisibility(View.GONE);
                doneTv.setVisibility(View.VISIBLE);
                if (e == null) {
                    eventInfo = parseObject;
                    populateUI();
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies eventInfo into the fields and views, starts the image load and the invited-users
     * query, and attaches the text watcher last so that its own setText calls do not enable Done.
     */
    private void populateUI() {
        if (eventInfo == null) {
            Utils.log("populateUI eventInfo=" + eventInfo);
        }
        isOnline = eventInfo.getBoolean("isOnline");
        name = eventInfo.getString("name");
        description = ParseUtil.optString(eventInfo, "descriptionText", "");
        int attendeeLimit = ParseUtil.optNumber(eventInfo, "attendeeLimit", 0);
        // A limit of 0 or less, including a missing one, shows an empty field. Example: a stored
        // 25 gives "25", and a stored 0 gives "".
        this.attendeeLimit = attendeeLimit > 0 ? Integer.toString(attendeeLimit) : "";

        Date startDate = eventInfo.getDate("start");
        startCalendar.setTime(startDate);

        Date endDate = eventInfo.getDate("end");
        endCalendar.setTime(endDate);

        address = ParseUtil.optString(eventInfo, "address", "");
        title = ParseUtil.optString(eventInfo, "eventName", "");

        // Public events need no pending credits, so the count is cleared.
        publicEvent = eventInfo.getBoolean("isPublic");
        if (publicEvent)
            pendingCreditCount = 0;

        ParseGeoPoint geoPoint = eventInfo.getParseGeoPoint("geoLocation");
        if (geoPoint != null) {
            latitude = geoPoint.getLatitude();
            longitude = geoPoint.getLongitude();
        }

        // Maps the stored boolean back to spinner positions: true to 1, false to 2, and null to
        // the prompt at 0.
        eventTypeSpnr.setSelection(isOnline != null ? isOnline ? 1 : 2 : 0);
        nameEt.setText(name);
        descriptionEt.setText(description);
        limitEt.setText(this.attendeeLimit);
        startDateTv.setText(getDateTime(DateTimeType.StartDate));
        startTimeTv.setText(getDateTime(DateTimeType.StartTime));
        endDateTv.setText(getDateTime(DateTimeType.EndDate));
        endTimeTv.setText(getDateTime(DateTimeType.EndTime));
        changePhotoTv.setText(name);
        locationTv.setText(title);
        // The switch follows the stored visibility: a public event leaves it unchecked and a
        // private event checks it.
        this.upgradePurchased = publicEvent;
        publicSwitchHandler.setChecked(!upgradePurchased);

        // When the stored image loads, its byte count is recorded, so saving without picking a new
        // photo skips the upload. The form then scrolls back to the top with focus in the name
        // field.
        ParseFile profileImage = ParseUtil.optParseFile(eventInfo, "image");
        if (profileImage != null) {
            imageLoader.displayImage(profileImage.getUrl(), eventIv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (eventIv == null || loadedImage == null) return;
                    eventBitmap = loadedImage;
                    bitmapSizeBytes = NDogProfileActivity.getByteCount(eventBitmap);
                    setRectangularImage(eventBitmap);
                    nameEt.requestFocus();
                    containerSv.scrollTo(0, 0);
                }
            });
        }
        // With no stored eventName, the location text falls back to the title of the
        // PointofIntrest object, if that pointer is present.
        if (TextUtils.isEmpty(title)) {
            PointOfInterest pointOfInterest = (PointOfInterest) eventInfo.getParseObject("PointofIntrest");
            if (pointOfInterest != null)
                title = pointOfInterest.getTitle();
            locationTv.setText(title);
        }

        // Loads every user in the Invited relation together with their dog. Each user becomes a
        // UserSelection in two separate lists: one is the already-invited baseline and the other
        // is the editable selection. An empty result leaves both lists as they were.
        ParseRelation<ParseObject> relation = eventInfo.getRelation("Invited");
        ParseQuery<ParseObject> invitedQuery = relation.getQuery();
        invitedQuery.include("myDog");
        invitedQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> results, ParseException e) {
                if (e == null) {
                    if (titleTv == null) return;
                    if (isActivityFinished()) return;
                    if (results == null || results.size() <= 0) return;
                    invitedSelections = new ArrayList<>();
                    userSelections = new ArrayList<>();
                    for (ParseObject invitedInfo : results) {
                        ParseObject invitedDogInfo = ParseUtil.optParseObject(invitedInfo, "myDog");
                        invitedSelections.add(new UserSelection(invitedInfo, invitedDogInfo));
                        userSelections.add(new UserSelection(invitedInfo, invitedDogInfo));
                    }
                    addAllParticipants();
                } else {
                    e.printStackTrace();
                }
            }
        });

        nameEt.addTextChangedListener(textWatcher);
        descriptionEt.addTextChangedListener(textWatcher);
        limitEt.addTextChangedListener(textWatcher);
        startDateTv.addTextChangedListener(textWatcher);
        startTimeTv.addTextChangedListener(textWatcher);
        endDateTv.addTextChangedListener(textWatcher);
        endTimeTv.addTextChangedListener(textWatcher);
        locationTv.addTextChangedListener(textWatcher);
    }

    /**
     * Dims Done to half opacity when disabled. Paths that call doneTv.setEnabled directly change
     * only the enabled state, not the alpha.
     */
    private void setDoneEnabled(boolean enabled) {
        doneTv.setEnabled(enabled);
        doneTv.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Changes only the year, month and day of startCalendar and keeps any time already picked. The
     * month is zero-based, as both DatePicker and Calendar expect.
     */
    private DatePickerDialog.OnDateSetListener startDatePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            startCalendar.set(selectedYear, selectedMonth, selectedDay);
            startDateTv.setText(getDateTime(DateTimeType.StartDate));
            startDateChosen = true;
        }
    };

    private DatePickerDialog.OnDateSetListener endDatePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            endCalendar.set(selectedYear, selectedMonth, selectedDay);
            endDateTv.setText(getDateTime(DateTimeType.EndDate));
            endDateChosen = true;
        }
    };

    /**
     * Sets the 24-hour hour field and the minute; the date part stays as picked.
     */
    private TimePickerDialog.OnTimeSetListener startTimePickerListener = new TimePickerDialog.OnTimeSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            startCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
            startCalendar.set(Calendar.MINUTE, selectedMinute);
            startTimeTv.setText(getDateTime(DateTimeType.StartTime));
            startTimeAdded = true;
        }
    };

    private TimePickerDialog.OnTimeSetListener endTimePickerListener = new TimePickerDialog.OnTimeSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            endCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
            endCalendar.set(Calendar.MINUTE, selectedMinute);
            endTimeTv.setText(getDateTime(DateTimeType.EndTime));
            endTimeAdded = true;
        }
    };

    /**
     * Opens the dialog for the given id, seeded from the matching calendar, so reopening a picker
     * shows the last choice. Time dialogs use a 12-hour display. An unknown id opens nothing.
     */
    private void showPickerDialog(Context context, int id) {
        switch (id) {
            case START_DATE_PICKER_ID:
                DatePickerDialog dp = new DatePickerDialog(context,
                        startDatePickerListener,
                        startCalendar.get(Calendar.YEAR),
                        startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH));
                dp.show();
                break;
            case END_DATE_PICKER_ID:
                DatePickerDialog dp2 = new DatePickerDialog(context,
                        endDatePickerListener,
                        endCalendar.get(Calendar.YEAR),
                        endCalendar.get(Calendar.MONTH),
                        endCalendar.get(Calendar.DAY_OF_MONTH));
                dp2.show();
                break;
            case START_TIME_PICKER_ID:
                TimePickerDialog tp = new TimePickerDialog(context,
                        startTimePickerListener,
                        startCalendar.get(Calendar.HOUR_OF_DAY),
                        startCalendar.get(Calendar.MINUTE),
                        false);
                tp.setTitle(getString(R.string.Start_Time));
                tp.show();
                break;
            case END_TIME_PICKER_ID:
                TimePickerDialog tp2 = new TimePickerDialog(context,
                        endTimePickerListener,
                        endCalendar.get(Calendar.HOUR_OF_DAY),
                        endCalendar.get(Calendar.MINUTE),
                        false);
                tp2.setTitle(getString(R.string.End_Time));
                tp2.show();
                break;
        }
    }

    /**
     * Dates use a numeric month/day/year pattern built on each call, while times reuse timeFormat.
     * The trailing empty string is reached only if an enum value has no case.
     */
    private String getDateTime(DateTimeType type) {

        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        switch (type) {
            case StartDate:
                return sdf.format(startCalendar.getTime());
            case StartTime:
                return timeFormat.format(startCalendar.getTime());

            case EndDate:
                return sdf.format(endCalendar.getTime());
            case EndTime:
                return timeFormat.format(endCalendar.getTime());
        }
        return "";
    }

    /**
     * First step of saving. It shows a progress dialog that a touch outside cannot dismiss,
     * uploads the picture when needed, then hands over to createEventInfo with the uploaded file
     * or null.
     */
    public void saveImageAndCreateEvent() {
        final ProgressDialog dlg = new ProgressDialog(this);
        dlg.setMessage(TextUtils.isEmpty(eventObjectId) ? "Creating event..." : "Updating event..");
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

        // The upload happens only when the byte count differs from the one recorded for the loaded
        // image. Example: creating an event leaves bitmapSizeBytes at 0, so any picked photo is
        // uploaded. Editing without a new photo gives equal counts, and the upload is skipped.
        if (eventBitmap != null && bitmapSizeBytes != NDogProfileActivity.getByteCount(eventBitmap)) {
            dlg.setMessage("Saving event picture...");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Compressed as JPEG at quality 80 before being wrapped in a ParseFile.
            eventBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            byte[] byteArray = stream.toByteArray();
            final ParseFile parseFile = new ParseFile(byteArray, "image.jpg");
            parseFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        createEventInfo(dlg, parseFile);
                    } else {
                        e.printStackTrace();
                        // On upload failure the dialog closes and Done becomes tappable again so
                        // the user can retry.
                        dlg.cancel();
                        doneTv.setEnabled(true);
                    }
                }
            });
        } else {
            createEventInfo(dlg, null);
        }
    }

    /**
     * Builds the parameter map for the createEvent or editEvent cloud function, chosen by whether
     * eventObjectId is empty, and calls it through ParseQueryExecutor. Optional values (limit,
     * description, image, address and coordinates) are sent only when set.
     */
    private void createEventInfo(final ProgressDialog dlg, final ParseFile parseFile) {
        final boolean createEvent = TextUtils.isEmpty(eventObjectId);
        dlg.setMessage("Saving event info...");
        Map<String, Object> params = new HashMap<>();
        if (!createEvent) {
            params.put("id", eventObjectId);
            // Removes already-invited people by UserSelection equality, so an edit sends only
            // newly added invitees. This changes the userSelections list itself.
            if (userSelections != null && invitedSelections != null)
                userSelections.removeAll(invitedSelections); // exclude already invited users
        }
        params.put("userInfoId", user.userInfoObjectId);
        params.put("isOnline", isOnline);
        params.put("name", name);
        // attendeeLimit holds the trimmed text taken by isValid and is sent as an integer.
        if (!TextUtils.isEmpty(attendeeLimit))
            params.put("attendeeLimit", Integer.parseInt(attendeeLimit));
        params.put("eventName", title);
        params.put("start", startCalendar.getTime());
        params.put("end", endCalendar.getTime());
        params.put("isPublic", publicEvent);
        if (!TextUtils.isEmpty(description))
            params.put("descriptionText", description);
        if (parseFile != null)
            params.put("image", parseFile);
        if (!TextUtils.isEmpty(address))
            params.put("address", address);
        if (0.0 != latitude)
            params.put("latitude", latitude);
        if (0.0 != longitude)
            params.put("longitude", longitude);
        params.put("pointOfIntrestId", pointOfIntrestId);
        // Only the ids of the selected users are sent; with no selection the key is left out.
        if (userSelections != null && userSelections.size() > 0) {
            List<String> userInfoIds = new ArrayList<>();
            for (int index = 0; index < userSelections.size(); index++)
                userInfoIds.add(userSelections.get(index).id);
            params.put("userInfoIds", userInfoIds);
        }

        String function = createEvent ? "createEvent" : "editEvent";
        ParseQueryExecutor.getExecutor(this).execute(function, function, params, new FunctionCallback<Object>() {
            @Override
            public void done(final Object response, ParseException e) {
                // Ignores the reply once the views are unbound or the activity has finished.
                if (doneTv == null) return;
                if (isActivityFinished()) return;

                dlg.cancel();
                // Done stays disabled after success, because the dialog's OK button finishes the
                // screen; the error branch below enables it again.
                doneTv.setEnabled(false);
                if (e == null) {
                    OkAlertDialog.show(NCreateEventActivity.this, 0,
                            createEvent ? R.string.Event_created_successfully : R.string.Event_updated_successfully,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Returns RESULT_OK to the caller and logs an analytics event
                                    // stamped with the current time in milliseconds.
                                    setResult(RESULT_OK);
                                    finish();
                                    if (createEvent)
                                        MainApplication.sendForAnalysis("EventCreated", "Event Created", Long.toString(System.currentTimeMillis()));
                                    else
                                        MainApplication.sendForAnalysis("EventUpdated", "Event Updated", Long.toString(System.currentTimeMillis()));
                                }
                            });

                    // if upgrade was used for this update, mark it as used
                    String eventId = ParseUtil.optString(inAppPurchase, "eventId", "");
                    // A purchase is consumed only by a public save, and only when it is not
                    // already tied to an event. For a new event the id comes from the eventId
                    // entry of the cloud function's map response. If no id is available, the
                    // record is still marked used, just without an eventId.
                    if (publicEvent && (eventId == null || eventId.length() == 0) && inAppPurchase != null) {
                        if (eventObjectId == null && response != null && response instanceof HashMap)
                            eventObjectId = (String) ((HashMap) response).get("eventId");
                        if (eventObjectId != null)
                            inAppPurchase.put("eventId", eventObjectId);
                        inAppPurchase.put("used", true);
                        inAppPurchase.put("usedDescription", "Purchase upgrade for event " + name);
                        inAppPurchase.saveInBackground();
                    }
                } else {
                    e.printStackTrace();
                    dlg.cancel();
                    doneTv.setEnabled(true);
                    // Shows the server's error message to the user.
                    OkAlertDialog.show(NCreateEventActivity.this, null, e.getMessage(), null);
                }
            }
        });
    }

    /**
     * Redraws up to five invitee thumbnails. When more than five are selected, the fifth carries a
     * +N badge counting the rest. Example: 8 selections give five thumbnails with +3 on the last;
     * 3 selections give three thumbnails and no badge. See All appears at five or more.
     */
    private void addAllParticipants() {
        seeAllTv.setVisibility(userSelections != null && userSelections.size() >= 5 ? View.VISIBLE : View.GONE);
        attendeesLl.removeAllViews();
        if (userSelections != null) {
            int dim = (int) getResources().getDimension(R.dimen.small_thumb_dim);
            int displayThumbCount = userSelections.size() >= 5 ? 5 : userSelections.size();
            int extraCount = userSelections.size() - 5;
            for (int index = 0; index < displayThumbCount; index++) {
                final UserSelection ui = userSelections.get(index);
                // Inflated without a parent, so its size comes from the square LayoutParams built
                // from small_thumb_dim.
                final View view = layoutInflater.inflate(R.layout.event_attendies_layout, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dim, dim);
                view.setLayoutParams(lp);
                ImageView profileRIV = view.findViewById(R.id.profile_riv);
                imageLoader.displayImage(ui.thumbImgUrl, profileRIV, UnivImgCfg.fullImgFadeDIO());
                TextView countTV = view.findViewById(R.id.count_tv);
                if (extraCount > 0) {
                    countTV.setVisibility(index == 4 ? View.VISIBLE : View.GONE);
                    countTV.setText("+" + extraCount);
                } else {
                    countTV.setVisibility(View.GONE);
                }
                attendeesLl.addView(view);
            }
        }
    }

    /**
     * Reuses one progress dialog that the user cannot cancel, creating it on first use.
     */
    private void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Dismisses the dialog only if it exists and is showing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Handles results from the location picker, the friend selector, the camera and the gallery;
     * each case acts only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LocationPickerActivity.REQ_CODE_LOCATION_PICKER_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // Title, street and coordinates replace the current location. A missing
                    // point-of-interest id becomes empty, and missing coordinates become 0, which
                    // createEventInfo leaves out.
                    title = data.getStringExtra("title");
                    address = data.getStringExtra("street");
                    latitude = data.getDoubleExtra("latitude", 0);
                    longitude = data.getDoubleExtra("longitude", 0);
                    pointOfIntrestId = data.getStringExtra("pointOfInterestId");
                    pointOfIntrestId = pointOfIntrestId == null ? "" : pointOfIntrestId;
                    locationTv.setText(title);
                }
                break;

            case NFriendSelectorActivity.FRIEND_SELECTOR_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // Replaces the whole selection with the selector's result, which was seeded
                    // from the current list.
                    userSelections = data.getParcelableArrayListExtra("userSelections");
                    addAllParticipants();
                }
                break;

            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    try {
                        // Reads the photo the camera wrote to the shared file through
                        // UIUtils.getRotatedCameraBitmap, with 720 by 720 as arguments. A null
                        // result or any exception shows the invalid-photo toast and keeps the
                        // previous image.
                        File file = FileUri.getAppFile(USER_PROFILE_PIC_DIR);
                        Bitmap bitmap = UIUtils.getRotatedCameraBitmap(file.getAbsolutePath(), 720, 720);
                        if (bitmap == null) {
                            Toast.makeText(NCreateEventActivity.this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        setRectangularImage(bitmap);
                        doneTv.setEnabled(true);
                        Utils.log("onActivityResult requestCode=REQUEST_CAMERA, file=" + file.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(NCreateEventActivity.this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case SELECT_FILE:
                if (resultCode == RESULT_OK) {
                    // Loads the chosen gallery image into eventIv. On success it becomes
                    // eventBitmap and the banner and thumbnail are redrawn; on failure a toast is
                    // shown.
                    if (data == null) return;
                    final Uri selectedImageUri = data.getData();
                    Utils.loadProfileImage(selectedImageUri, null, eventIv, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            eventBitmap = loadedImage;
                            setRectangularImage(eventBitmap);
                            doneTv.setEnabled(true);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Toast.makeText(NCreateEventActivity.this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
                        }
                    });
                    Utils.log("onActivityResult requestCode=SELECT_FILE, selectedImageUri=" + selectedImageUri);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionGranted(String permission, Object object) {
        super.onPermissionGranted(permission, object);
        // Every granted permission opens the photo-source dialog; storage is the only permission
        // this screen requests.
        selectImage();
    }

    /**
     * Offers camera, gallery and Facebook as photo sources; each choice leads to
     * setRectangularImage by its own path.
     */
    private void selectImage() {
        UploadPhotoDialogHelper uploadPhotoDialogHelper = new UploadPhotoDialogHelper(this,
                new UploadPhotoDialogHelper.UploadPhotoItemSelectedListener() {
                    @Override
                    public void onCameraSelected() {
                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes to the app file named by USER_PROFILE_PIC_DIR, which
                        // the REQUEST_CAMERA case reads back.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUri.fromFile(NCreateEventActivity.this, USER_PROFILE_PIC_DIR));
                        startActivityForResult(cameraIntent, REQUEST_CAMERA);
                    }

                    @Override
                    public void onGallerySelected() {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                    }

                    @Override
                    public void onFacebookSelected() {
                        // The photo comes back through the static listener registered here, not
                        // through onActivityResult, which has no REQUEST_FACEBOOK case.
                        startActivityForResult(FbAlbumPickerActivity.getIntent(NCreateEventActivity.this), REQUEST_FACEBOOK);
                        FbAlbumPickerActivity.setOnFbPhotoListener(new FbAlbumPickerActivity.OnFbPhotoListener() {
                            @Override
                            public void onPhotoSelected(String imageUrl, Bitmap bitmap) {
                                Utils.log("onPhotoSelected url=" + imageUrl + ", bitmap=" + bitmap);
                                doneTv.setEnabled(false);
                                setRectangularImage(bitmap);
                                doneTv.setEnabled(true);
                            }
                        });
                    }
                }
        );
        uploadPhotoDialogHelper.show(R.string.Upload_event_picture);
    }

    /**
     * Shows a picked or loaded photo: a centered square crop goes into the rounded thumbnail, a
     * blurred copy fills the banner, and the upload button gives way to the change-photo link. A
     * null bitmap is ignored.
     */
    private void setRectangularImage(Bitmap bitmap) {
        if (bitmap == null) return;
        // The square side is the shorter edge, capped at 1080. Example: a 4000 by 3000 photo gives
        // 3000, which is capped to 1080; a 640 by 480 photo gives 480.
        int smallDim = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
        smallDim = Math.min(smallDim, 1080);
        if (eventIv != null) {
            // eventBitmap is set here only while eventIv is bound. It is the value isValid checks
            // and saveImageAndCreateEvent uploads.
            eventBitmap = bitmap;
            ViewGroup.LayoutParams layoutParams = eventIv.getLayoutParams();
            // The banner height is 55 percent of the screen width, for example 594 pixels on a
            // screen 1080 pixels wide.
            layoutParams.height = (int) (getWindowManager().getDefaultDisplay().getWidth() * .55f);
            eventIv.setLayoutParams(layoutParams);
            Bitmap smallThumb = ThumbnailUtils.extractThumbnail(bitmap, smallDim, smallDim);
            setImageWithAnim(eventIv, ImageBlurUtil.appFastBlur(smallThumb, 1f, 25));
            eventRiv.setImageBitmap(smallThumb);
            eventRiv.setVisibility(View.VISIBLE);
            changePhotoTv.setVisibility(View.VISIBLE);
            uploadPhotoBtn.setVisibility(View.GONE);
            if (eventBitmap != null)
                uploadPhotoBtn.setAlpha(.4f);
        }
    }

    /**
     * Hides the soft keyboard through the name field's window token before finishing.
     */
    private void hideKeyboardAndFinish() {
        InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEt.getWindowToken(), 0);
        finish();
    }

    /**
     * Looks up the current user's verified InAppPurchase records, combining with ParseQuery.or
     * those already used for this event and those still unused. The callback keeps as
     * inAppPurchase the first record tied to this event or the first unused one. For a private
     * event it then counts every such record into pendingCreditCount. Earlier purchase state is
     * cleared before the query starts.
     */
    private void getPurchaseIfAny() {
        this.inAppPurchase = null;
        this.upgradePurchased = false;
        this.pendingCreditCount = 0;

        // Falls back to a pointer built from the stored userInfoObjectId when no local user object
        // is loaded.
        ParseObject userInfo = LocalUser.getInstance().getUserInfo();
        if (userInfo == null)
            userInfo = ParseObject.createWithoutData("UserInfo", user.userInfoObjectId);
        ParseQuery<ParseObject> query1 = new ParseQuery<>("InAppPurchase");
        query1.whereEqualTo("userInfoPointer", userInfo);
        query1.whereEqualTo("used", true);
        query1.whereEqualTo("eventId", eventObjectId);
        query1.whereEqualTo("verified", true);
        query1.whereEqualTo("name", PRODUCT_ID_CREATE_A_PUBLIC_EVENT);

        ParseQuery<ParseObject> query2 = new ParseQuery<>("InAppPurchase");
        query2.whereEqualTo("userInfoPointer", userInfo);
        query2.whereEqualTo("used", false);
        query2.whereEqualTo("verified", true);
        query2.whereEqualTo("name", "");

        List<ParseQuery<ParseObject>> queryList = new ArrayList<>();
        queryList.add(query1);
        queryList.add(query2);
        ParseQuery<ParseObject> actualQuery = ParseQuery.or(queryList);

        ParseQueryExecutor.getExecutor(this).execute("PurchaseEventUpgradeQuery", actualQuery, new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> results, ParseException e) {
                if (e == null) {
                    if (results != null) {
                        for (ParseObject inAppPurchase : results) {
                            String eventId = ParseUtil.optString(inAppPurchase, "eventId", "");
                            // Matching ignores case, and a null eventObjectId never matches, so
                            // when creating only unused records can be picked.
                            if (eventId != null && eventId.equalsIgnoreCase(eventObjectId)) { // already used for the current event
                                NCreateEventActivity.this.inAppPurchase = inAppPurchase;
                                NCreateEventActivity.this.upgradePurchased = true;
                                break;
                            } else {
                                boolean used = ParseUtil.optBoolean(inAppPurchase, "used", true);
                                if (!used) { // not yet associated with any event
                                    NCreateEventActivity.this.inAppPurchase = inAppPurchase;
                                    NCreateEventActivity.this.upgradePurchased = true;
                                    break;
                                }
                            }
                        }
                        // Computed only when a record was found and the event is currently
                        // private. Example: one record tied to this event plus two unused ones
                        // give a count of 3.
                        if (upgradePurchased && !publicEvent) { // count the credits still available for a private event
                            pendingCreditCount = 0;
                            for (ParseObject inAppPurchase : results) {
                                String eventId = ParseUtil.optString(inAppPurchase, "eventId", "");
                                if (eventId != null && eventId.equalsIgnoreCase(eventObjectId)) {
                                    pendingCreditCount++;
                                } else {
                                    boolean used = ParseUtil.optBoolean(inAppPurchase, "used", true);
                                    if (!used) {
                                        pendingCreditCount++;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    private void validatePurchase(final String receipt) {
        showProgressDialog("Validating purchase...");
        Map<String, Object> params = new HashMap<>();
        params.put("receipt", receipt);
        params.put("productId", PRODUCT_ID_CREATE_A_PUBLIC_EVENT);
        params.put("packageName", getApplicationContext().getPackageName());
        params.put("platform", "google");

        ParseQueryExecutor.getExecutor(this).execute("verifyInAppPurchase", "verifyInAppPurchase", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hashMap, ParseException e) {
                if (e == null) {
                    ParseObject userInfo = LocalUser.getInstance().getUserInfo();
                    if (userInfo == null)
                        userInfo = ParseObject.createWithoutData("UserInfo", user.userInfoObjectId);
                    String message = "";
                    if ((Integer) hashMap.get("status") == 0) {
                        upgradePurchased = true;
                        inAppPurchase = new ParseObject("InAppPurchase");
                        inAppPurchase.put("userInfoPointer", userInfo);
                        inAppPurchase.put("sandbox", false);
                        inAppPurchase.put("receipt", receipt);
                        inAppPurchase.put("storeType", "android");
                        inAppPurchase.put("used", false);
                        inAppPurchase.put("name", PRODUCT_ID_CREATE_A_PUBLIC_EVENT);
                        inAppPurchase.put("verified", true);
                        inAppPurchase.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                dismissProgressDialog();
                            }
                        });
                        showProgressDialog("Saving purchase info...");
                    } else {
                        dismissProgressDialog();
                        publicSwitchHandler.setChecked(false);
                        message = getString(R.string.Purchase_can_not_be_);
                        OkAlertDialog.show(NCreateEventActivity.this, null, message, null);
                        ParseObject newInAppPurchase = new ParseObject("InAppPurchase");
                        newInAppPurchase.put("userInfoPointer", userInfo);
                        newInAppPurchase.put("sandbox", false);
                        newInAppPurchase.put("receipt", receipt);
                        newInAppPurchase.put("storeType", "android");
                        newInAppPurchase.put("used", false);
                        newInAppPurchase.put("name", PRODUCT_ID_CREATE_A_PUBLIC_EVENT);
                        newInAppPurchase.put("verified", false);
                        newInAppPurchase.saveInBackground();
                    }
                } else {
                    dismissProgressDialog();
                    publicSwitchHandler.setChecked(false);
                    String message = getString(R.string.Unable_to_validate_purchase_);
                    OkAlertDialog.show(NCreateEventActivity.this, null, message, null);
                }
            }
        });
    }
}
