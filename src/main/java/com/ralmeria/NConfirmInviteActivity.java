/*
 * Shows a map for picking where a play invitation to another user's dog should take place, and
 * sends that invitation through a Parse cloud function. onCreate checks the extras written by
 * getIntent, then starts the map load and the local user load side by side. Once the user is
 * loaded, loadData looks for a point of interest near the given coordinates and passes either its
 * location or the raw coordinates to initNavigation. initNavigation stores the chosen point in
 * midpointPgp and, once the map exists, marks it and watches camera moves; after a 500 ms pause
 * each move reverse-geocodes the camera centre and makes it the new chosen point. Tapping
 * invite_tv runs onInviteClickedNew, which sends midpointPgp and the optional point-of-interest
 * id, then closes with RESULT_OK after the user confirms the success dialog.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.LocalUser;
import com.ralmeria.model.PointOfInterest;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NConfirmInviteActivity extends NBaseNotiActivity {
    public static final int REQ_CODE_CONFIRM_INVITE_ACTIVITY = 1027;

    @BindView(R.id.title_tv) TextView titleTv;
    @BindView(R.id.invite_tv) TextView inviteTv;
    @BindView(R.id.loading_pb) ProgressBar loadingPb;
    @BindView(R.id.cross_hair_iv) ImageView crossHairIv;

    private GoogleMap suggestGm;
    private String receiverDogObjectId;
    private User user;
    private String receiverUserObjectId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.n_confirm_invite_activity);

        // Binds the annotated fields and click handlers relative to container_ll, so title_tv,
        // invite_tv, loading_pb, cross_hair_iv and back_ib must all sit inside that container or
        // the required lookups throw.
        ButterKnife.bind(this, findViewById(R.id.container_ll));

        // Missing coordinate extras default to 0, which the check below treats as no location.
        final double latitude = getIntent().getDoubleExtra("latitude", 0);
        final double longitude = getIntent().getDoubleExtra("longitude", 0);
        receiverDogObjectId = getIntent().getStringExtra("receiverDogObjectId");
        receiverUserObjectId = getIntent().getStringExtra("receiverUserObjectId");

        Utils.log("NConfirmInviteActivity.onCreate latitude=" + latitude + ", latitude=" + latitude + ", receiverDogObjectId" + receiverDogObjectId);

        // && binds tighter than ||, so this rejects only when both coordinates are exactly 0 or
        // the receiver dog id is empty; for example latitude 0, longitude 12.5 with a dog id
        // passes. The receiver user id is not checked.
        if (0 == latitude && 0 == longitude || TextUtils.isEmpty(receiverDogObjectId)) {
            Toast.makeText(this, "Invalid confirm location or receiver", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaMediumTypeface(inviteTv);

        user = new User(this);

        final MapFragment suggestMf = (MapFragment) getFragmentManager().findFragmentById(R.id.suggest_gm);
        // The map and the user data load independently and meet through midpointPgp, so the point
        // is drawn once both are available, whichever finishes first.
        suggestMf.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                suggestGm = googleMap;
                // If loadData already picked a point before the map was ready, initNavigation only
                // stored it, so it is replayed here.
                if (midpointPgp != null) {
                    initNavigation(midpointPgp, true);
                }
            }
        });

        // The invite view stays hidden, and so cannot be tapped, until loadData succeeds; by then
        // midpointPgp has been set, which both invite methods read.
        loadingPb.setVisibility(View.VISIBLE);
        inviteTv.setVisibility(View.INVISIBLE);

        LocalUser.getInstance().loadUserInfo(user, new LocalUser.UserInfoListener() {
            @Override
            public void onUserInfoLoaded(ParseObject user, ParseException e) {
                // The loaded user and any error are ignored and the lookup starts either way; the
                // invite later reads the sender ids from the User built above.
                loadData(new ParseGeoPoint(latitude, longitude));
            }
        });
    }

    /**
     * Builds the launch intent; its extra keys must match the ones read in onCreate.
     */
    public static Intent getIntent(Context context, double latitude, double longitude, String receiverDogObjectId, String receiverUserObjectId) {
        Intent intent = new Intent(context, NConfirmInviteActivity.class);

        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("receiverDogObjectId", receiverDogObjectId);
        intent.putExtra("receiverUserObjectId", receiverUserObjectId);

        return intent;
    }

    /**
     * Fetches at most one PointOfInterest within 0.1524 km of the given point and uses its
     * GeoLocation instead of the raw point when one is found.
     */
    private void loadData(final ParseGeoPoint midpointGp) {
        ParseQuery<PointOfInterest> poiPq = new ParseQuery<PointOfInterest>("PointofIntrest");
        double limit = 0.1524;
        poiPq.whereWithinKilometers("GeoLocation", midpointGp, limit);
        poiPq.getFirstInBackground(new GetCallback<PointOfInterest>() {
            @Override
            public void done(PointOfInterest result, ParseException e) {
                // OBJECT_NOT_FOUND means no point of interest is near and is handled as success
                // with the raw point; any other error is only printed, leaving the spinner visible
                // and the invite view hidden.
                if (null == e || e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    if (isActivityFinished()) return;

                    // pointOfInterest is set only here; its object id, or an empty string, is sent
                    // with the invite.
                    pointOfInterest = null == e ? result : null;

                    loadingPb.setVisibility(View.GONE);
                    inviteTv.setVisibility(View.VISIBLE);

                    ParseGeoPoint parseGeoPoint;
                    if (null == pointOfInterest) {
                        parseGeoPoint = midpointGp;
                    } else {
                        parseGeoPoint = pointOfInterest.getParseGeoPoint("GeoLocation");
                    }
                    initNavigation(parseGeoPoint, true);
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    private PointOfInterest pointOfInterest;
    private ParseGeoPoint midpointPgp;
    /**
     * Records the point first, so it is kept even while the map is not ready and is available to
     * onMapReady and the invite methods. With a map, it clears every marker, registers the camera
     * listener again, drops a marker and, when animate is true, moves the camera to zoom 15 on the
     * point.
     */
    public void initNavigation(ParseGeoPoint parseGeoPoint, boolean animate) {
        midpointPgp = parseGeoPoint;
        if (suggestGm == null) {
            return; // the map is not ready yet: onMapReady draws the point
        }

        suggestGm.clear();
        suggestGm.setMyLocationEnabled(true);
        suggestGm.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The delayed lookup reads this field when it runs, so only the centre at the last
                // move is geocoded.
                suggestedLatLng = cameraPosition.target;

                // Look up the address only once the camera has stopped moving
                handler.removeCallbacksAndMessages(null);
                // Example: moves at 0 ms and 300 ms each cancel and repost, so one lookup runs at
                // 800 ms, 500 ms after the last move.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        probeAddress(suggestedLatLng);
                    }
                }, 500);
            }
        });

        // Seeds suggestedLatLng so it matches the drawn point before any camera move.
        suggestedLatLng = new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude());

        MarkerOptions mo = new MarkerOptions();
        mo.position(suggestedLatLng);
        suggestGm.addMarker(mo);

        // probeAddress passes false, because the camera is already at the point it reports.
        if (animate) {
            suggestGm.animateCamera(CameraUpdateFactory.newLatLngZoom(suggestedLatLng, 15));
        }
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        finish();
    }

    /**
     * Sends the invite through the profileBtnActions cloud function with actionName
     * send_play_invite, with fewer fields than onInviteClickedNew and no message on failure. It
     * reads midpointPgp, so initNavigation must have run first.
     */
    public void onInviteClicked() {
        showProgressDialog("Sending play invitation...");

        Map<String, Object> params = new HashMap<>();
        params.put("senderDogObjectId", user.dog1InfoObjectId);
        params.put("receiverDogObjectId", receiverDogObjectId);
        params.put("latitude", midpointPgp.getLatitude());
        params.put("longitude", midpointPgp.getLongitude());
        params.put("pointOfInterestId", null == pointOfInterest ? "" : pointOfInterest.getObjectId());
        params.put("actionName", "send_play_invite");

        ParseQueryExecutor.getExecutor(this).execute("onInviteClicked", "profileBtnActions", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                dismissProgressDialog();
                if (null == e) {
                    if (isActivityFinished()) return;

                    // RESULT_OK is set only after the user taps OK on the success dialog, so the
                    // caller learns of the invite when this screen closes.
                    OkAlertDialog.show(NConfirmInviteActivity.this, 0, R.string.Play_invite_request_sent, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    e.printStackTrace();
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Sends the sender user, dog and dog name, both receiver ids, the point-of-interest id or an
     * empty string, and the coordinates of midpointPgp to the sendPlayInvite cloud function.
     */
    @OnClick(R.id.invite_tv)
    public void onInviteClickedNew() {
        showProgressDialog("Sending play invitation...");

        Map<String, Object> params = new HashMap<>();
        params.put("senderUserObjectId", user.userInfoObjectId);
        params.put("senderDogObjectId", user.dog1InfoObjectId);
        params.put("senderDogName", user.dog1Name);
        params.put("receiverUserObjectId", receiverUserObjectId);
        params.put("receiverDogObjectId", receiverDogObjectId);
        params.put("poiId", null == pointOfInterest ? "" : pointOfInterest.getObjectId());
        params.put("latitude", midpointPgp.getLatitude());
        params.put("longitude", midpointPgp.getLongitude());

        ParseQueryExecutor.getExecutor(this).execute("onInviteClicked", "sendPlayInvite", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                dismissProgressDialog();
                if (null == e) {
                    if (isActivityFinished()) return;

                    // Records the event with the current time in milliseconds as its value.
                    MainApplication.sendForAnalysis("PlayInviteSent", "Play Invite Sent", Long.toString(System.currentTimeMillis()));

                    OkAlertDialog.show(NConfirmInviteActivity.this, 0, R.string.Play_invite_request_sent, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    e.printStackTrace();
                    dismissProgressDialog();
                    // The toast is skipped once the activity is finishing.
                    if (!isActivityFinished()) {
                        Toast.makeText(NConfirmInviteActivity.this, "Could not send play invitation", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Created on the main thread when the activity is constructed;
     * removeCallbacksAndMessages(null) clears every pending lookup, which is what limits geocoding
     * to one per pause.
     */
    private Handler handler = new Handler();
    private LatLng suggestedLatLng;
    /**
     * Reverse-geocodes one address on a new thread, because Geocoder.getFromLocation blocks, then
     * posts the map update back to the UI thread through inviteTv.
     */
    private void probeAddress(final LatLng latLng) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(inviteTv.getContext(), Locale.getDefault());
                try {
                    final List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    // A null or empty result leaves the map and the chosen point unchanged.
                    if (null != addresses && addresses.size() > 0 && null != inviteTv) {
                        final Address address = addresses.get(0);
                        inviteTv.post(new Runnable() {
                            @Override
                            public void run() {
                                String street = "";
                                // The i < 1 bound keeps only the first address line; a null first
                                // line leaves street empty.
                                for (int i = 0; null != address.getAddressLine(i) && i < 1; i++) {
                                    street += address.getAddressLine(i);
                                }

                                Utils.log("probeAddress street=" + street + ", latitude=" + latLng.latitude + ", longitude=" + latLng.longitude);

                                // Makes the camera centre the chosen point for the invite without
                                // animating; this also clears the map and adds a plain marker.
                                initNavigation(new ParseGeoPoint(latLng.latitude, latLng.longitude), false);

                                MarkerOptions mo = new MarkerOptions()
                                        .position(latLng)
                                        .title(street);
                                // The untitled marker from initNavigation is cleared again, so
                                // only the titled marker remains with its info window showing the
                                // street.
                                suggestGm.clear();
                                suggestGm.addMarker(mo).showInfoWindow();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private ProgressDialog progressDialog;
    /**
     * Each call creates a new dialog and replaces the reference, so dismissProgressDialog can
     * reach only the latest one.
     */
    private void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(NConfirmInviteActivity.this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog was created or it is already hidden, so repeated calls have no
     * further effect.
     */
    private void dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
