/*
 * Holds one friend entry parsed from a JSON response, with its id, name, picture URL and a
 * selection flag that starts false. getList turns a whole JSON array into such entries.
 */
package com.ralmeria.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbFriend {
    public String id;
    public String name;
    public String picture;
    public boolean selected;

    public FbFriend(String theId, String theName) {
        id = theId;
        name = theName;
        selected = false;
    }

    /**
     * Reads the picture URL from picture.data.url; if either nested object is missing, picture
     * stays null. An absent id or name becomes an empty string.
     */
    public FbFriend(JSONObject object) {
        if (object != null) {
            id = object.optString("id");
            name = object.optString("name");
            JSONObject jImage = object.optJSONObject("picture");
            if (jImage != null) {
                JSONObject jData = jImage.optJSONObject("data");
                if (jData != null) {
                    picture = jData.optString("url");
                }
            }
        }
        selected = false;
    }

    /**
     * A null array gives an empty list, and elements that are not JSON objects are logged and
     * skipped.
     */
    public static List<FbFriend> getList(JSONArray jArray) {
        List<FbFriend> friendList = new ArrayList<FbFriend>();
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    friendList.add(new FbFriend(jArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return friendList;
    }

    @Override
    public String toString() {
        return "FbFriend{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", picture='" + picture + '\'' +
                ", selected=" + selected +
                '}';
    }
}
