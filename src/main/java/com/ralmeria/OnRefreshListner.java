/*
 * Callback with a single method that a caller invokes to ask the listener to refresh.
 */
package com.ralmeria;

public interface OnRefreshListner {

    void onRefresh();

}
