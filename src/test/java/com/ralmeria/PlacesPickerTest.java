/*
 * Exercises the pickers reached from the add-place form, the standalone place picker's name check,
 * the city request form and LocationActivity's place list. Results are checked through activity
 * results, dialogs and rows read from the server with masterFind. Picker screens are built from
 * the intents their callers record, so they get exactly the extras the app passes. The old map
 * home test seeds its places with PlacesMapTest.place.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.parse.ParseObject;
import com.ralmeria.model.PointOfInterest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.ralmeria.PlacesDetailTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location pickers (their maps need Google Play services), the city request and the old map home (LocationActivity). */
public class PlacesPickerTest extends AppTestCase {

    /**
     * JUnit makes a new instance for each test, so every test gets its own random point, with lat
     * in [20, 60) and lng in [-120, -80), away from data left by other runs.
     */
    private final double lat = 20 + Math.random() * 40, lng = -120 + Math.random() * 40;

    @Test
    public void addressPickerReturnsThePointItShowsAndTheFormKeepsIt() throws Exception {
        Owner me = newOwner("Jo", "Kit", lat, lng);
        loginAs(me);
        NAddPoiActivity add = Robolectric.buildActivity(NAddPoiActivity.class,
                NAddPoiActivity.getIntent(app(), "", lat, lng, null)).setup().get();
        // Tapping the address starts the picker; that recorded intent is used to build
        // LostFoundPickerActivity.
        tap(add.findViewById(R.id.address_edit_tv));
        Intent pick = shadowOf(add).getNextStartedActivity();
        LostFoundPickerActivity picker = Robolectric.buildActivity(LostFoundPickerActivity.class, pick).setup().get();
        // With no map to move, the picker returns the point it was opened with; the delta of 0
        // demands exact equality.
        tap(picker.findViewById(R.id.use_location_btn));

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(lat, picked.getDoubleExtra("latitude", 0), 0);
        assertEquals(lng, picked.getDoubleExtra("longitude", 0), 0);
        // Feeds the picker's result back to the form with a "street" extra added, since putExtra
        // returns the same intent. The form must put that street into address_et.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, picked.putExtra("street", "5 Lake Shore Dr"));
        assertEquals("5 Lake Shore Dr", ((EditText) add.findViewById(R.id.address_et)).getText().toString());
    }

    @Test
    public void placePickerAsksForTheLocationNameAgainWhenItIsEmpty() throws Exception {
        Owner me = newOwner("Kim", "Lux", lat, lng);
        loginAs(me);
        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class,
                LocationPickerActivity.getIntent(app(), lat, lng, true, true, null)).setup().get();
        // without Google Play services the picker says so (Google's own dialog) and shows no map
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Google Play services"));

        // Using the location opens a dialog that asks for the address and the location name.
        tap(picker.findViewById(R.id.use_location_btn));
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.address_et)).setText("5 Lake Shore Dr");
        // Only the address is filled in, so confirming leaves the name empty.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handling run before the next dialog is looked up.
        idle(20);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // An empty name makes the picker open a second dialog, a different instance, that is
        // showing and carries an error on name_et.
        assertTrue(again != edit && again.isShowing());
        assertEquals("Please enter location name", ((EditText) again.findViewById(R.id.name_et)).getError().toString());
        // The picker stays open instead of returning a result.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void cityRequestIsSavedAndMailedAndABadEmailIsRefused() throws Exception {
        Owner me = newOwner("Lea", "Moe", lat, lng);
        loginAs(me);
        NCityRequestActivity request = Robolectric.buildActivity(NCityRequestActivity.class,
                NCityRequestActivity.getIntent(app())).setup().get();
        // nanoTime makes the address unique, so the masterFind by email below matches only this
        // run's row.
        String email = "city" + System.nanoTime() + "@test.local";
        ((EditText) request.findViewById(R.id.name_et)).setText("Lea Tester");
        ((EditText) request.findViewById(R.id.email_et)).setText("not-an-email");
        ((EditText) request.findViewById(R.id.city_et)).setText("Duluth");
        ((EditText) request.findViewById(R.id.state_et)).setText("MN");
        ((EditText) request.findViewById(R.id.dogs_et)).setText("Moe & Zoe");
        // The first submit uses a malformed email and must be stopped with the Invalid_Email
        // dialog.
        tap(request.findViewById(R.id.submit_btn));
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app().getString(R.string.Invalid_Email)));

        ((EditText) request.findViewById(R.id.email_et)).setText(email);
        tap(request.findViewById(R.id.submit_btn));
        waitFor("the confirmation", () -> textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app().getString(R.string.Information_submitted_successfully)));
        // The saved request is looked up by its unique email, and row 0 must hold the city typed
        // in.
        JSONArray rows = masterFind("UserRequest", new JSONObject().put("email", email));
        assertEquals("Duluth", rows.getJSONObject(0).getString("city"));
        JSONArray mails = masterFind("EmailLog", new JSONObject().put("to", "info@mail.example"));
        // The ampersand in the dog names appears as &amp; in the logged mail text, so the mail
        // body is HTML-escaped.
        assertTrue(mails.getJSONObject(0).getString("text").contains("Moe &amp; Zoe"));
    }

    /** The names the list of places shows. */
    private static String titles(ListView list) {
        // Reads the adapter's items rather than the row views, so rows not laid out are included;
        // each item must be a PointOfInterest.
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(((PointOfInterest) list.getAdapter().getItem(i)).getTitle()).append('\n');
        }
        return titles.toString();
    }

    @Test
    public void oldMapHomeFindsPlacesByCategoryAmenityAndNameAndCountsMyWags() throws Exception {
        Owner me = newOwner("Max", "Nox", lat, lng);
        loginAs(me);
        // A base-36 nanoTime tag makes the pub's name unique, so the name search later can match
        // exactly one place.
        String tag = Long.toString(System.nanoTime(), 36);
        // Two places use category 4 and the park uses 0. The bar is 0.01 east and the pub 0.01
        // north of the owner, so all three are near.
        PointOfInterest bar = PlacesMapTest.place("Barking Bar", 4, lat, lng + 0.01, me.userInfo.getObjectId());
        bar.setWaterBowls(true);
        // Water bowls is set after place() has saved, so a second save is needed to store it.
        bar.save();
        PointOfInterest pub = PlacesMapTest.place("Barley Pub " + tag, 4, lat + 0.01, lng, me.userInfo.getObjectId());
        PlacesMapTest.place("Bark Park", 0, lat, lng, me.userInfo.getObjectId());
        // One unread wag addressed to this owner should make the wag count read "1".
        ParseObject wag = new ParseObject("UnreadEvent");
        wag.put("to", me.userInfo);
        wag.put("event", "BHALERT_TYPE_WAG");
        wag.put("read", false);
        wag.save();

        LocationActivity home = Robolectric.buildActivity(LocationActivity.class).setup().get();
        waitFor("my wag count", () -> "1".equals(textOf(home.findViewById(R.id.dogs_nearby_wagcount_text_view)).trim()));
        ListView list = home.findViewById(R.id.specific_location_search_list_view);
        // The bars and restaurants category lists the category-4 places and leaves out the park.
        tap(home.findViewById(R.id.location_search_bars_restaurants));
        waitFor("the bars", () -> titles(list).contains("Barking Bar") && titles(list).contains("Barley Pub"));
        assertFalse(titles(list).contains("Bark Park"));
        tap(home.findViewById(R.id.poi_search_filter_image_button));
        // Filtering by water bowls leaves only the bar that was given them.
        tap(home.findViewById(R.id.water_bowls_tv));
        waitFor("the bar with water bowls", () -> !titles(list).contains("Barley Pub"));
        assertTrue(titles(list).contains("Barking Bar"));
        tap(home.findViewById(R.id.location_img_search_close));
        ((EditText) home.findViewById(R.id.location_search_edit_search)).setText("Barley Pub " + tag);
        // Searching by the tagged name must narrow the list to exactly one row.
        waitFor("the pub by name", () -> list.getAdapter().getCount() == 1 && titles(list).contains(tag));

        // Clicks position 0 using a freshly made row view; the started intent must carry the pub's
        // objectId.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(pub.getObjectId(), shadowOf(home).getNextStartedActivity().getStringExtra("poiObjectId"));
        tap(home.findViewById(R.id.location_mnu_my_pack));
        assertEquals(NMyPackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Flipping privacy must set "isOnlineBlocked" on this owner's UserInfo. The poll reads it
        // back from the server, and optBoolean gives false while the field is missing.
        tap(home.findViewById(R.id.privacy_flip_image_button));
        waitFor("me hidden", () -> { try { return masterFind("UserInfo", new JSONObject().put("objectId", me.userInfo.getObjectId()))
                .getJSONObject(0).optBoolean("isOnlineBlocked"); } catch (Exception e) { throw new AssertionError(e); } });
    }
}
