/*
 * Robolectric tests that drive the dog and owner profile screens against the Parse server. Each
 * test builds activities, taps and types as a user would, and waits for background work before
 * checking objects fetched back from the server. The static helpers here pick a gallery photo,
 * choose a spinner entry, read a text view and open the owner form. Tapping, typing and activity
 * hand-off come from AccountTest; waitFor, server, newOwner, loginAs and PNG are inherited through
 * AppTestCase.
 */
package com.ralmeria;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralmeria.home.HomeActivity;
import com.ralmeria.model.User;
import com.ralmeria.profile.creation.FbAlbumPickerActivity;
import com.ralmeria.profile.creation.NDogProfileActivity;
import com.ralmeria.profile.creation.NUserProfileActivity;
import com.ralmeria.utils.ParseLoginUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.ralmeria.AccountTest.dialogText;
import static com.ralmeria.AccountTest.logOut;
import static com.ralmeria.AccountTest.next;
import static com.ralmeria.AccountTest.tap;
import static com.ralmeria.AccountTest.type;
import static com.ralmeria.AccountTest.waitForMail;
import static com.ralmeria.AccountTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile creation and editing: the dog (breed picker, photo, Facebook album picker) and the owner. */
public class AccountProfileTest extends AppTestCase {

    @After
    public void runTheLooperOut() {
        // Runs the main looper's pending tasks after each test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the photo control, chooses the gallery in the dialog and hands back a picture as the gallery app does. */
    static void pickGalleryPhoto(Activity activity, int buttonId) throws Exception {
        // The first tap opens the photo source dialog; the second picks its gallery button.
        tap(activity.findViewById(buttonId));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dogprofile_btn_upload_library));
        // The picture is written to a temporary file and returned as a file URI in the result
        // intent, as a gallery would return it.
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), PNG);
        // The gallery intent is taken from the started-activity queue so that receiveResult can
        // deliver the result under that request's code.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // A new selection reaches the listener through a posted message, so the looper runs for
        // 100 ms of fake time afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static NUserProfileActivity openOwnerProfile(Intent intent) {
        NUserProfileActivity profile = Robolectric.buildActivity(NUserProfileActivity.class, intent).setup().get();
        // The screen loads in the background; a hidden progress bar marks it as filled in.
        waitFor("the owner's profile", () -> !profile.findViewById(R.id.loading_pb).isShown());
        return profile;
    }

    @Test
    public void createsTheFirstDogProfileAndGoesOnToTheOwnerProfile() throws Exception {
        NWelcomeSliderActivity slider = AccountTest.signUp(AccountTest.newEmail());
        ((ViewPager) slider.findViewById(R.id.screen_slide_vp)).setCurrentItem(NWelcomeSliderActivity.PAGE_COUNT - 1);
        tap(slider.findViewById(R.id.create_profile_btn));
        NDogProfileActivity dog = next(slider, NDogProfileActivity.class);
        tap(dog.findViewById(R.id.on_to_your_profile_btn));
        // Leaving the form without a photo is first refused with a dialog.
        assertTrue(dialogText().contains(app().getString(R.string.Please_upload_a_Profile_)));
        ShadowDialog.getLatestDialog().dismiss();

        pickGalleryPhoto(dog, R.id.upload_photo_btn);
        // Waits for the loaded picture, seen as the photo button turning partly transparent.
        waitFor("the photo", () -> dog.findViewById(R.id.upload_photo_btn).getAlpha() < 1f);
        type(dog, R.id.name_et, "Rex");
        tap(dog.findViewById(R.id.breed_sel_tv));
        // Peeked, not taken, so the intent is kept for delivering the breed result; next() then
        // takes it off the queue.
        Intent breedPicker = shadowOf(dog).peekNextStartedActivity();
        NSearchActivity search = next(dog, NSearchActivity.class);
        type(search, R.id.search_et, "beag");
        // 600 ms of looper time pass so that the search results are in the list before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView breeds = search.findViewById(R.id.generic_lv);
        assertEquals("Beagle", breeds.getAdapter().getItem(0));
        breeds.performItemClick(null, 0, 0);
        // The picker's result code and data are handed back to the form by hand through the intent
        // kept above.
        shadowOf(dog).receiveResult(breedPicker, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("Beagle", text(dog, R.id.breed_sel_tv));
        tap(dog.findViewById(R.id.medium_rb));
        // The fifth entry of the age spinner.
        select(dog, R.id.age_spnr, 4);
        tap(dog.findViewById(R.id.male_tv));
        tap(dog.findViewById(R.id.all_dogs_rb));
        tap(dog.findViewById(R.id.on_to_your_profile_btn));

        waitForStart(dog, NUserProfileActivity.class);
        // The one-element array lets the lambda keep the fetched object for the checks after it.
        ParseObject[] userInfo = new ParseObject[1]; // the screen saves the owner's link to the dog in the background
        waitFor("the owner's dog", server(() -> {
            // Polls the server until the owner's UserInfo stops being limited, the sign that the
            // link to the dog has been saved.
            userInfo[0] = ParseQuery.getQuery("UserInfo").include("myDog").get(new User(app()).userInfoObjectId);
            return !userInfo[0].getBoolean("isLimitedUser");
        }));
        ParseObject saved = userInfo[0].getParseObject("myDog");
        assertEquals("Rex", saved.getString("name"));
        assertEquals("Beagle", saved.getString("breed"));
        assertEquals("Medium", saved.getString("size"));
        // The saved dog passes the same validity check the app applies.
        assertTrue(ParseLoginUtil.isValidDogInfo(dog, saved));
        // The locally stored user now points at the new dog.
        assertEquals(saved.getObjectId(), new User(app()).dog1InfoObjectId);
    }

    @Test
    public void editingADogProfileSavesAndReturnsOk() throws Exception {
        Owner owner = newOwner("Ann", "Rex", 41.88, -87.63);
        // A birthdate about three years back (3 × 365 days). The 3L keeps the product in long
        // arithmetic, since about 94.6 billion ms would overflow an int.
        owner.dog.put("birthdate", new Date(System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000));
        owner.dog.save();
        loginAs(owner);
        // as My Profile's "Edit profile" opens it (request 1010)
        NDogProfileActivity dog = Robolectric.buildActivity(NDogProfileActivity.class,
                NDogProfileActivity.getIntent(app(), owner.dog.getObjectId(), 0, true, false)).setup().get();
        // The form fills in from the server in the background; the name field shows when it is
        // done.
        waitFor("the dog", () -> "Rex".equals(text(dog, R.id.name_et)));
        waitFor("its photo", () -> dog.findViewById(R.id.upload_photo_btn).getAlpha() < 1f);
        type(dog, R.id.name_et, "Max");
        tap(dog.findViewById(R.id.on_to_your_profile_btn));

        // In edit mode the form finishes after saving, with RESULT_OK checked next.
        waitFor("the save", dog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dog).getResultCode());
        owner.dog.fetch();
        assertEquals("Max", owner.dog.getString("name"));
    }

    @Test
    public void photosChosenOnTheDogFormTakeTheirPlaces() throws Exception {
        Owner owner = newOwner("Ann", "Rex", 41.88, -87.63);
        // Two extra photos are created on the server and linked to the dog, in order, as
        // morePhotos.
        ParseObject[] extra = new ParseObject[2];
        for (int i = 0; i < extra.length; i++) {
            ParseFile file = new ParseFile("extra.png", PNG);
            file.save();
            extra[i] = new ParseObject("DogPhoto");
            extra[i].put("imageFile", file);
            extra[i].put("dogInfoId", owner.dog.getObjectId());
            extra[i].save();
        }
        owner.dog.put("morePhotos", Arrays.asList(extra));
        owner.dog.save();
        // Kept to show later that the profile picture was replaced.
        String oldPicture = owner.dog.getParseFile("profileImageFile").getName();
        loginAs(owner);
        ActivityController<NDogProfileActivity> screen = Robolectric.buildActivity(NDogProfileActivity.class,
                NDogProfileActivity.getIntent(app(), owner.dog.getObjectId(), 0, true, false)).setup();
        waitFor("its photo", () -> screen.get().findViewById(R.id.upload_photo_btn).getAlpha() < 1f);
        tap(screen.get().findViewById(R.id.upload_photo_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dogprofile_btn_upload_library));
        // recreate() destroys and rebuilds the activity, so the pending photo choice must survive
        // in saved state. The result goes to the new instance.
        NDogProfileActivity dog = screen.recreate().get(); // a rotation while the gallery is open
        File picture = File.createTempFile("photo", ".png");
        Files.write(picture.toPath(), PNG);
        // Sends the gallery answer straight to the new instance under request code 1.
        dog.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor("the dog", () -> dog.findViewById(R.id.loading_pb).getVisibility() == View.GONE);

        // the first extra photo was removed on another device: its delete fails and says so
        MessagingTest.masterWrite("DELETE", "classes/DogPhoto/" + extra[0].getObjectId(), new JSONObject());
        // The server object is already gone, so the delete from the form fails. A toast reports
        // it, no dialog stays open, and the cross keeps a click listener.
        tap(dog.findViewById(R.id.cross_1_iv));
        waitFor("the failed delete", () -> "Unable to delete photo.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(shadowOf((View) dog.findViewById(R.id.cross_1_iv)).getOnClickListener());
        View cross = dog.findViewById(R.id.cross_2_iv);
        // Kept to show that choosing a new picture replaces this cross's listener.
        View.OnClickListener delete = shadowOf(cross).getOnClickListener();
        pickGalleryPhoto(dog, R.id.upload_2_iv); // in place of the second extra photo
        // Once the new local picture fills slot 2, its cross gets a different listener.
        waitFor("the picture", () -> shadowOf(cross).getOnClickListener() != delete); // its cross now only drops it
        tap(dog.findViewById(R.id.on_to_your_profile_btn));

        waitFor("the save", dog::isFinishing);
        owner.dog.fetch();
        // A new file name shows the profile picture was uploaded again.
        assertFalse(oldPicture.equals(owner.dog.getParseFile("profileImageFile").getName()));
        List<ParseObject> photos = owner.dog.getList("morePhotos");
        // The failed delete leaves the first extra photo in place, and the second slot now holds a
        // new DogPhoto rather than the old one.
        assertEquals(2, photos.size());
        assertEquals(extra[0].getObjectId(), photos.get(0).getObjectId());
        assertFalse(extra[1].getObjectId().equals(photos.get(1).getObjectId()));
    }

    @Test
    public void facebookAlbumPickerSaysItCannotLogInToFacebook() throws Exception {
        Owner owner = newOwner("Ann", "Rex", 41.88, -87.63);
        // The owner is marked as linked to Facebook before the form opens.
        owner.userInfo.put("FBUserID", "10001");
        owner.userInfo.save();
        loginAs(owner);
        NDogProfileActivity dog = Robolectric.buildActivity(NDogProfileActivity.class,
                NDogProfileActivity.getIntent(app(), owner.dog.getObjectId(), 0, true, false)).setup().get();
        tap(dog.findViewById(R.id.upload_photo_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dogprofile_btn_upload_facebook));

        FbAlbumPickerActivity picker = next(dog, FbAlbumPickerActivity.class);
        // The failure text is searched in everything the picker's window shows.
        waitFor("the failure", () -> textOf(picker.getWindow().getDecorView()).contains("Unable to Login with Facebook"));
    }

    @Test
    public void completingTheOwnerProfileSavesItAndOpensHomeWithTheWelcomeMail() throws Exception {
        Owner owner = newOwner("Ann", "Rex", 41.88, -87.63);
        // Removing the photo, last name and city leaves the owner profile incomplete, so logging
        // in leads to the owner form.
        owner.userInfo.remove("profileImageFile");
        owner.userInfo.remove("lastname");
        owner.userInfo.remove("city");
        owner.userInfo.save();
        logOut();
        NLoginActivity login = AccountTest.openLogIn();
        AccountTest.logIn(login, owner.email, PASSWORD);
        // The form is built from the intent that the login screen started.
        NUserProfileActivity profile = openOwnerProfile(waitForStart(login, NUserProfileActivity.class));
        assertEquals("Ann", text(profile, R.id.first_name_et));
        tap(profile.findViewById(R.id.all_set_lets_go_btn));
        assertTrue(dialogText().contains(app().getString(R.string.Please_upload_your_photo)));
        ShadowDialog.getLatestDialog().dismiss();

        pickGalleryPhoto(profile, R.id.upload_photo_btn);
        // The button's label switches to the change-photo text once the picture is in place.
        waitFor("the photo", () -> app().getString(R.string.CHANGE_PHOTO).equals(text(profile, R.id.upload_photo_btn)));
        type(profile, R.id.last_name_et, "Smith");
        // The second entry of the relationship spinner, saved as Single below.
        select(profile, R.id.relationship_status_spnr, 1);
        // A city-and-state address is split into the city and state fields on save, checked below.
        type(profile, R.id.address_et, "Chicago, IL");
        tap(profile.findViewById(R.id.all_set_lets_go_btn));

        waitForStart(profile, HomeActivity.class);
        owner.userInfo.fetch();
        assertTrue(ParseLoginUtil.isValidUserInfo(owner.userInfo));
        assertEquals("Smith", owner.userInfo.getString("lastname"));
        assertEquals("Chicago", owner.userInfo.getString("city"));
        assertEquals("IL", owner.userInfo.getString("state"));
        assertEquals("Single", owner.userInfo.getString("relationship"));
        assertNotNull(owner.userInfo.getParseFile("profileImageFile"));
        // The welcome mail, found in the server's mail log, includes the owner's first name.
        assertTrue(waitForMail(owner.email, "Welcome").getString("text").contains("Ann"));
    }

    @Test
    public void editingTheOwnerProfileChecksTheZipCodeAndReturnsOk() throws Exception {
        Owner owner = newOwner("Ann", "Rex", 41.88, -87.63);
        loginAs(owner);
        // as My Profile's "Edit profile" opens it (request 1011)
        NUserProfileActivity profile = openOwnerProfile(NUserProfileActivity.getIntent(app(), owner.dog.getObjectId(), true));
        // The form opens filled from the fixture's zip code and city.
        assertEquals("60601", text(profile, R.id.zip_code_et));
        assertEquals("Chicago", text(profile, R.id.address_et));
        // In edit mode the action button reads SAVE.
        assertEquals(app().getString(R.string.SAVE), ((Button) profile.findViewById(R.id.all_set_lets_go_btn)).getText());
        // A three-digit zip code is refused with a dialog before anything is saved.
        type(profile, R.id.zip_code_et, "606");
        tap(profile.findViewById(R.id.all_set_lets_go_btn));
        assertTrue(dialogText().contains(app().getString(R.string.Invalid_zip_code)));
        ShadowDialog.getLatestDialog().dismiss();

        type(profile, R.id.zip_code_et, "60602");
        type(profile, R.id.first_name_et, "Annie");
        // One tap turns showAge off, checked on the server below.
        tap(profile.findViewById(R.id.show_age_switch_iv));
        tap(profile.findViewById(R.id.all_set_lets_go_btn));

        waitFor("the save", profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        owner.userInfo.fetch();
        assertEquals("Annie", owner.userInfo.getString("firstname"));
        assertEquals("60602", owner.userInfo.getString("zipcode"));
        assertFalse(owner.userInfo.getBoolean("showAge"));
        // The locally stored user also takes the new first name.
        assertEquals("Annie", new User(app()).userFirstName);
    }
}
