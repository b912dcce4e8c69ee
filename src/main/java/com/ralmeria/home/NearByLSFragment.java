/*
 * Shows a list of nearby dogs in two modes: a filter menu (most recent or all dogs nearby) and a
 * search menu (by name or by breed). Every mode change discards the current NearbyDogFetcher and
 * builds a new one bound to the same views and adapter. It then takes an id list from the
 * NearbyUserFetcher singleton, filtered for the selected mode, and hands it over with a one-letter
 * code ('a', 'd', 'n' or 'b'). The singleton reports new data through a listener that exists
 * between onStart and onStop, and pull-to-refresh asks it to refetch from Parse. Static state lets
 * other screens request a reload on the next resume and lets countNearbyDogs retry one failed
 * cloud call with a limit.
 */
package com.ralmeria.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.NSearchActivity;
import com.ralmeria.ProfilePagerActivity;
import com.ralmeria.R;
import com.ralmeria.adapter.NearbyDogsAdapter;
import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.AsyncCallback;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.NearbyDogFetcher;
import com.ralmeria.utils.NearbyUserFetcher;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.Preferences;
import com.ralmeria.utils.SearchHandler;
import com.ralmeria.utils.SocialProfileUtil;
import com.ralmeria.utils.Utility;
import com.ralmeria.utils.Utils;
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

public class NearByLSFragment extends BaseTabFragment {

    public static final float NEARBY_DISTANCE = 30;

    // loaders and views
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;
    @BindView(R.id.empty_tv)
    TextView emptyTv;
    @BindView(R.id.pull_refresh_srl)
    SwipeRefreshLayout pullRefreshSrl;
    @BindView(R.id.generic_lv)
    ListView genericLv;
    View pageLoaderView;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.search_ib)
    ImageButton searchIb;
    @BindView(R.id.most_recent_btn)
    Button mostRecentBtn;
    @BindView(R.id.all_dogs_nearby_btn)
    Button allDogsNearbyBtn;
    @BindView(R.id.nearby_menu_ll)
    View nearbyMenuLl;

    @BindView(R.id.cancel_tv)
    TextView cancelTv;
    @BindView(R.id.search_by_et)
    EditText searchByEt;
    @BindView(R.id.by_name_btn)
    Button byNameBtn;
    @BindView(R.id.by_breed_btn)
    Button byBreedBtn;
    @BindView(R.id.search_menu_ll)
    View searchMenuLl;

    @BindView(R.id.lock_iv)
    ImageView lockIv;

    /**
     * Id of the chosen filter button, which also picks 'd' or 'a' and distance or last-activity
     * filtering; cancelling the search menu reapplies it.
     */
    private int selSearchType = R.id.all_dogs_nearby_btn;  // by default
    /**
     * Id of the chosen order button, which decides name or breed filtering and the 'n' or 'b' code
     * in both reloadList and orderTypeButtonClicked.
     */
    private int selOrderType = R.id.by_name_btn; // by default
    /**
     * Gates the SearchHandler callback so text changes start no search until the search or by-name
     * button has been pressed; initUI sets it back to false.
     */
    private boolean searchStarted = false;//disable initial call
    /**
     * Kept so the click handlers can recolor every button of a group, highlighting only the one
     * with the clicked id.
     */
    private ArrayList<Button> filterTypesButtons = new ArrayList<>();
    private ArrayList<Button> orderTypesButtons = new ArrayList<>();

    /**
     * Static, so it is shared by every instance and can be set before this fragment exists;
     * onResume consumes it.
     */
    private static boolean listReloadRequiredOnResume;
    private NearbyDogsAdapter nearbyDogsAdapter;
    /**
     * Replaced on every resetList, and the old instance is aborted first, so at most one fetcher
     * in this fragment feeds the adapter.
     */
    private NearbyDogFetcher nearbyDogFetcher;
    private SearchHandler searchHandler;
    /**
     * Last search string; cleared when switching to by-name from another order, and set from the
     * breed picker's result.
     */
    private String searchText = "";

    private ParseObject myDog;
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nearby_ls_fragment, null);
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The User is installed in the LocalUser singleton before loadDogInfo is called with it.
        user = new User(getActivity());
        LocalUser.getInstance().setUser(user);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(mostRecentBtn, allDogsNearbyBtn, emptyTv, cancelTv, searchByEt, byNameBtn, byBreedBtn);

        initUI();

        //Show and then load
        loadingPb.setVisibility(View.VISIBLE);

        // When dog info arrives, the callback stores the dog and switches to the most recent
        // filter, which resets the list and loads it again.
        LocalUser.getInstance().loadDogInfo(user, new LocalUser.DogInfoListener() {
            @Override
            public void onDogInfoLoaded(Dog myDog, Dog myOtherDog, ParseException e) {
                NearByLSFragment.this.myDog = myDog;
                filterTypeButtonClicked(R.id.most_recent_btn);
            }
        });

        // Must follow initUI, because resetList uses the adapter and footer view that initUI
        // creates.
        resetList(true);

        showIntroDialogIfNeeded();

        showLocationDialogIfNeeded(getActivity(), true);

        // Clears any earlier reload request, since the list was just loaded and the first onResume
        // would otherwise load it a second time.
        setListReloadRequiredOnResume(false);

        SocialProfileUtil.checkSocialProfile(user, true,
                searchIb,allDogsNearbyBtn,mostRecentBtn);
        // The lock icon is shown only while social functions cannot be enabled for this user.
        lockIv.setVisibility(SocialProfileUtil.canEnableSocialFunction(user,getContext())?View.GONE:View.VISIBLE);
        MainApplication.sendViewForAnalysis("main.nearby");
    }

    @Override
    public void onResume() {
        // The flag is cleared before reloading so a single request causes a single reload.
        if (listReloadRequiredOnResume) {
            setListReloadRequiredOnResume(false);
            reloadList();
            Utils.log("NearByLSFragment.onResume reloading list...");
        }
        super.onResume();
    }

    public static void setListReloadRequiredOnResume(boolean listReloadRequiredOnResume) {
        NearByLSFragment.listReloadRequiredOnResume = listReloadRequiredOnResume;
    }

    @Override
    public void onStart() {
        // Reloads when the singleton forces a refresh or returns a non-empty list; an empty,
        // unforced result leaves the current list on screen.
        NearbyUserFetcher.getInstance().setOnListLoadListener(new NearbyUserFetcher.OnListLoadListener() {
            @Override
            public void onListLoaded(int length, boolean forceRefresh) {
                if (forceRefresh || length > 0) {
                    reloadList();
                }
            }
        });
        super.onStart();
    }

    @Override
    public void onStop() {
        // Detaching the search listener before clearing the text keeps the clear from starting a
        // search; it is reattached so later typing works again.
        Utility.hideSoftKeyboard(searchByEt);

        NearbyUserFetcher.getInstance().setOnListLoadListener(null);
        searchHandler.clearSearchListener();
        searchByEt.setText(null);
        searchHandler.attachSearchListener();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Aborts any request still running so it cannot write into the views after the fragment is
        // destroyed.
        if (nearbyDogFetcher != null) {
            nearbyDogFetcher.abortRequest(true);
        }
        super.onDestroy();
    }

    // region -------------------------------------our methods----------------------------------------------------

    @OnClick(R.id.most_recent_btn)
    public void onMostRecentClicked() {
        filterTypeButtonClicked(R.id.most_recent_btn);
        MainApplication.sendForAnalysis("NearbyDogListMostRecent", "Most Recent Dog List", Long.toString(System.currentTimeMillis()));
    }

    @OnClick(R.id.all_dogs_nearby_btn)
    public void onAllDogsNearbyClicked() {
        filterTypeButtonClicked(R.id.all_dogs_nearby_btn);
        MainApplication.sendForAnalysis("NearbyDogListAllDogs", "All Dog List", Long.toString(System.currentTimeMillis()));
    }

    @OnClick(R.id.by_name_btn)
    public void onByNameClicked() {
        // Switching to by-name from breed clears searchText, so a breed such as the picker's
        // choice is not reused as a name filter.
        searchStarted = true;
        if (selOrderType != R.id.by_name_btn) {
            searchText = "";
        }
        orderTypeButtonClicked(R.id.by_name_btn,searchText);
        MainApplication.sendForAnalysis("NearbyDogListByName", "Nearby Dog List By Name", Long.toString(System.currentTimeMillis()));
    }

    @OnClick(R.id.by_breed_btn)
    public void onByBreedClicked() {
        // start new activity having breed list
        startActivityForResult(NSearchActivity.getIntent(getActivity(), R.string.Choose_breed, R.string.Choose_a_breed,
                getResources().getStringArray(R.array.option_breed)), NSearchActivity.REQ_CODE_SEARCH_ACTIVITY);
        MainApplication.sendForAnalysis("NearbyDogListByBreed", "Nearby Dog List By Breed", Long.toString(System.currentTimeMillis()));
    }

    @OnClick(R.id.cancel_tv)
    public void onNearbySearchClicked() {
        // Leaves the search menu: the text is cleared with the listener detached so no search
        // starts, then the last chosen filter is reapplied.
        searchHandler.clearSearchListener();
        searchByEt.setText(null);
        searchHandler.attachSearchListener();
        nearbyMenuLl.setVisibility(View.VISIBLE);
        searchMenuLl.setVisibility(View.GONE);
        Utility.hideSoftKeyboard(searchByEt);
        filterTypeButtonClicked(selSearchType);
    }

    @OnClick(R.id.search_ib)
    public void onByNameBreedClicked() {
        // Opens the search menu and reruns the current order type with empty text.
        nearbyMenuLl.setVisibility(View.GONE);
        searchMenuLl.setVisibility(View.VISIBLE);
        searchStarted = true;
        orderTypeButtonClicked(selOrderType,"");
    }

    /**
     * Shown once per install: the "DDNDialog" preference is set right after showing, and the
     * button listener does nothing beyond closing.
     */
    private void showIntroDialogIfNeeded() {
        // show intro screen
        if (!Preferences.isShown(getActivity(), "DDNDialog")) {
            OkAlertDialog.show(getActivity(), R.string.Discover_Dogs_Nearby, R.string.Here_you_ll_see_other_dogs,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            Preferences.setShown(getActivity(), "DDNDialog", true);
        }
    }

    /**
     * Reloads in whichever mode is on screen, judged by whether the search menu is visible; search
     * results keep offline users (stripOffline false), filter results drop them.
     */
    private void reloadList() {
        if (searchMenuLl.getVisibility() == View.VISIBLE) {
            resetList(false);
            ArrayList<String> allnearbyIds;
            if (selOrderType==R.id.by_name_btn){
                allnearbyIds = NearbyUserFetcher.getInstance().filterByName(searchText);
            }else {
                allnearbyIds = NearbyUserFetcher.getInstance().filterByBreed(searchText);
            }

            nearbyDogFetcher.getNearbyUserIds(selOrderType == R.id.by_name_btn ? 'n' : 'b', allnearbyIds);
        } else {
            resetList(true);

            ArrayList<String> allnearbyIds;
            if (selSearchType == R.id.all_dogs_nearby_btn) {
                allnearbyIds = NearbyUserFetcher.getInstance().filterByDistance();
            } else {
                allnearbyIds = NearbyUserFetcher.getInstance().filterByLastActivity();
            }

            nearbyDogFetcher.getNearbyUserIds(selSearchType == R.id.all_dogs_nearby_btn ? 'd' : 'a',allnearbyIds);
        }
    }

    // initialize UI elements like pull_refresh_srl,list views, etc
    // also keep refs for buttons like "most recent" in lists to change colors when clicked
    public void initUI() {
        // include SwipeRefreshLayout to refresh list
        pullRefreshSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh refetches users from Parse, then rebuilds the list from the
                // singleton's updated data once a page arrives.
                NearbyUserFetcher.getInstance().getNearbyUserFromParse(getActivity(),
                        new NearbyUserFetcher.OnPageLoadListener() {
                            @Override
                            public void onPageLoaded(List<ParseObject> pageData) {
                                reloadList();
                            }
                        });
            }
        });

        filterTypesButtons.clear();
        filterTypesButtons.add(mostRecentBtn);
        filterTypesButtons.add(allDogsNearbyBtn);

        orderTypesButtons.clear();
        orderTypesButtons.add(byNameBtn);
        orderTypesButtons.add(byBreedBtn);

        // Footer row for paging, hidden until the fetcher shows it; it is added before setAdapter
        // so the list includes it.
        pageLoaderView = LayoutInflater.from(getActivity()).inflate(R.layout.n_list_loader, null);
        pageLoaderView.setVisibility(View.GONE);
        NFontLoader.setSofiaRegularTypeface(pageLoaderView.findViewById(R.id.no_more_data_tv));

        nearbyDogsAdapter = new NearbyDogsAdapter(getActivity(), R.layout.near_by_ls_row);
        genericLv.addFooterView(pageLoaderView);
        genericLv.setAdapter(nearbyDogsAdapter);
        genericLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Without an enabled social profile the dialog is shown and the tap goes no
                // further.
                if (SocialProfileUtil.showSocialProfileDialog(user,getContext())){
                    return;
                }
                // With no header, the footer sits at position getCount(), so this check keeps taps
                // on the loader row from reaching getItem.
                if (position >= nearbyDogsAdapter.getCount() || position < 0) {
                    return;
                }

                ParseObject parseObject = nearbyDogsAdapter.getItem(position);
                // The pager gets every online id from the current fetcher plus the tapped dog's
                // id, so it can page through the list.
                startActivity(ProfilePagerActivity.getIntent(view.getContext(),
                        nearbyDogFetcher.getOnlineUserIds(), parseObject.getObjectId()));
                MainApplication.sendForAnalysis("DogProfileTapped", "Dog Profile Tapped", Long.toString(System.currentTimeMillis()));
            }
        });
        // Load-more paging is attached only if social functions are enabled when initUI runs.
        if (SocialProfileUtil.canEnableSocialFunction(user,getContext())){
            // include load more on scroll listener
            genericLv.setOnScrollListener(new AbsListView.OnScrollListener() {
                // Set by onScroll when the last visible row is the last row (the footer counts);
                // read once scrolling stops.
                boolean bReachedListEnd = false;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && bReachedListEnd) {

                        Log.i("ScrollStateChanged", "Reached to list bottom. loading next page...");
                        // While fetchAllPages is true, further stops at the end of the list
                        // request no new page; otherwise the page number is increased once and the
                        // next page is fetched.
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

                    bReachedListEnd = (firstVisibleItem + visibleItemCount == totalItemCount);
                }
            });
        }

        searchStarted = false;
        searchHandler = new SearchHandler(searchByEt);
        searchHandler.setSearchListener(new SearchHandler.SearchListener() {

            @Override
            public void onSearch(String searchText) {
                // Ignores searches until searchStarted is set, then stores the text and reruns the
                // current order type with it.
                if (searchStarted){
                    NearByLSFragment.this.searchText = searchText;
                    orderTypeButtonClicked(selOrderType, NearByLSFragment.this.searchText);
                }
            }
        });
    }

    /**
     * Clears the list and any empty or loading state, then replaces the fetcher; the new fetcher
     * gets the same views and adapter and the given offline policy.
     */
    private void resetList(boolean stripOffline) {
        Utils.log("NearByLSFragment.resetList stripOffline=" + stripOffline);
        emptyTv.setVisibility(View.GONE);
        pageLoaderView.setVisibility(View.GONE);
        nearbyDogsAdapter.clear();
        nearbyDogsAdapter.notifyDataSetChanged();
        if (nearbyDogFetcher != null) {
            nearbyDogFetcher.abortRequest(true);
        }

        nearbyDogFetcher = new NearbyDogFetcher(loadingPb, pullRefreshSrl,
                pageLoaderView, emptyTv, user, nearbyDogsAdapter);
        nearbyDogFetcher.setStripOffline(stripOffline);

    }

    /**
     * Looks up the first DogInfo whose owner is the current user's userInfoPointer and passes the
     * object and any ParseException straight to the callback.
     */
    public void fetchMyDog(final AsyncCallback<ParseObject> myDogQueryCallback) {
        ParseQuery<ParseObject> myDogQuery = ParseQuery.getQuery("DogInfo");
        myDogQuery.whereEqualTo("owner", ParseUser.getCurrentUser().getParseObject("userInfoPointer"));
        myDogQuery.getFirstInBackground(new GetCallback<ParseObject>() {

            @Override
            public void done(ParseObject myDog, ParseException e) {
                myDogQueryCallback.onOperationCompleted(myDog, e);
            }
        });
    }

    /**
     * Set after a failed count call and cleared after a successful one.
     */
    private static boolean sNeedToLimit;  // if true, a limit param is added to the request

    /**
     * Adds limit 999 to the cloud call parameters only while sNeedToLimit is set.
     */
    public static void setListIfRequired(Map<String, Object> params){
        if (sNeedToLimit){
            params.put("limit",999);
        }
    }
    /**
     * Does nothing without a current location or a callback. Trace: first call with sNeedToLimit
     * false fails, so the callback gets an empty list and the error, the flag is set, and the call
     * repeats with limit 999. If that also fails, retry is false and it stops, so the callback may
     * run twice per request; a success clears the flag.
     */
    public static void countNearbyDogs(final Context context, final FindCallback findCallback) {
        final Location location = LocalUser.getInstance().getCurrentLocation();
        if(location != null && findCallback != null){
            HashMap<String, Object> params = new HashMap<String, Object>();
            User user = new User(context);
            params.put("senderUserObjectId", user.userInfoObjectId);
            params.put("filterType","all_dogs_nearby");
            params.put("orderType","last_activity");
            params.put("latitude", location.getLatitude());
            params.put("longitude",location.getLongitude());
            setListIfRequired(params);
            ParseCloud.callFunctionInBackground("nearbyUserIds",
                    params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object object, ParseException e) {
                            if (e == null && object instanceof List<?>) {
                                sNeedToLimit = false;
                                findCallback.done((List<ParseObject>) object, e);
                            }else{
                                boolean retry = !sNeedToLimit;
                                sNeedToLimit = true;
                               findCallback.done(new ArrayList<ParseObject>(),e);
                                if (retry) {
                                    countNearbyDogs(context,findCallback);
                                }
                            }

                        }
                    });
        }
    }

    /**
     * The id is stored before the finished check, so cancelling the search menu later still
     * restores this filter. After recoloring, the list is reset without offline users and filled
     * from the chosen filter.
     */
    public void filterTypeButtonClicked(int id) {
        Utils.log("NearByLSFragment.filterTypeButtonClicked id=" + id);
        selSearchType = id; // most recent or all dogs
        if (isFragmentFinished()) {
            return;
        }
        for (Button btn : filterTypesButtons) {
            if (btn.getId() == id) {
                btn.setBackgroundColor(getResources().getColor(R.color.blue_light_bg));
                btn.setTextColor(Color.WHITE);
            } else {
                btn.setBackgroundColor(Color.WHITE);
                btn.setTextColor(getResources().getColor(R.color.darker_grey));
            }

        }

        resetList(true);

        ArrayList<String> allnearbyIds;
        if (selSearchType == R.id.all_dogs_nearby_btn) {
            allnearbyIds = NearbyUserFetcher.getInstance().filterByDistance();
        } else {
            allnearbyIds = NearbyUserFetcher.getInstance().filterByLastActivity();
        }

        nearbyDogFetcher.getNearbyUserIds(selSearchType == R.id.all_dogs_nearby_btn ? 'd' : 'a',allnearbyIds);
    }

    /**
     * On an order change the text field is cleared with setUpdateSearch(false), so the clear does
     * not feed back into onSearch. The list then keeps offline users, and the search text is given
     * to the fetcher before the ids are.
     */
    public void orderTypeButtonClicked(int id,String searchText) {
        Utils.log("NearByLSFragment.orderTypeButtonClicked id=" + id + ", search=" + searchText);
        if (id!=selOrderType){
            selOrderType = id;
            searchHandler.setUpdateSearch(false);
            searchByEt.setText("");//need to reset original search text

            searchHandler.setUpdateSearch(true);
        }
        for (Button btn : orderTypesButtons) {
            if (btn.getId() == id) {
                btn.setBackgroundColor(getResources().getColor(R.color.blue_light_bg));
                btn.setTextColor(Color.WHITE);
            } else {
                btn.setBackgroundColor(Color.WHITE);
                btn.setTextColor(getResources().getColor(R.color.darker_grey));
            }

        }

        resetList(false);

        ArrayList<String> allnearbyIds;
        if (selOrderType==R.id.by_name_btn){
            allnearbyIds = NearbyUserFetcher.getInstance().filterByName(searchText);
        }else {
            allnearbyIds = NearbyUserFetcher.getInstance().filterByBreed(searchText);
        }
        nearbyDogFetcher.setSearchText(searchText);
        nearbyDogFetcher.getNearbyUserIds(selOrderType==R.id.by_name_btn ? 'n' : 'b',allnearbyIds);
    }

    // get breed param from intent
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // selOrderType is set to breed before the text is, so if the SearchHandler reports this
        // text, orderTypeButtonClicked sees no order change and keeps the field instead of
        // clearing it.
        if (requestCode == NSearchActivity.REQ_CODE_SEARCH_ACTIVITY
                && resultCode == Activity.RESULT_OK) {
            String breed = data.getStringExtra("searchItem");
            searchText = breed;
            selOrderType = R.id.by_breed_btn;
            searchByEt.setText(breed);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //endregion

}
