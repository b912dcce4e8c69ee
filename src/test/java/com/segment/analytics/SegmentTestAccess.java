package com.segment.analytics;

/** Tests only: each Robolectric test's application gets its own analytics client, as each app process does. */
public final class SegmentTestAccess {

    private SegmentTestAccess() {
    }

    public static void reset() {
        Analytics previous = Analytics.singleton;
        Analytics.singleton = null;
        if (previous != null) {
            previous.shutdown();
        }
    }
}
