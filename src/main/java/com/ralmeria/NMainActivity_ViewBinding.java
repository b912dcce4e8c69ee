/*
 * Wires NMainActivity's four view fields and its two button clicks, and undoes that wiring on
 * unbind. The constructor finds each id under the source view, casts it, stores it in the
 * activity's field and attaches a debounced listener that forwards to the activity's handler.
 * unbind clears those fields and listeners and may be called only once.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NMainActivity_ViewBinding implements Unbinder {
  private NMainActivity target;

  private View signupBtnView;

  private View loginBtnView;

  public NMainActivity_ViewBinding(NMainActivity target) {
    // The decor view is the window's root, so every id in the layout can be found from it.
    this(target, target.getWindow().getDecorView());
  }

  public NMainActivity_ViewBinding(final NMainActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.logoIv = Utils.findRequiredViewAsType(source, R.id.logo_iv, "field 'logoIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.signup_btn, "field 'signupBtn' and method 'onSignUpClicked'");
    target.signupBtn = Utils.castView(view, R.id.signup_btn, "field 'signupBtn'", Button.class);
    // The button is kept here so unbind can detach its listener without going through the
    // activity's field.
    signupBtnView = view;
    // The debounced listener drops clicks that arrive in quick succession, so a double tap does
    // not start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUpClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onLogInClicked'");
    target.loginBtn = Utils.castView(view, R.id.login_btn, "field 'loginBtn'", Button.class);
    loginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogInClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NMainActivity target = this.target;
    // A second unbind call throws, because target has already been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.logoIv = null;
    target.signupBtn = null;
    target.loginBtn = null;

    signupBtnView.setOnClickListener(null);
    signupBtnView = null;
    loginBtnView.setOnClickListener(null);
    loginBtnView = null;
  }
}
