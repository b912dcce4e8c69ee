package com.ralmeria.parse;

import android.Manifest;

import butterknife.internal.ButterKnifeTestAccess;

import com.parse.ParseTestAccess;
import com.segment.analytics.SegmentTestAccess;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own MainApplication as a device runs it: the permissions the manifest asks for are granted
 * (as the system does at install and the user does when asked), and Parse and the analytics client start afresh
 * for each test, as in a new app process.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // No Play services here: the Facebook SDK's wait for the advertising-id service ends at once, as on such a device
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        ParseTestAccess.destroy();
        SegmentTestAccess.reset();
        ButterKnifeTestAccess.allowClicks();
        super.onCreate();
    }
}
