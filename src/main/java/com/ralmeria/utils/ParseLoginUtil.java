/*
 * Checks and creates the signed-in user's profile records on Parse and reports the outcome through
 * listener interfaces. initRegistrationCheck chains background calls: it fetches the current
 * ParseUser, follows its userInfoPointer to a UserInfo row with both dogs included, then sorts the
 * profile into a StatusListener callback using isValidDogInfo and isValidUserInfo. The two
 * initUserInfo variants create a new UserInfo, either blank or filled from a JSON profile, then
 * link it to the user and the current installation and cache it in LocalUser. A showing progress
 * dialog, and in the registration check also the static activityLive flag, decide whether a late
 * result is still wanted; when they say no, a cancel is reported instead.
 */
package com.ralmeria.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;

import com.ralmeria.R;
import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRole;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ParseLoginUtil {
	private static final String TAG = ParseLoginUtil.class.getSimpleName();
	/**
	 * Shared by every call in the process; when false, pending registration checks treat their
	 * result as canceled and leave the dialog alone.
	 */
	private static boolean activityLive = true;

	/**
	 * Read only inside the initRegistrationCheck callbacks, so a change also affects checks that
	 * are still in flight.
	 */
	public static void setActivityStatus(boolean b) {
		activityLive = b;
	}

	/**
	 * Returns true only when every required dog field is present: photo file, name, breed, size,
	 * birthdate, the male flag and getAlong. A null dogInfo or any missing field gives false.
	 */
	public static boolean isValidDogInfo(Activity activity, final ParseObject dogInfo) {
		if (dogInfo != null) {
			String name = ParseUtil.optString(dogInfo, "name", null);
			String breed = ParseUtil.optString(dogInfo, "breed", null);
			String favoriteActivity = ParseUtil.optString(dogInfo, "getAlong", null);
			String size = ParseUtil.optString(dogInfo, "size", null);
			Date birthdate = ParseUtil.optDate(dogInfo, "birthdate", null);
			ParseFile profileImg = ParseUtil.optParseFile(dogInfo, "profileImageFile");

			if (profileImg == null) {
				return false;
			}

			if (TextUtils.isEmpty(name)) {
				return false;
			}
			// A breed equal to the picker's Choose_breed prompt text, in any case, counts as not
			// chosen.
			if (TextUtils.isEmpty(breed) || activity.getString(R.string.Choose_breed).equalsIgnoreCase(breed)) {
				return false;
			}
			if (TextUtils.isEmpty(size)) {
				return false;
			}
			if (birthdate == null) {
				return false;
			}
			// Only the presence of the key is checked, so a stored false still passes.
			if (!dogInfo.has("male")) {
				return false;
			}
			if (TextUtils.isEmpty(favoriteActivity)) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Same pattern for the owner's UserInfo: photo, first and last name, male flag, birthdate, zip
	 * code and city must all be set.
	 */
	public static boolean isValidUserInfo(ParseObject userInfo) {
		if (userInfo != null) {
			ParseFile profileImg = ParseUtil.optParseFile(userInfo, "profileImageFile");
			String firstName = ParseUtil.optString(userInfo, "firstname", null);
			String lastName = ParseUtil.optString(userInfo, "lastname", null);
			Date birthdate = ParseUtil.optDate(userInfo, "birthdate", null);
			String zipcode = ParseUtil.optString(userInfo, "zipcode", null);
			String city = ParseUtil.optString(userInfo, "city", null);

			if (profileImg == null) {
				return false;
			}

			if (TextUtils.isEmpty(firstName)) {
				return false;
			}
			if (TextUtils.isEmpty(lastName)) {
				return false;
			}
			if (!userInfo.has("male")) {
				return false;
			}
			if (birthdate == null) {
				return false;
			}
			if (TextUtils.isEmpty(zipcode)) {
				return false;
			}
			// Only the length is checked: "12345" and "123456" pass, while "1234" and "1234567"
			// fail.
			if (zipcode.length() < 5 || zipcode.length() > 6) {
				return false;
			}
			if (TextUtils.isEmpty(city)) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Returns without any listener call when progressDialog is null or no user is signed in; each
	 * other branch below ends in one listener call.
	 */
	public static void initRegistrationCheck(final Activity activity, final ProgressDialog progressDialog, final StatusListener listener) {
		if (progressDialog == null) {
			return;
		}
		progressDialog.setMessage("Checking profile status...");

		if (ParseUser.getCurrentUser() == null) {
			if (activityLive && progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			return;
		}
		final ParseUser currentUser = ParseUser.getCurrentUser();

		// Fetch user detail(s)
		currentUser.fetchIfNeededInBackground(new GetCallback<ParseObject>() {

			@Override
			public void done(ParseObject object, ParseException e) {

				// A dismissed or canceled dialog means the wait was abandoned, so the result is
				// discarded and reported as Action_canceled.
				if (activityLive && progressDialog != null && progressDialog.isShowing()) {
					if (e == null) {
						User user = new User(object.getObjectId());
						// The user id is persisted before the profile check, so it is stored even
						// when the profile turns out incomplete.
						user.persist(activity);

						ParseObject userInfo = object.getParseObject("userInfoPointer");

						Log.d(TAG, "initRegStatusCheck userInfo=" + userInfo);

						// No UserInfo link means setup never created a profile row, which is
						// reported as ProfileInfo.
						if (userInfo == null) {
							progressDialog.dismiss();
							listener.onProfileMissing(StatusListener.MissingCode.ProfileInfo, user);
							return;
						}

						progressDialog.setMessage("Checking user profile...");

						// Now fetch user_info
						ParseQuery<ParseObject> query = ParseQuery.getQuery("UserInfo");
						// Including both dog pointers loads the dogs in the same request, so
						// optParseObject below returns filled objects rather than bare pointers.
						query.include("myDog");
						query.include("secondDog");
						query.getInBackground(userInfo.getObjectId(), new GetCallback<ParseObject>() {
							@Override
							public void done(ParseObject parseObject, ParseException e) {
								if (activityLive && progressDialog != null && progressDialog.isShowing()) {
									// The dialog is closed before branching, so every outcome
									// below leaves it hidden.
									progressDialog.cancel();

									user.setUserInfo(parseObject);
									boolean isLimitedUser = ParseUtil.optBoolean(parseObject, "isLimitedUser", false);

									// Limited users skip all dog and owner checks and count as
									// complete.
									if (isLimitedUser) {
										listener.onNothingMissing(user);
										return;
									}

									// It's not limited user

									ParseObject dogInfo = ParseUtil.optParseObject(parseObject, "myDog");
									ParseObject dogExtradog = ParseUtil.optParseObject(parseObject, "secondDog");

									// Invalid dog info gives DogInfo, a valid dog with incomplete
									// owner fields gives UserInfo, and both valid gives
									// onNothingMissing. The code casts the included rows to Dog,
									// so they must be Dog instances.
									if (e == null && dogInfo != null) {
										user.setDogInfo((Dog) dogInfo).setSecondDogInfo((Dog) dogExtradog).persist(activity);

										LocalUser.getInstance().setUserData(parseObject, (Dog) dogInfo, null);

										if (isValidDogInfo(activity, dogInfo)) {
											if (isValidUserInfo(parseObject)) {
												listener.onNothingMissing(user);
											} else {
												listener.onProfileMissing(StatusListener.MissingCode.UserInfo, user);
											}
										} else {
											listener.onProfileMissing(StatusListener.MissingCode.DogInfo, user);
										}
									} else {
										// A UserInfo with no dog is turned into a limited user and
										// saved without waiting, so the next check takes the
										// limited path above.
										if (parseObject != null) {
											parseObject.put("isLimitedUser", true);
											parseObject.saveInBackground();

											user.setUserInfo(parseObject);
											user.persist(activity);

											listener.onNothingMissing(user);
										} else {
											// Reached when the query returned no row; the Parse
											// error text is used when there is one.
											listener.onStatusFailure(e == null ? "Unable to find dog profile!" : e.getLocalizedMessage());
										}
									}
								} else {
									listener.onStatusFailure(activity.getString(R.string.Action_canceled));
								}
							}
						});
					} else {
						progressDialog.cancel();
						listener.onStatusFailure(e.getLocalizedMessage());
					}
				} else {
					listener.onStatusFailure(activity.getString(R.string.Action_canceled));
				}
			}
		});
	}

	/**
	 * Creates a placeholder UserInfo marked limited and offline with an empty first name, then
	 * links it from the user and the device installation. progressDialog must be non-null because
	 * its message is set before saving.
	 */
	public static void initUserInfo(final Activity activity, final ProgressDialog progressDialog, final ParseUser parseUser, final UserListener listener) {

		progressDialog.setMessage("Initializing...");

		final ParseObject parseObject = new ParseObject("UserInfo");
		parseObject.put("firstname", "");
		parseObject.put("online", false);
		parseObject.put("isLimitedUser", true);
		parseObject.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				// If the dialog was closed during the save, the new row stays saved but is not
				// linked, and onCancel is called.
				if (progressDialog != null && progressDialog.isShowing()) {

					if (e == null) {

						parseUser.put("userInfoPointer", parseObject);
						// The user and installation saves are not awaited, so success is reported
						// as soon as the UserInfo row exists.
						parseUser.saveInBackground();

						// Save ParseUser with installation
						ParseInstallation installation = ParseInstallation.getCurrentInstallation();
						installation.put("userPointer", parseUser);
						installation.saveInBackground();

						LocalUser.getInstance().setUserInfo(parseObject);

						User user = User.saveUser(activity, parseUser.getObjectId(), parseObject.getObjectId(), "", "", true);

						listener.onCreateSuccess(user);
					} else {
						progressDialog.cancel();
						e.printStackTrace();

						listener.onCreateFailure(e.getLocalizedMessage());

						Log.e(TAG, "initUserAndDogInfo userInfo=" + parseObject);
					}
				} else {
					listener.onCancel();
				}
			}
		});
	}

	/**
	 * Builds a UserInfo from a JSON profile. The id and names default to empty strings, while
	 * gender, birthday, city and zip are left off when missing or empty. A null gUser does nothing
	 * and calls no listener.
	 */
	public static void initUserInfo(final Activity activity, final ProgressDialog progressDialog, final ParseUser parseUser, final JSONObject gUser, final UserListener listener) {

		if (gUser != null) {

			final ParseObject parseObject = new ParseObject("UserInfo");
			parseObject.put("FBUserID", gUser.optString("id", ""));
			// The display name becomes the username with each space turned into an underscore and
			// then lowercased, so "Ann Marie Lee" becomes "ann_marie_lee".
			parseObject.put("username", gUser.optString("name", "").replaceAll(" ", "_").toLowerCase());
			parseObject.put("firstname", gUser.optString("first_name", ""));
			parseObject.put("lastname", gUser.optString("last_name", ""));
			parseObject.put("online", false);
			parseObject.put("isLimitedUser", true);

			String tmp = gUser.optString("gender", "");
			// Any non-empty gender other than "male", in any case, stores false.
			if (!TextUtils.isEmpty(tmp)) {
				// Set gender
				parseObject.put("male", "male".equalsIgnoreCase(tmp));
			}

			final String email = gUser.optString("email", "");

			tmp = gUser.optString("birthday", "");
			if (!TextUtils.isEmpty(tmp)) {
				Date birthdate = null;
				// Set birthdate

				SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
				// Text that does not parse is logged and the birthdate is left off the row; the
				// save still goes ahead.
				try {
					birthdate = format.parse(tmp);
				} catch (java.text.ParseException e) {
					birthdate = null;
					e.printStackTrace();
				}

				if (birthdate != null) {
					parseObject.put("birthdate", birthdate);
				}
			}
			JSONObject location = gUser.optJSONObject("location");
			if (location != null && !TextUtils.isEmpty(location.optString("name"))) {
				// Set city
				parseObject.put("city", location.optString("name"));
			}
			tmp = gUser.optString("zip", "");
			if (!TextUtils.isEmpty(tmp)) {
				// Set zip code
				parseObject.put("zipcode", tmp);
			}
			progressDialog.setMessage("Saving profile info...");
			parseObject.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					Log.d(TAG, "UserInfo saved");
					if (e == null) {

						// Save ParseUser with UserInfo
						parseUser.put("userInfoPointer", parseObject);
						// The user's email is only replaced when the profile provides one.
						if (!TextUtils.isEmpty(email)) {
							parseUser.setEmail(email);
						}
						parseUser.put("FBUserId", gUser.optString("id", ""));
						parseUser.put("userInfoPointer", parseObject);
						parseUser.saveInBackground(new SaveCallback() {

							@Override
							public void done(ParseException e) {
								Log.d(TAG, "User saved");

								// Unlike the blank variant, a closed dialog does not turn the
								// result into a cancel here; once the user save completes, the
								// listener hears success or failure.
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.cancel();
								}

								if (e == null) {
									// Save ParseUser with installation
									ParseInstallation installation = ParseInstallation.getCurrentInstallation();
									installation.put("userPointer", parseUser);
									installation.saveInBackground();

									LocalUser.getInstance().setUserInfo(parseObject);

									User user = User.saveUser(activity, parseUser.getObjectId(), parseObject.getObjectId(), "", gUser.optString("id", ""), true);

									listener.onCreateSuccess(user);
								} else {
									e.printStackTrace();

									listener.onCreateFailure(e.getLocalizedMessage());
								}
							}
						});

					} else {
						e.printStackTrace();
						progressDialog.cancel();
						listener.onCreateFailure(e.getLocalizedMessage());
					}
				}
			});
		}
	}

	/**
	 * Callback contract for initRegistrationCheck; MissingCode tells which part of the profile
	 * still needs completing.
	 */
	public interface StatusListener {
		enum MissingCode {
			ProfileInfo, UserInfo, DogInfo, DogExtraInfo
		};

		public void onProfileMissing(MissingCode code, User user);

		public void onNothingMissing(User user);

		public void onStatusFailure(String message);
	}

	public interface UserListener {
		public void onCreateSuccess(User user);

		public void onCreateFailure(String message);

		public void onCancel();
	}

	/**
	 * Stores the user as admin when a role named admin lists the current user in its users. A
	 * failed query leaves the stored role as it was, and a null activity discards the result.
	 */
	public static void fetchAdminRole(final Activity activity) {
		ParseQuery<ParseRole> roleQuery = ParseRole.getQuery();
		roleQuery.whereEqualTo("name", "admin");
		roleQuery.whereEqualTo("users", ParseUser.getCurrentUser());
		roleQuery.findInBackground(new FindCallback<ParseRole>() {
			@Override
			public void done(List<ParseRole> roles, ParseException e) {
				if (e == null) {
					if (activity != null) {
						User.setRole(activity, roles != null && roles.size() > 0);
					}
				} else {
					e.printStackTrace();
				}
			}
		});
	}
}
