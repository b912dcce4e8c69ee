/*
 * Lets a fragment hand its LocationListener to the host supplying locations.
 */
package com.ralmeria.fragments;

public interface RegisterLocationListener {
    void onLocationListenerRegisterRequest(LocationListener listener);
}
