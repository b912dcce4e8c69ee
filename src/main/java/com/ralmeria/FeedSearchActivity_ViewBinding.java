/*
 * Finds FeedSearchActivity's search views under a root view and stores them in the activity's
 * fields. It wires the search text to onSearchClicked and cancel to onCancelClicked. Every lookup
 * is required, so the constructor fails with an exception naming the field if the layout lacks
 * one. unbind clears the activity's nine fields, then detaches both listeners, and may run only
 * once.
 */
package com.ralmeria;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FeedSearchActivity_ViewBinding implements Unbinder {
  private FeedSearchActivity target;

  private View searchTvView;

  /**
   * The cancel view has no field on the activity, so this is the only handle unbind has to detach
   * its listener.
   */
  private View cancelTvView;

  public FeedSearchActivity_ViewBinding(FeedSearchActivity target) {
    // The decor view is the search root, so the content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public FeedSearchActivity_ViewBinding(final FeedSearchActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.search_tv, "field 'searchTv' and method 'onSearchClicked'");
    target.searchTv = Utils.castView(view, R.id.search_tv, "field 'searchTv'", TextView.class);
    searchTvView = view;
    // Debounced: repeated taps are dropped until the main thread has run the listener's re-enable
    // step.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClicked();
      }
    });
    target.searchSelEt = Utils.findRequiredViewAsType(source, R.id.search_sel_et, "field 'searchSelEt'", EditText.class);
    target.currentLocEt = Utils.findRequiredViewAsType(source, R.id.current_loc_et, "field 'currentLocEt'", EditText.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
    target.genericRv = Utils.findRequiredViewAsType(source, R.id.generic_rv, "field 'genericRv'", RecyclerView.class);
    target.categoriesRg = Utils.findRequiredViewAsType(source, R.id.categories_rg, "field 'categoriesRg'", RadioGroup.class);
    target.categorySv = Utils.findRequiredViewAsType(source, R.id.category_sv, "field 'categorySv'", ScrollView.class);
    target.locationRl = Utils.findRequiredViewAsType(source, R.id.location_rl, "field 'locationRl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cancel_tv, "method 'onCancelClicked'");
    cancelTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FeedSearchActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchTv = null;
    target.searchSelEt = null;
    target.currentLocEt = null;
    target.loadingPb = null;
    target.emptyTv = null;
    target.genericRv = null;
    target.categoriesRg = null;
    target.categorySv = null;
    target.locationRl = null;

    searchTvView.setOnClickListener(null);
    searchTvView = null;
    // Detaching the listeners drops the anonymous classes that hold the activity, so the views no
    // longer reference it.
    cancelTvView.setOnClickListener(null);
    cancelTvView = null;
  }
}
