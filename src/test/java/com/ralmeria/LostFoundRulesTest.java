/*
 * Drives the lost and found screens, forms and cloud functions to check the rules that reports
 * depend on. These rules are the free-service notice before a first report, the limit of one
 * active report per kind, which reports the list shows, form validation, and that only the
 * reporter may change a report. Each test creates its own owners and reports and logs one owner
 * in. It then works the activities through the helpers imported from LostFoundJobsTest. Finally it
 * checks what activity was started, what alert appeared, or what the server stored.
 */
package com.ralmeria;

import android.app.AlertDialog;
import android.widget.EditText;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import static com.ralmeria.LostFoundJobsTest.latitude;
import static com.ralmeria.LostFoundJobsTest.longitude;
import static com.ralmeria.LostFoundJobsTest.okAlert;
import static com.ralmeria.LostFoundJobsTest.openList;
import static com.ralmeria.LostFoundJobsTest.report;
import static com.ralmeria.LostFoundJobsTest.row;
import static com.ralmeria.LostFoundJobsTest.tap;
import static com.ralmeria.LostFoundJobsTest.typeCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the lost & found jobs rest on. */
public class LostFoundRulesTest extends AppTestCase {

    /**
     * Declining the notice must start nothing. Accepting it on the next tap opens the lost-dog
     * form. Once a lost report exists, the lost tab blocks a second one, while the found tab still
     * opens its own form.
     */
    @Test
    public void freeServiceNoticeOnceThenOneActiveReportPerKind() throws Exception {
        double lat = latitude(), lng = longitude();
        Owner me = newOwner("Ann", "Rex", lat, lng);
        loginAs(me);
        LostFoundActivity list = openList();
        tap(list.findViewById(R.id.report_dog_btn));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertNull(shadowOf(list).getNextStartedActivity());
        tap(list.findViewById(R.id.report_dog_btn));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(ReportLostDogActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Files an active lost report at the owner's own position, so the lost kind is now taken
        // for this owner.
        report("lost", "Mine", "", lat, lng);
        LostFoundActivity again = openList();
        // The dialog that is latest before the tap must still be the latest after it, so the tap
        // raises no new free-service notice; okAlert then expects the one-active-report message
        // instead.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        tap(again.findViewById(R.id.report_dog_btn));
        assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());
        okAlert("You already have one active Lost Dog Report.");
        assertNull(shadowOf(again).getNextStartedActivity());
        tap(again.findViewById(R.id.found_dogs_btn));
        // Waits for the found list to finish loading so the report button acts on the found tab,
        // not the lost one.
        waitFor("found dogs", () -> again.findViewById(R.id.loading_pb).getVisibility() != android.view.View.VISIBLE);
        tap(again.findViewById(R.id.report_dog_btn));
        assertEquals(ReportFoundDogActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * One degree of latitude is roughly 111 km, so the first report lies about 55 km away and the
     * second about 167 km away. Only the nearer one may be listed. The report at the owner's own
     * position is marked returned_home before the list opens, so it must drop out too. That leaves
     * a single report row followed by the help row.
     */
    @Test
    public void listShowsOnlyActiveReportsNearMe() throws Exception {
        double lat = latitude(), lng = longitude();
        Owner me = newOwner("Ann", "Rex", lat, lng);
        report("lost", "Near", "", lat + 0.5, lng);
        report("lost", "Far", "", lat + 1.5, lng);
        ParseObject home = report("lost", "Home", "", lat, lng);
        loginAs(me);
        home.put("status", "returned_home");
        home.save();
        LostFoundActivity list = openList();
        assertTrue(row(list, 0).contains("Near"));
        assertTrue(row(list, 1).contains("Help reunite dogs"));
    }

    /**
     * The other fields are filled validly, so the six-digit phone number is the only reason to
     * refuse. The count afterwards proves nothing was saved for the logged-in owner.
     */
    @Test
    public void lostFormRefusesAShortPhoneNumber() throws Exception {
        loginAs(newOwner("Ann", "Rex", latitude(), longitude()));
        ReportLostDogActivity form = Robolectric.buildActivity(ReportLostDogActivity.class,
                ReportLostDogActivity.getIntent(app(), null)).setup().get();
        LostFoundJobsTest.fillLostForm(form, "Rex");
        ((EditText) form.findViewById(R.id.your_phone_et)).setText("312555");
        tap(form.findViewById(R.id.done_tv));
        okAlert("Invalid phone number.");
        assertEquals(0, new ParseQuery<>("LostFoundDog").whereEqualTo("ReportedBy",
                com.parse.ParseUser.getCurrentUser().getParseObject("userInfoPointer")).count());
    }

    @Test
    public void foundFormNeedsThePlaceFound() throws Exception {
        loginAs(newOwner("Ann", "Rex", latitude(), longitude()));
        ReportFoundDogActivity form = Robolectric.buildActivity(ReportFoundDogActivity.class,
                ReportFoundDogActivity.getIntent(app(), null)).setup().get();
        // A photo is picked but no place, so the missing location is what the form must refuse.
        LostFoundJobsTest.pickPhoto(form, R.id.upload_photo_btn);
        tap(form.findViewById(R.id.done_tv));
        okAlert("Please select where the dog was found.");
    }

    /**
     * The bad card number has the same digits as the valid one used below except the last, so the
     * refusal comes from the digits and not from length or format. The second form has every card
     * field valid and only the name empty.
     */
    @Test
    public void donationFormsCheckTheCard() throws Exception {
        loginAs(newOwner("Ann", "Rex", latitude(), longitude()));
        ReportSuccessActivity donate = Robolectric.buildActivity(ReportSuccessActivity.class,
                ReportSuccessActivity.getIntent(app(), false)).setup().get();
        tap(donate.findViewById(R.id.amount_1_tv));
        typeCard(donate, "4242 4242 4242 4241", "12/30", "123");
        tap(donate.findViewById(R.id.done_btn));
        okAlert("Invalid card number.");

        StripeActivity stripe = Robolectric.buildActivity(StripeActivity.class, StripeActivity.getIntent(app(), 5))
                .setup().get();
        ((EditText) stripe.findViewById(R.id.card_number_et)).setText("4242424242424242");
        ((EditText) stripe.findViewById(R.id.expiry_date_et)).setText("12/2030");
        ((EditText) stripe.findViewById(R.id.cvv_et)).setText("123");
        tap(stripe.findViewById(R.id.done_tv));
        okAlert("Name on card is required.");
    }

    /**
     * A second createLostFoundDog call with the same photo and reporter details must return the
     * existing report's id. Then a different owner must fail both through the cloud function and
     * through a direct save. The direct save is rejected with OBJECT_NOT_FOUND rather than a
     * forbidden code. Fetching afterwards shows name and status unchanged and still exactly one
     * report by that reporter.
     */
    @Test
    public void onlyTheReporterChangesAReportAndARetryMakesNoSecond() throws Exception {
        double lat = latitude(), lng = longitude();
        newOwner("Bob", "Max", lat, lng);
        ParseObject bobs = report("lost", "Bella", "", lat, lng);
        Map<String, Object> retry = new HashMap<>();
        retry.put("type", "lost");
        retry.put("photo", bobs.getParseFile("photo"));
        retry.put("yourName", "Bob");
        retry.put("yourEmail", "bob@test.local");
        retry.put("latitude", lat);
        retry.put("longitude", lng);
        assertEquals(bobs.getObjectId(), ParseCloud.<ParseObject>callFunction("createLostFoundDog", retry).getObjectId());

        loginAs(newOwner("Ann", "Rex", lat, lng));
        Map<String, Object> edit = new HashMap<>();
        edit.put("id", bobs.getObjectId());
        edit.put("status", "lost");
        edit.put("name", "Mine now");
        edit.put("yourName", "Ann");
        edit.put("yourEmail", "ann@test.local");
        try {
            ParseCloud.callFunction("updateLostFoundDog", edit);
            fail("someone else edited the report");
        } catch (ParseException e) {
            assertEquals(ParseException.OPERATION_FORBIDDEN, e.getCode());
        }
        ParseObject seen = ParseQuery.getQuery("LostFoundDog").get(bobs.getObjectId());
        seen.put("status", "removed");
        try {
            seen.save();
            fail("someone else removed the report");
        } catch (ParseException e) {
            assertEquals(ParseException.OBJECT_NOT_FOUND, e.getCode());
        }
        bobs.fetch();
        assertEquals("Bella", bobs.getString("name"));
        assertEquals("lost", bobs.getString("status"));
        assertEquals(1, new ParseQuery<>("LostFoundDog").whereEqualTo("ReportedBy", bobs.getParseObject("ReportedBy")).count());
    }
}
