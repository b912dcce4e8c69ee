/*
 * Binds NForgotPasswordActivity's email field, title and OK button by id. Clicks on the OK and
 * back buttons are routed to onOkClicked and onBackClicked through debounced listeners. The back
 * button has no field on the activity, so the backView reference kept here is the only way unbind
 * can detach its listener.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NForgotPasswordActivity_ViewBinding implements Unbinder {
  private NForgotPasswordActivity target;

  private View okView;

  private View backView;

  public NForgotPasswordActivity_ViewBinding(NForgotPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if its id is missing from source, so the layout must contain all four ids.
   */
  public NForgotPasswordActivity_ViewBinding(final NForgotPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'emailEt'", EditText.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onOkClicked'");
    target.okBtn = Utils.castView(view, R.id.ok_btn, "field 'okBtn'", Button.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClicked();
      }
    });
    // The description names only the method, since this view is bound to a handler and to no
    // field.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NForgotPasswordActivity target = this.target;
    // The first unbind nulls target, so calling it again throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEt = null;
    target.titleTv = null;
    target.okBtn = null;

    okView.setOnClickListener(null);
    okView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
