/*
 * Represents one feed item as a Realm object keyed by guid, and also serializes whole lists of
 * items to JSON in a private SharedPreferences file named after the class. save writes each item
 * through toJSONObject, and retrieve rebuilds each one through the JSONObject constructor. The
 * same file also holds the last refresh time. getImageUrl and getDescription do not return stored
 * fields as they are; they cut their results out of the HTML in description by plain string
 * searches.
 */
package com.ralmeria.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item extends RealmObject {

	/**
	 * Also the SharedPreferences file name, so save, retrieve and the two refresh-time methods all
	 * read and write one file.
	 */
	@Ignore
	public static final String TAG = Item.class.getSimpleName();

	@PrimaryKey
	public String guid;
	public String title;
	public String category;
	public String link;
	public String description;
	/**
	 * Epoch milliseconds; the JSON constructor uses the current time when the key is missing.
	 */
	public long pubDate;

	public Item() {
	}

	public String getTitle() {
		return title;
	}

	public long getPubDate() {
		return pubDate;
	}

	public String getLink() {
		return link;
	}

	public Item(String title, String category, String link, String description, String guid, long pubDate) {
		this.title = title;
		this.category = category;
		this.link = link;
		this.description = description;
		this.guid = guid;
		this.pubDate = pubDate;
	}

	/**
	 * For category "entry", the text between `<img src="` and the next `" />` is appended to a
	 * fixed host prefix; any other category uses the extension search below. Returns "" when
	 * nothing matches.
	 */
	public String getImageUrl() {
		String url = "";
		if (!TextUtils.isEmpty(description)) {
			// Entries carry the image URL in a different form.
			if ("entry".equals(category)) {
				String imgStartTag = "<img src=\"";
				String imgEndTag = "\" />"; // image URL ends before this string.
				int startIndex = description.indexOf(imgStartTag);
				int endIndex = description.indexOf(imgEndTag, startIndex + imgStartTag.length());
				if (startIndex != -1 && endIndex != -1) {
					url = "http://www.whistle.com" + description.substring(startIndex + imgStartTag.length(), endIndex);
				}
			} else {
				int endIndex = description.indexOf(".jpg");
				if (-1 == endIndex) {
					endIndex = description.indexOf(".png");
				}
				int startIndex = 0;
				// An extension at index 0 fails endIndex > startIndex below, and a missing one
				// fails endIndex != -1, so both give "".
				if (endIndex > 0) {
					endIndex += 4;
					// The string is <img src="https://..." url. So we have to truncate the fixed part.
					startIndex = description.substring(0, endIndex).lastIndexOf("src=\"");
				}
				if (startIndex != -1 && endIndex != -1 && endIndex > startIndex) {
					url = description.substring(startIndex + 5, endIndex);
				}
			}
		}
		return url;
	}

	// Remove image URL from the description
	public String getDescription() {
		// When either marker is missing the result is "", not the raw text; toJSONObject reads the
		// field itself, so saving keeps the full markup.
		String cleanDes = "";
		if (!TextUtils.isEmpty(description)) {
			String beforeImgTag = "\"/></br>";
			String afterImgTag = "</br><a";
			int beforeIndex = description.indexOf(beforeImgTag);
			int afterIndex = description.indexOf(afterImgTag);
			if (beforeIndex != -1 && afterIndex != -1) {
				cleanDes = description.substring(beforeIndex + beforeImgTag.length(), afterIndex);
			}
		}
		return cleanDes;
	}

	/**
	 * A null object leaves all strings null and pubDate 0.
	 */
	public Item(JSONObject jObj) {
		if (jObj != null) {
			title = jObj.optString("title", "");
			category = jObj.optString("category", "");
			link = jObj.optString("link", "");
			description = jObj.optString("description", "");
			guid = jObj.optString("guid", "");
			pubDate = jObj.optLong("pubDate", System.currentTimeMillis());
		}
	}

	public JSONObject toJSONObject() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("title", title);
			jObj.put("category", category);
			jObj.put("link", link);
			jObj.put("description", description);
			jObj.put("guid", guid);
			jObj.put("pubDate", pubDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	/**
	 * Replaces the stored list as a whole, and a null or empty list stores "[]". commit writes
	 * before returning.
	 */
	public static void save(Context context, List<Item> items) {
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		JSONArray jArr = new JSONArray();
		if (items != null && !items.isEmpty()) {
			for (Item item : items) {
				jArr.put(item.toJSONObject());
			}
		}
		editor.putString("items", jArr.toString());
		editor.commit();
	}

	public static List<Item> retrieve(Context context) {
		List<Item> items = new ArrayList<Item>();
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		String jsonStr = pref.getString("items", "[]");
		try {
			JSONArray jArr = new JSONArray(jsonStr);
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jObj = jArr.getJSONObject(i);
				Item item = new Item(jObj);
				items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * A null context is ignored; calendar must not be null.
	 */
	public static void setLastRefreshTime(Context context, Calendar calendar) {
		if (context == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("LastRefreshTime", calendar.getTimeInMillis());
		editor.commit();
	}

	/**
	 * Returns 0 when the time was never set, and the current time when there is no context.
	 */
	public static long getLastRefreshTime(Context context) {
		if (context == null) {
			return System.currentTimeMillis();
		}
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return pref.getLong("LastRefreshTime", 0);
	}

	@Override
	public String toString() {
		return "Item{" +
				"title='" + title + '\'' +
				", category='" + category + '\'' +
				", link='" + link + '\'' +
				", description='" + description + '\'' +
				", guid='" + guid + '\'' +
				", pubDate=" + pubDate +
				'}';
	}

}
