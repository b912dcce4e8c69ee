/*
 * Parses a directions JSON response, using only the first route and its first leg. It keeps the
 * overview polyline, each step of that leg, and the leg's distance value. Text that is not valid
 * JSON is caught and leaves the defaults: no steps, a null polyline and distance 0.
 */
package com.ralmeria.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data model of a route parsed from a directions response.
 *
 */
public class Route {

	private ArrayList<Step> steps;
	private String encodedPolyLine;
	private double distanceMeters;

	/**
	 * Empty routes or legs arrays also keep those defaults. The list is created before parsing, so
	 * getSteps is never null after construction.
	 */
	public Route(String response) {
		steps = new ArrayList<Step>();
		try {
			JSONObject data = new JSONObject(response);
			JSONArray routes = data.optJSONArray("routes");
			if (routes.length() > 0) {
				JSONObject route = routes.optJSONObject(0);
				encodedPolyLine = route.optJSONObject("overview_polyline").optString("points");
				JSONArray legs = route.optJSONArray("legs");
				if (legs.length() > 0) {
					JSONObject leg = legs.optJSONObject(0);

					JSONArray steps = leg.optJSONArray("steps");
					for (int x = 0; x < steps.length(); x++) {
						Step step = new Step(steps.optJSONObject(x));
						this.steps.add(step);
					}

					JSONObject distance = legs.optJSONObject(0).optJSONObject("distance");
					if (distance != null) {
						// optDouble gives NaN when value is missing or not a number.
						distanceMeters = distance.optDouble("value");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Step> getSteps() {
		return steps;
	}

	public void setSteps(ArrayList<Step> steps) {
		this.steps = steps;
	}

	public String getEncodedPolyLine() {
		return encodedPolyLine;
	}

	public void setEncodedPolyLine(String encodedPolyLine) {
		this.encodedPolyLine = encodedPolyLine;
	}

	public double getDistanceMeters() {
		return distanceMeters;
	}

	public void setDistanceMeters(double distanceMeters) {
		this.distanceMeters = distanceMeters;
	}

	/**
	 * One step of the leg. Its distance and duration hold the display text, not numbers.
	 */
	public static class Step {

		private String maneuver;
		private String distance;
		private String duration;
		private String htmlInstructions;
		private LatLng startLocation;
		private LatLng endLocation;
		private String polyline;

		public Step(JSONObject step) {
			distance = step.optJSONObject("distance").optString("text");
			duration = step.optJSONObject("duration").optString("text");
			htmlInstructions = step.optString("html_instructions");
			// The start and end locations are optional; without them the LatLng stays null.
			JSONObject startLoc = step.optJSONObject("start_location");
			if (startLoc != null) {
				startLocation = new LatLng(startLoc.optDouble("lat"), startLoc.optDouble("lng"));
			}
			JSONObject endLoc = step.optJSONObject("end_location");
			if (endLoc != null) {
				endLocation = new LatLng(endLoc.optDouble("lat"), endLoc.optDouble("lng"));
			}
			// optString returns "" for a missing key, and that is replaced with "straight", so
			// every step has a maneuver name.
			maneuver = step.optString("maneuver");
			if (maneuver == null || maneuver.equals("")) {
				maneuver = "straight";
			}
			polyline = step.optJSONObject("polyline").optString("points");
		}

		public String getManeuver() {
			return maneuver;
		}

		public void setManeuver(String maneuver) {
			this.maneuver = maneuver;
		}

		public String getDistance() {
			return distance;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public String getDuration() {
			return duration;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public String getHtmlInstructions() {
			return htmlInstructions;
		}

		public void setHtmlInstructions(String htmlInstructions) {
			this.htmlInstructions = htmlInstructions;
		}

		public LatLng getStartLocation() {
			return startLocation;
		}

		public void setStartLocation(LatLng startLocation) {
			this.startLocation = startLocation;
		}

		public LatLng getEndLocation() {
			return endLocation;
		}

		public void setEndLocation(LatLng endLocation) {
			this.endLocation = endLocation;
		}

		public String getPolyline() {
			return polyline;
		}

		public void setPolyline(String polyline) {
			this.polyline = polyline;
		}
	}

}
