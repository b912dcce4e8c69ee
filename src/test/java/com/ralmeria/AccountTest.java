/*
 * Robolectric tests for the account flows, run from the launcher activity against the Parse
 * server, plus the static helpers that AccountProfileTest imports. Activities are created one at a
 * time: a tap starts an intent, then next or waitForStart takes it from the starting activity's
 * shadow and checks its class. next and waitForNext also build and set up the target. Background
 * work is awaited with waitFor and idle, inherited through AppTestCase. Server state is read back
 * with Parse queries, or with masterFind on the EmailLog class.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ralmeria.home.HomeActivity;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.profile.creation.NDogProfileActivity;
import com.ralmeria.profile.creation.NUserProfileActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs from the app's start: auto log-in, sign up, log in, forgot password, welcome slider, Facebook, access code. */
public class AccountTest extends AppTestCase {

    /** The activity the given one started (it must be of the given type), created as the system does. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent, so each started activity can be taken only
        // once. If nothing was started, the intent is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T waitForNext(Activity from, Class<T> type) {
        // Like next, but for activities started from background callbacks, whose start is awaited
        // first.
        return Robolectric.buildActivity(type, waitForStart(from, type)).setup().get();
    }

    /** Waits until the given activity starts another one, checks its type and returns its intent (without creating it). */
    static Intent waitForStart(Activity from, Class<? extends Activity> type) {
        // Peeks so the wait does not consume the intent; the following call takes it.
        waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A tap as a user makes it; the main looper then runs (ButterKnife takes one click per looper turn). */
    static void tap(View view) {
        view.performClick();
        // Running the looper right after each click lets the next tap in the same test be
        // accepted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void runTheLooperOut() {
        // Runs the main looper's pending tasks after each test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static NMainActivity launch() {
        // setup() takes the launcher through create, start, resume and visible, so its start-up
        // logic runs at once.
        return Robolectric.buildActivity(NMainActivity.class).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void waitForToast(String text) {
        // String.valueOf turns a missing toast into "null", so the check stays false until a
        // matching toast appears.
        waitFor("the toast " + text, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text));
    }

    /** What the latest dialog shows. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing or dismissed dialog reads as empty text, so later contains checks fail instead
        // of throwing.
        return dialog == null || !dialog.isShowing() ? "" : textOf(dialog.getWindow().getDecorView());
    }

    /** Waits for a mail recorded on the server (EmailLog) to the address whose subject starts with the given text. */
    static JSONObject waitForMail(String to, String subject) throws Exception {
        JSONObject where = new JSONObject().put("to", to);
        // At most 50 polls of the mail log, with idle(200) between them, before the assertion
        // error.
        for (int i = 0; i < 50; i++) {
            JSONArray mails = masterFind("EmailLog", where);
            for (int m = 0; m < mails.length(); m++) {
                // The subject is matched by prefix, and the first match in the server's order
                // wins.
                if (mails.getJSONObject(m).getString("subject").startsWith(subject)) {
                    return mails.getJSONObject(m);
                }
            }
            idle(200);
        }
        throw new AssertionError("no mail " + subject + " to " + to);
    }

    /** From the launcher through the sign-up screen to the welcome slider, with a new e-mail account. */
    static NWelcomeSliderActivity signUp(String email) {
        NMainActivity main = launch();
        tap(main.findViewById(R.id.signup_btn));
        NSignUpActivity signUp = next(main, NSignUpActivity.class);
        // Both fields of each pair get the same value, so the form's match checks pass.
        type(signUp, R.id.email_et, email);
        type(signUp, R.id.confirm_email_et, email);
        type(signUp, R.id.password_et, PASSWORD);
        type(signUp, R.id.confirm_password_et, PASSWORD);
        tap(signUp.findViewById(R.id.signup_btn));
        // The slider is opened after the background sign-up.
        return waitForNext(signUp, NWelcomeSliderActivity.class);
    }

    /** Logs out as the app does (LocalUser.logout and User.clear): the session and the saved user go. */
    static void logOut() {
        // Both steps are needed: LocalUser ends the session, and User.clear drops the saved user.
        LocalUser.getInstance().logout();
        User.clear(app());
    }

    static NLoginActivity openLogIn() {
        NMainActivity main = launch();
        tap(main.findViewById(R.id.login_btn));
        // The login screen is built from the intent the launcher started.
        return next(main, NLoginActivity.class);
    }

    static void logIn(NLoginActivity login, String email, String password) {
        type(login, R.id.email_et, email);
        type(login, R.id.password_et, password);
        tap(login.findViewById(R.id.login_btn));
    }

    static String newEmail() {
        // A fresh address each run: "t" plus the first 12 hex digits of a random UUID with its
        // dashes removed.
        return "t" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + "@test.local";
    }

    @Test
    public void signUpWithEmailCreatesALimitedUserAndOpensTheWelcomeSlider() throws Exception {
        String email = newEmail();
        signUp(email);

        ParseUser user = ParseUser.getCurrentUser();
        assertEquals(email, user.getEmail());
        // The pointer to the UserInfo is set in the background after sign-up.
        waitFor("the user's UserInfo", () -> user.getParseObject("userInfoPointer") != null);
        ParseObject userInfo = ParseQuery.getQuery("UserInfo").get(user.getParseObject("userInfoPointer").getObjectId());
        // A new sign-up is a limited user until a profile is made.
        assertTrue(userInfo.getBoolean("isLimitedUser"));
        assertTrue(new User(app()).isValidWithoutProfiles());
    }

    @Test
    public void signUpRefusesConfirmationsThatDoNotMatch() {
        NMainActivity main = launch();
        tap(main.findViewById(R.id.signup_btn));
        NSignUpActivity signUp = next(main, NSignUpActivity.class);
        String email = newEmail();
        type(signUp, R.id.email_et, email);
        // The passwords are still empty, yet the dialog reports the e-mail mismatch.
        type(signUp, R.id.confirm_email_et, "other" + email);
        tap(signUp.findViewById(R.id.signup_btn));
        assertTrue(dialogText().contains(app().getString(R.string.Email_Dont_Match)));

        type(signUp, R.id.confirm_email_et, email);
        type(signUp, R.id.password_et, PASSWORD);
        type(signUp, R.id.confirm_password_et, PASSWORD + "x");
        tap(signUp.findViewById(R.id.signup_btn));
        assertTrue(dialogText().contains(app().getString(R.string.Password_does_not_match)));
        // Neither refusal created an account.
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void reopeningTheAppLogsInAutomatically() throws Exception {
        loginAs(newOwner("Ann", "Rex", 41.88, -87.63));
        NMainActivity main = launch();
        // A saved session sends the launcher straight to home.
        waitForStart(main, HomeActivity.class);
    }

    @Test
    public void reopeningWithAnInvalidSessionLogsOut() throws Exception {
        loginAs(newOwner("Ann", "Rex", 41.88, -87.63));
        // the session ends on the server (e.g. revoked)
        URL url = new URL(app().getString(R.string.parse_server_url) + "logout");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Parse-Application-Id", app().getString(R.string.parse_app_id));
        connection.setRequestProperty("X-Parse-Client-Key", app().getString(R.string.parse_client_key));
        connection.setRequestProperty("X-Parse-Session-Token", ParseUser.getCurrentUser().getSessionToken());
        // The 200 response confirms the server ended the session before the app is launched.
        assertEquals(200, connection.getResponseCode());

        NMainActivity main = launch();
        waitFor("the log-out", () -> ParseUser.getCurrentUser() == null);
        // The stored user is cleared to empty ids.
        assertEquals("", new User(app()).userObjectId);
        // No screen is opened after the forced log-out.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void logInWithEmailOpensHome() throws Exception {
        Owner owner = newOwner("Ann", "Rex", 41.88, -87.63);
        logOut();
        NLoginActivity login = openLogIn();
        logIn(login, owner.email, PASSWORD);

        waitForStart(login, HomeActivity.class);
        User user = new User(app());
        // The login stores the owner's UserInfo and first dog ids.
        assertEquals(owner.userInfo.getObjectId(), user.userInfoObjectId);
        assertEquals(owner.dog.getObjectId(), user.dog1InfoObjectId);
    }

    @Test
    public void logInSendsAnIncompleteProfileToItsScreenAndANewAccountToTheSlider() throws Exception {
        Owner owner = newOwner("Ann", "Rex", 41.88, -87.63);
        // Without a city the owner profile is incomplete, so log-in goes to the owner form.
        owner.userInfo.remove("city");
        owner.userInfo.save();
        logOut();
        NLoginActivity login = openLogIn();
        logIn(login, owner.email, PASSWORD);
        waitForStart(login, NUserProfileActivity.class);

        owner.userInfo.put("city", "Chicago");
        owner.userInfo.save();
        // With the owner complete again but the dog missing its breed, log-in opens that dog's
        // form, passing its id as dogObjectId.
        owner.dog.remove("breed");
        owner.dog.save();
        logOut();
        login = openLogIn();
        logIn(login, owner.email, PASSWORD);
        assertEquals(owner.dog.getObjectId(), waitForStart(login, NDogProfileActivity.class).getStringExtra("dogObjectId"));

        // an account without a UserInfo gets one and sees the welcome slider
        ParseUser bare = new ParseUser();
        String email = newEmail();
        bare.setUsername(email);
        bare.setEmail(email);
        bare.setPassword(PASSWORD);
        bare.signUp();
        logOut();
        login = openLogIn();
        logIn(login, email, PASSWORD);
        waitForStart(login, NWelcomeSliderActivity.class);
        // The log-in created the missing UserInfo.
        assertTrue(ParseUser.getCurrentUser().getParseObject("userInfoPointer") != null);
    }

    @Test
    public void logInWithAWrongPasswordSaysInvalidLogin() throws Exception {
        Owner owner = newOwner("Ann", "Rex", 41.88, -87.63);
        logOut();
        NLoginActivity login = openLogIn();
        // An empty e-mail is refused on the device with a dialog.
        logIn(login, "", PASSWORD);
        assertTrue(dialogText().contains(app().getString(R.string.Email_is_empty)));

        logIn(login, owner.email, "wrong-password");
        // A wrong password is refused by the server and reported in a toast; no screen opens.
        waitForToast("Invalid login, Please try again");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordMailsAResetLink() throws Exception {
        Owner owner = newOwner("Ann", "Rex", 41.88, -87.63);
        logOut();
        NLoginActivity login = openLogIn();
        tap(login.findViewById(R.id.forgot_password_tv));
        NForgotPasswordActivity forgot = next(login, NForgotPasswordActivity.class);
        // An empty e-mail field is refused before any request is made.
        tap(forgot.findViewById(R.id.ok_btn));
        assertTrue(dialogText().contains(app().getString(R.string.Email_is_empty)));

        type(forgot, R.id.email_et, owner.email);
        tap(forgot.findViewById(R.id.ok_btn));
        waitFor("the answer", () -> dialogText().contains(app().getString(R.string.A_request_for_password)));
        // The reset mail's text contains the password reset path.
        assertTrue(waitForMail(owner.email, "Password Reset").getString("text").contains("request_password_reset"));
    }

    @Test
    public void forgotPasswordForAnAddressWithNoAccountSaysItDoesNotExist() throws Exception {
        String email = newEmail();
        logOut();
        NLoginActivity login = openLogIn();
        tap(login.findViewById(R.id.forgot_password_tv));
        NForgotPasswordActivity forgot = next(login, NForgotPasswordActivity.class);
        type(forgot, R.id.email_et, email);
        tap(forgot.findViewById(R.id.ok_btn));
        waitFor("the answer", () -> dialogText().contains(app().getString(R.string.Email_does_not_exists)));
        // No mail is logged for an address without an account.
        assertEquals(0, masterFind("EmailLog", new JSONObject().put("to", email)).length());
    }

    @Test
    public void welcomeSliderProceedsWithoutAProfileToHomeAndMailsTheWelcome() throws Exception {
        String email = newEmail();
        NWelcomeSliderActivity slider = signUp(email);
        ((ViewPager) slider.findViewById(R.id.screen_slide_vp)).setCurrentItem(NWelcomeSliderActivity.PAGE_COUNT - 1);
        // The proceed-without button shows on the last slider page.
        assertTrue(slider.findViewById(R.id.proceed_without_btn).isShown());
        tap(slider.findViewById(R.id.proceed_without_btn));

        waitForStart(slider, HomeActivity.class);
        // The slider is finishing as home opens.
        assertTrue(slider.isFinishing());
        // Skipping the profile leaves the stored user limited.
        assertTrue(new User(app()).isLimitedUser);
        assertTrue(waitForMail(email, "Welcome").getString("text").contains("welcome to RalmeRia"));
    }

    @Test
    public void theWelcomeMailGoesOnceAndOnlyForTheCallersOwnProfile() throws Exception {
        Owner other = newOwner("Bob", "Max", 41.88, -87.63);
        Owner owner = newOwner("Ann", "Rex", 41.88, -87.63);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userInfoId", other.userInfo.getObjectId());
        try {
            // Calling the function for another user's UserInfo must fail with OPERATION_FORBIDDEN.
            ParseCloud.callFunction(NUserProfileActivity.SEND_WELCOME_EMAIL_FUNCTION, params);
            fail("sent for another user's profile");
        } catch (ParseException e) {
            assertEquals(ParseException.OPERATION_FORBIDDEN, e.getCode());
        }
        params.put("userInfoId", owner.userInfo.getObjectId());
        ParseCloud.callFunction(NUserProfileActivity.SEND_WELCOME_EMAIL_FUNCTION, params);
        // The repeated call for the same profile sends no second mail; exactly one is logged.
        ParseCloud.callFunction(NUserProfileActivity.SEND_WELCOME_EMAIL_FUNCTION, params); // the client's retry
        assertEquals(1, masterFind("EmailLog", new JSONObject().put("to", owner.email)).length());
        assertEquals(0, masterFind("EmailLog", new JSONObject().put("to", other.email)).length());
    }

    @Test
    public void welcomeSliderCreateProfileOpensANewDogProfile() {
        NWelcomeSliderActivity slider = signUp(newEmail());
        ((ViewPager) slider.findViewById(R.id.screen_slide_vp)).setCurrentItem(NWelcomeSliderActivity.PAGE_COUNT - 1);
        tap(slider.findViewById(R.id.create_profile_btn));
        NDogProfileActivity dog = next(slider, NDogProfileActivity.class);
        // The new form shows the button for moving on to the owner profile.
        assertTrue(textOf(dog.getWindow().getDecorView()).contains("On to Your Profile"));
        assertTrue(slider.isFinishing());
    }

    @Test
    public void facebookSignUpAndLogInSayThatFacebookFailed() {
        NMainActivity main = launch();
        tap(main.findViewById(R.id.signup_btn));
        NSignUpActivity signUp = next(main, NSignUpActivity.class);
        tap(signUp.findViewById(R.id.connect_with_facebook_btn));
        // Both Facebook buttons end in this toast, and neither a user nor a screen is created.
        waitForToast("Facebook log-in is not available");

        // Clears the first toast so the second wait cannot pass on it.
        ShadowToast.reset();
        NLoginActivity login = openLogIn();
        tap(login.findViewById(R.id.connect_with_facebook_btn));
        waitForToast("Facebook log-in is not available");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void aWrongAccessCodeIsRefusedAndTheAppCloses() {
        NMainActivity main = launch();
        Intent gate = NAccessCodeActivity.getIntent(main);
        // Started for a result, so the code screen's answer comes back to main under this request
        // code.
        main.startActivityForResult(gate, NAccessCodeActivity.REQ_CODE_ACCESS_CODE_ACTIVITY);
        NAccessCodeActivity access = next(main, NAccessCodeActivity.class);
        type(access, R.id.access_code_et, "letmein");
        tap(access.findViewById(R.id.submit_btn));
        // A wrong code gets a dialog, and the screen stays open.
        assertTrue(dialogText().contains(app().getString(R.string.Invalid_access_code)));
        assertFalse(access.isFinishing());

        // BACK sets the code screen's result, which is handed to main with no data; main then
        // shows the toast and finishes.
        access.onBackPressed();
        shadowOf(main).receiveResult(gate, shadowOf(access).getResultCode(), null);
        assertEquals("Access code is required to proceed with RalmeRia.", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }
}
