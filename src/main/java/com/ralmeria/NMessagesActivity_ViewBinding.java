/*
 * Connects NMessagesActivity's annotated fields and back-button handler to the views in its
 * layout, and undoes that link on unbind. The first constructor uses the activity's window decor
 * view as the root for lookups; the second finds each required view and throws if one is missing
 * or of the wrong type. unbind clears the fields and the click listener and may run only once.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NMessagesActivity_ViewBinding implements Unbinder {
  private NMessagesActivity target;

  /**
   * Kept so unbind can detach the click listener from the back button.
   */
  private View view2131296387;

  public NMessagesActivity_ViewBinding(NMessagesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NMessagesActivity_ViewBinding(final NMessagesActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.genericSlhlv = Utils.findRequiredViewAsType(source, R.id.generic_slhlv, "field 'genericSlhlv'", StickyListHeadersListView.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    view2131296387 = view;
    // The debouncing listener ignores rapid repeat taps, so finish is not triggered twice by one
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NMessagesActivity target = this.target;
    // A second unbind throws, since target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.genericSlhlv = null;
    target.emptyTv = null;
    target.loadingPb = null;

    view2131296387.setOnClickListener(null);
    view2131296387 = null;
  }
}
