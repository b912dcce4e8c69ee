/*
 * Stand-in for the MobileAppTracker ad-attribution SDK (com.mobileapptracker), written for this
 * project because no registry serves it. Only the calls NMainActivity makes; it records and sends
 * nothing.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {

    private static MobileAppTracker instance;

    private MobileAppTracker() {
    }

    /** Returns the one tracker; the advertiser id and conversion key are not used. */
    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        if (instance == null) {
            instance = new MobileAppTracker();
        }
        return instance;
    }

    /** No attribution: does nothing. */
    public void setReferralSources(Activity activity) {
    }

    /** No attribution: does nothing. */
    public void measureSession() {
    }
}
