/*
 * Shows a paged list of online users with dogs near the current location and opens a user's full
 * profile on tap. onViewCreated builds the list, footer and click handlers, then looks up the
 * current user's own dog, and the first search starts only after that lookup returns. Searches,
 * started by the two filter buttons, pull-to-refresh or reaching the list end, query UserInfo by
 * distance, online flag, blocks and last update time, and append results to NearbyDogsAdapter.
 * pageNo, fetchAllPages and latestQuery are shared between these paths: they pick the page, gate
 * further paging and mark which response is current.
 */
package com.ralmeria.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmeria.FullProfileActivity;
import com.ralmeria.R;
import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.ImageLoader;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.AsyncCallback;
import com.ralmeria.utils.BaseArrayAdapter;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.Utils;
import com.ralmeria.viewHelpers.ViewHolder;
import com.parse.CountCallback;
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
import java.util.Date;
import java.util.List;

public class NearByFragment extends Fragment {
    
    @BindView(R.id.most_recent_btn) Button mostRecentBtn;
    @BindView(R.id.all_dogs_nearby_btn) Button allDogsNearbyBtn;
    @BindView(R.id.pull_refresh_srl) SwipeRefreshLayout pullRefreshSrl;
    @BindView(R.id.generic_lv) ListView genericLv;
    @BindView(R.id.empty_tv) TextView emptyTv;
    @BindView(R.id.loading_pb) ProgressBar loadingPb;

    private User user;
    private ParseObject myDog;
    private NearbyDogsAdapter nearbyDogsAdapter;
    /**
     * Radius in miles passed to whereWithinMiles around the current location.
     */
    public static final float NEARBY_DISTANCE = 30; //In miles
    /**
     * Zero-based page index; page n skips n*1000 rows, matching the query limit of 1000.
     */
    int pageNo=0;
    /**
     * While true, the scroll listener will not load another page. It is set true before each
     * next-page fetch and then replaced by whether the last result held fewer than 1000 rows; a
     * failed fetch leaves it unchanged.
     */
    boolean fetchAllPages=true;
    /**
     * List footer shown while a later page is loading or while a full page suggests more rows
     * exist.
     */
    View pageLoaderView;
    /**
     * Most recently started query; a response from any older query is dropped, so switching
     * filters mid-load cannot mix results.
     */
    private ParseQuery<ParseObject> latestQuery;
    /**
     * Button id of the active filter, read by fetchNearbyDogs to choose the time window.
     */
    private int currentlySelectedSearchType=R.id.all_dogs_nearby_btn;
    /**
     * Both filter buttons, filled by initUI; radioButtonClicked styles them as a single-choice
     * group.
     */
    private ArrayList<Button> radioButtons=new ArrayList<>();


    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.near_by_fragment, null);

        // Fills the @BindView fields; they are null until this runs, and everything in
        // onViewCreated depends on them.
        ButterKnife.bind(this, view);

        return view;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addSofiaFontsToViews();

        // user must exist before any search, since fetchNearbyDogs excludes user.userInfoObjectId.
        user = new User(view.getContext());
        // initUI must come before the dog lookup, because the first search uses the adapter, the
        // footer and radioButtons that it creates.
        initUI();
        initClicks(view);

        fetchMyDog(new AsyncCallback<ParseObject>() {
            @Override
            public void onOperationCompleted(ParseObject myDog, Exception error) {

                // The error is ignored; if myDog arrives null, fetchNearbyDogs just stops the
                // spinner and shows the empty text.
                NearByFragment.this.myDog=myDog;
                radioButtonClicked(R.id.all_dogs_nearby_btn); //Initially init to all dogs
            }
        });

        MainApplication.sendForAnalysis("NearbyDogOpened", "Nearby Dog List Opened", Long.toString(System.currentTimeMillis()));

    }


    private void addSofiaFontsToViews()
    {

        NFontLoader.setSofiaRegularTypeface(mostRecentBtn, allDogsNearbyBtn, emptyTv);

    }


    private void initClicks(View view)
    {
        // Both handlers go through radioButtonClicked, which restarts the search from page 0 with
        // the new time window.
        view.findViewById(R.id.most_recent_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                radioButtonClicked(R.id.most_recent_btn);
                MainApplication.sendForAnalysis("NearbyDogListMostRecent", "Most Recent Dog List", Long.toString(System.currentTimeMillis()));

            }
        });

        view.findViewById(R.id.all_dogs_nearby_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                radioButtonClicked(R.id.all_dogs_nearby_btn);
                MainApplication.sendForAnalysis("NearbyDogListAllDogs", "All Dog List", Long.toString(System.currentTimeMillis()));

            }
        });
    }


    public void initUI()
    {


        // A pull clears the list and refetches page 0 under the current filter.
        pullRefreshSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                resetList();
                fetchNearbyDogs();
            }
        });



        radioButtons.add(mostRecentBtn);
        radioButtons.add(allDogsNearbyBtn);



        //Create footer view
        this.pageLoaderView= LayoutInflater.from(getActivity()).inflate(R.layout.n_list_loader, null);
        // Hidden until a page after the first is loading or more pages are known to exist.
        this.pageLoaderView.setVisibility(View.GONE);

        nearbyDogsAdapter=new NearbyDogsAdapter(getActivity(), R.layout.n_dogs_near_me_row);

        // Added before setAdapter, which older Android versions require for footers; the false
        // makes the footer row non-selectable, so taps on it never reach the item listener.
        genericLv.addFooterView(this.pageLoaderView, null, false);


        genericLv.setAdapter(nearbyDogsAdapter);
        genericLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Position maps straight to an adapter item because the list has no header view.
                ParseObject userObj=nearbyDogsAdapter.getItem(position);

                // FullProfileActivity receives the objectId of the tapped UserInfo row.
                startActivity(FullProfileActivity.getIntent(view.getContext(), 0, userObj.getObjectId()));
                MainApplication.sendForAnalysis("DogsNearByProfileTapped", "Dogs Near by Profile Tapped", Long.toString(System.currentTimeMillis()));

            }
        });




        genericLv.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Updated on every scroll callback and read when scrolling stops.
            boolean bReachedListEnd=false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


                // A page load starts only when scrolling settles at the end and fetchAllPages is
                // false. Setting fetchAllPages before fetching keeps repeated idle events from
                // requesting the same page twice.
                if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && bReachedListEnd)
                {
                    Log.i("ScrollStateChanged", "Reached to list bottom. loading next page...");
                        if(!fetchAllPages)
                        {
                            fetchAllPages=true;
                            pageNo++;
                            fetchNearbyDogs();
                        }
                }




            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // For example, rows 40 to 49 visible out of 50 gives 40 + 10 == 50, so the end is
                // reached.
                bReachedListEnd=((firstVisibleItem + visibleItemCount) == totalItemCount);
            }
        });

    }


    private void resetList()
    {
        // Back to page 0 so the next fetch starts without a skip.
        pageNo=0;
        nearbyDogsAdapter.clear();
        nearbyDogsAdapter.notifyDataSetChanged();
    }


    /**
     * Row adapter over UserInfo objects: each row shows the dog name or names, a size-gender-breed
     * line, a gets-along line, the distance and how long ago the user last updated their location,
     * plus the main dog's profile image.
     */
    private class NearbyDogsAdapter extends BaseArrayAdapter<ParseObject> {

        private DecimalFormat decimalFormat = new DecimalFormat("#.0");
        private Date now=new Date();
        /**
         * Location captured once when the adapter is created; if it is null, rows get no distance
         * or availability text.
         */
        private ParseGeoPoint currentUserLocation= LocalUser.getInstance().getCurrentLocationGeoPoint();
        private ImageLoader imageLoader;



    public NearbyDogsAdapter(Context context, int resource) {
        super(context, resource, new ArrayList<ParseObject>());
        imageLoader=new ImageLoader(context);
    }

    @Override
    protected void initView(ViewHolder viewHolder, int position) {

        ParseObject nearByUser=getItem(position);

        // The query includes myDog, so its fields can be read here without another fetch;
        // secondDog is included too but may be absent.
        Dog myDog=(Dog)nearByUser.getParseObject("myDog");
        Dog secondDog=null;
        // A failed read or cast of secondDog is swallowed and leaves it null, which gives a
        // single-dog row.
        try {
            secondDog = (Dog) nearByUser.getParseObject("secondDog");
        }catch (Exception ex){}

        // For example, dogs named Rex and Bella give "Rex and Bella", and with no second dog just
        // "Rex".
        String name=myDog.getName()+(secondDog!=null?" and "+secondDog.getName():"");
        String size=myDog.getSize();
        String gender=myDog.isMale()?"male":"female";
        String breed=myDog.getBreed();
        String along=myDog.getAlong();

        // Lowercased to fit the sentence "Gets along with ..." built below.
        if(along!=null)
            along=along.toLowerCase();

        TextView nameTv=(TextView)viewHolder.getView(R.id.name_tv);
        TextView lastAvailableTv=  (TextView) viewHolder.getView(R.id.last_available_tv);
        TextView subTitleTv1=  (TextView) viewHolder.getView(R.id.sub_title_1_tv);
        TextView subTitleTv2=  (TextView) viewHolder.getView(R.id.sub_title_2_tv);
        TextView subTitleTv3=  (TextView) viewHolder.getView(R.id.sub_title_3_tv);


        NFontLoader.setSofiaMediumTypeface(nameTv);
        NFontLoader.setSofiaRegularTypeface(lastAvailableTv, subTitleTv1, subTitleTv2, subTitleTv3);

        if(currentUserLocation!=null) {

            ParseGeoPoint userGeoPoint=nearByUser.getParseGeoPoint("geoLocation");

            // Distances of 0.1 mile or more show in miles with one decimal, and shorter ones in
            // feet. For example, 2.34 mi prints "2.3 MI AWAY", 0.05 mi becomes 264 feet and prints
            // "264.0 FT AWAY", and exactly 0 prints "0 FT AWAY".
            double miles = userGeoPoint.distanceInMilesTo(currentUserLocation);

            String distanceAway="";
            if (miles > 1)
                distanceAway = decimalFormat.format(miles) + " MI";
            else if(miles>=0.1)
                distanceAway = decimalFormat.format(miles) + " MI";
            else
            {
                String feet = 0 == miles ? "0" : decimalFormat.format(miles * 5280); //1 mile=5280 FT
                distanceAway = feet + " FT";
            }

            distanceAway=distanceAway+ " AWAY";

            subTitleTv3.setText(distanceAway);





            //last available notes
           int  minutesReaminingTo=getDiffInMinutes(nearByUser.getDate("lastLocationUpdateTime"));
            // Up to 10 minutes reads as available now, up to 59 as minutes, then as whole hours
            // below 24 and as whole days after that. For example, 135 minutes gives 2 hours, and
            // 1500 minutes gives 25 hours and so 1 day.
            if(minutesReaminingTo<=10)  //Assuming user is available now
            {

                lastAvailableTv.setTextColor(lastAvailableTv.getResources().getColor(R.color.blue_light_bg));
                lastAvailableTv.setText("available now");

            }
            else if(minutesReaminingTo<=59)
            {
                lastAvailableTv.setTextColor(lastAvailableTv.getResources().getColor(R.color.light_red));
                lastAvailableTv.setText("last available "+minutesReaminingTo+" mins ago");
            }
            else  //Anything greater than an hour
            {
                lastAvailableTv.setTextColor(lastAvailableTv.getResources().getColor(R.color.light_red));

                int hours=minutesReaminingTo/60;

                if(hours<24)
                    lastAvailableTv.setText("last available "+hours+" hour"+(hours==1?"":"s")+" ago");
                else
                {
                    int days=hours/24;

                    lastAvailableTv.setText("last available "+days+" day"+(days==1?"":"s")+" ago");
                }
            }

        }



        nameTv.setText(name);
        subTitleTv1.setText(size+" "+gender+" "+breed);
        subTitleTv2.setText(along!=null?"Gets along with "+along+".":"");


        ImageView profileIv=(ImageView)viewHolder.getView(R.id.profile_iv);

        ParseFile profileImageFile= myDog.getParseFile("profileImageFile");
        // Without a profile file, no image is requested for this row.
        if(profileImageFile!=null)
          imageLoader.DisplayImage(profileImageFile.getUrl(), profileIv);


        ImageView profileSubIv=(ImageView)viewHolder.getView(R.id.profile_sub_iv);
        if(secondDog!=null) {
            profileSubIv.setVisibility(View.GONE);
            secondDog.getParseFile("profileImageFile");
        }
        else{



            profileSubIv.setVisibility(View.GONE);
        }



    }

    /**
     * Returns whole minutes since createdDate, truncated, so 90 seconds gives 1. A date equal to
     * or later than now gives 0, which the caller shows as available now.
     */
    private int getDiffInMinutes(Date createdDate) {

        // now is refreshed on each call, so rows rendered later are measured against the current
        // time.
        now=new Date();


        if(now.getTime()>createdDate.getTime())
        {
            int minutes=(int)((now.getTime()-createdDate.getTime())/1000/60);
            return minutes;
        }

        return 0;

    }


}


    public void fetchMyDog(final AsyncCallback<ParseObject> myDogQueryCallback)
    {
        // Finds the first DogInfo whose owner is the current user's UserInfo pointer; the result
        // and any error are passed to the callback unchanged.
        ParseQuery<ParseObject> myDogQuery=ParseQuery.getQuery("DogInfo");
        myDogQuery.whereEqualTo("owner", ParseUser.getCurrentUser().getParseObject("userInfoPointer"));
        myDogQuery.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject myDog, ParseException e) {
                myDogQueryCallback.onOperationCompleted(myDog, e);
            }
        });
    }



    public void fetchNearbyDogs()
    {
        // Without the user's own dog no search runs: the refresh spinner stops and the empty text
        // shows.
        if(myDog==null)
        {
            pullRefreshSrl.setRefreshing(false);
            emptyTv.setVisibility(View.VISIBLE);
            return;
        }

        // genericLv is null before binding and after unbind, and the search then stops without
        // touching any views.
        if(genericLv==null)
            return;



        pullRefreshSrl.setRefreshing(true);

        emptyTv.setVisibility(View.INVISIBLE);
        loadingPb.setVisibility(View.INVISIBLE);
        // The footer spinner shows only for pages after the first; page 0 relies on the
        // pull-refresh indicator.
        pageLoaderView.setVisibility(pageNo > 0 ? View.VISIBLE : View.GONE);



        // Query for new results
        final ParseQuery<ParseObject> nearByUsersQuery=ParseQuery.getQuery("UserInfo");

        // Excludes the current user's own UserInfo row.
        nearByUsersQuery.whereNotEqualTo("objectId", user.userInfoObjectId);


        // Newest location update first, so paging walks from the most to the least recently active
        // users.
        nearByUsersQuery.orderByDescending("lastLocationUpdateTime");


        nearByUsersQuery.whereWithinMiles("geoLocation", LocalUser.getInstance().getCurrentLocationGeoPoint(), NEARBY_DISTANCE);

        //If include user who are not online then remove below clause
        nearByUsersQuery.whereEqualTo("online", true);

        // Only users with a dog are returned; both dog pointers are included so initView can read
        // their fields directly.
        nearByUsersQuery.whereExists("myDog");
        nearByUsersQuery.include("myDog");
        nearByUsersQuery.include("secondDog");

        // Page size is 1000; together with setSkip below, page 2 covers rows 2000 to 2999.
        nearByUsersQuery.setLimit(1000);


        // This subquery lists the users that the current user has blocked and feeds the exclusion
        // below; the count run on it here is only logged.
        final ParseQuery<ParseObject> blockedQuery=ParseQuery.getQuery("BlockedUsers");
        blockedQuery.whereEqualTo("blockedBy", LocalUser.getInstance().getUserInfo());
        blockedQuery.whereExists("blockedTo");
        blockedQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                Utils.log("blockQuery count="+i);
            }

        });




        // Exclude users blocked by the current user
        nearByUsersQuery.whereDoesNotMatchKeyInQuery("objectId", "blockedTo", blockedQuery);


        if(pageNo>0)
        {
            // For example, pageNo 1 skips the first 1000 rows.
            nearByUsersQuery.setSkip((pageNo)*1000); //Skip
        }


        Calendar calendar=Calendar.getInstance();


        // The filter sets the time window: all dogs means updated within the last month, and most
        // recent means within the last day, both counted back from now.
        switch(currentlySelectedSearchType)
        {
            case R.id.all_dogs_nearby_btn:
                    calendar.add(Calendar.MONTH, -1);
                    nearByUsersQuery.whereGreaterThan("lastLocationUpdateTime", calendar.getTime());
                    Utils.log("fetchNearbyDogs currentlySelectedSearchType=all_dogs_nearby_btn");
                break;

            case R.id.most_recent_btn:
                    calendar.add(Calendar.DATE, -1);
                    nearByUsersQuery.whereGreaterThan("lastLocationUpdateTime", calendar.getTime());
                    Utils.log("fetchNearbyDogs currentlySelectedSearchType=most_recent_btn");
                break;

        }



        // Recorded before sending, so a later call replaces it and this query's response is then
        // discarded.
        latestQuery=nearByUsersQuery;
        nearByUsersQuery.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> dogs, ParseException e) {

                // A newer search has started since this one, so these results would belong to an
                // old filter or page.
                if(nearByUsersQuery!=latestQuery)
                    return;

                // Errors are only printed; the list keeps its rows and fetchAllPages keeps its
                // value.
                if(e!=null)
                    e.printStackTrace();
                else {

                    if (dogs != null) {


                        // A full page means more results may follow
                        fetchAllPages = dogs.size() < 1000;


                        pageLoaderView.setVisibility(fetchAllPages ? View.GONE : View.VISIBLE);

                        // Appends rather than replaces, so pages accumulate; only resetList clears
                        // them.
                        nearbyDogsAdapter.addAll(dogs);
                    }

                }

                // Runs after both success and failure, so the spinners always stop and an empty
                // list shows the empty text.
                emptyTv.setVisibility(nearbyDogsAdapter.getCount()<1 ? View.VISIBLE : View.INVISIBLE);
                loadingPb.setVisibility(View.INVISIBLE);

                pullRefreshSrl.setRefreshing(false);
            }

        });

    }


    public void radioButtonClicked(int buttonId)
    {

        // Stored before fetching so that fetchNearbyDogs picks this button's time window.
        this.currentlySelectedSearchType=buttonId;
        // The selected button gets a blue background with white text, and the other gets a white
        // background with grey text.
        for (Button b : radioButtons) {

            if (b.getId() == buttonId) {
                b.setBackgroundColor(getResources().getColor(R.color.blue_light_bg));
                b.setTextColor(Color.WHITE);
            } else {
                b.setBackgroundColor(Color.WHITE);
                b.setTextColor(getResources().getColor(R.color.darker_grey));
            }
        }

        resetList(); //Calling this as we are fetching new data
        fetchNearbyDogs();

    }


}
