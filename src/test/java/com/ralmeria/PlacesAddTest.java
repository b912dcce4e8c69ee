/*
 * Tests the add-place flow end to end, from the location screen to the saved PointofIntrest and
 * POIPhotos rows, then editing an owned place and the form's validation. The add button on the
 * location screen reverse-geocodes through DeviceGeocoder and shows the address in a confirmation
 * dialog. The dialog's add button starts NAddPoiActivity, which is built from the recorded intent,
 * filled in (name, category, hours dialog, phone, amenity switch, photo from a file) and shared.
 * Results are read back from the server with masterFind after the success toast. The Config
 * annotation puts the DeviceGeocoder shadow in place for every test in the class.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.ralmeria.model.PointOfInterest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.ralmeria.PlacesDetailTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a place (the long-press dialog's reverse geocoding, the form, its photos) and edit my place. */
@Config(shadows = PlacesAddTest.DeviceGeocoder.class)
public class PlacesAddTest extends AppTestCase {

    /**
     * JUnit builds a new instance for each test, so each test gets its own coordinates: lat in
     * [20, 60) and lng in [-120, -80). A random value of 0.5 gives lat 40 and lng -100.
     */
    private final double lat = 20 + Math.random() * 40, lng = -120 + Math.random() * 40;

    /** The device's geocoding service (a platform service the host lacks): it knows the one address the test gives. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static so the test can set it before the screen asks for an address; null gives an empty
         * result.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (address != null) found.add(address);
            return found;
        }
    }

    private static JSONArray rows(String className, String key, String value) throws Exception {
        // Finds rows of the class whose key equals the given string value.
        return masterFind(className, new JSONObject().put(key, value));
    }

    @Test
    public void addAPlaceAtMyLocationWithHoursPhoneAmenityAndPhoto() throws Exception {
        Owner me = newOwner("Gus", "Ray", lat, lng);
        loginAs(me);
        // The address must be set before the location screen is built and tapped, because the
        // lookup happens on that tap.
        DeviceGeocoder.address = new Address(Locale.US);
        DeviceGeocoder.address.setAddressLine(0, "200 E Randolph St");
        DeviceGeocoder.address.setLocality("Chicago");
        DeviceGeocoder.address.setPostalCode("60601");
        DeviceGeocoder.address.setCountryName("United States");

        LocationActivity home = Robolectric.buildActivity(LocationActivity.class).setup().get();
        tap(home.findViewById(R.id.location_search_btn_add_dogfriends));
        // The tap opens a confirmation dialog whose title is the geocoded address line.
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView found = confirm.findViewById(R.id.title_tv);
        waitFor("the address", () -> "200 E Randolph St".equals(found.getText().toString()));
        tap(confirm.findViewById(R.id.add_btn));
        // The started form is only recorded, so it is built here from its intent.
        Intent form = shadowOf(home).getNextStartedActivity();
        NAddPoiActivity add = Robolectric.buildActivity(NAddPoiActivity.class, form).setup().get();
        assertEquals("200 E Randolph St", ((EditText) add.findViewById(R.id.address_et)).getText().toString());

        ((EditText) add.findViewById(R.id.venue_name_et)).setText("Randolph Barkery");
        ((Spinner) add.findViewById(R.id.category_spnr)).setSelection(5);
        // Lets the spinner's selection reach the form before the next tap.
        idle(50);
        // Opens the hours dialog with its start and end time pickers.
        tap(add.findViewById(R.id.add_hours_et));
        Dialog hours = ShadowDialog.getLatestDialog();
        ((TimePicker) hours.findViewById(R.id.start_tp)).setHour(9);
        ((TimePicker) hours.findViewById(R.id.start_tp)).setMinute(0);
        ((TimePicker) hours.findViewById(R.id.end_tp)).setHour(17);
        ((TimePicker) hours.findViewById(R.id.end_tp)).setMinute(30);
        tap(hours.findViewById(R.id.done_btn));
        // 9:00 to 17:30 is shown as a 12-hour range with two-digit hours: 09:00AM-05:30PM.
        assertEquals("09:00AM-05:30PM", ((EditText) add.findViewById(R.id.add_hours_et)).getText().toString());
        EditText phone = add.findViewById(R.id.add_phone_number_et);
        phone.setText("3125550199");
        // The field formats the ten digits as they are typed, and the saved Phone keeps that
        // format.
        assertEquals("(312)555-0199", phone.getText().toString());
        tap(add.findViewById(R.id.water_bowls_switch_iv));

        // Writes the PNG bytes to a real file so the picker result below points at something
        // readable.
        File png = new File(app().getCacheDir(), "place.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(PNG);
        }
        // Add photo opens a dialog; its library button starts a picker, whose result is handed
        // back with the file's Uri as if the user had picked it.
        tap(add.findViewById(R.id.add_photo_tv));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dogprofile_btn_upload_library));
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        tap(add.findViewById(R.id.share_on_map_btn));
        waitFor("the saved place", () -> "Point of interest shared successfully.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject place = rows("PointofIntrest", "Name", "Randolph Barkery").getJSONObject(0);
        // Spinner position 5 is saved as CategoryTag 4, one less than the position.
        assertEquals(4, place.getInt("CategoryTag"));
        assertEquals("09:00AM-05:30PM", place.getString("Hours"));
        assertEquals("(312)555-0199", place.getString("Phone"));
        assertTrue(place.getBoolean("WaterBowls"));
        // Creator holds the UserInfo objectId as a plain string.
        assertEquals(me.userInfo.getObjectId(), place.getString("Creator"));
        assertEquals("Chicago", place.getString("City"));
        // The saved latitude is this test's own lat, the location the owner was created at.
        assertEquals(lat, place.getJSONObject("GeoLocation").getDouble("latitude"), 1e-9);
        // The photo row may be written after the toast, so it is polled; the lambda cannot throw
        // checked exceptions, so they become AssertionError.
        waitFor("the photo", () -> { try { return rows("POIPhotos", "POI", place.getString("objectId")).length() == 1; } catch (Exception e) { throw new AssertionError(e); } });
    }

    @Test
    public void editMyPlaceRenamesItAndDeletesAPhoto() throws Exception {
        Owner me = newOwner("Hal", "Zed", lat, lng);
        loginAs(me);
        // The place is created by me, which makes the edit button available on its details.
        PointOfInterest walkers = PlacesMapTest.place("Happy Walkers", 9, lat, lng, me.userInfo.getObjectId());
        ParseObject photo = new ParseObject("POIPhotos");
        // POIPhotos links to the place by objectId string in "POI".
        photo.put("POI", walkers.getObjectId());
        photo.put("Photo", new ParseFile("photo.png", PNG));
        photo.save();

        NPOIDetailsActivity details = PlacesDetailTest.openDetails(walkers);
        tap(details.findViewById(R.id.edit_tv));
        NAddPoiActivity edit = Robolectric.buildActivity(NAddPoiActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        EditText name = edit.findViewById(R.id.venue_name_et);
        waitFor("my place", () -> "Happy Walkers".equals(name.getText().toString()));
        // CategoryTag 9 loads into the spinner as Dog Walkers.
        assertEquals("Dog Walkers", ((Spinner) edit.findViewById(R.id.category_spnr)).getSelectedItem());
        ViewGroup photos = edit.findViewById(R.id.photos_container_ll);
        waitFor("its photo", () -> photos.getChildCount() == 1);
        // Each photo row holds a × text view that deletes the photo on the server.
        tap(findText((ViewGroup) photos.getChildAt(0), "\u00D7"));
        waitFor("the photo deleted", () -> { try { return rows("POIPhotos", "POI", walkers.getObjectId()).length() == 0; } catch (Exception e) { throw new AssertionError(e); } });

        name.setText("Happy Walkers Loop");
        tap(edit.findViewById(R.id.share_on_map_btn));
        waitFor("the saved place", () -> "Saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Renaming keeps the category at 9.
        assertEquals(9, rows("PointofIntrest", "Name", "Happy Walkers Loop").getJSONObject(0).getInt("CategoryTag"));
    }

    @Test
    public void theFormRefusesAPlaceWithoutNameOrCategoryAndHoursEndingBeforeTheyStart() throws Exception {
        Owner me = newOwner("Ivy", "Dot", lat, lng);
        loginAs(me);
        NAddPoiActivity add = Robolectric.buildActivity(NAddPoiActivity.class,
                NAddPoiActivity.getIntent(app(), "1 Main St", lat, lng, null)).setup().get();
        // Validation checks the name first and the category next, one toast each.
        tap(add.findViewById(R.id.share_on_map_btn));
        assertEquals("Please add a name", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.venue_name_et)).setText("Nameless Park");
        tap(add.findViewById(R.id.share_on_map_btn));
        assertEquals("Please select category", ShadowToast.getTextOfLatestToast());

        tap(add.findViewById(R.id.add_hours_et));
        Dialog hours = ShadowDialog.getLatestDialog();
        ((TimePicker) hours.findViewById(R.id.start_tp)).setHour(18);
        ((TimePicker) hours.findViewById(R.id.end_tp)).setHour(8);
        tap(hours.findViewById(R.id.done_btn));
        assertEquals("Start time should be less than end time", ShadowToast.getTextOfLatestToast());
        assertTrue(hours.isShowing());
        // No row with that name exists, so nothing was saved.
        assertEquals(0, rows("PointofIntrest", "Name", "Nameless Park").length());
    }

    /**
     * Searches only the group's direct children and throws an AssertionError when none shows the
     * text.
     */
    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return child;
        }
        throw new AssertionError("no " + text);
    }
}
