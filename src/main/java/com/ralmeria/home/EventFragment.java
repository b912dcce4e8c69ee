/*
 * Shows events as an expandable list or as photo markers on a Google map, loaded by the
 * "getEvents" cloud function. The Explore and My Events buttons choose which string array fills
 * the option spinner, and the spinner's choice sets eventType and sortBy. Each selection,
 * pull-to-refresh or OK result from the create or detail screens clears the list and markers, then
 * starts a new EventFetcher. The response goes to the list adapter, or to the map for location
 * sorting. In both cases buildAcceptedMap first queries, per event, whether the current user is in
 * its Accepted relation, and feeds those flags and attendee counts back to the adapter.
 */
package com.ralmeria.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.NCreateEventActivity;
import com.ralmeria.NEventDetailActivity;
import com.ralmeria.R;
import com.ralmeria.adapter.EventAdapter;
import com.ralmeria.adapter.NSpinnerAdapter;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.Preferences;
import com.ralmeria.utils.SocialProfileUtil;
import com.ralmeria.utils.UIUtils;
import com.ralmeria.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventFragment extends BaseTabFragment {

	@BindView(R.id.list_rl)				RelativeLayout 	listRl;
	@BindView(R.id.generic_elv)			ExpandableListView 	genericElv;
	@BindView(R.id.empty_tv)			TextView		emptyTv;
	@BindView(R.id.loading_pb)			ProgressBar 	loadingPb;

	@BindView(R.id.map_rl)				RelativeLayout 	mapRl;

	@BindView(R.id.option_spinner)		Spinner 		optionSpinner;
	private NSpinnerAdapter filterTypeAdapter;

	@BindView(R.id.invite_count_btn)	Button 			inviteCountBtn;
	@BindView(R.id.explore_btn)			Button 			exploreBtn;
	@BindView(R.id.my_event_btn)		Button 			myEventBtn;
	@BindView(R.id.add_event_ll)		LinearLayout	addEventLl;
	@BindView(R.id.lock_iv)				ImageView		lockIv;
	@BindView(R.id.pull_refresh_srl)	SwipeRefreshLayout pullRefreshSrl;

	private View pageLoaderView;
	private Handler handler = new Handler();

	private EventAdapter eventAdapter;

	private User user;

	/**
	 * Defaults match the first Explore option: explore events sorted by date.
	 */
	private EventType eventType	= EventType.explore;
	private SortBy sortBy		= SortBy.date;

	private ImageLoader	imageLoader;

	/**
	 * Decides whether the spinner uses the Explore or the My Events options array, and so how a
	 * spinner position maps to eventType and sortBy.
	 */
	private int selBtnId = R.id.explore_btn;

	private ArrayList<Button> filterTypesButtons = new ArrayList<Button>();

	/**
	 * Both maps are keyed by event objectId; an entry in acceptedAttendees lets buildAcceptedMap
	 * skip the relation query for that event.
	 */
	private Map<String, Boolean> acceptedAttendees = new HashMap<String, Boolean>();
	private Map<String, Integer> attendeeCount = new HashMap<String, Integer>();

	/**
	 * Counts finished relation queries in the current buildAcceptedMap pass, compared against the
	 * batch size to know when checking is done.
	 */
	private int checkedAcceptCount;

	/**
	 * Matches the chosen label against the active array's entries by text, not by position. For
	 * example, the second Explore entry gives explore sorted by location and shows the map, while
	 * the second My Events entry gives hosting sorted by date.
	 */
	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
			boolean isExplore = selBtnId==R.id.explore_btn;
			String[] items = getResources().getStringArray(isExplore ? R.array.event_filter_explore_options
					: R.array.event_filter_my_event_options);
			if(items[0].equalsIgnoreCase(filterTypeAdapter.getItem(position))) {
				if(isExplore) {
					eventType = EventType.explore;
					sortBy = SortBy.date;
				} else {
					eventType = EventType.attending;
					sortBy = SortBy.date;
				}
			} else if (items[1].equalsIgnoreCase(filterTypeAdapter.getItem(position))) {
				if(isExplore) {
					eventType = EventType.explore;
					sortBy = SortBy.location;
				} else {
					eventType = EventType.hosting;
					sortBy = SortBy.date;
				}
			} else if (items[2].equalsIgnoreCase(filterTypeAdapter.getItem(position))
					|| filterTypeAdapter.getItem(position).startsWith(items[2])) {
				eventType = EventType.invited;
				sortBy = SortBy.date;
			}
			// Only location sorting uses the map; INVISIBLE rather than GONE keeps both containers
			// laid out while one is hidden.
			boolean isShowingMap = SortBy.location==sortBy;
			mapRl.setVisibility(isShowingMap ? View.VISIBLE : View.INVISIBLE);
			listRl.setVisibility(isShowingMap ? View.INVISIBLE : View.VISIBLE);
			resetList();
			getEvents();
		}

		@Override public void onNothingSelected(AdapterView<?> adapter) {}
	};

	/**
	 * Holds the latest request so a newer fetch can mark the older one canceled and its late
	 * result is dropped.
	 */
	private EventFetcher eventFetcher = null;

	/**
	 * Map related
	 */
	private GoogleMap googleMap;
	/**
	 * Marker bookkeeping: objectId to marker lets a repeat load move the existing marker, and
	 * marker to event lets a marker tap find its event.
	 */
	private Map<String, Marker> eventMarkers = new HashMap<>();
	private Map<Marker, ParseObject> eventParseObjects = new HashMap<>();
	private Map<Marker, Bitmap> eventBitmaps = new HashMap<>();

	@OnClick(R.id.explore_btn) public void onExploreClicked() {
		filterTypeButtonClicked(R.id.explore_btn);
		MainApplication.sendForAnalysis("EventExplore", "Event Explore List", Long.toString(System.currentTimeMillis()));
	}
	@OnClick(R.id.my_event_btn) public void onMyEventClicked() {
		filterTypeButtonClicked(R.id.my_event_btn);
		MainApplication.sendForAnalysis("EventMyEvent", "Event MyEvent List", Long.toString(System.currentTimeMillis()));
	}
	@OnClick(R.id.add_event_ll) public void onAddEventClicked() {
		// A null id opens the create screen for a new event; an OK result triggers a reload in
		// onActivityResult.
		startActivityForResult(NCreateEventActivity.getIntent(getActivity(), (String) null), NCreateEventActivity.REQ_CODE_CREATE_EVENT_ACTIVITY);
		MainApplication.sendForAnalysis("AddEventTapped", "Add Event Tapped", Long.toString(System.currentTimeMillis()));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.n_event_fragment, container, false);
		// Setting any click listener, even null, makes the root clickable, so taps on empty areas
		// are consumed by this view.
		v.setOnClickListener(null);
		ButterKnife.bind(this, v);

		// The map fragment is added into map_rl and its map arrives asynchronously; until then
		// googleMap is null and showEventsInMap does nothing. The camera moves only for a known
		// location other than (0,0), at zoom 17.
		SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();
		supportMapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override public void onMapReady(GoogleMap googleMap) {
				EventFragment.this.googleMap = googleMap;
				Location location = LocalUser.getInstance().getCurrentLocation();

				boolean validLocation = true;
				if(googleMap == null) {
					validLocation = false;
				} else if(location==null) {
					validLocation = false;
				} else if(location.getLongitude()==0 && location.getLatitude()==0) {
					validLocation = false;
				}
				if(validLocation) {
					LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
					googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 17));
				}
			}
		});
		getChildFragmentManager().beginTransaction().add(R.id.map_rl, supportMapFragment).commit();

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		user = new User(getActivity());
		imageLoader = ImageLoader.getInstance();
		((HomeActivity)getActivity()).setOnNotificationUpdateListener(new HomeActivity.OnNotificationUpdateListener() {
			private int eventInvite = 0;
			@Override public void onNotificationUpdate(int messageCount, int friendRequest, int invite, int event, int vip) {
				if(this.eventInvite != event) {
					this.eventInvite = event;
					int sel = optionSpinner.getSelectedItemPosition();
					setEventOptionAdapter();
					optionSpinner.setSelection(sel);
				}
			}
		});
		NFontLoader.setSofiaRegularTypeface(exploreBtn, myEventBtn, emptyTv);
		initUI();
		// Installs the spinner adapter; this method never calls getEvents itself, so loading comes
		// from the spinner's selection listener.
		filterTypeButtonClicked(R.id.explore_btn);
		// Must come after initUI, which creates the adapter and footer view that resetList uses.
		resetList();

		showIntroDialogIfNeeded();
		showLocationDialogIfNeeded(getActivity(), true);

		// Check social profile if existing.
		SocialProfileUtil.checkSocialProfile(user, true, addEventLl, exploreBtn, myEventBtn);
		// The lock icon is shown only when social functions can't be enabled for this user.
		lockIv.setVisibility(SocialProfileUtil.canEnableSocialFunction(user, getContext()) ? View.GONE : View.VISIBLE);

		MainApplication.sendViewForAnalysis("main.events");
	}

	private void showIntroDialogIfNeeded() {
		// The "WTBEDialog" preference flag makes the welcome dialog appear once; it is set right
		// after showing.
		if(!Preferences.isShown(getActivity(), "WTBEDialog")) {
			OkAlertDialog.show(getActivity(), R.string.Welcome_to_RalmeRia_Events, R.string.See_upcoming_Public_events, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			Preferences.setShown(getActivity(), "WTBEDialog", true);
		}
	}


	public void initUI() {
		pullRefreshSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				resetList();
				getEvents();
			}
		});

		// Clearing first keeps the list at exactly the two buttons if initUI runs again.
		filterTypesButtons.clear();
		filterTypesButtons.add(exploreBtn);
		filterTypesButtons.add(myEventBtn);

		// The footer loader starts hidden; it is added before setAdapter because ListView on older
		// Android versions rejects footers added after an adapter is set.
		pageLoaderView = LayoutInflater.from(getActivity()).inflate(R.layout.n_list_loader, null);
		pageLoaderView.setVisibility(View.GONE);
		NFontLoader.setSofiaRegularTypeface(pageLoaderView.findViewById(R.id.no_more_data_tv));

		optionSpinner.setOnItemSelectedListener(onItemSelectedListener);

		eventAdapter = new EventAdapter(getActivity(), user);
		eventAdapter.setOnChildRowClickListener(new EventAdapter.OnChildRowClickListener() {
			@Override public void onClick(ParseObject eventInfo, int groupPosition, boolean accepted) {
				ParseObject host = eventInfo.getParseObject("Host");
				// The user counts as host when the event's Host objectId equals their
				// userInfoObjectId, ignoring case; a missing Host means not host.
				boolean isHost = host!=null && host.getObjectId().equalsIgnoreCase(user.userInfoObjectId);
				startActivityForResult(NEventDetailActivity.getIntent(getActivity(), eventInfo.getObjectId(),
						isHost, accepted, groupPosition), NEventDetailActivity.REQ_CODE_EVENT_DETAIL_ACTIVITY);
				MainApplication.sendForAnalysis("EventTapped", "Event Tapped", Long.toString(System.currentTimeMillis()));
			}
		});
		genericElv.addFooterView(pageLoaderView);
		genericElv.setAdapter(eventAdapter);
	}

	/**
	 * Clears the list, the accepted cache and every map marker. Each marker is removed from the
	 * map before the maps are cleared, because afterwards nothing still refers to it.
	 */
	private void resetList() {
		emptyTv.setVisibility(View.GONE);
		pageLoaderView.setVisibility(View.GONE);
		eventAdapter.setList(eventType, null, genericElv);
		acceptedAttendees.clear();
		eventAdapter.notifyDataSetChanged();
		for(Marker marker : eventMarkers.values()) {
			marker.remove();
		}
		eventMarkers.clear();
		eventParseObjects.clear();
		eventBitmaps.clear();
	}


	public void filterTypeButtonClicked(int id) {
		// Stored before the activity check so the next spinner rebuild uses this choice even when
		// the fragment is detached now.
		selBtnId = id;
		Utils.log("EventFragment.filterTypeButtonClicked selBtnId="+ selBtnId);
		if(null==getActivity()) {
			return;
		}
		// Only the button whose id matches is highlighted; the others are reset to white with grey
		// text.
		for(Button btn : filterTypesButtons) {
			if(btn.getId() == id) {
				btn.setBackgroundColor(getResources().getColor(R.color.blue_light_bg));
				btn.setTextColor(Color.WHITE);
			} else {
				btn.setBackgroundColor(Color.WHITE);
				btn.setTextColor(getResources().getColor(R.color.darker_grey));
			}
		}
		setEventOptionAdapter();
	}

	/**
	 * Rebuilds the spinner items from the active array. In My Events with 3 pending invites, the
	 * third label becomes its text plus " (3)". The invite count button is hidden when the count
	 * is 0.
	 */
	private void setEventOptionAdapter() {
		if(null==getActivity()) {
			return;
		}
		boolean isExplore = selBtnId==R.id.explore_btn;
		String[] items = getResources().getStringArray(isExplore ? R.array.event_filter_explore_options
				: R.array.event_filter_my_event_options);
		if(getActivity() != null && getActivity() instanceof HomeActivity) {
			int inviteCount = ((HomeActivity) getActivity()).getInviteCount();
			inviteCountBtn.setText(Integer.toString(inviteCount));
			inviteCountBtn.setVisibility(inviteCount > 0 ? View.VISIBLE : View.GONE);
			if (!isExplore && inviteCount > 0) {
				items[2] += " (" + inviteCount + ")";
			}
		}

		filterTypeAdapter = new NSpinnerAdapter(getActivity(), R.layout.n_spinner_layout, items);
		optionSpinner.setAdapter(filterTypeAdapter);
	}

	/**
	 * Cancelling only sets a flag that the old callback checks, so the earlier network call still
	 * runs but its result is ignored.
	 */
	private void getEvents() {
		if(eventFetcher!=null) {
			eventFetcher.setCanceled(true);
		}
		eventFetcher = new EventFetcher();
		eventFetcher.getEvents();
	}

	private class EventFetcher {
		private boolean canceled = false;
		private void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}
		/**
		 * Parameters are read from eventType and sortBy at call time; the enums are sent by name,
		 * for example "explore" and "date". Coordinates are added only for location sorting and
		 * only when a location is known.
		 */
		private void getEvents() {
			loadingPb.setVisibility(View.VISIBLE);
			final long ts = System.currentTimeMillis();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userInfoId", user.userInfoObjectId);
			params.put("type", eventType.toString());
			params.put("sortBy", sortBy.toString());

			if(sortBy == SortBy.location) {
				Location location = LocalUser.getInstance().getCurrentLocation();
				if(location != null) {
					params.put("latitude", location.getLatitude());
					params.put("longitude", location.getLongitude());
				}
			}
			Log.d("EventFragment", "getEvents parameters="+params);
			ParseQueryExecutor.getExecutor(getActivity())
					.execute("getEvents", "getEvents", params, new FunctionCallback<Object>() {
						@Override
						public void done(Object object, ParseException e) {
							// Checked first so a superseded request can't overwrite the list or
							// markers of a newer one.
							if (canceled) {
								return;
							}
							Log.d("FeedFragment", "getFeed took " + (System.currentTimeMillis() - ts) + "ms");
							// Stops when the views are unbound or the fragment is finishing, since
							// the code below touches views and getActivity().
							if(null==loadingPb || isFragmentFinished()) {
								return;
							}
							User.setLastBadgeUpdated(getActivity(), User.LastUpdatedType.Event, new Date().getTime());
							List<ParseObject> list;
							// Any non-list or null response becomes an empty list, which shows the
							// empty message for the current type.
							if (object == null || !(object instanceof List)) {
								list = new ArrayList<ParseObject>();
							} else {
								list = (List<ParseObject>) object;
							}
							// Starts the per-event accepted queries before the list is shown;
							// their callbacks update the adapter later.
							buildAcceptedMap(list);

							loadingPb.setVisibility(View.GONE);
							pullRefreshSrl.setRefreshing(false);
							emptyTv.setVisibility(list.size()<1 ? View.VISIBLE : View.GONE);
							// The empty message depends on the type; explore, the remaining case,
							// gets the generic "no events" text.
							if(eventType == EventType.attending) {
								emptyTv.setText(R.string.You_are_not_attending);
							} else if(eventType == EventType.invited) {
								emptyTv.setText(R.string.You_have_no_pending);
							} else if(eventType == EventType.hosting) {
								emptyTv.setText(R.string.You_arent_hosting);
							} else {
								emptyTv.setText(R.string.No_Events_Found);
							}

							// Location sorting updates only the map; the list adapter keeps the
							// empty list from resetList.
							if(sortBy == SortBy.location) {
								showEventsInMap(list);
							} else {
								eventAdapter.setList(eventType, list, genericElv);
							}
						}
					});
		}
	}

	/**
	 * For each event with no cached flag, queries its Accepted relation for the current user's
	 * objectId; a non-empty result means accepted. The progress bar shows until the counted
	 * callbacks reach the batch size. An empty list starts no queries.
	 */
	private void buildAcceptedMap(final List<ParseObject> events) {
		checkedAcceptCount = 0;
		loadingPb.setVisibility(View.INVISIBLE);

		for(final ParseObject parseObject : events) {
			Boolean isAccepted = acceptedAttendees.get(parseObject.getObjectId());
			if (isAccepted == null) {
				ParseRelation<ParseObject> accepted = parseObject.getRelation("Accepted");
				ParseQuery<ParseObject> query = accepted.getQuery();
				query.whereEqualTo("objectId", user.userInfoObjectId);
				query.findInBackground(new FindCallback<ParseObject>() {
					@Override
					public void done(List<ParseObject> result, ParseException e) {
						// Stops before any view work once the fragment is finishing; the count
						// then stays short for this pass.
						if(isFragmentFinished()) {
							return;
						}
						checkedAcceptCount++;
						boolean finishChecked = checkedAcceptCount==events.size();
						loadingPb.setVisibility(finishChecked ? View.GONE : View.VISIBLE);
						if (e == null) {
							if (result != null && result.size() > 0) {
								acceptedAttendees.put(parseObject.getObjectId(), true);
							} else {
								acceptedAttendees.put(parseObject.getObjectId(), false);
							}
							// The count adds one for the host to the stored acceptedCount, which
							// defaults to 0: an acceptedCount of 4 gives 5.
							attendeeCount.put(parseObject.getObjectId(), ParseUtil.optNumber(parseObject, "acceptedCount", 0)+1);   // host counts as attending
							eventAdapter.setAcceptedAttendees(acceptedAttendees, attendeeCount, finishChecked);
						} else {
							e.printStackTrace();
							eventAdapter.setAcceptedAttendees(acceptedAttendees, attendeeCount, finishChecked);
						}
					}
				});
			}
		}
	}

	/**
	 * Does nothing until the map is ready. A marker is made only for an event that has an "image"
	 * file, a loaded bitmap and a "geoLocation", because the marker is built inside the image-load
	 * callback.
	 */
	private void showEventsInMap(final List<ParseObject> events) {
		if(googleMap == null) {
			return;
		}
		final LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
		for(int i=0 ; i<events.size() ; i++) {
			final ParseObject parseObject = events.get(i);

			ParseFile parseFile = ParseUtil.optParseFile(parseObject, "image");
			if(parseFile != null) {
				imageLoader.loadImage(parseFile.getUrl(), new BHImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						ParseGeoPoint parseGeoPoint = parseObject.getParseGeoPoint("geoLocation");
						if(loadedImage != null && parseGeoPoint != null && getActivity() != null && googleMap != null) {
							Bitmap circularBit = getProfilePictureMarker(loadedImage);
							MarkerOptions markerOptions = new MarkerOptions();
							LatLng latLng = new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude());
							markerOptions.position(latLng);
							markerOptions.icon(BitmapDescriptorFactory.fromBitmap(circularBit));
							// A marker already made for this objectId is moved instead of
							// duplicated, keeping one marker per event.
							if(eventMarkers.get(parseObject.getObjectId()) == null) {
								Marker marker = googleMap.addMarker(markerOptions);
								eventMarkers.put(parseObject.getObjectId(), marker);
								eventParseObjects.put(marker, parseObject);
								eventBitmaps.put(marker, circularBit);
							} else {
								eventMarkers.get(parseObject.getObjectId()).setPosition(
										new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude()));
							}
							// The bounds builder is shared by every image callback, so it collects
							// the positions of all markers placed so far.
							latLngBounds.include(latLng);

							// Debounce camera moves while marker images keep arriving
							handler.removeCallbacksAndMessages(null);
							// Each new marker resets the 500 ms timer; the camera fits all
							// collected positions, with 15 px padding, once images stop arriving
							// for half a second.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), 15));
								}
							}, 500);
						}
					}
				});
			}
		}

		// Only markers registered in eventParseObjects open the detail screen. Returning false
		// lets the map also run its default marker-click behavior.
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				final ParseObject parseObject = eventParseObjects.get(marker);
				if(parseObject!=null) {
					ParseObject host = parseObject.getParseObject("Host");
					boolean accepted = eventAdapter.isAcceptedByMe(parseObject);
					int count = eventAdapter.getAttendeeCount(parseObject);
					boolean isHost = host!=null && host.getObjectId().equalsIgnoreCase(user.userInfoObjectId);
					startActivityForResult(NEventDetailActivity.getIntent(getActivity(), parseObject.getObjectId(),
							isHost, accepted, count), NEventDetailActivity.REQ_CODE_EVENT_DETAIL_ACTIVITY);
					MainApplication.sendForAnalysis("EventTapped", "Event Tapped", Long.toString(System.currentTimeMillis()));
				}
				return false;
			}
		});
	}

	/**
	 * Scales the photo to 75% of the blank marker's size, crops it to a circle and draws it
	 * centered horizontally, 10 px from the top. If the circle keeps the 75 px width of a 100 px
	 * marker, x is (100 - 75) / 2 = 12.
	 */
	public Bitmap getProfilePictureMarker(Bitmap loadedImage) {
		Bitmap marker = loadEmptyMarker();
		Bitmap circularBit = UIUtils.getCircularBitmap(Bitmap.createScaledBitmap(loadedImage, (int)(marker.getWidth() *0.75f),
				(int)(marker.getHeight() *0.75f), false));
		int x = (marker.getWidth() - circularBit.getWidth())/2;
		Canvas canvas = new Canvas(marker);
		canvas.drawBitmap(circularBit, x, 10, new Paint());
		return marker;
	}

	/**
	 * Decodes a new mutable copy on each call, so drawing one event's photo into it never changes
	 * another marker's icon.
	 */
	public Bitmap loadEmptyMarker() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		return BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_blue2x, options);
	}



	/**
	 * An OK result from the create screen or the detail screen reloads the current filter from
	 * scratch.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == NCreateEventActivity.REQ_CODE_CREATE_EVENT_ACTIVITY && resultCode==Activity.RESULT_OK) {
			resetList();
			getEvents();
		} else if(requestCode == NEventDetailActivity.REQ_CODE_EVENT_DETAIL_ACTIVITY && resultCode==Activity.RESULT_OK) {
			resetList();
			getEvents();
		}
	}

	/**
	 * Names are sent as the "type" parameter and choose the empty-list message.
	 */
	public enum EventType {
		explore,
		invited,
		attending,
		hosting,
	}

	/**
	 * location switches the display to the map and adds the user's coordinates to the request.
	 */
	public enum SortBy {
		date,
		location,
	}
}
