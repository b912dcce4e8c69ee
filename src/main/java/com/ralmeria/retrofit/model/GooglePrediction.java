package com.ralmeria.retrofit.model;

import com.google.gson.annotations.SerializedName;

/** One Google Places autocomplete prediction: the text shown and the id of its place. */
public class GooglePrediction {

    public String description;

    @SerializedName("place_id")
    public String placeId;
}
