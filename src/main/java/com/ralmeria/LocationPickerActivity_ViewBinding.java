/*
 * Binds the widgets of a LocationPickerActivity to its fields and its three clickable views to its
 * handlers. It uses the same find, cast, store and listen steps, and unbind undoes them once.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LocationPickerActivity_ViewBinding implements Unbinder {
  private LocationPickerActivity target;

  private View useLocationBtnView;
  private View mapFilterIbView;
  private View backIbView;

  /**
   * Uses the window's decor view as the search root, so the content must already be set on the
   * window.
   */
  public LocationPickerActivity_ViewBinding(LocationPickerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LocationPickerActivity_ViewBinding(final LocationPickerActivity target, View source) {
    this.target = target;

    View view;
    // These four views are display-only: found and cast in one step, with no listener and no extra
    // reference kept.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    target.searchPb = Utils.findRequiredViewAsType(source, R.id.search_pb, "field 'searchPb'", ProgressBar.class);
    target.crossHairIv = Utils.findRequiredViewAsType(source, R.id.cross_hair_iv, "field 'crossHairIv'", ImageView.class);
    // useLocationBtn and mapFilterIb are both fields and click targets, so each is cast for the
    // field and stored here for unbind.
    view = Utils.findRequiredView(source, R.id.use_location_btn, "field 'useLocationBtn' and method 'onUseLocationClicked'");
    target.useLocationBtn = Utils.castView(view, R.id.use_location_btn, "field 'useLocationBtn'", Button.class);
    useLocationBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUseLocationClicked();
      }
    });
    target.searchMapEt = Utils.findRequiredViewAsType(source, R.id.search_map_et, "field 'searchMapEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.map_filter_ib, "field 'mapFilterIb' and method 'onFilterClicked'");
    target.mapFilterIb = Utils.castView(view, R.id.map_filter_ib, "field 'mapFilterIb'", ImageButton.class);
    mapFilterIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterClicked();
      }
    });
    // back_ib has only a handler and no field on the activity; backIbView is the only reference
    // used to detach its listener.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes a repeated unbind throw IllegalStateException instead of
    // clearing twice.
    LocationPickerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.loadingPb = null;
    target.searchPb = null;
    target.crossHairIv = null;
    target.useLocationBtn = null;
    target.searchMapEt = null;
    target.mapFilterIb = null;

    // Removes each listener so the views no longer reach the activity through the anonymous
    // listeners.
    useLocationBtnView.setOnClickListener(null);
    useLocationBtnView = null;
    mapFilterIbView.setOnClickListener(null);
    mapFilterIbView = null;
    backIbView.setOnClickListener(null);
    backIbView = null;
  }
}
