/*
 * Binds NWagsActivity's title text, sticky-header list, empty-state text and loading spinner from
 * a root view, and routes taps on the back button to onBackClicked through a debouncing click
 * listener. unbind reverses every step and may run only once: a second call finds target already
 * null and throws.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NWagsActivity_ViewBinding implements Unbinder {
  private NWagsActivity target;

  /**
   * Keeps the back button so unbind can detach its click listener after the activity's fields are
   * cleared.
   */
  private View view7f090083;

  @UiThread
  public NWagsActivity_ViewBinding(NWagsActivity target) {
    // Searches the window's decor view, so any view in the activity's content can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NWagsActivity_ViewBinding(final NWagsActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once if the id is missing or the view has another type, naming the
    // field in the error.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.genericSlhlv = Utils.findRequiredViewAsType(source, R.id.generic_slhlv, "field 'genericSlhlv'", StickyListHeadersListView.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    view7f090083 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NWagsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail the null check above instead of
    // nulling fields twice.
    this.target = null;

    target.titleTv = null;
    target.genericSlhlv = null;
    target.emptyTv = null;
    target.loadingPb = null;

    view7f090083.setOnClickListener(null);
    view7f090083 = null;
  }
}
