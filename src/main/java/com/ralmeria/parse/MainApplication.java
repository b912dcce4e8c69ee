/*
 * Application subclass that prepares process-wide services in onCreate before any activity runs:
 * the Parse SDK, Facebook login, Realm, fonts and the Universal Image Loader singleton. It keeps
 * itself in a static field. The static sendForAnalysis and sendViewForAnalysis helpers read that
 * field, so they can be called from code without a Context, but only after onCreate has run.
 */
package com.ralmeria.parse;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.facebook.ParseFacebookUtils;
import com.ralmeria.R;
import com.ralmeria.model.Broadcast;
import com.ralmeria.model.Dog;
import com.ralmeria.model.PointOfInterest;
import com.ralmeria.utils.NFontLoader;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import io.realm.Realm;

/**
 * The application: sets up Parse (server and keys are settings in res/values/settings.xml), the Parse
 * subclasses, image loading, Facebook, Realm, fonts and the analytics that every screen reports to.
 */
public class MainApplication extends Application {

    /**
     * Set in onCreate. It is null before then, and so is what getInstance returns.
     */
    private static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // The Parse model subclasses are registered before Parse.initialize, as the Parse SDK
        // expects, so that queries return Dog, PointOfInterest and Broadcast objects.
        ParseObject.registerSubclass(Dog.class);
        ParseObject.registerSubclass(PointOfInterest.class);
        ParseObject.registerSubclass(Broadcast.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());

        // The shared Universal Image Loader must be initialised before any displayImage call, such
        // as the profile photo in NUserProfileActivity.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
        FacebookSdk.sdkInitialize(this);
        ParseFacebookUtils.initialize(this);
        Realm.init(this);
        NFontLoader.loadFonts(this);
        // Segment's Analytics.with(context) builds its client from the setting analytics_write_key
    }

    /** The running application, for code that reads settings without a Context of its own. */
    public static MainApplication getInstance() {
        return instance;
    }

    public static void sendForAnalysis(String event, String label, String timestampMillis) {
        // The short form adds no extra property.
        sendForAnalysis(event, label, timestampMillis, null, null);
    }

    public static void sendForAnalysis(String event, String label, String timestampMillis, String propertyKey, String propertyValue) {
        // The timestamp is passed on as the string given, not parsed.
        Properties properties = new Properties().putValue("label", label).putValue("timestamp", timestampMillis);
        // An extra property is added only when a key is given; its value may be null.
        if (propertyKey != null) {
            properties.putValue(propertyKey, propertyValue);
        }
        Analytics.with(instance).track(event, properties);
    }

    public static void sendViewForAnalysis(String screenName) {
        sendViewForAnalysis(screenName, null, null);
    }

    public static void sendViewForAnalysis(String screenName, String propertyKey, String propertyValue) {
        Properties properties = new Properties();
        if (propertyKey != null) {
            properties.putValue(propertyKey, propertyValue);
        }
        // Screen call with a null category and the screen name as its name.
        Analytics.with(instance).screen(null, screenName, properties);
    }
}
