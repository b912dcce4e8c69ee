/*
 * Finds NDogsNearMeActivity's views under a root view and stores them in the activity's fields. It
 * wires the most-recent button, the all-dogs button and the back arrow to the activity's matching
 * handlers. Every lookup is required, so the constructor fails with an exception naming the field
 * or method if the layout lacks one. unbind may run only once: it clears the seven fields, then
 * detaches the three listeners.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NDogsNearMeActivity_ViewBinding implements Unbinder {
  private NDogsNearMeActivity target;

  private View mostRecentBtnView;

  private View allDogsNearbyBtnView;

  /**
   * The back arrow has no field on the activity; this reference is the only way unbind can reach
   * it.
   */
  private View backArrowIvView;

  public NDogsNearMeActivity_ViewBinding(NDogsNearMeActivity target) {
    // Binds against the window's decor view, so the activity must have set its content view first.
    this(target, target.getWindow().getDecorView());
  }

  public NDogsNearMeActivity_ViewBinding(final NDogsNearMeActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.most_recent_btn, "field 'mostRecentBtn' and method 'onMostRecentClicked'");
    target.mostRecentBtn = Utils.castView(view, R.id.most_recent_btn, "field 'mostRecentBtn'", Button.class);
    mostRecentBtnView = view;
    // Debounced: further taps are dropped until the main thread has run the listener's re-enable
    // step, so a fast double tap calls onMostRecentClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMostRecentClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.all_dogs_nearby_btn, "field 'allDogsNearbyBtn' and method 'onAllDogsNearbyClicked'");
    target.allDogsNearbyBtn = Utils.castView(view, R.id.all_dogs_nearby_btn, "field 'allDogsNearbyBtn'", Button.class);
    allDogsNearbyBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAllDogsNearbyClicked();
      }
    });
    target.genericLv = Utils.findRequiredViewAsType(source, R.id.generic_lv, "field 'genericLv'", ListView.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
    target.pullRefreshSrl = Utils.findRequiredViewAsType(source, R.id.pull_refresh_srl, "field 'pullRefreshSrl'", SwipeRefreshLayout.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.back_arrow_iv, "method 'onBackClicked'");
    backArrowIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NDogsNearMeActivity target = this.target;
    // target is nulled just below, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.mostRecentBtn = null;
    target.allDogsNearbyBtn = null;
    target.genericLv = null;
    target.emptyTv = null;
    target.pullRefreshSrl = null;
    target.loadingPb = null;

    // The listeners capture the activity, so detaching them stops the views from holding it.
    mostRecentBtnView.setOnClickListener(null);
    mostRecentBtnView = null;
    allDogsNearbyBtnView.setOnClickListener(null);
    allDogsNearbyBtnView = null;
    backArrowIvView.setOnClickListener(null);
    backArrowIvView = null;
  }
}
