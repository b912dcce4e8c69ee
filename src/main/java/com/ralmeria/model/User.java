/*
 * Keeps the signed-in user's profile (ids, names, email, zipcode, up to two dogs, coordinates,
 * Facebook id and flags) in memory and mirrors it to a private SharedPreferences file named after
 * the class. A User is filled either from that file by the Context constructor or from Parse
 * objects through setUserInfo and setDogInfo, then written back with persist, while update writes
 * only the coordinates. Static helpers read and write single keys in the same file without an
 * instance, and clear wipes that file.
 */
package com.ralmeria.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.ralmeria.utils.ParseUtil;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

public class User {

	/**
	 * Used as the SharedPreferences file name, so every key below lives in one file; ZipcodeCache
	 * builds the same name and writes there too.
	 */
	private static final String TAG = User.class.getSimpleName();

	public String userObjectId;
	public String userInfoObjectId;
	public String userFirstName;
	public String userLastName;
	public String email;
	public String zipcode;
	public String dog1InfoObjectId;
	public String dog1Name;
	public String dog1ImgUrl;
	public String dog2InfoObjectId;
	public String dog2Name;

	public double latitude;
	public double longitude;

	public String facebookId;

	public boolean isSoundMuted;
	public boolean isLimitedUser;

	public static final boolean DEF_ERR_ENABLED = false;

	public static final boolean DEBUG_ENABLED = true;

	/**
	 * Each constant gives its own timestamp key, e.g. Event maps to "lastBadgeUpdated_Event".
	 */
	public static enum LastUpdatedType {
		Event, LostFound, Deals
	}

	/**
	 * Builds a user from the ids known at sign-in and writes it straight away; names, email,
	 * zipcode and dog names are left unset here.
	 */
	public static User saveUser(Activity activity, String userObjectId,
			String userInfoObjectId, String dog1InfoObjectId,
			String facebookId, boolean limitedUser) {
		User currentUser = new User(userObjectId);
		currentUser.userInfoObjectId = userInfoObjectId;
		currentUser.dog1InfoObjectId = dog1InfoObjectId;
		currentUser.facebookId = facebookId;
		currentUser.isLimitedUser = limitedUser;
		currentUser.persist(activity);
		Log.d(TAG, "saveUser" + currentUser);
		return currentUser;
	}

	public User(String emptyUserId) {
		userObjectId = emptyUserId;
		latitude = 0;
		longitude = 0;
	}

	/**
	 * Reloads what persist last wrote: a missing string key becomes "", coordinates 0 and flags
	 * false, so on a fresh install isValid returns false.
	 */
	public User(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		userObjectId = preferences.getString("userObjectId", "");
		userInfoObjectId = preferences.getString("userInfoObjectId", "");

		userFirstName = preferences.getString("userFirstName", "");
		userLastName = preferences.getString("userLastName", "");
		email = preferences.getString("email", "");
		zipcode = preferences.getString("zipcode", "");

		dog1InfoObjectId = preferences.getString("dog1InfoObjectId", "");
		dog1Name = preferences.getString("dog1Name", "");
		dog1ImgUrl = preferences.getString("dog1ImgUrl", "");
		dog2InfoObjectId = preferences.getString("dog2InfoObjectId", "");
		dog2Name = preferences.getString("dog2Name", "");

		// Coordinates are stored as text by persist; the "0" default gives parseDouble something
		// to parse when the key is absent.
		latitude = Double.parseDouble(preferences.getString("latitude", "0"));
		longitude = Double
				.parseDouble(preferences.getString("longitude", "0"));
		facebookId = preferences.getString("facebookId", "");

		isSoundMuted = preferences.getBoolean("isSoundMuted", false);
		isLimitedUser = preferences.getBoolean("isLimitedUser", false);
		Log.d(TAG, "User " + this);

	}

	/**
	 * Writes every field under the keys the Context constructor reads and commits synchronously,
	 * so a following read sees them.
	 */
	public com.ralmeria.model.User persist(Context context) {
		Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.edit();

		editor.putString("userObjectId", userObjectId);
		editor.putString("userInfoObjectId", userInfoObjectId);
		editor.putString("userFirstName", userFirstName);
		editor.putString("userLastName", userLastName);
		editor.putString("email", email);
		editor.putString("zipcode", zipcode);
		editor.putString("dog1InfoObjectId", dog1InfoObjectId);
		editor.putString("dog1Name", dog1Name);
		editor.putString("dog1ImgUrl", dog1ImgUrl);
		editor.putString("dog2InfoObjectId", dog2InfoObjectId);
		editor.putString("dog2Name", dog2Name);
		editor.putString("latitude", Double.toString(latitude));
		editor.putString("longitude", Double.toString(longitude));
		editor.putString("facebookId", facebookId);
		editor.putBoolean("isSoundMuted", isSoundMuted);
		editor.putBoolean("isLimitedUser", isLimitedUser);
		editor.commit();

		Log.d(TAG, "persist " + this);
		return this;
	}

	/**
	 * Writes only the two coordinate keys and leaves the rest of the stored profile as it was.
	 */
	public com.ralmeria.model.User update(Context context, double latitude,
			double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;

		Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.edit();
		editor.putString("latitude", Double.toString(latitude));
		editor.putString("longitude", Double.toString(longitude));
		editor.commit();

		Log.d(TAG, "User " + this);
		return this;
	}

	/**
	 * A null context makes this a no-op; getLastBadgeUpdated returns 0 for a type never set.
	 */
	public static void setLastBadgeUpdated(Context context,
			LastUpdatedType type, long lastUpdate) {
		if (context == null) {
			return;
		}

		Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.edit();
		editor.putLong("lastBadgeUpdated_" + type.toString(), lastUpdate);
		editor.commit();
	}

	public static long getLastBadgeUpdated(Context context,
			LastUpdatedType type) {
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getLong(
				"lastBadgeUpdated_" + type.toString(), 0);
	}

	public static void setRole(Context context, boolean isAdmin) {
		if (context == null) {
			return;
		}

		Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("admin", isAdmin);
		editor.commit();
	}

	public static boolean hasAdminRole(Context context) {
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.getBoolean("admin", false);
	}

	public static void setLoggedIn(Context context, boolean isLoggedIn) {
		if (context == null) {
			return;
		}

		Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("loggedIn", isLoggedIn);
		editor.commit();
	}

	public static boolean isLoggedIn(Context context) {
		if (context == null) {
			return false;
		}

		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.getBoolean("loggedIn", false);
	}

	/**
	 * Updates both the given instance and the stored "isSoundMuted" key that persist also writes,
	 * so a later persist of that instance keeps the change.
	 */
	public static void setSoundsMute(Context context,
			com.ralmeria.model.User currentUser, boolean mute) {
		if (context == null) {
			return;
		}
		if (currentUser != null) {
			currentUser.isSoundMuted = mute;
		}
		Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("isSoundMuted", mute);
		editor.commit();
	}

	public static boolean isSoundsMuted(Context context) {
		if (context == null) {
			return false;
		}

		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.getBoolean("isSoundMuted", false);
	}

	public Location getLocation() {
		Location l = new Location("RalmeRia");
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		return l;
	}

	/**
	 * With null input nothing changes. The Facebook id is read from "FBUserID", falling back to
	 * "FBUserId" when that is empty. The email comes from the current Parse session rather than
	 * userInfo and stays unchanged when nobody is signed in. Nothing is persisted here.
	 */
	public com.ralmeria.model.User setUserInfo(ParseObject userInfo) {
		if (userInfo != null) {
			userInfoObjectId = userInfo.getObjectId();
			userFirstName = userInfo.getString("firstname");
			userLastName = userInfo.getString("lastname");
			facebookId = userInfo.getString("FBUserID");
			if (TextUtils.isEmpty(facebookId)) {
				facebookId = userInfo.getString("FBUserId");
			}
			if (ParseUser.getCurrentUser() != null) {
				email = ParseUser.getCurrentUser().getEmail();
			}
			zipcode = ParseUtil.optString(userInfo, "zipcode", "");
			isSoundMuted = ParseUtil.optBoolean(userInfo, "isSoundMuted", false);
			isLimitedUser = ParseUtil
					.optBoolean(userInfo, "isLimitedUser", false);
		}
		Log.d(TAG, "setUserInfo " + this);
		return this;
	}

	/**
	 * The name and thumbnail URL are only replaced when the dog has a non-empty name or a
	 * "profileThumbnailFile", so earlier values survive missing data.
	 */
	public com.ralmeria.model.User setDogInfo(Dog myDog) {
		if (myDog != null) {
			dog1InfoObjectId = myDog.getObjectId();
			if (!TextUtils.isEmpty(myDog.getName())) {
				dog1Name = myDog.getName();
			}
			ParseFile profileIcon = ParseUtil.optParseFile(myDog,
					"profileThumbnailFile");
			if (profileIcon != null) {
				dog1ImgUrl = profileIcon.getUrl();
			}
		}
		return this;
	}

	public com.ralmeria.model.User setSecondDogInfo(Dog secondDog) {
		if (secondDog != null) {
			dog2InfoObjectId = secondDog.getObjectId();
			if (!TextUtils.isEmpty(secondDog.getName())) {
				dog2Name = secondDog.getName();
			}
		}
		return this;
	}

	/**
	 * Entry 0 fills the dog1 fields and entry 1 fills dog2; later entries are ignored, and a null
	 * or empty list changes nothing.
	 */
	public com.ralmeria.model.User setDogInfo(List<Dog> dogList) {
		if (dogList != null && dogList.size() > 0) {
			Dog myDog = dogList.get(0);
			setDogInfo(myDog);

			if (dogList.size() > 1) {
				Dog secondDog = dogList.get(1);
				setSecondDogInfo(secondDog);
			}
		}
		Log.d(TAG, "setDogInfo " + this);
		return this;
	}

	/**
	 * Needs both ids, a first dog id, and a first name and first dog name that are not blank after
	 * trimming; userFirstName "  " fails.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(userObjectId)
				&& !TextUtils.isEmpty(userInfoObjectId)
				&& !TextUtils.isEmpty(dog1InfoObjectId)
				&& !TextUtils.isEmpty(userFirstName)
				&& userFirstName.trim().length() > 0
				&& !TextUtils.isEmpty(dog1Name) && dog1Name.trim().length() > 0;
	}

	/**
	 * Accepts a user who has both ids but no names or dog, provided the limited flag is set.
	 */
	public boolean isValidWithoutProfiles() {
		return !TextUtils.isEmpty(userObjectId)
				&& !TextUtils.isEmpty(userInfoObjectId) && isLimitedUser;
	}

	/**
	 * Trimmed names are written back into the fields. Example: " Rex " and "Bo" give "Rex and Bo";
	 * "Rex" and "" give "Rex"; a null dog1Name gives userFirstName.
	 */
	public String getAndSeparatedDogNames() {
		String dogName = userFirstName;
		if (dog1Name == null) {
			return dogName;
		}
		dog1Name = dog1Name.trim();
		if (dog1Name.length() == 0) {
			return dogName;
		}
		dogName = dog1Name;
		if (dog2Name == null) {
			return dogName;
		}
		dog2Name = dog2Name.trim();
		if (dog2Name.length() == 0) {
			return dogName;
		}
		return dogName + " and " + dog2Name;
	}

	/**
	 * The literal text "null" in any case counts as no Facebook login, just like null or blank.
	 */
	public boolean loggedInWithFacebook() {
		return facebookId != null && !"null".equalsIgnoreCase(facebookId)
				&& facebookId.trim().length() > 0;
	}

	/**
	 * Also drops the admin, login, mute and badge keys and ZipcodeCache entries; the welcome-email
	 * flag is in another file and survives.
	 */
	public static void clear(Context context) {
		Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Example: dogs "Rex" and "Bo" with firstname "Ann" give "Rex  & Bo & Ann" (two spaces before
	 * the first ampersand); with only "Rex" it gives "Rex & Ann".
	 */
	public static String getDogAndUserNames(ParseObject pet) {
		if (pet == null) {
			return "";
		}

		ParseObject dog1 = ParseUtil.optParseObject(pet, "myDog");
		String name1 = ParseUtil.optString(dog1, "name", "");
		ParseObject dog2 = ParseUtil.optParseObject(pet, "secondDog");
		String name2 = ParseUtil.optString(dog2, "name", "");
		String userName = ParseUtil.optString(pet, "firstname", "");

		String name = name1;
		if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
			name += "  & " + name2;
		}
		name += " & " + userName;
		return name;
	}

	@Override
	public String toString() {
		return "User{" + "userObjectId='" + userObjectId + '\''
				+ ", userInfoObjectId='" + userInfoObjectId + '\''
				+ ", userFirstName='" + userFirstName + '\''
				+ ", userLastName='" + userLastName + '\'' + ", email='" + email
				+ '\'' + ", zipcode='" + zipcode + '\''
				+ ", dog1InfoObjectId='" + dog1InfoObjectId + '\''
				+ ", dog1Name='" + dog1Name + '\'' + ", dog1ImgUrl='"
				+ dog1ImgUrl + '\'' + ", dog2InfoObjectId='" + dog2InfoObjectId
				+ '\'' + ", dog2Name='" + dog2Name + '\'' + ", latitude="
				+ latitude + ", longitude=" + longitude + ", facebookId='"
				+ facebookId + '\'' + ", isSoundMuted=" + isSoundMuted
				+ ", isLimitedUser=" + isLimitedUser + '}';
	}

	public static boolean isLimitedUser(Context context) {
		if (context == null) {
			return false;
		}

		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.getBoolean("isLimitedUser", false);
	}

	/**
	 * Kept in a separate "LimitedUser" file, so clear does not reset it.
	 */
	public static void setWelcomeEmailSent(Context context, boolean isSent) {
		if (context == null) {
			return;
		}

		Editor editor = context.getSharedPreferences("LimitedUser",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("welcomeEmailSent", isSent);
		editor.commit();
	}

	public static boolean isWelcomeEmailSent(Context context) {
		if (context == null) {
			return false;
		}

		return context.getSharedPreferences("LimitedUser",
				Context.MODE_PRIVATE).getBoolean("welcomeEmailSent",
				false);
	}

}
