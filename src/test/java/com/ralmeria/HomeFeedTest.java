/*
 * Robolectric tests of the Feed tab and of the cloud functions behind it, run against the Parse
 * server. Helpers create feed posts through the createFeedPhotoPost function and switch off old
 * staff notices. Tests seed owners, pack links, statuses, notices, posts and daily matches, open
 * the home screen as one owner, and then tap cards, like buttons or the delete option. The server
 * state is checked with fetch, queries or direct ParseCloud calls. The last test calls the
 * functions with another user's ids, or without a photo, and expects the matching ParseException
 * codes.
 */
package com.ralmeria;

import android.content.DialogInterface;
import android.view.View;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralmeria.home.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The activity feed (Feed tab: NewsFeedFragment -> TimelineFragment) and likes and deleting my post. */
public class HomeFeedTest extends HomeTest {

    /** The staff's notices go to every user: those of earlier tests are taken down first. */
    static void takeDownNotices() throws ParseException {
        // Only active notices are fetched, and they are switched off rather than deleted. If none
        // are found, saveAll gets an empty list.
        List<ParseObject> notices = ParseQuery.getQuery("FeedNotification").whereEqualTo("active", true).find();
        for (ParseObject notice : notices) {
            notice.put("active", false);
        }
        ParseObject.saveAll(notices);
    }

    static ParseObject post(Owner author, String text) throws ParseException {
        Map<String, Object> params = new HashMap<>();
        // The photo is saved before the call so that the function receives a stored file.
        ParseFile photo = new ParseFile("post.png", AppTestCase.PNG);
        photo.save();
        params.put("userInfoId", author.userInfo.getObjectId());
        params.put("photo", photo);
        params.put("text", text);
        // The function's result is the new post, returned as a ParseObject so its id and likeCount
        // can be fetched later.
        return ParseCloud.callFunction("createFeedPhotoPost", params);
    }

    /** Bob (in my pack) with a status, a daily match and a post, and two notices of the staff. */
    @Test
    public void showsMyFeedAndItsCardsOpenTheirScreens() throws Exception {
        double[] place = somewhere();
        Owner bob = ownerAt("Bob", "Fido", place);
        bob.userInfo.put("currentStatus", "Out and about");
        bob.userInfo.put("lastStatusChangeDate", new Date());
        bob.userInfo.save();
        post(bob, "Fido at the lake");
        // Runs after Bob's post but before the two new notices, so these two are the only active
        // notices in the feed.
        takeDownNotices();
        ParseObject notice = new ParseObject("FeedNotification");
        notice.put("title", "Wag back!");
        notice.put("description", "Your friends sent you wags");
        notice.put("action", "wags");
        notice.put("actionText", "SEE WAGS");
        notice.put("active", true);
        notice.save();
        ParseObject small = new ParseObject("FeedNotification");
        ParseFile icon = new ParseFile("icon.png", PNG);
        icon.save();
        small.put("icon", icon);
        small.put("title", "Bring a friend");
        small.put("action", "invite_friends");
        small.put("actionText", "INVITE");
        small.put("active", true);
        small.save();
        Owner me = ownerAt("Ann", "Rex", place);
        // Adding Bob's dog to my pack is what brings Bob's status and post into my feed.
        me.userInfo.getRelation("myPacks").add(bob.dog);
        me.userInfo.save();
        ParseObject match = matchToday(bob, me);

        HomeActivity home = openHome(me);
        // A status card's text joins the dog's name and the status; tapping it opens the owner's
        // profile.
        card(home, "Fido: Out and about").performClick();
        assertEquals(bob.userInfo.getObjectId(), shadowOf(home).getNextStartedActivity().getStringExtra("userObjectId"));
        // A post card is found by the dog and owner names, and must also show the post's text.
        assertTrue(textOf(card(home, "Fido and Bob")).contains("Fido at the lake"));
        // The notice's action sets the screen: "wags" opens WagsActivity and "invite_friends"
        // opens NInviteActivity.
        card(home, "Wag back!").findViewById(R.id.button_tv).performClick();
        assertEquals(WagsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        card(home, "Bring a friend").findViewById(R.id.button_tv).performClick();
        assertEquals(NInviteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        card(home, "Meet Fido").performClick();
        assertEquals(bob.userInfo.getObjectId(), shadowOf(home).getNextStartedActivity().getStringExtra("userObjectId"));
        // Tapping the match card must also set the match's status to viewed.
        waitFor("the match seen", () -> "viewed".equals(fetch(match).getString("status")));
    }

    @Test
    public void likesAndUnlikesAPostOfMyPack() throws Exception {
        double[] place = somewhere();
        Owner bob = ownerAt("Bob", "Fido", place);
        ParseObject post = post(bob, "Fido at the lake");
        Owner me = ownerAt("Ann", "Rex", place);
        me.userInfo.getRelation("myPacks").add(bob.dog);
        me.userInfo.save();
        HomeActivity home = openHome(me);

        View card = card(home, "Fido at the lake");
        assertEquals(View.GONE, card.findViewById(R.id.option_iv).getVisibility()); // not mine: no delete
        // The card shows "You like" at once, while likeCount on the server is polled until it
        // reaches 1.
        card.findViewById(R.id.like_iv).performClick();
        assertTrue(textOf(card).contains("You like"));
        waitFor("the like", () -> fetch(post).getInt("likeCount") == 1);
        ParseCloud.callFunction("likeSocialPost", likeParams(me, post)); // a retry counts once
        // Calling the function again for the same user and post leaves the count at 1.
        assertEquals(1, fetch(post).getInt("likeCount"));

        // The test waits until the like button is enabled again before tapping it to unlike.
        waitFor("the like to land", () -> card.findViewById(R.id.like_iv).isEnabled());
        card.findViewById(R.id.like_iv).performClick();
        assertTrue(textOf(card).contains("Like"));
        waitFor("the unlike", () -> fetch(post).getInt("likeCount") == 0);
    }

    @Test
    public void deletesMyOwnPostButNotAnotherOne() throws Exception {
        double[] place = somewhere();
        Owner bob = ownerAt("Bob", "Fido", place);
        ParseObject bobsPost = post(bob, "Fido at the lake");
        Owner me = ownerAt("Ann", "Rex", place);
        ParseObject myPost = post(me, "Rex on the sofa");
        HomeActivity home = openHome(me);

        card(home, "Rex on the sofa").findViewById(R.id.option_iv).performClick();
        // Deleting needs the positive button of the confirmation dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the post gone", () -> findRow(home.findViewById(R.id.generic_rv), "Rex on the sofa") == null);
        // No SocialPost with that objectId is left on the server.
        assertEquals(0, ParseQuery.getQuery("SocialPost").whereEqualTo("objectId", myPost.getObjectId()).count());

        // The like parameters also fit deleteSocialPost, since both functions take userInfoId and
        // objectId.
        Map<String, Object> params = likeParams(me, bobsPost);
        try {
            ParseCloud.callFunction("deleteSocialPost", params);
            fail("deleted another owner's post");
        } catch (ParseException e) {
            assertEquals(ParseException.OPERATION_FORBIDDEN, e.getCode());
        }
    }

    /** The feed's functions act for the caller only, a post needs its photo, and a retried post is made once. */
    @Test
    public void theFeedFunctionsActForTheCallerOnly() throws Exception {
        double[] place = somewhere();
        Owner bob = ownerAt("Bob", "Fido", place);
        Owner me = ownerAt("Ann", "Rex", place);
        ParseObject match = matchToday(me, bob);

        Map<String, Object> othersFeed = new HashMap<>();
        othersFeed.put("userInfoId", bob.userInfo.getObjectId());
        Map<String, Object> othersMatch = new HashMap<>();
        othersMatch.put("friendMatchId", match.getObjectId());
        Map<String, Object> noPhoto = new HashMap<>();
        noPhoto.put("userInfoId", me.userInfo.getObjectId());
        noPhoto.put("text", "No photo");
        // Each row gives a function name, its parameters and the error code it must fail with.
        for (Object[] call : new Object[][] {{"getFeed", othersFeed, ParseException.OPERATION_FORBIDDEN},
                {"markFriendMatchViewed", othersMatch, ParseException.OPERATION_FORBIDDEN},
                {"createFeedPhotoPost", noPhoto, ParseException.VALIDATION_ERROR}}) {
            try {
                ParseCloud.callFunction((String) call[0], (Map<String, Object>) call[1]);
                fail(call[0] + " was let through");
            } catch (ParseException e) {
                assertEquals(call[0].toString(), call[2], e.getCode());
            }
        }
        // The status staying pending shows that the refused call changed nothing.
        assertEquals("pending", fetch(match).getString("status"));

        ParseFile photo = new ParseFile("post.png", PNG);
        photo.save();
        // The same parameters, now with a stored photo, are sent twice to test a retry.
        Map<String, Object> params = new HashMap<>(noPhoto);
        params.put("photo", photo);
        ParseObject first = ParseCloud.callFunction("createFeedPhotoPost", params);
        ParseObject again = ParseCloud.callFunction("createFeedPhotoPost", params);
        // The retry returns the first post's id, and only one SocialPost exists for me.
        assertEquals(first.getObjectId(), again.getObjectId());
        assertEquals(1, ParseQuery.getQuery("SocialPost").whereEqualTo("fromUserInfo", me.userInfo).count());
    }

    /**
     * Builds the userInfoId and objectId pair that likeSocialPost and deleteSocialPost take.
     */
    private static Map<String, Object> likeParams(Owner me, ParseObject post) {
        Map<String, Object> params = new HashMap<>();
        params.put("userInfoId", me.userInfo.getObjectId());
        params.put("objectId", post.getObjectId());
        return params;
    }
}
