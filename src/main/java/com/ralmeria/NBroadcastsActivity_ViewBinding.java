/*
 * Wires an NBroadcastsActivity to its layout: the constructor finds the title, date and message
 * text views and the back button under a root view. It stores the text views on the activity and
 * routes back-button clicks to onBackClicked. unbind reverses this once, clearing the activity's
 * fields and detaching the click listener.
 */
package com.ralmeria;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NBroadcastsActivity_ViewBinding implements Unbinder {
  private NBroadcastsActivity target;

  private View view7f090083;

  /**
   * With no root given, lookups start from the window's decor view, so the whole window is
   * searched.
   */
  public NBroadcastsActivity_ViewBinding(NBroadcastsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NBroadcastsActivity_ViewBinding(final NBroadcastsActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.dateTv = Utils.findRequiredViewAsType(source, R.id.date_tv, "field 'dateTv'", TextView.class);
    target.messageTv = Utils.findRequiredViewAsType(source, R.id.message_tv, "field 'messageTv'", TextView.class);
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
    NBroadcastsActivity target = this.target;
    // A second unbind finds target already null and throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.dateTv = null;
    target.messageTv = null;

    view7f090083.setOnClickListener(null);
    view7f090083 = null;
  }
}
