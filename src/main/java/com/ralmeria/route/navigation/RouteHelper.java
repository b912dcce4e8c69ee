/*
 * Keeps the state of one navigation. startNavigation needs the start and end set first and fetches
 * the route; setRoute stores it, measures each step and draws it. After that, each location passed
 * to onUserLocationUpdated runs update, which moves stepIndex past the steps whose end is reached
 * and reports the current step. The navigating flag, shared by the fetch callback, the location
 * updates and stopNavigation, keeps anything from running after a stop.
 */
package com.ralmeria.route.navigation;

import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralmeria.R;
import com.ralmeria.dao.RouteFetcher;
import com.ralmeria.model.Route;
import com.ralmeria.utils.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Walking navigation on a map: fetches the route from the start to the end location, draws it, follows
 * the user's location from step to step and tells the listener the step's instructions, the minutes
 * left and a turn arrow; the listener hears onFinished when the destination is reached, when the route
 * can't be had, or when the navigation is stopped.
 */
public class RouteHelper {

    public interface OnRouteUpdateListener {
        void onRouteUpdate(LatLng currentLocation, LatLng nextLocation, String instructions, String minutes, int resImageId);

        void onFinished();
    }

    /** A step counts as done once the user is this close to its end. */
    private static final double STEP_DONE_METERS = 20;
    /** Walking pace used for the minutes left (5 km/h). */
    private static final double WALKING_METERS_PER_MINUTE = 5000.0 / 60.0;

    private LatLng startLocation;
    private LatLng endLocation;
    private OnRouteUpdateListener listener;
    private GoogleMap map;
    private Polyline routeLine;
    private Route route;
    /**
     * Length in meters of each step's own polyline, by index, so update can add up what lies after
     * the current step without decoding again.
     */
    private double[] stepLengths;
    /**
     * Index of the step being walked; setRoute resets it to zero and update only moves it forward.
     */
    private int stepIndex;
    private boolean navigating = false;
    /**
     * Latest location seen, kept even before the route arrives so navigation can start from it.
     */
    private LatLng userLocation;

    public RouteHelper() {
    }

    public void setStartLocation(LatLng start) {
        startLocation = start;
    }

    public void setEndLocation(LatLng end) {
        endLocation = end;
    }

    public void setOnRouteUpdateListener(OnRouteUpdateListener listener) {
        this.listener = listener;
    }

    public void startNavigation(GoogleMap map) {
        this.map = map;
        navigating = true;
        new RouteFetcher(startLocation, endLocation).query(new AsyncCallback<Route>() {
            @Override
            public void onOperationCompleted(Route result, Exception e) {
                // A stop before the answer arrives leaves navigating false; the late route is then
                // dropped, so nothing is drawn or reported.
                if (!navigating) {
                    return;
                }
                // A failure, a missing route and a route with no steps all end navigation, and the
                // listener hears onFinished.
                if (e != null || result == null || result.getSteps().isEmpty()) {
                    stopNavigation();
                    return;
                }
                setRoute(result);
                // Uses the last user location if one came in while the route was loading, else the
                // start.
                update(userLocation != null ? userLocation : startLocation);
            }
        });
    }

    /**
     * Reached for a failed fetch, for an arrival, or by a direct call; each call reports
     * onFinished, even a repeated one.
     */
    public void stopNavigation() {
        navigating = false;
        route = null;
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        if (listener != null) {
            listener.onFinished();
        }
    }

    public void onUserLocationUpdated(Location location) {
        userLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // Ignored until a route is set, so update never sees a null route.
        if (navigating && route != null) {
            update(userLocation);
        }
    }

    /** The walking time of the whole route, e.g. "12 min" ("" before the route is known). */
    public String getTotalRouteDuration() {
        return route != null ? formatMinutes(route.getDistanceMeters()) : "";
    }

    /**
     * With no map the route is still followed, but no line is drawn.
     */
    private void setRoute(Route route) {
        this.route = route;
        stepIndex = 0;
        List<Route.Step> steps = route.getSteps();
        stepLengths = new double[steps.size()];
        for (int i = 0; i < steps.size(); i++) {
            stepLengths[i] = getLengthMeters(decodePoly(steps.get(i).getPolyline()));
        }
        if (map != null) {
            routeLine = map.addPolyline(new PolylineOptions()
                    .addAll(decodePoly(route.getEncodedPolyLine()))
                    .width(10)
                    .color(Color.rgb(0x1E, 0x88, 0xE5)));
        }
    }

    private void update(LatLng current) {
        List<Route.Step> steps = route.getSteps();
        // Passes at once every step whose end is within 20 m, so one location far along the route
        // can move past several steps.
        while (stepIndex < steps.size() && distance(current, steps.get(stepIndex).getEndLocation()) <= STEP_DONE_METERS) {
            stepIndex++;
        }
        // Moving past the last step means the destination is reached, which ends navigation.
        if (stepIndex >= steps.size()) {
            stopNavigation();
            return;
        }
        Route.Step step = steps.get(stepIndex);
        // Example: 150 m to this step's end plus later steps of 300 and 450 m gives 900 m, shown
        // as "11 min".
        double metersLeft = distance(current, step.getEndLocation());
        for (int i = stepIndex + 1; i < steps.size(); i++) {
            metersLeft += stepLengths[i];
        }
        if (listener != null) {
            listener.onRouteUpdate(current, step.getEndLocation(), step.getHtmlInstructions(),
                    formatMinutes(metersLeft), getArrowResource(step.getManeuver()));
        }
    }

    private static int getArrowResource(String maneuver) {
        // Checked before "right", so a maneuver text that contains both words gets the left arrow;
        // null or any other text gets the straight arrow.
        if (maneuver != null && maneuver.contains("left")) {
            return R.drawable.nav_arrow_left;
        }
        if (maneuver != null && maneuver.contains("right")) {
            return R.drawable.nav_arrow_right;
        }
        return R.drawable.nav_arrow_straight;
    }

    private static String formatMinutes(double meters) {
        // Rounds up at about 83.3 m per minute: 900 m gives 10.8, so "11 min"; 100 m gives "2
        // min"; 0 m gives "0 min".
        return (int) Math.ceil(meters / WALKING_METERS_PER_MINUTE) + " min";
    }

    private static double distance(LatLng a, LatLng b) {
        return getDistanceMeters(a.latitude, a.longitude, b.latitude, b.longitude);
    }

    /**
     * Sums the straight distances between consecutive points; fewer than two points give 0.
     */
    private static double getLengthMeters(List<LatLng> points) {
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += distance(points.get(i - 1), points.get(i));
        }
        return length;
    }

    /** Distance in meters between two coordinates (WGS84). */
    public static double getDistanceMeters(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        // Location.distanceBetween puts the distance, as a float, into results[0]; the array needs
        // only that one slot.
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    /** Decodes a polyline in Google's encoded polyline format. */
    public static ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        // A null polyline gives an empty list, so a step without one has length 0 and adds
        // nothing.
        if (encoded == null) {
            return points;
        }
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] value = new int[1];
            index = decodeValue(encoded, index, value);
            // Each pair is a change from the previous point, so lat and lng are running sums in
            // units of 1e-5 degree.
            lat += value[0];
            index = decodeValue(encoded, index, value);
            lng += value[0];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }

    /** Reads one signed value starting at index into value[0]; returns the index after it. */
    private static int decodeValue(String encoded, int index, int[] value) {
        int result = 0;
        int shift = 0;
        int b;
        do {
            // After subtracting 63, each character carries five data bits, and its 0x20 bit says
            // another chunk follows; the loop also stops at the end of the string.
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20 && index < encoded.length());
        // The lowest bit holds the sign: 4 decodes to 2 and 3 decodes to -2.
        value[0] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return index;
    }
}
