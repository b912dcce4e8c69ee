/*
 * Runs each lost & found job through its screens against the local Parse Server. The jobs are
 * browsing, reporting lost and found dogs, editing, a failing save, marking found and removing,
 * viewing another's report, leaving the app and donating. Reports are seeded through the
 * createLostFoundDog cloud function at a random spot per test. The helpers wrap Robolectric: tap
 * runs the looper around each click, pickPhoto and pickPlace answer the gallery and the place
 * picker by hand, and okAlert closes the app's OK dialogs. Together they let each test read as a
 * user's steps.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralmeria.home.HomeActivity;
import com.ralmeria.utils.OkAlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lost & found jobs, each from the screen a user opens, against the local Parse Server. */
public class LostFoundJobsTest extends AppTestCase {

    /** A place of its own for each test (the list shows only reports near the user). */
    static double latitude() {
        // Uniform in -50..50; unlike HomeTest.somewhere, no check is made that the spot is empty,
        // so the randomness alone keeps tests apart.
        return Math.random() * 100 - 50;
    }

    static double longitude() {
        // Uniform in -170..170, which stays off the date line.
        return Math.random() * 340 - 170;
    }

    /** A report made through createLostFoundDog by the user logged in now. */
    static ParseObject report(String type, String name, String reward, double latitude, double longitude) throws Exception {
        ParseFile photo = new ParseFile("dog.png", PNG);
        // The photo is saved first, so the function receives a stored file.
        photo.save();
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("photo", photo);
        params.put("name", name);
        params.put("breed", "Poodle");
        params.put("gender", "Female");
        params.put("details", "Small and white");
        // Callers pass an empty string when the report offers no reward.
        params.put("rewardAmount", reward);
        params.put("yourName", name + "'s finder");
        params.put("yourPhone", "(312)555-0199");
        params.put("yourEmail", "finder@test.local");
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        // The function's result is returned as the new report, cast to the caller's ParseObject.
        return ParseCloud.callFunction("createLostFoundDog", params);
    }

    /** Taps a view as a user does (ButterKnife ignores a second tap before the main looper has run). */
    static void tap(View view) {
        // Running the looper 10 ms before the click lets an earlier tap's work finish, so this one
        // isn't ignored. Running it after lets the click's posted work happen before the caller
        // looks.
        idle(10);
        view.performClick();
        idle(10);
    }

    static LostFoundActivity openList() {
        LostFoundActivity list = Robolectric.buildActivity(LostFoundActivity.class).setup().get();
        // The list counts as loaded once its progress bar is no longer visible.
        waitFor("the list", () -> list.findViewById(R.id.loading_pb).getVisibility() != View.VISIBLE);
        return list;
    }

    static String row(LostFoundActivity list, int position) {
        RecyclerView rv = list.findViewById(R.id.generic_rv);
        // Measuring and laying out by hand, 1080 by 5000 pixels, makes the recycler bind its rows
        // so a position can be looked up. A position that isn't laid out gives an empty string.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        View row = rv.getLayoutManager().findViewByPosition(position);
        return row == null ? "" : textOf(row);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        return textOf(latestDialog().getWindow().getDecorView());
    }

    /** Waits for an OkAlertDialog and taps its OK. */
    static void okAlert(String expected) {
        // The isShowing check skips an OK dialog that was already closed but is still the latest.
        waitFor("the dialog", () -> latestDialog() instanceof OkAlertDialog && latestDialog().isShowing());
        // The dialog's whole text is the failure message, so a mismatch shows what it said.
        assertTrue(dialogText(), dialogText().contains(expected));
        latestDialog().findViewById(R.id.dlg_setting_btn_ok).performClick();
    }

    /** Picks a picture from the library after tapping the view, as the gallery answers. */
    static void pickPhoto(Activity screen, int viewId) throws Exception {
        // The view opens the photo chooser; its library button starts the gallery request answered
        // below.
        tap(screen.findViewById(viewId));
        tap(latestDialog().findViewById(R.id.dogprofile_btn_upload_library));
        File file = File.createTempFile("dog", ".png");
        Files.write(file.toPath(), PNG);
        // The request just started is answered with a temporary PNG file, as the gallery would.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    /** The place a user accepts in LostFoundPickerActivity (opened by a map tap, which waits on Google Maps here). */
    static Intent pickPlace(Activity screen, int titleResId) {
        // Built from its own getIntent with the given title rather than opened by a map tap.
        // use_location_btn then accepts the place, and the result intent set on the picker is
        // returned for the form.
        LostFoundPickerActivity picker = Robolectric.buildActivity(LostFoundPickerActivity.class,
                LostFoundPickerActivity.getIntent(screen, titleResId, null, 0, 0, true)).setup().get();
        tap(picker.findViewById(R.id.use_location_btn));
        return shadowOf(picker).getResultIntent();
    }

    /** Fills the lost-dog form (photo, breed, place, sex, texts, one more photo). */
    static void fillLostForm(ReportLostDogActivity form, String name) throws Exception {
        pickPhoto(form, R.id.upload_photo_btn);
        // Slot 1 of the extra photos; the main photo came first.
        pickPhoto(form, R.id.upload_1_iv);
        tap(form.findViewById(R.id.breed_tv));
        // The breed list's answer is faked with searchItem.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("searchItem", "Beagle"));
        // The picker's result is handed straight to the form's onActivityResult with request code
        // 1028.
        form.onActivityResult(1028, Activity.RESULT_OK, pickPlace(form, R.string.Location_Last_Seen));
        tap(form.findViewById(R.id.male_ll));
        ((EditText) form.findViewById(R.id.name_et)).setText(name);
        ((EditText) form.findViewById(R.id.description_et)).setText("Brown, shy");
        ((EditText) form.findViewById(R.id.reward_et)).setText("50");
        ((EditText) form.findViewById(R.id.your_name_et)).setText("Ann");
        ((EditText) form.findViewById(R.id.your_phone_et)).setText("3125550100");
    }

    @Test
    public void browseListsMyReportFirstThenOthersNearMe() throws Exception {
        double lat = latitude(), lng = longitude();
        Owner me = newOwner("Ann", "Rex", lat, lng);
        // My own report sits at my spot and should head the list.
        report("lost", "Mine", "", lat, lng);
        newOwner("Bob", "Max", lat, lng);
        // 0.0145 degrees of latitude is about 69 miles × 0.0145 ≈ 1.0 mile, which the row shows as
        // "Lost 1.0 miles away".
        ParseObject others = report("lost", "Bella", "$50", lat + 0.0145, lng);
        // A found report, left out of the lost list that opens first.
        report("found", "Stray", "", lat, lng);
        loginAs(me);

        LostFoundActivity list = openList();
        String first = row(list, 0);
        // My report comes first, labelled as mine and with an edit link.
        assertTrue(first, first.contains("My Lost Dog") && first.contains("Mine") && first.contains("EDIT INFO"));
        String second = row(list, 1);
        assertTrue(second, second.contains("Bella") && second.contains("$50 Reward") && second.contains("Lost 1.0 miles away"));
        assertFalse(textOf(list.findViewById(R.id.generic_rv)).contains("Stray"));

        tap(list.findViewById(R.id.found_dogs_btn));
        // After switching to found dogs, the found report is row 0.
        waitFor("found dogs", () -> row(list, 0).contains("Stray"));
        tap(list.findViewById(R.id.lost_dogs_btn));
        waitFor("lost dogs", () -> row(list, 1).contains("Bella"));
        // The tap on Bella's row requests her profile; the map toggle comes next, and the profile
        // intent is read only after it.
        tap(((RecyclerView) list.findViewById(R.id.generic_rv)).getLayoutManager().findViewByPosition(1));
        tap(list.findViewById(R.id.view_map_tv)); // markers wait on Google Maps, which does not render here
        assertEquals(View.VISIBLE, list.findViewById(R.id.map_rl).getVisibility());
        // While the map shows, the toggle offers to go back to the list.
        assertTrue(textOf(list.findViewById(R.id.view_map_tv)).startsWith("View List"));
        Intent profile = shadowOf(list).getNextStartedActivity();
        assertEquals(LostFoundProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(others.getObjectId(), profile.getStringExtra("reportObjectId"));
    }

    /**
     * The first LostFoundDog whose ReportedBy is the user. Failures become assertion errors so it
     * can run inside waitFor's lambdas.
     */
    static ParseObject myReport(Owner me) {
        try {
            return new ParseQuery<>("LostFoundDog").whereEqualTo("ReportedBy", me.userInfo).getFirst();
        } catch (com.parse.ParseException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void reportALostDogFromTheList() throws Exception {
        double lat = latitude(), lng = longitude();
        // A neighbour 0.1 degree of latitude north (about 7 miles) should get a push about the new
        // report.
        Owner neighbour = newOwner("Bob", "Max", lat + 0.1, lng);
        Owner me = newOwner("Ann", "Rex", lat, lng);
        loginAs(me);
        LostFoundActivity list = openList();
        tap(list.findViewById(R.id.report_dog_btn));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The free-service notice must be accepted before the form opens.
        assertTrue(shadowOf(notice).getMessage().toString().startsWith("This is a free service"));
        tap(notice.getButton(AlertDialog.BUTTON_POSITIVE));
        // The form's intent is kept so the list can be answered with it later.
        Intent started = shadowOf(list).getNextStartedActivity();
        ReportLostDogActivity form = Robolectric.buildActivity(ReportLostDogActivity.class, started).setup().get();

        fillLostForm(form, "Rex");
        // Two more photos besides the one fillLostForm put in slot 1, for three extra photos in
        // all.
        pickPhoto(form, R.id.upload_2_iv);
        pickPhoto(form, R.id.upload_3_iv);
        tap(form.findViewById(R.id.done_tv));
        okAlert("We have notified");
        // The form returns RESULT_OK after its OK dialog.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // morePhotos is written after the report itself, so it is polled.
        waitFor("the extra photo", () -> myReport(me).getList("morePhotos") != null);
        ParseObject saved = myReport(me);
        assertEquals("lost", saved.getString("status"));
        assertEquals("Beagle", saved.getString("breed"));
        // The phone typed as digits is stored formatted.
        assertEquals("(312)555-0100", saved.getString("yourPhone"));
        assertEquals(lat, saved.getParseGeoPoint("geoLocation").getLatitude(), 1e-6);
        List<ParseObject> photos = new ParseQuery<>("DogPhoto").whereEqualTo("dogInfoId", saved.getObjectId())
                .addAscendingOrder("createdAt").find();
        assertEquals(3, photos.size());
        // The three DogPhoto rows, oldest first, must match the report's morePhotos in the same
        // order.
        assertEquals(ids(photos), ids(saved.getList("morePhotos")));
        // Read with the master key: the first push logged to the neighbour carries the new
        // report's id in its data.
        JSONObject push = masterFind("PushLog", new JSONObject().put("to", pointer("UserInfo", neighbour.userInfo.getObjectId())))
                .getJSONObject(0).getJSONObject("data");
        assertEquals(saved.getObjectId(), push.getString("lostFoundId"));

        // Answering the list with RESULT_OK makes it reload, and my report then shows.
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
        waitFor("my report in the list", () -> textOf(list.findViewById(R.id.generic_rv)).contains("My Lost Dog"));
    }

    /**
     * Maps objects to their ids in order so two lists can be compared. Each element is cast to
     * ParseObject.
     */
    static List<String> ids(List<?> objects) {
        List<String> ids = new ArrayList<>();
        for (Object object : objects) {
            ids.add(((ParseObject) object).getObjectId());
        }
        return ids;
    }

    @Test
    public void reportAFoundDog() throws Exception {
        double lat = latitude(), lng = longitude();
        Owner me = newOwner("Ann", "Rex", lat, lng);
        loginAs(me);
        ActivityController<ReportFoundDogActivity> screen = Robolectric.buildActivity(ReportFoundDogActivity.class,
                ReportFoundDogActivity.getIntent(app(), null)).setup();
        pickPhoto(screen.get(), R.id.profile_iv);
        tap(screen.get().findViewById(R.id.breed_tv));
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("searchItem", "Beagle"));
        // The place is delivered the same way as in the lost form.
        screen.get().onActivityResult(1028, Activity.RESULT_OK, pickPlace(screen.get(), R.string.Location_Found));
        // Recreating rebuilds the activity from its saved state; the breed must survive it.
        ReportFoundDogActivity form = screen.recreate().get(); // a rotation keeps the breed and the place
        assertEquals("Beagle", ((TextView) form.findViewById(R.id.breed_tv)).getText().toString());
        tap(form.findViewById(R.id.female_ll));
        // One tap turns the collar switch on, checked below.
        tap(form.findViewById(R.id.has_collar_switch_iv));
        ((EditText) form.findViewById(R.id.description_et)).setText("White terrier");
        ((EditText) form.findViewById(R.id.your_name_et)).setText("Ann");
        ((EditText) form.findViewById(R.id.your_email_et)).setText("ann@test.local");
        tap(form.findViewById(R.id.done_tv));
        okAlert("We have notified");

        ParseObject saved = myReport(me);
        assertEquals("found", saved.getString("type"));
        assertEquals("found", saved.getString("status"));
        assertEquals("Female", saved.getString("gender"));
        assertEquals("Beagle", saved.getString("breed"));
        assertEquals(lat, saved.getParseGeoPoint("geoLocation").getLatitude(), 1e-6);
        assertTrue(saved.getBoolean("collar"));
        // takenToVet was never touched, so it stays false.
        assertFalse(saved.getBoolean("takenToVet"));
    }

    @Test
    public void editMyReportFromItsEditLink() throws Exception {
        double lat = latitude(), lng = longitude();
        Owner me = newOwner("Ann", "Rex", lat, lng);
        ParseObject mine = report("lost", "Mine", "", lat, lng);
        // a 2x1 picture: shown (RGB_565) it takes as many bytes as a picked 1x1 one (ARGB_8888)
        ParseFile wide = new ParseFile("wide.png", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAIAAAB7QOjdAAAADUlEQVR4nGP4z8AARAAI/gH/xp559wAAAABJRU5ErkJggg=="));
        wide.save();
        // The report's photo is replaced before the form loads it.
        mine.put("photo", wide);
        mine.save();
        loginAs(me);
        LostFoundActivity list = openList();
        // Lays out row 0 so its edit link exists before the tap.
        row(list, 0);
        tap(((RecyclerView) list.findViewById(R.id.generic_rv)).getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.edit_info_tv));
        Intent edit = shadowOf(list).getNextStartedActivity();
        // The edit link passes the report's id to the form.
        assertEquals(mine.getObjectId(), edit.getStringExtra("reportObjectId"));

        ReportLostDogActivity form = Robolectric.buildActivity(ReportLostDogActivity.class, edit).setup().get();
        EditText name = form.findViewById(R.id.name_et);
        waitFor("the report", () -> "Mine".equals(name.getText().toString()));
        // The form lowers the photo button's alpha once the loaded photo shows. Waiting for it
        // keeps the new pick from racing that load.
        waitFor("its photo", () -> form.findViewById(R.id.upload_photo_btn).getAlpha() < 1f);
        name.setText("Rexy");
        pickPhoto(form, R.id.upload_photo_btn); // another picture
        tap(form.findViewById(R.id.done_tv));
        okAlert("Lost dog updated successfully");

        // The old file name is read before fetch replaces the local copy.
        String oldPhoto = mine.getParseFile("photo").getName();
        mine.fetch();
        assertEquals("Rexy", mine.getString("name"));
        // The breed was left alone and keeps the seeded value.
        assertEquals("Poodle", mine.getString("breed"));
        // A different file name shows the new picture was uploaded.
        assertFalse(oldPhoto.equals(mine.getParseFile("photo").getName()));
    }

    @Test
    public void aReportThatFailsToSaveSaysSoAndCanBeSentAgain() throws Exception {
        double lat = latitude(), lng = longitude();
        Owner me = newOwner("Ann", "Rex", lat, lng);
        ParseObject lost = report("lost", "Mine", "", lat, lng);
        ParseObject found = report("found", "Stray", "", lat, lng);
        loginAs(me);
        // Both forms open in edit mode on the two reports, by id.
        Activity[] forms = {
                Robolectric.buildActivity(ReportLostDogActivity.class, ReportLostDogActivity.getIntent(app(), lost.getObjectId())).setup().get(),
                Robolectric.buildActivity(ReportFoundDogActivity.class, ReportFoundDogActivity.getIntent(app(), found.getObjectId())).setup().get()};
        for (Activity form : forms) {
            // Each form must have loaded its report before the reports are deleted.
            waitFor("the report", () -> form.findViewById(R.id.upload_photo_btn).getAlpha() < 1f);
        }
        // removed meanwhile, on another device
        MessagingTest.masterWrite("DELETE", "classes/LostFoundDog/" + lost.getObjectId(), new JSONObject());
        // Deleting both reports on the server with the master key makes both forms' saves fail.
        MessagingTest.masterWrite("DELETE", "classes/LostFoundDog/" + found.getObjectId(), new JSONObject());
        for (Activity form : forms) {
            // Clearing toasts makes each form's failure message its own.
            ShadowToast.reset();
            tap(form.findViewById(R.id.done_tv));
            waitFor("the failure", () -> "Unable to save report, please try again.".equals(ShadowToast.getTextOfLatestToast()));
            // done_tv is enabled again, so the report can be sent once more.
            assertTrue(form.findViewById(R.id.done_tv).isEnabled());
        }
    }

    @Test
    public void manageMyReportMarkFoundAndRemove() throws Exception {
        double lat = latitude(), lng = longitude();
        Owner me = newOwner("Ann", "Rex", lat, lng);
        ParseObject lost = report("lost", "Mine", "", lat, lng);
        ParseObject found = report("found", "Stray", "", lat, lng);
        loginAs(me);

        LostFoundOwnerActivity owner = Robolectric.buildActivity(LostFoundOwnerActivity.class,
                LostFoundOwnerActivity.getIntent(app(), lost.getObjectId(), false)).setup().get();
        View screen = owner.getWindow().getDecorView();
        // The owner line shows the yourName that report() seeded.
        waitFor("the report", () -> textOf(screen).contains("Mine's finder is the owner"));
        assertTrue(textOf(screen).contains("Small and white"));
        tap(owner.findViewById(R.id.contact_tv));
        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Contact Mine's finder", shadowOf(contact).getTitle().toString());
        // The first contact item is the call option with the seeded phone.
        assertEquals("Call: (312)555-0199", shadowOf(contact).getItems()[0].toString());
        contact.dismiss();
        tap(owner.findViewById(R.id.found_tv));
        okAlert("Dog info updated");
        // Marking the dog found returns RESULT_OK and sets status returned_home.
        assertEquals(Activity.RESULT_OK, shadowOf(owner).getResultCode());
        lost.fetch();
        assertEquals("returned_home", lost.getString("status"));

        LostFoundOwnerActivity other = Robolectric.buildActivity(LostFoundOwnerActivity.class,
                LostFoundOwnerActivity.getIntent(app(), found.getObjectId(), true)).setup().get();
        // In the found mode the screen shows who found the dog and offers removal.
        waitFor("the report", () -> textOf(other.getWindow().getDecorView()).contains("Found by Stray's finder"));
        tap(other.findViewById(R.id.remove_tv));
        okAlert("Dog info removed");
        found.fetch();
        assertEquals("removed", found.getString("status"));
        // With one report returned home and the other removed, the list at this spot has nothing
        // left to show.
        assertEquals("There are no lost dogs near you.", textOf(openList().findViewById(R.id.empty_tv)).trim());
    }

    @Test
    public void viewSomeoneElsesReportAndCallTheReporter() throws Exception {
        double lat = latitude(), lng = longitude();
        newOwner("Bob", "Max", lat, lng);
        ParseObject bella = report("lost", "Bella", "$50", lat, lng);
        loginAs(newOwner("Ann", "Rex", lat, lng));
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:(312)555-0199"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        // A fake dialer is registered for this exact dial intent so the package manager resolves
        // it.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(dial, dialer);

        LostFoundProfileActivity profile = Robolectric.buildActivity(LostFoundProfileActivity.class,
                LostFoundProfileActivity.getIntent(app(), bella.getObjectId(), false)).setup().get();
        View screen = profile.getWindow().getDecorView();
        waitFor("the report", () -> textOf(screen).contains("CONTACT Bella's finder"));
        String text = textOf(screen);
        assertTrue(text, text.contains("Lost Dog Profile") && text.contains("Poodle") && text.contains("$50 Reward")
                && text.contains("Female."));
        // The reporter area opens the contact choices: item 0 calls, item 1 shows the email.
        tap(profile.findViewById(R.id.created_by_rl));
        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Email: finder@test.local", shadowOf(contact).getItems()[1].toString());
        shadowOf(contact).clickOnItem(0);
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        // The dial intent carries the seeded phone as a tel: URI.
        assertEquals("tel:(312)555-0199", started.getDataString());
    }

    @Test
    public void leavingTheOnlyOpenScreenForAnotherAppLeavesTheAppThere() throws Exception {
        double lat = latitude(), lng = longitude();
        newOwner("Bob", "Max", lat, lng);
        ParseObject bella = report("lost", "Bella", "$50", lat, lng);
        loginAs(newOwner("Ann", "Rex", lat, lng));
        ActivityController<LostFoundProfileActivity> screen = Robolectric.buildActivity(LostFoundProfileActivity.class,
                LostFoundProfileActivity.getIntent(app(), bella.getObjectId(), false)).setup();
        // opened from a notification: the only screen of the app
        Field open = NBaseActivity.class.getDeclaredField("ACTIVITIES");
        // retainAll trims NBaseActivity's static ACTIVITIES list to this screen alone.
        open.setAccessible(true);
        ((List<?>) open.get(null)).retainAll(Collections.singleton(screen.get()));

        screen.pause().stop(); // the Home key
        // Stopping without finishing starts nothing: the app stays where it was.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        screen.restart().resume();
        screen.get().finish(); // Back
        screen.pause().stop();
        // Stopping after finish, with no other screen of the app open, starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Card details typed into the donation form's CreditCardForm. */
    static void typeCard(Activity screen, String number, String expiry, String cvc) {
        // The form's first three children are taken as the number, expiry and CVC fields, in that
        // order.
        android.view.ViewGroup form = screen.findViewById(R.id.credit_card_form);
        ((EditText) form.getChildAt(0)).setText(number);
        ((EditText) form.getChildAt(1)).setText(expiry);
        ((EditText) form.getChildAt(2)).setText(cvc);
    }

    @Test
    public void donateByCardFromTheListFooterIsNotCharged() throws Exception {
        double lat = latitude(), lng = longitude();
        Owner me = newOwner("Ann", "Rex", lat, lng);
        loginAs(me);
        LostFoundActivity list = openList();
        // Lays out row 0 so its donate link can be tapped.
        row(list, 0);
        tap(((RecyclerView) list.findViewById(R.id.generic_rv)).getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.donate_tv));
        ReportSuccessActivity donate = Robolectric.buildActivity(ReportSuccessActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The donate link opens ReportSuccessActivity on its donation form.
        assertTrue(textOf(donate.getWindow().getDecorView()).contains("Bark it Forward"));

        tap(donate.findViewById(R.id.amount_2_tv));
        typeCard(donate, "4242 4242 4242 4242", "12/30", "123");
        tap(donate.findViewById(R.id.done_btn));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // amount_2_tv chose $15, which the confirm dialog's title repeats.
        assertEquals("Confirm $15 Donation", shadowOf(confirm).getTitle().toString());
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // Any toast counts as the card service's answer. What matters is that the dialog closed,
        // the screen stayed open and no PaymentRequest was saved.
        waitFor("the card service's answer", () -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(latestDialog().isShowing());
        assertFalse(donate.isFinishing());
        assertEquals(0, masterFind("PaymentRequest", new JSONObject().put("requestedBy",
                pointer("UserInfo", me.userInfo.getObjectId()))).length());
    }

    @Test
    public void olderStripeFormAndSuccessModeShowTheirScreens() throws Exception { // StripeActivity
        double lat = latitude(), lng = longitude();
        loginAs(newOwner("Ann", "Rex", lat, lng));
        // getIntent with 25 shows "$25" in an amount field that can't be edited.
        StripeActivity stripe = Robolectric.buildActivity(StripeActivity.class, StripeActivity.getIntent(app(), 25))
                .setup().get();
        EditText amount = stripe.findViewById(R.id.amount_et);
        assertEquals("$25", amount.getText().toString());
        assertFalse(amount.isEnabled());
        ((EditText) stripe.findViewById(R.id.name_on_card_et)).setText("Ann Tester");
        ((EditText) stripe.findViewById(R.id.card_number_et)).setText("4242424242424242");
        ((EditText) stripe.findViewById(R.id.expiry_date_et)).setText("12/2030");
        ((EditText) stripe.findViewById(R.id.cvv_et)).setText("123");
        tap(stripe.findViewById(R.id.done_tv));
        waitFor("the card service's answer", () -> ShadowToast.getLatestToast() != null);
        // After the card service's toast the screen stays open.
        assertFalse(stripe.isFinishing());

        ReportSuccessActivity success = Robolectric.buildActivity(ReportSuccessActivity.class,
                ReportSuccessActivity.getIntent(app(), true)).setup().get();
        String text = textOf(success.getWindow().getDecorView());
        assertTrue(text, text.startsWith("Success") && text.contains("We have notified"));
        tap(success.findViewById(R.id.back_ib));
        // Back from the success screen returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(success).getResultCode());
    }
}
