/*
 * Shows one Parse "Event" to the signed-in user and lets them attend or leave it, invite friends,
 * open the host, place and attendees, and, as host, edit or cancel it. onCreate reads the launch
 * extras, then starts fetchEventAndShowDetail and markViewed. The fetch callback stores eventInfo,
 * userInfo and eventOwner and calls populateUI, which fills the views, loads images and then runs
 * updateAcceptedUI and updateInviteUI. User actions call Parse cloud functions through
 * ParseQueryExecutor, and each callback returns early once the activity is finished.
 * onActivityResult sends picked photos through setRectangularImage and saveImage, relaunches this
 * screen after an edit, and sends invites after friend selection.
 */
package com.ralmeria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.home.HomeActivity;
import com.ralmeria.model.PointOfInterest;
import com.ralmeria.model.User;
import com.ralmeria.model.UserSelection;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.profile.creation.NDogProfileActivity;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.FileUri;
import com.ralmeria.utils.ImageBlurUtil;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.RoundedImageView;
import com.ralmeria.utils.SocialProfileUtil;
import com.ralmeria.utils.TouchImageView;
import com.ralmeria.utils.UIUtils;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NEventDetailActivity extends NBaseNotiActivity {

    @BindView(R.id.event_desc_ll)               LinearLayout eventDescLl;

    @BindView(R.id.title_tv)                    TextView titleTv;
    @BindView(R.id.invite_tv)                   TextView inviteTv;

    @BindView(R.id.start_date_tv)               TextView startDateTv;
    @BindView(R.id.start_time_tv)               TextView startTimeTv;
    @BindView(R.id.to_tv)                       TextView toTv;
    @BindView(R.id.end_date_tv)                 TextView endDateTv;
    @BindView(R.id.end_time_tv)                 TextView endTimeTv;
    @BindView(R.id.attendees_count_tv)          TextView attendeesCountTv;

    @BindView(R.id.attendees_limit_tv)          TextView attendeesLimitTv;
    @BindView(R.id.event_riv)                   RoundedImageView eventRiv;
    @BindView(R.id.public_tv)                   TextView publicTv;
    @BindView(R.id.name_tv)                     TextView nameTv;
    @BindView(R.id.location_tv)                 TextView locationTv;

    @BindView(R.id.place_rl)                    RelativeLayout placeRl;
    @BindView(R.id.description_tv)              TextView descriptionTv;
    @BindView(R.id.change_photo_tv)             TextView changePhotoTv;
    @BindView(R.id.created_by_riv)              RoundedImageView createdByRiv;
    @BindView(R.id.created_by_tv)               TextView createdByTv;

    @BindView(R.id.action_tv)                   TextView actionTv;
    @BindView(R.id.status_tv)                   TextView statusTv;
    @BindView(R.id.edit_event_tv)               TextView editEventTv;
    @BindView(R.id.action_separator_view)       View actionSeparatorView;
    @BindView(R.id.delete_event_tv)             TextView deleteEventTv;

    @BindView(R.id.option_ib)                   ImageButton optionIb;
    @BindView(R.id.event_iv)                    ImageView eventIv;
    @BindView(R.id.container_sv)                ScrollView containerSv;
    @BindView(R.id.loading_pb)                  ProgressBar loadingPb;
    @BindView(R.id.attendees_rl)                RelativeLayout attendeesRl;
    @BindView(R.id.fb_share_tv)                 TextView fbShareTv;

    /**
     * getDate uses these for the start and end labels. Both use the default locale and time zone,
     * and "hh:mma" gives a 12-hour clock with an AM/PM marker, such as "07:05PM".
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mma");

    public static final int REQ_CODE_EVENT_DETAIL_ACTIVITY = 1011;

    /**
     * Request codes that onActivityResult switches on. The REQUEST_CAMERA branch reads the
     * captured photo back from the app file named by USER_PROFILE_PIC_DIR.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int SELECT_FILE = 1;

    /**
     * This is a file name, not a folder. FileUri.getAppFile resolves it in the REQUEST_CAMERA
     * branch.
     */
    private static final String USER_PROFILE_PIC_DIR = "event.jpg";

    private ImageLoader imageLoader;
    /**
     * Holds the event image currently shown. The image loader callback, both photo-picking
     * branches and setRectangularImage set it, and saveImage compresses this field when uploading.
     */
    private Bitmap eventBitmap = null;
    /**
     * Holds the fetched Event row, with its Host and PointofIntrest pointers included. It stays
     * null until a fetch succeeds, which is why several handlers check it first.
     */
    private ParseObject eventInfo;
    /**
     * The host's user-info object, taken from the Event's "Host" pointer. populateUI reads the
     * host's name and images from it, and AttendeesActivity receives its id.
     */
    private ParseObject userInfo;
    private User user;

    /**
     * Set by populateUI from the "start" and "end" fields. addEventToCalendar does nothing while
     * either one is null.
     */
    private Date startDate;
    private Date endDate;
    private String name;
    private String description;
    /**
     * Chooses the PUBLIC/PRIVATE label, decides whether the "of N invited" suffix appears, and
     * lets non-owners see the attend button.
     */
    private boolean isPublic = false;
    private String eventObjectId;
    /**
     * Passed to LocationPickerActivity. It stays null when the event has no PointofIntrest.
     */
    private String pointOfIntrestId;
    /**
     * When true, onCreate disables the attend/leave button and dims it to half opacity.
     */
    private boolean inUpdateMode;
    /**
     * Starts from the launch extra. The accept and unaccept callbacks flip it, and
     * updateAcceptedUI copies it into the result intent.
     */
    private boolean acceptedByMe;

    private int bitmapSizeBytes = 0;

    /**
     * Holds only the dialog most recently created by showProgressDialog; dismissProgressDialog
     * acts on that one.
     */
    private ProgressDialog progressDialog;
    /**
     * attendeeCount starts from the launch extra and is replaced in populateUI by acceptedCount +
     * 1. attendeeLimit 0 means no limit, which acceptInvite relies on.
     */
    private int attendeeCount = 0;
    private int attendeeLimit = 0;

    /**
     * Both are created in initFacebook. showFbShareDialog and the default branch of
     * onActivityResult use them.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Set when a picked gallery image resolves to an http path instead of a local file.
     */
    private String fbImageUrl = null;
    private boolean hasInvite = false;

    private static final int REQUEST_FACEBOOK = 2;
    /**
     * Holds invitee ids. updateInviteUI rebuilds it from the event's "Invited" relation, and the
     * friend selector result replaces it with the chosen users before invite sends those ids.
     */
    private ArrayList<UserSelection> userSelections;
    /**
     * True only when the host's object id equals the current user's userInfoObjectId, ignoring
     * case. It shows the edit and delete controls and hides the attend button on public events.
     */
    private boolean eventOwner = false;
    private ArrayList<UserSelection> acceptedSelections;
    /**
     * Countdown used by the one-at-a-time invite(eventObjectId, userInfoId) chain. It holds how
     * many selections are still to be sent.
     */
    private int invitedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_event_detail_activity);

        // Binds the views before any of them are used below.
        ButterKnife.bind(this, findViewById(R.id.container_ll));

        imageLoader = ImageLoader.getInstance();
        // Gives the current user's userInfoObjectId, which is compared with the host's and
        // invitees' ids and sent to the cloud functions.
        user = new User(this);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(publicTv,
                inviteTv,
                startDateTv, toTv, endDateTv, endTimeTv,
                attendeesCountTv, attendeesLimitTv,
                nameTv,
                locationTv,
                descriptionTv,
                changePhotoTv,
                actionTv, statusTv, editEventTv, deleteEventTv,
                createdByTv,
                findViewById(R.id.location_txt_tv),
                findViewById(R.id.invite_friends_txt_tv),
                findViewById(R.id.description_txt_tv),
                findViewById(R.id.created_by_txt_tv),
                fbShareTv);

        // Missing extras fall back to false, false and 0.
        inUpdateMode = getIntent().getBooleanExtra("inUpdateMode", false);
        acceptedByMe = getIntent().getBooleanExtra("acceptedByMe", false);
        attendeeCount = getIntent().getIntExtra("attendeeCount", 0);

        // Starts with the result code the caller supplied, or 0 (RESULT_CANCELED) when there is
        // none. After an edit, onActivityResult puts RESULT_OK here and relaunches, so the new
        // instance still reports RESULT_OK.
        int resultCode = getIntent().getIntExtra("resultCode", 0);
        setResult(resultCode);

        eventObjectId = getIntent().getStringExtra("eventObjectId");
        Utils.log("NCreateEventActivity.onCreate eventObjectId=" + eventObjectId + ", inUpdateMode=" + inUpdateMode);

        // Loads data only when an id was given. Without one, eventInfo stays null and the handlers
        // that check it do nothing.
        if (!TextUtils.isEmpty(eventObjectId)) {
            fetchEventAndShowDetail(eventObjectId);
            // Runs alongside the fetch; neither call waits for the other.
            markViewed(eventObjectId);
        }

        // The button stays disabled even after updateAcceptedUI changes its label.
        actionTv.setEnabled(!inUpdateMode);
        actionTv.setAlpha(inUpdateMode ? 0.5f : 1.f);

        fbShareTv.setVisibility(View.GONE);
        SocialProfileUtil.checkSocialProfile(user, true, inviteTv, actionTv);
        SocialProfileUtil.checkSocialProfile(user, false, findViewById(R.id.date_time_rl), findViewById(R.id.created_by_rl));
    }

    /**
     * Builds the launch intent with the four extras that onCreate reads. It sets no "resultCode",
     * so onCreate's setResult starts at 0.
     */
    public static Intent getIntent(Context context,
                                   String eventObjectId,
                                   boolean inUpdateMode,
                                   boolean acceptedByMe,
                                   int attendeeCount) {
        Intent intent = new Intent(context, NEventDetailActivity.class);
        intent.putExtra("eventObjectId", eventObjectId);
        intent.putExtra("inUpdateMode", inUpdateMode);
        intent.putExtra("acceptedByMe", acceptedByMe);
        intent.putExtra("attendeeCount", attendeeCount);
        return intent;
    }

    @OnClick(R.id.back_btn)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.invite_tv)
    public void onInviteClicked() {
        // The FRIEND_SELECTOR_ACTIVITY branch of onActivityResult receives the chosen users and
        // sends the invites.
        startActivityForResult(NFriendSelectorActivity.getIntent(NEventDetailActivity.this,
                getString(R.string.Invite_Friends),
                eventObjectId,
                null,
                true
        ), NFriendSelectorActivity.FRIEND_SELECTOR_ACTIVITY);

        // The analytics event is sent when the selector opens, before any friend is chosen, with
        // the current time in milliseconds as its value.
        MainApplication.sendForAnalysis("InviteOthersTapped",
                "Invite Others Tapped",
                Long.toString(System.currentTimeMillis()));
    }

    @OnClick(R.id.option_ib)
    public void onOptionClicked() {
        PopupMenu popup = new PopupMenu(this, optionIb);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.event_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Menu items are matched by their title text, ignoring case, so a menu title other
                // than "Edit" or "Delete" falls through and returns false.
                if ("Edit".equalsIgnoreCase(item.getTitle().toString())) {
                    // Edit reads eventInfo, so it needs the event to be loaded. The editor's
                    // result relaunches this screen in onActivityResult.
                    startActivityForResult(NCreateEventActivity.getIntent(NEventDetailActivity.this,
                            eventInfo.getObjectId()), NCreateEventActivity.REQ_CODE_CREATE_EVENT_ACTIVITY);
                    return true;
                } else if ("Delete".equalsIgnoreCase(item.getTitle().toString())) {
                    showDeleteConfirmDialog();
                    return true;
                }
                return false;
            }
        });

        popup.show();
    }

    @OnClick(R.id.event_iv)
    public void onEventImageClicked() {
        // Nothing happens when the event has no "image" file. Otherwise the image is loaded again
        // by URL and shown in the full-screen dialog once ready.
        ParseFile eventFile = ParseUtil.optParseFile(eventInfo, "image");
        if (eventFile != null) {
            imageLoader.loadImage(eventFile.getUrl(), new BHImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    showImageDialog(NEventDetailActivity.this, loadedImage);
                }
            });
        }
    }

    @OnClick(R.id.action_tv)
    public void onActionClicked() {
        // Chooses the call from the button's current label, which updateAcceptedUI sets. If it
        // reads DONT_ATTEND the user is attending and unacceptInvite runs; any other label leads
        // to acceptInvite.
        if (actionTv.getText().toString().equalsIgnoreCase(getString(R.string.DONT_ATTEND))) {
            unacceptInvite();
        } else {
            acceptInvite();
        }
    }

    @OnClick(R.id.fb_share_tv)
    public void onFbShareClicked() {
        showFbShareDialog();
    }

    @OnClick(R.id.created_by_riv)
    public void onCreatedByClicked() {
        if (eventInfo != null) {
            ParseObject hostInfo = eventInfo.getParseObject("Host");
            if (hostInfo != null) {
                // The current user tapping their own avatar opens MyFullProfileActivity, and
                // anyone else's opens FullProfileActivity. The id comparison ignores case, the
                // same as for eventOwner.
                if (user.userInfoObjectId.equalsIgnoreCase(hostInfo.getObjectId())) {
                    startActivity(MyFullProfileActivity.getIntent(NEventDetailActivity.this));
                } else {
                    startActivity(FullProfileActivity.getIntent(NEventDetailActivity.this,
                            R.string.Created_By, hostInfo.getObjectId()));
                }
            }
        }
    }

    @OnClick(R.id.place_rl)
    public void onPlaceClicked() {
        if (eventInfo != null) {
            // Opens the picker only when the event has a geoLocation, passing its latitude and
            // longitude, two false flags and the point-of-interest id, which may be null.
            ParseGeoPoint geop = eventInfo.getParseGeoPoint("geoLocation");
            if (geop != null) {
                startActivity(LocationPickerActivity.getIntent(NEventDetailActivity.this,
                        geop.getLatitude(),
                        geop.getLongitude(), false, false, pointOfIntrestId));
            }
        }
    }

    @OnClick(R.id.attendees_rl)
    public void onAttendeesClicked() {
        if (eventInfo != null) {
            // Passes the event id and the host's id.
            startActivity(AttendeesActivity.getIntent(NEventDetailActivity.this,
                    eventInfo.getObjectId(),
                    userInfo.getObjectId()));
        }
    }

    @OnClick(R.id.edit_event_tv)
    public void onEditEventClicked() {
        // Same path as the menu's Edit item: the result makes onActivityResult relaunch this
        // activity with fresh data.
        startActivityForResult(NCreateEventActivity.getIntent(NEventDetailActivity.this,
                eventInfo.getObjectId()), NCreateEventActivity.REQ_CODE_CREATE_EVENT_ACTIVITY);
    }

    @OnClick(R.id.delete_event_tv)
    public void onDeleteEventClicked() {
        showDeleteConfirmDialog();
    }

    public void fetchEventAndShowDetail(String eventObjectId) {
        // Hides the content and the action controls until the fetch answers, because owner-only
        // controls depend on who the host turns out to be.
        loadingPb.setVisibility(View.VISIBLE);
        containerSv.setVisibility(View.GONE);
        actionTv.setVisibility(View.GONE);
        actionSeparatorView.setVisibility(View.GONE);
        editEventTv.setVisibility(View.GONE);
        deleteEventTv.setVisibility(View.GONE);

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Event");
        // Including both pointers lets populateUI read host and point-of-interest fields without
        // more fetches.
        query.include("Host");
        query.include("PointofIntrest");
        ParseQueryExecutor.getExecutor(this).execute("fetchEventDetail", query, eventObjectId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject event, final ParseException e) {
                // The callback can arrive after the user has left. Returning here keeps it from
                // touching views of a finished activity.
                if (loadingPb == null || isActivityFinished()) {
                    return;
                }

                loadingPb.setVisibility(View.GONE);
                containerSv.setVisibility(View.VISIBLE);

                if (e == null) {
                    eventInfo = event;
                    userInfo = event.getParseObject("Host");

                    // A missing Host means not the owner. The value is recomputed on every fetch,
                    // including the ones run again after invites are sent.
                    eventOwner = userInfo != null && userInfo.getObjectId().equalsIgnoreCase(user.userInfoObjectId);

                    // For non-owners, edit, delete and the separator stay hidden as set at the top
                    // of this method.
                    if (eventOwner) {
                        statusTv.setVisibility(View.GONE);
                        actionSeparatorView.setVisibility(View.VISIBLE);
                        editEventTv.setVisibility(View.VISIBLE);
                        deleteEventTv.setVisibility(View.VISIBLE);
                    }

                    populateUI();
                } else {
                    e.printStackTrace();
                    Toast.makeText(NEventDetailActivity.this, "Unable to load event. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills every section of the screen from eventInfo and userInfo, then starts the
     * attended-state and invitee updates. It expects both objects to be loaded.
     */
    private void populateUI() {
        if (eventInfo == null || userInfo == null) {
            Utils.log("populateUI eventInfo=" + eventInfo + ", userInfo=" + userInfo);
        }

        isPublic = ParseUtil.optBoolean(eventInfo, "isPublic", false);
        attendeeLimit = ParseUtil.optNumber(eventInfo, "attendeeLimit", 0);

        startDate = eventInfo.getDate("start");
        endDate = eventInfo.getDate("end");

        // getDate puts in the current time when a date is missing, so an event without "end" shows
        // now as its end.
        startDateTv.setText(getDate(startDate, dateFormat));
        endDateTv.setText(getDate(endDate, dateFormat));

        startTimeTv.setText(getDate(startDate, timeFormat));
        endTimeTv.setText(getDate(endDate, timeFormat));

        inviteTv.setVisibility(View.VISIBLE);

        publicTv.setText(isPublic ? R.string.PUBLIC : R.string.PRIVATE);

        // The raw "name" goes into both views. nameTv may be replaced below, but changePhotoTv
        // keeps it and later becomes the Facebook share caption.
        nameTv.setText(eventInfo.getString("name"));
        changePhotoTv.setText(eventInfo.getString("name"));

        // A missing "isOnline" counts as online. Then nameTv shows the second entry of
        // event_type_array, stretched to full height with no padding, and the attendees row is
        // hidden. An offline event shows its address instead, and the place row is hidden when the
        // address is blank.
        boolean isOnline = ParseUtil.optBoolean(eventInfo, "isOnline", true);
        if (isOnline) {
            nameTv.setText(getResources().getStringArray(R.array.event_type_array)[1]);
            ViewGroup.LayoutParams params = nameTv.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            nameTv.setLayoutParams(params);
            nameTv.setPadding(0, 0, 0, 0);
            attendeesRl.setVisibility(View.GONE);
        } else {
            locationTv.setText(ParseUtil.optString(eventInfo, "address", ""));
            placeRl.setVisibility(TextUtils.isEmpty(locationTv.getText().toString().trim()) ? View.GONE : View.VISIBLE);
        }

        // Both counts add one for the host. For example, invitedCount 3 and acceptedCount 1 show
        // "2 going of 4 invited" on a private event, and only "2 going" on a public one.
        int invitedCount = ParseUtil.optNumber(eventInfo, "invitedCount", 0) + 1;   // host himself counts as invited
        attendeeCount = ParseUtil.optNumber(eventInfo, "acceptedCount", 0) + 1;     // host counts as attending

        String s = attendeeCount + " going";
        if (!isPublic && invitedCount > 0) {
            s = s + " of " + invitedCount + " invited";
        }
        attendeesCountTv.setText(Html.fromHtml(s));

        // With attendeeLimit 25 the string gets "25"; with 0 it gets the No_Limit text.
        attendeesLimitTv.setText(String.format(getString(R.string.Attendee_Limit_s), (attendeeLimit > 0) ? Integer.toString(attendeeLimit) : getString(R.string.No_Limit)));

        descriptionTv.setText(ParseUtil.optString(eventInfo, "descriptionText", ""));

        String eventName = ParseUtil.optString(eventInfo, "eventName", "");
        // A non-empty "eventName" wins over the point-of-interest title and overrides the online
        // label set above. The cast relies on the pointer arriving as a PointOfInterest instance.
        PointOfInterest poi = (PointOfInterest) eventInfo.getParseObject("PointofIntrest");
        if (!TextUtils.isEmpty(eventName)) {
            nameTv.setText(eventName);
        } else if (poi != null) {
            nameTv.setText(poi.getTitle());
        }

        if (poi != null) {
            pointOfIntrestId = poi.getObjectId();
        }

        ParseFile eventFile = ParseUtil.optParseFile(eventInfo, "image");
        if (eventFile != null) {
            // The listener stores the loaded bitmap and its size, then builds the blurred header
            // and the square thumbnail. Focus moves to startTimeTv before scrolling to (0, 0), so
            // the view ends at the top after setRectangularImage changes the image height.
            imageLoader.displayImage(eventFile.getUrl(),
                    eventIv,
                    UnivImgCfg.fullImgFadeDIO(),
                    new BHImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (eventIv != null) {
                                eventBitmap = loadedImage;

                                bitmapSizeBytes = NDogProfileActivity.getByteCount(eventBitmap);
                                setRectangularImage(eventBitmap);
                                startTimeTv.requestFocus();
                                containerSv.scrollTo(0, 0);
                            }
                        }

                        @Override
                        public ImageView getImageView() {
                            return eventIv;
                        }
                    }
            );
        }

        // The host's own thumbnail is shown first. If the host has a "myDog" object, the callback
        // below replaces the image with the dog's thumbnail.
        ParseFile profileFile = ParseUtil.optParseFile(userInfo, "profileThumbnailFile");
        if (profileFile != null) {
            imageLoader.displayImage(profileFile.getUrl(),
                    createdByRiv,
                    UnivImgCfg.fullImgFadeDIO(),
                    new BHImageLoadingListener() {
                        @Override
                        public ImageView getImageView() {
                            return createdByRiv;
                        }
                    }
            );
        }

        // This label is replaced below, either by "dogName & firstname" once the dog loads or by
        // the app name when there is no dog.
        createdByTv.setText(ParseUtil.optString(userInfo, "firstname", ""));
        ParseObject dogInfo = ParseUtil.optParseObject(userInfo, "myDog");
        if (dogInfo != null) {
            dogInfo.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, final ParseException e) {
                    if (e == null) {
                        ParseFile dogProfileFile = parseObject.getParseFile("profileThumbnailFile");
                        if (dogProfileFile != null) {
                            imageLoader.displayImage(dogProfileFile.getUrl(),
                                    createdByRiv,
                                    UnivImgCfg.fullImgFadeDIO(),
                                    new BHImageLoadingListener() {
                                        @Override
                                        public ImageView getImageView() {
                                            return createdByRiv;
                                        }
                                    }
                            );
                        }
                        createdByTv.setText(parseObject.getString("name") + " & " + userInfo.getString("firstname"));
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            createdByTv.setText(R.string.app_name);
        }

        // updateAcceptedUI sets the button text before updateInviteUI decides whether the button
        // is visible.
        updateAcceptedUI();
        updateInviteUI();
    }

    /**
     * Queries the event's "Invited" relation to decide whether the attend/leave button shows, and
     * rebuilds userSelections from the invitees. At first the button shows only for non-owners of
     * public events. After the query it also shows when the current user is among the invitees, so
     * an invited user of a private event can respond. An empty result or an error leaves the first
     * choice in place.
     */
    private void updateInviteUI() {
        loadingPb.setVisibility(View.VISIBLE);

        final boolean showAction = isPublic && !eventOwner;
        actionTv.setVisibility(showAction ? View.VISIBLE : View.GONE);

        ParseRelation<ParseObject> relation = eventInfo.getRelation("Invited");
        ParseQuery<ParseObject> query = relation.getQuery();
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> invitedUsers, final ParseException e) {

                if (isActivityFinished()) {
                    return;
                }

                loadingPb.setVisibility(View.GONE);

                if (e == null) {
                    if (attendeesCountTv != null && invitedUsers != null && invitedUsers.size() > 0) {
                        userSelections = new ArrayList<UserSelection>();
                        boolean meFound = false;
                        // The loop's userInfo is each invitee, not the host field of the same
                        // name.
                        for (ParseObject userInfo : invitedUsers) {
                            userSelections.add(new UserSelection(userInfo.getObjectId()));
                            if (!meFound && user.userInfoObjectId.equalsIgnoreCase(userInfo.getObjectId())) {
                                meFound = true;
                            }
                        }

                        actionTv.setVisibility((showAction || meFound) ? View.VISIBLE : View.GONE);
                    }
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the formatted date, or the current time formatted when the date is null.
     */
    private String getDate(Date date, SimpleDateFormat format) {
        if (date == null) {
            date = new Date();
        }
        return format.format(date);
    }

    /**
     * True only for a gap strictly longer than 24 hours. For example, start 10:00 and end 10:00
     * the next day gives exactly DAY_IN_MILLIS and returns false.
     */
    private boolean areDayApart(Date date1, Date date2) {
        if ((date2.getTime() - date1.getTime()) > DateUtils.DAY_IN_MILLIS) {
            return true;
        }
        return false;
    }


    public void showDeleteConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cancel Event");
        builder.setMessage("Are you sure you want to cancel this event?");
        // The "Delete" button sends the cancelEvent cloud call, and "Cancel" only closes the
        // dialog.
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cancelEvent();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onPermissionGranted(String permission, Object object) {
        super.onPermissionGranted(permission, object);
    }

    /**
     * Opens the system calendar's insert screen with the event's times and the shown title,
     * description and location. It stops if either date is missing, or if isEventExists finds a
     * calendar instance matching the title in that range. The resolveActivity check shows a toast
     * instead of starting an intent no app can handle.
     */
    private void addEventToCalendar() {

        if (startDate == null || endDate == null) {
            return;
        }

        if (isEventExists(startDate.getTime(), endDate.getTime(), nameTv.getText().toString().trim())) {
            Toast.makeText(this, "Event already exists in calendar.", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");

        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime())
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
                .putExtra(CalendarContract.Events.TITLE, nameTv.getText().toString().trim())
                .putExtra(CalendarContract.Events.DESCRIPTION, descriptionTv.getText().toString().trim())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, locationTv.getText().toString().trim());

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "Sorry, this action can't be performed. Please install latest google calendar first.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the five-argument CalendarContract.Instances.query, which returns instances in [start,
     * end] whose text matches the search string. Any match counts as existing. Reading the
     * calendar provider needs the READ_CALENDAR permission.
     */
    private boolean isEventExists(long start, long end, String title) {
        if (getContentResolver() == null) {
            return false;
        }
        String[] projection = new String[]{
                CalendarContract.Instances._ID,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END,
                CalendarContract.Instances.EVENT_ID};
        Cursor cursor = CalendarContract.Instances.query(getContentResolver(), projection, start, end, title);
        return cursor != null && cursor.getCount() > 0;
    }

    /**
     * Sets the button icon and label and the status line from acceptedByMe. It then writes
     * acceptedByMe and the event id into this activity's own launch intent and returns that intent
     * with RESULT_OK, so the caller learns the new state. A later relaunch through getIntent()
     * starts from the same values.
     */
    private void updateAcceptedUI() {

        if (acceptedByMe) {
            Drawable img = getResources().getDrawable(R.drawable.icon_dont_attending);
            actionTv.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            actionTv.setText(R.string.DONT_ATTEND);
            statusTv.setText(R.string.YOU_ARE_ATTENDING_THIS_EVENT);
        } else {
            Drawable img = getResources().getDrawable(R.drawable.icon_attending);
            actionTv.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            actionTv.setText(R.string.ATTEND);
            statusTv.setText(R.string.YOU_ARE_NOT_ATTENDING_THIS_EVENT);
        }

        getIntent().putExtra("acceptedByMe", acceptedByMe);
        getIntent().putExtra("eventObjectId", eventInfo == null ? "" : eventInfo.getObjectId());
        setResult(RESULT_OK, getIntent());
    }

    private void acceptInvite() {
        if (eventInfo == null) {
            return;
        }

        // attendeeCount includes the host. With limit 10 and a count of 10 the user gets the
        // RSVP_Full dialog and no request is sent; a limit of 0 skips this check.
        if (attendeeLimit > 0) {
            if (attendeeCount >= attendeeLimit) {
                OkAlertDialog.show(this, R.string.RSVP_Full, R.string.No_more_attendees_allowed, null);
                return;
            }
        }

        showProgressDialog("Accepting invitation...");
        Map<String, Object> params = new HashMap<>();
        params.put("userInfoId", user.userInfoObjectId);
        params.put("eventId", eventInfo.getObjectId());
        // Calls the "eventAccept" cloud function with the user and event ids.
        ParseQueryExecutor.getExecutor(this).execute("acceptInvite", "eventAccept", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                if (isActivityFinished()) {
                    return;
                }

                dismissProgressDialog();
                if (e == null) {
                    acceptedByMe = true;
                    updateAcceptedUI();
                    MainApplication.sendForAnalysis("EventAttended",
                            "Event Attended",
                            Long.toString(System.currentTimeMillis()));
                } else {
                    // On failure, a String result is shown to the user as the server's message;
                    // any other failure is only printed.
                    if (result instanceof String) {
                        OkAlertDialog.show(NEventDetailActivity.this, null, (String) result, null);
                    } else {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void unacceptInvite() {
        if (eventInfo == null) {
            return;
        }

        showProgressDialog("Unaccepting invitation...");
        Map<String, Object> params = new HashMap<>();
        params.put("userInfoId", user.userInfoObjectId);
        params.put("eventId", eventInfo.getObjectId());
        // Calls the "eventUnaccept" cloud function. On success acceptedByMe becomes false and the
        // label goes back to ATTEND.
        ParseQueryExecutor.getExecutor(this).execute("eventUnaccept", "eventUnaccept", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                if (isActivityFinished()) {
                    return;
                }

                dismissProgressDialog();
                if (e == null) {
                    acceptedByMe = false;
                    updateAcceptedUI();
                    MainApplication.sendForAnalysis("EventUnattended",
                            "Event Invite unaccepted",
                            Long.toString(System.currentTimeMillis()));
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls the "cancelEvent" cloud function. Once the user presses OK on the success dialog, the
     * activity returns RESULT_OK and closes, so the caller can drop the event.
     */
    private void cancelEvent() {
        if (eventInfo == null) {
            return;
        }

        showProgressDialog("Deleting event...");
        Map<String, Object> params = new HashMap<>();
        params.put("eventId", eventInfo.getObjectId());
        ParseQueryExecutor.getExecutor(this).execute("cancelEvent", "cancelEvent", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                if (isActivityFinished()) {
                    return;
                }

                dismissProgressDialog();
                if (e == null) {
                    OkAlertDialog.show(NEventDetailActivity.this, 0, R.string.Event_deleted_successfully, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads the picture as a new JPEG ParseFile at quality 80, then sets it as the event's
     * "image" and saves the event in the background without a callback. The bytes come from the
     * eventBitmap field; every caller passes that same field. The progress dialog closes when the
     * file upload ends, before the event save finishes.
     */
    private void saveImage(Bitmap bitmap) {
        if (bitmap == null || eventInfo == null) {
            return;
        }

        showProgressDialog("Saving event picture...");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        eventBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        byte[] byte_arr = stream.toByteArray();
        final ParseFile image = new ParseFile(byte_arr, "image.jpg");
        image.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                dismissProgressDialog();
                if (e == null) {
                    eventInfo.put("image", image);
                    eventInfo.saveInBackground();
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static, so any Context can show a bitmap full screen. The window gets a transparent
     * background, TouchImageView shows the image, and a tap on it closes the dialog.
     */
    public static void showImageDialog(final Context context, Bitmap userImageBitmap) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dlg_image_alert);

        TouchImageView imageView = (TouchImageView) dialog.findViewById(R.id.user_image_view);
        imageView.setImageBitmap(userImageBitmap);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Starts the one-request-per-user invite chain. invitedCount is set to the number of
     * selections and the last one is sent first.
     */
    private void inviteAttendees(final String eventObjectId) {
        if (userSelections == null || userSelections.size() <= 0) {
            invitedCount = 0;
            return;
        }

        invitedCount = userSelections.size();
        invite(eventObjectId, userSelections.get(invitedCount - 1).id);
    }

    /**
     * Each success lowers invitedCount and sends the next selection from the end of the list. With
     * 3 selections, indexes 2, 1 and 0 go out, and the third success shows the confirmation, whose
     * OK reloads the event. A failure stops the chain at that user.
     */
    private void invite(final String eventObjectId, String userInfoId) {
        showProgressDialog("Sending invitation...");
        Map<String, Object> params = new HashMap<>();
        params.put("userInfoId", userInfoId);
        params.put("eventId", eventObjectId);
        ParseQueryExecutor.getExecutor(this).execute("eventInvite", "eventInvite", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                if (isActivityFinished()) {
                    return;
                }

                dismissProgressDialog();
                if (e == null) {
                    invitedCount--;
                    if (invitedCount <= 0) {
                        OkAlertDialog.show(NEventDetailActivity.this, 0, R.string.Friends_invited_successfully, new View.OnClickListener() {
                            @Override
                            public void onClick(View viewHitEM) {
                                fetchEventAndShowDetail(eventObjectId);
                            }
                        });
                    } else {
                        invite(eventObjectId, userSelections.get((invitedCount -1)).id);
                    }

                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends all selected ids in one "eventInvite" call as "userInfoIds". This is the form used
     * after the friend selector returns. On success the confirmation's OK button refetches the
     * event, so the counts and invitees update.
     */
    private void invite(final String eventObjectId) {
        if (userSelections == null || userSelections.size() == 0) {
            return;
        }

        List<String> userInfoIds = new ArrayList<>();
        for (UserSelection u: userSelections) {
            userInfoIds.add(u.id);
        }

        showProgressDialog("Sending invitation...");
        Map<String, Object> params = new HashMap<>();
        params.put("userInfoIds", userInfoIds);
        params.put("eventId", eventObjectId);
        ParseQueryExecutor.getExecutor(this).execute("eventInvite", "eventInvite", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                if (isActivityFinished()) {
                    return;
                }

                dismissProgressDialog();
                if (e == null) {
                    OkAlertDialog.show(NEventDetailActivity.this, 0, R.string.Friends_invited_successfully, new View.OnClickListener() {
                        @Override
                        public void onClick(View viewHitEM) {
                            fetchEventAndShowDetail(eventObjectId);
                        }
                    });
                    MainApplication.sendForAnalysis("EventInviteSent",
                            "Event Invite Sent",
                            Long.toString(System.currentTimeMillis()));
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates a new indeterminate dialog on every call. Touches outside do not close it, but the
     * default cancelable setting still lets the back key dismiss it.
     */
    private void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Calls the "eventView" cloud function for this event. The result is only logged, so no view
     * is touched.
     */
    private void markViewed(final String eventObjectId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("eventId", eventObjectId);
        ParseQueryExecutor.getExecutor(this).execute("eventView", "eventView",
                params,
                new FunctionCallback<Object>() {
                    public void done(Object object, ParseException e) {
                        if (e == null) {
                            Utils.log("markViewed eventId=" + eventObjectId);
                        } else {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes results from the camera, the gallery, the event editor, the friend selector, and
        // finally the Facebook callback manager for any other code.
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    try {
                        // Reads the captured photo from the app file, passes 720 x 720 to
                        // UIUtils.getRotatedCameraBitmap, then shows it and uploads it.
                        File file = FileUri.getAppFile(USER_PROFILE_PIC_DIR);
                        eventBitmap = UIUtils.getRotatedCameraBitmap(file.getAbsolutePath(), 720, 720);
                        setRectangularImage(eventBitmap);
                        saveImage(eventBitmap);
                        Utils.log("onActivityResult requestCode=REQUEST_CAMERA, file=" + file.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case SELECT_FILE:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        // This return also skips the super.onActivityResult call at the end.
                        return; // no image was returned
                    }
                    Uri selectedImageUri = data.getData();

                    String strProfileImagePath = Utils.getPath(selectedImageUri, this);
                    // A null path shows the Invalid_photo toast, because isEmpty treats null as
                    // empty. An http path is loaded by URL and uploaded once loaded. Any other
                    // path is read as a local file.
                    if (strProfileImagePath == null || strProfileImagePath.startsWith("http")) {
                        if (!TextUtils.isEmpty(strProfileImagePath)) {
                            fbImageUrl = strProfileImagePath;
                            imageLoader.displayImage(strProfileImagePath, eventIv, UnivImgCfg.fullImgFadeDIO(), new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if (eventIv != null) {
                                        eventBitmap = loadedImage;
                                        setRectangularImage(eventBitmap);
                                        saveImage(eventBitmap);
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        eventBitmap = UIUtils.getRotatedCameraBitmap(strProfileImagePath, 720, 720);
                        setRectangularImage(eventBitmap);
                        saveImage(eventBitmap);
                    }
                    Utils.log("onActivityResult requestCode=SELECT_FILE, selectedImageUri=" + selectedImageUri + ", strProfileImagePath=" + strProfileImagePath);
                }
                break;

            case NCreateEventActivity.REQ_CODE_CREATE_EVENT_ACTIVITY:
                // Relaunches this screen with resultCode RESULT_OK, whatever the editor returned,
                // then finishes this instance, so the edited event is fetched fresh.
                getIntent().putExtra("resultCode", RESULT_OK);
                startActivity(getIntent());
                finish();
                break;

            case NFriendSelectorActivity.FRIEND_SELECTOR_ACTIVITY:
                // Invites go out only when the selector returned RESULT_OK and the event is
                // loaded. The chosen users replace any invitee list built by updateInviteUI.
                if (resultCode == RESULT_OK && eventInfo != null) {
                    userSelections = data.getParcelableArrayListExtra("userSelections");
                    invite(eventInfo.getObjectId());
                }
                break;
            default:
                callbackManager.onActivityResult(requestCode, resultCode, data);
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a square crop of the bitmap, blurred in eventIv and sharp in eventRiv. The side is the
     * shorter edge, capped at 720. For example, 1080 x 1920 gives w = 1080, capped to 720, while
     * 500 x 800 gives 500.
     */
    private void setRectangularImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        int w = (bitmap.getWidth() < bitmap.getHeight()) ? bitmap.getWidth() : bitmap.getHeight();
        if (w > 720) w = 720;

        if (eventIv != null) {
            eventBitmap = bitmap;
            ViewGroup.LayoutParams layoutParams = eventIv.getLayoutParams();
            Display display = getWindowManager().getDefaultDisplay();
            // The header height is 55% of the display width; a display 1080 pixels wide gives 594.
            layoutParams.height = (int) (display.getWidth() * 0.55f);
            eventIv.setLayoutParams(layoutParams);

            // extractThumbnail scales and centre-crops to w x w, so both views show the middle of
            // the image.
            Bitmap newBmp = ThumbnailUtils.extractThumbnail(bitmap, w, w);

            // retry with smaller blur settings when memory runs out
            try {
                setImageWithAnim(eventIv, ImageBlurUtil.appFastBlur(newBmp,  1.0f, 25));
            } catch (OutOfMemoryError e) {
                try {
                    setImageWithAnim(eventIv, ImageBlurUtil.appFastBlur(newBmp,  0.5f, 12));
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                    setImageWithAnim(eventIv, ImageBlurUtil.appFastBlur(newBmp, 0.25f, 7));
                }

                e.printStackTrace();
            }

            eventRiv.setImageBitmap(newBmp);
        }
    }

    /**
     * Posts the image to the user's Facebook photos through the Graph API. It stops with a toast
     * when there is no access token. If the token lacks publish_actions, it asks for that
     * permission and returns; the login callback from initFacebook then captures the screen again
     * and calls this method. PNG is lossless, so the quality value 90 has no effect on the upload.
     */
    public void shareEventInfo(Bitmap imageToBeUploaded) {

        if (AccessToken.getCurrentAccessToken() == null) {
            Toast.makeText(this, "Please login with facebook before sharing the event detail.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
            return;
        }

        final ProgressDialog dlg = new ProgressDialog(this);
        dlg.setMessage("Sharing event photo...");
        dlg.show();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        imageToBeUploaded.compress(Bitmap.CompressFormat.PNG, 90, stream);

        String userFirstName = user.userFirstName;
        String dog1Name = user.dog1Name;

        Bundle params = new Bundle();
        params.putByteArray("photo", stream.toByteArray());
        params.putString("link", "https://events.example/page");

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + "me/photos",
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {

                        // Like the Parse callbacks, it returns when the activity is gone. Success
                        // is reported without reading the response.
                        if (loadingPb == null || isActivityFinished()) {
                            return;
                        }

                        dlg.cancel();
                        OkAlertDialog.show(NEventDetailActivity.this, 0, R.string.Event_photo_shared_successfully, null);
                        MainApplication.sendForAnalysis("FbShared", "Fb Shared",
                                Long.toString(System.currentTimeMillis()), "SharedItem", "EventPhoto");
                    }
                }
        ).executeAsync();
    }

    /**
     * Sets up the Facebook SDK, the callback manager and the share dialog. After a successful
     * login, the callback captures containerSv at its current size and shares it through
     * shareEventInfo.
     */
    private void initFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult loginResult) {

                Bitmap eventImage = NDogProfileActivity.getDrawing(containerSv,
                        containerSv.getWidth(), containerSv.getHeight());
                shareEventInfo(eventImage);
            }

            public void onCancel() {
            }

            public void onError(FacebookException exception) {
            }
        });
    }

    /**
     * Captures the whole scroll container as a bitmap and shares it with the event name from
     * changePhotoTv as the caption. The share dialog is tried first. When it can't show photo
     * content, the Graph API upload runs for Facebook-logged-in users; anyone else gets a toast. A
     * success dialog appears only when Facebook returns a non-empty post id.
     */
    public void showFbShareDialog() {
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (!TextUtils.isEmpty(result.getPostId())) {
                    OkAlertDialog.show(NEventDetailActivity.this, 0, R.string.Event_photo_shared_successfully, null);
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(NEventDetailActivity.this, "Facebook share canceled!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(NEventDetailActivity.this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        Bitmap eventImage = NDogProfileActivity.getDrawing(containerSv,
                containerSv.getWidth(), containerSv.getHeight());
        SharePhoto photo = new SharePhoto.Builder()
                .setCaption(changePhotoTv.getText().toString())
                .setBitmap(eventImage)
                .build();

        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(content);

        } else if (user.loggedInWithFacebook()) {
            shareEventInfo(eventImage);
        } else {
            Toast.makeText(NEventDetailActivity.this, "Please install Facebook app first.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // When this screen is closing and NBaseActivity reports no other activities open,
        // HomeActivity is started, so leaving lands on the home screen.
        if (isFinishing() && !NBaseActivity.isMultipleActivitiesOpen()) {
            startActivity(HomeActivity.getIntent(this));
        }
    }

    @OnClick(R.id.date_time_rl)
    public void onDateTimeClicked() {
    }
}
