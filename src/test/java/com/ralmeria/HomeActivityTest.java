/*
 * Robolectric tests that open the home screen for one owner against the Parse server and check
 * what it shows and which screens it starts. Each test seeds server rows such as owners, deals,
 * events, unread wags or a daily match, then opens the screen with openHome. It then drives the
 * screen through a tab touch, menu item clicks, the private location callback or a push broadcast.
 * Results that load asynchronously are polled with waitFor. The small helpers find a tab's badge
 * and the side-menu list, and flatten the menu into strings so one assertion can compare the whole
 * menu.
 */
package com.ralmeria;

import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationListener;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralmeria.home.HomeActivity;
import com.ralmeria.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home (home/HomeActivity) as the launcher opens it: tabs, side menu, badges, location fix, in-app notifications. */
public class HomeActivityTest extends HomeTest {

    /**
     * Reads the notifications_tv view inside the indicator of tab number tab; the tests use tabs
     * 1, 3 and 4, and tab 4 is the menu tab.
     */
    private static TextView badge(HomeActivity home, int tab) {
        return home.getTabHost().getTabWidget().getChildTabViewAt(tab).findViewById(R.id.notifications_tv);
    }

    private static ListView sideMenu(HomeActivity home) {
        return home.findViewById(R.id.genric_lv);
    }

    /**
     * Sends a down event and then an up event to the fifth tab, with the same timestamp and
     * coordinates 0,0, so the tab gets a full tap rather than a click call.
     */
    private static void tapMenuTab(HomeActivity home) {
        View menuTab = home.getTabHost().getTabWidget().getChildTabViewAt(4);
        long now = SystemClock.uptimeMillis();
        menuTab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        menuTab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** What the side menu shows: each row's name and its count, if it shows one. */
    private static List<String> menuRows(HomeActivity home) {
        ListView list = sideMenu(home);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time. If a row's text
            // puts the name and count on separate lines, e.g. "Deals\n1", it becomes "Deals 1".
            rows.add(textOf(list.getAdapter().getView(i, null, list)).trim().replace('\n', ' '));
        }
        return rows;
    }

    @Test
    public void opensWithItsTabsAndTheBadgesFromTheServer() throws Exception {
        double[] place = somewhere();
        Owner other = ownerAt("Bob", "Fido", place);
        Owner me = ownerAt("Ann", "Rex", place);
        // Every badge type is marked as last updated two seconds ago, so the rows saved just below
        // count as new.
        long since = System.currentTimeMillis() - 2000;
        for (User.LastUpdatedType type : User.LastUpdatedType.values()) {
            User.setLastBadgeUpdated(app(), type, since);
        }
        ParseObject deal = new ParseObject("Deal");
        deal.put("title", "Half price treats");
        deal.put("active", true);
        ParseObject lost = new ParseObject("LostFoundDog");
        lost.put("type", "lost");
        lost.put("status", "lost");
        ParseObject event = new ParseObject("Event");
        event.put("Host", other.userInfo);
        event.put("name", "Park walk");
        event.put("isPublic", true);
        event.put("end", new Date(System.currentTimeMillis() + 86400000L));
        event.put("geoLocation", new ParseGeoPoint(place[0], place[1]));
        ParseObject wag = new ParseObject("UnreadEvent");
        wag.put("event", "BHALERT_TYPE_WAG");
        wag.put("from", other.userInfo);
        wag.put("fromDog", other.dog);
        wag.put("to", me.userInfo);
        wag.put("read", false);
        // Saves one active deal, one lost dog, one public event at my place that ends a day from
        // now, and one unread wag from Bob to me.
        ParseObject.saveAll(Arrays.asList(deal, lost, event, wag));

        HomeActivity home = openHome(me);
        assertEquals(5, home.getTabHost().getTabWidget().getTabCount());
        // The menu tab's 3 is the sum of the three menu rows that show a count of 1: Deals, Lost
        // and Found and Wags.
        waitFor("the badges", () -> "1".contentEquals(badge(home, 3).getText()) && "3".contentEquals(badge(home, 4).getText()));
        waitFor("the nearby count", () -> "1".contentEquals(badge(home, 1).getText()));
        assertEquals(View.VISIBLE, badge(home, 4).getVisibility());
        assertEquals(Arrays.asList("Deals 1", "Lost and Found 1", "Daily Match", "Wags 1", "Messages & Alerts", "My Pack",
                "Pack Requests", "My Profile", "Invite Friends", "Settings"), menuRows(home));
        assertTrue(textOf(home.findViewById(R.id.app_version_tv)).contains("Version 1.15 (221130)"));
    }

    @Test
    public void theMenuTabOpensTheSideMenuWhoseItemsOpenTheirScreens() throws Exception {
        double[] place = somewhere();
        Owner match = ownerAt("Bob", "Fido", place);
        Owner me = ownerAt("Ann", "Rex", place);
        // The daily match is kept so that its server status can be checked after every menu row
        // has been opened.
        ParseObject friendMatch = matchToday(match, me);
        HomeActivity home = openHome(me);

        tapMenuTab(home);
        assertTrue(sideMenu(home).isShown());
        ListView list = sideMenu(home);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getNextStartedActivity pops the intent it returns, so each row must start exactly
            // one screen before the next row is clicked.
            list.performItemClick(null, i, i);
            waitFor("a screen", () -> shadowOf(home).peekNextStartedActivity() != null);
            Intent next = shadowOf(home).getNextStartedActivity();
            opened.add(next.getComponent().getShortClassName());
            // Row 2 is Daily Match, which opens the matched owner's profile through the
            // userObjectId extra.
            if (i == 2) {
                assertEquals(match.userInfo.getObjectId(), next.getStringExtra("userObjectId"));
            }
        }
        assertEquals(Arrays.asList(".WeeklyDealsActivity", ".LostFoundActivity", ".FullProfileActivity", ".WagsActivity",
                ".MessagesActivity", ".NMyPackActivity", ".NPackRequestsActivity", ".MyFullProfileActivity",
                ".NInviteActivity", ".NSettingsActivity"), opened);
        // Opening the match row must also set the match's status to viewed on the server.
        waitFor("the match viewed", server(() -> "viewed".equals(friendMatch.fetch().getString("status"))));

        home.findViewById(R.id.setting_iv).performClick();
        assertEquals(NSettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Back from the home screen must keep it running rather than finish it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }

    @Test
    public void aUserWithoutAProfileIsAskedToMakeOneForTheSocialItems() throws Exception {
        Owner me = ownerAt("Ann", "Rex", somewhere());
        // A limited user is blocked from the social rows of the menu.
        me.userInfo.put("isLimitedUser", true);
        me.userInfo.save();
        HomeActivity home = openHome(me);

        ListView list = sideMenu(home);
        list.performItemClick(null, 3, 3); // Wags
        // Tapping Wags starts no screen and shows a Create Profile dialog instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Create Profile", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        list.performItemClick(null, 0, 0); // Deals
        assertEquals(WeeklyDealsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLocationFixIsSavedToMyUserInfo() throws Exception {
        Owner me = ownerAt("Ann", "Rex", somewhere());
        HomeActivity home = openHome(me);
        Location fix = new Location("fused");
        fix.setLatitude(12.5);
        fix.setLongitude(-45.25);
        Field listener = HomeActivity.class.getDeclaredField("locationListener"); // the screen's own location callback
        listener.setAccessible(true);
        ((LocationListener) listener.get(home)).onLocationChanged(fix);

        // The exact comparison holds because 12.5 and -45.25 are exact binary doubles.
        waitFor("the saved location", server(() -> {
            ParseGeoPoint saved = ParseQuery.getQuery("UserInfo").get(me.userInfo.getObjectId()).getParseGeoPoint("geoLocation");
            return saved.getLatitude() == 12.5 && saved.getLongitude() == -45.25;
        }));
        // A User read from the app's own storage must hold the fix as well, with delta 0.
        assertEquals(12.5, new User(home).latitude, 0);
    }

    @Test
    public void tellsOfTheDogsNearbyAndOfAPushReceived() throws Exception {
        double[] place = somewhere();
        ownerAt("Bob", "Fido", place);
        ownerAt("Cid", "Max", place);
        Owner me = ownerAt("Ann", "Rex", place);
        HomeActivity home = openHome(me);
        View panel = home.findViewById(R.id.push_notification_panel);

        // Lets 1600 ms go by before polling for the proximity panel.
        later(1600);
        // Two dogs here are Bob's Fido and Cid's Max; my own Rex is not counted.
        waitFor("the proximity notification", () -> textOf(panel).contains("2 dogs nearby"));

        Intent push = new Intent("com.parse.push.intent.RECEIVE");
        // Builds a Parse push intent whose data extra is JSON holding an alert text and a
        // pushType.
        push.putExtra("com.parse.Data", "{\"alert\":\"Fido sent you a wag\",\"pushType\":\"WAG\"}");
        home.sendBroadcast(push);
        idle(100);
        assertTrue(textOf(panel).contains("Fido sent you a wag"));
    }
}
