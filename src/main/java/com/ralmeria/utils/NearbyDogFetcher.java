/*
 * Loads nearby dog owners' UserInfo records from Parse into a list adapter and keeps the centre
 * loader, footer and empty view in step. The list of ids comes either from the caller or from the
 * nearbyUserIds cloud function. fetchNearbyUsers then pages through those ids ten at a time: it
 * queries UserInfo with both dogs included, drops blocked users and optionally offline ones, and
 * appends the rows in id order. pageNo and fetchAllPages are public paging state, and
 * fetchNearbyUsers also advances pageNo itself when a page yields few rows. Setting abortRequest
 * makes pending callbacks return without touching the adapter or views.
 */
package com.ralmeria.utils;

import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralmeria.NNearbyDogsActivity;
import com.ralmeria.R;
import com.ralmeria.adapter.NearbyDogsAdapter;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyDogFetcher {

    private ProgressBar loadingPb;
    private SwipeRefreshLayout pullRefreshSrl;
    private View pageLoaderView;
    private TextView emptyTv;
    private User user;
    /**
     * Holds the full ordered id list for the current listing, which paging slices by pageNo.
     */
    public ArrayList<String> userInfoIds;

    public int pageNo = 0;
    public boolean fetchAllPages = true;
    /**
     * Both callbacks check this flag first, so results arriving after an abort leave the adapter
     * and views unchanged.
     */
    private boolean abortRequest = false;
    /**
     * When this is set, fetched users whose online flag is false and whose isOnlineBlocked flag is
     * true are left out of the list.
     */
    private boolean stripOffline = false;

    /**
     * This one-character mode is read by the cloud call, the adapter and the empty text. 'd'
     * requests all dogs nearby and highlights distance, and 'a' shows last-available times. 'n'
     * picks the name wording in the empty message, and other values pick the breed wording.
     */
    private char filter;
    /**
     * Collects the ids removed by stripOffline since page 0 began; getOnlineUserIds subtracts
     * them.
     */
    private ArrayList<String> offlineUserIds = new ArrayList<String>();
    private NearbyDogsAdapter nearbyDogsAdapter;
    private ParseQuery<ParseObject> userInfoQuery;
    /**
     * The search overload replaces this with by_dog_name or by_dog_breed, and while either value
     * is set the cloud call's filterType becomes name_search.
     */
    private String orderType = "last_activity";
    private String searchText = "";

    public NearbyDogFetcher(ProgressBar loadingPb, SwipeRefreshLayout pullRefreshSrl, View pageLoaderView, TextView emptyTv, User user, NearbyDogsAdapter nearbyDogsAdapter) {
        this.loadingPb = loadingPb;
        this.pullRefreshSrl = pullRefreshSrl;
        this.pageLoaderView = pageLoaderView;
        this.emptyTv = emptyTv;
        this.user = user;
        this.nearbyDogsAdapter = nearbyDogsAdapter;
        // Resets the footer to its loading state so it does not keep showing the no-more-data text
        // from an earlier listing.
        pageLoaderView.findViewById(R.id.loading_pb).setVisibility(View.VISIBLE);
        pageLoaderView.findViewById(R.id.no_more_data_tv).setVisibility(View.INVISIBLE);
        abortRequest = false;
    }

    /**
     * Besides storing the flag, this cancels the current UserInfo query on a new thread rather
     * than on the caller's thread. Passing false clears the flag but still cancels any query in
     * progress.
     */
    public void abortRequest(boolean abortRequest) {
        this.abortRequest = abortRequest;
        if (userInfoQuery != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    userInfoQuery.cancel();
                }
            }).start();
        }
    }

    public void setStripOffline(boolean stripOffline) {
        this.stripOffline = stripOffline;
    }

    /**
     * Returns a new list of the loaded ids minus the stripped offline ones, so ids [a, b, c] with
     * c stripped give [a, b]. It returns an empty list when no ids are loaded.
     */
    public ArrayList<String> getOnlineUserIds() {
        ArrayList<String> onlineIds = new ArrayList<>();
        if (userInfoIds != null) {
            onlineIds.addAll(userInfoIds);
        }
        onlineIds.removeAll(offlineUserIds);
        return onlineIds;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Serves as the entry point for a name or breed search. The text is trimmed, and a null or
     * blank search clears the list and shows the empty view instead of calling the server.
     */
    public void getNearbyUserIds(char filter, boolean byName, String searchText) {
        this.orderType = byName ? "by_dog_name" : "by_dog_breed";
        this.filter = filter;
        if (searchText != null) {
            this.searchText = searchText.trim();
        } else {
            this.searchText = "";
        }

        if (this.searchText.length() > 0) {
            // Passing null ids makes the other overload request ids from the cloud function.
            getNearbyUserIds(filter, null);
        } else {
            this.nearbyDogsAdapter.clear();
            this.emptyTv.setVisibility(View.VISIBLE);
        }
    }

    public void getNearbyUserIds(char filter, ArrayList<String> userInfoIds) {
        this.filter = filter;
        final long ts = System.currentTimeMillis();
        Location currentLocation = LocalUser.getInstance().getCurrentLocation();
        if (currentLocation == null) {
            currentLocation = user.getLocation();
        }
        // When the caller passes an empty id list while the shared nearby-user fetch is still
        // running and has found nothing, only the spinner is shown and no query is made.
        if (userInfoIds != null && userInfoIds.size() == 0 && NearbyUserFetcher.getInstance().isFetching() && NearbyUserFetcher.getInstance().getFetchedCount() == 0) {
            loadingPb.setVisibility(View.VISIBLE);
            return;
        }
        // A pull-to-refresh already shows its own indicator, so in that case the centre spinner is
        // hidden.
        this.loadingPb.setVisibility(pullRefreshSrl.isRefreshing() ? View.INVISIBLE : View.VISIBLE);
        if (userInfoIds != null) {
            // The caller's ids are copied, so later changes to the caller's list cannot shift the
            // pages being fetched.
            this.userInfoIds = new ArrayList<String>(userInfoIds.size());
            this.userInfoIds.addAll(userInfoIds);
            fetchNearbyUsers(true);
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("senderUserObjectId", this.user.userInfoObjectId);
        // 'd' asks for all dogs nearby, and any other filter asks for the most recent.
        params.put("filterType", 'd' == this.filter ? "all_dogs_nearby" : "most_recent");
        params.put("orderType", orderType);
        params.put("searchText", this.searchText);
        params.put("latitude", currentLocation.getLatitude());
        params.put("longitude", currentLocation.getLongitude());
        params.put("pageSize", 10);

        // A name or breed order replaces the filterType chosen above.
        if ("by_dog_name".equalsIgnoreCase(orderType) || "by_dog_breed".equalsIgnoreCase(orderType)) {
            params.put("filterType", "name_search");
        }

        // This runs after every key above has been set, so anything it writes to the map takes
        // precedence over those values.
        NNearbyDogsActivity.setListIfRequired(params);

        ParseCloud.callFunctionInBackground("nearbyUserIds", params,
                new FunctionCallback<Object>() {

                    @Override
                    public void done(Object parseObject, ParseException e) {
                        // Results are dropped after an abort or when the views are missing.
                        if (abortRequest || loadingPb == null || pageLoaderView == null) {
                            return;
                        }
                        if (e == null) {
                            if (parseObject != null) {
                                int len = 0;
                                // The function may return UserInfo objects or bare id strings.
                                // Objects go straight into the adapter and every element
                                // contributes its id, so 3 objects and 7 strings give 10 ids but
                                // only 3 rows.
                                if (parseObject instanceof List<?>) {
                                    NearbyDogFetcher.this.userInfoIds = new ArrayList<String>();

                                    List<ParseObject> parseObjects = new ArrayList<ParseObject>();
                                    for (Object obj : (List<?>) parseObject) {
                                        if (obj instanceof ParseObject) {
                                            parseObjects.add((ParseObject) obj);
                                            NearbyDogFetcher.this.userInfoIds.add(((ParseObject) obj).getObjectId());
                                        } else {
                                            NearbyDogFetcher.this.userInfoIds.add((String) obj);
                                        }
                                    }
                                    nearbyDogsAdapter.addAll(parseObjects);
                                    // Paging counts as finished once the adapter holds at least as
                                    // many rows as there are ids, so in the example above 3 < 10
                                    // leaves paging open.
                                    fetchAllPages = nearbyDogsAdapter.getCount() >= NearbyDogFetcher.this.userInfoIds.size();
                                    emptyTv.setVisibility(nearbyDogsAdapter.getCount() < 1 ?
                                            View.VISIBLE : View.INVISIBLE);

                                    Utils.log("fetchNearbyUsers parseObjects=" + parseObjects + ", userInfoIds=" + NearbyDogFetcher.this.userInfoIds + ", fetchAllPages=" + fetchAllPages);
                                    if (fetchAllPages) {
                                        pageLoaderView.findViewById(R.id.loading_pb).setVisibility(View.INVISIBLE);
                                        pageLoaderView.findViewById(R.id.no_more_data_tv).setVisibility(View.VISIBLE);
                                    }

                                    loadingPb.setVisibility(View.GONE);

                                    len = NearbyDogFetcher.this.userInfoIds.size();
                                }
                                Utils.log("getNearbyUserIds took " + (System.currentTimeMillis() - ts) + "ms, len=" + len + ", object=" + parseObject.toString());
                            }
                        } else {
                            loadingPb.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                        // Ends any pull-to-refresh after success or failure, but this line is not
                        // reached after an abort.
                        pullRefreshSrl.setRefreshing(false);
                    }
                });
    }

    /**
     * Builds an OR of the users this user blocked and the users who blocked this user. It returns
     * null when there is no local UserInfo or no blockedUsers relation, and then nothing is
     * filtered.
     */
    private ParseQuery<ParseObject> getBlockQuery() {
        ParseObject userInfo = LocalUser.getInstance().getUserInfo();
        if (userInfo != null) {
            ParseRelation<ParseObject> blockedUsersRelation = userInfo.getRelation("blockedUsers");
            if (blockedUsersRelation != null) {
                ParseQuery<ParseObject> blockedQuery = userInfo.getRelation("blockedUsers").getQuery();
                ParseQuery<ParseObject> blockedByQuery = userInfo.getRelation("blockedByUsers").getQuery();

                List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
                queries.add(blockedQuery);
                queries.add(blockedByQuery);
                return ParseQuery.or(queries);
            }
        }
        return null;
    }

    public void fetchNearbyUsers(final boolean showCenterLoader) {
        if (userInfoIds == null) {
            return;
        }
        // Page 0 starts a fresh listing, so offline ids gathered by earlier passes are forgotten.
        if (pageNo == 0) {
            offlineUserIds.clear();
        }

        // Each page holds ten ids: with 23 ids, page 2 covers indexes 20 to 22 after clamping, and
        // page 3 starts at 30, past the end.
        final int fromIndex = pageNo * 10;
        int toIndex = fromIndex + 10;
        if (fromIndex >= userInfoIds.size()) {
            fetchAllPages = true;
            pullRefreshSrl.setRefreshing(false);
            loadingPb.setVisibility(View.GONE);
            // On page 0 this branch means there were no ids at all, so the footer is hidden; on
            // later pages the footer stays visible to show the end of the list.
            pageLoaderView.setVisibility(fromIndex < 10 ? View.GONE : View.VISIBLE);
            handleEmptyTv(nearbyDogsAdapter.getCount(), filter);
            return;
        }

        loadingPb.setVisibility(showCenterLoader
                && !pullRefreshSrl.isRefreshing() ? View.VISIBLE : View.INVISIBLE);
        // When the centre loader is requested it takes the place of the footer; otherwise the
        // footer signals that another page is loading.
        pageLoaderView.setVisibility(showCenterLoader ? View.INVISIBLE : View.VISIBLE);

        if (toIndex >= userInfoIds.size()) {
            toIndex = userInfoIds.size();
        }

        // subList returns a view of userInfoIds that the callback reads later, so the id list must
        // not be changed structurally while a page is loading.
        final List<String> pageUserInfoIds = userInfoIds.subList(fromIndex, toIndex);

        userInfoQuery = new ParseQuery<ParseObject>("UserInfo");
        userInfoQuery.include("myDog");
        userInfoQuery.include("secondDog");
        userInfoQuery.whereContainedIn("objectId", pageUserInfoIds);

        // Excludes any user whose objectId appears in either block relation.
        ParseQuery<ParseObject> blockQuery = getBlockQuery();
        if (blockQuery != null) {
            userInfoQuery.whereDoesNotMatchKeyInQuery("objectId", "objectId", blockQuery);
        }

        userInfoQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (abortRequest || loadingPb == null) {
                    return;
                }
                if (e == null) {
                    // keep the order of the requested ids
                    List<ParseObject> orderedList = new ArrayList<ParseObject>();
                    // Each requested id is looked up in the results, so ids whose row was filtered
                    // out, such as blocked users, produce nothing. The nested scan covers at most
                    // 10 by 10 entries.
                    for (String userInfoId : pageUserInfoIds) {
                        for (ParseObject userInfo : objects) {
                            if (userInfoId.equals(userInfo.getObjectId())) {
                                orderedList.add(userInfo);
                                break;
                            }
                        }
                    }

                    if (stripOffline) {
                        List<ParseObject> removableList = new ArrayList<ParseObject>();
                        for (ParseObject userInfo : orderedList) {
                            // Missing flags default to online and not blocked, so users without
                            // them are kept.
                            boolean online = ParseUtil.optBoolean(userInfo, "online", true);
                            boolean isOnlineBlocked = ParseUtil.optBoolean(userInfo, "isOnlineBlocked", false);
                            if (!online && isOnlineBlocked) {
                                removableList.add(userInfo);
                                offlineUserIds.add(userInfo.getObjectId());
                            }
                        }
                        orderedList.removeAll(removableList);
                        Utils.log("fetchNearbyUsers removed offline=" + removableList.size());
                    }

                    // The adapter's display mode follows the filter: 'a' shows last-available
                    // times and 'd' highlights distance.
                    nearbyDogsAdapter.setShowLastAvailable('a' == filter);
                    nearbyDogsAdapter.setHighlightDistAway('d' == filter);
                    nearbyDogsAdapter.addAll(orderedList);

                    // Paging ends when this page reached the last id, for example a page starting
                    // at 20 with 3 ids when there are 23 in total.
                    fetchAllPages = fromIndex + pageUserInfoIds.size() >= userInfoIds.size();
                    handleEmptyTv(nearbyDogsAdapter.getCount(), filter);

                    Utils.log("fetchNearbyUsers pageUserInfoIds=" + pageUserInfoIds + ", ordered=" + orderedList.size() + ", fetchAllPages=" + fetchAllPages);
                    if (fetchAllPages) {
                        pageLoaderView.findViewById(R.id.loading_pb).setVisibility(View.INVISIBLE);
                        pageLoaderView.findViewById(R.id.no_more_data_tv).setVisibility(View.VISIBLE);
                    } else if (orderedList.size() <= 6) {
                        pageNo++;
                        fetchNearbyUsers(showCenterLoader);
                    }
                } else {
                    e.printStackTrace();
                }
                // These lines run after success or failure, so neither the spinner nor the refresh
                // indicator is left running.
                loadingPb.setVisibility(View.INVISIBLE);
                pullRefreshSrl.setRefreshing(false);
                emptyTv.setVisibility(nearbyDogsAdapter.getCount() < 1 ?
                        View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Shows the empty view only when the adapter has no rows and picks its text by filter. For 'd'
     * and 'a' the 30-mile message is used when the list is empty and No_dogs_within when it is
     * not.
     */
    private void handleEmptyTv(int adapterCount, char filter) {
        emptyTv.setVisibility(adapterCount < 1 ? View.VISIBLE : View.INVISIBLE);
        int emptyTvResId = R.string.No_dogs_within_30_miles;
        if ('d' == filter || 'a' == filter) {
            emptyTvResId = adapterCount < 1 ? emptyTvResId : R.string.No_dogs_within;
            emptyTv.setText(emptyTvResId);
        } else {
            if (adapterCount < 1) {
                // With no search text the user is prompted to enter a name or breed; otherwise the
                // message quotes the text, so filter 'n' with "Rex" gives No dog named 'Rex'
                // found.
                emptyTv.setText(TextUtils.isEmpty(searchText) ? "Enter a " + ('n' == filter ? "name" : "breed") + " to search"
                        : ('n' == filter ? "No dog named '" + searchText + "' found" : "No " + searchText + " dogs found"));
            } else {
                // The view is already invisible here, so this only resets its text to the default
                // resource.
                emptyTv.setText(emptyTvResId);
            }
        }
    }
}
