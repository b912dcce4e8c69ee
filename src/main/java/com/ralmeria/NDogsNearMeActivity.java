/*
 * Lists dogs whose owners are online, within 30 miles of the current user and not the user
 * themselves, under two tabs: "all dogs nearby" keeps owners whose location updated within a month
 * and sorts by distance, "most recent" keeps updates within a day and sorts newest first. onCreate
 * loads the user's own dog through LocalUser, then radioButtonClicked picks the tab, stores it in
 * currentlySelectedSearchType and calls fetchNearbyDogs, which pull-to-refresh reruns for the same
 * tab. Dogs with the same owner are merged into one row before a new adapter is built for each
 * fetch. Leaving while finishing with no other activity open returns to HomeActivity.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.home.HomeActivity;
import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.AsyncCallback;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.BaseArrayAdapter;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.Utils;
import com.ralmeria.viewHelpers.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NDogsNearMeActivity extends NBaseNotiActivity {

  /**
   * Radius in miles, passed to whereWithinMiles on the owners' "geoLocation".
   */
  public static final float NEARBY_DISTANCE = 30.0f;

  @BindView(R.id.title_tv)
  TextView titleTv;

  @BindView(R.id.most_recent_btn)
  Button mostRecentBtn;

  @BindView(R.id.all_dogs_nearby_btn)
  Button allDogsNearbyBtn;

  @BindView(R.id.generic_lv)
  ListView genericLv;

  @BindView(R.id.empty_tv)
  TextView emptyTv;

  @BindView(R.id.pull_refresh_srl)
  SwipeRefreshLayout pullRefreshSrl;

  @BindView(R.id.loading_pb)
  ProgressBar loadingPb;

  /**
   * Holds userInfoObjectId, used to leave the current user out of the results.
   */
  private User user;
  /**
   * Stays null until LocalUser delivers the dog info; fetchNearbyDogs shows the empty state while
   * it is null.
   */
  private ParseObject myDog;
  private NearbyDogsAdapter nearbyDogsAdapter;
  private ArrayList<Button> radioButtons;
  /**
   * Id of the selected tab button; fetchNearbyDogs reads it to choose both the time filter and the
   * sort.
   */
  private int currentlySelectedSearchType = R.id.all_dogs_nearby_btn;
  /**
   * Read from the intent, defaulting to true; when false, onStart shows the profile-visible
   * notification.
   */
  private boolean wasOnline;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.n_dogs_near_me_activity);
    radioButtons = new ArrayList<>();
    // Binds only inside container_ll, so the @BindView and @OnClick ids must sit under that
    // layout.
    ButterKnife.bind(this, findViewById(R.id.container_ll));

    wasOnline = getIntent().getBooleanExtra("wasOnline", true);

    user = new User(this);

    NFontLoader.setSofiaSemiBoldTypeface(titleTv);
    NFontLoader.setSofiaRegularTypeface(mostRecentBtn, allDogsNearbyBtn, emptyTv);

    // initUI must run before the dog-info callback, because radioButtonClicked walks radioButtons,
    // which initUI fills.
    initUI();

    LocalUser.getInstance().loadDogInfo(user, new LocalUser.DogInfoListener() {
      @Override
      public void onDogInfoLoaded(Dog myDog, Dog myDog2, ParseException e) {
        NDogsNearMeActivity.this.myDog = myDog;
        radioButtonClicked(R.id.all_dogs_nearby_btn);
      }
    });

    MainApplication.sendForAnalysis("NearbyDogOpened", "Nearby Dog List Opened", Long.toString(System.currentTimeMillis()));
  }

  @Override
  public void onStart() {
    super.onStart();
    if (!wasOnline) {
      // A typed null local selects the Bitmap overload of showNotification, so the notice has no
      // image.
      Bitmap bitmap = null;
      homeNotiUtil.showNotification(bitmap, getString(R.string.profile_visible));
    }
  }

  /**
   * Pass wasOnline false to make onStart show the profile-visible notification.
   */
  public static Intent getIntent(Context context, boolean wasOnline) {
    Intent intent = new Intent(context, NDogsNearMeActivity.class);
    intent.putExtra("wasOnline", wasOnline);
    return intent;
  }

  @OnClick(R.id.back_arrow_iv)
  public void onBackClicked() {
    finish();
  }

  @OnClick(R.id.most_recent_btn)
  public void onMostRecentClicked() {
    radioButtonClicked(R.id.most_recent_btn);
    MainApplication.sendForAnalysis("NearbyDogListMostRecent", "Most Recent Dog List", Long.toString(System.currentTimeMillis()));
  }

  @OnClick(R.id.all_dogs_nearby_btn)
  public void onAllDogsNearbyClicked() {
    radioButtonClicked(R.id.all_dogs_nearby_btn);
    MainApplication.sendForAnalysis("NearbyDogListAllDogs", "All Dog List", Long.toString(System.currentTimeMillis()));
  }

  public void initUI() {
    pullRefreshSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        fetchNearbyDogs();
      }
    });
    // The refresh indicator stays on until the first fetch ends or finds no dog loaded.
    pullRefreshSrl.setRefreshing(true);
    radioButtons.add(mostRecentBtn);
    radioButtons.add(allDogsNearbyBtn);
  }

  /**
   * Finds the first DogInfo whose owner is the current user's "userInfoPointer" and hands the
   * result and any error straight to the callback.
   */
  public void fetchMyDog(final AsyncCallback<ParseObject> myDogQueryCallback) {
    ParseQuery parseQuery = new ParseQuery("DogInfo");
    parseQuery.whereEqualTo("owner", ParseUser.getCurrentUser().getParseObject("userInfoPointer"));
    parseQuery.getFirstInBackground(new GetCallback<ParseObject>() {
      @Override
      public void done(ParseObject dogInfo, ParseException e) {
        myDogQueryCallback.onOperationCompleted(dogInfo, e);
      }
    });
  }

  public void fetchNearbyDogs() {
    // Without the user's dog, or with views unbound, no query runs; the refresh spinner stops and
    // the empty text shows when the list still exists.
    if (myDog == null || genericLv == null) {
      if (genericLv != null) {
        pullRefreshSrl.setRefreshing(false);
        emptyTv.setVisibility(View.VISIBLE);
      }
      return;
    }

    // Old rows are cleared first, so stale results do not remain during the new query.
    if (nearbyDogsAdapter != null) {
      nearbyDogsAdapter.clear();
      nearbyDogsAdapter.notifyDataSetChanged();
    }

    pullRefreshSrl.setRefreshing(true);
    loadingPb.setVisibility(View.VISIBLE);
    emptyTv.setVisibility(View.INVISIBLE);

    // Inner query over owners: everyone but the current user, within NEARBY_DISTANCE miles of the
    // current location and marked online.
    ParseQuery<Dog> innterQ = new ParseQuery<>("UserInfo");
    innterQ.whereNotEqualTo("objectId", user.userInfoObjectId);
    innterQ.whereWithinMiles("geoLocation", LocalUser.getInstance().getCurrentLocationGeoPoint(), NEARBY_DISTANCE);

    innterQ.whereEqualTo("online", true);

    Calendar c = Calendar.getInstance();
    // "All dogs" keeps owners updated within the last month, "most recent" within the last day;
    // any other id adds no time filter.
    switch (currentlySelectedSearchType) {
      case R.id.all_dogs_nearby_btn:
        c.add(Calendar.MONTH, -1);
        innterQ.whereGreaterThan("lastLocationUpdateTime", c.getTime());
        Utils.log("fetchNearbyDogs currentlySelectedSearchType=all_dogs_nearby_btn");
        break;
      case R.id.most_recent_btn:
        c.add(Calendar.DATE, -1);
        innterQ.whereGreaterThan("lastLocationUpdateTime", c.getTime());
        Utils.log("fetchNearbyDogs currentlySelectedSearchType=most_recent_btn");
        break;
      default:
        break;
    }

    // Dogs whose owner matches the inner query, with the owner included so the adapter and
    // comparators can read its location and update time without more fetches; ascending createdAt
    // makes each owner's earliest dog the row's main one.
    ParseQuery<Dog> dogQuery = new ParseQuery<>("DogInfo");
    dogQuery.include("owner");
    dogQuery.whereMatchesQuery("owner", innterQ);
    dogQuery.orderByAscending("createdAt");
    dogQuery.setLimit(1000);

    dogQuery.findInBackground(new FindCallback<Dog>() {
      @Override
      public void done(List<Dog> dogsList, ParseException e) {
        if (loadingPb == null || emptyTv == null || isActivityFinished()) {
          return;
        }
        loadingPb.setVisibility(View.INVISIBLE);
        // Empty text shows for a null or empty result, and the list is rebuilt only for a non-null
        // one.
        emptyTv.setVisibility((dogsList != null) && (dogsList.size() > 0) ? View.INVISIBLE : View.VISIBLE);
        if (dogsList != null) {
          // remove dups and put in second holder
          ArrayList<Dog> dogsArrayList = new ArrayList<>();
          for (Dog dog : dogsList) {
            // The owner lookup scans the rows kept so far; a third dog of the same owner replaces
            // the "dog2" stored by the second.
            Dog preVisitedDog = getFirstDog(dogsArrayList, dog);
            if (preVisitedDog != null) {
              preVisitedDog.put("dog2", dog);
            }
            else {
              dogsArrayList.add(dog);
            }
          }

          if (R.id.most_recent_btn == currentlySelectedSearchType) {
            Collections.sort(dogsArrayList, new LastActivityComparator());
          }
          else {
            Collections.sort(dogsArrayList, new DistanceComparator());
          }

          Utils.log("fetchNearbyDogs dogsArrayList=" + dogsArrayList.size());
          // A new adapter per fetch also renews its snapshot of the current time and location.
          nearbyDogsAdapter = new NearbyDogsAdapter(NDogsNearMeActivity.this, R.layout.n_dogs_near_me_row);
          genericLv.setAdapter(nearbyDogsAdapter);
          nearbyDogsAdapter.addAll(dogsArrayList);
          genericLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              Dog dog = nearbyDogsAdapter.getItem(position);
              // Opens the owner's full profile with 0 as the title argument, unlike the daily
              // match screen.
              startActivity(FullProfileActivity.getIntent(view.getContext(), 0, dog.getParseObject("owner").getObjectId()));
              MainApplication.sendForAnalysis("DogsNearByProfileTapped", "Dogs Near by Profile Tapped", Long.toString(System.currentTimeMillis()));
            }
          });
          pullRefreshSrl.setRefreshing(false);
        }
        else {
          pullRefreshSrl.setRefreshing(false);
        }
        // Errors are only logged; the empty text set above is what the user sees.
        if (e != null) {
          e.printStackTrace();
        }
      }
    });
  }

  // returns the already visited dog with the same owner, or null
  private Dog getFirstDog(ArrayList<Dog> visitedDogs, Dog currentDog) {
    // Owner ids are compared ignoring case, and both dogs need a non-null owner pointer.
    for (Dog visitedDog : visitedDogs) {
      if (currentDog.getParseObject("owner").getObjectId().equalsIgnoreCase(visitedDog.getParseObject("owner").getObjectId())) {
        return visitedDog;
      }
    }
    return null;
  }

  /**
   * Row adapter that reads the time and the user's location once at construction, so every row is
   * measured against the same moment and place.
   */
  private class NearbyDogsAdapter extends BaseArrayAdapter<Dog> {

    private DecimalFormat decimalFormat;
    private Date now;
    private ParseGeoPoint currentUserLocation;
    private ImageLoader imageLoader;

    public NearbyDogsAdapter(Context context, int resource) {
      super(context, resource, new ArrayList<Dog>());
      // "#.0" always prints one decimal and drops a leading zero, so 0.47 becomes ".5".
      decimalFormat = new DecimalFormat("#.0");
      now = new Date();
      currentUserLocation = LocalUser.getInstance().getCurrentLocationGeoPoint();
      imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void initView(ViewHolder view, int position) {

      final Dog dog = getItem(position);
      // "dog2" is present only when fetchNearbyDogs merged a second dog of the same owner, and
      // then both names appear, as "Rex and Max".
      final Object dog2 = dog.get("dog2");
      final String dogName = dog.getName() + (dog2 != null ? " and " + ((Dog) dog2).getName() : "");
      final String dogSize = dog.getSize();
      final String dogSex = dog.isMale() ? "male" : "female";
      final String dogBreed = dog.getBreed();
      // With no "gets along" value the subtitle below is set to an empty string.
      final String dogGetsAlong = dog.getAlong() != null ? dog.getAlong().toLowerCase() : null;

      TextView nameTv = (TextView) view.getView(R.id.name_tv);
      TextView lastAvailableTv = (TextView) view.getView(R.id.last_available_tv);
      TextView subTitle1Tv = (TextView) view.getView(R.id.sub_title_1_tv);
      TextView subTitle2Tv = (TextView) view.getView(R.id.sub_title_2_tv);
      TextView subTitle3Tv = (TextView) view.getView(R.id.sub_title_3_tv);

      NFontLoader.setSofiaMediumTypeface(nameTv);
      NFontLoader.setSofiaRegularTypeface(lastAvailableTv, subTitle1Tv, subTitle2Tv, subTitle3Tv);

      // Distance and availability are written only when the current location is known.
      if (currentUserLocation != null) {
        ParseObject owner = dog.getParseObject("owner");
        ParseGeoPoint geopoint = owner.getParseGeoPoint("geoLocation");
        double miles = geopoint.distanceInMilesTo(currentUserLocation);
        String milesString;
        // Both branches print miles with one decimal, so 2.345 shows as "2.3 MI AWAY".
        if (miles > 1) {
          milesString = decimalFormat.format(miles) + " MI";
        }
        else if (miles >= 0.1) {
          milesString = decimalFormat.format(miles) + " MI";
        }
        else {
          // Under a tenth of a mile the distance is shown in feet: 0.05 miles is 264 feet, "264.0
          // FT"; exactly 0 shows "0 FT".
          String feet = 0 == miles ? "0" : decimalFormat.format(miles * 5280);
          milesString = feet + " FT";
        }
        subTitle3Tv.setText(milesString + " AWAY");

        int minutes = getDiffInMinutes(owner.getDate("lastLocationUpdateTime"));
        // Up to 10 minutes counts as available now; up to 59 as minutes; beyond that whole hours,
        // and from 24 hours whole days, so 125 minutes is "2 hours" and 1500 minutes is 25 hours,
        // "1 day".
        if (minutes <= 10) {
          lastAvailableTv.setTextColor(lastAvailableTv.getResources().getColor(R.color.blue_light_bg));
          lastAvailableTv.setText("available now");
        }
        else if (minutes <= 59) {
          lastAvailableTv.setTextColor(lastAvailableTv.getResources().getColor(R.color.light_red));
          lastAvailableTv.setText("last available " + minutes + " mins ago");
        }
        else {
          lastAvailableTv.setTextColor(lastAvailableTv.getResources().getColor(R.color.light_red));
          int hours = minutes / 60;
          if (hours < 24) {
            lastAvailableTv.setText("last available " + hours + " hour" + (hours == 1 ? "" : "s") + " ago");
          }
          else {
            int days = hours / 24;
            lastAvailableTv.setText("last available " + days + " day" + (days == 1 ? "" : "s") + " ago");
          }
        }
      }

      nameTv.setText(dogName);
      subTitle1Tv.setText(dogSize + " " + dogSex + " " + dogBreed);
      subTitle2Tv.setText(dogGetsAlong != null ? "Gets along with " + dogGetsAlong + "." : "");

      final ImageView profileIv = (ImageView) view.getView(R.id.profile_iv);

      ParseFile profileFile = dog.getParseFile("profileImageFile");
      // Without a profile file no image is requested for this row.
      if (profileFile != null) {
        String url = profileFile.getUrl();
        imageLoader.displayImage(url, profileIv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
          @Override
          public ImageView getImageView() {
            return profileIv;
          }
        });
      }
    }

    /**
     * Whole minutes between the adapter's snapshot and the update time, truncated, so 90500 ms
     * gives 1; a time equal to or after the snapshot gives 0.
     */
    private int getDiffInMinutes(Date lastUpdateTime) {
      if (now.getTime() > lastUpdateTime.getTime()) {
        long minutes = ((now.getTime() - lastUpdateTime.getTime()) / 1000) / 60;
        return (int) minutes;
      }
      return 0;
    }
  }

  /**
   * Highlights the chosen button in blue with white text, resets the other to white with grey
   * text, then fetches for the new tab.
   */
  public void radioButtonClicked(int buttonId) {
    currentlySelectedSearchType = buttonId;
    for (Button btn : radioButtons) {
      if (btn.getId() == buttonId) {
        btn.setBackgroundColor(getResources().getColor(R.color.blue_light_bg));
        btn.setTextColor(Color.WHITE);
      }
      else {
        btn.setBackgroundColor(Color.WHITE);
        btn.setTextColor(getResources().getColor(R.color.darker_grey));
      }
    }
    fetchNearbyDogs();
  }

  public class LastActivityComparator implements Comparator<Dog> {
    @Override
    public int compare(Dog left, Dog right) {
      ParseObject leftDogUserInfo = left.getParseObject("owner");
      ParseObject rightDogUserInfo = right.getParseObject("owner");
      Date rightLocationUpdateTime = rightDogUserInfo.getDate("lastLocationUpdateTime");
      Date leftLocationUpdateTime = leftDogUserInfo.getDate("lastLocationUpdateTime");
      // Comparing right to left puts the newest owner update first.
      return rightLocationUpdateTime.compareTo(leftLocationUpdateTime);
    }
  }

  public class DistanceComparator implements Comparator<Dog> {
    @Override
    public int compare(Dog left, Dog right) {
      ParseGeoPoint currentUserGeoPoint = LocalUser.getInstance().getCurrentLocationGeoPoint();
      ParseGeoPoint leftDogGeoPoint = left.getParseObject("owner").getParseGeoPoint("geoLocation");
      ParseGeoPoint rightDogGeoPoint = right.getParseObject("owner").getParseGeoPoint("geoLocation");
      double leftDistanceInKmTo = currentUserGeoPoint.distanceInKilometersTo(leftDogGeoPoint);
      double rightDistanceInKmTo = currentUserGeoPoint.distanceInKilometersTo(rightDogGeoPoint);
      // The kilometre difference is scaled to metres and truncated: 1.2345 km against 1.0 km gives
      // 234, so the nearer dog sorts first, and dogs under a metre apart compare equal.
      return (int) ((leftDistanceInKmTo - rightDistanceInKmTo) * 1000);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // When this screen is closing and NBaseActivity.isMultipleActivitiesOpen() reports false,
    // HomeActivity is started so the user is not left without a screen.
    if (isFinishing() && !NBaseActivity.isMultipleActivitiesOpen()) {
      Intent intent = HomeActivity.getIntent(this);
      startActivity(intent);
    }
  }

}
