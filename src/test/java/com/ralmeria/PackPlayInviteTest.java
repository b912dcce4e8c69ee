/*
 * Robolectric tests of play invites between two owners, run against the server. invite() sends an
 * invite through the sendPlayInvite cloud function and reads back the PlayInvite row for the pair.
 * status() re-fetches that row's status, and waitForPush polls the pushes sent to an owner, so
 * each test checks both the screen and what the server stored and sent. The tests take invites
 * through the waiting, accepted, complete, canceled, rejected and outdated statuses, check the
 * list order, and check the halfway-point proposal from a profile. They also check input checks
 * and one invite per pair, and walking navigation in a NavigationFragment hosted by
 * NavigationHost.
 */
package com.ralmeria;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralmeria.fragments.LocationListener;
import com.ralmeria.fragments.NavigationFragment;
import com.ralmeria.fragments.RegisterLocationListener;
import com.ralmeria.model.PointOfInterest;
import com.ralmeria.route.navigation.InAppNavigationListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static com.ralmeria.PackRequestsTest.cloud;
import static com.ralmeria.PackRequestsTest.open;
import static com.ralmeria.PackRequestsTest.pushesTo;
import static com.ralmeria.PackRequestsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** My play invites and the meet request, a play date at the halfway point, the suggest and navigation screens. */
public class PackPlayInviteTest extends AppTestCase {

    /** The logged-in owner invites the other to play at the given point; returns the PlayInvite. */
    static ParseObject invite(Owner from, Owner to, double latitude, double longitude) throws ParseException {
        // The caller must already be logged in as from. An empty poiId leaves the meeting point to
        // the latitude and longitude given.
        cloud("sendPlayInvite", "senderUserObjectId", from.userInfo.getObjectId(), "senderDogObjectId", from.dog.getObjectId(),
                "senderDogName", from.dog.getName(), "receiverUserObjectId", to.userInfo.getObjectId(),
                "receiverDogObjectId", to.dog.getObjectId(), "poiId", "", "latitude", latitude, "longitude", longitude);
        // The invite is found by its sender and receiver. With one invite per pair, as the
        // last-but-two test checks, that pair maps to a single row.
        return ParseQuery.getQuery("PlayInvite").whereEqualTo("from", from.userInfo).whereEqualTo("to", to.userInfo).getFirst();
    }

    static String status(ParseObject invite) throws ParseException {
        // Fetched anew each time, since the object the caller holds keeps the status it had when
        // it was read.
        return ParseQuery.getQuery("PlayInvite").get(invite.getObjectId()).getString("status");
    }

    static void waitForPush(Owner owner, String text) {
        // Polls until some push sent to the owner contains the text, such as a key like
        // play_invite_accepted.
        waitFor("the push " + text, server(() -> pushesTo(owner).toString().contains(text)));
    }

    @Test
    public void answerAPlayInviteAndArrive() throws Exception {
        Owner bob = newOwner("Bob", "Max", 41.89, -87.62);
        Owner ann = newOwner("Ann", "Rex", 41.88, -87.63);
        // The meeting point is the midpoint of the two owners: (41.88 + 41.89) / 2 = 41.885 and
        // (-87.63 + -87.62) / 2 = -87.625.
        ParseObject invite = invite(ann, bob, 41.885, -87.625);
        loginAs(bob);
        Activity list = open(NPlayInviteActivity.class, NPlayInviteActivity.getIntent(app()), "Rex");

        StickyListHeadersListView invites = list.findViewById(R.id.generic_slhlv);
        // The sticky-header view wraps an inner list, and the click goes to that list. The click
        // starts the meet screen, whose intent is taken from the shadow.
        shadowOf(invites.getWrappedList()).performItemClick(0);
        Activity meet = open(NMeetRequestActivity.class, shadowOf(list).getNextStartedActivity(), "Meet Rex");
        assertTrue(textOf(meet.getWindow().getDecorView()).contains("Rex invited you for a play date.\n"));
        // The meeting point shows with five decimals.
        assertTrue(textOf(meet.getWindow().getDecorView()).contains("41.88500, -87.62500"));

        tap(meet, R.id.accept_btn);
        // The arrived and cancel row shows only once the accept has gone through, so it is polled
        // for before the server status is read.
        waitFor("the accepted invite", () -> meet.findViewById(R.id.arrived_cancel_ll).isShown());
        assertEquals("accepted", status(invite));
        waitForPush(ann, "play_invite_accepted");

        tap(meet, R.id.arrived_tv);
        // Tapping arrived completes the invite and closes the screen.
        waitFor("the arrival", meet::isFinishing);
        assertEquals("complete", status(invite));
        waitForPush(ann, "play_invite_arrived");
    }

    @Test
    public void myInvitesShowOneRunOfRowsPerStatus() throws Exception {
        Owner bob = newOwner("Bob", "Max", 41.89, -87.62);
        invite(newOwner("Ann", "Rex", 41.88, -87.63), bob, 41.885, -87.625);
        ParseObject rejected = invite(newOwner("Cat", "Kit", 41.88, -87.63), bob, 41.885, -87.625);
        // The status is set straight on the server's REST path, outside the app's flow, to get a
        // rejected invite.
        MessagingTest.masterWrite("PUT", "classes/PlayInvite/" + rejected.getObjectId(), new JSONObject().put("status", "rejected"));
        invite(newOwner("Dan", "Ody", 41.88, -87.63), bob, 41.885, -87.625);
        loginAs(bob);
        Activity list = open(NPlayInviteActivity.class, NPlayInviteActivity.getIntent(app()), "Ody");

        ListAdapter invites = ((StickyListHeadersListView) list.findViewById(R.id.generic_slhlv)).getAdapter();
        List<String> statuses = new ArrayList<>();
        for (int i = 0; i < invites.getCount(); i++) {
            statuses.add(((ParseObject) invites.getItem(i)).getString("status"));
        }
        // The rejected invite comes first and the two waiting invites sit together, one run per
        // status, although the rejected one was created between them.
        assertEquals(Arrays.asList("rejected", "waiting", "waiting"), statuses);
    }

    @Test
    public void theInviterWaitsAndCancels() throws Exception {
        Owner bob = newOwner("Bob", "Max", 41.89, -87.62);
        Owner ann = newOwner("Ann", "Rex", 41.88, -87.63);
        ParseObject invite = invite(ann, bob, 41.885, -87.625);
        loginAs(ann);
        // The inviter sees a waiting text naming the other dog, and no accept button.
        Activity meet = open(NMeetRequestActivity.class, NMeetRequestActivity.getIntent(app(), invite.getObjectId()), "Waiting for Max to answer.");
        assertFalse(meet.findViewById(R.id.accept_btn).isShown());

        // For the inviter the suggest-or-cancel button reads Cancel invite and cancels straight
        // away.
        assertEquals("Cancel invite", ((TextView) meet.findViewById(R.id.suggest_cancel_tv)).getText().toString());
        tap(meet, R.id.suggest_cancel_tv);
        waitFor("the cancel", meet::isFinishing);
        assertEquals("canceled", status(invite));
        waitForPush(bob, "play_invite_canceled");
    }

    @Test
    public void suggestingAnotherPlaceWaitsForAPlaceOnTheMap() throws Exception {
        Owner bob = newOwner("Bob", "Max", 41.89, -87.62);
        Owner ann = newOwner("Ann", "Rex", 41.88, -87.63);
        ParseObject invite = invite(ann, bob, 41.885, -87.625);
        loginAs(bob);
        Activity meet = open(NMeetRequestActivity.class, NMeetRequestActivity.getIntent(app(), invite.getObjectId()), "Meet Rex");

        // For the receiver the same button opens the suggest-place screen.
        tap(meet, R.id.suggest_cancel_tv);
        Intent suggest = shadowOf(meet).getNextStartedActivity();
        Activity place = Robolectric.buildActivity(NSuggestPlaceActivity.class, suggest).setup().get();
        waitFor("the invite", () -> place.findViewById(R.id.go_tv).isShown());
        tap(place, R.id.go_tv); // no place is picked until the map (which does not render here) moves
        assertEquals("Please suggest a place", ShadowToast.getTextOfLatestToast());
        // The refused suggestion leaves the invite waiting.
        assertEquals("waiting", status(invite));
    }

    @Test
    public void proposeAPlayDateAtTheHalfwayPoint() throws Exception {
        double west = -90 + Math.random() * 10; // a place of its own: places of other runs stay on the server
        // Bob lives 0.01 degrees north and 0.01 degrees east of Ann.
        Owner bob = newOwner("Bob", "Max", 41.89, west + 0.01);
        Owner ann = newOwner("Ann", "Rex", 41.88, west);
        loginAs(ann);
        Activity profile = open(FullProfileActivity.class, FullProfileActivity.getIntent(app(), R.string.Pack_Member,
                bob.userInfo.getObjectId()), "Max");

        tap(profile, R.id.meet_now_tv);
        // The halfway point is worked out after the tap, so the test polls until a screen is
        // started for a result.
        waitFor("the halfway point", () -> shadowOf(profile).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult confirm = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(NConfirmInviteActivity.REQ_CODE_CONFIRM_INVITE_ACTIVITY, confirm.requestCode);
        // the walk goes 1.11 km north, then 0.83 km east: its half is on the way north
        double latitude = confirm.intent.getDoubleExtra("latitude", 0);
        // The walk totals 1.94 km, so its half is 0.97 km, which is 0.97 / 1.11 × 0.01 ≈ 0.0087
        // degrees north of 41.88, giving 41.8887. The longitude is still Ann's.
        assertEquals(41.8887, latitude, 0.0003);
        assertEquals(west, confirm.intent.getDoubleExtra("longitude", 0), 0.00001);

        // A park saved 0.0005 degrees north of the halfway point before the confirm screen opens
        // gives that screen a nearby place to pick.
        PointOfInterest park = new PointOfInterest();
        park.put("Name", "Halfway Park");
        park.put("GeoLocation", new ParseGeoPoint(latitude + 0.0005, west));
        park.save();
        Activity screen = Robolectric.buildActivity(NConfirmInviteActivity.class, confirm.intent).setup().get();
        waitFor("the place", () -> screen.findViewById(R.id.invite_tv).isShown());
        tap(screen, R.id.invite_tv);
        String sent = app().getString(R.string.Play_invite_request_sent);
        waitFor("the invite", () -> textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(sent));

        ParseObject invite = ParseQuery.getQuery("PlayInvite").whereEqualTo("from", ann.userInfo).getFirst();
        assertEquals("waiting", invite.getString("status"));
        // The invite holds the park and the park's location, not the raw halfway point, as checked
        // by the 0.0005 offset.
        assertEquals(park.getObjectId(), invite.getParseObject("meetPoi").getObjectId());
        assertEquals(latitude + 0.0005, invite.getParseGeoPoint("meetUpPoint").getLatitude(), 1e-6);
        waitForPush(bob, "play_invite_request");
    }

    @Test
    public void aPlayInviteNeedsAMeetingPointAndIsSentOncePerPair() throws Exception {
        Owner bob = newOwner("Bob", "Max", 41.89, -87.62);
        Owner ann = newOwner("Ann", "Rex", 41.88, -87.63);
        loginAs(ann);
        // A 0, 0 location is refused with a toast and the screen closes.
        Activity screen = Robolectric.buildActivity(NConfirmInviteActivity.class,
                NConfirmInviteActivity.getIntent(app(), 0, 0, bob.dog.getObjectId(), bob.userInfo.getObjectId())).setup().get();
        assertEquals("Invalid confirm location or receiver", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // A random point between 10 and 11 degrees lies far from any saved place, yet the screen
        // still offers the invite at the point itself.
        Activity noPlaceNear = Robolectric.buildActivity(NConfirmInviteActivity.class, NConfirmInviteActivity.getIntent(app(),
                10 + Math.random(), 10 + Math.random(), bob.dog.getObjectId(), bob.userInfo.getObjectId())).setup().get();
        waitFor("the halfway point itself", () -> noPlaceNear.findViewById(R.id.invite_tv).isShown());
        try {
            // The server refuses a 0, 0 meeting point with VALIDATION_ERROR, not only the screen.
            invite(ann, bob, 0, 0);
            fail("an invite without a meeting point was sent");
        } catch (ParseException e) {
            assertEquals(ParseException.VALIDATION_ERROR, e.getCode());
        }

        invite(ann, bob, 41.885, -87.625);
        invite(ann, bob, 41.885, -87.625); // a retry
        // A second cloud path, the profile button action, also adds no new invite once one exists
        // for the pair.
        cloud("profileBtnActions", "actionName", "send_play_invite", "senderDogObjectId", ann.dog.getObjectId(),
                "receiverDogObjectId", bob.dog.getObjectId(), "latitude", 41.886, "longitude", -87.626, "pointOfInterestId", "");
        assertEquals(1, ParseQuery.getQuery("PlayInvite").whereEqualTo("from", ann.userInfo).count());
    }

    @Test
    public void navigationToTheMeetingPointOutdatesTheInvite() throws Exception {
        Owner bob = newOwner("Bob", "Max", 41.89, -87.62);
        Owner ann = newOwner("Ann", "Rex", 41.88, -87.63);
        ParseObject invite = invite(ann, bob, 41.885, -87.625);
        loginAs(bob);
        Activity navigation = Robolectric.buildActivity(NNavigationActivity.class,
                NNavigationActivity.getIntent(app(), 41.89, -87.62, 41.885, -87.625, invite.getObjectId())).setup().get();
        // The screen exposes no loaded signal, so its private playInvite field is read by
        // reflection until the invite has arrived.
        Field loaded = NNavigationActivity.class.getDeclaredField("playInvite");
        loaded.setAccessible(true);
        waitFor("the invite", () -> {
            try {
                return loaded.get(navigation) != null;
            } catch (IllegalAccessException e) {
                // Rethrown unchecked, since the polled check cannot throw a checked exception; it
                // fails the test.
                throw new AssertionError(e);
            }
        });

        // Go swaps the go and cancel bar for the navigation panel.
        tap(navigation, R.id.go_btn);
        assertTrue(navigation.findViewById(R.id.navigation_ll).isShown());
        assertFalse(navigation.findViewById(R.id.go_cancel_ll).isShown());
        // Advancing the main looper by a minute lets the screen's delayed work run, after which
        // the server marks the invite outdated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor("the outdated invite", server(() -> "outdated".equals(status(invite))));
    }

    /** The host a NavigationFragment needs: it hands the fragment the location fixes and hears the end. */
    public static class NavigationHost extends Activity implements RegisterLocationListener, InAppNavigationListener {
        /**
         * Set when the fragment registers. The test calls it directly to feed location fixes,
         * since no real location source runs.
         */
        LocationListener locationListener;
        /**
         * Set when the fragment asks for navigation to end.
         */
        boolean ended;

        @Override
        public void onLocationListenerRegisterRequest(LocationListener listener) {
            locationListener = listener;
        }

        @Override
        public void onNavigationEndRequested() {
            ended = true;
        }
    }

    static Location fix(double latitude, double longitude) {
        // Only latitude and longitude are set on the fix.
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void walkingNavigationFollowsTheRouteToTheEnd() {
        ActivityController<NavigationHost> screen = Robolectric.buildActivity(NavigationHost.class).setup();
        // The destination is 0.001 degrees north and 0.001 degrees east of the start.
        NavigationFragment fragment = NavigationFragment.newInstance(new LatLng(41.88, -87.63), new LatLng(41.881, -87.629), null);
        // commitNow attaches the fragment at once, so its first step can be polled for.
        screen.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor("the first step", () -> textOf(screen.get().getWindow().getDecorView()).contains("Head north"));
        // The fragment registers its listener again with the new host, which is the one fed below.
        NavigationHost host = screen.recreate().get(); // a rotation: the system makes the fragment again
        TextView instructions = host.findViewById(R.id.navigation_html_instructions);
        waitFor("the first step again", () -> instructions.getText().toString().equals("Head north"));
        // The whole walk is shown as 3 min.
        assertEquals("3 min", ((TextView) host.findViewById(R.id.navigation_duration_text_view)).getText().toString());

        // A fix at the corner north of the start moves on to the next step, without ending the
        // walk.
        host.locationListener.onLocationUpdated(fix(41.881, -87.63));
        assertEquals("Turn right toward east", instructions.getText().toString());
        assertFalse(host.ended);
        // A fix at the destination ends the walk through the host.
        host.locationListener.onLocationUpdated(fix(41.881, -87.629));
        assertTrue(host.ended);
    }
}
