/*
 * Wires NPackRequestsActivity's title, list, empty text and spinner fields to the views under the
 * source root, and forwards debounced taps on back_ib to onBackClicked. unbind may run only once;
 * it nulls those fields and detaches the back listener, and the activity's null checks in its
 * fetch callback keep a late result from touching the views afterwards.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NPackRequestsActivity_ViewBinding implements Unbinder {
  private NPackRequestsActivity target;

  /**
   * Held only so unbind can remove the listener, since back_ib has no field in the activity.
   */
  private View backIbClickView;

  public NPackRequestsActivity_ViewBinding(NPackRequestsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NPackRequestsActivity_ViewBinding(final NPackRequestsActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.genericLv = Utils.findRequiredViewAsType(source, R.id.generic_lv, "field 'genericLv'", ListView.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backIbClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NPackRequestsActivity target = this.target;
    // Thrown on a second call, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.genericLv = null;
    target.emptyTv = null;
    target.loadingPb = null;

    backIbClickView.setOnClickListener(null);
    backIbClickView = null;
  }
}
