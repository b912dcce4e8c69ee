package com.ralmeria;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app runs under Robolectric with its own MainApplication against the local
 * Parse Server (started by stubs/parse-server/start.sh). Helpers make server data and wait for Parse's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** A 1x1 PNG, for the photos a profile needs. */
    protected static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0,
            0, 1, 8, 6, 0, 0, 0, 0x1f, 0x15, (byte) 0xc4, (byte) 0x89, 0, 0, 0, 13, 'I', 'D', 'A', 'T', 0x78, (byte) 0x9c, 0x63, (byte) 0xf8,
            (byte) 0xcf, (byte) 0xc0, (byte) 0xf0, 0x1f, 0, 5, 0, 1, (byte) 0xff, (byte) 0x89, (byte) 0x99, 0x3d, 0x1d, 0, 0, 0, 0, 'I', 'E',
            'N', 'D', (byte) 0xae, 0x42, 0x60, (byte) 0x82};

    protected static final String PASSWORD = "secret123";

    /** An owner made on the server: the _User, its UserInfo and its first dog. */
    protected static class Owner {
        public ParseUser user;
        public ParseObject userInfo;
        public Dog dog;
        public String email;
    }

    /** Runs what the last tap left on the main looper (ButterKnife re-enables clicks there), so the next test's taps count. */
    @After
    public void finishMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (where Parse delivers its answers) until the condition holds; fails after 20 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(20);
        }
    }

    /** Lets background work run for the given time while the main looper keeps running. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new owner with a complete profile and one dog at the given place, saved on the server and logged in. */
    protected static Owner newOwner(String firstName, String dogName, double latitude, double longitude) throws ParseException {
        Owner owner = new Owner();
        owner.email = "t" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + "@test.local";
        owner.user = new ParseUser();
        owner.user.setUsername(owner.email);
        owner.user.setEmail(owner.email);
        owner.user.setPassword(PASSWORD);
        owner.user.signUp();

        ParseFile photo = new ParseFile("photo.png", PNG);
        photo.save();
        ParseGeoPoint point = new ParseGeoPoint(latitude, longitude);
        owner.userInfo = new ParseObject("UserInfo");
        owner.userInfo.put("firstname", firstName);
        owner.userInfo.put("lastname", "Tester");
        owner.userInfo.put("male", true);
        owner.userInfo.put("birthdate", new Date(0));
        owner.userInfo.put("zipcode", "60601");
        owner.userInfo.put("city", "Chicago");
        owner.userInfo.put("profileImageFile", photo);
        owner.userInfo.put("geoLocation", point);
        owner.userInfo.put("online", true);
        owner.userInfo.put("isLimitedUser", false);
        owner.userInfo.save();

        owner.dog = new Dog();
        owner.dog.put("name", dogName);
        owner.dog.put("breed", "Beagle");
        owner.dog.put("getAlong", "All Dogs");
        owner.dog.put("size", "Medium");
        owner.dog.put("male", true);
        owner.dog.put("birthdate", new Date(System.currentTimeMillis() - 3 * 365 * 24 * 3600 * 1000L));
        owner.dog.put("profileImageFile", photo);
        owner.dog.put("profileThumbnailFile", photo);
        owner.dog.put("owner", owner.userInfo);
        owner.dog.put("geoLocation", point);
        owner.dog.save();

        owner.userInfo.put("myDog", owner.dog);
        owner.userInfo.save();
        owner.user.put("userInfoPointer", owner.userInfo);
        owner.user.save();
        return owner;
    }

    /** Logs in as the owner the way the app's start does (NLoginActivity.onLoggedIn): session, saved User, LocalUser. */
    protected static User loginAs(Owner owner) throws ParseException {
        ParseUser.logIn(owner.email, PASSWORD);
        User user = new User(owner.user.getObjectId());
        user.setUserInfo(owner.userInfo);
        user.setDogInfo(owner.dog);
        ParseGeoPoint point = owner.userInfo.getParseGeoPoint("geoLocation");
        user.latitude = point.getLatitude();
        user.longitude = point.getLongitude();
        user.persist(app());
        final boolean[] loaded = {false};
        LocalUser.initialize(user, new LocalUser.InfoLoadListener() {
            @Override
            public void onInfoLoaded(ParseObject userInfo, Dog dog1, Dog dog2) {
                loaded[0] = true;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        waitFor("the user info", () -> loaded[0]);
        LocalUser.getInstance().setCurrentLocation(user.getLocation());
        return user;
    }

    /** A condition on server data, for waitFor. */
    protected static BooleanSupplier server(Callable<Boolean> condition) {
        return () -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }

    /** A pending daily match of today, as the server makes it (FriendMatch). */
    protected static ParseObject matchToday(Owner from, Owner to) throws ParseException {
        ParseObject match = new ParseObject("FriendMatch");
        match.put("from", from.userInfo);
        match.put("fromDog", from.dog);
        match.put("to", to.userInfo);
        match.put("toDog", to.dog);
        match.put("status", "pending");
        match.save();
        return match;
    }

    /** Rows of a class read with the master key (for what only the server sees, e.g. EmailLog, PushLog). */
    protected static JSONArray masterFind(String className, JSONObject where) throws Exception {
        String server = app().getString(R.string.parse_server_url);
        URL url = new URL(server + "classes/" + className + "?order=-createdAt&where="
                + URLEncoder.encode(where.toString(), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", app().getString(R.string.parse_app_id));
        String masterKey = System.getenv("MASTER_KEY");
        connection.setRequestProperty("X-Parse-Master-Key", masterKey == null ? "ralmeria-master-key" : masterKey);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8")).getJSONArray("results");
        }
    }

    /** A pointer as REST queries write it. */
    protected static JSONObject pointer(String className, String objectId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    /** Every text the view tree shows, joined with newlines (what a user reads on the screen). */
    protected static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
