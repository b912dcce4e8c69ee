/*
 * Starts the app from the launcher and Home, then tests the Settings screen: its switches, the
 * page, blocked-users and support-mail rows, logging out, deleting the account and the server's
 * refusal to delete another user. openFromMenu turns a side-menu row into the started screen. rows
 * and masterFind read server rows with the master key, so assertions see data the logged-in user
 * cannot query. save creates rows in few lines, and SettingsDealsTest reuses it.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.ralmeria.home.HomeActivity;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.utils.OkAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Settings and app info, log out, delete my account, from the app's start. */
public class SettingsTest extends HomeTest {

    /** Home's side menu row of that name opens its screen. */
    static <T extends Activity> T openFromMenu(HomeActivity home, int name, Class<T> type) {
        // Compares each menu row with the string resource. The first match is clicked, the started
        // intent must name the expected class, and that activity is built from it. If no row
        // matches, an AssertionError names the missing row.
        ListView menu = home.findViewById(R.id.genric_lv);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (home.getString(name).equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
                Intent next = shadowOf(home).getNextStartedActivity();
                assertEquals(type.getName(), next.getComponent().getClassName());
                return Robolectric.buildActivity(type, next).setup().get();
            }
        }
        throw new AssertionError("no menu row " + home.getString(name));
    }

    /** The app from its start (launcher, Home), then Settings in the side menu. */
    NSettingsActivity openSettings(Owner owner) throws Exception {
        return openFromMenu(openHome(owner), R.string.Settings, NSettingsActivity.class);
    }

    static JSONArray rows(String className, String key, Object value) throws Exception {
        // Returns every row of the class whose key equals the value, read with the master key. An
        // empty array means none.
        return masterFind(className, new JSONObject().put(key, value));
    }

    @Test
    public void eachSwitchIsSavedToTheUserInfo() throws Exception {
        Owner me = ownerAt("Ann", "Rex", somewhere());
        NSettingsActivity settings = openSettings(me);
        // Each of the five switches is clicked once, which flips it from its default.
        for (int id : new int[] {R.id.hide_profile_switch_iv, R.id.messaging_switch_iv, R.id.proximity_alert_switch_iv,
                R.id.daily_match_switch_iv, R.id.mute_sound_switch_iv}) {
            settings.findViewById(id).performClick();
        }
        // The latest toast is still the hide-profile one, so the switches clicked after it show no
        // toast.
        assertEquals(settings.getString(R.string.profile_invisible), ShadowToast.getTextOfLatestToast());
        // Muting sound is the last switch clicked, so once it is saved the test reads all the
        // flags from one fetch.
        waitFor("the saved settings", server(() -> fetch(me.userInfo).getBoolean("isSoundMuted")));
        ParseObject info = fetch(me.userInfo);
        // Hiding the profile turns the user offline and blocks being shown online.
        assertFalse(info.getBoolean("online"));
        assertTrue(info.getBoolean("isOnlineBlocked"));
        assertTrue(info.getBoolean("messagingClosed"));
        assertTrue(info.getBoolean("proximityAlertsClosed"));
        assertTrue(info.getBoolean("matchingDisabled"));
        // Muting is also kept in the local User.
        assertTrue(new User(app()).isSoundMuted);
    }

    @Test
    public void withoutTheUserInfoAtHandTheScreenLoadsItAndOpensAgain() throws Exception {
        Owner me = ownerAt("Ann", "Rex", somewhere());
        HomeActivity home = openHome(me);
        // With no user info at hand, Settings fetches it, stores it in LocalUser, starts itself
        // again and finishes. The new copy then shows the profile switches.
        LocalUser.getInstance().setUserInfo(null);
        NSettingsActivity settings = openFromMenu(home, R.string.Settings, NSettingsActivity.class);
        waitFor("the user info", settings::isFinishing);
        assertEquals(me.userInfo.getObjectId(), LocalUser.getInstance().getUserInfo().getObjectId());
        Intent again = shadowOf(settings).getNextStartedActivity();
        assertEquals(NSettingsActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(NSettingsActivity.class, again).setup().get().findViewById(R.id.hide_profile_ll).isShown());
    }

    @Test
    public void limitedUsersSeeNoSocialSwitchesNorBlockedUsers() throws Exception {
        Owner me = ownerAt("Ann", "Rex", somewhere());
        // A limited user gets no hide-profile, Daily Match or blocked-users rows, but keeps the
        // mute switch.
        me.userInfo.put("isLimitedUser", true);
        me.userInfo.save();
        NSettingsActivity settings = openSettings(me);
        assertFalse(settings.findViewById(R.id.hide_profile_ll).isShown());
        assertFalse(settings.findViewById(R.id.daily_match_ll).isShown());
        assertFalse(settings.findViewById(R.id.blocked_users_tv).isShown());
        assertTrue(settings.findViewById(R.id.mute_sound_switch_iv).isShown());
    }

    @Test
    public void opensTheAppPagesBlockedUsersAndSupportMail() throws Exception {
        NSettingsActivity settings = openSettings(ownerAt("Ann", "Rex", somewhere()));
        Map<Integer, String> pages = new HashMap<>();
        pages.put(R.id.tips_tv, "tips-20161025.html");
        pages.put(R.id.privacy_policy_tv, "privacy-20160531.html");
        pages.put(R.id.terms_conditions_tv, "terms-20161025.html");
        pages.put(R.id.safety_tips_tv, "safety-tips.html");
        for (Map.Entry<Integer, String> page : pages.entrySet()) {
            TextView row = settings.findViewById(page.getKey());
            tap(settings, page.getKey());
            Intent next = shadowOf(settings).getNextStartedActivity();
            NBrowserActivity browser = Robolectric.buildActivity(NBrowserActivity.class, next).setup().get();
            // The browser's title is the tapped row's text, and its WebView loads the page from
            // the app's assets.
            assertEquals(row.getText().toString(), ((TextView) browser.findViewById(R.id.title_tv)).getText().toString());
            assertEquals("file:///android_asset/" + page.getValue(),
                    shadowOf((WebView) browser.findViewById(R.id.content_wv)).getLastLoadedUrl());
            // Opening the asset throws if the file is missing, so the test fails on a page the app
            // doesn't ship.
            app().getAssets().open(page.getValue()).close();
        }

        tap(settings, R.id.blocked_users_tv);
        assertEquals(BlockedUsersActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // no mail app: the user is told so; with one, it opens on a mail to support
        tap(settings, R.id.support_tv);
        assertEquals("Please install email client before performing this action.", ShadowToast.getTextOfLatestToast());
        // Registering a resolver for this mailto intent makes the package manager report a mail
        // app, so the second tap starts the mail instead of showing the toast.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@petapp.example", null));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        tap(settings, R.id.support_tv);
        Intent sent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The scheme-specific part of a mailto URI is the address.
        assertEquals("support@petapp.example", sent.getData().getSchemeSpecificPart());
    }

    @Test
    public void logOutEndsTheSessionAndGoesBackToTheLauncher() throws Exception {
        Owner me = ownerAt("Ann", "Rex", somewhere());
        HomeActivity home = openHome(me);
        NSettingsActivity settings = openFromMenu(home, R.string.Settings, NSettingsActivity.class);
        tap(settings, R.id.logout_btn);
        // Log out ends on the server first, so the test waits until the launcher has been started.
        waitFor("the launcher", () -> shadowOf(settings).peekNextStartedActivity() != null);

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(NMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
        // Both Settings and Home finish. There is no current Parse user, the stored user id is
        // empty, and no _Session row is left for the user.
        assertTrue(settings.isFinishing());
        assertTrue(home.isFinishing());
        assertNull(ParseUser.getCurrentUser());
        assertEquals("", new User(app()).userObjectId);
        assertEquals(0, rows("_Session", "user", pointer("_User", me.user.getObjectId())).length());
        ParseObject info = fetch(me.userInfo);
        // On log out the user info is also set offline and blocked from being shown online.
        assertFalse(info.getBoolean("online"));
        assertTrue(info.getBoolean("isOnlineBlocked"));

        Activity launcher = Robolectric.buildActivity(NMainActivity.class, next).setup().get();
        assertTrue(launcher.findViewById(R.id.login_btn).isShown());
    }

    @Test
    public void deleteAccountRemovesTheUsersDataOnTheServer() throws Exception {
        Owner other = ownerAt("Bob", "Fido", somewhere());
        Owner me = ownerAt("Ann", "Rex", somewhere());
        // Seeds a row of each kind that ties to the user: a photo, posts from and to them, a like,
        // events, requests, invites, a match, a block and three relations on another user.
        ParseObject photo = save("DogPhoto", "dogInfoId", me.dog.getObjectId(), "imageFile", new ParseFile("p.png", PNG));
        save("SocialPost", "fromUserInfo", me.userInfo, "type", "photo", "text", "My walk");
        save("SocialPost", "fromUserInfo", other.userInfo, "toUserInfo", me.userInfo, "type", "comment", "text", "Hi");
        // The like list has the user and one other id with a count of 2. After deletion only the
        // other id and a count of 1 must remain.
        ParseObject liked = save("SocialPost", "fromUserInfo", other.userInfo, "type", "photo",
                "likedBy", Arrays.asList(me.userInfo.getObjectId(), "someone"), "likeCount", 2);
        save("UnreadEvent", "event", "BHALERT_TYPE_MESSAGE", "from", other.userInfo, "to", me.userInfo, "read", false);
        save("UnreadEvent", "event", "BHALERT_TYPE_WAG", "from", me.userInfo, "to", other.userInfo, "read", false);
        save("PackRequest", "from", me.userInfo, "to", other.userInfo, "status", "waiting");
        save("PlayInvite", "from", other.userInfo, "to", me.userInfo, "status", "waiting");
        save("FriendMatch", "from", other.userInfo, "to", me.userInfo, "status", "pending");
        save("BlockedUsers", "blockedBy", other.userInfo, "blockedTo", me.userInfo.getObjectId());
        other.userInfo.getRelation("followerUsers").add(me.userInfo);
        other.userInfo.getRelation("blockedUsers").add(me.userInfo);
        other.userInfo.getRelation("myPacks").add(me.dog);
        other.userInfo.save();
        // This row has nothing to do with the user and must survive.
        ParseObject keep = save("UnreadEvent", "event", "BHALERT_TYPE_WAG", "from", other.userInfo, "to", other.userInfo);

        NSettingsActivity settings = openSettings(me);
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation points at the user, so deletion must clear that pointer while keeping
        // the installation.
        installation.put("userPointer", ParseUser.getCurrentUser());
        installation.save();
        tap(settings, R.id.delete_account_tv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OkAlertDialog appears only once the deletion is done. Its OK button leads back to the
        // launcher.
        waitFor("the account deleted", () -> ShadowDialog.getLatestDialog() instanceof OkAlertDialog);
        Dialog deleted = ShadowDialog.getLatestDialog();
        assertTrue(textOf(deleted.getWindow().getDecorView()).contains(settings.getString(R.string.RalmeRia_account_deleted)));
        deleted.findViewById(R.id.dlg_setting_btn_ok).performClick();
        waitFor("the launcher", () -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(NMainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        JSONObject mine = pointer("UserInfo", me.userInfo.getObjectId());
        assertEquals(0, rows("_User", "objectId", me.user.getObjectId()).length());
        assertEquals(0, rows("UserInfo", "objectId", me.userInfo.getObjectId()).length());
        assertEquals(0, rows("DogInfo", "owner", mine).length());
        assertEquals(0, rows("DogPhoto", "objectId", photo.getObjectId()).length());
        // One $or query covers the posts from and to the user.
        assertEquals(0, masterFind("SocialPost", new JSONObject().put("$or", new JSONArray()
                .put(new JSONObject().put("fromUserInfo", mine)).put(new JSONObject().put("toUserInfo", mine)))).length());
        for (String className : new String[] {"UnreadEvent", "PackRequest", "PlayInvite", "FriendMatch"}) {
            assertEquals(className, 0, rows(className, "from", mine).length() + rows(className, "to", mine).length());
        }
        assertEquals(0, rows("BlockedUsers", "blockedTo", me.userInfo.getObjectId()).length());
        for (String relation : new String[] {"followerUsers", "blockedUsers"}) {
            // No UserInfo may still hold the user in either relation, and none may hold the user's
            // dog in myPacks.
            assertEquals(relation, 0, rows("UserInfo", relation, mine).length());
        }
        assertEquals(0, rows("UserInfo", "myPacks", pointer("DogInfo", me.dog.getObjectId())).length());
        JSONObject likes = rows("SocialPost", "objectId", liked.getObjectId()).getJSONObject(0);
        assertEquals("[\"someone\"]", likes.getJSONArray("likedBy").toString());
        assertEquals(1, likes.getInt("likeCount"));
        assertFalse(rows("_Installation", "objectId", installation.getObjectId()).getJSONObject(0).has("userPointer"));
        assertEquals(1, rows("UnreadEvent", "objectId", keep.getObjectId()).length());
        assertEquals(1, rows("UserInfo", "objectId", other.userInfo.getObjectId()).length());
    }

    @Test
    public void noOneDeletesAnotherUsersAccount() throws Exception {
        Owner other = ownerAt("Bob", "Fido", somewhere());
        loginAs(ownerAt("Ann", "Rex", somewhere()));
        try {
            // fail throws an AssertionError, not a ParseException, so the catch does not swallow
            // it. Only a refusal with OPERATION_FORBIDDEN passes.
            ParseCloud.callFunction("deleteUser", Collections.singletonMap("id", other.user.getObjectId()));
            fail("deleted another user's account");
        } catch (ParseException e) {
            assertEquals(ParseException.OPERATION_FORBIDDEN, e.getCode());
        }
        // Both of the other user's rows must still exist.
        assertEquals(1, rows("_User", "objectId", other.user.getObjectId()).length());
        assertEquals(1, rows("UserInfo", "objectId", other.userInfo.getObjectId()).length());
    }

    /** A tap on a view ButterKnife binds: its click guard lets the next tap through once the main looper has run. */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** A row saved by the logged-in user, from key/value pairs. */
    static ParseObject save(String className, Object... keyValues) throws ParseException {
        ParseObject object = new ParseObject(className);
        // Keys and values alternate, so save("Deal", "title", t) puts title = t. An odd count
        // throws at keyValues[i + 1], and a key that is not a String throws a ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            object.put((String) keyValues[i], keyValues[i + 1]);
        }
        object.save();
        return object;
    }
}
