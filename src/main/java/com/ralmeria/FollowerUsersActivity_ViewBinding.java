/*
 * Butter Knife binding for FollowerUsersActivity: the constructor finds each required view by id,
 * stores it in the activity's fields, and attaches debouncing click listeners that call
 * onEditClicked and onBackClicked. unbind reverses this, nulling the fields and removing both
 * listeners; the activity's null checks on loadingPb and emptyTv rely on that nulling.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FollowerUsersActivity_ViewBinding implements Unbinder {
  private FollowerUsersActivity target;

  /**
   * Kept only so unbind can detach the listeners from these two views.
   */
  private View editTvView;
  private View backIbView;

  public FollowerUsersActivity_ViewBinding(FollowerUsersActivity target) {
    // Binds against the whole window, so every id is searched in the activity's full view tree.
    this(target, target.getWindow().getDecorView());
  }

  public FollowerUsersActivity_ViewBinding(final FollowerUsersActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    // edit_tv is both a bound field and a click target, so it is looked up once and cast
    // afterwards.
    view = Utils.findRequiredView(source, R.id.edit_tv, "field 'editTv' and method 'onEditClicked'");
    target.editTv = Utils.castView(view, R.id.edit_tv, "field 'editTv'", TextView.class);
    editTvView = view;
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
    FollowerUsersActivity target = this.target;
    // A second unbind fails fast because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.editTv = null;
    target.genericLv = null;
    target.emptyTv = null;
    target.loadingPb = null;

    editTvView.setOnClickListener(null);
    editTvView = null;
    backIbView.setOnClickListener(null);
    backIbView = null;
  }
}
