/*
 * Binds an EventFragment to its inflated layout. The constructor looks up twelve required views by
 * id and stores each in the fragment's field as the expected widget type. Three of them are also
 * wired to the fragment's click handlers through debouncing listeners, and those three are kept
 * here as well. unbind, which may run once after binding, detaches those listeners and then nulls
 * every fragment field it set.
 */
package com.ralmeria.home;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.R;

public class EventFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields this binding fills; unbind sets it to null, and that is how a second
   * unbind call is detected.
   */
  private EventFragment target;

  /**
   * This and the two View fields below hold the clickable views so unbind can detach their
   * listeners; each listener captures the fragment, so a listener left attached would keep the
   * fragment reachable from its view.
   */
  private View view7f080099;

  private View view7f0800be;

  private View view7f0800ed;

  public EventFragment_ViewBinding(final EventFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id has no view in source; the description string names the
    // field and method in that error message.
    view = Utils.findRequiredView(source, R.id.explore_btn, "field 'exploreBtn' and method 'onExploreClicked'");
    target.exploreBtn = Utils.castView(view, R.id.explore_btn, "field 'exploreBtn'", Button.class);
    view7f080099 = view;
    // The debouncing listener drops repeat clicks that arrive before the first one is handled,
    // then forwards the click to onExploreClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExploreClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_event_btn, "field 'myEventBtn' and method 'onMyEventClicked'");
    target.myEventBtn = Utils.castView(view, R.id.my_event_btn, "field 'myEventBtn'", Button.class);
    view7f0800be = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyEventClicked();
      }
    });
    // Views without handlers are found and cast in one call and need no reference here, since
    // unbind only has to null the fragment field.
    target.inviteCountBtn = Utils.findRequiredViewAsType(source, R.id.invite_count_btn, "field 'inviteCountBtn'", Button.class);
    target.optionSpinner = Utils.findRequiredViewAsType(source, R.id.option_spinner, "field 'optionSpinner'", Spinner.class);
    target.pullRefreshSrl = Utils.findRequiredViewAsType(source, R.id.pull_refresh_srl, "field 'pullRefreshSrl'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.add_event_ll, "field 'addEventLl' and method 'onAddEventClicked'");
    target.addEventLl = Utils.castView(view, R.id.add_event_ll, "field 'addEventLl'", LinearLayout.class);
    view7f0800ed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddEventClicked();
      }
    });
    target.genericElv = Utils.findRequiredViewAsType(source, R.id.generic_elv, "field 'genericElv'", ExpandableListView.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    target.listRl = Utils.findRequiredViewAsType(source, R.id.list_rl, "field 'listRl'", RelativeLayout.class);
    target.mapRl = Utils.findRequiredViewAsType(source, R.id.map_rl, "field 'mapRl'", RelativeLayout.class);
    target.lockIv = Utils.findRequiredViewAsType(source, R.id.lock_iv, "field 'lockIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    EventFragment target = this.target;
    // A second unbind finds target already null and fails here instead of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.exploreBtn = null;
    target.myEventBtn = null;
    target.inviteCountBtn = null;
    target.optionSpinner = null;
    target.pullRefreshSrl = null;
    target.addEventLl = null;
    target.genericElv = null;
    target.emptyTv = null;
    target.loadingPb = null;
    target.listRl = null;
    target.mapRl = null;
    target.lockIv = null;

    // Listeners are removed before the references are dropped, so afterwards these views no longer
    // point back to the fragment.
    view7f080099.setOnClickListener(null);
    view7f080099 = null;
    view7f0800be.setOnClickListener(null);
    view7f0800be = null;
    view7f0800ed.setOnClickListener(null);
    view7f0800ed = null;
  }
}
