/*
 * Caches an address and location JSON per zipcode in the same preferences file User uses, so
 * User.clear empties this cache too.
 */
package com.ralmeria.model;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import org.json.JSONException;
import org.json.JSONObject;

public class ZipcodeCache {

	private static final String TAG = User.class.getSimpleName();

	/**
	 * A null location is stored as "".
	 */
	public static void cacheAddress(Context context, String zipcode,
			String address, JSONObject location) {
		Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.edit();
		editor.putString("address_" + zipcode, address);
		editor.putString("location_" + zipcode,
				location == null ? "" : location.toString());
		editor.commit();
	}

	public static String getAddress(Context context, String zipcode) {
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.getString("address_" + zipcode, "");
	}

	/**
	 * Returns null whenever the stored text is not a JSON object, which includes the "[]" default
	 * for an unknown zipcode and the "" kept for a null location.
	 */
	public static JSONObject getLocation(Context context, String zipcode) {
		String str = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.getString("location_" + zipcode, "[]");
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

}
