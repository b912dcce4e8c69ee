/*
 * Connects NewsFragment's view fields to the views in its inflated layout: the constructor looks
 * up each id in source and stores the typed view in the fragment, and unbind sets those fields
 * back to null. ButterKnife's findRequiredViewAsType throws when a view is missing or of another
 * type, so a layout lacking any of the five ids fails at bind time.
 */
package com.ralmeria.home;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmeria.R;
import com.ralmeria.utils.FixedRecyclerView;

public class NewsFragment_ViewBinding implements Unbinder {
  private NewsFragment target;

  public NewsFragment_ViewBinding(NewsFragment target, View source) {
    this.target = target;

    target.searchByEt = Utils.findRequiredViewAsType(source, R.id.search_by_et, "field 'searchByEt'", EditText.class);
    target.pullRefreshSrl = Utils.findRequiredViewAsType(source, R.id.pull_refresh_srl, "field 'pullRefreshSrl'", SwipeRefreshLayout.class);
    target.genericRv = Utils.findRequiredViewAsType(source, R.id.generic_rv, "field 'genericRv'", FixedRecyclerView.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    NewsFragment target = this.target;
    // Because target is cleared just below, a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchByEt = null;
    target.pullRefreshSrl = null;
    target.genericRv = null;
    target.emptyTv = null;
    target.loadingPb = null;
  }
}
