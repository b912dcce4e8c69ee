/*
 * Connects AttendeesActivity's annotated fields and back-button click to views found under a root
 * view, and clears them again on unbind. The one-argument constructor uses the activity window's
 * decor view as that root.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AttendeesActivity_ViewBinding implements Unbinder {
  private AttendeesActivity target;

  /**
   * Holds the back button so unbind can remove its click listener.
   */
  private View view7f090083;

  public AttendeesActivity_ViewBinding(AttendeesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AttendeesActivity_ViewBinding(final AttendeesActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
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
    AttendeesActivity target = this.target;
    // A second unbind call fails here, because the first call has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is what the activity's callbacks detect when they check loadingPb for
    // null.
    target.titleTv = null;
    target.genericLv = null;
    target.emptyTv = null;
    target.loadingPb = null;

    view7f090083.setOnClickListener(null);
    view7f090083 = null;
  }
}
