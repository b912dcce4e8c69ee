/*
 * Connects NAccessCodeActivity's five view fields and its two click handlers to views under a
 * given root, and unbind releases them. The submit button and the link text each serve as both a
 * field and a click target, so each is looked up once. castView then checks its type and the view
 * is kept for later cleanup.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NAccessCodeActivity_ViewBinding implements Unbinder {
  private NAccessCodeActivity target;

  private View submitBtnView;

  private View ralmeriaTvView;

  public NAccessCodeActivity_ViewBinding(NAccessCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NAccessCodeActivity_ViewBinding(final NAccessCodeActivity target, View source) {
    this.target = target;

    target.accessCodeEt = Utils.findRequiredViewAsType(source, R.id.access_code_et, "field 'accessCodeEt'", EditText.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    View view;
    // The error text names both the field and the method, since either one needing the view makes
    // it required.
    view = Utils.findRequiredView(source, R.id.submit_btn, "field 'submitBtn' and method 'onSubmitClicked'");
    target.submitBtn = Utils.castView(view, R.id.submit_btn, "field 'submitBtn'", Button.class);
    submitBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClicked();
      }
    });
    target.visitTv = Utils.findRequiredViewAsType(source, R.id.visit_tv, "field 'visitTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ralmeria_tv, "field 'ralmeriaTv' and method 'onRalmeRiaClicked'");
    target.ralmeriaTv = Utils.castView(view, R.id.ralmeria_tv, "field 'ralmeriaTv'", TextView.class);
    ralmeriaTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRalmeRiaClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NAccessCodeActivity target = this.target;
    // Calling unbind twice throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accessCodeEt = null;
    target.titleTv = null;
    target.submitBtn = null;
    target.visitTv = null;
    target.ralmeriaTv = null;

    // Clearing the listeners drops the views' references to the activity through the click
    // handlers.
    submitBtnView.setOnClickListener(null);
    submitBtnView = null;
    ralmeriaTvView.setOnClickListener(null);
    ralmeriaTvView = null;
  }
}
