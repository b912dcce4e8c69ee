/*
 * Shows step-by-step walking guidance between two points, driven by a RouteHelper. The host
 * activity must implement RegisterLocationListener and InAppNavigationListener. On attach, the
 * fragment registers itself for location updates and forwards each one to RouteHelper. Each route
 * update from RouteHelper refreshes the arrow image, the HTML instructions and the distance text.
 * When RouteHelper reports that it has finished, the activity is asked to end navigation.
 */
package com.ralmeria.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ralmeria.R;
import com.ralmeria.route.navigation.InAppNavigationListener;
import com.ralmeria.route.navigation.RouteHelper;
import com.ralmeria.utils.FontUtils;
import com.ralmeria.utils.Fonts;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class NavigationFragment extends Fragment implements LocationListener {
    /**
     * Passed to RouteHelper.startNavigation and set only by newInstance.
     */
    private GoogleMap map;
    private RouteHelper routeHelper = new RouteHelper();
    private InAppNavigationListener navigationListener;
    private Unbinder unbinder;

    @BindView(R.id.navigation_direction_arrow_image_view)
    ImageView navigationDirectionImageView;

    @BindView(R.id.navigation_html_instructions)
    TextView navigationDirectionsTextView;

    @BindView(R.id.navigation_duration_text_view)
    TextView navigationDurationTextView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((RegisterLocationListener) activity).onLocationListenerRegisterRequest(this);
        navigationListener = (InAppNavigationListener) activity;
    }

    public static NavigationFragment newInstance(LatLng startLocation, LatLng endLocation, GoogleMap map) {
        NavigationFragment fragment = new NavigationFragment();
        Bundle arguments = new Bundle(); // kept when the system recreates the fragment; the map is not
        arguments.putParcelable("startLocation", startLocation);
        arguments.putParcelable("endLocation", endLocation);
        fragment.setArguments(arguments);
        fragment.map = map;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the points back from the arguments. getArguments() is null unless the fragment was
        // built through newInstance, which would make this throw.
        routeHelper.setStartLocation((LatLng) getArguments().getParcelable("startLocation"));
        routeHelper.setEndLocation((LatLng) getArguments().getParcelable("endLocation"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigation_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        FontUtils.getInstance().overrideFonts(view, Fonts.LIGHT);
        // This runs on every view creation, so recreating the view sets a new listener and calls
        // startNavigation again.
        initNavigation();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void initNavigation() {
        routeHelper.setOnRouteUpdateListener(new RouteHelper.OnRouteUpdateListener() {
            @Override
            public void onRouteUpdate(LatLng startLocation, LatLng endLocation, String instructions, String distance, int locationArrowResource) {
                // Updates can arrive after onDestroyView has unbound the views. Checking one view
                // covers the other two because they are bound and cleared together.
                if (navigationDirectionImageView != null) {
                    navigationDirectionImageView.setImageResource(locationArrowResource);
                    // Instructions arrive as HTML markup and are rendered into styled text before
                    // display.
                    navigationDirectionsTextView.setText(Html.fromHtml(instructions));
                    navigationDurationTextView.setText(distance);
                }
            }

            @Override
            public void onFinished() {
                navigationListener.onNavigationEndRequested();
            }
        });
        routeHelper.startNavigation(map);
    }

    @Override
    public void onLocationUpdated(Location location) {
        routeHelper.onUserLocationUpdated(location);
    }

    @OnClick(R.id.navigation_close_button)
    public void onNavigationCloseButtonClicked() {
        // Wired to the close button through the ButterKnife binding; it only tells RouteHelper to
        // stop.
        routeHelper.stopNavigation();
    }
}
