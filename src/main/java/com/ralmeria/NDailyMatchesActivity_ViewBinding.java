/*
 * Connects NDailyMatchesActivity's three view fields to the views with matching ids under a source
 * view, by default the window's decor view, failing through findRequiredViewAsType when one is
 * missing or of the wrong type. unbind nulls those fields and the target, and a second unbind
 * throws IllegalStateException.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NDailyMatchesActivity_ViewBinding implements Unbinder {
  private NDailyMatchesActivity target;

  public NDailyMatchesActivity_ViewBinding(NDailyMatchesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NDailyMatchesActivity_ViewBinding(NDailyMatchesActivity target, View source) {
    this.target = target;

    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    NDailyMatchesActivity target = this.target;
    // Clearing target first makes every later unbind call fail here instead of touching a released
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.emptyTv = null;
    target.loadingPb = null;
  }
}
