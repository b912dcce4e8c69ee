/*
 * Fills the four view fields of MessagesActivity from the window's decor view or a given view
 * tree, and sends back-button clicks to onBackClicked. unbind clears the fields and the button's
 * listener, and throws if it is called a second time.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MessagesActivity_ViewBinding implements Unbinder {
  private MessagesActivity target;

  /**
   * Stored only so unbind can detach its click listener; the activity has no field for this
   * button.
   */
  private View view7f090083;

  public MessagesActivity_ViewBinding(MessagesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MessagesActivity_ViewBinding(MessagesActivity target, View source) {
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
    MessagesActivity target = this.target;
    // A second unbind fails here, before it could touch the already-cleared button.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.genericLv = null;
    target.emptyTv = null;
    target.loadingPb = null;

    view7f090083.setOnClickListener(null);
    view7f090083 = null;
  }
}
