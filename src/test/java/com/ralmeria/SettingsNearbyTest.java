/*
 * Tests three nearby-dog screens that nothing in the app starts, so Robolectric builds each one
 * directly from its getIntent. annWithFidoNearby places a logged-in owner at a fresh spot with one
 * dog close by and one far away, all marked as seen just now. waitForFido waits until the near
 * dog's row appears. The last test resets the NearbyUserFetcher singleton and fills its cache
 * itself, because Home normally builds that cache.
 */
package com.ralmeria;

import android.app.Activity;
import android.widget.ListView;

import com.parse.CountCallback;
import com.parse.ParseException;
import com.ralmeria.utils.NearbyUserFetcher;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The older nearby screens (nothing in the app starts them; the manifest declares them). */
public class SettingsNearbyTest extends AppTestCase {

    /** Ann, logged in, with Bob's dog Fido nearby and Carl's dog Max far away; all seen just now. */
    static double[] annWithFidoNearby() throws Exception {
        double[] place = HomeTest.somewhere(); // no other test's dogs
        // A degree of latitude is about 69 miles, so 1.5 degrees north puts this dog about 104
        // miles away, while 0.01 degrees puts the near dog under a mile away.
        seenNow(newOwner("Carl", "Max", place[0] + 1.5, place[1]));
        seenNow(newOwner("Bob", "Fido", place[0] + 0.01, place[1]));
        loginAs(seenNow(newOwner("Ann", "Rex", place[0], place[1])));
        return place;
    }

    /**
     * Saves the owner with the current time as last location update and as not blocked from being
     * online, then returns the owner so calls can be chained as below.
     */
    static Owner seenNow(Owner owner) throws ParseException {
        owner.userInfo.put("lastLocationUpdateTime", new Date());
        owner.userInfo.put("isOnlineBlocked", false);
        owner.userInfo.save();
        return owner;
    }

    static String waitForFido(Activity screen) {
        ListView list = screen.findViewById(R.id.generic_lv);
        waitFor("the dogs nearby", () -> textOf(list).contains("Fido"));
        return textOf(list);
    }

    @Test
    public void dogsNearMeListsTheOnlineDogsWithin30MilesNearestOrLatestFirst() throws Exception {
        double[] place = annWithFidoNearby();
        // 0.2 degrees north, about 14 miles away: inside 30 miles but farther than the near dog.
        // Its update time is one minute in the future, so it is the latest seen.
        Owner dan = newOwner("Dan", "Bella", place[0] + 0.2, place[1]);
        dan.userInfo.put("lastLocationUpdateTime", new Date(System.currentTimeMillis() + 60000));
        dan.userInfo.save();
        NDogsNearMeActivity screen = Robolectric.buildActivity(NDogsNearMeActivity.class,
                NDogsNearMeActivity.getIntent(app(), true)).setup().get();
        String list = waitForFido(screen);
        // Rows describe the dog by size, sex and breed.
        assertTrue(list, list.contains("Medium male Beagle"));
        assertTrue(list, list.indexOf("Fido") < list.indexOf("Bella"));
        // The dog about 104 miles away is outside 30 miles, and the user's own dog is left out.
        assertFalse(list.contains("Max"));
        assertFalse(list.contains("Rex"));

        SettingsTest.tap(screen, R.id.most_recent_btn);
        // Sorting by most recent puts the dog with the future update time first, ahead of the
        // nearer one.
        waitFor("the latest first", () -> textOf(screen.findViewById(R.id.generic_lv)).startsWith("Bella"));
    }

    @Test
    public void nearbyDogsListsTheDogsTheServerFinds() throws Exception {
        annWithFidoNearby();
        NNearbyDogsActivity screen = Robolectric.buildActivity(NNearbyDogsActivity.class,
                NNearbyDogsActivity.getIntent(app(), true, null)).setup().get();
        String list = waitForFido(screen);
        assertFalse(list.contains("Max"));
        assertFalse(list.contains("Rex"));
    }

    @Test
    public void nearbyDogsLSListsTheDogsOfTheNearbyCache() throws Exception {
        Field cache = NearbyUserFetcher.class.getDeclaredField("nearbyUserFetcher"); // a singleton: fresh for this test
        cache.setAccessible(true);
        // Setting the static field to null makes getInstance build a new fetcher, so no cache from
        // an earlier test is reused.
        cache.set(null, null);
        annWithFidoNearby();
        NNearbyDogsLSActivity screen = Robolectric.buildActivity(NNearbyDogsLSActivity.class,
                NNearbyDogsLSActivity.getIntent(app(), true, null)).setup().get();
        // Home (the host) builds the cache of the users within 300 miles; the screen lists them nearest first
        NearbyUserFetcher.getInstance().buildLocalDatabase(screen, new com.ralmeria.model.User(app()).userInfoObjectId,
                new CountCallback() {
                    @Override
                    public void done(int count, ParseException e) {
                    }
                });
        String list = waitForFido(screen);
        // The far dog is within 300 miles, so it is listed here too, after the near one.
        assertTrue(list, list.indexOf("Fido") < list.indexOf("Max"));
        assertFalse(list.contains("Rex"));
    }
}
