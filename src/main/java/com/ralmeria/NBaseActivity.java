/*
 * Base activity that keeps a process-wide list of live activities, added in onCreate and removed
 * in onDestroy, so static helpers can finish them all or ask whether one is open or on top. While
 * started, it stamps the signed-in user's info object with the current time every 9 minutes.
 * Login, main, sign-up and home screens are skipped. It also reports screen views and app
 * activation to analytics and shows a toast when a permission is denied.
 */
package com.ralmeria;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralmeria.home.HomeActivity;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.Utils;
import com.facebook.appevents.AppEventsLogger;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.segment.analytics.Analytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NBaseActivity extends PermissionsActivity {
    /**
     * Ordered by creation, so the last element is the most recently created activity that has not
     * yet been destroyed.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();
    /**
     * Shared by all instances; callbacks are posted with the activity as token so each activity
     * can cancel only its own.
     */
    private static Handler mHandler = new Handler();

    private boolean mActivityFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityFinished = false;
        ACTIVITIES.add(this);
        Analytics.with(this).screen("Base", getLocalClassName());
    }

    @Override
    protected void onDestroy() {
        mActivityFinished = true;
        ACTIVITIES.remove(this);
        ParseQueryExecutor.deleteLastExecutor();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(getApplication());
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.gc();
    }

    public static void finishAllActivities() {
        for (Activity a : ACTIVITIES) {
            a.finish();
        }
    }

    public static boolean isActivityRunning(Activity activity) {
        for (Activity a : ACTIVITIES) {
            if (a.equals(activity)) return true;
        }
        return false;
    }

    public static boolean isTopActivity(Activity activity) {
        // The contains check rules out the empty list, where get(size - 1) would throw
        // IndexOutOfBoundsException.
        return ACTIVITIES.contains(activity)
                && ACTIVITIES.get(ACTIVITIES.size() - 1).equals(activity);
    }

    public static boolean isMultipleActivitiesOpen() {
        return ACTIVITIES.size() > 1;
    }

    public boolean isActivityFinished() {
        return mActivityFinished;
    }

    protected void setImageWithAnim(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
        imageView.startAnimation(
                AnimationUtils.loadAnimation(NBaseActivity.this, R.anim.fade_out));
    }

    protected void setImageWithAnim(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.startAnimation(
                AnimationUtils.loadAnimation(NBaseActivity.this, R.anim.fade_out));
    }

    @Override
    protected void onStart() {
        updateLastActivityTime();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Cancels this activity's pending timestamp refresh; onStart starts a new chain, so
        // refreshes run only between onStart and onStop.
        mHandler.removeCallbacksAndMessages(this);
        super.onStop();
    }

    /**
     * Saves the current Date into the user's userInfoPointer object in the background and
     * reschedules itself 540,000 ms (9 × 60 × 1000) later. Nothing is saved or scheduled when no
     * user is signed in or the pointer is null.
     */
    private void updateLastActivityTime() {
        if (this instanceof NLoginActivity || this instanceof NMainActivity || this instanceof NSignUpActivity || this instanceof HomeActivity) {
            return;
        }
        if (ParseUser.getCurrentUser() != null) {
            ParseObject userInfoObject = ParseUser.getCurrentUser().getParseObject("userInfoPointer");
            if (userInfoObject != null) {
                userInfoObject.put("lastLocationUpdateTime", new Date());
                userInfoObject.saveInBackground();
                Utils.log("updateLastActivityTime=" + System.currentTimeMillis());
                mHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        updateLastActivityTime();
                    }
                }, NBaseActivity.this, SystemClock.uptimeMillis() + 9 * 60 * 1000L);
            }
        }
    }

    @Override
    public void onPermissionDenied(String permName, Object arg) {
        Toast.makeText(this, R.string.Permission_denial_message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionGranted(String permName, Object arg) {
    }
}
