/*
 * Drives Home's map tab, the place search screen and the map's filter popup under Robolectric,
 * checking what the screens show and which intents or results they produce. Each test makes and
 * logs in a fresh owner. It then hosts GMapFragment in a bare FragmentActivity or builds
 * FeedSearchActivity from an intent. Views are read and driven through textOf, waitFor and tap.
 * The static place and openMap helpers are shared with PlacesPickerTest, which seeds its places
 * the same way. The map's own bounds query never fires, so the first test fills the sliding-up
 * list itself.
 */
package com.ralmeria;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralmeria.adapter.POIAdapter;
import com.ralmeria.home.GMapFragment;
import com.ralmeria.model.PointOfInterest;
import com.ralmeria.retrofit.model.GooglePlace;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import static com.ralmeria.PlacesDetailTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Explore places (Home's map tab) and search and filter them. Google's map never draws here (see README). */
public class PlacesMapTest extends AppTestCase {

    /** A place saved on the server as the add form saves one. */
    static PointOfInterest place(String name, int categoryTag, double lat, double lng, String creator) throws Exception {
        PointOfInterest poi = new PointOfInterest();
        poi.setTitle(name);
        poi.setCategoryTag(categoryTag);
        // The category name is read from poi_category_array at index categoryTag, so categoryTag
        // must be a valid index into that array; for example, 4 picks the array's fifth entry.
        poi.setCategory(app().getResources().getStringArray(R.array.poi_category_array)[categoryTag]);
        poi.setStreet("1 Main St");
        poi.setCity("Chicago");
        poi.setZip("60601");
        poi.setCountry("United States");
        poi.setGeolocation(lat, lng);
        // Saved as not waiting for review, unlike a freshly submitted place.
        poi.setWaitingForReview(false);
        poi.setCreator(creator);
        // Parse's save blocks until the server has stored the object, so getObjectId is filled in
        // by the time the place is returned.
        poi.save();
        return poi;
    }

    /** Home's map tab (GMapFragment), in a plain host activity. */
    static GMapFragment openMap(FragmentActivity host) {
        GMapFragment map = new GMapFragment();
        // commitNow attaches the fragment at once, so getView is non-null when the caller looks up
        // views in it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        // Gives work started while the fragment is created time to run, so the welcome dialog and
        // list exist before callers inspect them.
        idle(300);
        return map;
    }

    /**
     * Looks only at the list's direct children, which are the rows currently laid out, and returns
     * the first whose text contains the given text.
     */
    static View rowWithText(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // On no match, the failure message carries the whole list's text, so the log shows what
        // was actually displayed.
        throw new AssertionError("no row shows " + text + " in:\n" + textOf(list));
    }

    @Test
    public void mapListsThePlacesInViewWithReviewsAndOpensOne() throws Exception {
        // A random point, with lat in [20, 60) and lng in [-120, -80), keeps places from earlier
        // runs out of the small geobox below, which the count of exactly 2 relies on.
        double lat = 20 + Math.random() * 40, lng = -120 + Math.random() * 40;
        Owner me = newOwner("Ann", "Rex", lat, lng);
        loginAs(me);
        // A six-character slice of a UUID makes the titles unique per run, so contains checks
        // match only these two places.
        String tag = UUID.randomUUID().toString().substring(0, 6);
        PointOfInterest park = place("Bark Park " + tag, 0, lat + 0.001, lng, me.userInfo.getObjectId());
        PointOfInterest cafe = place("Dog Cafe " + tag, 4, lat, lng + 0.001, me.userInfo.getObjectId());
        // The comment refers to the cafe by its objectId string in "POI"; it is the only review,
        // so the cafe's row should read "1 Review".
        ParseObject comment = new ParseObject("POIComments");
        comment.put("POI", cafe.getObjectId());
        comment.put("Comment", "Water bowls everywhere");
        comment.put("Creator", me.userInfo.getObjectId());
        comment.save();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GMapFragment map = openMap(host);
        // Opening the map shows a welcome dialog; its decor view text is checked against the app's
        // string.
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app().getString(R.string.Welcome_to_the_RalmeRia_Map)));

        // The fragment's query over the map's visible bounds runs once the map is ready, which never happens here:
        // the test hands the sliding-up list the places in view, as the fragment's find callback does.
        List<PointOfInterest> inView = ParseQuery.<PointOfInterest>getQuery("PointofIntrest")
                .whereWithinGeoBox("GeoLocation", new ParseGeoPoint(lat - 0.01, lng - 0.01), new ParseGeoPoint(lat + 0.01, lng + 0.01))
                .orderByAscending("objectId").find();
        // The box spans 0.01 either side of the point. The park sits 0.001 north and the cafe
        // 0.001 east, so both fall inside; ordering by objectId keeps the list order fixed.
        assertEquals(2, inView.size());
        RecyclerView list = map.getView().findViewById(R.id.generic_lrv);
        ((POIAdapter) list.getAdapter()).setList(inView);
        // The review count fills in after setList, so the test polls for it instead of asserting
        // at once.
        waitFor("the review count", () -> textOf(list).contains("1 Review"));
        assertTrue(textOf(list).contains(park.getTitle()));

        // Tapping the cafe's row must start NPOIDetailsActivity with the cafe's objectId in the
        // "poiObjectId" extra.
        tap(rowWithText(list, cafe.getTitle()));
        // The shadow records started intents; getNextStartedActivity removes and returns the
        // oldest one.
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(NPOIDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(cafe.getObjectId(), details.getStringExtra("poiObjectId"));
    }

    @Test
    public void searchFindsAGooglePlaceByTypedTextAndReturnsItWithACategory() throws Exception {
        Owner me = newOwner("Bea", "Max", 41.88, -87.63);
        loginAs(me);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GMapFragment map = openMap(host);
        // Tapping the location label starts the search screen; the recorded intent is reused so
        // FeedSearchActivity gets the same extras the map sends.
        tap(map.getView().findViewById(R.id.current_loc_tv));
        Intent intent = shadowOf(host).getNextStartedActivity();
        FeedSearchActivity search = Robolectric.buildActivity(FeedSearchActivity.class, intent).setup().get();

        EditText where = search.findViewById(R.id.current_loc_et);
        RecyclerView predictions = search.findViewById(R.id.generic_rv);
        where.requestFocus();
        where.setText("golden gate");
        // Advances the main looper's clock by 600 ms so work delayed after the text change can run
        // before predictions are polled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("the predictions", () -> textOf(predictions).contains("Golden Gate Park, San Francisco"));
        // A prediction that does not match the typed text must not be listed.
        assertFalse(textOf(predictions).contains("Lincoln"));

        tap(rowWithText(predictions, "Golden Gate Park"));
        // Choosing a prediction loads that place's details, after which the field shows the
        // place's name.
        waitFor("the place's details", () -> "Golden Gate Park".equals(where.getText().toString()));
        // Choosing the hotels category is what makes "selectedCategoryId" 5 in the result.
        tap(search.findViewById(R.id.hotels_rb));
        tap(search.findViewById(R.id.search_tv));

        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        GooglePlace place = result.getParcelableExtra("selectedGooglePlace");
        // Latitude is compared within 1e-6 to allow for double rounding.
        assertEquals(37.7694, place.geometry.location.lat, 1e-6);
        // The default of -1 makes a missing extra fail the check.
        assertEquals(5, result.getIntExtra("selectedCategoryId", -1));
    }

    @Test
    public void searchShowsNothingFoundForTextNoPlaceMatches() throws Exception {
        Owner me = newOwner("Cy", "Ace", 41.88, -87.63);
        loginAs(me);
        // Built straight from getIntent with null and -1 arguments, without going through the map.
        FeedSearchActivity search = Robolectric.buildActivity(FeedSearchActivity.class,
                FeedSearchActivity.getIntent(app(), null, -1, null)).setup().get();
        EditText where = search.findViewById(R.id.current_loc_et);
        where.requestFocus();
        where.setText("qqxyz");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Text that matches no place shows empty_tv.
        waitFor("the empty text", () -> search.findViewById(R.id.empty_tv).isShown());
        // No toast appears, and search stays disabled because nothing was chosen.
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(search.findViewById(R.id.search_tv).isEnabled());
    }

    @Test
    public void filterOffersTheAmenitiesOfTheChosenCategory() throws Exception {
        Owner me = newOwner("Di", "Bo", 41.88, -87.63);
        loginAs(me);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GMapFragment map = openMap(host);
        // The filter button opens a PopupWindow, which the application shadow hands back as the
        // latest one.
        tap(map.getView().findViewById(R.id.map_filter_ib));
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        View filter = popup.getContentView();

        // The bars and restaurants category shows amenities of its own, such as indoor access and
        // covered seating.
        tap(filter.findViewById(R.id.bars_restaurants_rb));
        assertTrue(filter.findViewById(R.id.dogs_allowed_indoors_cb).isShown());
        assertTrue(filter.findViewById(R.id.covered_seating_cb).isShown());
        // Water bowls is checked here so the next step can show the check being cleared by a
        // category switch.
        tap(filter.findViewById(R.id.water_bowls_cb));
        tap(filter.findViewById(R.id.dog_park_outdoors_rb));
        assertTrue(filter.findViewById(R.id.water_bowls_cb).isShown());
        // After switching to dog parks, water bowls stays offered but unchecked, and the indoor
        // option is hidden.
        assertFalse(((android.widget.CheckBox) filter.findViewById(R.id.water_bowls_cb)).isChecked());
        assertFalse(filter.findViewById(R.id.dogs_allowed_indoors_cb).isShown());
        tap(filter.findViewById(R.id.vet_services_rb));
        // Vet services hides the whole amenities block.
        assertFalse(filter.findViewById(R.id.amenities_ll).isShown());

        tap(filter.findViewById(R.id.search_tv));
        // Tapping search in the popup closes it.
        assertFalse(popup.isShowing());
    }
}
