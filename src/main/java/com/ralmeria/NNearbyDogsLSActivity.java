/*
 * Shows a paged list of nearby dogs in two modes: a nearby menu (all dogs nearby, or most recent)
 * and a search menu (by name, or by breed). Each mode change goes through resetList, which
 * replaces the NearbyDogFetcher, then asks the shared NearbyUserFetcher singleton for a filtered
 * list of user IDs and hands it to the new fetcher with a one-character mode code. The selected
 * button IDs, the search text and the visibility of searchMenuLl decide which branch runs, both
 * here and in the refresh and list-load callbacks. countNearbyDogs is a static helper that calls
 * the "nearbyUserIds" cloud function, retrying once with a row limit after a failure.
 */
package com.ralmeria;

import android.app.Activity;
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
import com.ralmeria.utils.NearbyUserFetcher;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.SearchHandler;
import com.ralmeria.utils.Utility;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NNearbyDogsLSActivity extends NBaseNotiActivity {
    public static final float NEARBY_DISTANCE = 30f;

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.empty_tv)
    TextView emptyTv;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;
    @BindView(R.id.generic_lv)
    ListView genericLv;
    @BindView(R.id.nearby_menu_ll)
    View nearbyMenuLl;
    @BindView(R.id.search_menu_ll)
    View searchMenuLl;
    @BindView(R.id.pull_refresh_srl)
    SwipeRefreshLayout pullRefreshSrl;
    @BindView(R.id.most_recent_btn)
    Button mostRecentBtn;
    @BindView(R.id.all_dogs_nearby_btn)
    Button allDogsNearbyBtn;

    @BindView(R.id.by_name_btn)
    Button byNameBtn;
    @BindView(R.id.by_breed_btn)
    Button byBreedBtn;
    @BindView(R.id.cancel_tv)
    TextView cancelTv;
    @BindView(R.id.search_by_et)
    EditText searchByEt;

    /**
     * Both selections hold view resource IDs rather than enum values, so the ternaries below
     * compare them with R.id constants; the defaults are all_dogs_nearby_btn and by_name_btn.
     */
    private int selSearchType = R.id.all_dogs_nearby_btn;
    private int selOrderType = R.id.by_name_btn;

    /**
     * Filled in initUI; the highlight loops only recolour buttons added to these lists.
     */
    private ArrayList<Button> filterTypesButtons = new ArrayList<>();
    private ArrayList<Button> orderTypesButtons = new ArrayList<>();

    /**
     * Static, so the limit decision made after a failed call carries over to later countNearbyDogs
     * calls and to every instance of this activity.
     */
    private static boolean sNeedToLimit;

    private NearbyDogFetcher nearbyDogFetcher;
    private NearbyDogsAdapter nearbyDogsAdapter;
    private boolean wasOnline;
    private User user;
    private ParseObject myDog;
    View pageLoaderView;
    private SearchHandler searchHandler;
    /**
     * Current name or breed filter; starts empty and is set by typing, by the breed picker result,
     * or cleared when switching to name search.
     */
    private String searchText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_dogs_near_me_activity);
        // Views are bound from container_ll, so every @BindView target must sit inside that
        // container.
        ButterKnife.bind(NNearbyDogsLSActivity.this, findViewById(R.id.container_ll));
        user = new User(this);
        // Defaults to true when the extra is absent, which suppresses the visibility notification
        // in onStart.
        wasOnline = getIntent().getBooleanExtra("wasOnline", true);
        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(mostRecentBtn
                , allDogsNearbyBtn
                , emptyTv
                , cancelTv
                , searchByEt
                , byNameBtn
                , byBreedBtn);
        // initUI must run before resetList, because resetList uses pageLoaderView and
        // nearbyDogsAdapter, which initUI creates.
        initUI();
        loadingPb.setVisibility(View.VISIBLE);
        // fetchMyDog returns without calling back when there is no local user info, so the filter
        // reset inside this callback is skipped in that case and only the resetList below has run.
        fetchMyDog(new AsyncCallback<ParseObject>() {
            @Override
            public void onOperationCompleted(ParseObject myDog, Exception exception) {
                NNearbyDogsLSActivity.this.myDog = myDog;
                filterTypeButtonClicked(R.id.all_dogs_nearby_btn);
            }
        });
        // Runs synchronously before the dog query completes, so nearbyDogFetcher is non-null by
        // the time onStart's listener or a pull-to-refresh can use it.
        resetList(true);
        MainApplication.sendForAnalysis("NearbyDogOpened", "Nearby Dog List Opened", Long.toString(System.currentTimeMillis()));
    }

    @Override
    public void onStart() {
        // Repeats on every onStart, not just the first, while the launching intent said the user
        // was offline.
        if (!wasOnline) {
            if (homeNotiUtil != null) {
                homeNotiUtil.showNotification((Bitmap) null, getString(R.string.profile_visible));
            }
        }
        // The listener is registered here and cleared in onStop, so list-load events reach this
        // activity only while it is started. Unlike a button click, it does not reset the list; it
        // feeds new IDs into the existing fetcher, and only when the load was forced or returned
        // at least one user.
        NearbyUserFetcher.getInstance().setOnListLoadListener(new NearbyUserFetcher.OnListLoadListener() {
            @Override
            public void onListLoaded(int count, boolean forced) {
                if (forced || count > 0) {
                    if (searchMenuLl != null
                            && searchMenuLl.getVisibility() == View.VISIBLE) {
                        // Search menu visible: by name maps to 'n' with filterByName, by breed to
                        // 'b' with filterByBreed; otherwise all dogs nearby maps to 'd' with
                        // filterByDistance and most recent to 'a' with filterByLastActivity.
                        ArrayList<String> nearbyUserIds = selOrderType == R.id.by_name_btn
                                ? NearbyUserFetcher.getInstance().filterByName(searchText)
                                : NearbyUserFetcher.getInstance().filterByBreed(searchText);
                        nearbyDogFetcher.getNearbyUserIds(selOrderType == R.id.by_name_btn ? 'n' : 'b', nearbyUserIds);
                    } else {
                        ArrayList<String> nearbyUserIds = selSearchType == R.id.all_dogs_nearby_btn
                                ? NearbyUserFetcher.getInstance().filterByDistance()
                                : NearbyUserFetcher.getInstance().filterByLastActivity();
                        nearbyDogFetcher.getNearbyUserIds(selSearchType == R.id.all_dogs_nearby_btn ? 'd' : 'a', nearbyUserIds);
                    }
                }
            }
        });
        super.onStart();
    }

    @Override
    public void onStop() {
        NearbyUserFetcher.getInstance().setOnListLoadListener(null);
        super.onStop();
    }

    /**
     * The extras written here must match the keys read in onCreate; only "wasOnline" is read in
     * this class.
     */
    public static Intent getIntent(Context context, boolean wasOnline, ArrayList<String> nearbyUserIds) {
        Intent intent = new Intent(context, NNearbyDogsLSActivity.class);
        intent.putExtra("wasOnline", wasOnline);
        intent.putStringArrayListExtra("nearbyUserIds", nearbyUserIds);
        return intent;
    }

    @OnClick(R.id.back_btn)
    public void onBackClicked() {
        finish();
    }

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
        // Clears the text only when switching away from breed, so a chosen breed string is not
        // reused as a name filter; pressing name again while already on name keeps the typed text.
        if (selOrderType != R.id.by_name_btn) {
            searchText = "";
        }
        orderTypeButtonClicked(R.id.by_name_btn, searchText);
        MainApplication.sendForAnalysis("NearbyDogListByName", "Nearby Dog List By Name", Long.toString(System.currentTimeMillis()));
    }

    @OnClick(R.id.by_breed_btn)
    public void onByBreedClicked() {
        // The chosen breed comes back through onActivityResult rather than through
        // orderTypeButtonClicked directly.
        startActivityForResult(NSearchActivity.getIntent(
                NNearbyDogsLSActivity.this
                , R.string.Choose_breed
                , R.string.Choose_a_breed
                , getResources().getStringArray(R.array.option_breed))
                , NSearchActivity.REQ_CODE_SEARCH_ACTIVITY);
        MainApplication.sendForAnalysis("NearbyDogListByBreed", "Nearby Dog List By Breed", Long.toString(System.currentTimeMillis()));
    }

    @OnClick(R.id.search_by_btn)
    public void onNearbySearchClicked() {
        nearbyMenuLl.setVisibility(View.VISIBLE);
        searchMenuLl.setVisibility(View.GONE);
        Utility.hideSoftKeyboard(searchByEt);
        // Re-applies the last nearby choice, which resets and reloads the list with offline users
        // stripped.
        filterTypeButtonClicked(selSearchType);
        MainApplication.sendForAnalysis("NearbySearch", "Nearby Search", Long.toString(System.currentTimeMillis()));
    }

    @OnClick(R.id.by_name_breed_btn)
    public void onByNameBreedClicked() {
        nearbyMenuLl.setVisibility(View.GONE);
        searchMenuLl.setVisibility(View.VISIBLE);
        // Passes an empty string for the filter instead of the stored searchText, so entering the
        // search menu does not re-apply the last typed text to the list.
        orderTypeButtonClicked(selOrderType, "");
        MainApplication.sendForAnalysis("ByNameBreed", "By Name Breed", Long.toString(System.currentTimeMillis()));
    }

    public void initUI() {
        pullRefreshSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullRefreshSrl.setRefreshing(true);
                // Mirrors the branch in onStart but resets the list first; search mode keeps
                // offline users (stripOffline false), nearby mode strips them.
                if (searchMenuLl.getVisibility() == View.VISIBLE) {
                    resetList(false);
                    ArrayList<String> nearbyUserIds = selOrderType == R.id.by_name_btn
                            ? NearbyUserFetcher.getInstance().filterByName(searchText)
                            : NearbyUserFetcher.getInstance().filterByBreed(searchText);
                    nearbyDogFetcher.getNearbyUserIds(selOrderType == R.id.by_name_btn ? 'n' : 'b', nearbyUserIds);
                } else {
                    resetList(true);
                    ArrayList<String> nearbyUserIds = selSearchType == R.id.all_dogs_nearby_btn
                            ? NearbyUserFetcher.getInstance().filterByDistance()
                            : NearbyUserFetcher.getInstance().filterByLastActivity();
                    nearbyDogFetcher.getNearbyUserIds(selSearchType == R.id.all_dogs_nearby_btn ? 'd' : 'a', nearbyUserIds);
                }
            }
        });
        filterTypesButtons.add(mostRecentBtn);
        filterTypesButtons.add(allDogsNearbyBtn);
        orderTypesButtons.add(byNameBtn);
        orderTypesButtons.add(byBreedBtn);

        // Inflated without a parent and added as a footer, so the ListView's item count includes
        // it; the click handler below relies on that.
        pageLoaderView = LayoutInflater.from(this).inflate(R.layout.n_list_loader, null);
        pageLoaderView.setVisibility(View.GONE);
        NFontLoader.setSofiaRegularTypeface(pageLoaderView.findViewById(R.id.no_more_data_tv));
        nearbyDogsAdapter = new NearbyDogsAdapter(this, R.layout.n_dogs_near_me_row);
        genericLv.addFooterView(pageLoaderView);
        genericLv.setAdapter(nearbyDogsAdapter);
        genericLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the adapter count belong to the footer loader view, which
                // has no dog behind it.
                if (position >= nearbyDogsAdapter.getCount()) {
                    return;
                }
                ParseObject dog = nearbyDogsAdapter.getItem(position);
                startActivity(FullProfileActivity.getIntent(view.getContext()
                        , 0
                        , dog.getObjectId()));
                MainApplication.sendForAnalysis("DogsNearByProfileTapped", "Dogs Near by Profile Tapped", Long.toString(System.currentTimeMillis()));
            }
        });
        genericLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Recomputed on every scroll callback: for example with firstVisibleItem 7,
            // visibleItemCount 3 and totalItemCount 10 it becomes true, so the next idle state
            // loads another page.
            boolean bReachedListEnd = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is the idle scroll state, so the next page is requested only once scrolling
                // stops at the bottom, not on every scroll event.
                if (scrollState == 0 && bReachedListEnd) {
                    Log.i("ScrollStateChanged", "Reached to list bottom. loading next page...");

                    // The flag is set and pageNo incremented before the fetch, so further idle
                    // events at the bottom do not request a page while the flag stays set.
                    if (!nearbyDogFetcher.fetchAllPages) {
                        nearbyDogFetcher.fetchAllPages = true;
                        ++nearbyDogFetcher.pageNo;
                        nearbyDogFetcher.fetchNearbyUsers(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                bReachedListEnd = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
        searchHandler = new SearchHandler(searchByEt);
        // Each reported search re-runs the current order type with the new text; the type is
        // unchanged here, so the text field is not cleared.
        searchHandler.setSearchListener(new SearchHandler.SearchListener() {
            @Override
            public void onSearch(String searchText) {
                NNearbyDogsLSActivity.this.searchText = searchText;
                orderTypeButtonClicked(selOrderType, NNearbyDogsLSActivity.this.searchText);
            }
        });
    }

    /**
     * Builds a new fetcher rather than reusing the old one, so the pageNo and fetchAllPages values
     * advanced by the scroll listener start over. The old fetcher's request is aborted first so it
     * does not keep working with the shared adapter and views after the replacement.
     */
    private void resetList(boolean stripOffline) {
        emptyTv.setVisibility(View.GONE);
        pageLoaderView.setVisibility(View.GONE);
        nearbyDogsAdapter.clear();
        nearbyDogsAdapter.notifyDataSetChanged();
        if (nearbyDogFetcher != null) {
            nearbyDogFetcher.abortRequest(true);
        }
        nearbyDogFetcher = new NearbyDogFetcher(loadingPb, pullRefreshSrl, pageLoaderView, emptyTv, user, nearbyDogsAdapter);
        nearbyDogFetcher.setStripOffline(stripOffline);
    }

    /**
     * Looks up the first DogInfo whose owner is the local user's info object; the callback
     * receives a null object and the ParseException when the query fails.
     */
    public void fetchMyDog(final AsyncCallback<ParseObject> myDogQueryCallback) {
        ParseObject userInfo = LocalUser.getInstance().getUserInfo();
        if (userInfo == null) return;
        ParseQuery<ParseObject> myDogQuery = new ParseQuery<ParseObject>("DogInfo");
        myDogQuery.whereEqualTo("owner", userInfo);
        myDogQuery.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                myDogQueryCallback.onOperationCompleted(object, e);
            }
        });
    }

    /**
     * Adds a row limit of 999 to the cloud call parameters only after a previous call has failed.
     */
    public static void setListIfRequired(Map<String, Object> params) {
        if (sNeedToLimit) {
            params.put("limit", 999);
        }
    }

    /**
     * Returns without invoking the callback when there is no current location or no callback. The
     * response is passed on as a list of ParseObject only when it is a List; any other response
     * counts as a failure.
     */
    public static void countNearbyDogs(final Context context, final FindCallback findCallback) {
        Location curLocation = LocalUser.getInstance().getCurrentLocation();
        if (curLocation == null
                || findCallback == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("senderUserObjectId", new User(context).userInfoObjectId);
        params.put("filterType", "all_dogs_nearby");
        params.put("orderType", "last_activity");
        params.put("latitude", curLocation.getLatitude());
        params.put("longitude", curLocation.getLongitude());
        setListIfRequired(params);

        ParseCloud.callFunctionInBackground("nearbyUserIds", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object response, ParseException e) {
                if (e == null
                        && response instanceof List) {
                    // Trace: first call unlimited fails, sNeedToLimit becomes true and the call
                    // repeats with limit 999; if that succeeds the flag is cleared and the list
                    // delivered. If the limited call also fails, the caller gets an empty list
                    // with the exception and the flag stays set, so the next call starts limited
                    // and goes straight to the empty result on failure.
                    sNeedToLimit = false;
                    findCallback.done((List<ParseObject>) response, e);
                } else if (!sNeedToLimit) {
                    sNeedToLimit = true;
                    countNearbyDogs(context, findCallback);
                } else {
                    findCallback.done(new ArrayList<ParseObject>(), e);
                }
            }
        });
    }

    public void filterTypeButtonClicked(int nBtnResId) {
        // Updated before the ternary below so the new choice picks the filter and the mode code.
        selSearchType = nBtnResId;
        for (Button button : filterTypesButtons) {
            if (button.getId() == nBtnResId) {
                button.setBackgroundColor(getResources().getColor(R.color.blue_light_bg));
                button.setTextColor(Color.WHITE);
            } else {
                button.setBackgroundColor(Color.WHITE);
                button.setTextColor(getResources().getColor(R.color.darker_grey));
            }
        }
        // Nearby modes always strip offline users, unlike the name and breed searches.
        resetList(true);
        ArrayList<String> nearbyUserIds = selSearchType == R.id.all_dogs_nearby_btn
                ? NearbyUserFetcher.getInstance().filterByDistance()
                : NearbyUserFetcher.getInstance().filterByLastActivity();
        nearbyDogFetcher.getNearbyUserIds(selSearchType == R.id.all_dogs_nearby_btn ? 'd' : 'a', nearbyUserIds);
    }

    public void orderTypeButtonClicked(int nBtnResId, String searchText) {
        // Clearing the field only on a type change keeps the typed text when the same type is
        // re-applied from a search event; the clearing is bracketed by setUpdateSearch(false) and
        // setUpdateSearch(true) so the handler's update flag is off while the text changes.
        if (nBtnResId != selOrderType) {
            selOrderType = nBtnResId;
            searchHandler.setUpdateSearch(false);
            searchByEt.setText("");
            searchHandler.setUpdateSearch(true);
        }
        for (Button button : orderTypesButtons) {
            if (button.getId() == nBtnResId) {
                button.setBackgroundColor(getResources().getColor(R.color.blue_light_bg));
                button.setTextColor(Color.WHITE);
            } else {
                button.setBackgroundColor(Color.WHITE);
                button.setTextColor(getResources().getColor(R.color.darker_grey));
            }
        }
        resetList(false);
        ArrayList<String> nearbyUserIds = selOrderType == R.id.by_name_btn
                ? NearbyUserFetcher.getInstance().filterByName(searchText)
                : NearbyUserFetcher.getInstance().filterByBreed(searchText);
        // The fetcher gets the raw text as well as the IDs already filtered by it.
        nearbyDogFetcher.setSearchText(searchText);
        nearbyDogFetcher.getNearbyUserIds(selOrderType == R.id.by_name_btn ? 'n' : 'b', nearbyUserIds);

    }

    /**
     * Loads the user's myPacks relation with each owner included, and copies each owner's "online"
     * flag, defaulting to false, into NearbyUserFetcher. The listener is called on success and on
     * failure, with whatever list and exception the query returned.
     */
    private void getMyPackMemberOnlineStatus(final OnPackLoadListener listener) {
        ParseQuery<ParseObject> parseQuery = LocalUser.getInstance().getUserInfo().getRelation("myPacks").getQuery();
        parseQuery.include("owner");
        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    if (list != null) {
                        for (ParseObject parseObject : list) {
                            ParseObject owner;
                            owner = parseObject.getParseObject("owner");
                            boolean online = ParseUtil.optBoolean(owner, "online", false);
                            NearbyUserFetcher.getInstance().updateOnlineStatus(owner.getObjectId(), online);
                        }
                    }
                } else {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onPackLoaded(list, e);
                }
            }
        });
    }

    /**
     * Callback for getMyPackMemberOnlineStatus; packs may be null when e is set.
     */
    public interface OnPackLoadListener {
        void onPackLoaded(List<ParseObject> packs, ParseException e);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == NSearchActivity.REQ_CODE_SEARCH_ACTIVITY
                && resultCode == Activity.RESULT_OK) {
            String searchItem = data.getStringExtra("searchItem");
            searchText = searchItem;
            // selOrderType is switched to breed before the text is set, so if the search handler
            // reports the new text, orderTypeButtonClicked sees an unchanged type and keeps the
            // breed instead of clearing the field.
            selOrderType = R.id.by_breed_btn;
            searchByEt.setText(searchItem);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
