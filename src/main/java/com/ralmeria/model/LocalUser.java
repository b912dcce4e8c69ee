/*
 * Holds the process-wide state of the signed-in user: the User, a lazily built location, the Parse
 * UserInfo object and up to two Dog objects. initialize, loadUserInfo and loadDogInfo fetch
 * UserInfo in the background with both dog pointers included. The callback fills the dog fields,
 * promotes the second dog when the first is missing, and only then calls the listener. logout
 * drops the singleton, so the next getInstance starts empty.
 */
package com.ralmeria.model;

import android.location.Location;
import android.util.Log;

import com.ralmeria.utils.Utils;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

public class LocalUser {

	public static double DFLT_LATITUDE = 41.850033;
	public static double DFLT_LONGITUDE = -87.6500523;

	public static double HKD_LATITUDE = 38.765650;
	public static double HKD_LONGITUDE = -77.564600;

	private static LocalUser singleton = null;
	private User user = null;
	private Location currentLocation = null;

	private ParseObject userInfo;
	private Dog dogInfo;
	private Dog secondDog;

	/**
	 * Sets the user before loading. The listener is never called when user or its userInfoObjectId
	 * is null; otherwise it must be non-null.
	 */
	public static void initialize(User user, final InfoLoadListener listener) {
		final LocalUser localUser = getInstance();
		localUser.user = user;
		Log.d("LocalUser", "initialize " + user);
		localUser.loadUserInfo(user, new UserInfoListener() {

			@Override
			public void onUserInfoLoaded(ParseObject parseObject, ParseException e) {
				// The dog fields were already filled inside loadUserInfo's callback, so they are
				// current when passed on.
				localUser.userInfo = parseObject;

				if (e == null) {
					listener.onInfoLoaded(localUser.userInfo, localUser.dogInfo, localUser.secondDog);
				} else {
					listener.onError(e.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * Writes to the singleton from getInstance rather than to this instance.
	 */
	public void setUser(User user) {
		LocalUser localUser = getInstance();
		localUser.user = user;
		Log.d("LocalUser", "setUser " + user);
	}

	public static LocalUser getInstance() {
		if (singleton == null) {
			singleton = new LocalUser();
		}
		return singleton;
	}

	/**
	 * Built once from the user's coordinates, or from the defaults when there is no user. Later
	 * user changes do not move it until setCurrentLocation replaces it.
	 */
	public Location getCurrentLocation() {
		if (currentLocation == null) {
			currentLocation = new Location("RalmeRia");
			currentLocation.setLatitude(user == null ? DFLT_LATITUDE : user.latitude);
			currentLocation.setLongitude(user == null ? DFLT_LONGITUDE : user.longitude);
		}
		return currentLocation;
	}

	/**
	 * Uses exact double comparison: only the default pair or exactly (0, 0) counts, and null is
	 * never default.
	 */
	public static boolean isDefaultLocation(Location location) {
		return location != null && (location.getLatitude() == DFLT_LATITUDE && location.getLongitude() == DFLT_LONGITUDE
				|| location.getLatitude() == 0d && location.getLongitude() == 0d);
	}

	/**
	 * Default or zero locations never match, even when the current location is itself the default.
	 */
	public boolean isEqualToCurrent(Location location) {
		if (location == null || isDefaultLocation(location)) {
			return false;
		}
		Location current = getCurrentLocation();
		return isEqual(current.getLatitude(), location.getLatitude(), 6) && isEqual(current.getLongitude(), location.getLongitude(), 6);
	}

	/**
	 * With factor = 10^(point+1), the test reduces to |difference| <= 1/factor. For point 6 that
	 * bound is 1e-7: values 5e-8 apart match (5e6 <= 1e7), and values 2e-7 apart do not (2e7 >
	 * 1e7).
	 */
	private static boolean isEqual(double value1, double value2, int point) {
		double factor = Math.pow(10, point + 1);
		return factor >= Math.abs(value1 - value2) * factor * factor;
	}

	public void setCurrentLocation(Location location) {
		currentLocation = location;
	}

	public ParseGeoPoint getCurrentLocationGeoPoint() {
		Location location = getCurrentLocation();
		return new ParseGeoPoint(location.getLatitude(), location.getLongitude());
	}

	/**
	 * References already held to this instance keep its data; only later getInstance callers get a
	 * fresh one.
	 */
	public void logout() {
		ParseUser.getCurrentUser();
		ParseUser.logOut();
		singleton = null;
	}

	public void setUserData(ParseObject userInfo, Dog dog1, Dog dog2) {
		this.userInfo = userInfo;
		dogInfo = dog1;
		secondDog = dog2;
	}

	public void setUserInfo(ParseObject userInfo) {
		this.userInfo = userInfo;
	}

	public ParseObject getUserInfo() {
		return userInfo;
	}

	public void setDogInfo(Dog dogInfo) {
		this.dogInfo = dogInfo;
	}

	public Dog getDogInfo() {
		return dogInfo;
	}

	public Dog getSecondDogInfo() {
		return secondDog;
	}

	/**
	 * Without a user or userInfoObjectId this does nothing and never calls back. The callback
	 * stores the fetched object even when e is set.
	 */
	public void loadUserInfo(final User user, final UserInfoListener listener) {
		if (user != null && user.userInfoObjectId != null) {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("UserInfo");
			query.include("myDog");
			query.include("secondDog");
			query.getInBackground(user.userInfoObjectId, new GetCallback<ParseObject>() {

				@Override
				public void done(ParseObject object, ParseException e) {
					userInfo = object;
					if (userInfo != null) {
						dogInfo = (Dog) userInfo.getParseObject("myDog");
						secondDog = (Dog) userInfo.getParseObject("secondDog");
					}
					handleDeletedMyDog();
					if (listener != null) {
						listener.onUserInfoLoaded(object, e);
					}
				}
			});
		}
	}

	/**
	 * Re-reads the dog pointers from the fetched object only on success; on error it reports
	 * whatever dog fields are already held.
	 */
	public void loadDogInfo(User user, final DogInfoListener listener) {
		if (user != null && user.userInfoObjectId != null) {
			loadUserInfo(user, new UserInfoListener() {

				@Override
				public void onUserInfoLoaded(ParseObject userInfo, ParseException e) {
					if (e == null) {
						dogInfo = (Dog) userInfo.getParseObject("myDog");
						secondDog = (Dog) userInfo.getParseObject("secondDog");
						handleDeletedMyDog();
					}
					if (listener != null) {
						listener.onDogInfoLoaded(dogInfo, secondDog, e);
					}
				}
			});
		}
	}

	/**
	 * Promotes secondDog to myDog both locally and in the UserInfo object, then saves without
	 * waiting for the result.
	 */
	private void handleDeletedMyDog() {
		// Handle the case myDog is deleted
		if (dogInfo == null && secondDog != null) {
			dogInfo = secondDog;
			userInfo.put("myDog", dogInfo);	// Update user's myDog with second dog
			userInfo.remove("secondDog");
			userInfo.saveInBackground();	// Make sure change of userinfo saved
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Utils.log("LocalUser.finalize dogInfo=" + dogInfo + ", secondDog" + secondDog);
	}

	/**
	 * onInfoLoaded receives the fields cached after a successful load; onError receives only the
	 * exception's message.
	 */
	public interface InfoLoadListener {

		void onInfoLoaded(ParseObject userInfo, Dog dog1, Dog dog2);		// dog2 can be null

		void onError(String error);
	}

	public interface DogInfoListener {

		void onDogInfoLoaded(Dog myDog, Dog secondDog, ParseException e);
	}

	public interface UserInfoListener {

		void onUserInfoLoaded(ParseObject userInfo, ParseException e);
	}

}
