/*
 * Opens the signed-in owner's full profile and checks its dog and owner tabs, adding and removing
 * dogs, the three-dog limit, deleting a visitor's comment, Facebook sharing without the app, and
 * the full-screen photo pager. The static helpers addDog, open and tap are shared with the other
 * profile tests. Extra dogs are written straight to Parse and the screen is reopened to load them.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.parse.ParseCloud;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralmeria.model.Dog;
import com.ralmeria.profile.creation.NDogProfileActivity;
import com.ralmeria.profile.creation.NUserProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My own profile (drawer "My Profile"), sharing it on Facebook, its photos full screen. */
public class ProfilesMyProfileTest extends AppTestCase {

    /**
     * Saves a dog with fixed details that reuses the owner's first dog's profile image. It then
     * stores the dog under the given key on the owner's UserInfo and adds it to the myDogs
     * relation. The dog is saved first so it has an objectId before UserInfo refers to it.
     */
    static Dog addDog(Owner owner, String key, String name) throws Exception {
        Dog dog = new Dog();
        dog.put("name", name);
        dog.put("breed", "Poodle");
        dog.put("size", "Small");
        dog.put("male", false);
        dog.put("birthdate", new Date(0));
        dog.put("profileImageFile", owner.dog.getParseFile("profileImageFile"));
        dog.put("owner", owner.userInfo);
        dog.save();
        owner.userInfo.put(key, dog);
        owner.userInfo.getRelation("myDogs").add(dog);
        owner.userInfo.save();
        return dog;
    }

    /**
     * Builds and starts the activity, then waits until the given text appears anywhere in its
     * window, which is how the tests know the screen has loaded.
     */
    static Activity open(Class<? extends Activity> type, Intent intent, String shown) {
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(shown, () -> textOf(screen.getWindow().getDecorView()).contains(shown));
        return screen;
    }

    /**
     * Clicks the view, then pauses briefly so dialogs, toasts and started activities are in place
     * before the test checks them.
     */
    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle(50);
    }

    @Test
    public void showsMyDogAndOwnerAndOpensTheirForms() throws Exception {
        Owner me = newOwner("Ann", "Rex", 41.88, -87.63);
        // Born 30 years ago minus one day, the owner turns 30 tomorrow, so the age shown must
        // still be 29, checked as "29 | " below.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        me.userInfo.put("birthdate", birthday.getTime()); // 30 tomorrow
        me.userInfo.save();
        loginAs(me);
        Activity screen = open(MyFullProfileActivity.class, MyFullProfileActivity.getIntent(app()), "Rex");
        assertTrue(textOf(screen.getWindow().getDecorView()).contains("Beagle"));

        // On the dog tab, edit opens the dog form with the shown dog's objectId.
        tap(screen, R.id.edit_profile_tv);
        Intent dogForm = shadowOf(screen).getNextStartedActivity();
        assertEquals(NDogProfileActivity.class.getName(), dogForm.getComponent().getClassName());
        assertEquals(me.dog.getObjectId(), dogForm.getStringExtra("dogObjectId"));

        // The fourth picture switches to the owner's tab, where edit opens the owner form instead.
        tap(screen, R.id.profile_pic_4_iv);
        assertTrue(textOf(screen.getWindow().getDecorView()).contains("Ann"));
        assertTrue(textOf(screen.getWindow().getDecorView()).contains("29 | "));
        tap(screen, R.id.edit_profile_tv);
        assertEquals(NUserProfileActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addsASecondDogAndRemovesIt() throws Exception {
        Owner me = newOwner("Ann", "Rex", 41.88, -87.63);
        loginAs(me);
        Activity screen = open(MyFullProfileActivity.class, MyFullProfileActivity.getIntent(app()), "Rex");
        tap(screen, R.id.add_dog_tv);
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(NDogProfileActivity.class.getName(), add.getComponent().getClassName());
        // With one dog on file, the add form is told to use dogIndex 1.
        assertEquals(1, add.getIntExtra("dogIndex", -1));

        Dog second = addDog(me, "secondDog", "Bella");
        // Reopened so the screen loads the second dog that addDog just saved.
        screen = open(MyFullProfileActivity.class, MyFullProfileActivity.getIntent(app()), "Rex");
        tap(screen, R.id.profile_pic_2_iv);
        assertTrue(textOf(screen.getWindow().getDecorView()).contains("Bella"));
        // With the second dog selected, the same button asks to remove that dog, and confirming
        // removes it.
        tap(screen, R.id.add_dog_tv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the removal", () -> app().getString(R.string.Dog_removed_successfully).equals(ShadowToast.getTextOfLatestToast()));

        // fetch reloads UserInfo from the server, so the check sees the removed "secondDog" key
        // and the deleted DogInfo row.
        me.userInfo.fetch();
        assertFalse(me.userInfo.has("secondDog"));
        assertEquals(0, ParseQuery.getQuery("DogInfo").whereEqualTo("objectId", second.getObjectId()).count());
    }

    @Test
    public void onlyThreeDogsAreAllowed() throws Exception {
        Owner me = newOwner("Ann", "Rex", 41.88, -87.63);
        addDog(me, "secondDog", "Bella");
        addDog(me, "thirdDog", "Coco");
        loginAs(me);
        Activity screen = open(MyFullProfileActivity.class, MyFullProfileActivity.getIntent(app()), "Rex");
        tap(screen, R.id.add_dog_tv);

        // With three dogs on file, no form is started; a dialog shows the Only_three_dogs_allowed
        // text instead.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(textOf(dialog.getWindow().getDecorView()).contains(app().getString(R.string.Only_three_dogs_allowed)));
    }

    @Test
    public void iDeleteAVisitorsCommentOnMyProfile() throws Exception {
        Owner me = newOwner("Ann", "Rex", 41.88, -87.63);
        newOwner("Bob", "Max", 41.88, -87.63);
        Map<String, Object> comment = new HashMap<>();
        comment.put("text", "Hi Rex");
        comment.put("toUserInfoId", me.userInfo.getObjectId());
        // The comment is made through the cloud function and must show on the profile with the
        // second owner's dog and name.
        ParseCloud.callFunction("createProfileComment", comment);
        loginAs(me);
        Activity screen = open(MyFullProfileActivity.class, MyFullProfileActivity.getIntent(app()), "Rex");
        waitFor("the comment", () -> ProfilesViewTest.commentsOf(screen).contains("Max and Bob"));
        assertTrue(ProfilesViewTest.commentsOf(screen).contains("Hi Rex"));

        // The comment's option button asks to delete it; afterwards no SocialPost addressed to
        // this owner is left.
        tap(screen, R.id.option_iv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> !ProfilesViewTest.commentsOf(screen).contains("Hi Rex"));
        assertEquals(0, ParseQuery.getQuery("SocialPost").whereEqualTo("toUserInfo", me.userInfo).count());
    }

    @Test
    public void facebookShareTakesItsFailedPath() throws Exception {
        loginAs(newOwner("Ann", "Rex", 41.88, -87.63));
        Activity screen = open(MyFullProfileActivity.class, MyFullProfileActivity.getIntent(app()), "Rex");
        tap(screen, R.id.fb_share_tv);
        // Lets the share attempt run for 200 ms before reading the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Without the Facebook app installed, sharing ends with this toast.
        assertEquals("Please install Facebook app first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoOpensFullScreenAndATapClosesIt() throws Exception {
        Owner me = newOwner("Ann", "Rex", 41.88, -87.63);
        ParseFile file = new ParseFile("extra.png", PNG);
        file.save();
        ParseObject photo = new ParseObject("DogPhoto");
        photo.put("caption", "");
        photo.put("imageFile", file);
        photo.put("dogInfoId", me.dog.getObjectId());
        photo.save();
        // One extra photo linked to the dog gives the profile an upload slot to tap.
        me.dog.put("morePhotos", Arrays.asList(photo));
        me.dog.save();
        loginAs(me);
        Activity screen = open(MyFullProfileActivity.class, MyFullProfileActivity.getIntent(app()), "Rex");

        tap(screen, R.id.upload_1_iv);
        Intent full = shadowOf(screen).getNextStartedActivity();
        // The pager intent carries exactly the saved file's URL.
        assertEquals(Arrays.asList(file.getUrl()), full.getStringArrayListExtra("imagePaths"));
        Activity pager = Robolectric.buildActivity(PicturePagerActivity.class, full).setup().get();
        View image = pager.findViewById(R.id.slide_tiv);
        assertTrue(image.isShown());
        // Tapping the full-screen image finishes the pager.
        image.performClick();
        assertTrue(pager.isFinishing());
    }
}
