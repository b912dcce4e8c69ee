/*
 * Runs one autocomplete call for typed text and reports the matching predictions, or an error
 * text, to the listener unless setCanceled(true) came first. The listener always gets a non-null
 * list, which is empty on any error, and the error stays null on success.
 */
package com.ralmeria.retrofit;

import com.ralmeria.retrofit.model.GooglePrediction;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Asks Google for the places that match typed text; reports them, or an error text, unless canceled. */
public class GooglePredictionRequest {

    public interface GooglePredictionListener {
        void onResponse(List<GooglePrediction> list, String error);
    }

    private final ApiInterface api;
    private final GooglePredictionListener listener;
    /**
     * Holds only the latest call, so setCanceled can cancel just that one.
     */
    private Call<ApiInterface.PredictionsResponse> call;
    private boolean canceled = false;

    public GooglePredictionRequest(ApiInterface api, GooglePredictionListener listener) {
        this.api = api;
        this.listener = listener;
    }

    public void getGooglePredictions(String query) {
        call = api.getPredictions(query);
        call.enqueue(new Callback<ApiInterface.PredictionsResponse>() {
            @Override
            public void onResponse(Call<ApiInterface.PredictionsResponse> call, Response<ApiInterface.PredictionsResponse> response) {
                ApiInterface.PredictionsResponse body = response.body();
                // Starts empty so that every branch that doesn't replace it still gives the
                // listener a list rather than null.
                List<GooglePrediction> list = new ArrayList<GooglePrediction>();
                String error = null;
                if (body == null) {
                    error = response.message();
                } else if (!"OK".equals(body.status) && !"ZERO_RESULTS".equals(body.status)) {
                    error = body.errorMessage != null ? body.errorMessage : body.status;
                } else if (body.predictions != null) {
                    // Only an OK answer that has a predictions array replaces the empty list.
                    list = body.predictions;
                }
                report(list, error);
            }

            @Override
            public void onFailure(Call<ApiInterface.PredictionsResponse> call, Throwable t) {
                report(new ArrayList<GooglePrediction>(), t.getMessage() != null ? t.getMessage() : t.toString());
            }
        });
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
        // Canceling makes Retrofit end in onFailure; the flag set just before keeps report silent.
        if (canceled && call != null) {
            call.cancel();
        }
    }

    private void report(List<GooglePrediction> list, String error) {
        if (!canceled) {
            listener.onResponse(list, error);
        }
    }
}
