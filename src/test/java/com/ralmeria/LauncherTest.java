/*
 * Starts whatever activity the manifest's launcher intent names, as a user's tap would, and lets
 * the looper run 200 ms. With no one logged in that must be NMainActivity, showing sign-up and
 * log-in. The screen's text is printed to the console. Tapping log in requests NLoginActivity and
 * finishes the start screen.
 */
package com.ralmeria;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the launcher of the manifest, as a user opens it (also the README's start command: it prints the screen). */
public class LauncherTest extends AppTestCase {

    private Activity launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class is read from the intent, not fixed, so the test follows whatever the manifest
        // declares as launcher.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launcher).setup();
        idle(200);
        return controller.get();
    }

    @Test
    public void opensWithSignUpAndLogInForANewUser() throws Exception {
        Activity activity = launch();
        String screen = textOf(activity.getWindow().getDecorView());
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:\n" + screen);

        assertEquals(NMainActivity.class, activity.getClass());
        assertTrue(activity.findViewById(R.id.signup_btn).isShown());
        assertTrue(activity.findViewById(R.id.login_btn).isShown());
    }

    @Test
    public void logInOpensTheLogInScreen() throws Exception {
        Activity activity = launch();
        ((Button) activity.findViewById(R.id.login_btn)).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NLoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(NLoginActivity.class, next).setup();
        // Leaving for the log-in screen finishes the start screen.
        assertTrue(activity.isFinishing());
    }
}
