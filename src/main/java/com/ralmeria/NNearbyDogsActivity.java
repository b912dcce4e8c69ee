/*
 * Shows a list of dogs near the current user and switches between a nearby menu (most-recent and
 * all-dogs-nearby filters) and a search menu (by-name and by-breed order with a text field). Every
 * filter change, order change, search or pull-to-refresh first goes through resetList, which
 * clears the shared adapter and replaces the NearbyDogFetcher, and then asks the new fetcher for
 * user ids. The fetcher fills the adapter and drives the progress, footer and empty views it was
 * given. onCreate selects the all-dogs-nearby filter only after the current user's DogInfo query
 * returns, so nothing is fetched before that. The static countNearbyDogs calls the nearbyUserIds
 * cloud function on its own and uses a static flag to add a result limit after a failed call.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.adapter.NearbyDogsAdapter;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.AsyncCallback;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.NearbyDogFetcher;
import com.ralmeria.utils.SearchHandler;
import com.ralmeria.utils.Utility;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NNearbyDogsActivity extends NBaseNotiActivity {

    public static final float NEARBY_DISTANCE = 30;

    /**
     * Shared by every instance. countNearbyDogs sets it true after a failed call and false after a
     * success, and setListIfRequired reads it.
     */
    private static boolean sNeedToLimit;
    private User user;

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.most_recent_btn)
    Button mostRecentBtn;
    @BindView(R.id.all_dogs_nearby_btn)
    Button allDogsNearbyBtn;

    @BindView(R.id.by_name_btn)
    Button byNameBtn;
    @BindView(R.id.by_breed_btn)
    Button byBreedBtn;
    @BindView(R.id.pull_refresh_srl)
    SwipeRefreshLayout pullRefreshSrl;
    @BindView(R.id.generic_lv)
    ListView genericLv;
    @BindView(R.id.empty_tv)
    TextView emptyTv;

    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;
    @BindView(R.id.nearby_menu_ll)
    View nearbyMenuLl;
    @BindView(R.id.search_menu_ll)
    View searchMenuLl;

    @BindView(R.id.cancel_tv)
    TextView cancelTv;
    @BindView(R.id.search_by_et)
    EditText searchByEt;

    /**
     * The selected filter and order button ids start at all-dogs-nearby and by-name. They are
     * reused when the cancel button switches menus and when a pull-to-refresh happens.
     */
    private int selSearchType = R.id.all_dogs_nearby_btn;
    private int selOrderType = R.id.by_name_btn;
    private ArrayList<Button> filterTypesButtons = new ArrayList<>();
    private ArrayList<Button> orderTypesButtons = new ArrayList<>();
    /**
     * Holds the last text from the search field or the breed picker. It starts empty and is sent
     * to the fetcher only in name or breed mode.
     */
    private String searchText = "";
    View pageLoaderView;
    private NearbyDogsAdapter nearbyDogsAdapter;
    /**
     * Null until the first resetList, then replaced on every reset. The scroll and refresh
     * listeners always read whichever fetcher is current.
     */
    private NearbyDogFetcher nearbyDogFetcher;
    private ParseObject myDog;

    /**
     * Read from the extras set by getIntent. wasOnline defaults to true when the extra is absent,
     * so onStart shows the profile-visible notice only when a caller explicitly passed false.
     */
    private boolean wasOnline;
    private ArrayList<String> nearbyUserIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_dogs_near_me_activity);
        // Binding uses container_ll as the root, so every bound view and click target must sit
        // inside that container.
        ButterKnife.bind(this, findViewById(R.id.container_ll));
        user = new User(this);

        wasOnline = getIntent().getBooleanExtra("wasOnline", true);
        nearbyUserIds = getIntent().getStringArrayListExtra("nearbyUserIds");

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(mostRecentBtn, allDogsNearbyBtn, emptyTv, cancelTv, searchByEt, byNameBtn,
                byBreedBtn);
        initUI();
        loadingPb.setVisibility(View.VISIBLE);
        // The first list load happens inside this callback. If the query finds no dog, myDog stays
        // null and the all-dogs-nearby fetch still runs.
        fetchMyDog(new AsyncCallback<ParseObject>() {
            @Override
            public void onOperationCompleted(ParseObject res, Exception e) {
                NNearbyDogsActivity.this.myDog = res;
                filterTypeButtonClicked(R.id.all_dogs_nearby_btn);
            }
        });
        MainApplication.sendForAnalysis("NearbyDogOpened", "Nearby Dog List Opened",
                Long.toString(System.currentTimeMillis()));
    }


    @Override
    public void onStart(){
        super.onStart();
        if(!wasOnline){
            homeNotiUtil.showNotification((Bitmap) null, getString(R.string.profile_visible));
        }
    }

    /**
     * The extra keys here must match the strings read in onCreate. nearbyUserIds is later passed
     * to the fetcher only with the all-dogs-nearby filter.
     */
    public static Intent getIntent(Context ctx, boolean wasOnline, ArrayList<String> nearbyUserIds){
        Intent intent = new Intent(ctx, NNearbyDogsActivity.class);
        intent.putExtra("wasOnline", wasOnline);
        intent.putStringArrayListExtra("nearbyUserIds", nearbyUserIds);
        return intent;
    }


    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.most_recent_btn)
    public void onMostRecentClicked() {
        filterTypeButtonClicked(R.id.most_recent_btn);
        MainApplication.sendForAnalysis("NearbyDogListMostRecent", "Most Recent Dog List",
                Long.toString(System.currentTimeMillis()));
    }

    @OnClick(R.id.all_dogs_nearby_btn)
    public void onAllDogsNearbyClicked() {
        filterTypeButtonClicked(R.id.all_dogs_nearby_btn);
        MainApplication.sendForAnalysis("NearbyDogListAllDogs", "All Dog List",
                Long.toString(System.currentTimeMillis()));
    }


    @OnClick(R.id.by_name_btn)
    public void onByNameClicked() {
        orderTypeButtonClicked(R.id.by_name_btn, searchText);
        MainApplication.sendForAnalysis("NearbyDogListByName", "Nearby Dog List By Name",
                Long.toString(System.currentTimeMillis()));
    }

    @OnClick(R.id.by_breed_btn)
    public void onByBreedClicked() {
        // Opens the breed picker with the breed options. Its result comes back to onActivityResult
        // under request code NSearchActivity.REQ_CODE_SEARCH_ACTIVITY, which is the only code that method handles.
        startActivityForResult(NSearchActivity.getIntent(this, R.string.Choose_breed, R.string.Choose_a_breed,
                getResources().getStringArray(R.array.option_breed)), NSearchActivity.REQ_CODE_SEARCH_ACTIVITY);
        MainApplication.sendForAnalysis("NearbyDogListByBreed", "Nearby Dog List By Breed",
                Long.toString(System.currentTimeMillis()));
    }

    /**
     * Returns to the nearby menu, hides the keyboard and reruns the last chosen filter, so the
     * list shows nearby results again instead of search results.
     */
    @OnClick(R.id.cancel_tv)
    public void onNearbySearchClicked() {
        nearbyMenuLl.setVisibility(View.VISIBLE);
        searchMenuLl.setVisibility(View.GONE);

        Utility.hideSoftKeyboard(searchByEt);

        filterTypeButtonClicked(selSearchType);
        MainApplication.sendForAnalysis("NearbySearch", "Nearby Search", Long.toString(System.currentTimeMillis()));
    }

    /**
     * Switches to the search menu and reruns the selected order with empty text. The searchText
     * field keeps its old value, which a later refresh will still use.
     */
    @OnClick(R.id.search_ib)
    public void onByNameBreedClicked() {
        nearbyMenuLl.setVisibility(View.GONE);
        searchMenuLl.setVisibility(View.VISIBLE);
        orderTypeButtonClicked(selOrderType, "");
        MainApplication.sendForAnalysis("ByNameBreed", "By Name Breed", Long.toString(System.currentTimeMillis()));
    }

    public void initUI() {
        // The visible menu decides the refresh path. The search menu repeats the order query with
        // selOrderType and searchText; otherwise the filter query repeats with selSearchType.
        // Neither path restyles the buttons.
        pullRefreshSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullRefreshSrl.setRefreshing(true);
                resetList();

                if (searchMenuLl.getVisibility() == View.VISIBLE)
                    nearbyDogFetcher.getNearbyUserIds(selOrderType == R.id.by_name_btn ? 'n' : 'b',
                            selOrderType == R.id.by_name_btn, searchText);
                else
                    nearbyDogFetcher.getNearbyUserIds(selSearchType == R.id.all_dogs_nearby_btn ? 'd' : 'a', selSearchType == R.id.all_dogs_nearby_btn? nearbyUserIds:null);
            }
        });

        // Only the buttons in these lists are restyled by the highlighting loops in
        // filterTypeButtonClicked and orderTypeButtonClicked.
        filterTypesButtons.add(mostRecentBtn);
        filterTypesButtons.add(allDogsNearbyBtn);
        orderTypesButtons.add(byNameBtn);
        orderTypesButtons.add(byBreedBtn);


        LayoutInflater inflater = LayoutInflater.from(this);
        // The footer is inflated without a parent and added before setAdapter, the order ListView
        // needs on older Android versions.
        pageLoaderView = inflater.inflate(R.layout.n_list_loader, null);
        pageLoaderView.setVisibility(View.GONE);
        NFontLoader.setSofiaRegularTypeface(pageLoaderView.findViewById(R.id.no_more_data_tv));

        nearbyDogsAdapter = new NearbyDogsAdapter(this, R.layout.n_dogs_near_me_row);
        genericLv.addFooterView(pageLoaderView, null, false);
        genericLv.setAdapter(nearbyDogsAdapter);
        genericLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added, so a row's list position equals its adapter index.
                ParseObject nearbyDogObj = nearbyDogsAdapter.getItem(position);
                startActivity(FullProfileActivity.getIntent(view.getContext(), 0, nearbyDogObj.getObjectId()));
                MainApplication.sendForAnalysis("DogsNearByProfileTapped", "Dogs Near by Profile Tapped", Long.toString(System.currentTimeMillis()));
            }
        });

        genericLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Updated on every scroll and read when scrolling stops. It counts the footer, because
            // totalItemCount includes it.
            boolean bReachedListEnd = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && bReachedListEnd) {
                    Log.i("ScrollStateChanged", "Reached to list bottom. loading next page...");
                    // fetchAllPages acts as a guard: while it is true, idle events at the bottom
                    // request no further page. The page number is raised before the fetch.
                    if (nearbyDogFetcher.fetchAllPages == false) {
                        nearbyDogFetcher.fetchAllPages = true;
                        nearbyDogFetcher.pageNo++;
                        nearbyDogFetcher.fetchNearbyUsers(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example, rows 10 to 14 visible (first 10, count 5) out of 15 items gives 10
                // + 5 == 15, so the end is reached.
                bReachedListEnd = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });

        SearchHandler searchHandler = new SearchHandler(searchByEt);
        searchHandler.setSearchListener(new SearchHandler.SearchListener() {
            @Override
            public void onSearch(String searchStr) {
                // A search stores the text and reruns the current order, so name or breed mode
                // follows the last order button chosen.
                searchText = searchStr;
                orderTypeButtonClicked(selOrderType, searchText);
            }
        });
    }

    /**
     * Must run before each use of nearbyDogFetcher because it creates the fetcher. The old fetcher
     * is told to abort first, and each new one shares the same adapter and views.
     */
    private void resetList() {
        emptyTv.setVisibility(View.GONE);
        pageLoaderView.setVisibility(View.GONE);
        nearbyDogsAdapter.clear();
        nearbyDogsAdapter.notifyDataSetChanged();

        if (nearbyDogFetcher != null) {
            nearbyDogFetcher.abortRequest(true);
        }
        nearbyDogFetcher = new NearbyDogFetcher(loadingPb, pullRefreshSrl, pageLoaderView,
                emptyTv, user, nearbyDogsAdapter);
    }

    /**
     * Takes the first DogInfo whose owner equals the current user's userInfoPointer, so a user
     * must be logged in. The callback gets the query's exception along with the object.
     */
    public void fetchMyDog(final AsyncCallback<ParseObject> myDogQueryCallback) {
        ParseQuery<ParseObject> myDogQuery = new ParseQuery<ParseObject>("DogInfo");
        myDogQuery.whereEqualTo("owner", ParseUser.getCurrentUser().getParseObject("userInfoPointer"));
        myDogQuery.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                myDogQueryCallback.onOperationCompleted(object, e);
            }
        });
    }

    /**
     * Adds a limit of 999 to the cloud-function params, but only after a failed call has set
     * sNeedToLimit.
     */
    public static void setListIfRequired(Map<String, Object> params){
        if(sNeedToLimit){
            params.put("limit", 999);
        }
    }
    public static void countNearbyDogs(final Context ctx, final FindCallback findCallback){
        LocalUser localUser = LocalUser.getInstance();
        Location location = localUser.getCurrentLocation();
        // Returns without ever calling back when there is no current location or no callback.
        if(location == null || findCallback == null) return;

        final Map<String, Object> params = new HashMap<>();
        params.put("senderUserObjectId", new User(ctx).userInfoObjectId);
        params.put("filterType", "all_dogs_nearby");
        params.put("orderType", "last_activity");
        params.put("latitude", location.getLatitude());
        params.put("longitude", location.getLongitude());
        setListIfRequired(params);
        ParseCloud.callFunctionInBackground("nearbyUserIds", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                // Counts as success only when there is no error and the result is a List. In that
                // case the flag is cleared so later calls send no limit.
                if(e == null && (object instanceof List)){
                    sNeedToLimit = false;
                    List nearbyUserIds = (List) object;
                    findCallback.done(nearbyUserIds, e);
                } else {
                    // On failure, report an empty list and retry with a result limit
                    sNeedToLimit = true;
                    // The caller gets an empty list right away and again if the retry fails, so
                    // findCallback may run twice for one request.
                    findCallback.done(new ArrayList(), e);

                    if (!params.containsKey("limit")) {
                        countNearbyDogs(ctx, findCallback);
                    }
                }
            }
        });
    }

    public void filterTypeButtonClicked(int id) {
        selSearchType = id;
        for (Button btn : filterTypesButtons) {
            if (btn.getId() == id) {
                btn.setBackgroundColor(getResources().getColor(R.color.blue_light_bg));
                btn.setTextColor(Color.WHITE);
            } else {
                btn.setBackgroundColor(Color.WHITE);
                btn.setTextColor(getResources().getColor(R.color.darker_grey));
            }
        }
        resetList();
        // For example, the all-dogs-nearby id sends 'd' with the ids from the intent. Most-recent
        // sends 'a' with null.
        boolean bFetchAllTypes = id == R.id.all_dogs_nearby_btn ? true : false;
        nearbyDogFetcher.getNearbyUserIds(bFetchAllTypes ? 'd' : 'a', id == R.id.all_dogs_nearby_btn? nearbyUserIds:null);
    }

    public void orderTypeButtonClicked(int id, String searchText) {
        selOrderType = id;
        for (Button btn : orderTypesButtons) {
            if (btn.getId() == id) {
                btn.setBackgroundColor(getResources().getColor(R.color.blue_light_bg));
                btn.setTextColor(Color.WHITE);
            } else {
                btn.setBackgroundColor(Color.WHITE);
                btn.setTextColor(getResources().getColor(R.color.darker_grey));
            }
        }
        resetList();
        // By-name sends 'n' with true; by-breed sends 'b' with false. Both send the given text.
        nearbyDogFetcher.getNearbyUserIds(selOrderType == R.id.by_name_btn ? 'n' : 'b',
                selOrderType == R.id.by_name_btn, searchText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result from the breed picker counts. Its searchItem extra becomes the field
        // text and drives a by-breed query.
        if (requestCode == NSearchActivity.REQ_CODE_SEARCH_ACTIVITY && resultCode == RESULT_OK){
            searchText = intent.getStringExtra("searchItem");
            searchByEt.setText(searchText);
            orderTypeButtonClicked(R.id.by_breed_btn, searchText);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
