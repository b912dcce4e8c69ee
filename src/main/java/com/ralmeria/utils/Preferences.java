/*
 * Static accessors over the app's default SharedPreferences: an unread broadcast counter, a
 * proximity-alert switch that defaults to on, per-user "shown" flags and first-seen timestamps.
 * Each write uses commit(), so it is written synchronously before the method returns.
 */
package com.ralmeria.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.parse.ParseUser;

import java.util.Date;

public class Preferences {

	public static int getBroadcastUnreadCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("BroadcastCount", 0);
	}

	public static void setBroadcastUnreadCount(Context context, int count) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("BroadcastCount", count).commit();
	}

	public static void setProximityAlertEnabled(Context context, boolean enabled) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ProximityAlert", enabled).commit();
	}

	public static boolean isProximityAlertEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ProximityAlert", true);
	}

	/**
	 * Keys are trimmed and scoped to the current Parse user, so "Shown_<userId>_<key>" differs per
	 * account, and with no signed-in user the id part is blank. A null context or key writes
	 * nothing.
	 */
	public static void setShown(Context context, String key, boolean shown) {
		if (context != null && key != null) {
			key = key.trim();
			String userId = ParseUser.getCurrentUser() != null ? ParseUser.getCurrentUser().getObjectId() : "";
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putBoolean("Shown_" + userId + "_" + key, shown).commit();
		}
	}

	/**
	 * Reads the same user-scoped key as setShown, and returns false when nothing is stored or when
	 * the context or key is null.
	 */
	public static boolean isShown(Context context, String key) {
		if (context != null && key != null) {
			key = key.trim();
			String userId = ParseUser.getCurrentUser() != null ? ParseUser.getCurrentUser().getObjectId() : "";
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("Shown_" + userId + "_" + key,
					false);
		}
		return false;
	}

	/**
	 * Returns the time first recorded under key, storing now on the first call so later calls
	 * return that same instant. Null input gets a fresh date that is not stored.
	 */
	public static Date getAdded(Context context, String key) {
		if (context != null && key != null) {
			// added date
			long addedLong = PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
			if (addedLong < 1) {
				addedLong = new Date().getTime();
				PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, addedLong).commit();
			}
			return new Date(addedLong);
		}
		return new Date();
	}
}
