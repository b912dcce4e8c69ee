/*
 * Checks messaging end to end: one-to-one and group chats, the inbox and older inbox, wags,
 * server-side refusals, push banners and announcements, and the password-guarded mass-push form.
 * Tests write UnreadEvent rows directly with message() to stand for what another user sent, then
 * open activities with open() and let them load. They assert on rendered rows, on UnreadEvent rows
 * read back with messagesFrom(), and on PushLog rows read with pushesTo(). Server-side effects are
 * asynchronous, so each test waits on server checks before asserting. makeAdmin and masterWrite
 * talk to the server's REST interface directly to set up the admin role.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralmeria.model.Broadcast;
import com.ralmeria.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inbox, the chats, announcements, pushes and in-app banners, the admin mass push. */
public class MessagingTest extends AppTestCase {

    /** A chat message as ChatActivity saves it. */
    static ParseObject message(Owner from, Owner to, String text) throws Exception {
        // Read is false so the row counts as new for the recipient until something marks it. The
        // from and to fields point at UserInfo objects, while fromDog points at the sender's dog.
        ParseObject event = new ParseObject("UnreadEvent");
        event.put("event", "BHALERT_TYPE_MESSAGE");
        event.put("message", text);
        event.put("from", from.userInfo);
        event.put("fromDog", from.dog);
        event.put("to", to.userInfo);
        event.put("read", false);
        event.save();
        return event;
    }

    /**
     * Oldest first, so index 0 is the first thing sent. Including image lets a photo message's
     * ImageFile be read without a separate fetch.
     */
    static List<ParseObject> messagesFrom(Owner from) throws Exception {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("UnreadEvent");
        query.whereEqualTo("from", from.userInfo);
        query.include("image");
        query.orderByAscending("createdAt");
        return query.find();
    }

    /**
     * The title shows the partner's dog name and send becomes enabled only once the chat has
     * loaded its partner. Sending before that would act on an unloaded chat.
     */
    static ChatActivity openChat(Owner with, String title) {
        ChatActivity chat = open(ChatActivity.class, ChatActivity.getIntent(app(), with.userInfo.getObjectId()));
        waitFor("the chat", () -> title.equals(((TextView) chat.findViewById(R.id.title_tv)).getText().toString())
                && chat.findViewById(R.id.send_btn).isEnabled());
        return chat;
    }

    /**
     * Matches PushLog rows whose to pointer is this owner's UserInfo. The array length is the
     * number of pushes sent to that owner.
     */
    static JSONArray pushesTo(Owner owner) throws Exception {
        return masterFind("PushLog", new JSONObject().put("to", pointer("UserInfo", owner.userInfo.getObjectId())));
    }

    @Test
    public void sendsTextAndPhotoWithAPushToTheRecipient() throws Exception {
        Owner bob = newOwner("Bob", "Rex", 41.88, -87.63);
        Owner ann = newOwner("Ann", "Bella", 41.88, -87.63);
        loginAs(ann);
        ChatActivity chat = openChat(bob, "Rex");

        ((EditText) chat.findViewById(R.id.chat_activity_message_edit_text)).setText("Park at 5?");
        chat.findViewById(R.id.send_btn).performClick();
        // Waits for the push rather than the saved message, because the push is the last step of a
        // send.
        waitFor("the text push", server(() -> pushesTo(bob).length() == 1));

        // The photo button opens a selector dialog, and its library button starts an activity for
        // result. The test writes a PNG to the cache and answers that request with the file's Uri,
        // as a picker would.
        chat.findViewById(R.id.chat_activity_photo_button).performClick();
        Dialog selector = ShadowDialog.getLatestDialog();
        selector.findViewById(R.id.dogprofile_btn_upload_library).performClick();
        File photo = new File(app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(PNG);
        }
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        waitFor("the photo push", server(() -> pushesTo(bob).length() == 2));

        List<ParseObject> sent = messagesFrom(ann);
        assertEquals(2, sent.size());
        assertEquals("Park at 5?", sent.get(0).getString("message"));
        assertEquals(bob.userInfo.getObjectId(), sent.get(0).getParseObject("to").getObjectId());
        assertEquals(ann.dog.getObjectId(), sent.get(0).getParseObject("fromDog").getObjectId());
        assertNotNull(sent.get(1).getParseObject("image").getParseFile("ImageFile"));

        // The photo was sent second yet is read at index 0, so the push log comes back newest
        // first.
        JSONArray pushes = pushesTo(bob);
        JSONObject photoPush = pushes.getJSONObject(0).getJSONObject("data");
        JSONObject textPush = pushes.getJSONObject(1).getJSONObject("data");
        assertEquals("Bella has sent you a message.", textPush.getString("alert"));
        assertEquals("CHAT", textPush.getString("pushType"));
        assertEquals(sent.get(0).getObjectId(), textPush.getString("requestId"));
        assertEquals("Bella has sent you a photo.", photoPush.getString("alert"));
    }

    /**
     * After the partner's new message is written, a CHAT push must make the open chat reload. The
     * split counts occurrences: "a On my way b" splits into two parts, giving one. The -1 limit
     * keeps trailing empty parts, so a match at the very end still counts. Exactly one means the
     * reload did not duplicate the local message.
     */
    @Test
    public void showsTheConversationAndReloadsItOnAPush() throws Exception {
        Owner bob = newOwner("Bob", "Rex", 41.88, -87.63);
        Owner ann = newOwner("Ann", "Bella", 41.88, -87.63);
        message(ann, bob, "Hello Rex");
        loginAs(bob);
        ChatActivity chat = openChat(ann, "Bella");
        waitFor("the first message", () -> textOf(chat.findViewById(R.id.chat_activity_messages_list_view)).contains("Hello Rex"));

        ((EditText) chat.findViewById(R.id.chat_activity_message_edit_text)).setText("On my way");
        chat.findViewById(R.id.send_btn).performClick();
        waitFor("the sent message", server(() -> pushesTo(ann).length() == 1));
        message(ann, bob, "See you at the park");
        deliverPush(chat, new JSONObject().put("pushType", "CHAT"));
        waitFor("the pushed message", () -> textOf(chat.findViewById(R.id.chat_activity_messages_list_view)).contains("See you at the park"));
        assertEquals("my own message once", 1, textOf(chat.findViewById(R.id.chat_activity_messages_list_view)).split("On my way", -1).length - 1);
        waitFor("the messages read", server(() -> messagesFrom(ann).stream().allMatch(m -> m.getBoolean("read"))));
    }

    /**
     * With messagingClosed set, a sender whose pack lacks the recipient's dog gets the refusal
     * dialog. The idle gives any stray save or push time to appear before asserting there is none.
     * Adding the dog to the sender's myPacks relation and opening a fresh chat then lets the same
     * text go through.
     */
    @Test
    public void closedMessagingRefusesNonPackMembers() throws Exception {
        Owner bob = newOwner("Bob", "Rex", 41.88, -87.63);
        bob.userInfo.put("messagingClosed", true);
        bob.userInfo.save();
        Owner ann = newOwner("Ann", "Bella", 41.88, -87.63);
        loginAs(ann);
        ChatActivity chat = openChat(bob, "Rex");
        ((EditText) chat.findViewById(R.id.chat_activity_message_edit_text)).setText("Hi");
        chat.findViewById(R.id.send_btn).performClick();
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app().getString(R.string.This_user_only_accepts)));
        idle(500);
        assertTrue(messagesFrom(ann).isEmpty());
        assertFalse(pushesTo(bob).length() > 0);

        // Bob's dog in Ann's pack: she may message him.
        ann.userInfo.getRelation("myPacks").add(bob.dog);
        ann.userInfo.save();
        ChatActivity packChat = openChat(bob, "Rex");
        // Extra time for the new chat's background work to settle before the send.
        idle(1000);
        ((EditText) packChat.findViewById(R.id.chat_activity_message_edit_text)).setText("Hi");
        packChat.findViewById(R.id.send_btn).performClick();
        waitFor("the message", server(() -> pushesTo(bob).length() == 1));
    }

    /**
     * The group's admin is the other owner, so the title shows that owner's dog and the reply's
     * push goes to that owner. The message written by message() must appear in the group's list.
     */
    @Test
    public void groupChatLoadsAndSendsTheMessagesOfAChatGroup() throws Exception {
        Owner bob = newOwner("Bob", "Rex", 41.88, -87.63);
        Owner ann = newOwner("Ann", "Bella", 41.88, -87.63);
        message(bob, ann, "Welcome to the group");
        ParseObject group = new ParseObject("ChatGroup");
        group.put("admin", bob.userInfo);
        group.save();
        loginAs(ann);

        NGroupChatActivity chat = open(NGroupChatActivity.class, NGroupChatActivity.getIntent(app(), group.getObjectId()));
        waitFor("the group's messages", () -> textOf(chat.findViewById(R.id.message_lv)).contains("Welcome to the group")
                && "Rex".equals(((TextView) chat.findViewById(R.id.title_tv)).getText().toString()));
        ((EditText) chat.findViewById(R.id.message_et)).setText("Thanks!");
        chat.findViewById(R.id.send_btn).performClick();
        waitFor("the push", server(() -> pushesTo(bob).length() == 1));
        assertEquals("Thanks!", messagesFrom(ann).get(0).getString("message"));
        assertEquals("Bella has sent you a message.", pushesTo(bob).getJSONObject(0).getJSONObject("data").getString("alert"));
    }

    /**
     * Opening with member ids must create a ChatGroup whose admin is the current user and whose
     * members are both ids. The title comes from the first member's dog.
     */
    @Test
    public void groupChatOpenedWithMembersMakesTheGroupAndSendsToTheFirstMember() throws Exception {
        Owner bob = newOwner("Bob", "Rex", 41.88, -87.63);
        Owner carl = newOwner("Carl", "Max", 41.88, -87.63);
        Owner ann = newOwner("Ann", "Bella", 41.88, -87.63);
        loginAs(ann);

        NGroupChatActivity chat = open(NGroupChatActivity.class, NGroupChatActivity.getIntent(app(),
                new String[] {bob.userInfo.getObjectId(), carl.userInfo.getObjectId()}));
        waitFor("the group", () -> chat.findViewById(R.id.send_btn).isEnabled()
                && "Rex".equals(((TextView) chat.findViewById(R.id.title_tv)).getText().toString()));
        ParseObject group = ParseQuery.getQuery("ChatGroup").whereEqualTo("admin", ann.userInfo).getFirst();
        assertEquals(2, group.getList("members").size());
        for (String text : new String[] {"Hi all", "Walk at six?"}) {
            ((EditText) chat.findViewById(R.id.message_et)).setText(text);
            chat.findViewById(R.id.send_btn).performClick();
            // Waits for send to re-enable between texts so the second is not clicked while the
            // first is still going out.
            waitFor("the send", () -> chat.findViewById(R.id.send_btn).isEnabled());
        }
        waitFor("the pushes", server(() -> pushesTo(bob).length() == 2));
        // Both texts land as UnreadEvents addressed to the first member, with one push each.
        assertEquals(2, ParseQuery.getQuery("UnreadEvent").whereEqualTo("to", bob.userInfo).count());
        assertTrue(textOf(chat.findViewById(R.id.message_lv)).contains("Walk at six?"));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, so the activity's first load has begun on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Builds each row fresh through the adapter with no recycled view and picks the first whose
     * text contains the given string. A long press calls the list's long-click listener directly,
     * and both paths pass the position as the id. Throws if no row matches.
     */
    static void tapRow(ListView list, String text, boolean longPress) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (textOf(row).contains(text)) {
                if (longPress) {
                    list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
                } else {
                    list.performItemClick(row, i, i);
                }
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * One message goes each way, yet the inbox must show a single conversation row with the
     * partner's dog, the latest incoming text and a NEW mark. Opening the inbox marks the incoming
     * message read, but the outgoing one stays unread for its recipient. Tapping the row must
     * start ChatActivity with the partner's UserInfo id as the user_info_key extra.
     */
    @Test
    public void inboxListsConversationsMarksThemReadAndOpensTheChat() throws Exception {
        Owner bob = newOwner("Bob", "Rex", 41.88, -87.63);
        Owner ann = newOwner("Ann", "Bella", 41.88, -87.63);
        ParseObject mine = message(ann, bob, "Walk?");
        ParseObject unread = message(bob, ann, "Walk tomorrow?");
        loginAs(ann);

        MessagesActivity inbox = open(MessagesActivity.class, MessagesActivity.getIntent(app()));
        ListView list = inbox.findViewById(R.id.generic_lv);
        waitFor("the conversation", () -> list.getAdapter().getCount() == 1);
        String row = textOf(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("Rex") && row.contains("Walk tomorrow?") && row.contains("NEW"));
        waitFor("the row read", server(() -> ParseQuery.getQuery("UnreadEvent").get(unread.getObjectId()).getBoolean("read")));
        assertFalse("what I sent stays unread for Bob", ParseQuery.getQuery("UnreadEvent").get(mine.getObjectId()).getBoolean("read"));

        tapRow(list, "Rex", false);
        Intent chat = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.userInfo.getObjectId(), chat.getStringExtra("user_info_key"));
    }

    /**
     * Confirming the delete dialog removes the messages in both directions with that partner. The
     * third owner's conversation is untouched. The inbox finishes and restarts itself to show the
     * result.
     */
    @Test
    public void deletingAConversationCleansItOnTheServer() throws Exception {
        Owner bob = newOwner("Bob", "Rex", 41.88, -87.63);
        Owner carl = newOwner("Carl", "Max", 41.88, -87.63);
        Owner ann = newOwner("Ann", "Bella", 41.88, -87.63);
        message(ann, bob, "Hi Rex");
        message(bob, ann, "Hi Bella");
        message(carl, ann, "Hello from Max");
        loginAs(ann);

        MessagesActivity inbox = open(MessagesActivity.class, MessagesActivity.getIntent(app()));
        ListView list = inbox.findViewById(R.id.generic_lv);
        waitFor("the conversations", () -> list.getAdapter().getCount() == 2);
        tapRow(list, "Rex", true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Message!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor("the inbox reopened", () -> inbox.isFinishing());
        assertEquals(MessagesActivity.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
        assertTrue(messagesFrom(ann).isEmpty());
        assertTrue(messagesFrom(bob).isEmpty());
        assertEquals(1, messagesFrom(carl).size());
    }

    @Test
    public void olderInboxShowsTheConversationWithTheSendersDogs() throws Exception {
        Owner bob = newOwner("Bob", "Rex", 41.88, -87.63);
        Owner ann = newOwner("Ann", "Bella", 41.88, -87.63);
        message(bob, ann, "Walk tomorrow?");
        loginAs(ann);

        NMessagesActivity inbox = open(NMessagesActivity.class, NMessagesActivity.getIntent(app()));
        StickyListHeadersListView list = inbox.findViewById(R.id.generic_slhlv);
        // The sticky-header list has no adapter until its data arrives, hence the null check. Rows
        // are built against the wrapped plain list.
        waitFor("the conversation", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list.getWrappedList());
        // The dog's name fills in after the row is built, so the test waits on the row itself.
        waitFor("the dog's name", () -> textOf(row).contains("Rex"));
        assertTrue(textOf(row).contains("Walk tomorrow?"));
    }

    /**
     * Opening the wags screen must mark the wag read but leave a plain message from the same
     * sender unread, so marking is limited to wag events.
     */
    @Test
    public void wagsInboxMarksMyWagsRead() throws Exception {
        Owner bob = newOwner("Bob", "Rex", 41.88, -87.63);
        Owner ann = newOwner("Ann", "Bella", 41.88, -87.63);
        ParseObject wag = new ParseObject("UnreadEvent");
        wag.put("event", "BHALERT_TYPE_WAG");
        wag.put("from", bob.userInfo);
        wag.put("to", ann.userInfo);
        wag.put("read", false);
        wag.save();
        ParseObject unreadMessage = message(bob, ann, "Still unread");
        loginAs(ann);

        open(WagsActivity.class, WagsActivity.getIntent(app()));
        waitFor("the wag read", server(() -> ParseQuery.getQuery("UnreadEvent").get(wag.getObjectId()).getBoolean("read")));
        assertFalse(ParseQuery.getQuery("UnreadEvent").get(unreadMessage.getObjectId()).getBoolean("read"));
    }

    /**
     * A third owner, who is neither party nor admin, calls the three protected functions. Each
     * must fail as forbidden, and the private message must remain, still unread. markRead is given
     * the _User id, while cleanChats takes UserInfo ids.
     */
    @Test
    public void serverRefusesStrangersAndNonAdmins() throws Exception {
        Owner bob = newOwner("Bob", "Rex", 41.88, -87.63);
        Owner ann = newOwner("Ann", "Bella", 41.88, -87.63);
        message(bob, ann, "Private");
        Owner eve = newOwner("Eve", "Spy", 41.88, -87.63);
        loginAs(eve);

        assertRefused("cleanChats", "senderUserObjectId", bob.userInfo.getObjectId(), "receiverUserObjectId", ann.userInfo.getObjectId());
        assertRefused("markRead", "userObjectId", ann.user.getObjectId(), "event", "BHALERT_TYPE_MESSAGE");
        assertRefused("sendMassPush", "alert", "Hi", "message", "Everyone");
        assertEquals(1, messagesFrom(bob).size());
        assertFalse(messagesFrom(bob).get(0).getBoolean("read"));
    }

    /**
     * Params alternate name and value, so ("a", "1", "b", "2") becomes {a=1, b=2}. The count must
     * be even or the loop reads past the end. The AssertionError for a call that succeeds is not a
     * ParseException, so it escapes the catch and fails the test.
     */
    static void assertRefused(String function, String... params) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        try {
            ParseCloud.callFunction(function, map);
            throw new AssertionError(function + " was not refused");
        } catch (ParseException e) {
            assertEquals(function, ParseException.OPERATION_FORBIDDEN, e.getCode());
        }
    }

    static void deliverPush(Activity screen, JSONObject data) {
        // Sends the broadcast the Parse push receiver listens for, with the payload as a JSON
        // string under com.parse.Data. The short idle lets registered receivers run before the
        // caller asserts.
        screen.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", data.toString()));
        idle(100);
    }

    /**
     * The payload is the one the server actually logged for the recipient, delivered to the
     * recipient's open inbox. The banner shows the alert text followed by a newline. A chat push
     * must not be stored as a pending announcement.
     */
    @Test
    public void aChatPushShowsAsABannerOnTheRecipientsScreen() throws Exception {
        Owner bob = newOwner("Bob", "Rex", 41.88, -87.63);
        Owner ann = newOwner("Ann", "Bella", 41.88, -87.63);
        loginAs(ann);
        ChatActivity chat = openChat(bob, "Rex");
        ((EditText) chat.findViewById(R.id.chat_activity_message_edit_text)).setText("Hi");
        chat.findViewById(R.id.send_btn).performClick();
        waitFor("the push", server(() -> pushesTo(bob).length() == 1));

        loginAs(bob);
        MessagesActivity inbox = open(MessagesActivity.class, MessagesActivity.getIntent(app()));
        deliverPush(inbox, pushesTo(bob).getJSONObject(0).getJSONObject("data"));
        View panel = inbox.findViewById(R.id.push_notification_panel);
        assertTrue(panel.isShown());
        assertEquals("Bella has sent you a message.\n", textOf(panel));
        assertTrue(Broadcast.getPendingBroadcasts(app()).isEmpty());
    }

    /**
     * A push with alert and message but no pushType is treated as an announcement: it is
     * banner-shown, counted unread, and listed in a freshly opened inbox. Opening it shows alert,
     * message and today's date as full month name, two-digit day and four-digit year. Reading it
     * brings the unread count back to zero.
     */
    @Test
    public void anAnnouncementPushIsKeptAndReadFromTheInbox() throws Exception {
        Owner ann = newOwner("Ann", "Bella", 41.88, -87.63);
        loginAs(ann);
        MessagesActivity inbox = open(MessagesActivity.class, MessagesActivity.getIntent(app()));
        deliverPush(inbox, new JSONObject().put("alert", "RalmeRia Team").put("message", "Dog show on Sunday"));
        assertEquals("RalmeRia Team\n", textOf(inbox.findViewById(R.id.push_notification_panel)));
        assertEquals(1, Preferences.getBroadcastUnreadCount(app()));

        MessagesActivity reopened = open(MessagesActivity.class, MessagesActivity.getIntent(app()));
        ListView list = reopened.findViewById(R.id.generic_lv);
        waitFor("the announcement", () -> list.getAdapter().getCount() == 1);
        tapRow(list, "Dog show on Sunday", false);
        NBroadcastsActivity announcement = open(NBroadcastsActivity.class, shadowOf(reopened).getNextStartedActivity());
        String screen = textOf(announcement.getWindow().getDecorView());
        assertTrue(screen, screen.contains("RalmeRia Team") && screen.contains("Dog show on Sunday")
                && screen.contains(new SimpleDateFormat("MMMM dd, yyyy").format(new Date())));
        assertEquals(0, Preferences.getBroadcastUnreadCount(app()));
    }

    static NPushActivity openPushForm() {
        // The form raises its password dialog as soon as it opens. The dialog is left showing for
        // the caller.
        NPushActivity form = open(NPushActivity.class, NPushActivity.getIntent(app()));
        assertEquals("Password!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        return form;
    }

    static void fill(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void massPushGoesToTheUsersTheFiltersSelect() throws Exception {
        // A city name unique to this run keeps owners from other tests out of the city filter.
        String city = "Town" + System.nanoTime();
        Owner dee = newOwner("Dee", "Lucy", 41.88, -87.63);
        Owner eve = newOwner("Eve", "Max", 41.88, -87.63);
        // This owner is placed far from the geo filter's centre, so that filter must exclude them.
        Owner fay = newOwner("Fay", "Daisy", 30.25, -97.75);
        for (Owner owner : new Owner[]{dee, eve, fay}) {
            owner.userInfo.put("city", city);
            // Only one owner is male, so the female filter must drop that owner.
            owner.userInfo.put("male", owner == eve);
            owner.userInfo.save();
        }
        // The admin's city is never set to the test city, so the admin is not a recipient.
        Owner admin = newOwner("Ada", "Boss", 41.88, -87.63);
        makeAdmin(admin);
        loginAs(admin);

        // The test begins behind the password dialog, which stays as written.
        NPushActivity form = openPushForm();
        fill(form, R.id.alert_et, "RalmeRia Team");
        fill(form, R.id.message_et, "Dog show on Sunday");
        for (int id : new int[]{R.id.first_name_et, R.id.last_name_et, R.id.relationship_et, R.id.state_et, R.id.zip_et}) {
            fill(form, id, "");
        }
        fill(form, R.id.age_et, "18-90");
        fill(form, R.id.gender_et, "female");
        fill(form, R.id.city_et, city);
        fill(form, R.id.geo_location_et, "41.88,-87.63,10");
        fill(form, R.id.online_et, "true");
        form.findViewById(R.id.send_push_btn).performClick();

        // Exactly one owner passes every filter. The pushed data must hold only the alert and the
        // message.
        waitFor("the push sent", () -> "Push notifications sent successfully.".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray pushes = pushesTo(dee);
        assertEquals(1, pushes.length());
        assertEquals("{\"alert\":\"RalmeRia Team\",\"message\":\"Dog show on Sunday\"}", pushes.getJSONObject(0).getJSONObject("data").toString());
        assertEquals(0, pushesTo(eve).length());
        assertEquals(0, pushesTo(fay).length());
    }

    /**
     * An empty alert raises a dialog. An age range that is not two numbers shows a toast and sends
     * nothing. A second form answered with a wrong password shows a toast and finishes the form.
     */
    @Test
    public void pushFormRefusesAWrongPasswordAndAnEmptyAlert() throws Exception {
        loginAs(newOwner("Ada", "Boss", 41.88, -87.63));
        NPushActivity form = openPushForm();
        fill(form, R.id.alert_et, "");
        form.findViewById(R.id.send_push_btn).performClick();
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Alert is empty."));
        idle(100);
        fill(form, R.id.alert_et, "Hi");
        fill(form, R.id.message_et, "Hello");
        fill(form, R.id.age_et, "18-abc");
        form.findViewById(R.id.send_push_btn).performClick();
        idle(1000);
        assertEquals("nothing sent", "Invalid age range", ShadowToast.getTextOfLatestToast());

        NPushActivity second = openPushForm();
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(password).getView()).setText("guess");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("Password is not correct. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(second.isFinishing());
    }

    /** Puts the owner's _User in the admin role (made with the master key, as an operator would). */
    static void makeAdmin(Owner owner) throws Exception {
        // An AddRelation operation that adds the owner's _User pointer to the role's users
        // relation.
        JSONObject users = new JSONObject().put("users", new JSONObject().put("__op", "AddRelation")
                .put("objects", new JSONArray().put(pointer("_User", owner.user.getObjectId()))));
        JSONArray roles = masterFind("_Role", new JSONObject().put("name", "admin"));
        // If no admin role exists yet, it is created with that relation, its name and public read
        // access. Otherwise the existing role is updated with a PUT by its objectId.
        if (roles.length() == 0) {
            masterWrite("POST", "roles", users.put("name", "admin").put("ACL", new JSONObject().put("*", new JSONObject().put("read", true))));
        } else {
            masterWrite("PUT", "roles/" + roles.getJSONObject(0).getString("objectId"), users);
        }
    }

    static void masterWrite(String method, String path, JSONObject body) throws Exception {
        // The path is appended to the configured server URL, so paths such as "roles" must not
        // start with a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(app().getString(R.string.parse_server_url) + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("X-Parse-Application-Id", app().getString(R.string.parse_app_id));
        // Uses the MASTER_KEY environment variable when set, otherwise a built-in default.
        String masterKey = System.getenv("MASTER_KEY");
        connection.setRequestProperty("X-Parse-Master-Key", masterKey == null ? "ralmeria-master-key" : masterKey);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // Reading the response code sends the request. A POST must answer 201 Created and a PUT
        // 200. The request body is the failure message, to show what was sent.
        assertEquals(body.toString(), method.equals("POST") ? 201 : 200, connection.getResponseCode());
    }
}
