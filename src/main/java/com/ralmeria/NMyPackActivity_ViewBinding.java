/*
 * Connects NMyPackActivity to its layout. It looks up each view by id, stores it in the activity's
 * fields and attaches click listeners that call the matching handler methods. The View references
 * kept here exist only so unbind can detach those listeners. unbind also nulls the activity's view
 * fields, which is what the loadingPb null checks in the activity's callbacks detect.
 */
package com.ralmeria;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NMyPackActivity_ViewBinding implements Unbinder {
  private NMyPackActivity target;

  private View sortTvView;
  private View sort1TvView;
  private View sort2TvView;
  private View sort3TvView;
  private View backIbView;

  /**
   * The single-argument form searches the whole window through its decor view, so it must run
   * after setContentView.
   */
  public NMyPackActivity_ViewBinding(NMyPackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NMyPackActivity_ViewBinding(final NMyPackActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw if an id is missing from the layout or has
    // the wrong type. A layout change that drops one of these views therefore fails at bind time
    // rather than later.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sort_tv, "field 'sortTv' and method 'onSortClicked'");
    target.sortTv = Utils.castView(view, R.id.sort_tv, "field 'sortTv'", TextView.class);
    sortTvView = view;
    // DebouncingOnClickListener ignores clicks that arrive before its previous click has been
    // re-enabled on the main thread, so a fast double tap runs onSortClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortClicked();
      }
    });
    target.genericGv = Utils.findRequiredViewAsType(source, R.id.generic_gv, "field 'genericGv'", GridView.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    target.controlLl = Utils.findRequiredViewAsType(source, R.id.control_ll, "field 'controlLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.sort_1_tv, "field 'sort1Tv' and method 'onSortOrder1Clicked'");
    target.sort1Tv = Utils.castView(view, R.id.sort_1_tv, "field 'sort1Tv'", TextView.class);
    sort1TvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortOrder1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.sort_2_tv, "field 'sort2Tv' and method 'onSortOrder2Clicked'");
    target.sort2Tv = Utils.castView(view, R.id.sort_2_tv, "field 'sort2Tv'", TextView.class);
    sort2TvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortOrder2Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.sort_3_tv, "field 'sort3Tv' and method 'onSortOrder3Clicked'");
    target.sort3Tv = Utils.castView(view, R.id.sort_3_tv, "field 'sort3Tv'", TextView.class);
    sort3TvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortOrder3Clicked();
      }
    });
    // The back button has no field; only its listener is bound, to onBackClicked.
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
    NMyPackActivity target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.sortTv = null;
    target.genericGv = null;
    target.emptyTv = null;
    target.loadingPb = null;
    target.controlLl = null;
    target.sort1Tv = null;
    target.sort2Tv = null;
    target.sort3Tv = null;

    // Removing the listeners means these views no longer refer to the activity through the
    // anonymous listener classes.
    sortTvView.setOnClickListener(null);
    sortTvView = null;
    sort1TvView.setOnClickListener(null);
    sort1TvView = null;
    sort2TvView.setOnClickListener(null);
    sort2TvView = null;
    sort3TvView.setOnClickListener(null);
    sort3TvView = null;
    backIbView.setOnClickListener(null);
    backIbView = null;
  }
}
