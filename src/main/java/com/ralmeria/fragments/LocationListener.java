/*
 * Callback that receives each new device Location from the component delivering updates.
 */
package com.ralmeria.fragments;

import android.location.Location;

public interface LocationListener {
    void onLocationUpdated(Location location);
}
