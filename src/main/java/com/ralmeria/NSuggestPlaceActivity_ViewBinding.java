/*
 * Binds NSuggestPlaceActivity's annotated fields and click methods by looking up each view id in a
 * source view. go_tv and back_ib get debouncing click listeners that call onGoClicked and
 * onBackClicked. unbind reverses everything, and it may run only once.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NSuggestPlaceActivity_ViewBinding implements Unbinder {
  private NSuggestPlaceActivity target;

  private View goTvView;

  private View backIbView;

  public NSuggestPlaceActivity_ViewBinding(NSuggestPlaceActivity target) {
    // Without an explicit source, lookups search the whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  public NSuggestPlaceActivity_ViewBinding(final NSuggestPlaceActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the error that is raised when the id is missing.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.go_tv, "field 'goTv' and method 'onGoClicked'");
    target.goTv = Utils.castView(view, R.id.go_tv, "field 'goTv'", TextView.class);
    goTvView = view;
    // The debouncing listener drops rapid repeat clicks, so one tap cannot start two submissions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoClicked();
      }
    });
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    target.crossHairIv = Utils.findRequiredViewAsType(source, R.id.cross_hair_iv, "field 'crossHairIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NSuggestPlaceActivity target = this.target;
    // A second unbind throws, because target is nulled on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.goTv = null;
    target.loadingPb = null;
    target.crossHairIv = null;

    // Listeners are removed so the views no longer reference the activity.
    goTvView.setOnClickListener(null);
    goTvView = null;
    backIbView.setOnClickListener(null);
    backIbView = null;
  }
}
