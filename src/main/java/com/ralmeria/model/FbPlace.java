/*
 * Holds a place parsed from a JSON response, with its id, name, category, coordinates and a
 * selection flag, and exposes the coordinates as a Parse geo point. getList converts a whole JSON
 * array.
 */
package com.ralmeria.model;

import com.parse.ParseGeoPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbPlace {
    public String id;
    public String name;
    public String category;
    public double latitude;
    public double longitude;
    public boolean selected;
    
    private ParseGeoPoint parseGeoPoint;

    /**
     * A missing location object or coordinate leaves latitude and longitude at 0.0.
     */
    public FbPlace(JSONObject object) {
        if (object != null) {
            id = object.optString("id");
            name = object.optString("name");
            category = object.optString("category");
            JSONObject location = object.optJSONObject("location");
            if(location != null) {
                latitude = location.optDouble("latitude", 0.0d);
                longitude = location.optDouble("longitude", 0.0d);
            }
        }
        selected = false;
    }

    /**
     * Creates the point on the first call and reuses it, so changes to latitude or longitude after
     * that call are not reflected in the returned point.
     */
    public ParseGeoPoint getGeoPoint() {
        if(parseGeoPoint == null)
            parseGeoPoint = new ParseGeoPoint(latitude, longitude);
        return parseGeoPoint;
    }

    /**
     * A null array gives an empty list, and elements that are not JSON objects are logged and
     * skipped.
     */
    public static List<FbPlace> getList(JSONArray jArray) {
        List<FbPlace> placeList = new ArrayList<FbPlace>();
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    placeList.add(new FbPlace(jArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return placeList;
    }

    @Override
    public String toString() {
        return "FbUser{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", selected=" + selected +
                '}';
    }
}
