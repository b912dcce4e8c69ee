/*
 * Covers reporting and blocking another owner from their profile, the server refusing a wag across
 * a block or a block made for someone else, and unblocking from Settings' blocked users list.
 * Profiles are opened with ProfilesViewTest.profileOf and driven with ProfilesMyProfileTest.tap.
 * Results are checked through toasts, Parse relation counts and masterFind rows. The blockUser and
 * sendWag cloud functions are also called directly, to set up a block or to show the server's own
 * checks.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.ralmeria.ProfilesMyProfileTest.open;
import static com.ralmeria.ProfilesMyProfileTest.tap;
import static com.ralmeria.ProfilesViewTest.profileOf;
import static com.ralmeria.ProfilesViewTest.wagFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Report or block a user from the profile, unblock in Settings' blocked users. */
public class ProfilesBlockTest extends AppTestCase {

    /** Taps Report / Block on the profile and picks the item ("Report" 0, "Block" 1); returns the next dialog. */
    static AlertDialog reportOrBlock(Activity screen, int item) {
        tap(screen, R.id.report_block_tv);
        // Clicks the chosen item of the Report / Block list dialog; the pause lets the follow-up
        // dialog open before it is fetched.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(50);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static int blockedCount(Owner owner) throws ParseException {
        // Counts the entries in the owner's blockedUsers relation on the server; one block makes
        // it 1.
        return owner.userInfo.getRelation("blockedUsers").getQuery().count();
    }

    /**
     * Builds blockUser's parameters: the blocking user's UserInfo id and the blocked user's
     * UserInfo id.
     */
    static Map<String, Object> block(Owner me, Owner other) {
        Map<String, Object> params = new HashMap<>();
        params.put("currentUserInfoId", me.userInfo.getObjectId());
        params.put("blockUserInfoId", other.userInfo.getObjectId());
        return params;
    }

    @Test
    public void aReportIsStoredWithItsReason() throws Exception {
        Owner owner = newOwner("Bob", "Max", 41.88, -87.63);
        Owner me = newOwner("Ann", "Rex", 41.88, -87.63);
        loginAs(me);
        AlertDialog dialog = reportOrBlock(profileOf(owner), 0);
        // The report dialog's custom view is a LinearLayout whose first child is the reason field.
        EditText reason = (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        reason.setText("Rude messages");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the report", () -> "Thank you for report".equals(ShadowToast.getTextOfLatestToast()));

        // Reports are found by a pointer to the reported owner's UserInfo; exactly one must exist.
        JSONArray reports = masterFind("UserReport", new JSONObject().put("to", pointer("UserInfo", owner.userInfo.getObjectId())));
        assertEquals(1, reports.length());
        assertEquals("Rude messages", reports.getJSONObject(0).getString("reason"));
        // "from" is stored as a pointer, so its objectId is read from the nested object.
        assertEquals(me.userInfo.getObjectId(), reports.getJSONObject(0).getJSONObject("from").getString("objectId"));
    }

    @Test
    public void aReportNeedsAReason() throws Exception {
        Owner owner = newOwner("Bob", "Max", 41.88, -87.63);
        loginAs(newOwner("Ann", "Rex", 41.88, -87.63));
        // Confirms without typing a reason.
        reportOrBlock(profileOf(owner), 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);

        assertEquals("Problem description is empty!", ShadowToast.getTextOfLatestToast());
        // The empty reason is refused with a toast, and no report row is stored.
        assertEquals(0, masterFind("UserReport", new JSONObject().put("to", pointer("UserInfo", owner.userInfo.getObjectId()))).length());
    }

    @Test
    public void aBlockedUserCanNoLongerBeWagged() throws Exception {
        Owner owner = newOwner("Bob", "Max", 41.88, -87.63);
        Owner me = newOwner("Ann", "Rex", 41.88, -87.63);
        loginAs(me);
        Activity screen = profileOf(owner);
        reportOrBlock(screen, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the block", () -> "User has been blocked".equals(ShadowToast.getTextOfLatestToast()));
        // A block is recorded in three places: the blocker's blockedUsers relation, the blocked
        // owner's blockedByUsers relation, and a BlockedUsers row with blockedTo set.
        assertEquals(1, blockedCount(me));
        assertEquals(1, owner.userInfo.getRelation("blockedByUsers").getQuery().count());
        assertEquals(1, ParseQuery.getQuery("BlockedUsers").whereEqualTo("blockedTo", owner.userInfo.getObjectId()).count());

        // The profile's wag button refuses with the You_have_blocked toast.
        tap(screen, R.id.send_wag_tv);
        assertEquals(app().getString(R.string.You_have_blocked), ShadowToast.getTextOfLatestToast());
        try {
            // Calling sendWag directly must throw, and no UnreadEvent may reach the blocked owner.
            ParseCloud.callFunction("sendWag", wagFrom(me, owner));
            fail("the server took a wag across a block");
        } catch (ParseException expected) {
            assertEquals(0, ParseQuery.getQuery("UnreadEvent").whereEqualTo("to", owner.userInfo).count());
        }
    }

    @Test
    public void onlyTheUserThemselvesMayBlock() throws Exception {
        Owner owner = newOwner("Bob", "Max", 41.88, -87.63);
        Owner other = newOwner("Cid", "Odie", 41.88, -87.63);
        newOwner("Ann", "Rex", 41.88, -87.63);
        try {
            // Asks to block on behalf of another owner who is not logged in via loginAs; the
            // server must refuse, and that owner's relation stays empty.
            ParseCloud.callFunction("blockUser", block(other, owner));
            fail("blocked on behalf of another user");
        } catch (ParseException expected) {
            assertEquals(0, blockedCount(other));
        }
    }

    @Test
    public void unblocksAUserFromTheBlockedList() throws Exception {
        Owner owner = newOwner("Bob", "Max", 41.88, -87.63);
        Owner me = newOwner("Ann", "Rex", 41.88, -87.63);
        // The block is made through the cloud function before logging in, so the list has one
        // entry when it opens.
        ParseCloud.callFunction("blockUser", block(me, owner));
        loginAs(me);
        Activity screen = open(BlockedUsersActivity.class, BlockedUsersActivity.getIntent(app()), "Bob");

        // Edit mode makes a row tap ask to unblock; confirming removes the block.
        tap(screen, R.id.edit_tv);
        shadowOf((ListView) screen.findViewById(R.id.generic_lv)).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes and starts BlockedUsersActivity again, and both the relation and the
        // BlockedUsers row are gone.
        waitFor("the unblock", screen::isFinishing);
        assertEquals(0, blockedCount(me));
        assertEquals(0, ParseQuery.getQuery("BlockedUsers").whereEqualTo("blockedTo", owner.userInfo.getObjectId()).count());
        assertEquals(BlockedUsersActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
