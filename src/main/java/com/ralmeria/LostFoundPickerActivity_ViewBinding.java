/*
 * Connects the picker activity's views and click handlers to its fields and methods, and undoes
 * that wiring on unbind. The constructor looks up each required view and stores it in the target's
 * fields. It also keeps the two clickable views so unbind can detach their listeners.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LostFoundPickerActivity_ViewBinding implements Unbinder {
  private LostFoundPickerActivity target;

  private View useLocationBtnView;

  private View backIbView;

  /**
   * With no source view given, the whole window is used as the search root.
   */
  public LostFoundPickerActivity_ViewBinding(LostFoundPickerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LostFoundPickerActivity_ViewBinding(final LostFoundPickerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so layout
    // changes must keep these ids and types.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    target.crossHairIv = Utils.findRequiredViewAsType(source, R.id.cross_hair_iv, "field 'crossHairIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.use_location_btn, "field 'useLocationBtn' and method 'onUseLocationClicked'");
    target.useLocationBtn = Utils.castView(view, R.id.use_location_btn, "field 'useLocationBtn'", Button.class);
    useLocationBtnView = view;
    // DebouncingOnClickListener ignores a click that arrives right after another, so a quick
    // double tap does not return the result twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUseLocationClicked();
      }
    });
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
    LostFoundPickerActivity target = this.target;
    // A second unbind call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.loadingPb = null;
    target.crossHairIv = null;
    target.useLocationBtn = null;

    useLocationBtnView.setOnClickListener(null);
    useLocationBtnView = null;
    backIbView.setOnClickListener(null);
    backIbView = null;
  }
}
