/*
 * Builds an HTTP GET request for a walking route between two coordinates and turns the response
 * text into a Route. The two points are fixed at construction. The two overrides supply the
 * request-building and response-parsing steps that QueryManager declares.
 */
package com.ralmeria.dao;

import com.ralmeria.R;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.model.Route;
import com.ralmeria.utils.GetRequestBuilder;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.okhttp.Request;

public class RouteFetcher extends QueryManager<Route> {
    private LatLng startLocation;
    private LatLng endLocation;
    public static final String BASE_ROUTE_URL = "https://maps.googleapis.com/maps/api/directions/json";

    public RouteFetcher(LatLng startLocation, LatLng endLocation) {
        this.startLocation = startLocation;
        this.endLocation = endLocation;
    }

    @Override
    protected Request.Builder buildRequest() {
        // Each point is joined as "lat,lng" using Java's default double formatting, so (36.84,
        // -2.46) becomes "36.84,-2.46".
        String orig = startLocation.latitude + "," + startLocation.longitude;
        String dest = endLocation.latitude + "," + endLocation.longitude;

        // The base URL comes from a string resource read through the application singleton, so
        // MainApplication must already exist when this runs.
        GetRequestBuilder getRequestBuilder = new GetRequestBuilder(MainApplication.getInstance().getString(R.string.google_directions_base_url));

        String aModeRound = "walking";

        getRequestBuilder.appendParameter("origin", orig)
                .appendParameter("destination", dest)
                .appendParameter("sensor", true)
                .appendParameter("mode", aModeRound);

        Request.Builder request = new Request.Builder();
        request.url(getRequestBuilder.build()).get().build();

        return request;
    }

    @Override
    protected Route parseResponse(String result) {
        return new Route(result);
    }
}
