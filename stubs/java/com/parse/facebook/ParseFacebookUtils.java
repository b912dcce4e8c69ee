/*
 * Stand-in for ParseFacebookUtils (com.parse.facebook, the Parse-Facebook sign-in library), written
 * for this project because no registry serves this package. Sign-in services are not rebuilt: no
 * Facebook account can be verified here, so every log-in fails. The callback gets a ParseException
 * (UNSUPPORTED_SERVICE, a message without "cancel", so the screens show their error path), delivered
 * on the main thread as Parse delivers its callbacks. It never makes up a user or an access token.
 */
package com.parse.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.parse.LogInCallback;
import com.parse.ParseException;

import java.util.Collection;

public final class ParseFacebookUtils {

    private static final String UNAVAILABLE_MESSAGE = "Facebook log-in is not available in this build.";

    private static boolean initialized;

    private ParseFacebookUtils() {
    }

    /** Called once by the application; nothing is set up. */
    public static synchronized void initialize(Context context) {
        initialized = true;
    }

    /** Reports the log-in as failed through the callback, on the main thread. */
    public static void logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions,
                                                            final LogInCallback callback) {
        synchronized (ParseFacebookUtils.class) {
            if (!initialized) {
                throw new IllegalStateException("You must call ParseFacebookUtils.initialize() before using ParseFacebookUtils");
            }
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null, new ParseException(ParseException.UNSUPPORTED_SERVICE, UNAVAILABLE_MESSAGE));
            }
        });
    }

    /** No Facebook log-in is ever pending, so no activity result belongs to it. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
