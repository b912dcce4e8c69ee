/*
 * Wraps one place-details call. getGooglePlace enqueues it, the callback sorts the answer into a
 * place or an error text, and report passes that to the listener unless setCanceled(true) came
 * first.
 */
package com.ralmeria.retrofit;

import com.ralmeria.retrofit.model.GooglePlace;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Asks Google for the name and location of one place; reports it, or an error text, unless canceled. */
public class GooglePlaceRequest {

    public interface GooglePlaceListener {
        void onResponse(GooglePlace googlePlace, String error);
    }

    private final ApiInterface api;
    private final GooglePlaceListener listener;
    /**
     * Holds only the latest call, so setCanceled can cancel just that one.
     */
    private Call<ApiInterface.PlaceResponse> call;
    private boolean canceled = false;

    public GooglePlaceRequest(ApiInterface api, GooglePlaceListener listener) {
        this.api = api;
        this.listener = listener;
    }

    public void getGooglePlace(String placeId) {
        call = api.getPlace(placeId);
        call.enqueue(new Callback<ApiInterface.PlaceResponse>() {
            @Override
            public void onResponse(Call<ApiInterface.PlaceResponse> call, Response<ApiInterface.PlaceResponse> response) {
                ApiInterface.PlaceResponse body = response.body();
                // A null body comes with an unsuccessful HTTP status; the HTTP reason phrase
                // becomes the error.
                if (body == null) {
                    report(null, response.message());
                } else if (!"OK".equals(body.status) || body.result == null) {
                    report(null, body.errorMessage != null ? body.errorMessage : body.status);
                } else {
                    report(body.result, null);
                }
            }

            @Override
            public void onFailure(Call<ApiInterface.PlaceResponse> call, Throwable t) {
                // Some throwables have no message, so toString gives at least the class name.
                report(null, t.getMessage() != null ? t.getMessage() : t.toString());
            }
        });
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
        // Canceling the call makes Retrofit end in onFailure; the flag set just before keeps
        // report from passing that on.
        if (canceled && call != null) {
            call.cancel();
        }
    }

    private void report(GooglePlace googlePlace, String error) {
        if (!canceled) {
            listener.onResponse(googlePlace, error);
        }
    }
}
