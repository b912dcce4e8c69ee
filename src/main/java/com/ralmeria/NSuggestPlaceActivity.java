/*
 * Lets the user propose a different meeting point for an existing play invite by panning a map
 * under a crosshair. onCreate reads the invite id, loads the invite with its related users and
 * dogs, and fetches the map asynchronously. Navigation is drawn only once both the map and the
 * invite are present. Every camera move records the map centre as the suggested point and
 * reverse-geocodes it on a worker thread, then redraws the markers on the UI thread. The go button
 * re-fetches the invite and saves the new point with status "suggested", then saves an UnreadEvent
 * and pushes a notification to the invite's sender. Each of these steps starts inside the previous
 * step's success callback.
 */
package com.ralmeria;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.notifications.PushNotificationUtils;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;
import java.util.Locale;

public class NSuggestPlaceActivity extends NBaseNotiActivity
{
	public static final int REQ_CODE_SUGGEST_PLACE_ACTIVITY = 1021;
	@BindView(R.id.title_tv) TextView titleTv;
	@BindView(R.id.go_tv) TextView goTv;
	@BindView(R.id.loading_pb) ProgressBar loadingPb;
	@BindView(R.id.cross_hair_iv) ImageView crossHairIv;
	/**
	 * Created on the first showProgressDialog call and reused afterwards.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Comes from the intent extra; onCreate finishes the activity when it is missing or empty.
	 */
	private String playInviteObjectId;
	/**
	 * Stays null until the map fragment reports ready, and initNavigation dereferences it without
	 * a check.
	 */
	private GoogleMap suggestGm;
	/**
	 * Stays null until loadData or the fallback fetch in onGoClicked succeeds; onGoClicked writes
	 * the new point into this instance.
	 */
	private ParseObject playInvite;
	/**
	 * Holds the last camera target and stays null until the camera first moves, so a submit is
	 * refused before any pan.
	 */
	private LatLng suggestedLatLng;

	@Override
	 public void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.n_suggest_place_activity);
		 // Binding is rooted at container_ll, so every bound view and click target must sit inside
		 // that layout.
		 ButterKnife.bind(this, findViewById(R.id.container_ll));

		 playInviteObjectId = getIntent().getStringExtra("playInviteObjectId");
		 Utils.log("NSuggestPlaceActivity.onCreate playInviteObjectId=" + playInviteObjectId);
		 // Stops before the fonts, the map or the query are touched, so none of the later code
		 // runs without an id.
		 if(TextUtils.isEmpty(playInviteObjectId))
		 {
			 Toast.makeText(this, "Invalid play invite", Toast.LENGTH_SHORT).show();
			 finish();
			 return;
		 }

		 NFontLoader.setSofiaSemiBoldTypeface(titleTv);
		 NFontLoader.setSofiaMediumTypeface(goTv);

		((MapFragment) getFragmentManager().findFragmentById(R.id.suggest_gm)).getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				// Stores the map and draws on it if the invite has already arrived. Otherwise the
				// loadData callback draws on it once the invite arrives.
				suggestGm = googleMap;
				if(playInvite != null)
					initNavigation(true);
			}
		});

		loadData(playInviteObjectId);
	 }

	/**
	 * The extra key must match the one onCreate reads.
	 */
	public static Intent getIntent(Context context, String playInviteObjectId)
	{
		Intent intent = new Intent(context, NSuggestPlaceActivity.class);
		intent.putExtra("playInviteObjectId", playInviteObjectId);
		return intent;
	}

	private void loadData(String playInviteObjectId)
	{
		// The go button stays hidden until the load finishes, which keeps it from submitting
		// against a missing invite.
		loadingPb.setVisibility(View.VISIBLE);
		goTv.setVisibility(View.INVISIBLE);
		ParseQuery<ParseObject> query = ParseQuery.getQuery("PlayInvite");
		query.include("from");
		query.include("fromDog");
		query.include("meetPoi");
		query.include("to");
		query.include("toDog");
		// The include calls bring the related users, dogs and meetPoi back in the same fetch.
		query.getInBackground(playInviteObjectId, new GetCallback<ParseObject>()
		{
			public void done(ParseObject result, ParseException e)
			{
				// The callback can fire after the user has left, so it returns before touching any
				// views.
				if(isActivityFinished())
					return;

				loadingPb.setVisibility(View.GONE);
				goTv.setVisibility(View.VISIBLE);

				if(e == null)
				{
					playInvite = result;
					// initNavigation needs both the invite and the map, so it runs here only when
					// the map is already ready.
					if(suggestGm != null)
						initNavigation(true);
				}
				else
					e.printStackTrace();
			}
		});
	}

	/**
	 * Clears every marker and re-adds the invite's meet point, re-registering the camera listener
	 * on each call. doCenter is true on first load and false when probeAddress redraws. A redraw
	 * therefore never moves the camera, which would fire another camera change.
	 */
	public void initNavigation(boolean doCenter)
	{
		suggestGm.clear();
		// setMyLocationEnabled throws SecurityException without location permission. Catching it
		// lets the map work without the blue-dot layer.
		try
		{
			suggestGm.setMyLocationEnabled(true);
		}
		catch(SecurityException ex)
		{
			ex.printStackTrace();
		}

		suggestGm.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
		{
			@Override
			public void onCameraChange(CameraPosition cameraPosition)
			{
				suggestedLatLng = cameraPosition.target;
				probeAddress(suggestedLatLng);
			}
		});

		// Assumes the invite already has a meetUpPoint; a missing one would make the next line
		// throw.
		ParseGeoPoint meetPoint = playInvite.getParseGeoPoint("meetUpPoint");
		LatLng meetLatLng = new LatLng(meetPoint.getLatitude(), meetPoint.getLongitude());
		MarkerOptions markerOptions = new MarkerOptions()
			.position(meetLatLng);
		suggestGm.addMarker(markerOptions);

		// Zoom 15 frames roughly street level around the current meet point.
		if(doCenter)
			suggestGm.animateCamera(CameraUpdateFactory.newLatLngZoom(meetLatLng, 15));
	}

	@OnClick(R.id.back_ib)
	public void onBackClicked()
	{
		finish();
	}

	@OnClick(R.id.go_tv)
	public void onGoClicked()
	{
		// If the invite is not loaded yet, it is fetched and this method re-enters itself. The
		// re-entry happens only while titleTv is still bound, and unbind sets it to null.
		if(playInvite == null)
		{
			ParseQueryExecutor.getExecutor(this).execute("onGoClicked.playInvite", "PlayInvite", playInviteObjectId, new GetCallback<ParseObject>()
			{
				@Override
				public void done(ParseObject parseObject, ParseException e)
				{
					if(e == null)
					{
						playInvite = parseObject;
						if(titleTv != null)
							onGoClicked();
					}
					else
					{
						e.printStackTrace();
						Toast.makeText(NSuggestPlaceActivity.this, "Could not load play invite", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return;
		}

		// Both the visible crosshair and a recorded camera target are required before anything is
		// sent.
		if(crossHairIv.getVisibility() !=  View.VISIBLE || suggestedLatLng == null)
		{
			Toast.makeText(this, "Please suggest a place", Toast.LENGTH_SHORT).show();
			return;
		}

		showProgressDialog("Suggesting a place...");

		ParseQuery<ParseObject> query = ParseQuery.getQuery("PlayInvite");
		query.include("fromDog");
		query.include("toDog");
		query.include("from");
		query.include("to");
		query.getInBackground(playInvite.getObjectId(), new GetCallback<ParseObject>()
		{
			@Override
			public void done(final ParseObject playInviteNew, ParseException e)
			{
				Utils.log("PlayInvite fetched e=" + e);
				if(e == null)
				{
					if(playInviteNew != null)
					{
						final Dog toDog = (Dog) playInviteNew.getParseObject("toDog");
						// The status and meetUpPoint changes stay local until saveInBackground
						// below succeeds.
						playInvite.put("status", "suggested");
						playInvite.put("meetUpPoint", new ParseGeoPoint(suggestedLatLng.latitude, suggestedLatLng.longitude));

						playInvite.saveInBackground(new SaveCallback()
						{
							@Override
							public void done(ParseException e)
							{
								Utils.log("PlayInvite saved e=" + e);
								if(e == null)
								{
									final String playInviteMessage = toDog.getName() + " suggested a place for a play date.";
									final ParseObject unreadEvent = new ParseObject("UnreadEvent");
									unreadEvent.put("event", "BHALERT_TYPE_PLAY_INVITE");
									unreadEvent.put("message", playInviteMessage);
									// The event goes from the current user to the user who sent
									// the original invite.
									unreadEvent.put("from", LocalUser.getInstance().getUserInfo());
									unreadEvent.put("to", playInviteNew.getParseObject("from"));
									unreadEvent.put("read", false);
									unreadEvent.put("associatedObjectId", playInvite.getObjectId());
									unreadEvent.saveInBackground(new SaveCallback()
									{
										@Override
										public void done(ParseException e)
										{
											// Analytics are sent and the dialog is hidden whether
											// or not the event save failed.
											MainApplication.sendForAnalysis("DifferentPointSuggested",  "Different Point Suggested" , Long.toString(System.currentTimeMillis()));
											hideProgressDialog();
											if(e == null)
											{
												// The push is sent only after both the invite and
												// the event have saved.
												PushNotificationUtils.sendPlayInvitePush(playInviteMessage, "play_invite_request", playInviteNew.getParseObject("from"), playInvite, unreadEvent, true, "MEET_REQUEST_ACTION");
												OkAlertDialog.show(NSuggestPlaceActivity.this, 0, R.string.Place_suggested, new View.OnClickListener()
												{
													@Override
													public void onClick(View view)
													{
														Intent intent = NMeetRequestActivity.getIntent(view.getContext(), playInvite.getObjectId());
														// CLEAR_TOP returns to an existing meet request
														// screen in the stack instead of stacking another
														// one.
														intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														startActivity(intent);
														finish();
													}
												});
										 	}
											else
											{
												e.printStackTrace();
												Toast.makeText(NSuggestPlaceActivity.this, "Could not notify about the suggested place", Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
								else
								{
									e.printStackTrace();
									hideProgressDialog();
								}
							}
						});
					}
				}
				else
				{
					e.printStackTrace();
					hideProgressDialog();
				}
			}
		});
	}

	/**
	 * Updates the message on the existing dialog and shows it only if it is hidden, so repeated
	 * calls never stack dialogs.
	 */
	private void showProgressDialog(String message)
	{
		if(progressDialog == null)
			progressDialog = new ProgressDialog(this);

		progressDialog.setMessage(message);
		if(! progressDialog.isShowing())
			progressDialog.show();
	}

	private void hideProgressDialog()
	{
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Geocoder.getFromLocation blocks, so each camera change starts its own thread. Results are
	 * posted back through goTv to the UI thread.
	 */
	private void probeAddress(final LatLng latLng)
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Geocoder geocoder;
				List<Address> addresses;
				geocoder = new Geocoder(goTv.getContext(), Locale.getDefault());
				try
				{
					addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1); // at most one result

					// Marker changes happen only when the geocoder found at least one address.
					if(addresses != null && addresses.size() > 0 && goTv != null)
					{
						final Address address = addresses.get(0);

						goTv.post(new Runnable()
						{
							@Override
							public void run()
							{
								String streetAddress = "";
								// The i < 1 bound keeps only the first address line. For lines "1
								// Main St" and "Springfield", the result is "1 Main St".
								for(int i=0; address.getAddressLine(i) != null && i < 1; i++)
									streetAddress += address.getAddressLine(i);

								Utils.log("street=" + streetAddress);
								// Redrawing first clears the previous suggestion marker, so only
								// the newest labelled marker is shown, and the camera is not
								// recentred.
								initNavigation(false);
								MarkerOptions markerOptions = new MarkerOptions()
										.position(latLng)
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_invisible))
										.title(streetAddress);
								// The marker uses an ic_invisible icon, so the visible result is
								// the info window with the street text at the crosshair point.
								suggestGm.addMarker(markerOptions).showInfoWindow();
							}
						});

					}
				}
				catch(Exception e)
				{
					e.printStackTrace(); // getFromLocation() may sometimes fail
				}
			}
		});

		thread.start();
	}
}
