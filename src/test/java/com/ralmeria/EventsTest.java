/*
 * Drives the Events tab end to end against the Parse server: each test makes owners at a random
 * spot in the south, creates events through the createEvent cloud function or through the create
 * screen, then works the real fragment and activities under Robolectric. Results are checked on
 * screen, in the stored Event rows, in PushLog rows read with the master key, and through cloud
 * calls that must be refused. Every tap runs the main looper, and every check that depends on the
 * server polls with waitFor, because Parse delivers its answers on that looper. Screens are
 * chained with next and returnResult, which read the intents the previous activity started, so the
 * tap that starts a screen must come first. The Parse session is global, so the last loginAs
 * decides whose rights later cloud calls and screens use.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.parse.ParseCloud;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralmeria.adapter.EventAdapter;
import com.ralmeria.home.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events: browse and RSVP, detail, create/edit, invite, attendees, cancel, from the Home screen's Events tab. */
public class EventsTest extends AppTestCase {

    /** Each test's people live at their own place (south, away from other tests' people), so that "nearby" lists hold
     *  only the test's events. */
    private final double lat = -10 - Math.random() * 40, lng = Math.random() * 340 - 170;

    /**
     * Math.random() / 100 is below 0.01 degrees, so every owner of one test sits within that
     * distance of the test's lat/lng, where params also places the events.
     */
    private Owner owner(String name, String dog) throws Exception {
        Owner owner = newOwner(name, dog, lat + Math.random() / 100, lng + Math.random() / 100);
        owner.userInfo.put("isOnlineBlocked", false); // as the app's log-in sets it (Home's nearby list reads it)
        // newOwner already saved userInfo, so this second save is what sends the flag to the
        // server; the put alone changes only the local copy.
        owner.userInfo.save();
        return owner;
    }

    /** An event made by its host through the app's own createEvent call; returns its id. */
    private String event(Owner host, String name, boolean isPublic, Integer limit, String... invitees) throws Exception {
        // The cloud function runs in the current session, so the host must be logged in. The host
        // stays logged in afterwards, which is why tests log their guest in after calling this.
        loginAs(host);
        Map<?, ?> result = ParseCloud.callFunction("createEvent", params(host, name, isPublic, limit, invitees));
        return (String) result.get("eventId");
    }

    /** The params the create screen sends: in person, tomorrow, at this test's place, with a photo. */
    private Map<String, Object> params(Owner host, String name, boolean isPublic, Integer limit, String... invitees) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("userInfoId", host.userInfo.getObjectId());
        params.put("name", name);
        params.put("isOnline", false);
        params.put("isPublic", isPublic);
        params.put("descriptionText", "Bring a ball");
        // Start is 26 h and end 28 h after now, giving a two-hour event that is always in the
        // future; called at 09:00, it runs from 11:00 to 13:00 the next day.
        params.put("start", new Date(System.currentTimeMillis() + 26 * 3600 * 1000L));
        params.put("end", new Date(System.currentTimeMillis() + 28 * 3600 * 1000L));
        params.put("address", "1 Park Lane");
        params.put("latitude", lat);
        params.put("longitude", lng);
        params.put("pointOfIntrestId", "");
        // The photo is saved before it goes into the params.
        ParseFile photo = new ParseFile("photo.png", PNG);
        photo.save();
        params.put("image", photo);
        // With no limit the key is left out entirely rather than sent as null.
        if (limit != null) {
            params.put("attendeeLimit", limit);
        }
        // With no invitees this sends an empty list.
        params.put("userInfoIds", Arrays.asList(invitees));
        return params;
    }

    /** Asserts that the server refuses the call. */
    private static void refused(String function, Map<String, Object> params) {
        // Only a ParseException counts as a refusal; a normal return falls through to the
        // AssertionError below.
        try {
            ParseCloud.callFunction(function, params);
        } catch (com.parse.ParseException e) {
            return;
        }
        throw new AssertionError(function + " was not refused");
    }

    /** The event as the server keeps it now (null once deleted). */
    private static ParseObject stored(String eventId) throws Exception {
        // A find on objectId is used so that a deleted event gives an empty list and a null result
        // instead of an exception.
        List<ParseObject> events = ParseQuery.getQuery("Event").whereEqualTo("objectId", eventId).find();
        return events.isEmpty() ? null : events.get(0);
    }

    /**
     * Wraps checked exceptions so the counter can be read inside waitFor lambdas, which cannot
     * throw them.
     */
    private static int count(String eventId, String counter) {
        try {
            return stored(eventId).getInt(counter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A tap, then the main looper runs (ButterKnife takes the next click only after that). */
    private static void tap(View view) {
        // performClick returns true only when a click listener handled the tap, so a tap on an
        // inert view fails here.
        assertTrue(view.performClick());
        idle(20);
    }

    /** The screen the activity started last, set up. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // The shadow hands out the next started intent and consumes it, so each call matches one
        // started screen; if nothing was started, getComponent fails on null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new screen is built from the captured intent, so it gets the extras the previous
        // screen put in; setup takes it to the resumed state.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished screen's result back to the one that started it for a result. */
    private static void returnResult(Activity from, Activity to) {
        // Takes the intent `to` started for a result and feeds back `from`'s result code and data,
        // which makes `to` run onActivityResult; the idle gives any server work that result starts
        // time to begin.
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle(100);
    }

    private static String screen(Activity activity) {
        return textOf(activity.getWindow().getDecorView());
    }

    /** Taps the OK button of the latest OK dialog after checking its message. */
    private static void okDialog(String message) {
        // Dialogs appear only after server answers, so this polls until the latest dialog is
        // showing and its text contains the message.
        waitFor("the dialog \"" + message + "\"", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        // Works only for the app's own OK dialogs, whose button carries this id.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_setting_btn_ok));
        idle(100);
    }

    /** A picture file as the gallery hands it back. */
    private static Uri picture() throws Exception {
        // A temp file holding the PNG bytes, handed back as a file Uri like a gallery pick.
        File file = File.createTempFile("event", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        return Uri.fromFile(file);
    }

    /** Home, then the Events tab; returns the tab's fragment once its list has loaded. */
    private Fragment eventsTab() {
        // "tab4" is the tag of the Events tab; the idle lets the tab switch commit before the
        // fragment is looked up by the same tag.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.getIntent(app())).setup().get();
        home.getTabHost().setCurrentTabByTag("tab4");
        idle(100);
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag("tab4");
        // The fragment exists before its view does, so both the view and the end of loading are
        // awaited.
        waitFor("the events list", () -> tab.getView() != null && !loading(tab));
        return tab;
    }

    /** The tab's own progress bar (the list's footer has one of the same id) is up while the list and its RSVPs load. */
    private static boolean loading(Fragment tab) {
        // The tab's own progress bar is taken to be the last child of list_rl; a layout that puts
        // another child last would make this test something else.
        ViewGroup list = tab.getView().findViewById(R.id.list_rl);
        return list.getChildAt(list.getChildCount() - 1).getVisibility() == View.VISIBLE;
    }

    /** The row of the events list that shows the name, once every row knows its RSVPs (rows take taps only then). */
    private static View row(Fragment tab, String name) {
        // Reads the adapter's data first: an attendee count of 0 on any child event is taken as
        // not loaded yet, so the wait goes on until every event has a non-zero count.
        ExpandableListView list = tab.getView().findViewById(R.id.generic_elv);
        EventAdapter events = (EventAdapter) list.getExpandableListAdapter();
        View[] row = {null};
        waitFor(name + " in the list", () -> {
            for (int g = 0; g < events.getGroupCount(); g++) {
                for (int c = 0; c < events.getChildrenCount(g); c++) {
                    if (events.getAttendeeCount(events.getChild(g, c)) == 0) {
                        return false;
                    }
                }
            }
            // Then scans only the rows the list has rendered; if several match, the last one is
            // kept.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (textOf(list.getChildAt(i)).contains(name)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Makes the friend's dog part of the owner's pack (UserInfo.myPacks), as an accepted pack request leaves it. */
    private static void pack(Owner owner, Owner friend) throws Exception {
        // The save runs in the owner's session, and the owner stays logged in afterwards, so a
        // later eventsTab or detail screen opens as this owner.
        loginAs(owner);
        owner.userInfo.getRelation("myPacks").add(friend.dog);
        owner.userInfo.save();
    }

    /** Sets a date picker of the create screen and confirms it. */
    private static void pickDate(Activity screen, int viewId, Calendar day) {
        // The tap opens the picker; the date is set on the dialog and confirmed with its positive
        // button so the screen's own listener receives it. Calendar.MONTH is zero-based, as
        // updateDate expects.
        tap(screen.findViewById(viewId));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void pickTime(Activity screen, int viewId, int hour) {
        tap(screen.findViewById(viewId));
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Minutes are always 0, so times are whole hours.
        dialog.updateTime(hour, 0);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Fills the create form: a gallery photo, in person, name, limit, description, tomorrow 10:00-12:00. */
    private static void fillForm(NCreateEventActivity create, String name) throws Exception {
        // The photo button opens a dialog whose library button starts the gallery for a result;
        // the result is faked with a picture Uri, and the wait ends when the screen shows its
        // change-photo label.
        tap(create.findViewById(R.id.upload_photo_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dogprofile_btn_upload_library));
        Intent gallery = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture()));
        waitFor("the photo", () -> create.findViewById(R.id.change_photo_tv).isShown());
        ((Spinner) create.findViewById(R.id.event_type_spnr)).setSelection(2);
        ((EditText) create.findViewById(R.id.name_et)).setText(name);
        ((EditText) create.findViewById(R.id.limit_et)).setText("8");
        ((EditText) create.findViewById(R.id.description_et)).setText("Meet at the gate");
        // Start 10:00 and end 12:00 on the same day tomorrow, so the form passes the time checks
        // that createFormRefusesMistakes breaks one by one.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(create, R.id.start_date_tv, tomorrow);
        pickTime(create, R.id.start_time_tv, 10);
        pickDate(create, R.id.end_date_tv, tomorrow);
        pickTime(create, R.id.end_time_tv, 12);
        idle(100);
    }

    @Test
    public void exploreListsNearbyPublicEventsAndAttendsFromTheList() throws Exception {
        // event() logs the host in, so the guest is logged in afterwards and browses as the guest.
        Owner host = owner("Hana", "Rex");
        String eventId = event(host, "Park walk", true, null);
        Owner guest = owner("Gus", "Bo");
        loginAs(guest);

        Fragment tab = eventsTab();
        View row = row(tab, "Park walk");
        assertTrue(textOf(row).contains("1 Park Lane"));
        tap(row.findViewById(R.id.status_iv));
        // The RSVP goes to the server asynchronously, so the stored acceptedCount is polled.
        waitFor("the RSVP", () -> count(eventId, "acceptedCount") == 1);

        ((Spinner) tab.getView().findViewById(R.id.option_spinner)).setSelection(1); // near me: the map (it never renders here)
        // The spinner switch reloads, so both the map being shown and the end of loading are
        // awaited before checking that the list is hidden.
        waitFor("the map", () -> tab.getView().findViewById(R.id.map_rl).isShown() && !loading(tab));
        assertTrue(!tab.getView().findViewById(R.id.list_rl).isShown());
    }

    @Test
    public void aFullEventTakesNoMoreAttendees() throws Exception {
        // With a limit of 2 and one guest accepted through eventAccept, the third person sees
        // "RSVP Full" in the app and is refused by the server, and acceptedCount stays 1.
        Owner host = owner("Hana", "Rex");
        String eventId = event(host, "Small walk", true, 2);
        Owner first = owner("Fay", "Bo");
        loginAs(first);
        Map<String, Object> params = new HashMap<>();
        params.put("userInfoId", first.userInfo.getObjectId());
        params.put("eventId", eventId);
        ParseCloud.callFunction("eventAccept", params);
        Owner late = owner("Lee", "Max");
        loginAs(late);

        Fragment tab = eventsTab();
        tap(row(tab, "Small walk").findViewById(R.id.status_iv));
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("RSVP Full"));

        // The same params are reused, with only the user id changed.
        params.put("userInfoId", late.userInfo.getObjectId());
        refused("eventAccept", params);
        assertEquals(1, count(eventId, "acceptedCount"));
    }

    @Test
    public void myEventsListsInvitedAndAttending() throws Exception {
        // The guest is made first so that its UserInfo id can be passed as the invitee.
        Owner guest = owner("Gus", "Bo");
        Owner host = owner("Hana", "Rex");
        event(host, "Secret picnic", false, null, guest.userInfo.getObjectId());
        loginAs(guest);

        Fragment tab = eventsTab();
        tap(tab.getView().findViewById(R.id.my_event_btn));
        // The guest has not accepted yet, so the attending list shows its empty message; option 2
        // is then expected to list the invitation.
        waitFor("the attending list", () -> textOf(tab.getView()).contains("You are not attending any events."));
        ((Spinner) tab.getView().findViewById(R.id.option_spinner)).setSelection(2);
        tap(row(tab, "Secret picnic").findViewById(R.id.status_iv));
        // Success is judged on the server: exactly one Event must have the guest in its Accepted
        // field.
        waitFor("the RSVP", server(() -> ParseQuery.getQuery("Event").whereEqualTo("Accepted", guest.userInfo).count() == 1));
    }

    @Test
    public void privateEventsStayWithTheirHostAndGuests() throws Exception {
        // An outsider, neither host nor invitee, must not see the private event in explore, must
        // not be able to accept it, and must not be able to edit it; the stored name proves the
        // edit did not land.
        Owner guest = owner("Gus", "Bo");
        Owner host = owner("Hana", "Rex");
        String eventId = event(host, "Secret picnic", false, null, guest.userInfo.getObjectId());
        Owner outsider = owner("Otto", "Max");
        loginAs(outsider);
        Map<String, Object> params = new HashMap<>();
        params.put("userInfoId", outsider.userInfo.getObjectId());
        params.put("type", "explore");
        params.put("sortBy", "date");
        for (Object shown : (List<?>) ParseCloud.callFunction("getEvents", params)) {
            assertTrue(!eventId.equals(((ParseObject) shown).getObjectId()));
        }
        params.put("eventId", eventId);
        refused("eventAccept", params);
        Map<String, Object> edit = params(outsider, "Mine now", true, null);
        edit.put("id", eventId);
        refused("editEvent", edit);
        assertEquals("Secret picnic", stored(eventId).getString("name"));
    }

    @Test
    public void detailShowsTheEventAndAttendsAndUnattends() throws Exception {
        // A limit of 5 is set so that the detail shows "Attendee Limit: 5".
        Owner host = owner("Hana", "Rex");
        String eventId = event(host, "Beach day", true, 5);
        Owner guest = owner("Gus", "Bo");
        loginAs(guest);

        Fragment tab = eventsTab();
        tap(row(tab, "Beach day"));
        // Tapping the row starts the detail screen, which is built from that intent.
        NEventDetailActivity detail = next(tab.getActivity(), NEventDetailActivity.class);
        // The header shows the host's dog and first name joined with "&", so its appearance marks
        // the event as loaded.
        waitFor("the event", () -> screen(detail).contains("Rex & Hana"));
        String shown = screen(detail);
        assertTrue(shown, shown.contains("Beach day") && shown.contains("1 going") && shown.contains("Attendee Limit: 5")
                && shown.contains("1 Park Lane") && shown.contains("Bring a ball"));
        assertEquals(View.GONE, detail.findViewById(R.id.fb_share_tv).getVisibility()); // no Facebook share here
        // Opening the detail records one view on the server.
        waitFor("the view recorded", () -> count(eventId, "viewCount") == 1);

        TextView action = detail.findViewById(R.id.action_tv);
        tap(action);
        // The same action label toggles between ATTEND and DON'T ATTEND, and each toggle is
        // checked against acceptedCount.
        waitFor("attending", () -> "DON'T ATTEND".contentEquals(action.getText()));
        assertEquals(1, count(eventId, "acceptedCount"));
        tap(action);
        waitFor("not attending", () -> "ATTEND".contentEquals(action.getText()));
        assertEquals(0, count(eventId, "acceptedCount"));
    }

    @Test
    public void hostReplacesTheEventPhoto() throws Exception {
        Owner host = owner("Hana", "Rex");
        String eventId = event(host, "Beach day", true, null);
        // The current file name, or "" if the event has no image, is kept so that a changed name
        // proves the upload.
        String before = stored(eventId).has("image") ? stored(eventId).getParseFile("image").getName() : "";
        loginAs(host);
        NEventDetailActivity detail = Robolectric.buildActivity(NEventDetailActivity.class,
                NEventDetailActivity.getIntent(app(), eventId, true, false, 1)).setup().get();
        waitFor("the event", () -> screen(detail).contains("Beach day"));

        // The gallery result is delivered straight to onActivityResult with request code 1,
        // without going through a started intent.
        detail.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picture())); // the gallery's pick
        waitFor("the new photo", server(() -> {
            ParseObject event = stored(eventId);
            return event.has("image") && !event.getParseFile("image").getName().equals(before);
        }));
    }

    @Test
    public void createsAPrivateEventWithAPackFriendInvited() throws Exception {
        // The friend joins the host's pack, and pack leaves the host logged in, so the tab opens
        // as the host.
        Owner friend = owner("Fay", "Bo");
        Owner host = owner("Hana", "Rex");
        pack(host, friend);
        Fragment tab = eventsTab();
        tap(tab.getView().findViewById(R.id.add_event_ll));
        NCreateEventActivity create = next(tab.getActivity(), NCreateEventActivity.class);
        fillForm(create, "Puppy social");

        tap(create.findViewById(R.id.location_tv)); // the place picker hands back the place
        Intent picker = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(LocationPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The place comes back as title, street and coordinates; the title is stored as eventName
        // and the street as address.
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("title", "Lake Park")
                .putExtra("street", "2 Lake Road").putExtra("latitude", lat).putExtra("longitude", lng));
        tap(create.findViewById(R.id.public_switch_iv)); // private
        tap(create.findViewById(R.id.invite_friends_tv));
        NFriendSelectorActivity selector = next(create, NFriendSelectorActivity.class);
        GridView grid = selector.findViewById(R.id.generic_gv);
        // Only the pack friend is offered, so the grid has exactly one cell.
        waitFor("the pack", () -> grid.getChildCount() == 1);
        assertTrue(textOf(grid).contains("Bo & Fay"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        tap(selector.findViewById(R.id.done_btn));
        // The selector's chosen friends go back to the create screen as its activity result.
        returnResult(selector, create);
        tap(create.findViewById(R.id.done_tv));
        okDialog("Event created successfully.");
        // The create screen's result goes back to Home, which makes the tab reload before the
        // hosting list is read.
        returnResult(create, tab.getActivity());
        tap(tab.getView().findViewById(R.id.my_event_btn));
        ((Spinner) tab.getView().findViewById(R.id.option_spinner)).setSelection(1); // hosting
        row(tab, "Puppy social");

        // getFirst works because this host has made exactly one event.
        ParseObject event = ParseQuery.getQuery("Event").whereEqualTo("Host", host.userInfo).getFirst();
        assertEquals("Puppy social", event.getString("name"));
        assertEquals("Lake Park", event.getString("eventName"));
        assertEquals("2 Lake Road", event.getString("address"));
        assertEquals(8, event.getInt("attendeeLimit"));
        assertTrue(!event.getBoolean("isPublic") && !event.getBoolean("isOnline") && event.getParseFile("image") != null);
        assertEquals(1, event.getInt("invitedCount"));
        assertEquals(friend.userInfo.getObjectId(), event.getRelation("Invited").getQuery().getFirst().getObjectId());
        // masterFind orders by -createdAt, so index 0 is the newest push to the friend.
        JSONArray pushes = masterFind("PushLog", new JSONObject().put("to", pointer("UserInfo", friend.userInfo.getObjectId())));
        assertEquals(event.getObjectId(), pushes.getJSONObject(0).getJSONObject("data").getString("eventId"));
    }

    @Test
    public void createFormRefusesMistakes() throws Exception {
        // Each tap on done is made with exactly one mistake left, so each dialog names that
        // mistake: no photo, then an empty name, then an end at 9:00 before the 10:00 start.
        loginAs(owner("Hana", "Rex"));
        NCreateEventActivity create = Robolectric.buildActivity(NCreateEventActivity.class,
                NCreateEventActivity.getIntent(app(), (String) null)).setup().get();
        tap(create.findViewById(R.id.done_tv));
        okDialog("Please select an event picture.");
        fillForm(create, "");
        tap(create.findViewById(R.id.done_tv));
        okDialog("Event name is empty.");
        ((EditText) create.findViewById(R.id.name_et)).setText("Late walk");
        pickTime(create, R.id.end_time_tv, 9);
        tap(create.findViewById(R.id.done_tv));
        okDialog("The start time should be before the end time.");
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // A start a year back fails the future check; then a start and end two years ahead fail
        // the one-year limit.
        pickDate(create, R.id.start_date_tv, lastYear);
        tap(create.findViewById(R.id.done_tv));
        okDialog("The start date and time should be in the future.");
        Calendar farAhead = Calendar.getInstance();
        farAhead.add(Calendar.YEAR, 2);
        pickDate(create, R.id.start_date_tv, farAhead);
        pickDate(create, R.id.end_date_tv, farAhead);
        tap(create.findViewById(R.id.done_tv));
        okDialog("An event can only be created up to one year ahead.");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Dates and end time are made valid again, so only the missing invitees of a private event
        // remain.
        pickDate(create, R.id.start_date_tv, tomorrow);
        pickDate(create, R.id.end_date_tv, tomorrow);
        pickTime(create, R.id.end_time_tv, 12);
        tap(create.findViewById(R.id.public_switch_iv));
        tap(create.findViewById(R.id.done_tv));
        okDialog("Please invite at least one friend to a private event.");
        // After every refusal the screen stays open.
        assertTrue(!create.isFinishing());
    }

    @Test
    public void hostEditsTheEventFromItsDetail() throws Exception {
        Owner host = owner("Hana", "Rex");
        String eventId = event(host, "Beach day", true, null);
        loginAs(host);
        NEventDetailActivity detail = Robolectric.buildActivity(NEventDetailActivity.class,
                NEventDetailActivity.getIntent(app(), eventId, true, false, 1)).setup().get();
        // The edit button is awaited because it appears only after the event loads for its host.
        waitFor("the event", () -> detail.findViewById(R.id.edit_event_tv).isShown());
        tap(detail.findViewById(R.id.edit_event_tv));
        NCreateEventActivity edit = next(detail, NCreateEventActivity.class);
        EditText name = edit.findViewById(R.id.name_et);
        // The form is filled from the stored event, so both the name and the photo are awaited
        // before editing.
        waitFor("the event and its photo in the form", () -> "Beach day".contentEquals(name.getText())
                && edit.findViewById(R.id.change_photo_tv).isShown());
        name.setText("Beach night");
        ((EditText) edit.findViewById(R.id.limit_et)).setText("3");
        tap(edit.findViewById(R.id.done_tv));
        okDialog("Event updated successfully.");

        // Only name and limit were changed; the address and public flag must survive the edit.
        ParseObject event = stored(eventId);
        assertEquals("Beach night", event.getString("name"));
        assertEquals(3, event.getInt("attendeeLimit"));
        assertEquals("1 Park Lane", event.getString("address"));
        assertTrue(event.getBoolean("isPublic"));
    }

    @Test
    public void invitesPackFriendsFromTheDetail() throws Exception {
        // Ivy is invited at creation and both are put in the pack, so the selector shows two pack
        // members, one already invited.
        Owner invited = owner("Ivy", "Max");
        Owner friend = owner("Fay", "Bo");
        Owner host = owner("Hana", "Rex");
        String eventId = event(host, "Beach day", true, null, invited.userInfo.getObjectId());
        pack(host, invited);
        pack(host, friend);
        NEventDetailActivity detail = Robolectric.buildActivity(NEventDetailActivity.class,
                NEventDetailActivity.getIntent(app(), eventId, true, false, 1)).setup().get();
        waitFor("the event", () -> detail.findViewById(R.id.invite_tv).isShown());
        tap(detail.findViewById(R.id.invite_tv));
        NFriendSelectorActivity selector = next(detail, NFriendSelectorActivity.class);
        GridView grid = selector.findViewById(R.id.generic_gv);
        waitFor("the pack", () -> grid.getChildCount() == 2);
        // The order of the two cells is not fixed, so Ivy's cell is found by its text.
        View ivy = textOf(grid.getChildAt(0)).contains("Max & Ivy") ? grid.getChildAt(0) : grid.getChildAt(1);
        ImageView ivyCheck = ivy.findViewById(R.id.selection_iv);
        // An invited friend is shown checked with the on drawable before any tap.
        waitFor("Ivy checked as invited", () ->
                shadowOf(ivyCheck.getDrawable()).getCreatedFromResId() == R.drawable.btn_check_buttonless_on);
        // Pressing done with no new pick only shows a toast; tapping an invited friend shows
        // another.
        tap(selector.findViewById(R.id.done_btn));
        assertEquals("Please select friends", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(ivy, grid.getPositionForView(ivy), 0);
        assertEquals("Already invited", ShadowToast.getTextOfLatestToast());
        View fay = grid.getChildAt(ivy == grid.getChildAt(0) ? 1 : 0);
        grid.performItemClick(fay, grid.getPositionForView(fay), 0);
        tap(selector.findViewById(R.id.done_btn));
        returnResult(selector, detail);
        okDialog("Friends invited successfully.");

        // The count becomes 2: Ivy from creation and Fay from the detail.
        assertEquals(2, count(eventId, "invitedCount"));
        JSONArray pushes = masterFind("PushLog", new JSONObject().put("to", pointer("UserInfo", friend.userInfo.getObjectId())));
        assertEquals(eventId, pushes.getJSONObject(0).getJSONObject("data").getString("eventId"));
    }

    @Test
    public void attendeesListsTheHostAndWhoAttends() throws Exception {
        Owner host = owner("Hana", "Rex");
        String eventId = event(host, "Beach day", true, null);
        Owner guest = owner("Gus", "Bo");
        loginAs(guest);
        NEventDetailActivity detail = Robolectric.buildActivity(NEventDetailActivity.class,
                NEventDetailActivity.getIntent(app(), eventId, false, false, 1)).setup().get();
        // The guest opens the detail directly and accepts; the attendees list then has two rows,
        // the host and the guest, each shown as dog "and" owner.
        waitFor("the event", () -> detail.findViewById(R.id.action_tv).isShown());
        tap(detail.findViewById(R.id.action_tv));
        waitFor("attending", () -> count(eventId, "acceptedCount") == 1);
        tap(detail.findViewById(R.id.attendees_rl));
        AttendeesActivity attendees = next(detail, AttendeesActivity.class);
        waitFor("the attendees", () -> ((ListView) attendees.findViewById(R.id.generic_lv)).getChildCount() == 2);
        String shown = screen(attendees);
        assertTrue(shown, shown.contains("Rex and Hana") && shown.contains("Bo and Gus"));
    }

    @Test
    public void hostCancelsTheEventAndItsGuestsAreTold() throws Exception {
        Owner guest = owner("Gus", "Bo");
        Owner host = owner("Hana", "Rex");
        String eventId = event(host, "Beach day", false, null, guest.userInfo.getObjectId());
        loginAs(guest);
        Map<String, Object> params = new HashMap<>();
        params.put("eventId", eventId);
        // The guest's cancelEvent call must be refused, and the event must still be stored.
        refused("cancelEvent", params);
        assertTrue(stored(eventId) != null);

        loginAs(host);
        NEventDetailActivity detail = Robolectric.buildActivity(NEventDetailActivity.class,
                NEventDetailActivity.getIntent(app(), eventId, true, false, 1)).setup().get();
        waitFor("the event", () -> detail.findViewById(R.id.delete_event_tv).isShown());
        tap(detail.findViewById(R.id.delete_event_tv));
        // Delete asks for confirmation in an alert dialog, whose positive button is tapped.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        okDialog("Event deleted successfully.");
        // After the OK dialog the detail finishes with RESULT_OK, the event is gone from the
        // server, and the guest's newest push announces the cancellation.
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(stored(eventId) == null);
        JSONArray pushes = masterFind("PushLog", new JSONObject().put("to", pointer("UserInfo", guest.userInfo.getObjectId())));
        assertTrue(pushes.getJSONObject(0).getJSONObject("data").getString("alert").contains("canceled Beach day"));
    }
}
