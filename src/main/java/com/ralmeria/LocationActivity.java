/*
 * Runs a place search around my location as LocalUser holds it. Typing a name, picking a category
 * or picking an amenity each updates one shared set of filters and reruns fetchPOI, which fills
 * the list and hides the filter panel. Only the latest query may change the list, since each
 * callback is checked against poiQuery. On create the screen also shows the app version and counts
 * my unread events into the badge views. The other handlers open other screens, flip my map
 * visibility in my user info, or start adding a place at my location.
 */
package com.ralmeria;

import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ralmeria.adapter.POIFilterAdapter;
import com.ralmeria.home.GMapFragment;
import com.ralmeria.home.PopupWindowUtil;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.PointOfInterest;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.NAddPoiConfirmDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.Preferences;
import com.ralmeria.utils.SocialProfileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The older map home: places searched by name, category and amenity around my location (a list: its layout has no
 * map), the privacy flip, badge counters and a menu of the screens Home's side menu opens.
 */
public class LocationActivity extends NBaseActivity {

    /**
     * Views of this screen; onCreate calls ButterKnife.bind(this) before any of them is touched.
     */
    ImageButton privacyFlipButton;
    Button searchStringCloseButton;
    ImageButton dogsNearMeImageButton;
    ImageButton searchCategoryNameCloseButton;
    ImageButton searchPOIImageButton;
    ImageButton myProfileImageButton;
    ImageButton myLocationImageButton;
    EditText searchNameEditText;
    ListView poiListView;
    View categorySearchLayout;
    TextView notificationsTextView;
    TextView dogsNearbyTextView;
    TextView wagCountTextView;
    TextView msgAlertCountTextView;
    TextView packRequestCountTextView;
    TextView playInviteCountTextView;
    TextView matchcountTextView;
    Button appVersionBtn;
    ImageView dummyIv;

    private User user;
    private POIFilterAdapter poiAdapter;
    /**
     * The filters fetchPOI reads: search text, categoryId (a negative id adds no category filter)
     * and five amenity flags. searchByCategory and searchByAmenity change it in place, while
     * onLocationImageSearchClose replaces it.
     */
    private PopupWindowUtil.SearchParam searchParam = new PopupWindowUtil.SearchParam(-1);
    /**
     * The most recent query started. A callback whose query is no longer this one is dropped, so a
     * slow earlier search cannot overwrite newer results.
     */
    private ParseQuery<PointOfInterest> poiQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_activity);
        ButterKnife.bind(this);
        user = new User(this);

        // Starts empty; each accepted query result clears it and adds the new places.
        poiAdapter = new POIFilterAdapter(this, R.layout.poi_filter_row, new ArrayList<PointOfInterest>());
        poiListView.setAdapter(poiAdapter);
        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivityForResult(NPOIDetailsActivity.getIntent(LocationActivity.this,
                        poiAdapter.getItem(position).getObjectId()), NPOIDetailsActivity.REQ_CODE_POI_DETAILS);
            }
        });
        searchNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the clearing done by setText(""), reruns the search with
                // the trimmed text. Typing "pa" then "par" starts two queries, and a "pa" result
                // arriving after "par" was sent is dropped.
                searchParam.searchText = s.toString().trim();
                fetchPOI();
            }
        });
        // The version name comes from this app's own package info. The lookup's exception is only
        // logged, which leaves the button's layout text.
        try {
            appVersionBtn.setText(getString(R.string.App_version,
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Badge counts are fetched once, at creation.
        fetchCounts();
    }

    /** Places around my location that match the name, category and amenity chosen, as a list. */
    private void fetchPOI() {
        final ParseQuery<PointOfInterest> query = ParseQuery.getQuery("PointofIntrest");
        poiQuery = query;
        // Limits results to 300 miles around the location LocalUser holds.
        query.whereWithinMiles("GeoLocation", LocalUser.getInstance().getCurrentLocationGeoPoint(), 300);
        if (!TextUtils.isEmpty(searchParam.searchText)) {
            // Blank text adds no name filter; otherwise Name must start with the text.
            query.whereStartsWith("Name", searchParam.searchText);
        }
        if (searchParam.categoryId >= 0) {
            query.whereEqualTo("CategoryTag", searchParam.categoryId);
        }
        // At most one amenity condition applies: the first true flag in this order.
        // searchByAmenity sets at most one flag; for example, amenity 3 leaves only waterBowls
        // true and adds WaterBowls == true.
        if (searchParam.dogsAllowedIndoors) {
            query.whereEqualTo("AllowedIndoors", true);
        } else if (searchParam.dogsFriendlyPatio) {
            query.whereEqualTo("PatioSeating", true);
        } else if (searchParam.waterBowls) {
            query.whereEqualTo("WaterBowls", true);
        } else if (searchParam.treats) {
            query.whereEqualTo("DogTreats", true);
        } else if (searchParam.coveredSeating) {
            query.whereEqualTo("CoveredSeating", true);
        }
        // Capped at the map's marker maximum.
        query.setLimit(GMapFragment.MAX_MARKERS);
        query.findInBackground(new FindCallback<PointOfInterest>() {
            @Override
            public void done(List<PointOfInterest> list, ParseException e) {
                // An error, a closed screen or a superseded query leaves the list as it was, with
                // no message.
                if (e != null || isActivityFinished() || query != poiQuery) return;
                poiAdapter.clear();
                poiAdapter.addAll(list);
                // Any accepted result, even an empty one, closes the filter panel and shows the
                // list.
                categorySearchLayout.setVisibility(View.GONE);
                poiListView.setVisibility(View.VISIBLE);
                if (list.isEmpty()) {
                    Toast.makeText(LocationActivity.this, R.string.No_place_matches, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The badge counters: my unread wags, messages, pack requests and play invites (as Home's poll counts them). */
    private void fetchCounts() {
        // With no logged-in user, or no userInfoPointer on that user, no query runs and the badges
        // keep their layout text.
        ParseObject me = ParseUser.getCurrentUser() == null ? null : ParseUser.getCurrentUser().getParseObject("userInfoPointer");
        if (me == null) return;
        ParseQuery<ParseObject> query = ParseQuery.getQuery("UnreadEvent");
        query.whereEqualTo("to", me);
        query.whereEqualTo("read", false);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> events, ParseException e) {
                if (e != null || isActivityFinished()) return;
                // The message count starts from the broadcast unread count kept in Preferences.
                // For example, 2 stored broadcasts plus 3 message events give 5.
                int wags = 0, messages = Preferences.getBroadcastUnreadCount(LocationActivity.this), requests = 0, invites = 0;
                for (ParseObject event : events) {
                    String type = event.getString("event");
                    // Types are compared ignoring case; any other event type counts nowhere.
                    if ("BHALERT_TYPE_WAG".equalsIgnoreCase(type)) wags++;
                    else if ("BHALERT_TYPE_MESSAGE".equalsIgnoreCase(type)) messages++;
                    else if ("BHALERT_TYPE_PACK_REQUEST".equalsIgnoreCase(type)) requests++;
                    else if ("BHALERT_TYPE_PLAY_INVITE".equalsIgnoreCase(type)) invites++;
                }
                wagCountTextView.setText(Integer.toString(wags));
                msgAlertCountTextView.setText(Integer.toString(messages));
                packRequestCountTextView.setText(Integer.toString(requests));
                playInviteCountTextView.setText(Integer.toString(invites));
                // The total badge is the sum of the four: 1 wag, 5 messages, 0 requests and 2
                // invites show 8.
                notificationsTextView.setText(Integer.toString(wags + messages + requests + invites));
            }
        });
    }

    /**
     * Keeps the current text and amenity filters and reruns the search with the new category.
     */
    private void searchByCategory(int categoryId) {
        searchParam.categoryId = categoryId;
        fetchPOI();
    }

    /**
     * Amenity 1 to 5 sets exactly one flag; any other number clears all five, which removes the
     * amenity filter.
     */
    private void searchByAmenity(int amenity) {
        searchParam.dogsAllowedIndoors = amenity == 1;
        searchParam.dogsFriendlyPatio = amenity == 2;
        searchParam.waterBowls = amenity == 3;
        searchParam.treats = amenity == 4;
        searchParam.coveredSeating = amenity == 5;
        fetchPOI();
    }

    /** Hides me from (or shows me to) the dogs nearby, as the settings' switch does. */
    public void onPrivacyFlipButtonClicked() {
        ParseObject userInfo = LocalUser.getInstance().getUserInfo();
        if (userInfo == null) return;
        // A missing isOnlineBlocked counts as false, so the first tap hides me; the new value is
        // the opposite of the stored one.
        boolean hidden = !ParseUtil.optBoolean(userInfo, "isOnlineBlocked", false);
        // online and isOnlineBlocked are written as opposites: hidden true gives online false.
        userInfo.put("online", !hidden);
        userInfo.put("isOnlineBlocked", hidden);
        // Saved in the background with no callback; the button and toast change at once, whatever
        // the save's outcome.
        userInfo.saveInBackground();
        privacyFlipButton.setSelected(hidden);
        Toast.makeText(this, hidden ? R.string.You_are_hidden_on_the_map : R.string.You_are_visible_on_the_map,
                Toast.LENGTH_SHORT).show();
    }

    public void onSearchStringCloseButtonClicked() {
        // Clearing the box fires the text watcher, which reruns the search with no name filter.
        searchNameEditText.setText("");
    }

    public void onDogsNearMeClicked() {
        startActivity(NDogsNearMeActivity.getIntent(this, !ParseUtil.optBoolean(LocalUser.getInstance().getUserInfo(), "isOnlineBlocked", false)));
    }

    public void onLocationImageSearchClose() {
        // Builds a fresh SearchParam from -1 and the trimmed typed text, which drops the category
        // and amenity picks held in the old one, then searches again.
        searchParam = new PopupWindowUtil.SearchParam(-1, searchNameEditText.getText().toString().trim());
        categorySearchLayout.setVisibility(View.GONE);
        fetchPOI();
    }

    public void onPolicySearchFilterClicked() {
        // Toggles the filter panel; accepted fetchPOI results also close it.
        categorySearchLayout.setVisibility(categorySearchLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void onMyRalmeRiaClicked() {
        startActivity(MyFullProfileActivity.getIntent(this));
    }

    public void myLocationClicked() {
        // setText("") already reruns the search through the text watcher, and the call below
        // starts another. The first one's result is dropped by the poiQuery check if it arrives
        // after the second has started.
        searchNameEditText.setText("");
        onLocationImageSearchClose();
    }

    public void onLocationMenuMatchClick() {
        NDailyMatchesActivity.showDailyMatch(this);
    }

    public void onLocationMenuItem0() {
        startActivity(WagsActivity.getIntent(this));
    }

    public void onLocationMenuItem1() {
        startActivity(MessagesActivity.getIntent(this));
    }

    public void onLocationMenuItem2() {
        startActivity(NMyPackActivity.getIntent(this));
    }

    public void onLocationMenuItem3() {
        startActivity(NPackRequestsActivity.getIntent(this));
    }

    public void onLocationMenuItem4() {
        startActivity(NPlayInviteActivity.getIntent(this));
    }

    public void onLocationMenuItem5() {
        startActivity(MyFullProfileActivity.getIntent(this));
    }

    public void onLocationMenuItemInvite() {
        startActivity(NInviteActivity.getIntent(this));
    }

    public void onLocationMenuItem6() {
        startActivity(NSettingsActivity.getIntent(this));
    }

    /**
     * Search items 1 to 8 map to category ids 0 to 7.
     */
    public void onLocationSearchItem1() {
        searchByCategory(0);
    }

    public void onLocationSearchItem2() {
        searchByCategory(1);
    }

    public void onLocationSearchItem3() {
        searchByCategory(2);
    }

    public void onLocationSearchItem4() {
        searchByCategory(3);
    }

    public void onLocationSearchItem5() {
        searchByCategory(4);
    }

    public void onLocationSearchItem6() {
        searchByCategory(5);
    }

    public void onLocationSearchItem7() {
        searchByCategory(6);
    }

    public void onLocationSearchItem8() {
        searchByCategory(7);
    }

    /**
     * Amenity items map one to one onto searchByAmenity's numbers 1 to 5.
     */
    public void onAmenitySearchItem1() {
        searchByAmenity(1);
    }

    public void onAmenitySearchItem2() {
        searchByAmenity(2);
    }

    public void onAmenitySearchItem3() {
        searchByAmenity(3);
    }

    public void onAmenitySearchItem4() {
        searchByAmenity(4);
    }

    public void onAmenitySearchItem5() {
        searchByAmenity(5);
    }

    /** Adds a place at my location: the map's long-press dialog (reverse geocoded address, "Add"), then the form. */
    public void onAddDogFriendlyPlaceButtonClicked() {
        // When showSocialProfileDialog returns true, the add flow stops here.
        if (SocialProfileUtil.showSocialProfileDialog(user, this)) return;
        Location location = LocalUser.getInstance().getCurrentLocation();
        // The location is copied into a final LatLng, so the listener below uses the point taken
        // at tap time, not a later one.
        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        new NAddPoiConfirmDialog(this, new NAddPoiConfirmDialog.AddPoiConfirmListener() {
            @Override
            public void onAddConfirm(String address, Address placemark) {
                startActivity(NAddPoiActivity.getIntent(LocationActivity.this, address, latLng.latitude, latLng.longitude, placemark));
                // Analytics are sent only after the add is confirmed, with the current time in
                // milliseconds as the value.
                MainApplication.sendForAnalysis("POICreateTapped", "POI Create Tapped", Long.toString(System.currentTimeMillis()));
            }
        }, latLng).show();
    }
}
