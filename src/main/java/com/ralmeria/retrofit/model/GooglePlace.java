/*
 * Holds a place's details as Gson fills them and carries them through a Parcel. The location is
 * written after a flag byte, so a place without geometry or location crosses as a name only. The
 * reader builds both nested objects only when the flag is set.
 */
package com.ralmeria.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A Google place's details: its name and geometry.location (lat, lng). */
public class GooglePlace implements Parcelable {

    public String name;
    public Geometry geometry;

    public static class Geometry {
        public Location location;
    }

    public static class Location {
        public double lat;
        public double lng;
    }

    public GooglePlace() {
    }

    /**
     * Reads in the order writeToParcel writes: name, flag, then lat and lng.
     */
    protected GooglePlace(Parcel in) {
        name = in.readString();
        if (in.readByte() != 0) {
            geometry = new Geometry();
            geometry.location = new Location();
            geometry.location.lat = in.readDouble();
            geometry.location.lng = in.readDouble();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // A geometry with no location is written as absent, so it comes back with geometry null.
        boolean hasLocation = geometry != null && geometry.location != null;
        dest.writeByte((byte) (hasLocation ? 1 : 0));
        if (hasLocation) {
            dest.writeDouble(geometry.location.lat);
            dest.writeDouble(geometry.location.lng);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GooglePlace> CREATOR = new Creator<GooglePlace>() {
        @Override
        public GooglePlace createFromParcel(Parcel in) {
            return new GooglePlace(in);
        }

        @Override
        public GooglePlace[] newArray(int size) {
            return new GooglePlace[size];
        }
    };
}
