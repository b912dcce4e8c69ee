/*
 * Shows one play invite loaded from Parse, works out whether the current user is its inviter or
 * invitee, and offers only the answers allowed for that role and the invite's status.
 * loadPlayInvite fetches the invite with its linked users, dogs and place. showPlayInvite then
 * fills playInvite, otherUserInfo, otherDogName and suggestEnabled, which the click handlers read
 * later. Every answer goes through answer(), which saves the status first, then an UnreadEvent,
 * and then sends the push. An accepted invite redraws the screen in place; any other answer closes
 * it.
 */
package com.ralmeria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.ralmeria.model.User;
import com.ralmeria.notifications.PushNotificationUtils;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.Constants;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.RoundedImageView;
import com.ralmeria.utils.UnivImgCfg;

import java.util.List;
import java.util.Locale;

/**
 * One play invite ("meet request"): the other dog, the halfway point and its address. The invitee accepts,
 * declines or suggests another place (NSuggestPlaceActivity); the inviter answers a suggested place the same
 * way or cancels; once accepted either says "arrived" or cancels. Each answer saves the PlayInvite, leaves an
 * UnreadEvent for the other owner and sends the push; the screen ends with RESULT_OK (request 1021).
 */
public class NMeetRequestActivity extends NBaseNotiActivity {

    /**
     * Intent key for the PlayInvite objectId. A missing or empty value makes onCreate show a toast
     * and finish.
     */
    public static final String EXTRA_PLAY_INVITE_ID = "playInviteObjectId";

    TextView titleTv;
    TextView waitingDogTv;
    LinearLayout profileLl;
    RoundedImageView profileRiv;
    TextView meetDogTv;
    TextView viewProfileTv;
    TextView halfwayPointTv;
    ImageView halfwayPointIv;
    TextView addressTv;
    TextView suggestCancelTv;
    LinearLayout arrivedCancelLl;
    TextView arrivedTv;
    TextView cancelTv;
    TextView declineTv;
    Button acceptBtn;
    ProgressBar loadingPb;

    private User user;
    private ParseObject playInvite;
    /**
     * The other party's UserInfo, set by showPlayInvite. Until it is set, answer() and the profile
     * link do nothing.
     */
    private ParseObject otherUserInfo;
    private String otherDogName;
    /**
     * True only for the invitee of a waiting invite. It decides whether the shared link opens the
     * suggest-place screen or cancels the invite.
     */
    private boolean suggestEnabled;

    public static Intent getIntent(Context context, String playInviteObjectId) {
        Intent intent = new Intent(context, NMeetRequestActivity.class);
        intent.putExtra(EXTRA_PLAY_INVITE_ID, playInviteObjectId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_meet_request_activity);
        ButterKnife.bind(this);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaMediumTypeface(meetDogTv, halfwayPointTv);
        NFontLoader.setSofiaRegularTypeface(waitingDogTv, viewProfileTv, addressTv, suggestCancelTv, arrivedTv,
                cancelTv, declineTv, acceptBtn);

        String playInviteObjectId = getIntent().getStringExtra(EXTRA_PLAY_INVITE_ID);
        // Without an id there is nothing to load, so the screen closes before a User is built or a
        // query runs.
        if (TextUtils.isEmpty(playInviteObjectId)) {
            Toast.makeText(this, "Invalid play invite", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        user = new User(this);
        loadPlayInvite(playInviteObjectId);
    }

    private void loadPlayInvite(String playInviteObjectId) {
        loadingPb.setVisibility(View.VISIBLE);
        // All answer controls stay hidden until the invite has loaded, so no answer can be sent
        // before playInvite is set.
        showActions(false, false, false);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("PlayInvite");
        // These includes fetch the linked users, dogs and place with the invite, so showPlayInvite
        // can read them without further requests.
        query.include("from");
        query.include("fromDog");
        query.include("to");
        query.include("toDog");
        query.include("meetPoi");
        ParseQueryExecutor.getExecutor(this).execute("loadPlayInvite", query, playInviteObjectId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject result, ParseException e) {
                // The query result may come back after the activity has ended; in that case it is
                // dropped.
                if (loadingPb == null || isActivityFinished()) {
                    return;
                }
                loadingPb.setVisibility(View.GONE);
                // Both an error and a missing object close the screen, because nothing can be
                // shown without the invite.
                if (e != null || result == null) {
                    Toast.makeText(NMeetRequestActivity.this, "Unable to load data. Please try again.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                playInvite = result;
                showPlayInvite();
            }
        });
    }

    private void showPlayInvite() {
        // The role is found by comparing the stored UserInfo id with the invite's "from" pointer.
        // Every other side-dependent choice below follows from this flag.
        boolean iAmInviter = user.userInfoObjectId.equals(playInvite.getParseObject("from").getObjectId());
        otherUserInfo = playInvite.getParseObject(iAmInviter ? "to" : "from");
        ParseObject otherDog = playInvite.getParseObject(iAmInviter ? "toDog" : "fromDog");
        otherDogName = ParseUtil.optString(otherDog, "name", "");
        String status = ParseUtil.optString(playInvite, "status", "");

        meetDogTv.setText(String.format(getString(R.string.Meet_s), otherDogName));
        ParseFile thumbnail = ParseUtil.optParseFile(otherDog, "profileThumbnailFile");
        if (thumbnail != null && thumbnail.getUrl() != null) {
            ImageLoader.getInstance().displayImage(thumbnail.getUrl(), profileRiv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                @Override
                public ImageView getImageView() {
                    return profileRiv;
                }
            });
        }

        boolean waiting = Constants.PLAY_INVITE_WAITING.equalsIgnoreCase(status);
        // Status matching ignores case. "suggested" is compared as a literal, while the other
        // statuses use Constants.
        boolean suggested = "suggested".equalsIgnoreCase(status);
        boolean accepted = Constants.PLAY_INVITE_ACCEPTED.equalsIgnoreCase(status);
        // The invitee answers an invite, the inviter answers a place the invitee suggested.
        boolean myTurn = (waiting && !iAmInviter) || (suggested && iAmInviter);

        // The branches are checked in order, so accepted wins. For example, an inviter viewing a
        // waiting invite is not on turn and sees "Waiting for <dog> to answer.". An unknown status
        // falls through to the raw status text.
        if (accepted) {
            waitingDogTv.setText("Play date with " + otherDogName + " accepted.");
        } else if (myTurn) {
            waitingDogTv.setText(suggested ? otherDogName + " suggested another place." : otherDogName + " invited you for a play date.");
        } else if (waiting || suggested) {
            waitingDogTv.setText("Waiting for " + otherDogName + " to answer.");
        } else {
            waitingDogTv.setText("Play invite " + status + ".");
        }

        // Only the invitee of a waiting invite may propose another place. For example, an inviter
        // looking at a suggested invite sees "Cancel invite" instead.
        suggestEnabled = waiting && !iAmInviter;
        suggestCancelTv.setText(suggestEnabled ? "Suggest another place" : "Cancel invite");
        // Accept and Decline appear only on the user's turn. The suggest/cancel link shows while
        // the invite is waiting or suggested, and the arrived/cancel row shows only once it is
        // accepted.
        showActions(myTurn, waiting || suggested, accepted);
        showAddress();
    }

    private void showActions(boolean answer, boolean suggestOrCancel, boolean arrivedOrCancel) {
        acceptBtn.setVisibility(answer ? View.VISIBLE : View.GONE);
        declineTv.setVisibility(answer ? View.VISIBLE : View.GONE);
        suggestCancelTv.setVisibility(suggestOrCancel ? View.VISIBLE : View.GONE);
        arrivedCancelLl.setVisibility(arrivedOrCancel ? View.VISIBLE : View.GONE);
    }

    /** The place's name and street, or the meeting point's coordinates until the geocoder finds its address. */
    private void showAddress() {
        ParseObject poi = playInvite.getParseObject("meetPoi");
        if (poi != null) {
            // A saved place shows as "Name, Street", with Address used when Street is missing.
            // This branch returns early, so the geocoder runs only for bare coordinates.
            addressTv.setText(ParseUtil.optString(poi, "Name", "") + ", " + ParseUtil.optString(poi, "Street", ParseUtil.optString(poi, "Address", "")));
            return;
        }
        final ParseGeoPoint point = playInvite.getParseGeoPoint("meetUpPoint");
        if (point == null) {
            return;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device locale, so 40.4168,
        // -3.7038 shows as "40.41680, -3.70380" until the geocoder answers.
        addressTv.setText(String.format(Locale.US, "%.5f, %.5f", point.getLatitude(), point.getLongitude()));
        // Geocoder.getFromLocation blocks, so it runs on a new thread. The result is handed back
        // through addressTv.post so the view is changed on the thread that owns it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = new Geocoder(addressTv.getContext(), Locale.getDefault())
                            .getFromLocation(point.getLatitude(), point.getLongitude(), 1);
                    // At most one result is requested, and only its first address line is used.
                    // With no result, the coordinates stay on screen.
                    if (addresses != null && addresses.size() > 0 && addresses.get(0).getAddressLine(0) != null && addressTv != null) {
                        final String street = addresses.get(0).getAddressLine(0);
                        addressTv.post(new Runnable() {
                            @Override
                            public void run() {
                                if (addressTv != null) {
                                    addressTv.setText(street);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any lookup failure is only logged, so the coordinate text remains.
                    e.printStackTrace(); // getFromLocation() may fail
                }
            }
        }).start();
    }

    public void onViewProfileClicked() {
        if (otherUserInfo != null) {
            // Opens the other owner's full profile; nothing happens before the invite has loaded.
            startActivity(FullProfileActivity.getIntent(this, R.string.Play_Invite, otherUserInfo.getObjectId()));
        }
    }

    public void onSuggestCancelClicked() {
        if (playInvite == null) {
            return;
        }
        // The same link either opens the suggest-place screen or cancels, depending on the role
        // chosen in showPlayInvite.
        if (suggestEnabled) {
            startActivity(NSuggestPlaceActivity.getIntent(this, playInvite.getObjectId()));
        } else {
            onCancelClicked();
        }
    }

    public void onArrivedClicked() {
        // Each answer handler passes three things: the new status, the push alert type, and the
        // message tail that answer() appends to the user's first dog name.
        answer(Constants.PLAY_INVITE_COMPLETE, Constants.PN_PLAY_INVITE_ARRIVED, " has arrived at the meeting point.");
    }

    public void onCancelClicked() {
        answer(Constants.PLAY_INVITE_CANCELED, Constants.PN_PLAY_INVITE_CANCELED, " canceled the play date.");
    }

    public void onDeclineClicked() {
        answer(Constants.PLAY_INVITE_REJECTED, Constants.PN_PLAY_INVITE_REJECTED, " declined your play invite.");
    }

    public void onAcceptClicked() {
        answer(Constants.PLAY_INVITE_ACCEPTED, Constants.PN_PLAY_INVITE_ACCEPTED, " accepted your play invite.");
    }

    /** Saves the new status, then the other owner's UnreadEvent, then sends the push. */
    private void answer(final String status, final String alertType, String text) {
        // Taps that arrive before the invite and the other party are known are ignored.
        if (playInvite == null || otherUserInfo == null) {
            return;
        }
        final String message = user.dog1Name + text;
        loadingPb.setVisibility(View.VISIBLE);
        // Controls are hidden while the save is in flight so a second tap cannot send another
        // answer.
        showActions(false, false, false);

        // The status is set on the local object before saving. On failure the invite is queried
        // again, so the screen reflects the server's state rather than the unsaved change.
        playInvite.put("status", status);
        ParseQueryExecutor.getExecutor(this).execute("answerPlayInvite", playInvite, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                    if (loadingPb != null && !isActivityFinished()) {
                        Toast.makeText(NMeetRequestActivity.this, "Unable to update the play invite. Please try again.", Toast.LENGTH_SHORT).show();
                        loadPlayInvite(playInvite.getObjectId());
                    }
                    return;
                }
                // The UnreadEvent is created only after the status save succeeds. It points back
                // at the invite through associatedObjectId and starts unread.
                final ParseObject unreadEvent = new ParseObject("UnreadEvent");
                unreadEvent.put("event", Constants.BHALERT_TYPE_PLAY_INVITE);
                unreadEvent.put("message", message);
                unreadEvent.put("from", ParseObject.createWithoutData("UserInfo", user.userInfoObjectId));
                unreadEvent.put("fromDog", ParseObject.createWithoutData("DogInfo", user.dog1InfoObjectId));
                unreadEvent.put("to", otherUserInfo);
                unreadEvent.put("read", false);
                unreadEvent.put("associatedObjectId", playInvite.getObjectId());
                unreadEvent.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            // The push is sent only when the UnreadEvent saved. The analytics
                            // event below is sent either way.
                            PushNotificationUtils.sendPlayInvitePush(message, alertType, otherUserInfo, playInvite, unreadEvent, true, "MEET_REQUEST_ACTION");
                        } else {
                            e.printStackTrace();
                        }
                        MainApplication.sendForAnalysis("PlayInviteAnswered", "Play Invite Answered", Long.toString(System.currentTimeMillis()), "Status", status);
                        // Past this point only the UI is updated, which is skipped if the activity
                        // has gone.
                        if (loadingPb == null || isActivityFinished()) {
                            return;
                        }
                        loadingPb.setVisibility(View.GONE);
                        setResult(Activity.RESULT_OK);
                        // Accepting keeps the screen open and redraws it, which now shows the
                        // arrived/cancel row. Decline, cancel and arrived close it.
                        if (Constants.PLAY_INVITE_ACCEPTED.equals(status)) {
                            showPlayInvite();
                        } else {
                            finish();
                        }
                    }
                });
            }
        });
    }

    public void onBackClicked() {
        finish();
    }
}
