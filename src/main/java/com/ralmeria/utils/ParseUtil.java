/*
 * Null-tolerant accessors and small conversions for Parse objects, JSON values and locations. Each
 * opt helper returns its fallback when the object is null, the key is empty, the key is absent or
 * the typed getter throws, so callers can read optional columns without their own checks. The
 * date, string and file helpers are combined elsewhere into profile validation, and isActive
 * builds on optDate.
 */
package com.ralmeria.utils;

import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;

import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ParseUtil {
	public static boolean optBoolean(ParseObject parseObject, String key, boolean defaultValue) {
		if (parseObject != null && !TextUtils.isEmpty(key) && parseObject.has(key)) {
			try {
				defaultValue = parseObject.getBoolean(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

	/**
	 * intValue truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3; a null number keeps
	 * the default.
	 */
	public static int optNumber(ParseObject parseObject, String key, int defaultValue) {
		if (parseObject != null && !TextUtils.isEmpty(key) && parseObject.has(key)) {
			try {
				Number number = parseObject.getNumber(key);
				if (number != null) {
					defaultValue = number.intValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

	public static String optString(ParseObject parseObject, String key, String defaultValue) {
		if (parseObject != null && !TextUtils.isEmpty(key) && parseObject.has(key)) {
			try {
				defaultValue = parseObject.getString(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

	/**
	 * There is no default parameter here; null stands for every miss.
	 */
	public static ParseObject optParseObject(ParseObject parseObject, String key) {
		ParseObject parseObj = null;
		if (parseObject != null && !TextUtils.isEmpty(key) && parseObject.has(key)) {
			try {
				parseObj = parseObject.getParseObject(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return parseObj;
	}

	public static ParseFile optParseFile(ParseObject parseObject, String key) {
		ParseFile parseFile = null;
		if (parseObject != null && !TextUtils.isEmpty(key) && parseObject.has(key)) {
			try {
				parseFile = parseObject.getParseFile(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return parseFile;
	}

	/**
	 * Yields the file's URL, or null when the column holds no file.
	 */
	public static String getImageUrl(ParseObject parseObject, String key) {
		ParseFile parseFile = optParseFile(parseObject, key);
		return parseFile != null ? parseFile.getUrl() : null;
	}

	public static Date optDate(ParseObject parseObject, String key, Date defaultValue) {
		if (parseObject != null && !TextUtils.isEmpty(key) && parseObject.has(key)) {
			try {
				defaultValue = parseObject.getDate(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

	/**
	 * The column holds a color string such as "#FF0000"; text that Color.parseColor rejects keeps
	 * defaultColor.
	 */
	public static int parseColor(ParseObject parseObject, String key, int defaultColor) {
		String strColor = optString(parseObject, key, "");
		if (!TextUtils.isEmpty(strColor)) {
			try {
				defaultColor = Color.parseColor(strColor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defaultColor;
	}

	/**
	 * Returns null for a null location or a latitude outside -90 to 90; longitude is not
	 * range-checked.
	 */
	public static ParseGeoPoint getParseGeoPoint(Location location) {
		ParseGeoPoint geoPoint = null;
		if (location != null && location.getLatitude() >= -90 && location.getLatitude() <= 90) {
			geoPoint = new ParseGeoPoint(location.getLatitude(), location.getLongitude());
		}
		return geoPoint;
	}

	/**
	 * Counts as null the Java null, JSONObject.NULL, and any String or JSONObject whose text is
	 * "null" in any case; other types, such as numbers, never count.
	 */
	public static boolean isNull(Object json) {
		if (json == null) {
			return true;
		} else if (json == JSONObject.NULL || json instanceof JSONObject || json instanceof String) {
			if ("null".equalsIgnoreCase(json.toString())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Active means the last location update lies after the cutoff. The cutoff is midnight on the
	 * same day of the previous month, so a run at 14:30 compares against 00:00 one month back. A
	 * row without a timestamp defaults to now and counts as active, and a null object is inactive.
	 */
	public static boolean isActive(ParseObject parseObject) {
		boolean active = false;
		if (parseObject != null) {
			Date lastUpdate = optDate(parseObject, "lastLocationUpdateTime", new Date());
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, -1);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			active = lastUpdate.after(calendar.getTime());
		}
		return active;
	}
}
