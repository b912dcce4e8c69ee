/*
 * Binds views from an NNearbyDogsLSActivity layout to fields on the activity and sends their
 * clicks to its handler methods; unbind undoes both. The constructor looks up each ID under one
 * root view, casts it and stores it in a target field. For each clickable view it also keeps the
 * view in a private field and sets a DebouncingOnClickListener that calls the matching target
 * method. unbind must follow a completed constructor and may run only once; it nulls every target
 * field and detaches each stored listener.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NNearbyDogsLSActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives the bindings. It is non-null from construction until unbind, which
   * uses null to detect a second call.
   */
  private NNearbyDogsLSActivity target;

  /**
   * Held only so unbind can remove the listener set on this view. The other *View fields below
   * exist for the same reason.
   */
  private View mostRecentBtnView;

  private View allDogsNearbyBtnView;

  private View byNameBtnView;

  private View byBreedBtnView;

  private View cancelTvView;

  private View backIbView;

  private View searchIbView;

  public NNearbyDogsLSActivity_ViewBinding(NNearbyDogsLSActivity target) {
    // Uses the window's decor view as the root, so each ID is searched across the whole window.
    // The activity's content view must already be set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public NNearbyDogsLSActivity_ViewBinding(final NNearbyDogsLSActivity target, View source) {
    this.target = target;

    View view;
    // The third argument appears only in the exception message. The lookup throws
    // IllegalStateException when the ID is missing or the view has another type, so a layout
    // mismatch fails here instead of causing a later NullPointerException.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.most_recent_btn, "field 'mostRecentBtn' and method 'onMostRecentClicked'");
    target.mostRecentBtn = Utils.castView(view, R.id.most_recent_btn, "field 'mostRecentBtn'", Button.class);
    mostRecentBtnView = view;
    // The debouncing base drops further clicks on any debounced view until a re-enable posted to
    // the main thread has run, so a double tap calls onMostRecentClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMostRecentClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.all_dogs_nearby_btn, "field 'allDogsNearbyBtn' and method 'onAllDogsNearbyClicked'");
    target.allDogsNearbyBtn = Utils.castView(view, R.id.all_dogs_nearby_btn, "field 'allDogsNearbyBtn'", Button.class);
    allDogsNearbyBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAllDogsNearbyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.by_name_btn, "field 'byNameBtn' and method 'onByNameClicked'");
    target.byNameBtn = Utils.castView(view, R.id.by_name_btn, "field 'byNameBtn'", Button.class);
    byNameBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onByNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.by_breed_btn, "field 'byBreedBtn' and method 'onByBreedClicked'");
    target.byBreedBtn = Utils.castView(view, R.id.by_breed_btn, "field 'byBreedBtn'", Button.class);
    byBreedBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onByBreedClicked();
      }
    });
    target.pullRefreshSrl = Utils.findRequiredViewAsType(source, R.id.pull_refresh_srl, "field 'pullRefreshSrl'", SwipeRefreshLayout.class);
    target.genericLv = Utils.findRequiredViewAsType(source, R.id.generic_lv, "field 'genericLv'", ListView.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    // No type is given here, so these two are held as plain View and only their presence is
    // checked.
    target.nearbyMenuLl = Utils.findRequiredView(source, R.id.nearby_menu_ll, "field 'nearbyMenuLl'");
    target.searchMenuLl = Utils.findRequiredView(source, R.id.search_menu_ll, "field 'searchMenuLl'");
    view = Utils.findRequiredView(source, R.id.cancel_tv, "field 'cancelTv' and method 'onNearbySearchClicked'");
    target.cancelTv = Utils.castView(view, R.id.cancel_tv, "field 'cancelTv'", TextView.class);
    cancelTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNearbySearchClicked();
      }
    });
    target.searchByEt = Utils.findRequiredViewAsType(source, R.id.search_by_et, "field 'searchByEt'", EditText.class);
    // back_ib and search_ib are bound only for their clicks. No target field receives them; only
    // backIbView and searchIbView keep them so their listeners can be removed.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_ib, "method 'onByNameBreedClicked'");
    searchIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onByNameBreedClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NNearbyDogsLSActivity target = this.target;
    // Because target is cleared on the first call, a second unbind throws instead of returning
    // quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.mostRecentBtn = null;
    target.allDogsNearbyBtn = null;
    target.byNameBtn = null;
    target.byBreedBtn = null;
    target.pullRefreshSrl = null;
    target.genericLv = null;
    target.emptyTv = null;
    target.loadingPb = null;
    target.nearbyMenuLl = null;
    target.searchMenuLl = null;
    target.cancelTv = null;
    target.searchByEt = null;

    // Each anonymous listener captured the final target parameter, not this.target. Until the
    // listener is removed, the view keeps the activity reachable and a click would still call into
    // it.
    mostRecentBtnView.setOnClickListener(null);
    mostRecentBtnView = null;
    allDogsNearbyBtnView.setOnClickListener(null);
    allDogsNearbyBtnView = null;
    byNameBtnView.setOnClickListener(null);
    byNameBtnView = null;
    byBreedBtnView.setOnClickListener(null);
    byBreedBtnView = null;
    cancelTvView.setOnClickListener(null);
    cancelTvView = null;
    backIbView.setOnClickListener(null);
    backIbView = null;
    searchIbView.setOnClickListener(null);
    searchIbView = null;
  }
}
