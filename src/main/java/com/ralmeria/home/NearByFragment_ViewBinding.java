/*
 * Binds the six @BindView fields of a NearByFragment. The constructor finds each id in the
 * inflated view, casts it to the declared widget type, and throws if an id has no view. unbind may
 * run once: it nulls those fields, and a second call throws.
 */
package com.ralmeria.home;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmeria.R;

public class NearByFragment_ViewBinding implements Unbinder {
  private NearByFragment target;

  public NearByFragment_ViewBinding(NearByFragment target, View source) {
    this.target = target;

    target.mostRecentBtn = Utils.findRequiredViewAsType(source, R.id.most_recent_btn, "field 'mostRecentBtn'", Button.class);
    target.allDogsNearbyBtn = Utils.findRequiredViewAsType(source, R.id.all_dogs_nearby_btn, "field 'allDogsNearbyBtn'", Button.class);
    target.pullRefreshSrl = Utils.findRequiredViewAsType(source, R.id.pull_refresh_srl, "field 'pullRefreshSrl'", SwipeRefreshLayout.class);
    target.genericLv = Utils.findRequiredViewAsType(source, R.id.generic_lv, "field 'genericLv'", ListView.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    NearByFragment target = this.target;
    // target is cleared before the fields, so a repeated unbind is caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mostRecentBtn = null;
    target.allDogsNearbyBtn = null;
    target.pullRefreshSrl = null;
    // Once genericLv is null, fetchNearbyDogs returns early without touching any views.
    target.genericLv = null;
    target.emptyTv = null;
    target.loadingPb = null;
  }
}
