/*
 * Describes the two Google Places calls for Retrofit and the Gson shapes of their answers;
 * APIClient supplies the base URL and the key.
 */
package com.ralmeria.retrofit;

import com.google.gson.annotations.SerializedName;
import com.ralmeria.retrofit.model.GooglePlace;
import com.ralmeria.retrofit.model.GooglePrediction;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** Google Places web service: autocomplete predictions and place details. */
public interface ApiInterface {

    @GET("maps/api/place/autocomplete/json")
    Call<PredictionsResponse> getPredictions(@Query("input") String input);

    /**
     * The fixed fields parameter stays in the path and Retrofit appends place_id after it, so only
     * name and geometry come back.
     */
    @GET("maps/api/place/details/json?fields=name,geometry")
    Call<PlaceResponse> getPlace(@Query("place_id") String placeId);

    /**
     * Gson fills these by field name; only error_message needs a mapping.
     */
    class PredictionsResponse {
        public String status;
        @SerializedName("error_message")
        public String errorMessage;
        public List<GooglePrediction> predictions;
    }

    class PlaceResponse {
        public String status;
        @SerializedName("error_message")
        public String errorMessage;
        public GooglePlace result;
    }
}
