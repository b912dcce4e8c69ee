/*
 * Binds NSearchActivity's four view fields and its back-button click handler to views found under
 * a source view, and clears them again on unbind. A second unbind call throws.
 */
package com.ralmeria;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NSearchActivity_ViewBinding implements Unbinder {
  private NSearchActivity target;

  private View backIbView;

  public NSearchActivity_ViewBinding(NSearchActivity target) {
    // Defaults to the decor view, while NSearchActivity itself binds with its container view as
    // the source.
    this(target, target.getWindow().getDecorView());
  }

  public NSearchActivity_ViewBinding(final NSearchActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
    target.searchEt = Utils.findRequiredViewAsType(source, R.id.search_et, "field 'searchEt'", EditText.class);
    target.genericLv = Utils.findRequiredViewAsType(source, R.id.generic_lv, "field 'genericLv'", ListView.class);
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.emptyTv = null;
    target.searchEt = null;
    target.genericLv = null;

    // The back button is the only view given a listener here, so it is the only one detached.
    backIbView.setOnClickListener(null);
    backIbView = null;
  }
}
