/*
 * Connects the activity's fields and click handlers to views. The constructor finds each required
 * view in source by id, casts it to the field's type, stores it on the target and, for clickable
 * views, attaches a DebouncingOnClickListener that calls the matching activity method. It keeps
 * its own reference to every clickable view so unbind can detach those listeners later. unbind
 * clears all of this and may run only once.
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

public class NNearbyDogsActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, where a null value marks the binding as already released.
   */
  private NNearbyDogsActivity target;

  /**
   * Kept only so unbind can remove the listeners. The back and search buttons have no activity
   * field, so these are their only references.
   */
  private View mostRecentBtnView;
  private View allDogsNearbyBtnView;
  private View byNameBtnView;
  private View byBreedBtnView;
  private View nearbyCancelTvView;
  private View backIbView;
  private View searchIbView;

  /**
   * Uses the whole window's decor view as the lookup root, unlike the activity's own bind call,
   * which passes container_ll.
   */
  public NNearbyDogsActivity_ViewBinding(NNearbyDogsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NNearbyDogsActivity_ViewBinding(final NNearbyDogsActivity target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing or the view has another type. The quoted text names the field
    // in that error message.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    // The description names both the field and the handler, because this one view serves both.
    view = Utils.findRequiredView(source, R.id.most_recent_btn, "field 'mostRecentBtn' and method 'onMostRecentClicked'");
    target.mostRecentBtn = Utils.castView(view, R.id.most_recent_btn, "field 'mostRecentBtn'", Button.class);
    mostRecentBtnView = view;
    // Repeated taps in quick succession are filtered, so onMostRecentClicked does not restart the
    // fetch twice for one double tap.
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
    view = Utils.findRequiredView(source, R.id.by_name_btn, "field 'byNameBtn' and method 'onByNameClicked'");
    target.byNameBtn = Utils.castView(view, R.id.by_name_btn, "field 'byNameBtn'", Button.class);
    byNameBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onByNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.by_breed_btn, "field 'byBreedBtn' and method 'onByBreedClicked'");
    target.byBreedBtn = Utils.castView(view, R.id.by_breed_btn, "field 'byBreedBtn'", Button.class);
    byBreedBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onByBreedClicked();
      }
    });
    target.pullRefreshSrl = Utils.findRequiredViewAsType(source, R.id.pull_refresh_srl, "field 'pullRefreshSrl'", SwipeRefreshLayout.class);
    target.genericLv = Utils.findRequiredViewAsType(source, R.id.generic_lv, "field 'genericLv'", ListView.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    // Both menus are plain Views, so no cast is needed. The activity only toggles their
    // visibility.
    target.nearbyMenuLl = Utils.findRequiredView(source, R.id.nearby_menu_ll, "field 'nearbyMenuLl'");
    target.searchMenuLl = Utils.findRequiredView(source, R.id.search_menu_ll, "field 'searchMenuLl'");
    view = Utils.findRequiredView(source, R.id.cancel_tv, "field 'cancelTv' and method 'onNearbySearchClicked'");
    target.cancelTv = Utils.castView(view, R.id.cancel_tv, "field 'cancelTv'", TextView.class);
    nearbyCancelTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNearbySearchClicked();
      }
    });
    target.searchByEt = Utils.findRequiredViewAsType(source, R.id.search_by_et, "field 'searchByEt'", EditText.class);
    // Bound only for its click handler; the activity keeps no field for this view.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_ib, "method 'onByNameBreedClicked'");
    searchIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onByNameBreedClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NNearbyDogsActivity target = this.target;
    // A second unbind fails here instead of touching already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding on to views after unbinding.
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

    // Each listener holds the target, so removing them keeps the views from calling back into a
    // released activity.
    mostRecentBtnView.setOnClickListener(null);
    mostRecentBtnView = null;
    allDogsNearbyBtnView.setOnClickListener(null);
    allDogsNearbyBtnView = null;
    byNameBtnView.setOnClickListener(null);
    byNameBtnView = null;
    byBreedBtnView.setOnClickListener(null);
    byBreedBtnView = null;
    nearbyCancelTvView.setOnClickListener(null);
    nearbyCancelTvView = null;
    backIbView.setOnClickListener(null);
    backIbView = null;
    searchIbView.setOnClickListener(null);
    searchIbView = null;
  }
}
