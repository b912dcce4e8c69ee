/*
 * Binds NavigationFragment's three views and its close-button click for a given layout, and clears
 * them again on unbind. NavigationFragment obtains an instance through ButterKnife.bind in
 * onCreateView and calls unbind in onDestroyView.
 */
package com.ralmeria.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.R;

public class NavigationFragment_ViewBinding implements Unbinder {
    private NavigationFragment target;

    private View view7f090257;

    public NavigationFragment_ViewBinding(final NavigationFragment target, View source) {
        this.target = target;

        View view;
        // This throws if the id is absent from the layout or the view has another type. The quoted
        // text names the field in that error.
        target.navigationDirectionImageView = Utils.findRequiredViewAsType(source, R.id.navigation_direction_arrow_image_view, "field 'navigationDirectionImageView'", ImageView.class);
        target.navigationDirectionsTextView = Utils.findRequiredViewAsType(source, R.id.navigation_html_instructions, "field 'navigationDirectionsTextView'", TextView.class);
        target.navigationDurationTextView = Utils.findRequiredViewAsType(source, R.id.navigation_duration_text_view, "field 'navigationDurationTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.navigation_close_button, "method 'onNavigationCloseButtonClicked'");
        // The button is kept so that unbind can remove its click listener.
        view7f090257 = view;
        // The debouncing listener ignores further clicks until its re-enable step runs on the main
        // thread, so a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNavigationCloseButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        NavigationFragment target = this.target;
        // The target is cleared first, so a second unbind call fails here instead of nulling
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navigationDirectionImageView = null;
        target.navigationDirectionsTextView = null;
        target.navigationDurationTextView = null;

        view7f090257.setOnClickListener(null);
        view7f090257 = null;
    }
}
