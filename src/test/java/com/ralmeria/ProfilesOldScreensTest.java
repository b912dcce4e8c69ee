/*
 * Opens each older profile, wags and daily-matches screen on data made with newOwner, sendWag or
 * matchToday. Most tests pass once the expected dog name appears on the screen. The daily-matches
 * test passes once the screen starts an activity for that day's match. open and wagFrom are
 * borrowed from the other profile tests.
 */
package com.ralmeria;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.parse.ParseCloud;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.ralmeria.ProfilesMyProfileTest.open;
import static com.ralmeria.ProfilesViewTest.wagFrom;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older profile screens that nothing in the app starts any more, each opened on a real profile. */
public class ProfilesOldScreensTest extends AppTestCase {

    @Test
    public void oldProfileScreenShowsAnotherUsersDog() throws Exception {
        Owner owner = newOwner("Bob", "Max", 41.88, -87.63);
        loginAs(newOwner("Ann", "Rex", 41.88, -87.63));
        // open waiting for the other owner's dog name is this test's only check.
        open(NProfileActivity.class, NProfileActivity.getIntent(app(), owner.userInfo.getObjectId()), "Max");
    }

    @Test
    public void oldProfileFragmentShowsAnotherUsersDog() throws Exception {
        Owner owner = newOwner("Bob", "Max", 41.88, -87.63);
        loginAs(newOwner("Ann", "Rex", 41.88, -87.63));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ProfileFragment.newInstance(owner.userInfo.getObjectId())).commitNow();
        waitFor("the dog", () -> textOf(host.getWindow().getDecorView()).contains("Max"));
    }

    @Test
    public void oldMyProfileScreenShowsMyDog() throws Exception {
        loginAs(newOwner("Ann", "Rex", 41.88, -87.63));
        open(NMyProfileActivity.class, NMyProfileActivity.getIntent(app()), "Rex");
    }

    @Test
    public void oldWagsScreenListsAWag() throws Exception {
        Owner owner = newOwner("Bob", "Max", 41.88, -87.63);
        Owner sender = newOwner("Cid", "Odie", 41.88, -87.63);
        // The wag is sent through the server before the owner logs in, so the list must show the
        // sender's dog.
        ParseCloud.callFunction("sendWag", wagFrom(sender, owner));
        loginAs(owner);
        open(NWagsActivity.class, NWagsActivity.getIntent(app()), "Odie");
    }

    @Test
    public void dailyMatchesScreenOpensTodaysMatch() throws Exception {
        Owner match = newOwner("Bob", "Max", 41.88, -87.63);
        Owner me = newOwner("Ann", "Rex", 41.88, -87.63);
        matchToday(match, me);
        loginAs(me);
        Activity screen = Robolectric.buildActivity(NDailyMatchesActivity.class, NDailyMatchesActivity.getIntent(app())).setup().get();
        // peekNextStartedActivity leaves the intent in place, so the next line can still read its
        // "userObjectId", which must be the match's.
        waitFor("the match", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(match.userInfo.getObjectId(), shadowOf(screen).getNextStartedActivity().getStringExtra("userObjectId"));
    }
}
