/*
 * Reports whether the device has a connected active network, using the application context when
 * none is given.
 */
package com.ralmeria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralmeria.parse.MainApplication;

public class NetworkUtils {

    public static boolean isConnectedToInternet(Context context) {
        if (context == null) {
            // ParseQueryExecutor clears its activity once a call is done (deleteLastExecutor)
            context = MainApplication.getInstance();
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both count as
        // offline.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
