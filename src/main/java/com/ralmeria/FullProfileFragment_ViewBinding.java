/*
 * Butter Knife binding for FullProfileFragment: it stores the recycler view and progress bar found
 * under the fragment's root view, and unbind nulls them so late callbacks can detect the unbound
 * state.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmeria.utils.FixedRecyclerView;

public class FullProfileFragment_ViewBinding implements Unbinder {
  private FullProfileFragment target;

  public FullProfileFragment_ViewBinding(FullProfileFragment target, View source) {
    this.target = target;

    target.genericRv = Utils.findRequiredViewAsType(source, R.id.generic_rv, "field 'genericRv'", FixedRecyclerView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FullProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind throws because target was cleared by the first.
    this.target = null;

    target.genericRv = null;
    target.loadingPb = null;
  }
}
