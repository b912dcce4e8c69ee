/*
 * Keeps an in-memory list of users whose Parse "UserInfo" records lie within 300 miles of the
 * local user's current geo point, along with a count of those shown as online. buildLocalDatabase
 * starts a fresh load, and getNearbyUserFromParse fetches pages of up to 1000 records, querying
 * again while a page comes back full. When the last page arrives it reports the online count
 * through the CountCallback and the OnListLoadListener. updateUserInfo and updateOnlineStatus
 * patch single entries, and the filter methods sort the shared list in place and return object
 * ids. All state lives in a lazily created singleton, and only fetchStarted is atomic.
 */
package com.ralmeria.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.ralmeria.model.LocalUser;
import com.ralmeria.parse.ParseQueryExecutor;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class NearbyUserFetcher {
    /**
     * Radius in miles passed to whereWithinMiles.
     */
    public static final int MAX_NEARBY_DISTANCE = 300;
    /**
     * Page size for each query; a page returning exactly this many records triggers another query.
     */
    public static final int MAX_PARSE_LIMIT = 1000;

    /**
     * Lets only one build start per window; set by the first buildLocalDatabase call, cleared by
     * the delayed runnable or when the activity is null.
     */
    private AtomicBoolean fetchStarted = new AtomicBoolean(false);
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that first
     * builds the singleton, and that thread must have one.
     */
    private Handler handler = new Handler();
    private OnListLoadListener onOnListLoadListener;
    private String userInfoObjectId;
    private CountCallback countCallback;
    /**
     * Counts entries added with online set; it is adjusted when entries are added or replaced by
     * page queries, but not by updateOnlineStatus or updateUserInfo.
     */
    private int badgeCount = 0;
    private boolean fetching = false;
    /**
     * Reset at each build; page queries made with a listener only return records whose location
     * was updated at or after this time.
     */
    private Date buildStartTime = new Date();

    /**
     * Online overrides keyed by objectId, filled by updateOnlineStatus; they take precedence over
     * the server "online" field for entries built later.
     */
    private Map<String, Boolean> myPackOnlineStatus = new HashMap<>();

    private List<NearbyUser> nearbyUsers = new ArrayList<>();

    private static NearbyUserFetcher nearbyUserFetcher;

    private NearbyUserFetcher() {

    }

    /**
     * Not synchronized, so the first call should come from a single thread.
     */
    public static NearbyUserFetcher getInstance() {
        if (nearbyUserFetcher == null) {
            nearbyUserFetcher = new NearbyUserFetcher();
        }
        return nearbyUserFetcher;
    }

    /**
     * Starts a full rebuild: clears the list and count, notifies the list listener with 0 and
     * finished=false, and then runs the paged query in full-build mode.
     */
    public void buildLocalDatabase(final Activity activity, final String myObjectId, final CountCallback countCallback) {
        // A call made while a window is open returns without doing anything, and its countCallback
        // is never invoked.
        if (!fetchStarted.getAndSet(true)) {
		if (activity == null) {
			// Releases the guard so a later call with a real activity can start a build.
			fetchStarted.set(false);
			return;
		}
            buildStartTime = Calendar.getInstance().getTime();
            this.userInfoObjectId = myObjectId;
            this.countCallback = countCallback;
            nearbyUsers.clear();
            badgeCount = 0;
            fetching = true;
            if (onOnListLoadListener != null) {
                onOnListLoadListener.onListLoaded(nearbyUsers.size(), false);
            }
            // A null page listener selects full-build mode, which skips users already held and
            // keeps paging.
            getNearbyUserFromParse(activity, null);
            // allow a new fetch once the delay has passed
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchStarted.set(false);
                }
            }, 675000L);
        }
    }

    /**
     * Runs in two modes. With a null listener, it excludes ids already held, pages on and ends
     * with the callbacks. With a listener, it excludes nothing, only takes records updated since
     * buildStartTime, replaces matching entries, passes the raw page to the listener and stops.
     */
    public void getNearbyUserFromParse(final Activity activity, final OnPageLoadListener onPageLoadListener) {
        final long ts = System.currentTimeMillis();
        Utils.log("getNearbyUserFromParse starting at " + ts + " with existing " + nearbyUsers.size() + " users");
        List<String> alreadyfetched = new ArrayList<>();
        if (onPageLoadListener == null) {
            for (NearbyUser user : nearbyUsers) {
                alreadyfetched.add(user.objectId);
            }
        }

        // Records whose location is older than one year are never fetched.
        Calendar minLocationUpdateTime = Calendar.getInstance();
        minLocationUpdateTime.add(Calendar.YEAR, -1);
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("UserInfo");

        // Excludes the local user's own record.
        query.whereNotEqualTo("objectId", userInfoObjectId);
        query.whereWithinMiles ("geoLocation", LocalUser.getInstance().getCurrentLocationGeoPoint(), MAX_NEARBY_DISTANCE);
        query.whereNotContainedIn("objectId", alreadyfetched);
        query.setLimit(MAX_PARSE_LIMIT);
        query.whereExists("firstname");
        query.whereExists("online");
        query.whereExists("myDog");
        query.whereExists("birthdate");
        query.whereExists("zipcode");
        // Only these keys are returned; birthdate and zipcode only have to exist and are not read.
        query.selectKeys(Arrays.asList("firstname", "geoLocation", "myDog", "lastLocationUpdateTime", "online", "isOnlineBlocked"));
        query.include("myDog.name");
        query.include("myDog.breed");

        query.whereGreaterThan("lastLocationUpdateTime", minLocationUpdateTime.getTime());
        // This lower bound is added to the one-year bound, so page mode only sees records updated
        // since the current build started.
        if (onPageLoadListener != null) {
            query.whereGreaterThanOrEqualTo("lastLocationUpdateTime", buildStartTime);
        }

        ParseQueryExecutor.getExecutor(activity).execute("getNearbyUserFromParse", query, new FindCallback<ParseObject>() {
            public void done(List<ParseObject> users, ParseException e) {
                Utils.log("getNearbyUserFromParse query took " + (System.currentTimeMillis() - ts) + "ms, size=" + ((users == null) ? 0 : users.size()));
                if (e == null) {
                    for (ParseObject user : users) {
                        ParseObject dogInfo = user.getParseObject("myDog");
                        Date lastLocationUpdateTime = user.getDate("lastLocationUpdateTime");
                        ParseGeoPoint geoLocation = user.getParseGeoPoint("geoLocation");

                        // Records without a dog, timestamp or location are skipped and are neither
                        // listed nor counted.
                        if (dogInfo == null || user == null || lastLocationUpdateTime == null || geoLocation == null) {
                            Log.w("NearbyUserFetcher", "Filtered out dogInfo=" + dogInfo + ", parseObject=" + user + ", date=" + lastLocationUpdateTime + ", parseGeoPoint=" + geoLocation);
                            continue;
                        }
                        // A locally recorded status wins over the record's own "online" field.
                        Boolean myPackUserOnlineFlag = myPackOnlineStatus.get(user.getObjectId());
                        if (myPackUserOnlineFlag == null) {
                            myPackUserOnlineFlag = user.getBoolean("online");
                        }

                        Boolean onlineBlocked = ParseUtil.optBoolean(user, "isOnlineBlocked", true); // absent until the first log-in
                        // An explicit false result forces the user to show as online, whatever the
                        // two flags above said.
                        if (onlineBlocked != null && !onlineBlocked) {
                            myPackUserOnlineFlag = true;
                        }

                        NearbyUser nearbyUser = new NearbyUser(user.getObjectId(),
                                user.getString("firstname"),
                                geoLocation,
                                myPackUserOnlineFlag,
                                lastLocationUpdateTime,
                                dogInfo.getString("name"),
                                dogInfo.getString("breed"));
                        if (onPageLoadListener != null) {
                            // indexOf matches by objectId through NearbyUser.equals; if the
                            // replaced entry was online, the count is lowered first so the re-add
                            // below does not count it twice.
                            int existingIndex = nearbyUsers.indexOf(nearbyUser);
                            if (existingIndex >= 0 && nearbyUsers.remove(existingIndex).online) {
                                badgeCount--;
                            }
                        }
                        // In full-build mode the query already excluded held ids, so each record
                        // is normally appended only once.
                        nearbyUsers.add(nearbyUser);
                        if (nearbyUser.online) {
                            badgeCount++;
                        }
                    }
                    Utils.log("NearbyUserFetcher  took " + (System.currentTimeMillis() - ts) + "ms for " + nearbyUsers.size() + " users, badgeCount=" + badgeCount);

                    if (onPageLoadListener != null) {
                        // The listener receives the raw page, including any records skipped above.
                        onPageLoadListener.onPageLoaded(users);
                    } else {
                        // a full page means there may be more users to fetch
                        if (users.size() == MAX_PARSE_LIMIT) {
                            // The recursive call passes a null listener, so the ids just added are
                            // excluded; for example, 2500 users come back as pages of 1000, 1000
                            // and 500, and the 500-record page ends the build.
                            getNearbyUserFromParse(activity, onPageLoadListener);
                            if (onOnListLoadListener != null) {
                                // This reports the running count with finished=false while the
                                // next query is still in flight.
                                onOnListLoadListener.onListLoaded(badgeCount, false);
                            }
                        } else {
                            // Cleared before the callbacks so that isFetching already reads false
                            // inside them.
                            fetching = false;
                            if (onOnListLoadListener != null) {
                                onOnListLoadListener.onListLoaded(badgeCount, true);
                            }
                            countCallback.done(badgeCount, null);
                        }
                    }
                } else {
                    // On error, page mode gets an empty list, while full-build mode ends the build
                    // with the count so far and passes the exception to countCallback.
                    e.printStackTrace();
                    if (onPageLoadListener != null) {
                        onPageLoadListener.onPageLoaded(new ArrayList<ParseObject>());
                    } else {
                        fetching = false;
                        if (onOnListLoadListener != null) {
                            onOnListLoadListener.onListLoaded(badgeCount, true);
                        }
                        countCallback.done(badgeCount, e);
                    }
                }

                Utils.log("getNearbyUserFromParse query with processing took " + (System.currentTimeMillis() - ts) + "ms");
            }
        });
    }

    /**
     * Adds or replaces one entry using the same validation and online rules as the query;
     * badgeCount is not changed.
     */
    public void updateUserInfo(final ParseObject parseObject) {
        if (parseObject == null) {
            return;
        }
        final ParseObject dogInfo = parseObject.getParseObject("myDog");
        final Date date = parseObject.getDate("lastLocationUpdateTime");
        if (dogInfo == null || parseObject == null || date == null || parseObject.getParseGeoPoint("geoLocation") == null) {
            Log.w("NearbyUserFetcher", "Filtered out dogInfo=" + dogInfo + ", parseObject=" + parseObject + ", date=" + date);
            return;
        }
        Boolean myPackUserOnlineFlag = myPackOnlineStatus.get(parseObject.getObjectId());
        if (myPackUserOnlineFlag == null) {
            myPackUserOnlineFlag = (parseObject == null) ? false : parseObject.getBoolean("online");
        }
        Boolean onlineBlocked = ParseUtil.optBoolean(parseObject, "isOnlineBlocked", true);
        if (onlineBlocked != null && !onlineBlocked) {
            myPackUserOnlineFlag = true;
        }
        NearbyUser nearbyUser = new NearbyUser(parseObject.getObjectId(),
                parseObject.getString("firstname"),
                parseObject.getParseGeoPoint("geoLocation"),
                myPackUserOnlineFlag,
                date,
                dogInfo.getString("name"),
                dogInfo.getString("breed"));
        // Removes the first entry with the same objectId and appends the fresh one at the end.
        nearbyUsers.remove(nearbyUser);
        nearbyUsers.add(nearbyUser);
    }

    /**
     * Sorts the shared list nearest first, so the order every caller sees changes, and returns the
     * ids of users updated within the last 30 days.
     */
    public ArrayList<String> filterByDistance() {
        Calendar minLocationUpdateTime = Calendar.getInstance();
        minLocationUpdateTime.add(Calendar.DAY_OF_MONTH, -30);
        ArrayList<String> filteredList = new ArrayList<>(nearbyUsers.size());

        Collections.sort(nearbyUsers, new DistanceComparator());
        for (NearbyUser nearbyUser : nearbyUsers) {
            if (nearbyUser.lastLocationUpdateTime.after(minLocationUpdateTime.getTime())) {
                filteredList.add(nearbyUser.objectId);
            }
        }
        return filteredList;
    }

    /**
     * Same as filterByDistance, but sorted by most recent location update first.
     */
    public ArrayList<String> filterByLastActivity() {
        Calendar minLocationUpdateTime = Calendar.getInstance();
        minLocationUpdateTime.add(Calendar.DAY_OF_MONTH, -30);
        ArrayList<String> filteredList = new ArrayList<>(nearbyUsers.size());

        Collections.sort(nearbyUsers, new LastActivityComparator());
        for (NearbyUser nearbyUser : nearbyUsers) {
            if (nearbyUser.lastLocationUpdateTime.after(minLocationUpdateTime.getTime())) {
                filteredList.add(nearbyUser.objectId);
            }
        }
        return filteredList;
    }

    /**
     * Returns the ids of users whose dog name starts with key, ignoring case; for example "bu"
     * matches "Buddy" and "Bubbles". An empty key returns an empty list.
     */
    public ArrayList<String> filterByName(String key) {
        ArrayList<String> filteredList = new ArrayList<>(nearbyUsers.size());
        if (key.length() > 0) {
            Collections.sort(nearbyUsers, new DistanceComparator());
            // Collections.sort is stable, so dogs with equal names keep the distance order from
            // the previous sort; the name comparison is case-sensitive, so "Zeus" sorts before
            // "bella".
            Collections.sort(nearbyUsers, new NameComparator());
            for (NearbyUser nearbyUser : nearbyUsers) {
                if (nearbyUser.dogName.toLowerCase().startsWith(key.toLowerCase())) {
                    filteredList.add(nearbyUser.objectId);
                }
            }
        }
        return filteredList;
    }

    /**
     * Same as filterByName, but matches on and sorts by breed.
     */
    public ArrayList<String> filterByBreed(String key) {
        ArrayList<String> filteredList = new ArrayList<>(nearbyUsers.size());
        if (key.length() > 0) {
            Collections.sort(nearbyUsers, new DistanceComparator());
            Collections.sort(nearbyUsers, new BreedComparator());
            for (NearbyUser nearbyUser : nearbyUsers) {
                if (nearbyUser.dogBreed.toLowerCase().startsWith(key.toLowerCase())) {
                    filteredList.add(nearbyUser.objectId);
                }
            }
        }
        return filteredList;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public boolean isFetching() {
        return fetching;
    }

    public int getFetchedCount() {
        return nearbyUsers.size();
    }

    public void setOnListLoadListener(OnListLoadListener onListLoadListener) {
        this.onOnListLoadListener = onListLoadListener;
    }

    /**
     * Records the override for future builds and updates the first matching entry, but leaves
     * badgeCount unchanged.
     */
    public void updateOnlineStatus(String objectId, boolean isOnline) {
        myPackOnlineStatus.put(objectId, isOnline);
        for (NearbyUser nearbyUser : nearbyUsers) {
            if (nearbyUser.objectId.equals(objectId)) {
                nearbyUser.online = isOnline;
                break;
            }
        }
    }

    /**
     * Returns true only if the user is held and currently flagged online.
     */
    public boolean isOnline(String objectId) {
        for (NearbyUser nearbyUser : nearbyUsers) {
            if (nearbyUser.online && nearbyUser.objectId.equals(objectId)) {
                return true;
            }
        }
        return false;
    }

    public interface OnListLoadListener {
        /**
         * The size argument receives 0 at the start of a build and the online count after that,
         * not the list size.
         */
        public void onListLoaded(int size, boolean finished);
    }

    public interface OnPageLoadListener {
        public void onPageLoaded(List<ParseObject> parseObjects);
    }

    /**
     * One fetched user; equality is by objectId, which indexOf and remove rely on.
     */
    private class NearbyUser {
        public String objectId;
        public String firstname;
        public ParseGeoPoint geoLocation;
        public boolean online;
        public Date lastLocationUpdateTime;
        public String dogName;
        public String dogBreed;

        private NearbyUser(String objectId) {
            this.objectId = objectId;
        }

        /**
         * Null strings become "", so comparators and startsWith never see null.
         */
        private NearbyUser(String objectId, String firstname, ParseGeoPoint geoLocation, boolean online, Date lastLocationUpdateTime, String dogName, String dogBreed) {
            this.objectId = objectId;
            this.firstname = (firstname == null) ? "" : firstname;
            this.geoLocation = geoLocation;
            this.online = online;
            this.lastLocationUpdateTime = lastLocationUpdateTime;
            this.dogName = (dogName == null) ? "" : dogName;
            this.dogBreed = (dogBreed == null) ? "" : dogBreed;
        }

        @Override
        public boolean equals(Object o) {
            // Two entries with the same objectId are equal even if their other fields differ.
            if (objectId != null && o != null && o instanceof NearbyUser) {
                return objectId.equals(((NearbyUser) o).objectId);
            }
            return super.equals(o);
        }

        @Override
        public String toString() {
            return "NearbyUser{" +
                    "objectId='" + objectId + '\'' +
                    ", firstname='" + firstname + '\'' +
                    ", dogName='" + dogName + '\'' +
                    ", online=" + online +
                    ", dogBreed='" + dogBreed + '\'' +
                    ", geoLocation=" + geoLocation +
                    ", lastLocationUpdateTime=" + lastLocationUpdateTime +
                    '}';
        }
    }

    public class DistanceComparator implements Comparator<NearbyUser> {

        /**
         * Reads the current location on every comparison and orders entries nearest first.
         */
        public int compare(NearbyUser left, NearbyUser right) {
            ParseGeoPoint parseGeoPoint = LocalUser.getInstance().getCurrentLocationGeoPoint();
            double d1 = parseGeoPoint.distanceInMilesTo(left.geoLocation);
            double d2 = parseGeoPoint.distanceInMilesTo(right.geoLocation);
            if (d1 > d2) {
                return 1;
            } else if (d1 < d2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public class NameComparator implements Comparator<NearbyUser> {

        public int compare(NearbyUser left, NearbyUser right) {
            return left.dogName.compareTo(right.dogName);
        }
    }

    public class BreedComparator implements Comparator<NearbyUser> {

        public int compare(NearbyUser left, NearbyUser right) {
            return left.dogBreed.compareTo(right.dogBreed);
        }
    }

    public class LastActivityComparator implements Comparator<NearbyUser> {

        /**
         * Orders entries from the newest timestamp to the oldest.
         */
        public int compare(NearbyUser left, NearbyUser right) {
            if (left.lastLocationUpdateTime.getTime() > right.lastLocationUpdateTime.getTime()) {
                return -1;
            } else if (left.lastLocationUpdateTime.getTime() == right.lastLocationUpdateTime.getTime()) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
