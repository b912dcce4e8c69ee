/*
 * Attaches older fragments to Home's tab host at run time through showTab. It adds a tab tagged
 * with the class's simple name, switches to it, lets the looper run, and returns the fragment
 * found by that tag. The feed test seeds a pack member with a status, a single new notice and an
 * unread wag. It then taps rows, closes the notice, and checks the server's dismissedBy list and
 * the getFeed result. The nearby test also checks that tab index 4 holds MenuFragment.
 */
package com.ralmeria;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.ralmeria.home.FeedFragment;
import com.ralmeria.home.HomeActivity;
import com.ralmeria.home.MenuFragment;
import com.ralmeria.home.NearByFragment;

import org.junit.Test;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Menu tab (MenuFragment) and the older tabs FeedFragment and NearByFragment, joined to Home as its tabs are. */
public class HomeTabsTest extends HomeTest {

    /** Adds the fragment to Home's tab host as a tab of its own and shows it. */
    private static Fragment showTab(HomeActivity home, Class<? extends Fragment> type) {
        home.getTabHost().addTab(home.getTabHost().newTabSpec(type.getSimpleName()).setIndicator(type.getSimpleName()), type, null);
        home.getTabHost().setCurrentTabByTag(type.getSimpleName());
        idle(100);
        // The tab host stores the tab's fragment under its tag, which is how it is found here.
        return home.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    @Test
    public void theOlderFeedTabShowsMyFeedAndDismissesANotice() throws Exception {
        double[] place = somewhere();
        Owner bob = ownerAt("Bob", "Fido", place);
        bob.userInfo.put("currentStatus", "Looking to play later");
        bob.userInfo.put("lastStatusChangeDate", new Date());
        bob.userInfo.save();
        // Called before the new notice is saved, so whatever it takes down can't include this one.
        HomeFeedTest.takeDownNotices();
        ParseObject notice = new ParseObject("FeedNotification");
        notice.put("title", "Dog show on Saturday");
        notice.put("actionText", "MORE");
        notice.put("active", true);
        notice.save();
        Owner me = ownerAt("Ann", "Rex", place);
        // Bob's dog is added to the viewer's myPacks; the feed then shows Bob's status row.
        me.userInfo.getRelation("myPacks").add(bob.dog);
        me.userInfo.save();
        ParseObject wag = new ParseObject("UnreadEvent");
        wag.put("event", "BHALERT_TYPE_WAG");
        wag.put("from", bob.userInfo);
        wag.put("fromDog", bob.dog);
        wag.put("to", me.userInfo);
        wag.put("read", false);
        wag.save();
        HomeActivity home = openHome(me);

        Fragment feed = showTab(home, FeedFragment.class);
        View list = feed.getView().findViewById(R.id.container_ll);
        row(list, "Fido: Looking to play later").performClick();
        // Both the status row and the wag row open Bob's profile, passed as userObjectId.
        assertEquals(bob.userInfo.getObjectId(), shadowOf(home).getNextStartedActivity().getStringExtra("userObjectId"));
        row(list, "Fido has sent you a Wag").performClick();
        assertEquals(bob.userInfo.getObjectId(), shadowOf(home).getNextStartedActivity().getStringExtra("userObjectId"));
        // Opening the wag marks it read on the server in the background, so the flag is polled.
        waitFor("the wag read", () -> fetch(wag).getBoolean("read"));

        row(list, "Dog show on Saturday").findViewById(R.id.close_ib).performClick();
        // The row goes away at once, before the server has saved anything.
        assertTrue(findRow(list, "Dog show on Saturday") == null);
        Map<String, Object> params = new HashMap<>();
        params.put("userInfoId", me.userInfo.getObjectId());
        waitFor("the notice dismissed", () -> fetch(notice).getList("dismissedBy") != null);
        // dismissedBy must hold exactly the viewer's id.
        assertEquals(Collections.singletonList(me.userInfo.getObjectId()), fetch(notice).getList("dismissedBy"));
        // Asked again through the cloud function for this user, the dismissed notice must not be
        // among feed_notifications.
        Map<String, Object> feedNow = ParseCloud.callFunction("getFeed", params);
        for (Object shown : (List<?>) feedNow.get("feed_notifications")) {
            assertFalse(notice.getObjectId().equals(((ParseObject) shown).getObjectId()));
        }
    }

    @Test
    public void theOlderNearbyTabListsTheDogsNearbyAndTheMenuTabHoldsItsPage() throws Exception {
        double[] place = somewhere();
        ownerAt("Bob", "Fido", place);
        HomeActivity home = openHome(ownerAt("Ann", "Rex", place));

        // Index 4 is the fifth tab, which Home tags tab5.
        home.getTabHost().setCurrentTab(4);
        idle(100);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("tab5") instanceof MenuFragment);

        Fragment nearby = showTab(home, NearByFragment.class);
        View fido = row(nearby.getView().findViewById(R.id.generic_lv), "Fido");
        assertTrue(textOf(fido).contains("Medium male Beagle"));
        // The viewer's own dog isn't listed.
        assertFalse(textOf(nearby.getView()).contains("Rex"));
    }
}
