/*
 * Models a broadcast message both as a Parse object of class Broadcast and as an entry in a
 * locally stored list of pending broadcasts. The static helpers keep that list as a JSON array
 * string in the private SharedPreferences file "Broadcast" under the key "pending_broadcasts".
 * Each public update reads the list through getPendingBroadcasts, changes it, recomputes the
 * unread count through Preferences and writes the whole list back. Reading drops entries older
 * than seven days, so every add, delete or mark also prunes them from storage. Two broadcasts
 * count as the same when their createdAt times match to the millisecond.
 */
package com.ralmeria.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmeria.utils.Preferences;
import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ParseClassName("Broadcast")
public class Broadcast extends ParseObject {

    /**
     * Returns the value stored under the "updatedAt" key, which the constructors below fill in
     * themselves.
     */
    @Override
    public Date getUpdatedAt() {
        return this.getDate("updatedAt");
    }
    
    /**
     * Returns the value stored under "createdAt"; equals, the seven-day filter, toJSONObject and
     * toString all need it to be non-null.
     */
    @Override
    public Date getCreatedAt() {
        return this.getDate("createdAt");
    }
    
    int id;
    int name;
    
    public String getTitle() {
        return this.getString("title");
    }

    public String getDesc() {
        return this.getString("desc");
    }
    
    public boolean isRead() {
        return this.getBoolean("read");
    }

    public void setCreatedAt(String createdAt) {
        this.put("createdAt", createdAt);
    }

    public void setTitle(String title) {
        this.put("title", title);
    }

    public void setDesc(String desc) {
        this.put("desc", desc);
    }
    
    public void setRead(boolean read) {
        this.put("read", read);
    }
    
    public Broadcast()
    {
    }
    
    /**
     * Builds an unread broadcast whose createdAt and updatedAt share one date, so the local list
     * matches it by that time.
     */
    public Broadcast(Date theCreatedAt, String theTitle, String theDesc) {
        this.put("createdAt", theCreatedAt);
        this.put("updatedAt", theCreatedAt);
        this.put("title", theTitle);
        this.put("desc", theDesc);
        this.put("read", false);
    }

    /**
     * Builds a broadcast from one stored JSON entry. A missing dateTime becomes the current time,
     * missing text becomes empty strings, and a missing read becomes false. A null object leaves
     * every key unset.
     */
    public Broadcast(JSONObject obj) {
        if(obj != null) {
            Date nowDate = new Date(obj.optLong("dateTime", System.currentTimeMillis()));
            this.put("createdAt", nowDate);
            this.put("updatedAt", nowDate);
            this.put("title", obj.optString("title", ""));
            this.put("desc", obj.optString("desc", ""));
            this.put("read", obj.optBoolean("read", false));
        }
    }

    /**
     * Inverse of the JSON constructor: dateTime holds createdAt in epoch milliseconds. A
     * JSONException is only logged, and the object is returned as filled so far.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("dateTime", getDate("createdAt").getTime());
            obj.put("title", getTitle());
            obj.put("desc", getDesc());
            obj.put("read", isRead());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Converts each element; an element that is not a JSON object is logged and skipped, so the
     * result can be shorter than the array.
     */
    private static List<Broadcast> getBroadcasts(JSONArray array) {
        List<Broadcast> broadcastList = new ArrayList<Broadcast>();
        if(array != null) {
            for(int i= 0; i < array.length(); i++) {
                try {
                    broadcastList.add(new Broadcast(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return broadcastList;
    }

    private static JSONArray getJSONArray(List<Broadcast> list) {
        JSONArray array = new JSONArray();
        if(list != null) {
            for(Broadcast broadcast : list) {
                array.put(broadcast.toJSONObject());
            }
        }
        return array;
    }

    /**
     * Overwrites the whole stored list in one synchronous commit.
     */
    private static void save(final Context context, JSONArray array){
        SharedPreferences preferences = context.getSharedPreferences("Broadcast", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString("pending_broadcasts", array.toString());
        prefsEditor.commit();
    }

    /**
     * An absent key yields an empty array, while stored text that does not parse yields null,
     * which getPendingBroadcasts treats as no pending broadcasts.
     */
    private static JSONArray retrieve(final Context context){
        SharedPreferences preferences = context.getSharedPreferences("Broadcast", Context.MODE_PRIVATE);
        String jsonString = preferences.getString("pending_broadcasts", "[]");
        try {
            return new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns only broadcasts created within the last seven days. For example, called at noon on
     * day 10, the cutoff is noon on day 3, so an entry from 08:00 on day 3 is dropped and one from
     * 13:00 on day 3 is kept.
     */
    public static List<Broadcast> getPendingBroadcasts(final Context context){
        List<Broadcast> broadcastList = new ArrayList<Broadcast>();
        JSONArray array = retrieve(context);
        if(array != null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, -7);
            for(int i = 0; i < array.length(); i++) {
                try {
                    Broadcast broadcast = new Broadcast(array.getJSONObject(i));
                    if(broadcast.getCreatedAt().after(cal.getTime())) {
                        broadcastList.add(broadcast);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return broadcastList;
    }


    /**
     * Appends the broadcast unless one with the same createdAt is already pending, so adding a
     * received broadcast twice does not duplicate it. The unread count is recomputed before
     * saving.
     */
    public static void addToPendingBroadcasts(final Context context, final Broadcast broadcast) {
        List<Broadcast> broadcastList = getPendingBroadcasts(context);
        if(!broadcastList.contains(broadcast))
            broadcastList.add(broadcast);
        setReadCount(context, broadcastList);
        save(context, Broadcast.getJSONArray(broadcastList));
    }

    /**
     * Removes the first pending entry whose createdAt matches, then recounts unread entries and
     * saves the list.
     */
    public static void deleteFromToPendingBroadcasts(final Context context, final Broadcast broadcast) {
        List<Broadcast> broadcastList = getPendingBroadcasts(context);
        broadcastList.remove(broadcast);
        setReadCount(context, broadcastList);
        save(context, Broadcast.getJSONArray(broadcastList));
    }

    /**
     * Sets read on every pending entry with the same createdAt as the argument; the argument
     * object itself is not changed.
     */
    public static void markReadBroadcasts(final Context context, final Broadcast broadcast) {
        List<Broadcast> broadcastList = getPendingBroadcasts(context);
        for(Broadcast b : broadcastList) {
            if(b.equals(broadcast)) {
                b.setRead(true);
            }
        }
        setReadCount(context, broadcastList);
        save(context, Broadcast.getJSONArray(broadcastList));
    }

    /**
     * Stores the number of entries whose read flag is false; an empty list stores zero.
     */
    private static void setReadCount(final Context context, List<Broadcast> broadcastList) {
        int count = 0;
        for(Broadcast b : broadcastList) {
            if(b.isRead() == false)
                count++;
        }
        Preferences.setBroadcastUnreadCount(context, count);
    }

    /**
     * Compares createdAt times in milliseconds and ignores the title and description. Both objects
     * need a createdAt. For non-Broadcast objects or differing times, the ParseObject comparison
     * decides.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null || !(o instanceof Broadcast)) return super.equals(o);
        Broadcast broadcast = (Broadcast) o;
        if(broadcast.getCreatedAt().getTime() == this.getCreatedAt().getTime()) return true;
        return super.equals(o);
    }

    @Override
    public String toString() {
        return "Broadcast{" +
                "dateTime=" + getDate("createdAt").getTime() +
                ", title=" + getTitle() +
                ", desc=" + getDesc() +
                ", read=" + isRead() +
                '}';
    }
}
