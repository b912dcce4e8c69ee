/*
 * Drives real screens under Robolectric against the Parse server to test another user's profile,
 * the nearby pager, wags and the wags inbox, comments, followers and Daily Match, checking both
 * the text on screen and the rows the server keeps. Each test creates fresh owners and filters its
 * server queries by those owners, so rows from other tests don't count. profileOf opens a profile
 * and commentsOf reads its comment rows. wagFrom builds sendWag parameters so a test can skip the
 * UI, and tapDailyMatch and assertNoDailyMatch run the side menu's Daily Match. open and tap come
 * from ProfilesMyProfileTest.
 */
package com.ralmeria;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralmeria.home.HomeActivity;
import com.ralmeria.model.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static com.ralmeria.ProfilesMyProfileTest.open;
import static com.ralmeria.ProfilesMyProfileTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile, wags and the wags inbox, comments, followers. */
public class ProfilesViewTest extends AppTestCase {

    /**
     * Builds the FullProfileActivity intent from the owner's user info object id and the Profile
     * title string. As in every open call in this class, open is also given the name of the dog
     * the screen should show.
     */
    static Activity profileOf(Owner owner) {
        return open(FullProfileActivity.class, FullProfileActivity.getIntent(app(), R.string.Profile, owner.userInfo.getObjectId()),
                owner.dog.getString("name"));
    }

    /** The screen's text once the user has scrolled down to the comments at the end of the profile. */
    static String commentsOf(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.generic_rv);
        // Scrolling to the last adapter position makes the RecyclerView bind the comment rows at
        // the end of the profile, which textOf would otherwise miss.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Lets the scroll's layout pass run before the text is read.
        idle(20);
        return textOf(list);
    }

    /**
     * Holds the four values the sendWag cloud function reads: the sender's user info and dog ids,
     * the sender's dog name and the receiver's user info id.
     */
    static Map<String, Object> wagFrom(Owner from, Owner to) {
        Map<String, Object> params = new HashMap<>();
        params.put("senderUserObjectId", from.userInfo.getObjectId());
        params.put("senderDogObjectId", from.dog.getObjectId());
        params.put("senderDogName", from.dog.getString("name"));
        params.put("receiverUserObjectId", to.userInfo.getObjectId());
        return params;
    }

    @Test
    public void showsAnotherUsersDogAndOwner() throws Exception {
        Owner owner = newOwner("Bob", "Max", 41.88, -87.63);
        owner.dog.put("aboutMe", "Loves the lake");
        // Three years back plus one day: the dog turns three tomorrow, so it is still two. The
        // assertion below expects "2.5 years old", not a rounded-up three.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -3);
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        owner.dog.put("birthdate", birthday.getTime()); // 3 tomorrow
        // Saved before the viewer logs in, so the profile loaded from the server carries the about
        // text and birthdate.
        owner.dog.save();
        // A second owner logs in, which makes the opened profile another user's.
        loginAs(newOwner("Ann", "Rex", 41.88, -87.63));
        Activity screen = profileOf(owner);

        String shown = textOf(screen.getWindow().getDecorView());
        // Passing shown as the message prints the whole screen text when any of the checks fails.
        assertTrue(shown, shown.contains("Profile\n") && shown.contains("Beagle") && shown.contains("Loves the lake")
                && shown.contains("Chicago") && shown.contains("2.5 years old"));
        // After a tap on the fourth profile picture, the owner's name is expected on screen.
        tap(screen, R.id.profile_pic_4_iv);
        assertTrue(textOf(screen.getWindow().getDecorView()).contains("Bob"));
    }

    @Test
    public void nearbyPagerOpensTheTappedDogAndPagesToTheOther() throws Exception {
        Owner first = newOwner("Bob", "Max", 41.88, -87.63);
        Owner second = newOwner("Cid", "Odie", 41.88, -87.63);
        loginAs(newOwner("Ann", "Rex", 41.88, -87.63));
        // The pager gets both user info ids in this order and starts on the second, so a tap on
        // the left arrow must page back to the first dog.
        ArrayList<String> ids = new ArrayList<>(Arrays.asList(first.userInfo.getObjectId(), second.userInfo.getObjectId()));
        Activity pager = open(ProfilePagerActivity.class,
                ProfilePagerActivity.getIntent(app(), ids, second.userInfo.getObjectId()), "Odie");

        tap(pager, R.id.left_iv);
        waitFor("the first dog", () -> textOf(pager.getWindow().getDecorView()).contains("Max"));
    }

    @Test
    public void aWagIsSentStoredAndPushedToTheOwnersProfile() throws Exception {
        Owner owner = newOwner("Bob", "Max", 41.88, -87.63);
        Owner me = newOwner("Ann", "Rex", 41.88, -87.63);
        // The owner's own profile is opened first and stays alive, so it can receive the replayed
        // push at the end of the test.
        loginAs(owner);
        Activity ownersProfile = open(MyFullProfileActivity.class, MyFullProfileActivity.getIntent(app()), "Max");
        // No wag count is shown before any wag is sent.
        assertFalse(textOf(ownersProfile.getWindow().getDecorView()).contains("WAG"));

        loginAs(me);
        Activity screen = profileOf(owner);
        tap(screen, R.id.send_wag_tv);
        TextView wag = screen.findViewById(R.id.send_wag_tv);
        // After the send, the button reads "Wag Sent" and is disabled, so this screen cannot send
        // a second wag.
        waitFor("the wag", () -> "Wag Sent".contentEquals(wag.getText()));
        assertFalse(wag.isEnabled());

        // Fetch reloads the owner's user info from the server, so the counter checked next is the
        // server's value.
        owner.userInfo.fetch();
        assertEquals(1, owner.userInfo.getInt("wagsReceived"));
        ParseObject event = ParseQuery.getQuery("UnreadEvent").whereEqualTo("to", owner.userInfo).getFirst();
        assertEquals("BHALERT_TYPE_WAG", event.getString("event"));
        assertEquals(me.userInfo.getObjectId(), event.getParseObject("from").getObjectId());
        // The push is not delivered here, so the test reads the server's PushLog with the master
        // key and replays its data as a Parse push broadcast. The still-open own profile then
        // updates to "1 WAG".
        JSONArray pushes = masterFind("PushLog", new JSONObject().put("to", pointer("UserInfo", owner.userInfo.getObjectId())));
        app().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", pushes.getJSONObject(0).getJSONObject("data").toString()));
        waitFor("the pushed wag", () -> textOf(ownersProfile.getWindow().getDecorView()).contains("1 WAG"));
    }

    @Test
    public void serverKeepsOneUnreadWagPerSender() throws Exception {
        Owner owner = newOwner("Bob", "Max", 41.88, -87.63);
        Owner me = newOwner("Ann", "Rex", 41.88, -87.63);
        // Two sendWag calls from the same sender. The assertions expect a single UnreadEvent and a
        // wagsReceived of 1, not 2.
        ParseCloud.callFunction("sendWag", wagFrom(me, owner));
        ParseCloud.callFunction("sendWag", wagFrom(me, owner));

        assertEquals(1, ParseQuery.getQuery("UnreadEvent").whereEqualTo("to", owner.userInfo).count());
        owner.userInfo.fetch();
        assertEquals(1, owner.userInfo.getInt("wagsReceived"));
        loginAs(me);
        // The sender's button already reads "Wag Sent" on a freshly opened profile, so its state
        // comes from the server, not from a tap on this screen.
        TextView wag = profileOf(owner).findViewById(R.id.send_wag_tv);
        assertEquals("Wag Sent", wag.getText().toString());
    }

    @Test
    public void wagsInboxListsTheSenderAndOpensTheirProfile() throws Exception {
        Owner owner = newOwner("Bob", "Max", 41.88, -87.63);
        Owner sender = newOwner("Cid", "Odie", 41.88, -87.63);
        ParseCloud.callFunction("sendWag", wagFrom(sender, owner));
        loginAs(owner);
        Activity inbox = open(WagsActivity.class, WagsActivity.getIntent(app()), "Odie");

        ListView list = inbox.findViewById(R.id.generic_lv);
        // A tap on the inbox row opens FullProfileActivity with the sender's user info id as the
        // userObjectId extra.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(inbox).getNextStartedActivity();
        assertEquals(FullProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(sender.userInfo.getObjectId(), next.getStringExtra("userObjectId"));

        // A long press asks for confirmation. After the positive button the inbox finishes, and
        // the wag's UnreadEvent row must be gone.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", inbox::isFinishing);
        assertEquals(0, ParseQuery.getQuery("UnreadEvent").whereEqualTo("to", owner.userInfo).count());
    }

    @Test
    public void aCommentIsPostedShownAndDeletedByItsAuthor() throws Exception {
        Owner owner = newOwner("Bob", "Max", 41.88, -87.63);
        Owner me = newOwner("Ann", "Rex", 41.88, -87.63);
        loginAs(me);
        Activity screen = profileOf(owner);
        EditText write = screen.findViewById(R.id.write_something_et);
        write.setText("Nice dog!");
        // IME_ACTION_DONE on the field sends the comment, just as the keyboard's done key does.
        write.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The new row names the commenter's dog and owner and shows the text. commentsOf scrolls
        // again on each call, so each check sees the rows at the end.
        waitFor("the comment", () -> commentsOf(screen).contains("Rex and Ann") && commentsOf(screen).contains("Nice dog!"));
        // The field is cleared once the comment is sent.
        assertEquals("", write.getText().toString());
        ParseObject post = ParseQuery.getQuery("SocialPost").whereEqualTo("toUserInfo", owner.userInfo).getFirst();
        assertEquals("comment", post.getString("type"));

        // The option icon on the author's own comment offers deletion, and the positive button
        // confirms it. The row must leave the screen and the SocialPost row must leave the server.
        tap(screen, R.id.option_iv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> !commentsOf(screen).contains("Nice dog!"));
        assertEquals(0, ParseQuery.getQuery("SocialPost").whereEqualTo("toUserInfo", owner.userInfo).count());
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        Owner owner = newOwner("Bob", "Max", 41.88, -87.63);
        loginAs(newOwner("Ann", "Rex", 41.88, -87.63));
        Activity screen = profileOf(owner);
        EditText write = screen.findViewById(R.id.write_something_et);
        // Only spaces count as empty: a toast is shown and nothing is sent.
        write.setText("  ");
        write.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals("Please enter comment text.", ShadowToast.getTextOfLatestToast());
        // Waits long enough for a wrongly sent comment to reach the server before the count is
        // checked.
        idle(300);
        assertEquals(0, ParseQuery.getQuery("SocialPost").whereEqualTo("toUserInfo", owner.userInfo).count());
    }

    @Test
    public void followerCountOpensTheFollowersList() throws Exception {
        Owner owner = newOwner("Bob", "Max", 41.88, -87.63);
        Owner follower = newOwner("Cid", "Odie", 41.88, -87.63);
        // Adding the follower to the followerUsers relation is what makes the profile show "1
        // FOLLOWER".
        owner.userInfo.getRelation("followerUsers").add(follower.userInfo);
        owner.userInfo.save();
        loginAs(newOwner("Ann", "Rex", 41.88, -87.63));
        Activity screen = profileOf(owner);
        assertTrue(textOf(screen.getWindow().getDecorView()).contains("1 FOLLOWER"));

        tap(screen, R.id.follower_count_tv);
        // A tap on the count starts FollowerUsersActivity. A tap on its first row opens the
        // follower's profile by user info id.
        Intent next = shadowOf(screen).getNextStartedActivity();
        Activity followers = open(FollowerUsersActivity.class, next, "Odie");
        shadowOf((ListView) followers.findViewById(R.id.generic_lv)).performItemClick(0);
        assertEquals(follower.userInfo.getObjectId(), shadowOf(followers).getNextStartedActivity().getStringExtra("userObjectId"));
    }

    /** Daily Match in Home's side menu, as a user taps it. */
    static Intent tapDailyMatch(HomeActivity home) {
        // The loop clicks every row whose text is "Daily Match", not just the first.
        ListView menu = home.findViewById(R.id.genric_lv);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Daily Match".equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        // The match is found on the server before a profile is started. peek waits without using
        // up the intent, and get then takes it.
        waitFor("the match", () -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void dailyMatchOfTheSideMenuOpensADogNearbyOnceADay() throws Exception {
        // A place of its own, so only these three owners are near one another.
        double[] place = HomeTest.somewhere();
        Owner bob = HomeTest.ownerAt("Bob", "Max", place);
        Owner cid = HomeTest.ownerAt("Cid", "Odie", place);
        Owner me = HomeTest.ownerAt("Ann", "Rex", place);
        HomeActivity home = HomeTest.openHome(me);

        Intent first = tapDailyMatch(home);
        // Either of the two nearby dogs may be picked, so the test finds out which one from the
        // userObjectId extra.
        Owner match = bob.userInfo.getObjectId().equals(first.getStringExtra("userObjectId")) ? bob : cid;
        Activity screen = open(FullProfileActivity.class, first, match.dog.getString("name"));
        assertTrue(textOf(screen.getWindow().getDecorView()).contains("Daily Match"));
        // Opening the matched profile must mark the server's FriendMatch row for this user as
        // viewed.
        waitFor("the viewed match", server(() ->
                ParseQuery.getQuery("FriendMatch").whereEqualTo("to", me.userInfo).whereEqualTo("status", "viewed").count() == 1));
        // A second tap the same day must return the same user, not a new match.
        assertEquals(first.getStringExtra("userObjectId"), tapDailyMatch(home).getStringExtra("userObjectId"));
        // Exactly one FriendMatch row exists, from the matched dog to this user's dog.
        ParseObject made = ParseQuery.getQuery("FriendMatch").whereEqualTo("to", me.userInfo).getFirst();
        assertEquals(match.dog.getObjectId(), made.getParseObject("fromDog").getObjectId());
        assertEquals(me.dog.getObjectId(), made.getParseObject("toDog").getObjectId());
        assertEquals(1, ParseQuery.getQuery("FriendMatch").whereEqualTo("to", me.userInfo).count());
    }

    /** Daily Match as the side menu runs it, when there is none to make: it says so and the server makes none. */
    static void assertNoDailyMatch(Owner me) throws Exception {
        // A bare activity is enough as host, because showDailyMatch only needs an activity to show
        // its dialog and start screens.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NDailyMatchesActivity.showDailyMatch(home);
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No new Match found"));
        ShadowDialog.getLatestDialog().dismiss();
        // With no match, no screen is started and no FriendMatch row is made.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertEquals(0, ParseQuery.getQuery("FriendMatch").whereEqualTo("to", me.userInfo).count());
    }

    @Test
    public void noDailyMatchWhenMatchingIsOffWithABlockedOwnerOrWithNobodyNear() throws Exception {
        double[] place = HomeTest.somewhere();
        Owner bob = HomeTest.ownerAt("Bob", "Max", place);
        Owner me = HomeTest.ownerAt("Ann", "Rex", place);
        loginAs(me);
        // First case: the user has turned matching off.
        me.userInfo.put("matchingDisabled", true);
        me.userInfo.save();
        assertNoDailyMatch(me);

        me.userInfo.put("matchingDisabled", false);
        me.userInfo.save();
        // Second case: matching is back on, but the only neighbour is blocked through the
        // blockUser cloud function.
        Map<String, Object> block = new HashMap<>();
        block.put("currentUserInfoId", me.userInfo.getObjectId());
        block.put("blockUserInfoId", bob.userInfo.getObjectId());
        ParseCloud.callFunction("blockUser", block);
        assertNoDailyMatch(me);
        ParseCloud.callFunction("unblockUser", block);
        // Once unblocked, the test expects exactly one FriendMatch row for this user.
        assertEquals(1, ParseQuery.getQuery("FriendMatch").whereEqualTo("to", me.userInfo).count());

        // Third case: a new owner alone at a fresh place has nobody near.
        Owner alone = HomeTest.ownerAt("Cid", "Odie", HomeTest.somewhere());
        loginAs(alone);
        assertNoDailyMatch(alone);
    }
}
