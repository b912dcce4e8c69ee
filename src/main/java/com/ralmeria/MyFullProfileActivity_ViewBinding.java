/*
 * Connects MyFullProfileActivity's three view fields and its back-button click to views found
 * under a given root, and unbind reverses that. The one-argument constructor searches the whole
 * window's decor view. Each required lookup fails with an exception naming the field or method
 * when the view is missing or has the wrong type.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.utils.FixedRecyclerView;

public class MyFullProfileActivity_ViewBinding implements Unbinder {
  private MyFullProfileActivity target;

  private View backIbView;

  public MyFullProfileActivity_ViewBinding(MyFullProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyFullProfileActivity_ViewBinding(final MyFullProfileActivity target, View source) {
    this.target = target;

    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.genericRv = Utils.findRequiredViewAsType(source, R.id.generic_rv, "field 'genericRv'", FixedRecyclerView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backIbView = view;
    // The debouncing listener drops clicks that arrive right after another one, so a quick double
    // tap finishes the screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MyFullProfileActivity target = this.target;
    // A binding can be cleared only once; the second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.genericRv = null;
    target.loadingPb = null;

    backIbView.setOnClickListener(null);
    backIbView = null;
  }
}
