package com.ralmeria.route.navigation;

/** Implemented by the activity that hosts in-app navigation: told when the navigation is over. */
public interface InAppNavigationListener {
    void onNavigationEndRequested();
}
