/*
 * Drives the pack and follow screens under Robolectric against a running Parse server, then checks
 * what the server stored. Each test makes fresh owners, sets up pack or follower relations
 * directly or through the packAction Cloud function, logs in as one owner, opens a screen and taps
 * it. Before asserting on PackRequest rows, the myPacks and followerUsers relations, or the latest
 * PushLog entry, it waits for a visible sign that the server call ended: a button label, a
 * finishing activity or a toast. Cloud calls run as whoever is logged in at that moment, so the
 * position of loginAs decides who sends or answers.
 */
package com.ralmeria;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralmeria.model.Dog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Ask to add a dog to my pack, answer pack requests, my pack, follow / unfollow. */
public class PackRequestsTest extends AppTestCase {

    /**
     * Builds the activity and takes it through its full lifecycle. It then blocks until the given
     * text appears anywhere in its view tree, so the caller sees loaded data rather than an empty
     * layout; the same text is the label waitFor reports.
     */
    static Activity open(Class<? extends Activity> type, Intent intent, String shown) {
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(shown, () -> textOf(screen.getWindow().getDecorView()).contains(shown));
        return screen;
    }

    /**
     * Clicks the view found by id, then calls idle(50) so work posted by the click can run before
     * the next step.
     */
    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle(50);
    }

    /** A Cloud function called as the logged-in user (what another user's device does). */
    static Object cloud(String function, Object... keysAndValues) throws ParseException {
        Map<String, Object> params = new HashMap<>();
        // Arguments alternate key and value: ("action", "invite_for_pack", "senderDogObjectId",
        // id) gives two entries. An odd count throws ArrayIndexOutOfBoundsException at i + 1, and
        // a non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // Blocks until the server answers; a server-side error comes back as a ParseException
        // whose code the tests check.
        return ParseCloud.callFunction(function, params);
    }

    /** The pushes the server recorded for the owner, newest first. */
    static JSONArray pushesTo(Owner owner) throws Exception {
        // Matches rows whose "to" is a pointer to the owner's UserInfo; tests read index 0 as the
        // latest push.
        return masterFind("PushLog", new JSONObject().put("to", pointer("UserInfo", owner.userInfo.getObjectId())));
    }

    static boolean inPack(Owner owner, Dog dog) throws ParseException {
        // Counts the dogs in the owner's myPacks relation that have this dog's objectId, so the
        // result is true only when the dog is in that owner's pack.
        return owner.userInfo.getRelation("myPacks").getQuery().whereEqualTo("objectId", dog.getObjectId()).count() > 0;
    }

    static ParseObject packRequest(Owner from, Owner to) throws ParseException {
        // getFirst throws a ParseException when no request from this sender to this receiver
        // exists, and it returns just one row even if there are several. The duplicate test
        // therefore counts rows instead.
        return ParseQuery.getQuery("PackRequest").whereEqualTo("from", from.userInfo).whereEqualTo("to", to.userInfo).getFirst();
    }

    @Test
    public void askToAddADogToMyPack() throws Exception {
        Owner bob = newOwner("Bob", "Max", 41.89, -87.62);
        Owner ann = newOwner("Ann", "Rex", 41.88, -87.63);
        loginAs(ann);
        Activity profile = open(FullProfileActivity.class, FullProfileActivity.getIntent(app(), R.string.Pack_Member,
                bob.userInfo.getObjectId()), "Max");

        // The label turning into "Request Sent" is the only sign that the request was stored, so
        // the row is read only after it.
        tap(profile, R.id.add_to_pack_tv);
        TextView addToPack = profile.findViewById(R.id.add_to_pack_tv);
        waitFor("the request", () -> "Request Sent".contentEquals(addToPack.getText()));

        assertEquals("waiting", packRequest(ann, bob).getString("status"));
        // Checks the serialized push data for the exact pushType key and value, not just the word.
        assertTrue(pushesTo(bob).getJSONObject(0).getJSONObject("data").toString().contains("\"pushType\":\"pack_request\""));
    }

    @Test
    public void aPackRequestIsSentOnceAndNotToABlockedUser() throws Exception {
        Owner bob = newOwner("Bob", "Max", 41.89, -87.62);
        Owner ann = newOwner("Ann", "Rex", 41.88, -87.63);
        Owner cid = newOwner("Cid", "Zed", 41.89, -87.62);
        // Cid blocks Ann before any request is made, so the later invite to Cid must be refused.
        cid.userInfo.getRelation("blockedUsers").add(ann.userInfo);
        cid.userInfo.save();
        loginAs(ann);
        // Two identical invites in a row; the server must keep a single PackRequest.
        for (int i = 0; i < 2; i++) { // the client retries a failed call
            cloud("packAction", "action", "invite_for_pack", "senderDogObjectId", ann.dog.getObjectId(), "receiverDogObjectId", bob.dog.getObjectId());
        }
        // Counts Ann's requests to anyone; Bob is the only receiver so far, so 1 means the retry
        // made no duplicate.
        assertEquals(1, ParseQuery.getQuery("PackRequest").whereEqualTo("from", ann.userInfo).count());
        try {
            cloud("packAction", "action", "invite_for_pack", "senderDogObjectId", ann.dog.getObjectId(), "receiverDogObjectId", cid.dog.getObjectId());
            // fail throws an AssertionError, which is not a ParseException, so the catch below
            // cannot hide a missing refusal.
            fail("a blocked user got a pack request");
        } catch (ParseException e) {
            assertEquals(ParseException.OPERATION_FORBIDDEN, e.getCode());
        }
    }

    @Test
    public void acceptAPackRequest() throws Exception {
        Owner bob = newOwner("Bob", "Max", 41.89, -87.62);
        Owner ann = newOwner("Ann", "Rex", 41.88, -87.63);
        cloud("packAction", "action", "invite_for_pack", "senderDogObjectId", ann.dog.getObjectId(), "receiverDogObjectId", bob.dog.getObjectId());
        loginAs(bob);
        // Waits for Rex, the sender's dog, to show in the request list.
        Activity requests = open(NPackRequestsActivity.class, NPackRequestsActivity.getIntent(app()), "Rex");

        ListView list = requests.findViewById(R.id.generic_lv);
        // Robolectric records the activity the item click starts but does not launch it, so its
        // intent is taken here and the screen is built from it below.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(requests).getNextStartedActivityForResult().intent;
        Activity action = open(NPackRequestActionActivity.class, next, "Beagle");
        tap(action, R.id.accept_btn);
        // The action screen finishes itself after the answer, and that is the signal to read the
        // server.
        waitFor("the answer", action::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(action).getResultCode());
        assertEquals("accepted", packRequest(ann, bob).getString("status"));
        // Accepting adds each dog to the other owner's myPacks, so both directions are checked.
        assertTrue(inPack(bob, ann.dog) && inPack(ann, bob.dog));
        assertTrue(pushesTo(ann).getJSONObject(0).getJSONObject("data").toString().contains("pack_accepted"));
    }

    @Test
    public void declineAPackRequestThatOnlyItsReceiverMayAnswer() throws Exception {
        Owner bob = newOwner("Bob", "Max", 41.89, -87.62);
        Owner ann = newOwner("Ann", "Rex", 41.88, -87.63);
        cloud("packAction", "action", "invite_for_pack", "senderDogObjectId", ann.dog.getObjectId(), "receiverDogObjectId", bob.dog.getObjectId());
        String requestId = packRequest(ann, bob).getObjectId();
        try {
            // Made before logging in as Bob, the receiver, so the server must answer
            // OPERATION_FORBIDDEN.
            cloud("packAction", "action", "accept_pack", "packRequestId", requestId, "senderDogObjectId", ann.dog.getObjectId());
            fail("the sender accepted its own pack request");
        } catch (ParseException e) {
            assertEquals(ParseException.OPERATION_FORBIDDEN, e.getCode());
        }
        loginAs(bob);
        // Opens the action screen straight from the request id instead of through the list.
        Activity action = open(NPackRequestActionActivity.class, NPackRequestActionActivity.getIntent(app(), requestId), "Rex");
        tap(action, R.id.decline_btn);
        waitFor("the answer", action::isFinishing);

        assertEquals("rejected", packRequest(ann, bob).getString("status"));
        // Declining must leave both packs untouched.
        assertTrue(!inPack(bob, ann.dog) && !inPack(ann, bob.dog));
    }

    @Test
    public void myPackSortsAndRemovesAMember() throws Exception {
        Owner bob = newOwner("Bob", "Max", 41.89, -87.62);
        Owner cid = newOwner("Cid", "Abby", 41.89, -87.62);
        Owner ann = newOwner("Ann", "Rex", 41.88, -87.63);
        // Writes both sides of each pack link directly, with no Cloud call and so no request or
        // push.
        for (Owner friend : new Owner[]{bob, cid}) {
            ann.userInfo.getRelation("myPacks").add(friend.dog);
            friend.userInfo.getRelation("myPacks").add(ann.dog);
            friend.userInfo.save();
        }
        ann.userInfo.save();
        loginAs(ann);
        // Waits for the member label that joins the dog name with the owner name.
        Activity pack = open(NMyPackActivity.class, NMyPackActivity.getIntent(app()), "Abby & Cid");
        GridView grid = pack.findViewById(R.id.generic_gv);
        // The grid fills after the screen text, so its count is awaited separately.
        waitFor("both members", () -> grid.getAdapter().getCount() == 2);

        // Opens the sort menu, then picks the option that orders by dog name: Abby comes before
        // Max.
        tap(pack, R.id.sort_tv);
        tap(pack, R.id.sort_2_tv);
        // The adapter reloads after sorting, so the count is awaited again before the items are
        // read.
        waitFor("the pack by dog name", () -> grid.getAdapter().getCount() == 2);
        assertEquals("Abby", ((Dog) grid.getAdapter().getItem(0)).getName());
        assertEquals("Max", ((Dog) grid.getAdapter().getItem(1)).getName());

        // Long-presses position 1, which after sorting is Max, Bob's dog; the last argument is the
        // row id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the removal", () -> "Dog removed from pack.".equals(ShadowToast.getTextOfLatestToast()));
        // Removal takes the link off both sides and leaves Cid's dog in Ann's pack.
        assertTrue(!inPack(ann, bob.dog) && !inPack(bob, ann.dog) && inPack(ann, cid.dog));
        assertTrue(pushesTo(bob).getJSONObject(0).getJSONObject("data").toString().contains("pack_removed"));
    }

    @Test
    public void followAndUnfollowADog() throws Exception {
        Owner bob = newOwner("Bob", "Max", 41.89, -87.62);
        Owner ann = newOwner("Ann", "Rex", 41.88, -87.63);
        loginAs(ann);
        Activity profile = open(FullProfileActivity.class, FullProfileActivity.getIntent(app(), R.string.Pack_Member,
                bob.userInfo.getObjectId()), "Max");
        TextView follow = profile.findViewById(R.id.follow_tv);

        tap(profile, R.id.follow_tv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // When_you_follow
        // The label turning into the Unfollow string is the sign the follow was stored.
        waitFor("following", () -> app().getString(R.string.Unfollow).contentEquals(follow.getText()));
        // Bob had no followers, so 1 means Ann was added.
        assertEquals(1, bob.userInfo.getRelation("followerUsers").getQuery().count());

        // The second tap unfollows without a confirmation dialog; the toast marks the end.
        tap(profile, R.id.follow_tv);
        waitFor("unfollowing", () -> "User has been unfollowed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, bob.userInfo.getRelation("followerUsers").getQuery().count());
    }

    @Test
    public void unfollowFromAFollowerList() throws Exception {
        Owner bob = newOwner("Bob", "Max", 41.89, -87.62);
        Owner ann = newOwner("Ann", "Rex", 41.88, -87.63);
        // Ann and Bob follow each other, set directly on both UserInfo rows.
        ann.userInfo.getRelation("followerUsers").add(bob.userInfo);
        ann.userInfo.save();
        bob.userInfo.getRelation("followerUsers").add(ann.userInfo);
        bob.userInfo.save();
        loginAs(ann);
        Activity followers = open(FollowerUsersActivity.class, FollowerUsersActivity.getIntent(app(), ann.userInfo.getObjectId()), "Max");

        // The list takes an unfollow only in edit mode, and then the row click asks for
        // confirmation.
        tap(followers, R.id.edit_tv);
        shadowOf((ListView) followers.findViewById(R.id.generic_lv)).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("unfollowing", () -> "User has been unfollowed".equals(ShadowToast.getTextOfLatestToast()));

        // Ann was Bob's only follower, so the relation must now be empty.
        List<ParseObject> bobsFollowers = bob.userInfo.getRelation("followerUsers").getQuery().find();
        assertEquals(0, bobsFollowers.size());
    }
}
