package com.ralmeria;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralmeria.home.HomeActivity;
import com.ralmeria.utils.NearbyUserFetcher;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the home area's tests: Home opened from the launcher, with the helpers its jobs share. A tall screen lets
 * the lists lay out all the rows a test makes.
 */
@Config(qualifiers = "+h2000dp")
public abstract class HomeTest extends AppTestCase {

    private static final Random RANDOM = new Random();

    /** A place of its own for each test (no one within 300 miles), so that the only dogs nearby are those the test puts there. */
    static double[] somewhere() throws ParseException {
        while (true) {
            double[] place = {-50 + 100 * RANDOM.nextDouble(), -170 + 340 * RANDOM.nextDouble()};
            if (ParseQuery.getQuery("UserInfo").whereWithinMiles("geoLocation", new ParseGeoPoint(place[0], place[1]),
                    NearbyUserFetcher.MAX_NEARBY_DISTANCE).count() == 0) {
                return place;
            }
        }
    }

    /** An owner with a dog at that place, online and seen just now (as Home saves on a location fix). */
    static Owner ownerAt(String firstName, String dogName, double[] place) throws ParseException {
        Owner owner = newOwner(firstName, dogName, place[0], place[1]);
        owner.userInfo.put("lastLocationUpdateTime", new Date());
        owner.userInfo.save();
        return owner;
    }

    /** Logs in as the owner and starts the app: the launcher's auto-login opens Home. */
    static HomeActivity openHome(Owner owner) throws Exception {
        Field cache = NearbyUserFetcher.class.getDeclaredField("nearbyUserFetcher"); // a singleton: fresh for each test
        cache.setAccessible(true);
        cache.set(null, null);
        loginAs(owner);
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity main = Robolectric.buildActivity(NMainActivity.class, launcher).setup().get();
        waitFor("the auto-login", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    /** Lets the given time pass on the main looper (for what the screens post with a delay). */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The row of the list that shows the text, once it does. */
    static View row(View list, String text) {
        waitFor("a row with " + text, () -> findRow(list, text) != null);
        return findRow(list, text);
    }

    static View findRow(View list, String text) {
        for (int i = 0; list != null && i < ((ViewGroup) list).getChildCount(); i++) {
            if (textOf(((ViewGroup) list).getChildAt(i)).contains(text)) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        return null;
    }

    /** The card of Home's list (the feed or the news) that shows the text, once it does. */
    static View card(HomeActivity home, String text) {
        waitFor("a card with " + text, () -> findRow(home.findViewById(R.id.generic_rv), text) != null);
        return findRow(home.findViewById(R.id.generic_rv), text);
    }

    /** The object as the server has it now. */
    static ParseObject fetch(ParseObject object) {
        try {
            return ParseQuery.getQuery(object.getClassName()).get(object.getObjectId());
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }
}
