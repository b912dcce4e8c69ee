/*
 * Tests the place details screen against the server. It covers the fields shown, which amenity
 * rows and buttons appear, a rating that updates the server-kept average, comments and problem
 * reports entered through text dialogs, and the intents started for directions, calling and
 * booking. Places come from PlacesMapTest.place and get extra fields saved before openDetails
 * builds the screen. openDetails waits until the title is on screen, and tap runs the looper after
 * each click. PlacesAddTest also uses these two static helpers. Rating checks compare the stars
 * drawn on screen with the Rating field read back from the place row.
 */
package com.ralmeria;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralmeria.model.PointOfInterest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** View a place: details, rating (the server keeps the average), comments, problem reports, go there, call, book. */
public class PlacesDetailTest extends AppTestCase {

    /**
     * Each test instance gets its own coordinates: lat in [20, 60) and lng in [-120, -80).
     */
    private final double lat = 20 + Math.random() * 40, lng = -120 + Math.random() * 40;

    static NPOIDetailsActivity openDetails(PointOfInterest poi) {
        NPOIDetailsActivity details = Robolectric.buildActivity(NPOIDetailsActivity.class,
                NPOIDetailsActivity.getIntent(app(), poi.getObjectId())).setup().get();
        // Returns only once the place's title appears, so callers see loaded details.
        waitFor("the place", () -> textOf(details.getWindow().getDecorView()).contains(poi.getTitle()));
        return details;
    }

    /** A user's tap: the click, then the main looper runs (Butter Knife's click debouncing is re-armed there). */
    static void tap(View view) {
        view.performClick();
        idle(20);
    }

    /** Types text into the latest alert dialog's field and taps its positive button. */
    static void answerDialog(String text) {
        // Takes the first EditText depth-first in the latest alert dialog. A dialog without one
        // leaves null, and the setText call then fails with a NullPointerException.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) findEditText(dialog.getWindow().getDecorView())).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
    }

    /**
     * Depth-first search returning the first EditText found, or null when the tree has none.
     */
    private static View findEditText(View view) {
        if (view instanceof EditText) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static double average(PointOfInterest poi) throws Exception {
        // Reads the place row again so the Rating the server computed is seen; a row without
        // Rating counts as 0.
        ParseObject fresh = ParseQuery.getQuery("PointofIntrest").get(poi.getObjectId());
        return fresh.has("Rating") ? fresh.getDouble("Rating") : 0;
    }

    @Test
    public void detailsShowThePlaceAndMyRatingsKeepItsAverage() throws Exception {
        Owner creator = newOwner("Eve", "Lou", lat, lng);
        PointOfInterest cafe = PlacesMapTest.place("Dog Cafe", 4, lat, lng, creator.userInfo.getObjectId());
        // Extra fields are set on the created place and saved before the screen loads it.
        cafe.setHours("09:00AM-05:00PM");
        cafe.setPhone("(312)555-0100");
        cafe.setPatioSeating(true);
        cafe.setPetPolicy("Leashed dogs welcome");
        cafe.save();
        ParseObject photo = new ParseObject("POIPhotos");
        photo.put("POI", cafe.getObjectId());
        photo.put("Photo", new ParseFile("photo.png", PNG));
        photo.save();
        // The creator's earlier rating of 2, so after my 4 the average is (2 + 4) / 2 = 3.
        ParseObject rating = new ParseObject("POIRating");
        rating.put("POI", cafe.getObjectId());
        rating.put("User", creator.user.getObjectId());
        rating.put("Rating", 2);
        rating.save();

        Owner me = newOwner("Bea", "Max", lat, lng);
        loginAs(me);
        NPOIDetailsActivity details = openDetails(cafe);
        // The creator label joins the dog name and the owner name, and it loads after the title.
        waitFor("the creator", () -> textOf(details.getWindow().getDecorView()).contains("added by Lou and Eve"));
        String screen = textOf(details.getWindow().getDecorView());
        assertTrue(screen.contains("Open: 09:00AM-05:00PM"));
        assertTrue(screen.contains("Phone: (312)555-0100"));
        assertTrue(screen.contains("Leashed dogs welcome"));
        assertTrue(details.findViewById(R.id.patio_seating_tr).isShown());
        assertFalse(details.findViewById(R.id.water_bowls_tr).isShown());
        assertFalse(details.findViewById(R.id.edit_tv).isShown());
        waitFor("the photo", () -> ((ViewGroup) details.findViewById(R.id.photos_container_ll)).getChildCount() == 1);

        tap(details.findViewById(R.id.my_rating_4_ib));
        waitFor("the average of 2 and 4 on screen", () -> stars(details) == 3);
        assertEquals(3.0, average(cafe), 0);
        // rating again changes my rating instead of adding one
        tap(details.findViewById(R.id.my_rating_1_ib));
        waitFor("the average of 2 and 1 on screen", () -> stars(details) == 2);
        assertEquals(1.5, average(cafe), 0);
        // Exactly one rating row of mine remains, and it holds 1.
        JSONArray mine = masterFind("POIRating", new JSONObject().put("POI", cafe.getObjectId()).put("User", me.user.getObjectId()));
        assertEquals(1, mine.length());
        assertEquals(1, mine.getJSONObject(0).getInt("Rating"));
    }

    @Test
    public void commentsAndProblemReportsAreSavedAndAnEmptyOneIsRefused() throws Exception {
        Owner me = newOwner("Cal", "Pip", lat, lng);
        loginAs(me);
        PointOfInterest park = PlacesMapTest.place("Bark Park", 0, lat, lng, me.userInfo.getObjectId());
        NPOIDetailsActivity details = openDetails(park);
        assertTrue(details.findViewById(R.id.edit_tv).isShown());

        tap(details.findViewById(R.id.add_comment_tv));
        // An empty comment is refused with a toast.
        answerDialog("");
        assertEquals("Comment is empty!", ShadowToast.getTextOfLatestToast());
        tap(details.findViewById(R.id.add_comment_tv));
        answerDialog("Fenced and shady");
        View comments = details.findViewById(R.id.comment_nslv);
        // The comment list shows both the text and its author's name.
        waitFor("the comment and its author", () -> textOf(comments).contains("Fenced and shady") && textOf(comments).contains("Cal"));

        tap(details.findViewById(R.id.report_problem_tv));
        answerDialog("The gate is broken");
        waitFor("the report", () -> "POI problem reported successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Problem reports point at the place with a pointer, unlike POIPhotos and POIRating, which
        // store the objectId string.
        JSONArray reports = masterFind("POIProblemReport", new JSONObject().put("POI", pointer("PointofIntrest", park.getObjectId())));
        assertEquals("The gate is broken", reports.getJSONObject(0).getString("report"));
        assertEquals(me.userInfo.getObjectId(), reports.getJSONObject(0).getJSONObject("user").getString("objectId"));
    }

    @Test
    public void goThereCallAndBookNowOpenTheirApps() throws Exception {
        Owner me = newOwner("Dan", "Ola", lat, lng);
        loginAs(me);
        // The place sits 0.01 degrees north of me, so its coordinates differ from my location.
        PointOfInterest vet = PlacesMapTest.place("Vet Clinic", 1, lat + 0.01, lng, me.userInfo.getObjectId());
        vet.setPhone("(312)555-0101");
        vet.save();
        NPOIDetailsActivity details = openDetails(vet);
        tap(details.findViewById(R.id.go_there_tv));
        Intent maps = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The directions URL ends with the destination built from the place's coordinates in
        // Java's double formatting.
        assertTrue(maps.getDataString(), maps.getDataString().endsWith("&daddr=" + (lat + 0.01) + "," + lng));
        tap(details.findViewById(R.id.call_tv));
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Dialing opens the dialer with the phone as stored, formatting included.
        assertEquals("tel:(312)555-0101", dial.getDataString());

        // a hotel with an affiliate link can be booked (in the in-app browser); without a phone it can't be called
        PointOfInterest hotel = PlacesMapTest.place("Pet Hotel", 5, lat, lng, me.userInfo.getObjectId());
        // The affiliate link points at a local server address.
        hotel.setAffiliateLink("http://127.0.0.1:1337/static/");
        hotel.save();
        NPOIDetailsActivity hotelDetails = openDetails(hotel);
        // The hotel has no phone, so call is disabled.
        assertFalse(hotelDetails.findViewById(R.id.call_tv).isEnabled());
        // On this place the button starts the booking screen.
        tap(hotelDetails.findViewById(R.id.use_location_btn));
        Intent book = shadowOf(hotelDetails).getNextStartedActivity();
        NBrowserActivity browser = Robolectric.buildActivity(NBrowserActivity.class, book).setup().get();
        // The in-app browser shows the place name and loads the affiliate link.
        assertTrue(textOf(browser.getWindow().getDecorView()).contains("Pet Hotel"));
        WebView page = findWebView(browser.getWindow().getDecorView());
        assertEquals("http://127.0.0.1:1337/static/", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Depth-first search returning the first WebView found, or null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** How many stars of the place's average rating the screen shows. */
    private static int stars(NPOIDetailsActivity details) {
        // Counts the five average-rating stars whose drawable was made from the filled rating
        // resource; any other drawable does not count.
        int[] ids = {R.id.existing_rating_1_ib, R.id.existing_rating_2_ib, R.id.existing_rating_3_ib, R.id.existing_rating_4_ib, R.id.existing_rating_5_ib};
        int stars = 0;
        for (int id : ids) {
            android.widget.ImageButton star = details.findViewById(id);
            if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.n_poi_rating_score) stars++;
        }
        return stars;
    }
}
