/*
 * Connects LostFoundActivity to its layout. The constructor finds each required view under source,
 * stores it in the activity's fields, and attaches click listeners that call the activity's
 * handler methods. unbind undoes this: it nulls the activity's view fields and detaches every
 * listener, and it can run only once because it first clears the target it checks. The clickable
 * views are also kept in private fields here, since back_ib has no activity field and listeners
 * must be removed from the same view objects they were set on.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LostFoundActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity, set by the constructor and nulled by unbind; a null value marks a binding
   * already released.
   */
  private LostFoundActivity target;

  /**
   * Clickable views kept so unbind can remove their listeners without reading the activity fields
   * it has just cleared.
   */
  private View viewMapTvView;

  private View lostDogsBtnView;

  private View foundDogsBtnView;

  private View reportDogBtnView;

  private View backIbView;

  /**
   * Binds against the window's decor view, so a view anywhere in the activity's window can be
   * found.
   */
  public LostFoundActivity_ViewBinding(LostFoundActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LostFoundActivity_ViewBinding(final LostFoundActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description goes into the error ButterKnife raises when the id is missing under
    // source or the view is not of the requested class.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    // One lookup serves both the viewMapTv field and the onViewMapClicked listener.
    view = Utils.findRequiredView(source, R.id.view_map_tv, "field 'viewMapTv' and method 'onViewMapClicked'");
    target.viewMapTv = Utils.castView(view, R.id.view_map_tv, "field 'viewMapTv'", TextView.class);
    viewMapTvView = view;
    // DebouncingOnClickListener drops taps that follow each other too quickly, so a fast double
    // tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewMapClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.lost_dogs_btn, "field 'lostDogsBtn' and method 'onLostDogsClicked'");
    target.lostDogsBtn = Utils.castView(view, R.id.lost_dogs_btn, "field 'lostDogsBtn'", Button.class);
    lostDogsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLostDogsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.found_dogs_btn, "field 'foundDogsBtn' and method 'onFoundDogsClicked'");
    target.foundDogsBtn = Utils.castView(view, R.id.found_dogs_btn, "field 'foundDogsBtn'", Button.class);
    foundDogsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFoundDogsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.report_dog_btn, "field 'reportDogBtn' and method 'onReportDogClicked'");
    target.reportDogBtn = Utils.castView(view, R.id.report_dog_btn, "field 'reportDogBtn'", Button.class);
    reportDogBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportDogClicked();
      }
    });
    target.pullRefreshSrl = Utils.findRequiredViewAsType(source, R.id.pull_refresh_srl, "field 'pullRefreshSrl'", SwipeRefreshLayout.class);
    target.genericRv = Utils.findRequiredViewAsType(source, R.id.generic_rv, "field 'genericRv'", RecyclerView.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    target.listRl = Utils.findRequiredViewAsType(source, R.id.list_rl, "field 'listRl'", RelativeLayout.class);
    target.mapRl = Utils.findRequiredViewAsType(source, R.id.map_rl, "field 'mapRl'", RelativeLayout.class);
    // back_ib is looked up only for its click handler; the activity has no field for it, so
    // backIbView holds the only reference here.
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
    LostFoundActivity target = this.target;
    // A second call fails here instead of repeating the cleanup on nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.viewMapTv = null;
    target.lostDogsBtn = null;
    target.foundDogsBtn = null;
    target.reportDogBtn = null;
    target.pullRefreshSrl = null;
    target.genericRv = null;
    target.emptyTv = null;
    target.loadingPb = null;
    target.listRl = null;
    target.mapRl = null;

    // Removing each listener releases the anonymous class, which holds the activity as target.
    viewMapTvView.setOnClickListener(null);
    viewMapTvView = null;
    lostDogsBtnView.setOnClickListener(null);
    lostDogsBtnView = null;
    foundDogsBtnView.setOnClickListener(null);
    foundDogsBtnView = null;
    reportDogBtnView.setOnClickListener(null);
    reportDogBtnView = null;
    backIbView.setOnClickListener(null);
    backIbView = null;
  }
}
