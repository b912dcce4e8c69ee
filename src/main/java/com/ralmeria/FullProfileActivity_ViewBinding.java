/*
 * Butter Knife binding for FullProfileActivity: it binds the title view and attaches debouncing
 * listeners that route the back and close buttons to their activity methods. unbind nulls the
 * title field and detaches both listeners.
 */
package com.ralmeria;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FullProfileActivity_ViewBinding implements Unbinder {
  private FullProfileActivity target;

  private View backIbView;
  private View closeIbView;

  public FullProfileActivity_ViewBinding(FullProfileActivity target) {
    // Uses the decor view as the search root for the ids.
    this(target, target.getWindow().getDecorView());
  }

  public FullProfileActivity_ViewBinding(final FullProfileActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_ib, "method 'onCloseClicked'");
    closeIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FullProfileActivity target = this.target;
    // Calling unbind twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;

    backIbView.setOnClickListener(null);
    backIbView = null;
    closeIbView.setOnClickListener(null);
    closeIbView = null;
  }
}
