/*
 * Connects BlockedUsersActivity's fields to views under a root view and routes clicks on the edit
 * label and the back button to the activity; unbind reverses all of it. The one-argument
 * constructor takes the activity window's decor view as root.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BlockedUsersActivity_ViewBinding implements Unbinder {
  private BlockedUsersActivity target;

  /**
   * The edit label and the back button are kept so unbind can detach their click listeners.
   */
  private View view7f090150;

  private View view7f090083;

  public BlockedUsersActivity_ViewBinding(BlockedUsersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BlockedUsersActivity_ViewBinding(final BlockedUsersActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    // The edit label is both a bound field and a click target, so it is found once, then cast for
    // the field and kept for its listener.
    view = Utils.findRequiredView(source, R.id.edit_tv, "field 'editTv' and method 'onEditClicked'");
    target.editTv = Utils.castView(view, R.id.edit_tv, "field 'editTv'", TextView.class);
    view7f090150 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClicked();
      }
    });
    target.genericLv = Utils.findRequiredViewAsType(source, R.id.generic_lv, "field 'genericLv'", ListView.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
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
    BlockedUsersActivity target = this.target;
    // Unbinding twice throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is what the activity's callbacks detect when they check loadingPb and
    // emptyTv for null before touching views.
    target.titleTv = null;
    target.editTv = null;
    target.genericLv = null;
    target.emptyTv = null;
    target.loadingPb = null;

    view7f090150.setOnClickListener(null);
    view7f090150 = null;
    view7f090083.setOnClickListener(null);
    view7f090083 = null;
  }
}
