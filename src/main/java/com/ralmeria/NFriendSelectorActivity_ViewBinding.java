/*
 * Attaches NFriendSelectorActivity's annotated view fields and click handlers to the views found
 * under a root view, and detaches them again in unbind.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NFriendSelectorActivity_ViewBinding implements Unbinder {
  private NFriendSelectorActivity target;

  /**
   * These keep the clickable views so that unbind can remove their listeners.
   */
  private View view7f090146;

  private View view7f090303;

  private View view7f090083;

  public NFriendSelectorActivity_ViewBinding(NFriendSelectorActivity target) {
    // Binds against the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup fails at once if its id is absent or has another view type. The
   * description string names the field or method for that error.
   */
  public NFriendSelectorActivity_ViewBinding(final NFriendSelectorActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.done_btn, "field 'doneBtn' and method 'onDoneClicked'");
    target.doneBtn = Utils.castView(view, R.id.done_btn, "field 'doneBtn'", Button.class);
    view7f090146 = view;
    // The debouncing listener drops rapid repeated clicks, so a double tap runs onDoneClicked only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_all_iv, "field 'selectAllIv' and method 'onSelectAllClicked'");
    target.selectAllIv = Utils.castView(view, R.id.select_all_iv, "field 'selectAllIv'", ImageView.class);
    view7f090303 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAllClicked();
      }
    });
    target.genericGv = Utils.findRequiredViewAsType(source, R.id.generic_gv, "field 'genericGv'", GridView.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    // back_ib is only wired to onBackClicked; no field holds it.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    view7f090083 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NFriendSelectorActivity target = this.target;
    // A second unbind call throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling loadingPb is what the activity's late callbacks test before they touch views.
    target.titleTv = null;
    target.doneBtn = null;
    target.selectAllIv = null;
    target.genericGv = null;
    target.emptyTv = null;
    target.loadingPb = null;

    // Removing the listeners keeps the views from calling the released target.
    view7f090146.setOnClickListener(null);
    view7f090146 = null;
    view7f090303.setOnClickListener(null);
    view7f090303 = null;
    view7f090083.setOnClickListener(null);
    view7f090083 = null;
  }
}
