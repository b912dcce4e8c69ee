/*
 * Drives the Nearby tab end to end against the server. Owners are placed at one shared random
 * spot, Home is opened as one of them, and the test checks the list, its name and breed searches,
 * and the profile pager. rows() joins the text of only those list children that hold a name view.
 * search() types the text, then moves the main looper on 600 ms so a search the screen posts with
 * a delay gets to run. A second test starts the older nearby screen directly to check which dogs
 * the server's list leaves out.
 */
package com.ralmeria;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.parse.ParseGeoPoint;
import com.ralmeria.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dogs nearby: the Nearby tab (NearByLSFragment) with its search, and the profiles it opens (ProfilePagerActivity). */
public class HomeNearbyTest extends HomeTest {

    /** The rows the list shows, or "" while it shows none. */
    static String rows(Activity screen) {
        ListView list = screen.findViewById(R.id.generic_lv);
        StringBuilder rows = new StringBuilder();
        // Only children that are currently laid out are read, which is why the base class asks for
        // a tall screen. A child without name_tv adds nothing, so an empty list gives an empty
        // string.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.name_tv) != null) {
                rows.append(textOf(list.getChildAt(i)));
            }
        }
        return rows.toString();
    }

    static void search(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.search_by_et)).setText(text);
        // Time is moved on the main looper, not waited in real time, so any search the screen
        // posts with a shorter delay runs before the caller reads the rows.
        later(600);
    }

    private static Owner neighbour(String name, String dogName, String breed, double[] place) throws Exception {
        // ownerAt puts the owner and dog at the shared place. The breed is saved afterwards so the
        // row's breed line and the breed search have a value to match.
        Owner owner = ownerAt(name, dogName, place);
        owner.dog.put("breed", breed);
        owner.dog.save();
        return owner;
    }

    @Test
    public void listsTheDogsNearbyFindsThemByNameOrBreedAndSwipesThroughTheirProfiles() throws Exception {
        // Every dog in this test shares one place chosen with no other UserInfo in the nearby
        // radius, so the list can only hold Fido, Max and the viewer's own Rex.
        double[] place = somewhere();
        Owner bob = neighbour("Bob", "Fido", "Beagle", place);
        Owner cid = neighbour("Cid", "Max", "Poodle", place);
        // Home is opened last, after both neighbours exist, so its first nearby fetch already sees
        // them.
        HomeActivity home = openHome(ownerAt("Ann", "Rex", place));

        // Index 1 is the Nearby tab; its intro text is read from the latest dialog shown.
        home.getTabHost().setCurrentTab(1);
        idle(100);
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Discover Dogs Nearby"));
        Button mostRecent = home.findViewById(R.id.most_recent_btn); // chosen once my dog is loaded
        // White text on most_recent_btn marks the default sort as chosen. Waiting for it together
        // with both names keeps the assertions below from racing the load.
        waitFor("the dogs nearby", () -> mostRecent.getCurrentTextColor() == Color.WHITE
                && rows(home).contains("Fido") && rows(home).contains("Max"));
        assertTrue(rows(home).contains("Medium male Beagle"));
        // The viewer's own dog is never listed among those nearby.
        assertFalse(rows(home).contains("Rex"));

        home.findViewById(R.id.search_ib).performClick();
        // A partial, lowercase name ("fi") still finds Fido and leaves Max out.
        search(home, "fi");
        waitFor("the dogs named fi...", () -> rows(home).contains("Fido") && !rows(home).contains("Max"));
        search(home, "Zorro");
        // The empty view repeats the query that matched nothing.
        waitFor("no dog named Zorro", () -> textOf(home.findViewById(R.id.empty_tv)).contains("No dog named 'Zorro' found"));

        home.findViewById(R.id.by_breed_btn).performClick();
        Intent breeds = shadowOf(home).getNextStartedActivity();
        assertEquals(NSearchActivity.class.getName(), breeds.getComponent().getClassName());
        // The breed picker's answer is faked with the searchItem extra, which is the key the
        // screen reads back from NSearchActivity.
        shadowOf(home).receiveResult(breeds, Activity.RESULT_OK, new Intent().putExtra("searchItem", "Poodle"));
        // Lets the delayed search started by the picked breed run.
        later(600);
        waitFor("the poodles", () -> rows(home).contains("Max") && !rows(home).contains("Fido"));

        // cancel_tv drops the breed filter, and both dogs come back.
        home.findViewById(R.id.cancel_tv).performClick();
        waitFor("all dogs again", () -> rows(home).contains("Fido") && rows(home).contains("Max"));
        ListView list = home.findViewById(R.id.generic_lv);
        // The order of the two dogs isn't fixed, so Fido's position is looked up and then used as
        // both the position and the id of the click.
        int fido = textOf(list.getChildAt(0)).contains("Fido") ? 0 : 1;
        list.performItemClick(list.getChildAt(fido), fido, fido);
        Intent pager = shadowOf(home).getNextStartedActivity();
        assertEquals(bob.userInfo.getObjectId(), pager.getStringExtra("userInfoId"));
        // The pager gets the tapped profile's id plus all listed ids, so it can swipe to the other
        // dog.
        assertTrue(pager.getStringArrayListExtra("userInfoIds").contains(cid.userInfo.getObjectId()));

        ProfilePagerActivity profiles = Robolectric.buildActivity(ProfilePagerActivity.class, pager).setup().get();
        ViewPager pages = profiles.findViewById(R.id.generic_vp);
        // The pager opens on the same index the dog had in the list.
        assertEquals(fido, pages.getCurrentItem());
        waitFor("Fido's profile", () -> textOf(pages).contains("Fido"));
        // From page 0 the right arrow leads to page 1, and from page 1 the left arrow leads to
        // page 0, so 1 - fido is always the other dog's page.
        profiles.findViewById(fido == 0 ? R.id.right_iv : R.id.left_iv).performClick();
        assertEquals(1 - fido, pages.getCurrentItem());
        waitFor("Max's profile", () -> textOf(pages).contains("Max"));
    }

    /** The server's nearby list (cloud nearbyUserIds, through the older NNearbyDogsActivity started by its intent). */
    @Test
    public void theServerListLeavesOutBlockedHiddenAndFarAwayDogs() throws Exception {
        double[] place = somewhere();
        neighbour("Bob", "Fido", "Beagle", place);
        Owner hidden = neighbour("Dan", "Ghost", "Husky", place);
        // Offline and online-blocked: this owner must be hidden from the server's list.
        hidden.userInfo.put("online", false);
        hidden.userInfo.put("isOnlineBlocked", true);
        hidden.userInfo.save();
        Owner blocked = neighbour("Eve", "Biter", "Boxer", place);
        Owner far = neighbour("Fay", "Roamer", "Collie", place);
        // Moved one degree of latitude (about 69 miles) from the shared spot; the server must
        // leave this dog out.
        far.userInfo.put("geoLocation", new ParseGeoPoint(place[0] + 1, place[1]));
        far.userInfo.save();
        Owner me = ownerAt("Ann", "Rex", place);
        // Eve is added to the viewer's blockedUsers relation, so her dog must be dropped.
        me.userInfo.getRelation("blockedUsers").add(blocked.userInfo);
        me.userInfo.save();
        // Opening Home logs the viewer in and resets the fetcher cache. The returned screen itself
        // isn't used.
        openHome(me);

        Intent intent = new Intent(app(), NNearbyDogsActivity.class);
        NNearbyDogsActivity nearby = Robolectric.buildActivity(NNearbyDogsActivity.class, intent).setup().get();
        waitFor("the dogs nearby", () -> rows(nearby).contains("Fido"));
        // The hidden, blocked and far dogs, and the viewer's own dog, must all be missing.
        for (String left : new String[] {"Ghost", "Biter", "Roamer", "Rex"}) {
            assertFalse(left, rows(nearby).contains(left));
        }
        nearby.findViewById(R.id.search_ib).performClick();
        // The older screen needs the search bar opened and by-name mode chosen before text is
        // typed.
        nearby.findViewById(R.id.by_name_btn).performClick();
        search(nearby, "fid");
        waitFor("Fido by name", () -> rows(nearby).contains("Fido"));
        search(nearby, "Ghost");
        // Even an exact name finds no hidden dog: the list is empty and the empty view shows.
        waitFor("no Ghost", () -> rows(nearby).isEmpty() && nearby.findViewById(R.id.empty_tv).isShown());
    }
}
