/*
 * Runs the signed-in home screen: a five-tab fragment host, a right-side drawer menu, badge
 * counters filled from server queries, and device location tracking that feeds the nearby-users
 * fetch. onCreate builds the shared user, the drawer and the tabs. onStart registers for push
 * broadcasts, fires the badge queries, builds the location client and asks for location
 * permission, and onStop undoes the receiver, handler work and location updates. Location fixes
 * pass from the fused provider through handleLocationChange, which handles at most one fix every
 * three minutes, saves the position and then lowers the request rate. Every delayed task (the
 * nine-minute nearby poll, the proximity notification, the notification query) runs on the one
 * main-thread Handler, so clearing it in onStop cancels them all.
 */
package com.ralmeria.home;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTabHost;

import com.ralmeria.LostFoundActivity;
import com.ralmeria.MessagesActivity;
import com.ralmeria.MyFullProfileActivity;
import com.ralmeria.NBaseActivity;
import com.ralmeria.NBaseLocActivity;
import com.ralmeria.NDailyMatchesActivity;
import com.ralmeria.NInviteActivity;
import com.ralmeria.NMyPackActivity;
import com.ralmeria.NPackRequestsActivity;
import com.ralmeria.NPlayInviteActivity;
import com.ralmeria.NSettingsActivity;
import com.ralmeria.R;
import com.ralmeria.WagsActivity;
import com.ralmeria.WeeklyDealsActivity;
import com.ralmeria.adapter.MenuListAdapter;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.HomeNotiUtil;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.NearbyUserFetcher;
import com.ralmeria.utils.OKCancelDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.Preferences;
import com.ralmeria.utils.SocialProfileUtil;
import com.ralmeria.utils.Utility;
import com.ralmeria.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.navdrawer.SimpleSideDrawer;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.segment.analytics.Analytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the tab-change listener only to re-apply the stored feed badge whenever the current
 * tab changes.
 */
public class HomeActivity extends NBaseActivity implements TabHost.OnTabChangeListener {

    /**
     * Holds the right_menu layout; the menu tab toggles it and the back button closes it before
     * the activity can finish.
     */
    private SimpleSideDrawer mSimpleSideDrawer;
	private FragmentTabHost mTabHost;
	
	private MenuListAdapter mMenuListAdapter;
	/**
	 * Options are matched by their localized label text with equalsIgnoreCase, not by list
	 * position, so reordering the labels in initViews does not change what each one opens. Each
	 * branch that has a badge passes 0 in one slot and -1 in the other six, then launches its
	 * screen and sends an analytics event stamped with the current time in milliseconds.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            // A greyed-out row never opens its screen; it only shows the social confirmation
            // dialog.
            if(mMenuListAdapter.isGreyedOut(position)) {
                SocialProfileUtil.createSocialConfirmationDialog(HomeActivity.this).show();
                return;
            }
			String optionName = mMenuListAdapter.getItem(position);
			if(getString(R.string.Deals).equalsIgnoreCase(optionName)){
				startActivity(WeeklyDealsActivity.getIntent(HomeActivity.this));
				MainApplication.sendForAnalysis("DealsMenuTapped", "Deals Menu Tapped", Long.toString(System.currentTimeMillis()));
			}else if(getString(R.string.Lost_and_Found).equalsIgnoreCase(optionName)){
				mMenuListAdapter.resetNotificationCount(-1, 0, -1, -1, -1, -1, -1);
				startActivity(LostFoundActivity.getIntent(HomeActivity.this));
				MainApplication.sendForAnalysis("LostFoundDogMenuTapped", "Lost Found Dog Menu Tapped", Long.toString(System.currentTimeMillis()));
			}else if(getString(R.string.Daily_Match).equalsIgnoreCase(optionName)){
				mMenuListAdapter.resetNotificationCount(-1, -1, 0, -1, -1, -1, -1);
				NDailyMatchesActivity.showDailyMatch(HomeActivity.this);
				MainApplication.sendForAnalysis("DailyMatchMenuTapped", "Daily Match Menu Tapped", Long.toString(System.currentTimeMillis()));
			}else if(getString(R.string.Wags).equalsIgnoreCase(optionName)){
				mMenuListAdapter.resetNotificationCount(-1, -1, -1, 0, -1, -1, -1);
				startActivity(WagsActivity.getIntent(HomeActivity.this));
				MainApplication.sendForAnalysis("WagMenuTapped", "Wag Menu Tapped", Long.toString(System.currentTimeMillis()));
			}else if(getString(R.string.Messages_Alerts).equalsIgnoreCase(optionName)){
				mMenuListAdapter.resetNotificationCount(-1, -1, -1, -1, 0, -1, -1);
				startActivity(MessagesActivity.getIntent(HomeActivity.this));
				MainApplication.sendForAnalysis("MessageAndAlertMenuTapped", "Message & Alert Menu Tapped", Long.toString(System.currentTimeMillis()));
			}else if(getString(R.string.My_Pack).equalsIgnoreCase(optionName)){
				startActivity(NMyPackActivity.getIntent(HomeActivity.this));
				MainApplication.sendForAnalysis("MyPackMenuTapped", "My Pack Menu Tapped", Long.toString(System.currentTimeMillis()));
			}else if(getString(R.string.Pack_Requests).equalsIgnoreCase(optionName)){
				mMenuListAdapter.resetNotificationCount(-1, -1, -1, -1, -1, -1, 0);
				startActivity(NPackRequestsActivity.getIntent(HomeActivity.this));
				MainApplication.sendForAnalysis("PackRequestMenuTapped", "Pack Request Menu Tapped", Long.toString(System.currentTimeMillis()));
			}
			else if(getString(R.string.Play_Invites).equalsIgnoreCase(optionName)){
				mMenuListAdapter.resetNotificationCount(-1, -1, -1, -1, -1, 0, -1);
				startActivity(NPlayInviteActivity.getIntent(HomeActivity.this));
				MainApplication.sendForAnalysis("PlayInviteMenuTapped", "Play Invite Menu Tapped", Long.toString(System.currentTimeMillis()));
			}else if(getString(R.string.My_Profile).equalsIgnoreCase(optionName)){
				startActivity(MyFullProfileActivity.getIntent(HomeActivity.this));
				MainApplication.sendForAnalysis("MyProfileMenuTapped", "My Profile Menu Tapped", Long.toString(System.currentTimeMillis()));
			}else if(getString(R.string.Invite_Friends).equalsIgnoreCase(optionName)){
				startActivity(NInviteActivity.getIntent(HomeActivity.this));
				MainApplication.sendForAnalysis("InviteMenuTapped", "Invite Menu Tapped", Long.toString(System.currentTimeMillis()));
			}else if(getString(R.string.Settings).equalsIgnoreCase(optionName)){
				startActivity(NSettingsActivity.getIntent(HomeActivity.this));
				MainApplication.sendForAnalysis("SettingsMenuTapped", "Settings Menu Tapped", Long.toString(System.currentTimeMillis()));				
			}
		}
	};
	
    /**
     * Set through setOnNotificationUpdateListener and may be null; getEventBadgeCount is the only
     * caller in this class.
     */
    private OnNotificationUpdateListener onNotificationUpdateListener;
    private TextView nearbyCountTv;
    private TextView feedCountTv;
    private TextView notificationsTv;
    private TextView eventCountTv;
    private HomeNotiUtil homeNotiUtil;
    private User user;
    
    /**
     * Last count delivered by NearbyUserFetcher; stays 0 until the first nearby poll completes.
     */
    private int nearbyCount;
    /**
     * Mirrors the deals count only, as the menu tab badge shows.
     */
    private int notificationsCount;

    /**
     * Reset to false on every onStart and set again by the permission callbacks; onResume checks
     * location settings only while this is true.
     */
    private boolean locationPermitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_activity);
        // The same User object is published through LocalUser so other screens read it;
        // updateLocalUserLocation later changes its coordinates and publishes it again.
        user = new User(this);
        User.setLoggedIn(this, true);
        LocalUser.getInstance().setUser(user);

        // initViews runs before setTabs, so notificationsTv is still null when the menu adapter is
        // built; the null check in onCountChange covers any count change that arrives before the
        // tabs exist.
        initViews();
        setTabs();
        // Needs the panel from home_activity, so it must come after setContentView.
        homeNotiUtil = new HomeNotiUtil(findViewById(R.id.push_notification_panel));

        // With only the default location known, the poll waits; the first real fix then starts it
        // in handleLocationChange, because lastDogPoll is still 0 at that point.
        if (!LocalUser.isDefaultLocation(LocalUser.getInstance().getCurrentLocation())) {
            initNearbyDogPoll();
        }

        Analytics.with(this).screen("Home", "HomeActivity");
    }

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        return intent;
    }

    public HomeNotiUtil getHomeNotiUtil() {
        return homeNotiUtil;
    }

    /**
     * Initialize main views.
     */
    private void initViews() {
        mSimpleSideDrawer = new SimpleSideDrawer(this);
        mSimpleSideDrawer.setRightBehindContentView(R.layout.right_menu);
        View v = mSimpleSideDrawer.findViewById(R.id.place_holder_view);
        // The placeholder is shown only on devices with a navigation bar, and is removed from
        // layout otherwise.
        v.setVisibility(Utility.hasNavigationBar(this) ? View.VISIBLE : View.GONE);
        NFontLoader.setSofiaRegularTypeface((TextView) mSimpleSideDrawer.findViewById(R.id.bark_happy_tv));

        ListView listview = (ListView) mSimpleSideDrawer.findViewById(R.id.genric_lv);
        mMenuListAdapter = new MenuListAdapter(this, new MenuListAdapter.OnNotificationListener() {
            @Override
            public void onCountChange(int dealsCount, int lostFoundCount, int dailyMatchCount,
                                      int wagsCount, int messagesCount, int playInviteCount, int packRequestCount) {
                if(notificationsTv != null) {
                    // The menu tab badge shows the deals count only
                    notificationsCount = dealsCount;
                    notificationsTv.setVisibility(notificationsCount > 0 ? View.VISIBLE : View.GONE);
                    notificationsTv.setText(Integer.toString(notificationsCount));
                }
            }
        });
        listview.setAdapter(mMenuListAdapter);
        // Array order is the on-screen menu order; the click listener looks options up by text, so
        // the two lists need not line up by index.
        mMenuListAdapter.setList(new String[] {
                getString(R.string.Deals),
                getString(R.string.Lost_and_Found),
                getString(R.string.Daily_Match),
                getString(R.string.Wags),
                getString(R.string.Messages_Alerts),
                getString(R.string.My_Pack),
                getString(R.string.Pack_Requests),
                getString(R.string.My_Profile),
                getString(R.string.Invite_Friends),
                getString(R.string.Settings)
        });
        listview.setOnItemClickListener(mOnItemClickListener);

        // The gear icon opens the same screen and sends the same analytics event as the Settings
        // row.
        mSimpleSideDrawer.findViewById(R.id.setting_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(NSettingsActivity.getIntent(HomeActivity.this));
                MainApplication.sendForAnalysis("SettingsMenuTapped", "Settings Menu Tapped", Long.toString(System.currentTimeMillis()));
            }
        });
        TextView versionTv = (TextView) mSimpleSideDrawer.findViewById(R.id.app_version_tv);
        NFontLoader.setSofiaRegularTypeface(versionTv);
        versionTv.setText("Version "+getAppVersion(this));

        // Runs last, after the drawer is fully built.
        showShareProfileFbDialogIfNotShown();
    }
    
    public int getNearbyCount() {
    	return nearbyCount;
    }

    /**
     * Sets up tabs
     */
    private void setTabs() {
        View tabNews = getLayoutInflater().inflate(R.layout.tab_news_background, null);
        View tabFeed = getLayoutInflater().inflate(R.layout.tab_feed_background, null);
        View tabNearBy = getLayoutInflater().inflate(R.layout.tab_near_by_background, null);
        View tabMap = getLayoutInflater().inflate(R.layout.tab_map_background, null);
        View tabEvent = getLayoutInflater().inflate(R.layout.tab_event_background, null);
        View tabMenu = getLayoutInflater().inflate(R.layout.tab_menu_background, null);

        // Each tab layout reuses the id notifications_tv, so every badge is looked up inside its
        // own inflated view to get four distinct TextViews.
        feedCountTv = (TextView) tabFeed.findViewById(R.id.notifications_tv);
        nearbyCountTv = (TextView) tabNearBy.findViewById(R.id.notifications_tv);
        eventCountTv = (TextView) tabEvent.findViewById(R.id.notifications_tv);
        notificationsTv = (TextView) tabMenu.findViewById(R.id.notifications_tv);

        NFontLoader.setSofiaRegularTypeface(nearbyCountTv, notificationsTv,
                tabNews.findViewById(R.id.title_tv),
                tabFeed.findViewById(R.id.title_tv),
                tabNearBy.findViewById(R.id.title_tv),
                tabMap.findViewById(R.id.title_tv),
                tabEvent.findViewById(R.id.title_tv),
                tabMenu.findViewById(R.id.title_tv));

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must precede addTab; the fragments are placed into the android.R.id.tabcontent
        // container.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(tabFeed), NewsFeedFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(tabNearBy), NearByLSFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator(tabMap), GMapFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator(tabEvent), EventFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("tab5").setIndicator(tabMenu), MenuFragment.class, null);
		// Index 4 is the fifth tab, the menu. It is made non-clickable and its touch listener
		// returns true, which consumes every event, so the tab never becomes current. Only
		// ACTION_UP toggles the drawer, but sendViewForAnalysis runs for each touch event
		// delivered, down and move included.
		mTabHost.getTabWidget().getChildTabViewAt(4).setClickable(false);
		mTabHost.getTabWidget().getChildTabViewAt(4).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					mSimpleSideDrawer.toggleRightDrawer();
					MainApplication.sendForAnalysis("SettingsOpen", "Settings Open", Long.toString(System.currentTimeMillis()));
				}
				MainApplication.sendViewForAnalysis("main.menu");
				return true;
			}
		});
        mTabHost.setOnTabChangedListener(this);
    }

    public FragmentTabHost getTabHost() {
        return mTabHost;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Re-applies the last value passed to updateFeedCount, so the feed badge shows the same
        // count after any tab switch.
        updateFeedCount(feedCount);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; the activity finishes only when the drawer is already
        // closed.
        if (mSimpleSideDrawer.isClosed()) {
            finish();
        } else {
            mSimpleSideDrawer.closeRightSide();
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();

        // Catches push broadcasts while the screen is visible; priority 2 places this receiver
        // ahead of lower-priority receivers when the broadcast is ordered.
        IntentFilter iFilter = new IntentFilter("com.parse.push.intent.RECEIVE");
        iFilter.setPriority(2);
        registerReceiver(pushNotificationReceiver, iFilter);

        // Clears all pending work before rescheduling, so only one nearby-poll chain stays alive.
        // Example: the last poll ran 4 minutes ago, so elapsed is 240000 and the next poll waits
        // 540000 - 240000 = 300000 ms; after 12 minutes away the delay clamps to 0 and the poll
        // runs at once.
        mHandler.removeCallbacksAndMessages(null);
        if (lastDogPoll > 0) {
            long elapsed = System.currentTimeMillis() - lastDogPoll;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initNearbyDogPoll();
                }
            }, Math.max(0, 9 * 60 * 1000 - elapsed));
        }
        // The proximity notification is sent 1.5 seconds after the screen starts.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                homeNotiUtil.sendProximityNotification(user);
            }
        }, 1500);

        // These are one-shot queries, so badge counts refresh each time the screen becomes
        // visible.
        initNotificationPoll();
        getEventBadgeCount();
        getLostFoundBadgeCount();
        getDealBadgeCount();

        // A new client is built on every start because onStop disconnects the old one.
        connectGoogleApiClient();
        locationPermitted = false;
        // The result arrives through onPermissionGranted or onPermissionDenied.
        checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.RalmeRia_needs_location_permission, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once a real location is known, any "detecting location" progress dialog left from a
        // settings check is closed.
        if (!LocalUser.isDefaultLocation(LocalUser.getInstance().getCurrentLocation())) {
            dismissDialog();
        }
        // The settings check needs the permission first; without it, nothing is requested here.
        if (locationPermitted) {
            checkLocationSettings();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two must stay balanced.
        unregisterReceiver(pushNotificationReceiver);
        // Cancels the nearby poll chain, the proximity notification and any queued notification
        // query; onStart schedules them again.
        mHandler.removeCallbacksAndMessages(null);

        // Updates are removed only while the client is connected, then the client is disconnected
        // in every case.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
            }
            googleApiClient.disconnect();
        }
    }

    /**
     * One request object is shared by the settings check, the update registration and
     * slowDownLocationRefresh, which changes its intervals in place.
     */
    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;

    private void connectGoogleApiClient(){

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {

                        // The last known location can be null; handleLocationChange ignores null,
                        // so the screen then waits for the first update.
                        @SuppressWarnings("MissingPermission") Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                        handleLocationChange(lastLocation);
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Toast.makeText(HomeActivity.this, "Location detection suspended.", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Toast.makeText(HomeActivity.this, "Failed to detect location.", Toast.LENGTH_SHORT).show();
                    }
                })
                .addApi(LocationServices.API)
                .build();

        // Each new client starts at 10 s / 5 s and balanced accuracy, and slowedDownRate is reset
        // so the request can be slowed again after the first handled fix.
        locationRequest = new LocationRequest();
        slowedDownRate = false;
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Connects asynchronously; onConnected or onConnectionFailed reports the outcome.
        googleApiClient.connect();
    }

    @Override
    public void onPermissionGranted(String permission, Object tag) {
        super.onPermissionGranted(permission, tag);
        // Only records the grant; onResume acts on it.
        locationPermitted = true;
    }

    @Override
    public void onPermissionDenied(String permission, Object tag) {
        super.onPermissionDenied(permission, tag);
        // A denied location permission closes every activity.
        locationPermitted = false;
        NBaseActivity.finishAllActivities();
    }

    private void checkLocationSettings() {
        // The settings result arrives asynchronously in resultCallback; updates are only requested
        // there, after settings succeed.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(resultCallback);
    }

    /**
     * Passed to showWhyLocationDialog and cleared on SUCCESS. If a later check again reports
     * RESOLUTION_REQUIRED while it is still set, the app closes instead of asking again.
     */
    private AtomicBoolean resolutionDialogShown = new AtomicBoolean(false);

    private ResultCallback resultCallback = new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(LocationSettingsResult locationSettingsResult) {
            final Status status = locationSettingsResult.getStatus();
            switch (status.getStatusCode()) {
                // Updates are requested only with a connected client and the coarse-location
                // permission granted; otherwise this result changes nothing but the flag.
                case LocationSettingsStatusCodes.SUCCESS:
                    resolutionDialogShown.set(false);
                    if (googleApiClient != null && googleApiClient.isConnected()) {
                        if(isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
                        }
                    }
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // An indeterminate, non-cancelable progress dialog is created only if none is
                    // showing, so repeated checks reuse the same one.
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog = ProgressDialog.show(HomeActivity.this, null, getString(R.string.Detecting_location), true, false);
                    }

                    // Resolution Dialog Shown
                    if (resolutionDialogShown.get()) {
                        NBaseActivity.finishAllActivities();
                    } else {
                        NBaseLocActivity.showWhyLocationDialog(HomeActivity.this, status, resolutionDialogShown);
                    }
                    break;
                 // When settings cannot be changed at all, the app closes.
                 case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    NBaseActivity.finishAllActivities();
                    break;
            }
        }
    };

    /**
     * Every update goes through handleLocationChange, which applies the three-minute throttle.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            handleLocationChange(location);
        }
    };
    private ProgressDialog progressDialog;

    private boolean slowedDownRate = false;
    /**
     * Runs at most once per connection because of slowedDownRate. Updates are removed and then
     * requested again because the interval change on the shared request only takes effect on a new
     * registration; the new rate is one fix per 5 minutes, and no faster than one per 4.
     */
    private synchronized void slowDownLocationRefresh() {
        if (slowedDownRate) {
            return;
        }
        slowedDownRate = true;
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);

        locationRequest.setInterval(5 * 60 * 1000);
        locationRequest.setFastestInterval(4 * 60 * 1000);

        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
    }

    /**
     * Safe to call with no dialog; cancel only runs on a dialog that is showing.
     */
    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Sets user status to online / offline.
     * 
     * @param isOnline
     */
	private void setUserStatus(boolean isOnline) {
		ParseObject userInfo = LocalUser.getInstance().getUserInfo();
		boolean isOnlineCurrently = ParseUtil.optBoolean(userInfo, "online",
				false);
		if (isOnline) {
			if (!isOnlineCurrently) {
				userInfo.put("online", true);
                userInfo.put("isOnlineBlocked", false);
                userInfo.saveInBackground();
			}
		} else {
			if (userInfo != null && isOnlineCurrently) {
				userInfo.put("online", false);
                userInfo.put("isOnlineBlocked", true);
                userInfo.saveInBackground();
				
				Toast.makeText(this, R.string.profile_invisible, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Time of the last location actually handled; 0 means none yet.
	 */
	private long lastLocationHandle = 0;
    private void handleLocationChange(Location location) {
        Utils.log("handleLocationChange location=" + location);
        if (location == null) {
            return;
        }

        // Throttle example: updates arrive every 10 s, so after one fix is handled the next ones
        // are dropped until 180000 ms have passed.
        if (System.currentTimeMillis() - lastLocationHandle < 3 * 60 * 1000) {
            return;
        }
        lastLocationHandle = System.currentTimeMillis();
        Utils.log("handleLocationChange lastLocationHandle=" + lastLocationHandle);

        // The first handled fix closes the progress dialog and stores the position.
        dismissDialog();
        updateLocalUserLocation(location);

        // With lastDogPoll at 0, the first handled fix always starts the poll; after that, a fix
        // starts one only when the nine-minute chain has not run for nine minutes.
        if (System.currentTimeMillis() - lastDogPoll >= 9 * 60 * 1000) {
            initNearbyDogPoll();
        }

        // Only the first handled fix on a connection slows the rate; later calls return early
        // inside slowDownLocationRefresh.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            slowDownLocationRefresh();
        }
    }
	
	@Override
	protected void onDestroy() {
		// Closes the dialog before the activity goes, so its window is not left attached to a
		// destroyed activity.
		dismissDialog();
		super.onDestroy();
	}
	
	/**
	 * Invite part of the last event count, exposed through getInviteCount.
	 */
	private int inviteCount = 0;
	private void getEventBadgeCount() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The server counts events since the stored last-badge time for the Event type, so the
		// result covers only what is new since then.
		params.put("userInfoId", user.userInfoObjectId);
        params.put("lastUpdated", new Date(User.getLastBadgeUpdated(this, User.LastUpdatedType.Event)));

		ParseQueryExecutor.getExecutor(this).execute("getEventCount", "getEventCount", params, new FunctionCallback<HashMap>() {
			
			@Override
			public void done(HashMap result, ParseException e) {
				if(e == null){
					// Results that arrive after the screen has finished are dropped, so no views
					// of a dead activity are touched.
					if(result == null || isActivityFinished()){
						return;
					}
                    // The casts assume the result holds Integer values under inviteCount and
                    // publicCount. Example: 2 invites and 3 public events give a badge of 5; a
                    // total of 0 hides the badge.
                    inviteCount = (Integer)result.get("inviteCount");
                    int publicCount = (Integer) result.get("publicCount");
                    int totalCount = inviteCount + publicCount;
                    eventCountTv.setText(Integer.toString(totalCount));
                    eventCountTv.setVisibility(totalCount > 0 ? View.VISIBLE : View.GONE);

                    if (onNotificationUpdateListener != null) {
                        // Following the interface's parameter names, publicCount fills
                        // message_per_wallCount and inviteCount fills eventInviteCount; the other
                        // three slots are 0.
                        onNotificationUpdateListener.onNotificationUpdate(0, 0, publicCount,
                                inviteCount, 0);
                    }
				}else{
					e.printStackTrace();
				}
			}
		});
	}
	
	private void getLostFoundBadgeCount() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userInfoId", user.userInfoObjectId);
        params.put("lastUpdated", new Date(User.getLastBadgeUpdated(this, User.LastUpdatedType.LostFound)));

		ParseQueryExecutor.getExecutor(this).execute("getLostFoundCount", "getLostFoundCount", params, new FunctionCallback<HashMap>() {
			
			@Override
			public void done(HashMap result, ParseException e) {
				if(e == null){
					if(result == null || isActivityFinished()){
						return;
					}
					// Lost and found counts are added together and sent in the second slot only.
					int count = (Integer)result.get("lost") + (Integer)result.get("found");
					mMenuListAdapter.resetNotificationCount(-1, count, -1, -1, -1, -1, -1);
				}else{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Besides the user and last-badge time, the query sends the device type and the app version
	 * string.
	 */
	private void getDealBadgeCount() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userInfoId", user.userInfoObjectId);
		params.put("deviceType", "android");
        params.put("appVersion", getAppVersion(this));
        params.put("lastUpdated", new Date(User.getLastBadgeUpdated(this, User.LastUpdatedType.Deals)));

		ParseQueryExecutor.getExecutor(this).execute("getDealsCount", "getDealsCount", params, new FunctionCallback<HashMap>() {
			
			@Override
			public void done(HashMap result, ParseException e) {
				if(e == null){
					if(result == null || isActivityFinished()){
						return;
					}
					int count = (Integer)result.get("count");
					// The deals count goes in the first slot, the same count that onCountChange
					// shows on the menu tab badge.
					mMenuListAdapter.resetNotificationCount(count, -1, -1, -1, -1, -1, -1);
				}else{
					e.printStackTrace();
				}
			}
		});
	}

    public int getInviteCount() {
    	return inviteCount;
    }

    public void setOnNotificationUpdateListener(OnNotificationUpdateListener onNotificationUpdateListener) {
        this.onNotificationUpdateListener = onNotificationUpdateListener;
    }

    /**
     * Posts a single run, not a repeating one; it runs again on each onStart and on each push
     * broadcast.
     */
    public void initNotificationPoll() {
        Utils.log("initNotificationPoll");
        Runnable pollTask = new Runnable() {
            public void run() {
                Utils.log("initNotificationPoll run");
                // Query Push Notification count
                if (ParseUser.getCurrentUser() == null || isActivityFinished()) {
                    return;
                }
                ParseObject me = ParseUser.getCurrentUser().getParseObject("userInfoPointer");
                ParseQuery<ParseObject> query = ParseQuery.getQuery("UnreadEvent");
                query.whereEqualTo("to", me);
                query.whereEqualTo("read", false);
                List<String> eventKeys = new ArrayList<String>(1);
                eventKeys.add("event");
                // Only the event field is fetched; createdAt, used for the invite cutoff, is a
                // built-in field.
                query.selectKeys(eventKeys);

                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        if (isActivityFinished()) {
                            return;
                        }
                        int msgCount = 0;
                        int wagCount = 0;
                        // This local count shadows the inviteCount field, so it never changes what
                        // getInviteCount returns.
                        int inviteCount = 0;
                        int requestCount = 0;

                        // Play invites count only if they were created in the last 30 minutes; one
                        // created 45 minutes ago is skipped, while the other types count at any
                        // age.
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.MINUTE, -30);

                        // On error the counts stay 0 and are still sent below, which sets those
                        // badges to zero.
                        if (e == null && objects != null) {
                            for (ParseObject po : objects) {
                                if ("BHALERT_TYPE_WAG".equalsIgnoreCase(po.getString("event"))) {
                                    wagCount++;
                                } else if ("BHALERT_TYPE_MESSAGE".equalsIgnoreCase(po.getString("event"))) {
                                    msgCount++;
                                } else if ("BHALERT_TYPE_PLAY_INVITE".equalsIgnoreCase(po.getString("event"))) {
                                    if (po.getCreatedAt().after(cal.getTime())) {
                                        inviteCount++;
                                    }
                                } else if ("BHALERT_TYPE_PACK_REQUEST".equalsIgnoreCase(po.getString("event"))) {
                                    requestCount++;
                                } else {
                                    Utils.log("initNotificationPoll else event=" + po.getString("event"));
                                }
                            }
                        }

                        if(notificationsTv != null) {
                            // Unread broadcast messages kept in Preferences are added to the
                            // message count from the query.
                            msgCount += Preferences.getBroadcastUnreadCount(notificationsTv.getContext());
                            // The first three slots get -1 and the last four get the new counts.
                            mMenuListAdapter.resetNotificationCount(-1, -1, -1, wagCount, msgCount, inviteCount, requestCount);
                        }

                        Utils.log("totalCount=" + 0 + ", wagCount=" + wagCount
                                + ", msgCount=" + msgCount + ", inviteCount=" + inviteCount + ", requestCount=" + requestCount);
                    }
                });
            }
        };
        mHandler.post(pollTask);
    }

	private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            Utils.log("Received push notification in location activity!");

            // The push payload string is handed to homeNotiUtil for display, and the notification
            // query runs again so the badges include the new event.
            String jsonData = intent.getExtras().getString("com.parse.Data");
            initNotificationPoll();
            homeNotiUtil.showNotification(jsonData);
		}
	};

    /**
     * Does nothing without a location or a logged-in user. Otherwise it stores the location in
     * LocalUser and updates the shared User, then writes the point and the current time to the
     * user's info object with a background save.
     */
    public void updateLocalUserLocation(Location location) {
        if(location != null && ParseUser.getCurrentUser() != null) {
            LocalUser.getInstance().setCurrentLocation(location);
            if(user != null) {
                user.update(this, location.getLatitude(), location.getLongitude());
                LocalUser.getInstance().setUser(user);
            }
            ParseGeoPoint geoPoint = new ParseGeoPoint(location.getLatitude(), location.getLongitude());
            ParseObject me = ParseUser.getCurrentUser().getParseObject("userInfoPointer");
            if(me != null){
                me.put("geoLocation", geoPoint);
                me.put("lastLocationUpdateTime", new Date());
                me.saveInBackground();
            }
        }
    }

    /**
     * Start time of the last nearby poll; 0 means none has run since the activity was created.
     */
    private long lastDogPoll = 0;
    private void initNearbyDogPoll() {
        // The time is recorded at start, not on completion, so onStart and handleLocationChange
        // measure elapsed time from when the poll began.
        lastDogPoll = System.currentTimeMillis();
        NearbyUserFetcher.getInstance().buildLocalDatabase(HomeActivity.this, user.userInfoObjectId, new CountCallback() {
            public void done(int count, ParseException e) {
                // The count is taken as given, even when e is set.
                nearbyCount = count;
                if (nearbyCountTv != null) {
                    nearbyCountTv.setText(Integer.toString(nearbyCount));
                }
            }
        });

        // Each run schedules the next one nine minutes later, so the chain keeps going until
        // onStop clears the handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initNearbyDogPoll();
            }
        }, 9 * 60 * 1000);
    }

    /**
     * Created while the activity is constructed on the main thread, so all posted tasks and
     * callbacks run on the main thread.
     */
    private Handler mHandler = new Handler();

    private int feedCount = 0;
    /**
     * Uses feedCountTv, so it must not be called before setTabs; the value is kept for
     * onTabChanged. A count of 0 hides the badge.
     */
    public void updateFeedCount(int feedCount) {
        this.feedCount = feedCount;
        feedCountTv.setVisibility(feedCount > 0 ? View.VISIBLE : View.GONE);
        feedCountTv.setText(Integer.toString(feedCount));
    }

    private void showShareProfileFbDialogIfNotShown() {
        // Shown only to users with a Facebook id.
        if (TextUtils.isEmpty(user.facebookId)) {
            return;
        }

        if (!Preferences.isShown(this, "DogProfileShareFb")) {
            // The flag is saved before the dialog opens, so it shows at most once, whether the
            // user shares or cancels.
            Preferences.setShown(this, "DogProfileShareFb", true);

            OKCancelDialog.show(this, "", "Share your dogs profile on your Facebook page.",
                    R.string.Share, R.string.Cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The second argument opens the full profile in its share mode.
                            startActivity(MyFullProfileActivity.getIntent(HomeActivity.this, true));
                        }
                    }, null);
        }
    }

    static public String getAppVersion(Activity activity) {
        return "1.15 (221130)";
    }

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
	}

    /**
     * Lets another component receive event badge counts; getEventBadgeCount fills only the two
     * event slots and passes 0 in the rest.
     */
    public interface OnNotificationUpdateListener {
        public void onNotificationUpdate(int requestCount, int lostCount, int message_per_wallCount, int eventInviteCount, int daily_matchCount
        );
    }
}
